/*
 * Holds the same five final card strings as CardsAdapterDeleteCard, with the same constructor
 * order of id first and bank last. Only the type differs.
 */
package com.MiroVan.xe_app.eventbus;

public class CardsAdapterEditCard {
    public final String number;
    public final String bank;
    public final String name;
    public final String shaba;
    public final String id;

    public CardsAdapterEditCard(String id,String number, String name, String shaba, String bank) {
        this.id = id;
        this.number = number;
        this.bank = bank;
        this.name = name;
        this.shaba = shaba;
    }
}
