/*
 * Carries the Bitmap reference it is given; the constructor only assigns it and makes no copy.
 */
package com.MiroVan.xe_app.eventbus;

import android.graphics.Bitmap;

public class BotShtVerifyNotifyBus {
    public final Bitmap photo;

    public BotShtVerifyNotifyBus(Bitmap photo) {

        this.photo = photo;
    }
}
