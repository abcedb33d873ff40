/*
 * Has the same single final message field as MessageEvent, under a separate type.
 */
package com.MiroVan.xe_app.eventbus;

public class MessageEventOffline {
    public final String message;

    public MessageEventOffline(String msg) {
        this.message = msg;
    }
}
