package com.MiroVan.xe_app.eventbus;

/**
 * Carries the page (1-3) the cards screen shows, which takes the next back press.
 */
public class CardsFragBackBtnManage {
    public final int page;

    public CardsFragBackBtnManage(int page) {
        this.page=page;
    }
}
