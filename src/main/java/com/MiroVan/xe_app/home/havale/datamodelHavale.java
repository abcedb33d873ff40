/*
 * Plain mutable bean that holds one currency's data in separate fields behind getters and setters,
 * with no checks and no derived values. Because it implements Serializable, a whole object can be
 * written into an Intent extra or a Bundle and read back as a copy.
 */
package com.MiroVan.xe_app.home.havale;

import java.io.Serializable;

/**
 * A havale currency with its rate, change, direction and limits.
 */
public class datamodelHavale implements Serializable {

    /**
     * Like every primitive field here, id starts at 0 until its setter runs; value starts at 0.0,
     * and direction and havale_act start at 0.
     */
    private long id;
    private String sign;
    private String country;
    private String currencyName;
    private String flag;
    /**
     * value is the only numeric amount. The change figures and limits below are kept as strings,
     * so a caller must parse them before doing arithmetic and gets null if they were never set.
     */
    private double value;
    private String change_percent;
    private String change_value;
    /**
     * direction is a bare int with no constants or range check here, so any value passed to
     * setDirection is stored as given; havale_act below works the same way.
     */
    private int direction;
    /**
     * The timestamp is held as text and is not parsed or validated here.
     */
    private String time_stmp;
    private int havale_act;
    private String last_month;
    /**
     * The wage and maximum values are strings, like the change fields, so no number format is
     * enforced on them.
     */
    private String wage_value;
    private String max_havale_value;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCurrencyName() {
        return currencyName;
    }

    public void setCurrencyName(String currencyName) {
        this.currencyName = currencyName;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    public String getChange_percent() {
        return change_percent;
    }

    public void setChange_percent(String change_percent) {
        this.change_percent = change_percent;
    }

    public String getChange_value() {
        return change_value;
    }

    public void setChange_value(String change_value) {
        this.change_value = change_value;
    }

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public String getTime_stmp() {
        return time_stmp;
    }

    public void setTime_stmp(String time_stmp) {
        this.time_stmp = time_stmp;
    }

    public int getHavale_act() {
        return havale_act;
    }

    public void setHavale_act(int havale_act) {
        this.havale_act = havale_act;
    }

    public String getLast_month() {
        return last_month;
    }

    public void setLast_month(String last_month) {
        this.last_month = last_month;
    }

    public String getWage_value() {
        return wage_value;
    }

    public void setWage_value(String wage_value) {
        this.wage_value = wage_value;
    }

    public String getMax_havale_value() {
        return max_havale_value;
    }

    public void setMax_havale_value(String max_havale_value) {
        this.max_havale_value = max_havale_value;
    }
}
