/*
 * Carries one int page, set once as a final public field.
 */
package com.MiroVan.xe_app.eventbus;

public class VerifyAccountBus {

    public final int page;

    public VerifyAccountBus(int page) {
        this.page = page;
    }
}
