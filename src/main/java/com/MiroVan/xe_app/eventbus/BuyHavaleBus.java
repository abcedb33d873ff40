/*
 * Carries a page number and a string, stored from the iban_info argument as info.
 */
package com.MiroVan.xe_app.eventbus;

public class BuyHavaleBus {
    public final int page;
    public final String info;

    public BuyHavaleBus(int page,String iban_info) {
        this.page = page;
        this.info = iban_info;
    }

}
