/*
 * Shows a searchable list of cryptocurrencies fetched from a ticker web API, and lets the user
 * tick currencies into or out of their own list. onCreate builds the starting id list from saved
 * preferences plus a fixed set of symbols and calls api_addd. api_addd parses the JSON array,
 * reorders it by the id order that onNoteListChanged saved, and hands it to a new adapter_Adddigi.
 * Typing in the toolbar SearchView reruns api_addd with the typed ids. Taps in the adapter come
 * back here in two ways: as AddDigiCurrBus events, which digi_curr_static forwards to the app
 * server with the stored regId, and as onNoteListChanged calls, which persist the new order.
 */
package com.MiroVan.xe_app.home.digi.add_digicurr;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.MiroVan.xe_app.MyActivity;
import com.MiroVan.xe_app.R;
import com.MiroVan.xe_app.eventbus.AddDigiCurrBus;
import com.MiroVan.xe_app.home.digi.add_digicurr.listeners.ReorderDigiCurrList;
import com.MiroVan.xe_app.home.digi.add_digicurr.search.AdapterSearchFriend;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the adapter's position callback and as the ReorderDigiCurrList listener passed into
 * every adapter_Adddigi that api_addd creates.
 */
public class SearchCurrs extends MyActivity
        implements AdapterSearchFriend.position_friend_list, ReorderDigiCurrList {
    /**
     * This preference file holds only the saved display order, apart from the default preferences
     * that hold add_curr_list.
     */
    private static final String PREFERENCE_FILE = "preference_file_add_digi";
    /**
     * Key under which onNoteListChanged stores, and api_addd reads, the JSON array of currency ids
     * in display order, for example ["ETH","BTC"].
     */
    private static final String LIST_OF_SORTED_ADD_DIGI = "json_list_sorted_add_digi";

    /**
     * Shared preferences used to retrieve the data entered by the user.
     */
    private SharedPreferences mAddDigiSharedPreferences;
    /**
     * Editor for changing preference data.
     */
    private SharedPreferences.Editor mEditor;

    /**
     * Adapter to populate the RecyclerView.
     */
    private adapter_Adddigi mAdapter;
    private RecyclerView mRVFish; // list

    /**
     * Set on digi_curr_static requests so that onStop can cancel them; api_addd requests get no
     * tag, so cancelAll(TAG) leaves them alone.
     */
    private static final String TAG = "MyTag";
    /**
     * Sent as the regId parameter with every digi_curr_static request; it is an empty string when
     * the preference is missing.
     */
    private String regId;
    private RequestQueue requestQueue;
    private ProgressBar pb_hottopics;
    /**
     * default_currs is the id list requested when the search box is empty, and it keeps its
     * default null when onCreate finds no connection. base_currs is the fixed symbol list that
     * api_addd compares ids against to choose its logo handling.
     */
    private String default_currs, base_currs;
    private ImageView img_no_connect;
    private RelativeLayout rl_no_net;
    private FrameLayout search_friend_container;


    /**
     * Assigned in onCreateOptionsMenu; the back menu item, onBackPressed and onNewIntent all read
     * it.
     */
    SearchView searchView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_currs);

        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("fonts/IRANSans(FaNum).ttf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build()
        );
        // get data from user's shared preferences
        SharedPreferences settings = getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        regId = settings.getString("regId", "");

        // One queue carries both the ticker GETs and the digi_curr_static POSTs, and onStop
        // cancels by tag on this same queue.
        requestQueue = Volley.newRequestQueue(SearchCurrs.this);
        pb_hottopics = findViewById(R.id.pb_hottopics);
        rl_no_net = findViewById(R.id.rl_no_net);
        img_no_connect = findViewById(R.id.img_no_connect);
        search_friend_container = findViewById(R.id.search_friend_container);
        mAddDigiSharedPreferences = getSharedPreferences(PREFERENCE_FILE, Context.MODE_PRIVATE);
        mEditor = mAddDigiSharedPreferences.edit();

        // When offline, no request is made and only the no-connection image is shown; the list
        // fills only once a later search query triggers api_addd.
        if (isConnected()) {
            // currencies the user has already added
            SharedPreferences setting = PreferenceManager.getDefaultSharedPreferences(SearchCurrs.this);
            default_currs = setting.getString("add_curr_list", "");
            base_currs = "BTC,ETH,XRP,BCH,BSV,USDT,LTC,EOS,BNB,XTZ,OKB,ADA,LINK,XMR,XLM,TRX,HT,LEOTOKEN,ETX,DASH,NEO,CRO,ATOM,IOT,MKR,ZEC,XEM,ONT,USDC,VET,BAT,DOGE,ALGO,QTUM,DCR,PAX,BTG,LSK,ICX,ZRX,RVN,TUSD,OMG,REP,THETA,BTM,HBAR,MONA,DAI,WAVES,BCD,HOT,GT,NANO,SC,KCS,ENJ,KNC,DX,ZEN,NEXO,DGD,YSYS,DGB,BCN,MCO,BITTORRENT,SNX,GRPH,BLOCKSTACK,KMD,HC,FTXTOKEN,BTS,SXP,AION,IOST,ZIL,XVG,AE,STEEM,CEL,MANA,SEELE,GNT,INNBC,SNT,CHZ,XZC,ARDR,REN,MATIC,BTMX,RIF,BOX,LRC,NPXS,ELF,PTT";
            // Saved ids come first, so the user's own currencies are requested along with the
            // fixed list: a saved "AAA,BBB" gives "AAA,BBB,BTC,ETH,...". An empty saved list
            // leaves default_currs equal to base_currs, and api_addd's logo branch depends on
            // exactly that equality.
            default_currs = default_currs.isEmpty() ? base_currs : default_currs + "," + base_currs;
            api_addd(default_currs);
        } else {
            Glide.with(SearchCurrs.this).load(R.drawable.wifi_not_connect).fitCenter().into(img_no_connect);
            rl_no_net.setVisibility(View.VISIBLE);
            pb_hottopics.setVisibility(View.GONE);
            search_friend_container.setBackgroundColor(Color.parseColor("#FCFDFF"));
        }

    } // end of onCreate()


    // Inflates the toolbar menu (search and back items) from res/menu/search_main.xml.
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_main, menu);

        // We saved the item id for the SearchView above (the magnifying glass on the toolbar) as
        // action_search. We use action_search to retrieve the MenuItem that represents this item.
        MenuItem searchMenuItem = menu.findItem(R.id.action_search);
        // Collapses an expanded search first and finishes the activity only when the search is
        // already iconified, the same rule onBackPressed follows.
        final MenuItem gobackItem = menu.findItem(R.id.back_ic);
        gobackItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (!searchView.isIconified()) {
                    searchView.onActionViewCollapsed();
                } else {
                    finish();
                }

                return false;
            }
        });

        // Associate searchable configuration with the SearchView
        // Retrieve the SearchView and plug it into Search the SearchManager.
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);


        if (searchMenuItem != null) {
            searchView = (SearchView) searchMenuItem.getActionView();
        }

        if (searchView != null) {
            // Assumes current activity is the searchable activity
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            searchView.setIconified(true); // start iconified. tap the search icon to expand it.

            // currency symbols are typed in capitals
            searchView.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
            searchView.setQueryHint("نام اختصاری ارز");

            searchView.setMaxWidth(Integer.MIN_VALUE);

            setTitle("افزودن ارز");
            // Hides the title while the search field has focus and restores it when focus leaves,
            // including when onNewIntent clears the focus.
            searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {

                    if (hasFocus) {
                        setTitle("");
                    } else {
                        setTitle("افزودن ارز");
                    }

                }
            });


        }
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submission to the SearchView's default handling, which
                // sends an ACTION_SEARCH intent using the searchable info set above.
                return false;
            }

            // Requests the typed currency ids from the API as the user types;
            // an empty query reloads the default list.
            @Override
            public boolean onQueryTextChange(String newText) {
                // Every keystroke starts a new request, and each response replaces the whole list,
                // so the list shows whichever response arrives last. The typed text becomes the
                // ids parameter as is, so typing "BTC,ETH" requests both.
                if (newText.length() > 0) {
                    pb_hottopics.setVisibility(View.VISIBLE);
                    api_addd(newText);
                } else {
                    pb_hottopics.setVisibility(View.VISIBLE);
                    api_addd(default_currs);
                }

                return false;
            }
        });

        // Return true to display our menu; if you don't return true, your menu will not be displayed
        // when it's visited.
        return true;
    }

    // This method is called whenever an item in your options menu is selected.
    // The default case is to call the superclass implementation of onOptionsItemSelected(MenuItem item).
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return super.onOptionsItemSelected(item);
    }


    // Called when a new search intent is delivered to this already running activity.
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Only the focus is cleared here, because onQueryTextChange has already refreshed the list
        // as the query was typed.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);

            if (searchView != null) {
                searchView.clearFocus();
            }
        }
    }

    /**
     * Fetches ticker data for a comma-separated id list in ids and rebuilds the list from the
     * response. The adapter is replaced on every call, so any scroll position is lost.
     */
    public void api_addd(final String ids) {
        // ids is appended without URL encoding, so commas in it separate several ids within one
        // request.
        String MY_URL = "https://api.nomics.com/v1/currencies/ticker?key=YOUR_NOMICS_API_KEY&interval=1h&ids=" + ids;

        final StringRequest myReq = new StringRequest(Request.Method.GET, MY_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        List<datamodelAddCurr> datamodels = new ArrayList<>();
                        pb_hottopics.setVisibility(View.GONE);
                        try {
                            datamodels.clear();
                            JSONArray jsonArray = new JSONArray(response);
                            // Entries are parsed one at a time, so a malformed entry drops only
                            // itself. The outer catch handles a response that is not a JSON array,
                            // and in that case no new adapter is set and the old list stays.
                            for (int k = 0; k < jsonArray.length(); k++) {

                                datamodelAddCurr currency = new datamodelAddCurr();
                                try {
                                    JSONObject jsonObject = jsonArray.getJSONObject(k);
                                    currency.setName(jsonObject.getString("name"));
                                    currency.setId(jsonObject.getString("id"));
                                    // This branch applies only when ids equals base_currs exactly,
                                    // meaning the saved list was empty. SVG logos are then swapped
                                    // for a PNG URL built from the lowercased symbol.
                                    if (ids.equals(base_currs)) {
                                        if (!jsonObject.getString("logo_url").endsWith(".svg"))
                                            currency.setLogo_url(jsonObject.getString("logo_url"));
                                        else
                                            currency.setLogo_url("https://currency-app.example/api/v2/cryptlogo/" + jsonObject.getString("symbol").toLowerCase() + ".png");

                                        // In the base-list branch each parsed entry is added
                                        // whatever its logo URL length.
                                        datamodels.add(currency);
                                    } else {
                                        currency.setLogo_url(jsonObject.getString("logo_url"));
                                        // Outside the base list, an entry whose logo_url has five
                                        // characters or fewer, such as an empty string, is left
                                        // out.
                                        if (jsonObject.getString("logo_url").length() > 5) {
                                            datamodels.add(currency);
                                        }
                                    }

                                } catch (JSONException jse) {
                                    // An entry lacking name, id or logo_url, or symbol in the base
                                    // branch, throws JSONException and is skipped.
                                    continue;
                                }
                            }


                            List<datamodelAddCurr> list_temp = new ArrayList<>();

                            // Reorders by the saved id order. With a saved ["ETH","BTC"] and a
                            // response of BTC, ETH, XRP, the list becomes ETH, BTC, XRP. Saved ids
                            // missing from the response are ignored, and ids that were never saved
                            // keep their response order at the end.
                            String sortedIdsJson = mAddDigiSharedPreferences.getString(LIST_OF_SORTED_ADD_DIGI, "");
                            if (!sortedIdsJson.isEmpty()) {
                                Gson gson = new Gson();
                                List<String> list = gson.fromJson(sortedIdsJson, new TypeToken<List<String>>() {
                                }.getType()); //use TypeToken to deserialized into the same

                                if (list != null && list.size() > 0) {
                                    for (String str : list) {
                                        for (datamodelAddCurr model : datamodels) {
                                            if (model.getId().equals(str)) {
                                                list_temp.add(model);
                                                // The break right after the removal ends the
                                                // for-each before its iterator runs again, which
                                                // avoids a ConcurrentModificationException. Each
                                                // saved id moves at most one matching model.
                                                datamodels.remove(model);
                                                break;
                                            }
                                        }
                                    }
                                }
                                if (datamodels.size() > 0) {
                                    list_temp.addAll(datamodels);
                                }

                                datamodels = list_temp;
                            }

                            // Initialize the RecyclerView and adapter
                            mRVFish = findViewById(R.id.fishPriceList);
                            mAdapter = new adapter_Adddigi(SearchCurrs.this, datamodels, SearchCurrs.this);
                            mRVFish.setAdapter(mAdapter);
                            mRVFish.setLayoutManager(new LinearLayoutManager(SearchCurrs.this));

                        } catch (JSONException e) {

                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Hides the spinner and shows a toast; the list already on screen is kept.
                pb_hottopics.setVisibility(View.GONE);
                Toast.makeText(SearchCurrs.this, "خطا در دریافت اطلاعات از سرور! دوباره تلاش کنید.", Toast.LENGTH_SHORT).show();
            }
        });
        int socketTimeout = 20000;//20 seconds
        // Uses a 20 second timeout and zero retries, so the backoff multiplier has no effect and a
        // single timeout goes straight to onErrorResponse.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, 2.0F);
        myReq.setRetryPolicy(policy);
        requestQueue.add(myReq);
    }

    @Override
    public void onBackPressed() {
        // Follows the same collapse-first rule as the back menu item.
        if (!searchView.isIconified()) {
            searchView.onActionViewCollapsed();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Runs on the main thread for each AddDigiCurrBus the adapter posts when a row is ticked
     * (state 1) or unticked (state -1). It receives events only between onStart and onStop.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final AddDigiCurrBus e) {
        digi_curr_static(e.currency, e.name, e.state);
    }

    /**
     * Reports one tick change to the app server as a form POST with command, regId, curr, name and
     * state. The response and any error are both ignored, so nothing on screen depends on the
     * outcome.
     */
    private void digi_curr_static(final String curr, final String name, final int state) {
        StringRequest jsonArrReq;
        jsonArrReq = new StringRequest(Request.Method.POST,
                "https://currency-app.example/api/v2/api.php", new Response.Listener<String>() {
            @Override public void onResponse(String response) {}
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {

            /** Passing the POST parameters */
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("command", "digi_curr_static");
                params.put("regId", regId);
                params.put("curr", curr);
                params.put("name", name);
                params.put("state", String.valueOf(state));

                return params;
            }
        };

        // Starts with an 18 second timeout and allows two retries with multiplier 2. Volley adds
        // the current timeout times the multiplier on each retry, giving 18, 54 and 162 seconds
        // for the three attempts.
        jsonArrReq.setRetryPolicy(new DefaultRetryPolicy(18000,
                2, 2.0F));
        jsonArrReq.setTag(TAG);
        requestQueue.add(jsonArrReq);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is paired with the unregister in onStop, so events posted while the
        // activity is stopped never reach onMessageEvent.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);

        //cancel volley tag
        if (requestQueue != null) {
            requestQueue.cancelAll(TAG);
        }

        super.onStop();
    }

    @Override
    public void position_friend_define(final int user_id, String full_name, final String profile_pic_name) {

        Bundle bundle = new Bundle();
        bundle.putString("user_id", "" + user_id);
        bundle.putString("user_name", "" + full_name);
        bundle.putString("profile_pic", "" + profile_pic_name);
        bundle.putString("friends_profile", "" + 0);

    }

    @Override
    public void onNoteListChanged(List<datamodelAddCurr> noteList) {
        List<String> list_temp = new ArrayList<>();
        for (datamodelAddCurr model : noteList) {
            list_temp.add(model.getId());
        }
        // Create a JSON representation of the list
        Gson gson = new Gson();
        String json = gson.toJson(list_temp);

        // Save this JSON representation to the Shared Preferences
        mEditor.putString(LIST_OF_SORTED_ADD_DIGI, json).commit();
        mEditor.commit();
    }

    /**
     * Returns true only when an active network exists and reports itself both available and
     * connected; an exception is logged and the method returns false.
     */
    public boolean isConnected() {
        boolean connected = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo nInfo = cm.getActiveNetworkInfo();
            connected = nInfo != null && nInfo.isAvailable() && nInfo.isConnected();
            return connected;
        } catch (Exception e) {
            Log.e("Connectivity Exception", e.getMessage());
        }
        return connected;
    }
}
