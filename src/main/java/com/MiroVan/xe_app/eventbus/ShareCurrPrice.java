/*
 * Carries one final message string, given as msg to the constructor.
 */
package com.MiroVan.xe_app.eventbus;

public class ShareCurrPrice {
    public final String message;

    public ShareCurrPrice(String msg) {
        this.message = msg;
    }
}
