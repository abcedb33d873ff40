package com.MiroVan.xe_app.eventbus;

/**
 * Event carrying a single message string for a back press.
 */
public class BotShtHavBackPressed {
    public final String message;

    public BotShtHavBackPressed(String message) {
        this.message = message;
    }
}
