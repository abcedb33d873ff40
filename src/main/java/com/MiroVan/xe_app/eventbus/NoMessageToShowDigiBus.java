/*
 * Carries a public, non-final show string, set by the constructor.
 */
package com.MiroVan.xe_app.eventbus;

public class NoMessageToShowDigiBus {
    public String show;

    public NoMessageToShowDigiBus(String show) {
        this.show=show;
    }
}
