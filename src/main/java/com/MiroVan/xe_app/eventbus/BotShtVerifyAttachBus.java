/*
 * Holds one attach_type string, assigned once in the constructor.
 */
package com.MiroVan.xe_app.eventbus;

public class BotShtVerifyAttachBus {

    public final String attach_type;

    public BotShtVerifyAttachBus(String attach_type) {
        this.attach_type = attach_type;
    }
}
