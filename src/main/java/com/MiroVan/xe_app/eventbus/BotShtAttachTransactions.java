/*
 * Holds one order row's fields as final strings. These are the same eight values adapterOrders
 * reads from datamodelOrders: number, price, name_family, buy_curr_name, state, date, flag and id.
 */
package com.MiroVan.xe_app.eventbus;

public class BotShtAttachTransactions {
    public final String id;
    public final String number;
    public final String price;
    public final String name_family;
    public final String buy_curr_name;
    public final String state;
    public final String date;
    public final String flag;

    /**
     * The constructor takes id last, after flag, unlike the field order, so arguments must be
     * passed by position with care.
     */
    public BotShtAttachTransactions(String number, String price, String name_family, String buy_curr_name, String state, String date,String flag,String id) {
        this.number = number;
        this.price = price;
        this.name_family = name_family;
        this.buy_curr_name = buy_curr_name;
        this.state = state;
        this.date = date;
        this.flag=flag;
        this.id=id;
    }
}
