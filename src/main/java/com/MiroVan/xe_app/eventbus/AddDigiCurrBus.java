package com.MiroVan.xe_app.eventbus;

/**
 * The state field is filled from the add argument, and currency from id.
 */
public class AddDigiCurrBus {
public final String currency;
public final int state;
public final String name;

    public AddDigiCurrBus(String id,String name, int add) {
        this.currency = id;
        this.state = add;
        this.name=name;
    }
}
