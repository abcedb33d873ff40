package com.MiroVan.xe_app.eventbus;

/**
 * A coin (its sign and name) added to (state 1) or removed from (state -1) the home list.
 */
public class AddDigiCurrBus {
public final String currency;
public final int state;
public final String name;

    public AddDigiCurrBus(String currency,String name, int state) {
        this.currency = currency;
        this.state = state;
        this.name=name;
    }
}
