/*
 * Carries one filter_name string, set once as a final public field.
 */
package com.MiroVan.xe_app.eventbus;

public class TransactionsBus {
    public final String filter_name;

    public TransactionsBus(String filter_name) {
        this.filter_name = filter_name;
    }
}
