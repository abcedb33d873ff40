/*
 * Carries a public, non-final contact_id string, set from the constructor's id.
 */
package com.MiroVan.xe_app.eventbus;

public class Contacts_ProfileImgBus {
public String contact_id;

    public Contacts_ProfileImgBus(String id) {
        this.contact_id=id;
    }
}
