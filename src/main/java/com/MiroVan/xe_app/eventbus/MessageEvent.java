/*
 * Holds a single final message string, taken from the constructor's msg.
 */
package com.MiroVan.xe_app.eventbus;

public class MessageEvent {
    public final String message;

    public MessageEvent(String msg) {
        this.message = msg;
    }
}
