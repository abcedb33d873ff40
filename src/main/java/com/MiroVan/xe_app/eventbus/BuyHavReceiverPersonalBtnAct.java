/*
 * Carries one public boolean state. Its false initializer is always overwritten by the
 * constructor.
 */
package com.MiroVan.xe_app.eventbus;

public class BuyHavReceiverPersonalBtnAct {
    public boolean state = false;

    public BuyHavReceiverPersonalBtnAct(boolean state) {

        this.state = state;
    }
}
