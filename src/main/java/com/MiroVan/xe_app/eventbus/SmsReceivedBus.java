/*
 * Carries one act_code string, set once as a final public field.
 */
package com.MiroVan.xe_app.eventbus;

public class SmsReceivedBus {
    public final String act_code;

    public SmsReceivedBus(String act_code) {
        this.act_code = act_code;
    }
}
