/*
 * Carries one currency's id, sign, country, name, buy value, wage value and max_havale_value. All
 * fields are public and non-final. The buy value is a double, while wage_value and
 * max_havale_value stay strings.
 */
package com.MiroVan.xe_app.eventbus;

public class OpenBuyHavaleActBus {
    public double value;
    public String sign;
    public String country;
    public String currencyName;
    public String wage_value;
    public String max_havale_value;
    public long curr_id;

    /**
     * The argument order is id, sign, country, currencyName, buy_val, wage_value,
     * max_havale_value. buy_val is stored in the field named value.
     */
    public OpenBuyHavaleActBus(long id,String sign, String country, String currencyName, double buy_val,String wage_value,String max_havale_value) {
    this.curr_id=id;
    this.sign = sign;
    this.country = country;
    this.currencyName = currencyName;
    this.wage_value=wage_value;
    this.max_havale_value=max_havale_value;
        this.value = buy_val;
}
}
