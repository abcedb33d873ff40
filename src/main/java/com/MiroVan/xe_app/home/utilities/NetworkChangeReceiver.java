/*
 * On every broadcast it receives, it reads the active network from ConnectivityManager and posts
 * an OnlineOffline event on the default EventBus that carries whether that network is connected.
 */
package com.MiroVan.xe_app.home.utilities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.MiroVan.xe_app.eventbus.OnlineOffline;

import org.greenrobot.eventbus.EventBus;

/**
 * Posts OnlineOffline whenever the connectivity changes.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and a missing active network both count as offline, so the
        // event is still posted, with false, instead of throwing.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        EventBus.getDefault().post(new OnlineOffline(info != null && info.isConnected()));
    }
}
