/*
 * Sends a user's chosen currency order to the server in the background as a "list_order" POST with
 * the user id and the JSON id array; the reply is only logged.
 */
package com.MiroVan.xe_app.home.havale;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.MiroVan.xe_app.ApiAccess;

import org.json.JSONObject;

import java.util.HashMap;

public class UpdateCurrListOrder extends AsyncTask<Void, Void, Void> {

    private String api_url = "https://rates.example/api/v3/api.php";
    private String order;
    private String user_id;
    private Context context;

    @SuppressWarnings("SameParameterValue")
    public UpdateCurrListOrder(Context context, String user_id, String order) {
        super();
        this.order = order;
        this.user_id = user_id;
        this.context = context;
    }

    @Override
    protected Void doInBackground(Void... params) {

        ApiAccess apiAccess = new ApiAccess(context);
        // creating new HashMap
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("command", "list_order");
        hashMap.put("user_id", user_id);
        hashMap.put("order", order);

        try {
            // Failures are ignored, so the order is still kept locally even when this request does
            // not reach the server.
            JSONObject json = apiAccess.makeHttpRequest(api_url, "POST", hashMap);
            Log.e("list_order", String.valueOf(json));
        } catch (Exception e) {
        }

        return null;
    }
}
