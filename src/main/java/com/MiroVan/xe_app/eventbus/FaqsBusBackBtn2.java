package com.MiroVan.xe_app.eventbus;

/**
 * Tells back-button handling whether search mode was active.
 */
public class FaqsBusBackBtn2 {

    public boolean inSearchMode=false;

    public FaqsBusBackBtn2(boolean inSearch) {
        this.inSearchMode=inSearch;
    }
}
