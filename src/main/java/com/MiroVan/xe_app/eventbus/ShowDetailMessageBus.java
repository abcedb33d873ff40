/*
 * Carries title, body and time_stmp strings, fixed once as final public fields.
 */
package com.MiroVan.xe_app.eventbus;

public class ShowDetailMessageBus {
    public final String title, body, time_stmp;

    public ShowDetailMessageBus(String title, String body, String time_stmp) {
        this.title = title;
        this.body = body;
        this.time_stmp = time_stmp;
    }
}
