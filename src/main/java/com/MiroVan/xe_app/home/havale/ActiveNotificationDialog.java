/*
 * Dialog that lets the user turn on push alerts for one currency, built by newInstance with the
 * currency's id, name and country. On confirm it subscribes to a Firebase Cloud Messaging topic
 * named by the id and appends the id to a comma-separated list in shared preferences. It then
 * posts a MessageEvent, reports the new list to the server and closes. The stored list is read
 * once in onCreate and kept in notif_curr_ids, which the button then checks and extends.
 */
package com.MiroVan.xe_app.home.havale;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.MiroVan.xe_app.ApiAccess;
import com.MiroVan.xe_app.R;
import com.MiroVan.xe_app.eventbus.MessageEvent;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class ActiveNotificationDialog extends DialogFragment {
    private View v;
    private TextView cancel,curr;
    private Button notif_act;
    /**
     * user_id falls back to "-1" when no user id has been saved.
     */
    private String curr_id,country,name,notif_currency,user_id = "-1";
    private boolean not_subscribed = true;
    private ArrayList<String> notif_curr_ids;
    private SharedPreferences setting;

    /**
     * The arguments go in a Bundle so they survive the fragment being recreated; onCreateView
     * reads them back.
     */
    static ActiveNotificationDialog newInstance(String curr_id , String name , String country) {
        ActiveNotificationDialog f = new ActiveNotificationDialog();
        Bundle args = new Bundle();
        args.putString("curr_id", curr_id);
        args.putString("name", name);
        args.putString("country", country);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() == null)
            return;

        int width = ViewGroup.LayoutParams.MATCH_PARENT;

        int height = ViewGroup.LayoutParams.WRAP_CONTENT;

        // The dialog takes full screen width with its height fitted to content, over a translucent
        // tinted background; a tap outside dismisses it.
        getDialog().getWindow().setLayout(width, height);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.argb(45,30,150,150)));
        getDialog().setCanceledOnTouchOutside(true);
        getDialog().setCancelable(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setting = PreferenceManager.getDefaultSharedPreferences(getContext());
        notif_currency = setting.getString("notif_curr_id","");

        // String.split drops trailing empty strings, so a stored "12,7," gives [12, 7]. With
        // nothing stored, the list starts as one empty entry.
        notif_curr_ids = new ArrayList<>(Arrays.asList(notif_currency.split(",")));

        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL,R.style.FullscreenTheme_b);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v=inflater.inflate(R.layout.active_notification_dialog,container,false);
        // This must run first, because the click listeners and setText below use the views it
        // binds.
        init();
        curr_id = getArguments().getString("curr_id");
        name = getArguments().getString("name");
        country = getArguments().getString("country");

        notif_act.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // not_subscribed ends false only when curr_id is already in the list; otherwise
                // the last pass leaves it true.
                for (int i = 0; i < notif_curr_ids.size(); i++) {
                    if (notif_curr_ids.get(i).equals(curr_id)) {
                        not_subscribed = false;
                        break;
                    } else {
                        not_subscribed = true;
                    }
                }

                // When curr_id is already listed, nothing happens and the dialog stays open.
                if (not_subscribed) {
                    FirebaseMessaging.getInstance().subscribeToTopic(curr_id);
                    notif_curr_ids.add(curr_id);
                    StringBuilder sb = new StringBuilder();
                    // Each id is followed by a comma, e.g. [12, 7] plus 30 saves "12,7,30,", which
                    // the split in onCreate reads back as three ids.
                    for (int i = 0; i < notif_curr_ids.size(); i++) {
                        sb.append(notif_curr_ids.get(i));
                        sb.append(",");
                    }
                    SharedPreferences.Editor editor = setting.edit();
                    editor.putString("notif_curr_id",sb.toString());
                    editor.apply();
                    EventBus.getDefault().post(new MessageEvent(""));
                    update_notifs_list(sb.toString(),curr_id);
                    // Allowing state loss avoids an exception if the host's state was already
                    // saved when the click arrives.
                    dismissAllowingStateLoss();
                }
            }
        });

        curr.setText(name + " " + country);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });

        return v;
    }

    private void init() {
        cancel = v.findViewById(R.id.cancel);
        notif_act = v.findViewById(R.id.notif_act);
        curr = v.findViewById(R.id.curr);

        setting = PreferenceManager.getDefaultSharedPreferences(getContext());
        user_id = setting.getString("user_id","-1");
    }

    /**
     * Sends the whole comma list together with the newly added id. The state value is always "1"
     * here, and the response is only logged.
     */
    private void update_notifs_list(String notif_ids,String curr_id){
        ApiAccess apiAccess = new ApiAccess(getContext());
        HashMap<String , String> map = new HashMap<>();

        map.put("command", "update_notifications_list");
        map.put("currency_list", notif_ids);
        map.put("user_id", user_id);
        map.put("state", "1");
        map.put("curr_id", curr_id);

        apiAccess.makeHttpRequest("https://xe-api.example/api/v3/api.php" , "POST", map, json -> {
            String response;
            try {
                // Sent on a background thread; any exception is caught and dropped, so
                // a failed request leaves the local subscription in place.
                response = String.valueOf(json);
                Log.e("update_notifs_done",String.valueOf(response));
            }
            catch (Exception ignored){

            }
        });
    }
}
