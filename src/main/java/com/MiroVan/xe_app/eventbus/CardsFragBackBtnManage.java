package com.MiroVan.xe_app.eventbus;

/**
 * Carries a page number, which the constructor receives as path.
 */
public class CardsFragBackBtnManage {
    public final int page;

    public CardsFragBackBtnManage(int path) {
        this.page=path;
    }
}
