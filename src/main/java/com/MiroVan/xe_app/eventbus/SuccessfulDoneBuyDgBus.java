/*
 * Carries one int state, set once as a final public field.
 */
package com.MiroVan.xe_app.eventbus;

public class SuccessfulDoneBuyDgBus {
    public final int state;

    public SuccessfulDoneBuyDgBus(int state) {
        this.state = state;
    }
}
