package com.MiroVan.xe_app.eventbus;

/**
 * The FAQ topic whose questions the FAQ page shows.
 */
public class FaqsBus {
    public final String topic;

    public FaqsBus(String topic) {
        this.topic=topic;
    }
}
