/*
 * Carries a public is_show flag. Its false default is replaced on construction.
 */
package com.MiroVan.xe_app.eventbus;

public class MessagesInHomeIsShowBus {
    public boolean is_show=false;

    public MessagesInHomeIsShowBus(boolean is_show) {
        this.is_show=is_show;
    }
}
