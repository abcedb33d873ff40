package com.MiroVan.xe_app.eventbus;

/**
 * The integer state is filled from the constructor's add argument.
 */
public class BotShtVerifyMobileBus {

    public final int state;

    public BotShtVerifyMobileBus(int add) {
        this.state = add;
    }
}
