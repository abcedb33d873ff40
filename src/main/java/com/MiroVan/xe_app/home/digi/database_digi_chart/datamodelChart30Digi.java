/*
 * Plain holder for one chart row: the symbol, timestamp and prices text as stored in the table,
 * plus slots for parsed forms of that data.
 */
package com.MiroVan.xe_app.home.digi.database_digi_chart;

import java.util.ArrayList;

import org.json.JSONArray;

public class datamodelChart30Digi {
    /**
     * listposts fills priceArray by parsing the prices text; priceArray is null when that text is
     * not a JSON array.
     */
    private JSONArray priceArray , timestampArray ;
    private ArrayList priceList , timestampList;
    /**
     * The async task upserts on symbol, so each symbol maps to one stored row; timestamp and
     * prices are kept as raw text.
     */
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

    public ArrayList getPriceList() {
        return priceList;
    }

    public void setPriceList(ArrayList priceList) {
        this.priceList = priceList;
    }

    public ArrayList getTimestampList() {
        return timestampList;
    }

    public void setTimestampList(ArrayList timestampList) {
        this.timestampList = timestampList;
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
