/*
 * Carries one final message string, passed in as msg.
 */
package com.MiroVan.xe_app.eventbus;

public class RefreshHome {
    public final String message;

    public RefreshHome(String msg) {
        this.message = msg;
    }
}
