package com.MiroVan.xe_app.eventbus;

/**
 * Tells that the mobile number is verified (state 1).
 */
public class BotShtVerifyMobileBus {

    public final int state;

    public BotShtVerifyMobileBus(int state) {
        this.state = state;
    }
}
