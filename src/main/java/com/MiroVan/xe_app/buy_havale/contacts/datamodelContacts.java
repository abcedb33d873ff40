/*
 * A plain holder for one contact, with two long ids, name, picture and IBAN set and read through
 * accessors.
 */
package com.MiroVan.xe_app.buy_havale.contacts;

/** A frequent contact of the buy tab (buy_havale_contacts) and of the receiver's contacts list. */
public class datamodelContacts {
    /**
     * Both ids are stored separately and set independently; nothing here ties one to the other.
     */
    private long id, contact_id;
    private String user_name, pic, iban;

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public String getUser_name() { return user_name; }
    public void setUser_name(String user_name) { this.user_name = user_name; }
    public String getPic() { return pic; }
    public void setPic(String pic) { this.pic = pic; }
    public String getIban() { return iban; }
    public void setIban(String iban) { this.iban = iban; }
    public long getContact_id() { return contact_id; }
    public void setContact_id(long contact_id) { this.contact_id = contact_id; }
}
