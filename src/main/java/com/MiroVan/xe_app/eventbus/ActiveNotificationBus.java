package com.MiroVan.xe_app.eventbus;

/**
 * Asks for a price alert on a currency: its id, name and country.
 */
public class ActiveNotificationBus {

    /**
     * Final fields, so no subscriber can reassign them before another receives the event.
     */
    public final String id;
    public final String name;
    public final String country;

    public ActiveNotificationBus(String id, String name, String country) {
        this.id = id;
        this.name = name;
        this.country = country;
    }
}
