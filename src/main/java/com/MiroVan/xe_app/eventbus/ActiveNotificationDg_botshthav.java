/*
 * Carries one final message string, set once by the constructor.
 */
package com.MiroVan.xe_app.eventbus;

public class ActiveNotificationDg_botshthav {
    public final String message;

    public ActiveNotificationDg_botshthav(String message) {
        this.message = message;
    }
}
