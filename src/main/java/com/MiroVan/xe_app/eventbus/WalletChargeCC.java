/*
 * Holds a mutable edit int and order_id string; the constructor overwrites both defaults.
 */
package com.MiroVan.xe_app.eventbus;

public class WalletChargeCC {
    public int edit = 0;
    public String order_id = "";

    public WalletChargeCC(int edit, String order_id) {
        this.edit = edit;
        this.order_id = order_id;
    }
}
