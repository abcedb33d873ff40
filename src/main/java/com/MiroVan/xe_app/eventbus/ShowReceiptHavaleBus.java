/*
 * Carries one submit_id string, set once as a final public field.
 */
package com.MiroVan.xe_app.eventbus;

public class ShowReceiptHavaleBus {
    public final String submit_id;

    public ShowReceiptHavaleBus(String submit_id) {
        this.submit_id = submit_id;
    }
}
