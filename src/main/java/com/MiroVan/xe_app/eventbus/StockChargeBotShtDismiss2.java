/*
 * Holds one public, non-final boolean is_show that can change after construction.
 */
package com.MiroVan.xe_app.eventbus;

public class StockChargeBotShtDismiss2 {

    public boolean is_show = false;

    public StockChargeBotShtDismiss2(boolean is_show) {
        this.is_show = is_show;
    }
}
