/*
 * Posts a user's digital currency order to the backend off the main thread as a digi_list command
 * carrying user_id and order fields. The caller gets no result back, since the response is only
 * logged.
 */
package com.MiroVan.xe_app.home.digi;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.MiroVan.xe_app.ApiAccess;

import java.util.HashMap;

public class UpdateCurrListOrderDigi extends AsyncTask<Void, Void, Void> {

    private String order;
    private String user_id;
    private Context context;

    public UpdateCurrListOrderDigi(Context context, String user_id, String order) {
        this.order = order;
        this.user_id = user_id;
        this.context = context;
    }

    @Override
    protected Void doInBackground(Void... params) {
        ApiAccess cn = new ApiAccess(context);
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("command", "digi_list");
        hashMap.put("user_id", user_id);
        hashMap.put("order", order);

        try {
            String ret = String.valueOf(cn.makeHttpRequest("https://backend.example/api/v3/api.php", "POST", hashMap));
            Log.e("list_order_digi", ret);
        } catch (Exception e) {

        }

        return null;
    }
}
