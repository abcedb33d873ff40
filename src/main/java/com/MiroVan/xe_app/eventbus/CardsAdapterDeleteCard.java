package com.MiroVan.xe_app.eventbus;

/**
 * The constructor takes id, number, name, shaba, then bank. This order differs from the field
 * declaration order.
 */
public class CardsAdapterDeleteCard {
    public final String number;
    public final String bank;
    public final String name;
    public final String shaba;
    public final String id;

    public CardsAdapterDeleteCard(String id,String num, String name, String shb, String bank) {
        this.id = id;
        this.number = num;
        this.bank = bank;
        this.name = name;
        this.shaba = shb;
    }
}
