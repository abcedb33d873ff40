/*
 * Shows a reorderable list of digital currency prices with matching chart data. setupRecyclerView
 * asks api_Digital for both lists, orders them by the id and symbol orders saved as JSON arrays in
 * a private preferences file, moves adview rows to the front, then builds adapter_digi with drag
 * support. The fragment hands itself to the adapter as change and drag listener, and
 * onNoteListChanged saves a new order locally and, for a known user, sends it to the server.
 * Between onStart and onStop, EventBus events reload the list, open a chart dialog or toggle the
 * empty-list layout.
 */
package com.MiroVan.xe_app.home.digi;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.MiroVan.xe_app.R;
import com.MiroVan.xe_app.eventbus.MessageEvent;
import com.MiroVan.xe_app.eventbus.NoMessageToShowDigiBus;
import com.MiroVan.xe_app.eventbus.ShowChartDigi;
import com.MiroVan.xe_app.home.digi.add_digicurr.SearchCurrs;
import com.MiroVan.xe_app.home.digi.chart.ChartDigi;
import com.MiroVan.xe_app.home.digi.database_digi_chart.datamodelChart30Digi;
import com.MiroVan.xe_app.home.digi.listeners.OnCustomerListChangedListener;
import com.MiroVan.xe_app.home.listeners.OnStartDragListener;
import com.MiroVan.xe_app.home.utilities.SimpleItemTouchHelperCallback;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DigiFragment extends Fragment implements OnCustomerListChangedListener, OnStartDragListener {
    /**
     * Preference file and keys holding the saved order: price ids and chart symbols, each a JSON
     * array of strings written by onNoteListChanged and read in setupRecyclerView.
     */
    private static final String PREFERENCE_FILE = "preference_file";
    private static final String LIST_OF_SORTED_DATA_ID_DIGI = "json_list_sorted_data_id_digi";
    private static final String LIST_OF_SORTED_DATA_ID_DIGI_CHART = "json_list_sorted_data_id_digi_chart";

    private View view;
    private RecyclerView recycler_prices;
    private FloatingActionButton fab_add_curr;
    private ProgressBar pb_hottopics;
    private View adjuster;
    private adapter_digi adapter;
    /**
     * requestQueue is made in onCreateView and given to api_Digital; requestQueue_a is set to that
     * same queue once prices arrive, and both are cancelled by tag in onStop.
     */
    private RequestQueue requestQueue, requestQueue_a;
    /**
     * Lists as fetched; sorting removes matched items from them, so afterwards they hold only
     * items absent from the saved order.
     */
    private List<datamodelPricesDigi> customerList;
    private List<datamodelChart30Digi> customerList_chart;
    private List<datamodelPricesDigi> sortedCustomers;
    private List<datamodelChart30Digi> sortedCustomers_chart;
    private List<datamodelPricesDigi> posts;
    private List<datamodelChart30Digi> posts_chart;

    private ItemTouchHelper mItemTouchHelper;

    private SharedPreferences last_update_time_pref;
    private SharedPreferences setting;
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;

    private String email_st;
    /**
     * -1 means no stored user id; while it stays so, a new order is saved only locally.
     */
    private String user_id = "-1";
    private static final String TAG = "MyTag";

    private RelativeLayout rl_no_curr;

    public DigiFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_digi, container, false);
        setting = PreferenceManager.getDefaultSharedPreferences(getContext());
        email_st = setting.getString("email", "");

        last_update_time_pref = PreferenceManager.getDefaultSharedPreferences(getContext());

        if (getContext() != null) {
            requestQueue = Volley.newRequestQueue(getContext());
        }

        // initialize must come first, since the setupRecyclerView callback uses the views and
        // layout manager it sets.
        initialize();
        setupRecyclerView();

        // The callback started by setupRecyclerView reads mSharedPreferences, so this assignment
        // must be done before that callback runs; requireNonNull throws if there is no context.
        mSharedPreferences = Objects.requireNonNull(getContext()).getSharedPreferences(PREFERENCE_FILE, Context.MODE_PRIVATE);
        mEditor = mSharedPreferences.edit();

        fab_add_curr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), SearchCurrs.class));
            }
        });

        return view;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // Any MessageEvent triggers a full reload: a new fetch, a new adapter and a new
        // ItemTouchHelper.
        setupRecyclerView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ShowChartDigi event) {
        // Opens ChartDigi as a cancelable dialog tagged about, passing the currency value
        // converted to a string.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        DialogFragment dialogFragment = ChartDigi.newInstance(event.currency_name, event.currency_sign, event.pic_id, String.valueOf(event.curr_value));
        dialogFragment.show(ft, "about");
        dialogFragment.setCancelable(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(NoMessageToShowDigiBus event) {
        // A show value of hide makes the no-currency layout visible; any other value hides it, and
        // a null value would throw here.
        if (event.show.equals("hide")) {
            rl_no_curr.setVisibility(View.VISIBLE);
        } else {
            rl_no_curr.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration lasts from onStart to onStop, so events posted while the fragment is
        // stopped do not reach it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        // requestQueue_a stays null until the first price callback and then refers to the same
        // queue as requestQueue; cancelAll drops pending requests tagged TAG.
        if (requestQueue_a != null) {
            requestQueue_a.cancelAll(TAG);
        }
        if (requestQueue != null) {
            requestQueue.cancelAll(TAG);
        }
        super.onStop();
    }

    private void initialize() {
        recycler_prices = view.findViewById(R.id.recycler_digi_prices);
        recycler_prices.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        recycler_prices.setLayoutManager(mLayoutManager);
        fab_add_curr = view.findViewById(R.id.fab_add_curr);

        pb_hottopics = view.findViewById(R.id.pb_hottopics);

        adjuster = view.findViewById(R.id.adjuster);

        rl_no_curr = view.findViewById(R.id.rl_no_curr);
        // The empty-state layout starts hidden and only a NoMessageToShowDigiBus event can show
        // it.
        rl_no_curr.setVisibility(View.GONE);

        user_id = PreferenceManager.getDefaultSharedPreferences(getContext()).getString("user_id", "-1");
    }

    /**
     * Fetches prices and chart data through api_Digital; the callback orders both lists, then
     * creates and attaches the adapter, the drag helper and a scroll listener.
     */
    private void setupRecyclerView() {
        new api_Digital(new api_Digital.get_digi_prices() {

            @Override
            public void digi_prices(List<datamodelPricesDigi> posts_tmp, List<datamodelChart30Digi> posts_chart_tmp, String status) {
                requestQueue_a = requestQueue;
                pb_hottopics.setVisibility(View.GONE);

                customerList = posts_tmp;
                customerList_chart = posts_chart_tmp;

                sortedCustomers = new ArrayList<>();
                sortedCustomers_chart = new ArrayList<>();

                String sortedData = mSharedPreferences.getString(LIST_OF_SORTED_DATA_ID_DIGI, "");
                String sortedData_chart = mSharedPreferences.getString(LIST_OF_SORTED_DATA_ID_DIGI_CHART, "");

                // older versions stored the order as a plain comma separated list; convert it to a JSON array
                if (!sortedData.startsWith("[\"")) {
                    // Example: a,null,b splits into a, null and b and becomes ["a",,"b"]; a null
                    // part is dropped but its comma is kept.
                    List<String> parts = new ArrayList<>(Arrays.asList(sortedData.split(",")));
                    StringBuilder builder = new StringBuilder();
                    builder.append("[");
                    for (int i = 0; i < parts.size(); i++) {
                        String part = parts.get(i);
                        if (!part.equals("null")) {
                            builder.append("\"").append(part).append("\"");
                        }
                        if (i < parts.size() - 1) {
                            builder.append(",");
                        }
                    }
                    builder.append("]");
                    sortedData = builder.toString();
                }

                Log.e("asjdasdb", sortedData);
                if (!sortedData.isEmpty()) {
                    Gson gson = new Gson();
                    Type type = new TypeToken<List<String>>() {
                    }.getType();
                    // Gson turns the JSON array into the saved ids; a null or empty result skips
                    // matching but still runs the adview and append steps below.
                    List<String> idsList = gson.fromJson(sortedData, type);
                    if (idsList != null && idsList.size() > 0)
                        for (String id : idsList) {
                            // Moves the first item with this id from customerList to
                            // sortedCustomers; the break leaves the loop right after remove, so
                            // the for-each iterator never advances over the changed list.
                            // Unmatched ids are skipped, and a repeated id finds nothing the
                            // second time.
                            for (datamodelPricesDigi data : customerList) {
                                if (data.getId().equals(id)) {
                                    sortedCustomers.add(data);
                                    customerList.remove(data);
                                    break;
                                }
                            }
                        }

                    // Removing at i shifts the next item into i, so i steps back to check it too.
                    for (int i = 0; i < customerList.size(); i++) {
                        if (customerList.get(i).getSymbol().equals("adview")) {
                            // Each adview row is inserted at index 0, so ads come before the saved
                            // order in reverse of their fetched order: ads A then B end as B, A.
                            sortedCustomers.add(0, customerList.get(i));
                            customerList.remove(customerList.get(i));
                            i--;
                        }
                    }

                    // Items missing from the saved order follow in the order the API returned
                    // them.
                    if (customerList.size() > 0) {
                        sortedCustomers.addAll(customerList);
                    }

                    posts = sortedCustomers;
                } else {
                    posts = customerList;
                }

                // The chart list is ordered the same way but matched by symbol instead of id, and
                // its saved value is parsed as stored, with no comma-list conversion.
                if (!sortedData_chart.isEmpty()) {
                    Gson gson = new Gson();
                    Type type = new TypeToken<List<String>>() {
                    }.getType();
                    List<String> idsList = gson.fromJson(sortedData_chart, type);
                    if (idsList != null && idsList.size() > 0)
                        for (String id : idsList) {
                            for (datamodelChart30Digi data : customerList_chart) {
                                if (data.getSymbol().equals(id)) {
                                    sortedCustomers_chart.add(data);
                                    customerList_chart.remove(data);
                                    break;
                                }
                            }
                        }

                    for (int i = 0; i < customerList_chart.size(); i++) {
                        if (customerList_chart.get(i).getSymbol().equals("adview")) {
                            sortedCustomers_chart.add(0, customerList_chart.get(i));
                            customerList_chart.remove(customerList_chart.get(i));
                        }
                    }

                    if (customerList_chart.size() > 0) {
                        sortedCustomers_chart.addAll(customerList_chart);
                    }

                    posts_chart = sortedCustomers_chart;
                } else {
                    posts_chart = customerList_chart;
                }

                // The adapter receives this fragment twice, as list-change listener and as drag
                // listener; onStartDrag uses the ItemTouchHelper built here.
                adapter = new adapter_digi(getActivity(), posts, posts_chart, DigiFragment.this, DigiFragment.this);
                SimpleItemTouchHelperCallback callback = new SimpleItemTouchHelperCallback(adapter);
                mItemTouchHelper = new ItemTouchHelper(callback);
                mItemTouchHelper.attachToRecyclerView(recycler_prices);
                recycler_prices.setAdapter(adapter);
                recycler_prices.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        // Scrolling down (positive dy) hides the add button and scrolling up shows
                        // it; the visibility checks skip calls when it is already in that state.
                        if (dy > 0 && fab_add_curr.getVisibility() == View.VISIBLE) {
                            fab_add_curr.hide();
                        } else if (dy < 0 && fab_add_curr.getVisibility() != View.VISIBLE) {
                            fab_add_curr.show();
                        }
                    }
                });
            }

        }, getContext(), requestQueue);
    }

    /**
     * Saves a reordered list: price ids and chart symbols, skipping adview rows, are stored as
     * JSON arrays under the keys setupRecyclerView reads, then the price order is sent to the
     * server as a plain comma list.
     */
    @Override
    public void onNoteListChanged(List<datamodelPricesDigi> customers, List<datamodelChart30Digi> chartData) {
        List<String> userIds = new ArrayList<>();
        List<String> userIds_chart = new ArrayList<>();

        for (datamodelPricesDigi data : customers) {
            if (!data.getSymbol().equals("adview"))
                userIds.add(data.getId());
        }
        for (datamodelChart30Digi data : chartData) {
            if (!data.getSymbol().equals("adview"))
                userIds_chart.add(data.getSymbol());
        }
        String json = new Gson().toJson(userIds);
        String json2 = new Gson().toJson(userIds_chart);
        mEditor.putString(LIST_OF_SORTED_DATA_ID_DIGI, json).commit();
        mEditor.putString(LIST_OF_SORTED_DATA_ID_DIGI_CHART, json2).commit();
        mEditor.commit();

        // Builds the server form from the JSON: ["a","b"] splits into ["a" and "b"], is rejoined,
        // loses its quotes to [a,b], and the substring drops the brackets to give a,b; an empty
        // list gives [] and an empty order.
        List<String> parts = new ArrayList<>(Arrays.asList(json.split(",")));
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < parts.size(); i++) {
            String part = parts.get(i);
            if (!part.equals("null"))
                builder.append(part);
            if (i < parts.size() - 1) {
                builder.append(",");
            }
        }
        String tx = (builder.toString().replaceAll("\"", ""));
        String order = tx.substring(1, tx.length() - 1);
        Log.e("asdasfaf", order);

        // Only a stored user id gets the order sent, and UpdateCurrListOrderDigi posts it off the
        // main thread.
        if (!user_id.equals("-1"))
            new UpdateCurrListOrderDigi(getContext(), user_id, order).execute();
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        // mItemTouchHelper is set in the setupRecyclerView callback, so a drag before the first
        // load finds it null.
        mItemTouchHelper.startDrag(viewHolder);
    }
}
