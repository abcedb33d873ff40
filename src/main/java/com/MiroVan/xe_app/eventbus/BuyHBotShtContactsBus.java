/*
 * Same shape as the company variant: iban first, then name_family stored as name.
 */
package com.MiroVan.xe_app.eventbus;

public class BuyHBotShtContactsBus {
    public final String name;
    public final String iban;

    public BuyHBotShtContactsBus(String iban, String name_family) {
        this.iban = iban;
        this.name = name_family;

    }
}
