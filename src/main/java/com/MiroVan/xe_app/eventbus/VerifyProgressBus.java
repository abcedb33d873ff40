/*
 * Carries one int step, set once as a final public field.
 */
package com.MiroVan.xe_app.eventbus;

public class VerifyProgressBus {
    public final int step;

    public VerifyProgressBus(int step) {
        this.step = step;
    }
}
