package com.MiroVan.xe_app.eventbus;

/**
 * A back press on the cards screen, with the page (1-3) it showed.
 */
public class CardsFragBackBtnManage2 {
    public final int page;

    public CardsFragBackBtnManage2(int page) {
        this.page=page;
    }
}
