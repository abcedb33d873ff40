/*
 * Shows the support team as a two-column grid, with a tip and page title taken from the local
 * remote-config post table when that table exists and from built-in text otherwise. The list comes
 * from a background POST carrying the saved user and validation ids, and onPostExecute turns the
 * JSON into supporter models and installs a fresh adapter. While the fragment is started it
 * listens for RefreshChats events on the default EventBus and refetches the list on each one. db
 * is opened in onCreateView before the first request, because the result handler also reads a flag
 * from it.
 */
package com.MiroVan.xe_app.settings.support;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.MiroVan.xe_app.ApiAccess;
import com.MiroVan.xe_app.R;
import com.MiroVan.xe_app.eventbus.RefreshChats;
import com.MiroVan.xe_app.remote_config.database_remote;
import com.MiroVan.xe_app.remote_config.datamodelRemote;
import com.MiroVan.xe_app.settings.support.SupportersUtils.adapter_supporters;
import com.MiroVan.xe_app.settings.support.SupportersUtils.datamodel_supporters;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Supporters extends Fragment {
    private RecyclerView recycler_view;
    private TextView supporters_tip,page_title;
    private RelativeLayout btn_back;
    private View view;

    /**
     * Filled from preferences in init and sent with each request; "-1" is the default when nothing
     * is saved.
     */
    private String user_id = "-1";
    private SharedPreferences setting;
    private database_remote db;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_supporters, container, false);
        init();

        db = new database_remote(getContext());
        // The tip may contain HTML markup, so it goes through Html.fromHtml: API 24 and later take
        // the mode flag, and older versions use the one-argument form.
        if (db.exists_post_tbl()) {
            datamodelRemote supporters_tip_model = db.listposts_single("supporters_tip");
            final String supporters_tip_txt = supporters_tip_model.getValue();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                supporters_tip.setText(Html.fromHtml(supporters_tip_txt, Html.FROM_HTML_MODE_COMPACT));
            } else {
                supporters_tip.setText(Html.fromHtml(supporters_tip_txt));
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                supporters_tip.setText(Html.fromHtml(getString(R.string.supporters_tip), Html.FROM_HTML_MODE_COMPACT));
            } else {
                supporters_tip.setText(Html.fromHtml(getString(R.string.supporters_tip)));
            }
        }
        // Same table check as above; without the table a fixed Persian title is shown.
        if (db.exists_post_tbl()) {
            datamodelRemote title = db.listposts_single("supporters_page_title");
            String title_txt = title.getValue();
            page_title.setText(title_txt);
        } else {
            page_title.setText("پشتیبانی و تیکت");
        }

        // Starts the first fetch, whose result arrives later on the main thread.
        new get_supporters_list().execute();

        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentActivity activity = getActivity();
                Objects.requireNonNull(activity).onBackPressed();
            }
        });

        return view;
    }

    private void init() {
        recycler_view = view.findViewById(R.id.recycler_view);
        supporters_tip = view.findViewById(R.id.supporters_tip);
        page_title = view.findViewById(R.id.page_title);
        btn_back = view.findViewById(R.id.btn_back);

        setting = PreferenceManager.getDefaultSharedPreferences(getContext());
        user_id = setting.getString("user_id", "-1");
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop means refresh events are only
        // received while the fragment is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressWarnings("unused")
    public void onMessageEvent(RefreshChats refreshChats) {
        new get_supporters_list().execute();
    }

    /**
     * Posts the request_supporters command to the API in the background and hands the resulting
     * JSONObject to onPostExecute on the main thread.
     */
    private final class get_supporters_list extends AsyncTask<String, Void, JSONObject> {
        get_supporters_list() {
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject json = new JSONObject();
            ApiAccess api = new ApiAccess(getContext());
            HashMap<String, String> post = new HashMap<>();

            post.put("command", "request_supporters");
            post.put("user_id", user_id);
            post.put("val_id", setting.getString("Validate_id", "-1"));

            // Any exception from the request is swallowed, and the empty object built above is
            // returned instead.
            try {
                json = api.makeHttpRequest("https://service.example/app/api/v3/api.php", "POST", post);
                Log.e("request_supporters", String.valueOf(json));
            } catch (Exception ignored) {
            }

            return json;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            try {
                // An empty object has no "success" key, so getInt throws and the outer catch
                // leaves the grid as it was; only success 1 rebuilds it.
                int success = result.getInt("success");
                if (success == 1) {
                    JSONArray supporters = result.getJSONArray("supporters");
                    // unread_msg runs parallel to supporters: the count for supporter i is read
                    // from index i.
                    JSONArray unread_msg = result.getJSONArray("unread_msg");
                    List<datamodel_supporters> supporters_list = new ArrayList<>();

                    for (int i = 0; i < supporters.length(); i++) {
                        datamodel_supporters data = new datamodel_supporters();

                        // The per-entry catch means a malformed supporter, or a missing unread
                        // count at its index, only drops that entry and shows a toast with the
                        // error.
                        try {
                            JSONObject obj = supporters.getJSONObject(i);

                            data.setId(obj.getString("id"));
                            data.setName(obj.getString("name"));
                            data.setFamily(obj.getString("family"));
                            data.setRole(obj.getString("role"));
                            data.setRole_id(obj.getString("role_id"));
                            data.setState(obj.getString("on_state"));
                            // pic holds a file name that is appended to the server's supporters
                            // picture path.
                            data.setPic("https://service.example/app/api/v3/chat/supporters_pic/" + obj.getString("pic"));
                            data.setUnread_msg(Integer.parseInt(unread_msg.get(i).toString()));

                            supporters_list.add(data);
                        } catch (JSONException e) {
                            Toast.makeText(getContext(), "در دریافت اطلاعات از سرور خطایی رخ داده است." + e, Toast.LENGTH_SHORT).show();
                        }
                    }

                    // The supporters_on_off flag is read from the post table and passed to the
                    // adapter with the list.
                    String on_off = db.listposts_single("supporters_on_off").getValue();
                    // Each successful response sets a new layout manager and adapter, replacing
                    // whatever the previous fetch showed.
                    recycler_view.setLayoutManager(new GridLayoutManager(getContext(), 2));
                    adapter_supporters adapter = new adapter_supporters(getContext(), supporters_list, on_off);
                    recycler_view.setAdapter(adapter);
                }
            } catch (JSONException ignored) {
            }
        }
    }
}
