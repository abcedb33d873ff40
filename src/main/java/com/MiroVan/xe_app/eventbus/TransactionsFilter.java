/*
 * Carries four strings, a start and end for price and for time, set once as final fields; nothing
 * is parsed or range-checked.
 */
package com.MiroVan.xe_app.eventbus;

public class TransactionsFilter {
    public final String price_start,price_end,time_start,time_end;

    public TransactionsFilter(String price_start, String price_end, String time_start, String time_end) {
        this.price_start = price_start;
        this.price_end = price_end;
        this.time_start = time_start;
        this.time_end = time_end;
    }
}
