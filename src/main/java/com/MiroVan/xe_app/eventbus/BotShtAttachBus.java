/*
 * Carries a single final attach_type string, fixed at construction.
 */
package com.MiroVan.xe_app.eventbus;

public class BotShtAttachBus {

    public final String attach_type;

    public BotShtAttachBus(String attach_type) {
        this.attach_type = attach_type;
    }
}
