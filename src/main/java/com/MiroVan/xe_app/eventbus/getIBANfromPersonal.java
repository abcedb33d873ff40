/*
 * Carries one iban string, set once as a final public field.
 */
package com.MiroVan.xe_app.eventbus;

public class getIBANfromPersonal {
    public final String iban;

    public getIBANfromPersonal(String iban) {
        this.iban = iban;
    }
}
