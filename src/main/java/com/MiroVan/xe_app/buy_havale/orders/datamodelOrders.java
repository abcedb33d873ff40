/*
 * A plain holder for one order row, filled and read through setters and getters with no logic of
 * its own.
 */
package com.MiroVan.xe_app.buy_havale.orders;

/** A recent order of the buy tab (buy_havale_contacts). */
public class datamodelOrders {
    private long id;
    /**
     * Price, date and number are Strings, so they keep whatever formatting the setter received.
     */
    private String Price, State, Date, Number, Name_family, Buy_curr_name, Flag;

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public String getPrice() { return Price; }
    public void setPrice(String price) { Price = price; }
    public String getState() { return State; }
    public void setState(String state) { State = state; }
    public String getDate() { return Date; }
    public void setDate(String date) { Date = date; }
    public String getNumber() { return Number; }
    public void setNumber(String number) { Number = number; }
    public String getName_family() { return Name_family; }
    public void setName_family(String name_family) { Name_family = name_family; }
    public String getBuy_curr_name() { return Buy_curr_name; }
    public void setBuy_curr_name(String buy_curr_name) { Buy_curr_name = buy_curr_name; }
    public String getFlag() { return Flag; }
    public void setFlag(String flag) { Flag = flag; }
}
