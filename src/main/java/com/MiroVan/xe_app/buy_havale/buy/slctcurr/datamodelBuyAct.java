/*
 * A plain holder for one buyable currency's fields, filled through its setters and read through
 * its getters; it holds no logic.
 */
package com.MiroVan.xe_app.buy_havale.buy.slctcurr;

/** A currency that can be bought (request_curr_buy_act). */
public class datamodelBuyAct {
    private int id;
    private String Sign, Country, CurrencyName, Flag, Wage_value, Max_havale_value, Time_stmp, Havale_time;
    /**
     * Only the rate is numeric; wage, maximum, timestamps and flag stay Strings, exactly as set.
     */
    private double value;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getSign() { return Sign; }
    public void setSign(String sign) { Sign = sign; }
    public String getCountry() { return Country; }
    public void setCountry(String country) { Country = country; }
    public String getCurrencyName() { return CurrencyName; }
    public void setCurrencyName(String currencyName) { CurrencyName = currencyName; }
    public String getFlag() { return Flag; }
    public void setFlag(String flag) { Flag = flag; }
    public String getWage_value() { return Wage_value; }
    public void setWage_value(String wage_value) { Wage_value = wage_value; }
    public String getMax_havale_value() { return Max_havale_value; }
    public void setMax_havale_value(String max_havale_value) { Max_havale_value = max_havale_value; }
    public String getTime_stmp() { return Time_stmp; }
    public void setTime_stmp(String time_stmp) { Time_stmp = time_stmp; }
    public String getHavale_time() { return Havale_time; }
    public void setHavale_time(String havale_time) { Havale_time = havale_time; }
    public double getValue() { return value; }
    public void setValue(double value) { this.value = value; }
}
