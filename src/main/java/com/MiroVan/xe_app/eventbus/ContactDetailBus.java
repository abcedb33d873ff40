/*
 * Carries final name, pic and long id values. id is declared below the constructor but is still
 * assigned there.
 */
package com.MiroVan.xe_app.eventbus;

public class ContactDetailBus {
    public final String name;
    public final String pic;

    public ContactDetailBus(String name, String pic,long id) {
        this.name = name;
        this.pic = pic;
        this.id=id;
    }

    public final long id;
}
