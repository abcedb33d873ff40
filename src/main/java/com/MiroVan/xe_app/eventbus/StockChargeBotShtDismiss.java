/*
 * Holds one public, non-final boolean is_show that can change after construction.
 */
package com.MiroVan.xe_app.eventbus;

public class StockChargeBotShtDismiss {

    public boolean is_show = false;

    public StockChargeBotShtDismiss(boolean is_show) {
        this.is_show = is_show;
    }
}
