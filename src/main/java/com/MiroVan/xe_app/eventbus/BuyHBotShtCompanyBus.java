/*
 * Carries an iban and a name. The constructor takes iban first and stores name_family as name.
 */
package com.MiroVan.xe_app.eventbus;

public class BuyHBotShtCompanyBus {
    public final String name;
    public final String iban;

    public BuyHBotShtCompanyBus(String iban, String name_family) {
        this.iban = iban;
        this.name = name_family;

    }
}
