/*
 * A plain holder for one contact IBAN, its id and its state, with accessors.
 */
package com.MiroVan.xe_app.buy_havale.contacts_detail;

/** One IBAN of a contact (one_contact_ibans). */
public class datamodelAccounts {
    private long id;
    private String iban, state;

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public String getIban() { return iban; }
    public void setIban(String iban) { this.iban = iban; }
    public String getState() { return state; }
    public void setState(String state) { this.state = state; }
}
