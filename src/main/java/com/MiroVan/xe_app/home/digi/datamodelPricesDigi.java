/*
 * A plain holder for one coin price row, set and read through accessors with no logic of its own.
 */
package com.MiroVan.xe_app.home.digi;

/**
 * A digital currency's price row: ticker values and the change since the cached price.
 */
public class datamodelPricesDigi {

    private String id;
    private String symbol;
    private String name;
    private String logo_url;
    /**
     * Price and both change values are Strings, so any number formatting or sign is whatever was
     * set.
     */
    private String price;
    private String price_change;
    private String price_change_pct;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLogo_url() {
        return logo_url;
    }

    public void setLogo_url(String logo_url) {
        this.logo_url = logo_url;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPrice_change() {
        return price_change;
    }

    public void setPrice_change(String price_change) {
        this.price_change = price_change;
    }

    public String getPrice_change_pct() {
        return price_change_pct;
    }

    public void setPrice_change_pct(String price_change_pct) {
        this.price_change_pct = price_change_pct;
    }
}
