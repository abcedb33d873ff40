/*
 * Carries one final integer step, given at construction.
 */
package com.MiroVan.xe_app.eventbus;

public class BuyHavaleProgressBus {
    public final int step;

    public BuyHavaleProgressBus(int step) {
        this.step=step;
    }
}
