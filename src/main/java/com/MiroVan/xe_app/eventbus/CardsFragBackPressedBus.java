package com.MiroVan.xe_app.eventbus;

/**
 * A back press on the cards screen, with the page (1-3) it showed.
 */
public class CardsFragBackPressedBus {
    /**
     * MainActivity posts this only for pages 1 to 3, then clears its own record.
     */
    public final int page;

    public CardsFragBackPressedBus(int page) {
        this.page=page;
    }
}
