package com.MiroVan.xe_app.eventbus;

/**
 * The topic field is filled from the constructor's name argument.
 */
public class FaqsBus {
    public final String topic;

    public FaqsBus(String name) {
        this.topic=name;
    }
}
