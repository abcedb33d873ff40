package com.MiroVan.xe_app.eventbus;

/**
 * Carries a page number, which the constructor receives as path.
 */
public class CardsFragBackBtnManage2 {
    public final int page;

    public CardsFragBackBtnManage2(int path) {
        this.page=path;
    }
}
