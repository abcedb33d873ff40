/*
 * Carries the selected_curr string, fixed once at construction.
 */
package com.MiroVan.xe_app.eventbus;

public class BuyHavSlcCurSelectedBus {

    public final String selected_curr;

    public BuyHavSlcCurSelectedBus(String selected_curr) {
        this.selected_curr = selected_curr;
    }
}
