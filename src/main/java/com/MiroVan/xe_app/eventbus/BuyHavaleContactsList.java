/*
 * Carries one final from string, given at construction.
 */
package com.MiroVan.xe_app.eventbus;

public class BuyHavaleContactsList {
    public final String from;

    public BuyHavaleContactsList(String from) {
        this.from = from;
    }

}
