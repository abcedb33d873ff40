/*
 * Shows transfer rates for a list of currencies in a RecyclerView whose rows can be dragged into a
 * new order. While network_state is "online" the setupRV task fetches the list from the server and
 * caches it in database_havale. While it is "offline" the cached list is read back. Both paths
 * then reorder the items by the id order saved in preferences and attach a fresh adapter and drag
 * helper. A drag that changes the order reaches onNoteListChanged, which saves the new order and,
 * for a known user, sends it to the server. EventBus events, delivered only between onStart and
 * onStop, switch the network state or open dialogs, activities and a share chooser.
 */
package com.MiroVan.xe_app.home.havale;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.MiroVan.xe_app.ApiAccess;
import com.MiroVan.xe_app.R;
import com.MiroVan.xe_app.buy_havale.buy.BuyHavaleAct;
import com.MiroVan.xe_app.eventbus.ActiveNotificationBus;
import com.MiroVan.xe_app.eventbus.HavaleNotifyDatasetChanged;
import com.MiroVan.xe_app.eventbus.MessageEvent;
import com.MiroVan.xe_app.eventbus.MessageEventOffline;
import com.MiroVan.xe_app.eventbus.MessagesNumInHome;
import com.MiroVan.xe_app.eventbus.OpenBuyHavaleActBus;
import com.MiroVan.xe_app.eventbus.OpenVerifyBus;
import com.MiroVan.xe_app.eventbus.RefreshHome;
import com.MiroVan.xe_app.eventbus.ShareCurrPrice;
import com.MiroVan.xe_app.eventbus.ShowChartHavale;
import com.MiroVan.xe_app.home.havale.chart.ChartHavale;
import com.MiroVan.xe_app.home.listeners.OnCustomerListChangedListener;
import com.MiroVan.xe_app.home.listeners.OnStartDragListener;
import com.MiroVan.xe_app.home.utilities.SimpleItemTouchHelperCallback;
import com.MiroVan.xe_app.settings.verify.VerifyAccount;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.todkars.shimmer.ShimmerRecyclerView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({"FieldCanBeLocal", "deprecation"})
public class HavaleFragment extends Fragment implements OnCustomerListChangedListener, OnStartDragListener {

    private static final String TAG = "MyTag";
    // Preference key, inside PREFERENCE_FILE, whose value is a JSON array of item ids in the order
    // the user arranged them.
    @SuppressWarnings("WeakerAccess")
    private static final String LIST_OF_SORTED_DATA_ID = "json_list_sorted_data_id";
    @SuppressWarnings("WeakerAccess")
    private static final String PREFERENCE_FILE = "preference_file";
    private RecyclerView recycler_prices;
    private adapter_havale adapter;
    private RequestQueue requestQueue_a;
    private RequestQueue requestQueue;
    private View view;
    private View adjuster;
    private AdView adView;
    // Holds the list as received from the server or database. Sorting removes matched items from
    // it, so afterwards it keeps only the items the saved order did not place.
    private List<datamodelHavale> customerList;
    // The list actually handed to the adapter: sortedCustomers when a saved order exists,
    // otherwise customerList itself.
    private List<datamodelHavale> posts;
    private List<datamodelHavale> sortedCustomers;
    private ItemTouchHelper mItemTouchHelper;
    private SharedPreferences last_update_time_pref;
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;
    private RelativeLayout surface_view;
    private String email_st;
    private ImageView waiting;
    // Chooses the branch in setupRecyclerView. Only "online" and "offline" do anything there; it
    // is changed only by the MessageEvent and MessageEventOffline handlers.
    private String network_state = "online";
    // "-1" stands for no stored user. In that case the unread chat count is reported as "0" and
    // reorders are kept only on the device.
    private String user_id = "-1";

    private ShimmerRecyclerView mShimmerRecyclerView;

    public HavaleFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_havale, container, false);

        // initialize must come first because setupRecyclerView relies on user_id,
        // mSharedPreferences, the shimmer list and the recycler it sets up.
        initialize();

        setupRecyclerView();
        return view;
    }

    private void initialize() {

        if (getContext() != null) {
            requestQueue = Volley.newRequestQueue(getContext());
        }

        // Throws NullPointerException when the fragment has no context. The order of saved ids
        // lives in this private file, apart from the default preferences used for email and
        // user_id.
        mSharedPreferences = Objects.requireNonNull(getContext()).getSharedPreferences(PREFERENCE_FILE, Context.MODE_PRIVATE);
        mEditor = mSharedPreferences.edit();

        recycler_prices = view.findViewById(R.id.recycler_prices);
        recycler_prices.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recycler_prices.setLayoutManager(layoutManager);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        email_st = prefs.getString("email", "");
        last_update_time_pref = PreferenceManager.getDefaultSharedPreferences(getContext());

        SharedPreferences get_preference_user_id = PreferenceManager.getDefaultSharedPreferences(getContext());
        user_id = get_preference_user_id.getString("user_id", "-1");

        mShimmerRecyclerView = view.findViewById(R.id.shimmer_recycler_view);
        mShimmerRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()), R.layout.list_item_shimmer);
        mShimmerRecyclerView.setAdapter(adapter);
        // The shimmer placeholder rows stay visible until a list is ready; they are hidden in
        // onPostExecute or in the offline branch.
        mShimmerRecyclerView.showShimmer();

        adjuster = view.findViewById(R.id.adjuster);
        surface_view = view.findViewById(R.id.surface_view);
        adView = view.findViewById(R.id.adView);

        waiting = view.findViewById(R.id.waiting);
    }

    // Builds the list according to network_state, and is called again on every online or offline
    // event so the list is rebuilt each time.
    private void setupRecyclerView() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        database_havale db_posts = new database_havale(getContext());

        // If the cache table is missing while offline, this empty list is what gets shown.
        List<datamodelHavale> postList = new ArrayList<>();

        switch (network_state) {
            case "online":
                // The fetch runs in the background; sorting and adapter setup for this case happen
                // in setupRV.onPostExecute.
                new setupRV().execute(user_id);
                break;
            case "offline":
                if (db_posts.exists_post_tbl()) {
                    postList = db_posts.listposts();
                }
                mShimmerRecyclerView.hideShimmer();
                EventBus.getDefault().post(new RefreshHome(""));

                customerList = postList;
                sortedCustomers = new ArrayList<>();
                // Rebuilds the order from saved ids. Example: saved [5, 3] and received [ad(1000),
                // 3, 5, 7] give sorted [5, 3]; the ad goes to the front, giving [ad, 5, 3]; then 7
                // is appended, giving [ad, 5, 3, 7].
                String jsonNoteListSorted = mSharedPreferences.getString(LIST_OF_SORTED_DATA_ID, "");
                if (!jsonNoteListSorted.isEmpty()) {
                    Gson gson = new Gson();
                    Type listType = new TypeToken<List<Long>>() {
                    }.getType();
                    List<Long> orderedNoteIds = gson.fromJson(jsonNoteListSorted, listType);
                    if (orderedNoteIds != null && orderedNoteIds.size() > 0) {
                        for (Long orderedId : orderedNoteIds) {
                            for (datamodelHavale currentCustomer : customerList) {
                                if (currentCustomer.getId() == orderedId) {
                                    sortedCustomers.add(currentCustomer);
                                    // Removing inside the for-each is immediately followed by
                                    // break, so the iterator is never advanced after the change.
                                    customerList.remove(currentCustomer);
                                    break;
                                }
                            }
                        }
                    }
                    // The ad placeholder (sign "adview") that the saved order did not place is
                    // moved to the top of the sorted list.
                    for (int i = 0; i < customerList.size(); i++) {
                        if (customerList.get(i).getSign().equals("adview")) {
                            //انتقال یک مورد از یک لیست به لیستی دیگر
                            sortedCustomers.add(0, customerList.get(i));//اضافه کردن آیتم جدید به لیست جدید
                            customerList.remove(customerList.get(i));//حذف از لیست قبلی برای جلوگیری از تکرار آیتم
                        }
                    }
                    // Items whose ids are not in the saved order, such as newly added currencies,
                    // keep their received order at the end.
                    if (customerList.size() > 0) {
                        sortedCustomers.addAll(customerList);
                    }

                    posts = sortedCustomers;
                } else {
                    // With no saved order the list is shown exactly as loaded.
                    posts = customerList;
                }

                // The fragment is passed twice; it implements both OnCustomerListChangedListener
                // and OnStartDragListener.
                adapter = new adapter_havale(getContext(), posts, this, this);
                // A new adapter, callback and ItemTouchHelper are built on every rebuild, so
                // dragging always works on the current posts list.
                ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(adapter);
                mItemTouchHelper = new ItemTouchHelper(callback);
                mItemTouchHelper.attachToRecyclerView(recycler_prices);
                recycler_prices.setAdapter(adapter);
                break;
        }
    }

    @Override
    public void onNoteListChanged(List<datamodelHavale> customers) {
        List<Long> orderedNoteIds = new ArrayList<>();
        for (datamodelHavale currentCustomer : customers) {
            orderedNoteIds.add(currentCustomer.getId());
        }
        Gson gson = new Gson();
        String jsonNoteIdArray = gson.toJson(orderedNoteIds);
        mEditor.putString(LIST_OF_SORTED_DATA_ID, jsonNoteIdArray).commit();
        mEditor.commit();

        // Only a stored user's order is sent to the server; it is sent in the background by
        // UpdateCurrListOrder.
        if (!user_id.equals("-1")) {
            new UpdateCurrListOrder(getContext(), user_id, jsonNoteIdArray).execute();
        }
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder holder) {
        mItemTouchHelper.startDrag(holder);
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ActiveNotificationBus notificationBus) {

        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        DialogFragment newFragment = ActiveNotificationDialog.newInstance(
                notificationBus.id, notificationBus.name, notificationBus.country);
        newFragment.show(transaction, "about");

        //Dialog Fragment Canceled when tapped ouside of it
        newFragment.setCancelable(true);
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(OpenVerifyBus bus) {

        Intent intent = new Intent(getActivity(), VerifyAccount.class);
        startActivity(intent);
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(OpenBuyHavaleActBus buyHavaleBus) {

        Intent intent = new Intent(getActivity(), BuyHavaleAct.class);
        intent.putExtra("from","HavaleFragment");
        intent.putExtra("curr_id", buyHavaleBus.curr_id);
        intent.putExtra("sign", buyHavaleBus.sign);
        intent.putExtra("country", buyHavaleBus.country);
        intent.putExtra("currencyName", buyHavaleBus.currencyName);
        intent.putExtra("value", buyHavaleBus.value);
        intent.putExtra("wage_value", buyHavaleBus.wage_value);
        intent.putExtra("max_havale_value", buyHavaleBus.max_havale_value);
        startActivity(intent);
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ShareCurrPrice currPrice) {

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, currPrice.message);
        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent, null));
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent messageEvent) {
        // Marks the state and rebuilds the list, which for "online" starts a new server fetch.
        this.network_state = "online";
        setupRecyclerView();
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEventOffline messageEventOffline) {
        // Rebuilds the list from the local database instead of the network.
        this.network_state = "offline";
        setupRecyclerView();
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(HavaleNotifyDatasetChanged dataSetChanged) {

        adapter.notifyDataSetChanged();

    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ShowChartHavale showChartHavale) {

        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // The dialog receives the currency's value as text, via String.valueOf.
        DialogFragment newFragment = ChartHavale.newInstance(showChartHavale.currency_name,
                showChartHavale.currency_sign, showChartHavale.country, showChartHavale.pic_id, String.valueOf(showChartHavale.curr_value));
        newFragment.show(transaction, "about");

        //Dialog Fragment Canceled when tapped ouside of it
        newFragment.setCancelable(true);

    }

    // Background loader given user_id as its only parameter. It returns the parsed rate list, or
    // the cached list on failure, and builds the adapter on the main thread.
    @SuppressWarnings("unused")
    private final class setupRV extends AsyncTask<String, Void, List<datamodelHavale>> {

        String get_prices_from_local_server = "https://rates.example/api/v3/api.php";

        @Override
        protected List<datamodelHavale> doInBackground(String... params) {

            // A fragment with no context gets a null result.
            if (getContext() == null) {
                return null;
            }

            List<datamodelHavale> postList = new ArrayList<>();
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
            database_havale db_posts = new database_havale(getContext());

            ApiAccess apiAccess = new ApiAccess(getContext());
            // creating new HashMap
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("command", "request_prices");
            hashMap.put("user_id", params[0]);

            // placeholder item for the ad slot
            datamodelHavale ad_placeholder = new datamodelHavale();
            ad_placeholder.setId(1000);
            ad_placeholder.setSign("adview");
            ad_placeholder.setCountry("");
            ad_placeholder.setCurrencyName("");
            ad_placeholder.setFlag("");
            ad_placeholder.setHavale_act(0);
            ad_placeholder.setValue(0);
            ad_placeholder.setChange_percent("");
            ad_placeholder.setChange_value("");
            ad_placeholder.setDirection(1);
            ad_placeholder.setTime_stmp("");
            ad_placeholder.setLast_month("");
            postList.add(ad_placeholder);

            try {
                JSONObject json = apiAccess.makeHttpRequest(get_prices_from_local_server, "POST", hashMap);
                Log.e("request_prices_havale", String.valueOf(json));

                // On any value other than 1, only the ad placeholder is returned and nothing is
                // cached.
                int success = json.getInt("success");
                if (success == 1) {
                    // A guest has no chat, so its unread chat count is reported as "0".
                    if (user_id.equals("-1")) {
                        EventBus.getDefault().post(new MessagesNumInHome(json.getString(
                                "unread_msg"), "0"));
                    } else {
                        EventBus.getDefault().post(new MessagesNumInHome(json.getString(
                                "unread_msg"), json.getString("unread_chat_msg")));
                    }
                    // Getting objects
                    JSONArray objectRecord = json.getJSONArray("posts");
                    // looping through all items
                    for (int i = 0; i < objectRecord.length(); i++) {

                        datamodelHavale obj_item = new datamodelHavale();
                        // Each item is parsed in its own try block, so one malformed item shows a
                        // toast and is skipped while the rest still load.
                        try {

                            JSONObject post = objectRecord.getJSONObject(i);

                            obj_item.setId(post.getLong("curr_id"));
                            obj_item.setSign(post.getString("sign"));
                            obj_item.setCountry(post.getString("country"));
                            obj_item.setCurrencyName(post.getString("currency_name"));
                            obj_item.setFlag(post.getString("flag"));
                            obj_item.setHavale_act(post.getInt("havale_act"));
                            obj_item.setValue(post.getDouble("value"));
                            obj_item.setChange_percent(post.getString("change_percent"));
                            obj_item.setChange_value(post.getString("change_value"));
                            obj_item.setDirection(post.getInt("direction"));
                            obj_item.setTime_stmp(post.getString("time_stmp"));
                            obj_item.setLast_month(post.getString("last_month"));
                            obj_item.setWage_value(post.getString("wage_value"));
                            obj_item.setMax_havale_value(post.getString("max_havale_value"));

                            postList.add(obj_item);

                            // دریافت قیمت دلار و ذخیره
                            if (post.getString("country").equals("داخلی آمریکا")) {
                                if (post.getString("sign").equals("USD")) {
                                    SharedPreferences.Editor editor = sharedPreferences.edit();
                                    editor.putFloat("dollar_value", (float) post.getDouble("value"));
                                    editor.apply();
                                }
                            }

                        } catch (JSONException e) {
                            // The toast is shown on the main thread.
                            final Context app = requireContext().getApplicationContext();
                            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(app, "خطا در دریافت اطلاعات از سرور! دوباره تلاش کنید." +
                                    e, Toast.LENGTH_SHORT).show());
                        }
                    }
                    // The whole list, including the ad placeholder, is cached; the offline branch
                    // of setupRecyclerView reads it back.
                    db_posts.insertpost(postList);
                    if (postList.size() > 0) {
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        // Records the time of this successful refresh in milliseconds.
                        editor.putLong("last_update", new Date().getTime());
                        editor.apply();
                    } else {
                        if (db_posts.exists_post_tbl()) {
                            postList = db_posts.listposts();
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure, including a null response or a missing "success" field, falls back
                // to the cached list when the table exists. Otherwise the placeholder-only list is
                // returned.
                if (db_posts.exists_post_tbl()) {
                    postList = db_posts.listposts();
                }
            }

            return postList;
        }

        // Once items are received and parsed successfully by
        // doInBackground() function they will be displayed on screen
        protected void onPostExecute(List<datamodelHavale> postList) {

            // Runs on the main thread, so the views can be changed here.
            super.onPostExecute(postList);
            // The fragment may have been detached while the request ran; then nothing is shown.
            if (getContext() == null) {
                return;
            }
            mShimmerRecyclerView.hideShimmer();
            EventBus.getDefault().post(new RefreshHome(""));

            customerList = postList;
            sortedCustomers = new ArrayList<>();
            String jsonNoteListSorted = mSharedPreferences.getString(LIST_OF_SORTED_DATA_ID, "");
            if (!jsonNoteListSorted.isEmpty()) {
                Gson gson = new Gson();
                Type listType = new TypeToken<List<Long>>() {
                }.getType();
                List<Long> orderedNoteIds = gson.fromJson(jsonNoteListSorted, listType);
                if (orderedNoteIds != null && orderedNoteIds.size() > 0) {
                    for (Long orderedId : orderedNoteIds) {
                        for (datamodelHavale currentCustomer : customerList) {
                            if (currentCustomer.getId() == orderedId) {
                                sortedCustomers.add(currentCustomer);
                                customerList.remove(currentCustomer);
                                break;
                            }
                        }
                    }
                }

                for (int i = 0; i < customerList.size(); i++) {
                    if (customerList.get(i).getSign().equals("adview")) {
                        //انتقال یک مورد از یک لیست به لیستی دیگر
                        sortedCustomers.add(0, customerList.get(i));//اضافه کردن آیتم جدید به لیست جدید
                        customerList.remove(customerList.get(i));//حذف از لیست قبلی برای جلوگیری از تکرار آیتم
                    }
                }
                if (customerList.size() > 0) {
                    sortedCustomers.addAll(customerList);
                }

                posts = sortedCustomers;
            } else {
                posts = customerList;
            }


            adapter = new adapter_havale(getContext(), posts, HavaleFragment.this, HavaleFragment.this);
            ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(adapter);
            mItemTouchHelper = new ItemTouchHelper(callback);
            mItemTouchHelper.attachToRecyclerView(recycler_prices);
            recycler_prices.setAdapter(adapter);

            // Scrolling down while the ad surface is hidden requests an ad and shows a waiting
            // image. Once the ad has loaded the surface is shown, and scrolling up hides it again.
            recycler_prices.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    if (dy > 0 && surface_view.getVisibility() == View.GONE) {
                        // Scrolling down
                        Log.e("gfgfgfg", "done");

                        // Each downward scroll while the surface is still hidden issues a new ad
                        // request and sets a new listener.
                        AdRequest adRequest = new AdRequest.Builder().build();
                        adView.loadAd(adRequest);

                        Glide.with(getActivity()).load(R.drawable.wait_ad_load).fitCenter().into(waiting);

                        adView.setAdListener(new AdListener() {
                            @Override
                            public void onAdFailedToLoad(int errorCode) {
                                Log.d("onAdFailedToLoad", "This is why: " + errorCode);
                                waiting.setVisibility(View.GONE);
                            }
                            @Override
                            public void onAdLoaded() {
                                super.onAdLoaded();
                                waiting.setVisibility(View.GONE);
                                surface_view.setVisibility(View.VISIBLE);
                            }
                        });

                    } else if (dy < 0 && surface_view.getVisibility() == View.VISIBLE) {
                        // Scrolling up
                        surface_view.setVisibility(View.GONE);
                        Log.e("gfgfgfg", "up");
                    }
                }
            });
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop means the event handlers run only while the
        // fragment is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }
}
