/*
 * Carries one public boolean, inSearchMode, which the constructor argument replaces.
 */
package com.MiroVan.xe_app.eventbus;

public class FaqsBackPressedBus {

    public boolean inSearchMode=false;

    public FaqsBackPressedBus(boolean inSearch) {
        this.inSearchMode=inSearch;
    }
}
