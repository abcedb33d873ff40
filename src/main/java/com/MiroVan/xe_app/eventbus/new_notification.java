/*
 * Carries one message string, set once as a final public field.
 */
package com.MiroVan.xe_app.eventbus;

public class new_notification {
    public final String message;

    public new_notification(String message) {
        this.message = message;
    }
}
