/*
 * Same shape as FaqsBackPressedBus: one inSearchMode boolean, set by the constructor.
 */
package com.MiroVan.xe_app.eventbus;

public class FaqsBusBackBtn {

    public boolean inSearchMode=false;

    public FaqsBusBackBtn(boolean inSearch) {
        this.inSearchMode=inSearch;
    }
}
