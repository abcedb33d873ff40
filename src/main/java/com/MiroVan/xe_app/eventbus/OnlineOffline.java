/*
 * Carries one final boolean state, fixed when the object is built.
 */
package com.MiroVan.xe_app.eventbus;

public class OnlineOffline {
    public final boolean state;

    public OnlineOffline(boolean state) {
        this.state = state;
    }
}
