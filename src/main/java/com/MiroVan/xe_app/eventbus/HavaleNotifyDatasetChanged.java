/*
 * Carries one final message string, passed in as msg.
 */
package com.MiroVan.xe_app.eventbus;

public class HavaleNotifyDatasetChanged {
    public final String message;

    public HavaleNotifyDatasetChanged(String msg) {
        this.message = msg;
    }
}
