package com.MiroVan.xe_app.home.digi.database_digi_chart;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Chart row model; the database stores only symbol, timestamp and prices.
 */
public class datamodelChart30Digi {
    private JSONArray priceArray , timestampArray ;
    private ArrayList pr , tm;
    private String symbol,timestamp,prices;

    public JSONArray getPriceArray() {
        return priceArray;
    }

    public void setPriceArray(JSONArray priceArray) {
        this.priceArray = priceArray;
    }

    public JSONArray getTimestampArray() {
        return timestampArray;
    }

    public void setTimestampArray(JSONArray timestampArray) {
        this.timestampArray = timestampArray;
    }

    public ArrayList getPr() {
        return pr;
    }

    public void setPr(ArrayList pr) {
        this.pr = pr;
    }

    public ArrayList getTm() {
        return tm;
    }

    public void setTm(ArrayList tm) {
        this.tm = tm;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getPrices() {
        return prices;
    }

    public void setPrices(String prices) {
        this.prices = prices;
    }
}
