package com.MiroVan.xe_app.eventbus;

/**
 * Asks the main screen to open Login; from names the screen that asks.
 */
public class OpenLoginBus {
    /**
     * Passed to Login as its "from" argument. Settings sends "settings".
     */
    public final String from;

    public OpenLoginBus(String from) {
        this.from = from;
    }
}
