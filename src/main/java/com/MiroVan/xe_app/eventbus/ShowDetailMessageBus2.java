package com.MiroVan.xe_app.eventbus;

/**
 * Field-less event; subscribers react to its type alone, with no data.
 */
public class ShowDetailMessageBus2 {
    public ShowDetailMessageBus2() {
    }
}
