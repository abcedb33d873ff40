/*
 * Carries one int state, set once as a final public field.
 */
package com.MiroVan.xe_app.eventbus;

public class SuccessfulDoneInvokeDgBus {
    public final int state;

    public SuccessfulDoneInvokeDgBus(int state) {
        this.state = state;
    }
}
