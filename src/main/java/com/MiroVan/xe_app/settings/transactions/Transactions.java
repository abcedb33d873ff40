/*
 * Shows the user's transfer orders, fetched once from the server when the view is created, in a
 * list that can be searched, sorted, narrowed by price and date ranges, and exported as PDF or
 * CSV. The setupData task fills datamodels_orders and keeps a full copy in datamodels_orders_all.
 * EventBus events from the chip row and the bottom sheets then sort or re-filter those lists in
 * place, and rebuild the chip row from filter_names. While isSearchedResult is set, sorting,
 * filtering and CSV export work on the search result list instead. Range bounds are kept in shared
 * preferences, and onStop resets them.
 */
package com.MiroVan.xe_app.settings.transactions;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.collection.LruCache;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.FileProvider;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.MiroVan.xe_app.ApiAccess;
import com.MiroVan.xe_app.R;
import com.MiroVan.xe_app.eventbus.SelectBuyHavaleFrag_MainActBus;
import com.MiroVan.xe_app.eventbus.TransactionsBus;
import com.MiroVan.xe_app.eventbus.TransactionsFilter;
import com.MiroVan.xe_app.eventbus.TransactionsSort;
import com.MiroVan.xe_app.eventbus.TransactionsSortDel;
import com.MiroVan.xe_app.home.havale.database_havale;
import com.MiroVan.xe_app.home.utilities.PersianCalendar;
import com.MiroVan.xe_app.settings.datamodelTrans;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.github.siyamed.shapeimageview.RoundedImageView;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.pdf.PdfWriter;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.mancj.materialsearchbar.MaterialSearchBar;
import com.opencsv.CSVWriter;

import edmt.dev.advancednestedscrollview.AdvancedNestedScrollView;
import edmt.dev.advancednestedscrollview.MaxHeightRecyclerView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

public class Transactions extends Fragment {
    private View view;
    private SharedPreferences setting;
    private RequestQueue requestQueue;
    private static final String TAG = "MyTag";
    private File export_dir;
    private String user_id;
    private List<datamodelTrans> datamodels_trans = new ArrayList<>();
    /**
     * The list the adapter shows outside search: null until setupData's onPostExecute creates it,
     * then cleared and refilled in place by range filtering, so the adapter keeps seeing the same
     * instance.
     */
    List<datamodelTransactions> datamodels_orders;
    /**
     * Points at the list that filter() returns, which is the same datamodels_detail_search
     * instance on every search, so sorting or retainAll on it changes the search list the adapter
     * shows.
     */
    List<datamodelTransactions> datamodels_orders_srch;
    /**
     * Every order parsed from the last server reply, never filtered; range filtering rebuilds
     * datamodels_orders from it, so widening a range brings orders back.
     */
    private List<datamodelTransactions> datamodels_orders_all = new ArrayList<>();
    /**
     * Replaced, not updated, whenever the list switches between all orders and search results; the
     * event handlers call notifyDataSetChanged on whichever instance is current.
     */
    adapter_transactions adapter_transactions;
    private MaxHeightRecyclerView rv;
    private RecyclerView filter_list;
    private RelativeLayout no_transaction_rl,export,no_transaction_found_rl;
    private RoundedImageView profile_img;
    private Button btn_first_havale_buy, export_pdf, export_csv;
    private RelativeLayout btn_back;
    private AdvancedNestedScrollView advancedNestedScrollView;
    private MaterialSearchBar searchBar;
    private ProgressBar progress;
    private CoordinatorLayout bottom_sheet;
    private LinearLayout main_container;
    /**
     * Chip models for the horizontal row, always rebuilt from filter_names and never edited on
     * their own.
     */
    private List<datamodelFilterName> datamodels_filter = new ArrayList<>();
    /**
     * Chip labels in display order: starts with the sort-sheet and filter-sheet entries, then
     * gains at most one sort name and the price-range and date-range names as they are chosen.
     */
    private List<String> filter_names;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_transactions_v1, container, false);

        // init must run first, because it finds every view used below and reads user_id from
        // preferences.
        init();

        // The request runs off the main thread, and datamodels_orders stays null until its result
        // arrives, so search and event handlers that run earlier have no list yet.
        new setupData().execute(user_id);

        // Turns the two starting labels from init into chip models for the row; the event handlers
        // repeat the same rebuild after each change.
        datamodels_filter.clear();
        for(int i=0;i<filter_names.size();i++){
            datamodelFilterName datamodel_filterName=new datamodelFilterName();
            datamodel_filterName.setFilter_name(filter_names.get(i));
            datamodels_filter.add(datamodel_filterName);
        }
        LinearLayoutManager linearLayoutManager_filter=new LinearLayoutManager(getContext(),RecyclerView.HORIZONTAL,false);
        filter_list.setLayoutManager(linearLayoutManager_filter);
        adapterFilterList adapterFilterList=new adapterFilterList(getContext(),datamodels_filter);
        filter_list.setAdapter(adapterFilterList);


        String img_prof_address = "";
        String pic_name = setting.getString("prof_pic", "profile_placeholder_img.jpg");
        // A stored name of five characters or fewer, such as "a.jpg", falls back to the
        // placeholder image, so only a longer stored name is requested.
        if (pic_name.length() > 5) {
            img_prof_address = "https://service.example/app/api/v3/assets/prof_pic/" + setting.getString("prof_pic", "profile_placeholder_img.jpg");
        } else {
            img_prof_address = "https://service.example/app/api/v3/assets/prof_pic/" + "profile_placeholder_img.jpg";
        }
        Glide.with(Objects.requireNonNull(getActivity())).load(img_prof_address).into(profile_img);
        // Closes this screen before posting the event, so the activity below can switch to its
        // purchase page.
        btn_first_havale_buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getContext() != null) {
                    Objects.requireNonNull(getActivity()).onBackPressed();
                    EventBus.getDefault().post(new SelectBuyHavaleFrag_MainActBus());
                }
            }
        });
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Objects.requireNonNull(getActivity()).onBackPressed();
            }
        });
        export_pdf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The export runs only from the granted callback; a denial does nothing and shows
                // no message.
                Dexter.withActivity(getActivity())
                        .withPermission(WRITE_EXTERNAL_STORAGE)
                        .withListener(new PermissionListener() {
                            @Override
                            public void onPermissionGranted(PermissionGrantedResponse response) {
                                export_dir = new File(Environment.getExternalStorageDirectory().toString() + "/sampleapp/pdf");
                                // The PDF is written only if the folder already exists or mkdirs
                                // succeeds; otherwise the click ends silently.
                                boolean isDirectoryCreated = export_dir.isDirectory();
                                if (!isDirectoryCreated) {
                                    isDirectoryCreated = export_dir.mkdirs();
                                }
                                if (isDirectoryCreated) {
                                    generatePDF(rv);
                                }
                            }

                            @Override
                            public void onPermissionDenied(PermissionDeniedResponse response) {

                            }

                            @Override
                            public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                                token.continuePermissionRequest();
                            }
                        }).check();
            }
        });
        export_csv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dexter.withActivity(getActivity())
                        .withPermission(WRITE_EXTERNAL_STORAGE)
                        .withListener(new PermissionListener() {
                            @Override
                            public void onPermissionGranted(PermissionGrantedResponse response) {
                                export_dir = new File(Environment.getExternalStorageDirectory().toString() + "/sampleapp/excel");
                                // Unlike the PDF path, the mkdirs result is not checked; if the
                                // folder can't be made, opening the file in generateCSV throws and
                                // the error is only printed.
                                if (!export_dir.isDirectory()) {
                                    export_dir.mkdirs();
                                }
                                generateCSV();
                            }

                            @Override
                            public void onPermissionDenied(PermissionDeniedResponse response) {

                            }

                            @Override
                            public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                                token.continuePermissionRequest();
                            }
                        }).check();
            }
        });


        // The closed and confirmed callbacks below both rebuild the adapter and scroll listener,
        // because the list alternates between datamodels_orders and the search result list.
        searchBar.setOnSearchActionListener(new MaterialSearchBar.OnSearchActionListener() {
            @Override
            public void onSearchStateChanged(boolean enabled) {
                // Closing the search goes back to the full list and shows the chips, export and
                // sheet that the open state hid.
                if (!enabled) {//search state is closed
                    no_transaction_found_rl.setVisibility(View.GONE);
                    bottom_sheet.setVisibility(View.VISIBLE);
                    filter_list.setVisibility(View.VISIBLE);
                    export.setVisibility(View.VISIBLE);
                    main_container.setBackground(getContext().getResources().getDrawable(R.drawable.box_solid_white_top_corner));
                    isSearchedResult = false;

                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
                    rv.setLayoutManager(linearLayoutManager);
                    adapter_transactions = new adapter_transactions(getContext(), datamodels_orders);
                    rv.setAdapter(adapter_transactions);
                    advancedNestedScrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
                    // When the outer scroll view returns to the top from below, the inner list is
                    // also set back to its first item, so the two scrolls stay in step.
                    advancedNestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
                        @Override
                        public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                            if (scrollY == 0 && oldScrollY > 0) {
                                rv.scrollToPosition(0);
                            }
                        }
                    });
                } else {//search state is open
                    bottom_sheet.setVisibility(View.GONE);
                    filter_list.setVisibility(View.GONE);
                    export.setVisibility(View.GONE);
                }
            }

            @Override
            public void onSearchConfirmed(CharSequence text) {
                // An empty confirmed query does nothing, leaving the last shown list and flags as
                // they were.
                if (text.length() > 0) {
                    isSearchedResult = true;

                    hideKeyboardFrom(Objects.requireNonNull(getContext()), Objects.requireNonNull(getView()).getRootView());
                    String query = String.valueOf(text);
                    // The result is filtered from datamodels_orders, so any active price or date
                    // range also limits what search can find.
                    datamodels_orders_srch = filter(query);
                    // With no match, the empty-result view replaces the controls, but the empty
                    // list is still set on the adapter below.
                    if (datamodels_orders_srch.size() > 0) {
                        export.setVisibility(View.VISIBLE);
                        filter_list.setVisibility(View.VISIBLE);
                        bottom_sheet.setVisibility(View.VISIBLE);
                        no_transaction_found_rl.setVisibility(View.GONE);
                        main_container.setBackground(getContext().getResources().getDrawable(R.drawable.box_solid_graya1_top_corner));
                    } else {
                        no_transaction_found_rl.setVisibility(View.VISIBLE);
                        export.setVisibility(View.GONE);
                        filter_list.setVisibility(View.GONE);
                        bottom_sheet.setVisibility(View.GONE);
                    }

                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
                    rv.setLayoutManager(linearLayoutManager);
                    adapter_transactions = new adapter_transactions(getContext(), datamodels_orders_srch);
                    rv.setAdapter(adapter_transactions);
                    advancedNestedScrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
                    advancedNestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
                        @Override
                        public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                            if (scrollY == 0 && oldScrollY > 0) {
                                rv.scrollToPosition(0);
                            }
                        }
                    });
                }
            }

            @Override
            public void onButtonClicked(int buttonCode) {

            }
        });
        // A view holds a single click listener, so this replaces the back listener set earlier:
        // the first press leaves search results, and a later press closes the screen.
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving search results resets both flags and closes the bar, then gives the
                // adapter datamodels_orders again.
                if (isSearchedResult){
                    bottom_sheet.setVisibility(View.VISIBLE);
                    main_container.setBackground(getContext().getResources().getDrawable(R.drawable.box_solid_white_top_corner));
                    inSearchMode = false;
                    isSearchedResult = false;
                    searchBar.closeSearch();

                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
                    rv.setLayoutManager(linearLayoutManager);
                    adapter_transactions = new adapter_transactions(getContext(), datamodels_orders);
                    rv.setAdapter(adapter_transactions);
                    advancedNestedScrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
                    advancedNestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
                        @Override
                        public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                            if (scrollY == 0 && oldScrollY > 0) {
                                rv.scrollToPosition(0);
                            }
                        }
                    });
                }else {
                    Objects.requireNonNull(getActivity()).onBackPressed();
                }

            }
        });
        return view;
    }

    /**
     * Finds the views for the inflated layout and reads the stored user id; it must run before
     * anything touches these fields.
     */
    private void init() {
        no_transaction_rl = view.findViewById(R.id.no_transaction_rl);
        export = view.findViewById(R.id.export);
        filter_list = view.findViewById(R.id.filter_list);

        filter_names = new ArrayList<>();
        // The first two chip labels: the first opens the sort sheet and the second the filter
        // sheet, following the name checks in onMessageEvent(TransactionsBus).
        filter_names.add("مرتب سازی");
        filter_names.add("فیلترها");

        rv = view.findViewById(R.id.card_recycler_view);
        advancedNestedScrollView = view.findViewById(R.id.nested_scroll_view);
        bottom_sheet = view.findViewById(R.id.bottom_sheet);
        searchBar = view.findViewById(R.id.searchBar);
        profile_img = view.findViewById(R.id.profile_img);
        btn_first_havale_buy = view.findViewById(R.id.btn_first_havale_buy);
        btn_back = view.findViewById(R.id.btn_back);
        progress = view.findViewById(R.id.progress);
        export_pdf = view.findViewById(R.id.export_pdf);
        export_csv = view.findViewById(R.id.export_csv);
        main_container = view.findViewById(R.id.main_container);
        no_transaction_found_rl = view.findViewById(R.id.no_transaction_found_rl);
        // The request queue is made only when a context exists; onStop checks it for null before
        // cancelling requests.
        if (getContext() != null) {
            requestQueue = Volley.newRequestQueue(getContext());
        }
        setting = PreferenceManager.getDefaultSharedPreferences(getContext());
        // With no stored id, "-1" is sent to the server as the user id without any check.
        user_id = setting.getString("user_id", "-1");
    }

    /**
     * Only ever set to false, by the back button; no code shown reads it.
     */
    private boolean inSearchMode = false;//Search state is false by default
    /**
     * True while a confirmed search with text is shown; it tells sorting, range filtering and CSV
     * export to use datamodels_orders_srch.
     */
    private boolean isSearchedResult = false;
    /**
     * One reused result list: each call to filter() clears and refills it, so earlier results
     * obtained from filter() change too.
     */
    private List<datamodelTransactions> datamodels_detail_search = new ArrayList<>();

    /**
     * Picks the orders whose price, recipient name or IBAN contains the query, ignoring case, and
     * keeps their order from datamodels_orders.
     */
    public List<datamodelTransactions> filter(String text) {
        datamodels_detail_search.clear();
        // An empty query copies every order; the search bar never sends one, since
        // onSearchConfirmed skips empty text.
        if (text.isEmpty()) {
            datamodels_detail_search.addAll(datamodels_orders);
        } else {
            // Both the query and each field are lower-cased, so a query "de" matches an IBAN
            // starting "DE" and a name holding "De".
            text = text.toLowerCase();
            for (datamodelTransactions item : datamodels_orders) {
                if (item.getPrice().toLowerCase().contains(text) ||
                        item.getName_family().toLowerCase().contains(text) ||
                        item.getIban().toLowerCase().contains(text)) {
                    datamodels_detail_search.add(item);
                }
            }
        }
        // The shared list is returned, not a copy.
        return datamodels_detail_search;
    }

    /**
     * A chip tap arrives here as its label: the filter-sheet label and both range labels open the
     * filter sheet, while the sort-sheet label and the four sort names open the sort sheet.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(TransactionsBus event) {
        if (event.filter_name.equals("فیلترها") || event.filter_name.equals("محدوده تاریخ") || event.filter_name.equals("محدوده مبلغ")) {
            ArrayList<String> prices = new ArrayList<>();
            // The filter sheet gets the prices of every loaded order, not only the orders shown
            // now, so its price choices cover the whole set.
            for (datamodelTransactions item : datamodels_orders_all) prices.add(item.getPrice());
            BotShtTransactionsFilter.newInstance(prices).show(getFragmentManager(), "filter");
        } else if (event.filter_name.equals("مرتب سازی") ||
                event.filter_name.equals("جدیدترین") ||
                event.filter_name.equals("قدیمی ترین") ||
                event.filter_name.equals("پایین ترین مبلغ") ||
                event.filter_name.equals("بالاترین مبلغ")) {
            BotShtTransactionsSort.newInstance().show(getFragmentManager(), "sort");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(TransactionsSortDel event) {
        // The chip leaves the list the chips are rebuilt from. A removed range is cleared and the
        // rest applied again once the chip's own removal is done.
        filter_names.remove(event.filter_name);
        if (event.filter_name.equals("محدوده مبلغ") || event.filter_name.equals("محدوده تاریخ")) {
            // The chip name picks the preference prefix, so removing the price-range chip writes
            // "-1" to price_start and price_end, and the date chip does the same to time_start and
            // time_end.
            String bound = event.filter_name.equals("محدوده مبلغ") ? "price" : "time";
            setting.edit().putString(bound + "_start", "-1").putString(bound + "_end", "-1").apply();
            // Posted rather than called, so the re-filter runs after this handler returns, reads
            // the bounds just reset, and rebuilds the chip row without the removed range.
            filter_list.post(() -> onMessageEvent(new TransactionsFilter(setting.getString("price_start", "-1"), setting.getString("price_end", "-1"), setting.getString("time_start", "-1"), setting.getString("time_end", "-1"))));
        }
        // Sorting follows the list on screen: the search results while a search is shown,
        // otherwise datamodels_orders.
        List<datamodelTransactions> datamodels_shown = datamodels_orders;
        if (isSearchedResult) {
            datamodels_shown = datamodels_orders_srch;
        }

        if (event.filter_name.equals("جدیدترین") || event.filter_name.equals("قدیمی ترین") || event.filter_name.equals("پایین ترین مبلغ") || event.filter_name.equals("بالاترین مبلغ")) {

            // Dates are second-timestamp strings compared as text; with equal digit counts that
            // matches numeric order, e.g. "1690000000" before "1700000000".
            Collections.sort(datamodels_shown, new Comparator<datamodelTransactions>() {
                @Override
                public int compare(datamodelTransactions o1, datamodelTransactions o2) {
                    return o1.getDate().compareTo(o2.getDate());
                }
            });
            // Reversing the ascending sort gives newest first, whichever sort name was removed.
            Collections.reverse(datamodels_shown);
            adapter_transactions.notifyDataSetChanged();
        }


    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(TransactionsSort event) {
        // Clears every earlier sort name, so only one sort chip is kept; the new one is then added
        // at the end.
        for(int i=0;i<filter_names.size();i++){
            if(filter_names.get(i).equals("قدیمی ترین") || filter_names.get(i).equals("جدیدترین") || filter_names.get(i).equals("پایین ترین مبلغ") || filter_names.get(i).equals("بالاترین مبلغ")){
                filter_names.remove(i);
            }
        }
        filter_names.add(event.filter_name);
        // The chip row gets a new adapter over the rebuilt models, so the chip for the chosen sort
        // shows at once.
        datamodels_filter.clear();
        for(int i=0;i<filter_names.size();i++){
            datamodelFilterName datamodel_filterName=new datamodelFilterName();
            datamodel_filterName.setFilter_name(filter_names.get(i));
            datamodels_filter.add(datamodel_filterName);
        }
        LinearLayoutManager linearLayoutManager_filter=new LinearLayoutManager(getContext(),RecyclerView.HORIZONTAL,false);
        filter_list.setLayoutManager(linearLayoutManager_filter);
        adapterFilterList adapterFilterList=new adapterFilterList(getContext(),datamodels_filter);
        filter_list.setAdapter(adapterFilterList);



        List<datamodelTransactions> datamodels_shown = datamodels_orders;
        if (isSearchedResult) {
            datamodels_shown = datamodels_orders_srch;
        }
        // Each case sorts the shown list in place; the two descending orders are ascending sorts
        // then reversed. A name matching no case leaves the order as it was.
        switch (event.filter_name) {
            case "قدیمی ترین":
                Collections.sort(datamodels_shown, new Comparator<datamodelTransactions>() {
                    @Override
                    public int compare(datamodelTransactions o1, datamodelTransactions o2) {
                        return o1.getDate().compareTo(o2.getDate());
                    }
                });
                adapter_transactions.notifyDataSetChanged();
                break;
            case "جدیدترین":
                Collections.sort(datamodels_shown, new Comparator<datamodelTransactions>() {
                    @Override
                    public int compare(datamodelTransactions o1, datamodelTransactions o2) {
                        return o1.getDate().compareTo(o2.getDate());
                    }
                });
                Collections.reverse(datamodels_shown);
                adapter_transactions.notifyDataSetChanged();
                break;
            case "پایین ترین مبلغ":
                Collections.sort(datamodels_shown, new Comparator<datamodelTransactions>() {
                    @Override
                    public int compare(datamodelTransactions o1, datamodelTransactions o2) {
                        // Amounts are parsed as numbers, so "200" sorts before "1500"; a price
                        // that isn't a number throws NumberFormatException from inside the sort.
                        return Double.compare(Double.parseDouble(o1.getPrice()), Double.parseDouble(o2.getPrice()));
                    }
                });
                adapter_transactions.notifyDataSetChanged();
                break;
            case "بالاترین مبلغ":
                Collections.sort(datamodels_shown, new Comparator<datamodelTransactions>() {
                    @Override
                    public int compare(datamodelTransactions o1, datamodelTransactions o2) {
                        return Double.compare(Double.parseDouble(o1.getPrice()), Double.parseDouble(o2.getPrice()));
                    }
                });
                Collections.reverse(datamodels_shown);
                adapter_transactions.notifyDataSetChanged();
                break;
        }



    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(TransactionsFilter event) {
        // The ranges narrow all the loaded orders anew (a wider range brings orders back), then
        // the chosen sort is applied again.
        datamodels_orders.clear();
        for (datamodelTransactions item : datamodels_orders_all) {
            if (in_range(item, event)) datamodels_orders.add(item);
        }
        // A shown search keeps only the results still inside the ranges; retainAll works on the
        // search list in place, so the adapter showing it sees the change.
        if (isSearchedResult) datamodels_orders_srch.retainAll(datamodels_orders);
        adapter_transactions.notifyDataSetChanged();
        // Loops over a copy because the sort handler removes and re-adds names in filter_names;
        // calling it again puts the list back in the chosen sort after the refill.
        for (String name : new ArrayList<>(filter_names)) {
            if (name.equals("قدیمی ترین") || name.equals("جدیدترین") || name.equals("پایین ترین مبلغ") || name.equals("بالاترین مبلغ"))
                onMessageEvent(new TransactionsSort(name));
        }
        //remove last selected filter item
        for(int i=0;i<filter_names.size();i++){
            // The step back after a removal keeps two range chips next to each other from being
            // skipped.
            if(filter_names.get(i).equals("محدوده مبلغ") || filter_names.get(i).equals("محدوده تاریخ")){
                filter_names.remove(i);
                i--;
                }
            }
        // A range chip is shown only when its start bound is set; the end value plays no part in
        // this choice.
        if(!event.price_start.equals("-1")){
            filter_names.add("محدوده مبلغ");
        }

        if(!event.time_start.equals("-1")){
            filter_names.add("محدوده تاریخ");
        }

        datamodels_filter.clear();
        for(int i=0;i<filter_names.size();i++){
            datamodelFilterName datamodel_filterName=new datamodelFilterName();
            datamodel_filterName.setFilter_name(filter_names.get(i));
            datamodels_filter.add(datamodel_filterName);
        }
        LinearLayoutManager linearLayoutManager_filter=new LinearLayoutManager(getContext(),RecyclerView.HORIZONTAL,false);
        filter_list.setLayoutManager(linearLayoutManager_filter);
        adapterFilterList adapterFilterList=new adapterFilterList(getContext(),datamodels_filter);
        filter_list.setAdapter(adapterFilterList);

    }

    /**
     * An order is in range when its price and its date are within the bounds ("-1": no bound).
     * Dates are "y/m/d" in the calendar the sheet used: Persian, or Gregorian when the year is
     * past 1700.
     */
    private static boolean in_range(datamodelTransactions item, TransactionsFilter range) {
        // Each order's price must parse as a number even when no price range is set, or
        // NumberFormatException is thrown here.
        double price = Double.parseDouble(item.getPrice());
        // Both price bounds are inclusive and read only when price_start is set: for 100 to 500,
        // an amount of 500 stays and 500.01 is dropped.
        if (!range.price_start.equals("-1") && (price < Double.parseDouble(range.price_start) || price > Double.parseDouble(range.price_end)))
            return false;
        // Without a date range there is nothing more to check.
        if (range.time_start.equals("-1"))
            return true;
        Calendar cal = Calendar.getInstance(Locale.getDefault());
        // Order dates are Unix seconds, so they are multiplied by 1000 before going into the
        // Calendar.
        cal.setTimeInMillis(Long.parseLong(item.getDate()) * 1000L);
        PersianCalendar persian = new PersianCalendar(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
        // The calendar is taken from the range start: 2023/3/21 gives 20230321, above 17000000
        // (year 1700), so the order's Gregorian date is used, with Calendar's zero-based month
        // plus one; a start such as 1402/1/1 gives 14020101, so the order's Persian date is used.
        long day = day_number(range.time_start) > 17000000
                ? day_number(cal.get(Calendar.YEAR) + "/" + (cal.get(Calendar.MONTH) + 1) + "/" + cal.get(Calendar.DAY_OF_MONTH))
                : day_number(persian.getIranianDate());
        // Both date ends are inclusive, compared as yyyymmdd numbers: for 14020101 to 14021229, an
        // order on 1402/12/29 stays.
        return day >= day_number(range.time_start) && day <= day_number(range.time_end);
    }

    /**
     * Packs a "y/m/d" string into year*10000 + month*100 + day, e.g. "1402/7/15" to 14020715, so
     * dates compare as plain numbers; fewer than three parts or a non-number throws.
     */
    private static long day_number(String date) {
        String[] parts = date.split("/");
        return Long.parseLong(parts[0]) * 10000 + Long.parseLong(parts[1]) * 100 + Long.parseLong(parts[2]);
    }

    /**
     * Sends the list request in the background and builds the order list and adapter on the main
     * thread; the user id is its one argument.
     */
    private final class setupData extends AsyncTask<String, Void, JSONObject> {

        @Override
        protected JSONObject doInBackground(String... strings) {
            // Without a context, doInBackground returns null and no request is made.
            if (getContext() != null) {
                JSONObject json = new JSONObject();
                ApiAccess apiAccess = new ApiAccess(getContext());
                HashMap<String, String> params = new HashMap<>();
                params.put("command", "transactions_list");
                params.put("user_id", strings[0]);
                try {
                    json = apiAccess.makeHttpRequest("https://service.example/app/api/v3/api.php", "POST", params);
                    Log.e("transactions_list", String.valueOf(json));
                } catch (Exception ignored) {

                }
                // A failed request returns the empty object. Its missing "success" key makes
                // onPostExecute throw a JSONException, whose catch hides the progress bar and shows
                // the error.
                return json;
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject response) {
            super.onPostExecute(response);
            // The whole result is dropped if the fragment has lost its context by the time the
            // request returns.
            if (getContext() != null) {
                // A new list is made on every result, so any list a previous adapter held is left
                // behind.
                datamodels_orders = new ArrayList<>();
                try {
                    // The progress bar is hidden only for success 1 or in the JSONException catch;
                    // any other success value leaves it showing and datamodels_orders empty.
                    if (response.getInt("success") == 1) {
                        progress.setVisibility(View.GONE);
                        // Status 0 means there is nothing to show: the list controls are hidden
                        // and the empty-state view is shown.
                        if (response.getInt("status") == 0) {
                            bottom_sheet.setVisibility(View.GONE);
                            filter_list.setVisibility(View.GONE);
                            export.setVisibility(View.GONE);
                            no_transaction_rl.setVisibility(View.VISIBLE);
                            rv.setVisibility(View.GONE);
                            searchBar.setVisibility(View.GONE);
                        } else {
                            bottom_sheet.setVisibility(View.VISIBLE);
                            filter_list.setVisibility(View.VISIBLE);
                            export.setVisibility(View.VISIBLE);
                            no_transaction_rl.setVisibility(View.GONE);
                            rv.setVisibility(View.VISIBLE);
                            searchBar.setVisibility(View.VISIBLE);

                            // Local currency table used below to map each order's currency id to
                            // its flag.
                            database_havale havale_db = new database_havale(getContext());

                            JSONArray jsonArray = response.getJSONArray("orders");
                            // The server's current time, in seconds like each order's time_stmp,
                            // so the age check below doesn't depend on the phone's clock.
                            long now_time_stmp = response.getLong("now_time");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // A per-order JSONException shows a message and skips just that
                                // order; the others still load.
                                try {
                                    datamodelTransactions order = new datamodelTransactions();
                                    JSONObject object = jsonArray.getJSONObject(i);
                                    order.setId(object.getLong("id"));
                                    order.setPrice(object.getString("buy_curr_amount"));

                                    String state = object.getString("havale_state");
                                    if (state.equals("0")) {
                                        // unpaid orders older than an hour count as expired
                                        state = (now_time_stmp - object.getLong("time_stmp")) > 60 * 60 ? String.valueOf(-2) : String.valueOf(0);
                                    }
                                    order.setState(state);

                                    order.setDate(object.getString("time_stmp"));
                                    // The order number is "#", the user id, then the timestamp
                                    // from its sixth character on: user "42" and time_stmp
                                    // "1690000123" give "#4200123".
                                    order.setNumber("#" + object.getString("user_id") + object.getString("time_stmp").substring(5));
                                    order.setName_family(object.getString("name_family"));
                                    order.setBuy_curr_name(object.getString("buy_curr_name"));
                                    order.setBuy_curr_country(object.getString("buy_curr_country"));
                                    order.setBuy_curr_sign(object.getString("buy_curr_sign"));
                                    order.setBuy_curr_value(object.getString("buy_curr_value"));
                                    order.setBuy_curr_wage(object.getString("buy_curr_wage"));
                                    order.setIban(object.getString("iban"));
                                    order.setBank(object.getString("bank"));
                                    order.setBank_address(object.getString("bank_address"));
                                    order.setBic(object.getString("bic"));
                                    order.setPerson_company(object.getString("person_company"));
                                    order.setReference(object.getString("reference"));
                                    order.setGift_value(object.getString("gift_value"));
                                    order.setPayed_value(object.getString("payed_value"));
                                    order.setFlag(havale_db.curr_flag(object.getInt("buy_curr_id")));

                                    datamodels_orders.add(order);
                                } catch (JSONException e) {
                                    // The message is shown once per bad order, so several bad
                                    // orders show several messages.
                                    Toast.makeText(getContext(), "خطا در دریافت اطلاعات از سرور! دوباره تلاش کنید." + e, Toast.LENGTH_SHORT).show();
                                }
                            }

                            // A separate copy, so the in-place clearing done by range filtering on
                            // datamodels_orders leaves the full set here.
                            datamodels_orders_all = new ArrayList<>(datamodels_orders);
                            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
                            rv.setLayoutManager(linearLayoutManager);
                            // The adapter holds datamodels_orders itself; later sorting and range
                            // filtering change this list in place and only call
                            // notifyDataSetChanged.
                            adapter_transactions = new adapter_transactions(getContext(), datamodels_orders);
                            rv.setAdapter(adapter_transactions);
                            advancedNestedScrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
                            advancedNestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
                                @Override
                                public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                                    if (scrollY == 0 && oldScrollY > 0) {
                                        rv.scrollToPosition(0);
                                    }
                                }
                            });
                        }

                    }
                } catch (JSONException e) {
                    // Reached for a missing success, status, orders or now_time key, including the
                    // empty object from a failed request; the parsing stops and no adapter is set.
                    progress.setVisibility(View.GONE);
                    Toast.makeText(getContext(), "خطا در دریافت اطلاعات از سرور! دوباره تلاش کنید.", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Subscriber methods receive events only between this call and the unregister call in
        // onStop.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        // Unregistering first means no sheet event can change the lists while the fragment is
        // stopped.
        EventBus.getDefault().unregister(this);
        super.onStop();

        // Cancels queued Volley requests tagged TAG; the order list itself is fetched by ApiAccess
        // in setupData, not through this queue.
        if (requestQueue != null) {
            requestQueue.cancelAll(TAG);
        }

        // Resets the saved sort to a default sort name and all four bounds to "-1", so the filter
        // sheet opens with no ranges next time.
        SharedPreferences.Editor editor = setting.edit();
        editor.putString("TransactionSort", "جدیدترین");
        editor.putString("price_start", "-1");
        editor.putString("price_end", "-1");
        editor.putString("time_start", "-1");
        editor.putString("time_end", "-1");
        editor.apply();
    }

    /**
     * Draws every adapter item offscreen as a bitmap and writes them as one scaled image each into
     * an A4 PDF under sampleapp/pdf, then offers to open the file.
     */
    private void generatePDF(RecyclerView rv) {
        RecyclerView.Adapter adapter = rv.getAdapter();
        if (adapter != null) {
            // Takes the adapter set on rv, so it covers whatever the list shows now, search
            // results included.
            int size = adapter.getItemCount();
            RecyclerView.ViewHolder holder;
            Paint paint = new Paint();
            int iHeight = 0;

            // Use 1/8th of the available memory for this memory cache.
            final int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024) / 8;
            // androidx LruCache counts each entry as 1 unless sizeOf is overridden, so the limit
            // is a number of bitmaps: a 256 MB heap gives 32768.
            LruCache<String, Bitmap> bitmapCache = new LruCache<>(cacheSize);

            for (int i = 0; i < size; i++) {
                // Each item gets a new holder bound to its position, so rows scrolled out of view
                // are drawn too.
                holder = adapter.createViewHolder(rv, adapter.getItemViewType(i));
                adapter.onBindViewHolder(holder, i);
                // Width is fixed to the list's width and height left open, so each row takes its
                // natural height.
                holder.itemView.measure(
                        View.MeasureSpec.makeMeasureSpec(rv.getWidth(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

                // Layout at the measured size is needed before the drawing cache can render the
                // view.
                holder.itemView.layout(0, 0, holder.itemView.getMeasuredWidth(), holder.itemView.getMeasuredHeight());
                holder.itemView.setDrawingCacheEnabled(true);
                holder.itemView.buildDrawingCache();
                Bitmap drawingCache = holder.itemView.getDrawingCache();

                // A null drawing cache is not stored; that item is then skipped when its bitmap
                // turns out null in the second loop.
                if (drawingCache != null) {
                    bitmapCache.put(String.valueOf(i), drawingCache);
                }

                // Sum of all row heights, used only for the size of bigBitmap.
                iHeight += holder.itemView.getMeasuredHeight();
            }

            Bitmap bigBitmap = Bitmap.createBitmap(rv.getMeasuredWidth(), iHeight, Bitmap.Config.ARGB_8888);
            Canvas bigCanvas = new Canvas(bigBitmap);
            bigCanvas.drawColor(Color.WHITE);

            Document document = new Document(PageSize.A4);

            // The name comes from the current time in milliseconds, e.g. "1402_7_15__14_30.pdf",
            // so two exports in the same minute use the same name.
            String file_name = getTimeStamp(new Date().getTime()) + ".pdf";
            File file = new File(Environment.getExternalStorageDirectory().toString() + "/sampleapp/pdf", file_name);
            try {
                // If the writer can't be made, the error is only printed and the loop below still
                // runs.
                PdfWriter.getInstance(document, new FileOutputStream(file));
            } catch (DocumentException | FileNotFoundException e) {
                e.printStackTrace();
            }
            for (int i = 0; i < size; i++) {
                try {
                    Bitmap bitmap = bitmapCache.get(String.valueOf(i));
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    // Each bitmap is stored as lossless PNG bytes, which iText reads to build the
                    // page image.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    byte[] byteArray = stream.toByteArray();

                    Image image = Image.getInstance(byteArray);
                    // Scales each image to fit the text width: an A4 width of 595 points minus
                    // 36-point margins each side leaves 523, so a 1080-pixel-wide row gets about
                    // 48.4 percent.
                    float scaler = ((document.getPageSize().getWidth() - document.leftMargin()
                            - document.rightMargin() - 0) / image.getWidth()) * 100;
                    image.scalePercent(scaler);
                    image.setAlignment(5);

                    // The document is opened on the first image that gets this far, so when none
                    // do it is never opened.
                    if (!document.isOpen()) {
                        document.open();
                    }
                    document.add(image);
                } catch (Exception e) {
                    // One failing item is logged and skipped; the rest are still added.
                    Log.e("TAG-ORDER PRINT ERROR", e.getMessage());
                }
            }
            // Closing writes the finished PDF; an unopened document is left unclosed.
            if (document.isOpen())
                document.close();

            // The dialog is shown only while the fragment still has an activity.
            if (getActivity() != null) {
                Objects.requireNonNull(getActivity()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new AlertDialog.Builder(getContext())
                                .setTitle("ساخت pdf")
                                .setMessage("فایل pdf با موفقیت ساخته شد و در مسیر زیر ذخیره شده است:\n محل ذخیره داخلی/\nsampleapp/pdf/" + file_name)
                                .setIcon(android.R.drawable.ic_dialog_info)
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        Intent target = new Intent(Intent.ACTION_VIEW);
                                        // The file is shared through the app's FileProvider, whose
                                        // authority is the package name plus ".provider", with a
                                        // read grant for the viewer.
                                        Uri fileUri = FileProvider.getUriForFile(
                                                Objects.requireNonNull(getContext()),
                                                Objects.requireNonNull(getActivity()).getPackageName() + ".provider", file);//file is an object of File Class
                                        target.setDataAndType(fileUri, "application/pdf");
                                        target.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                        target.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        startActivity(target);
                                    }
                                }
                                ).show();
                    }
                });
            }
        }
    }
    /**
     * Writes the shown orders, one per row under an 18-column header, to a timestamped CSV under
     * sampleapp/excel, then offers to open it.
     */
    private void generateCSV() {
        // Uses the search results while a search is shown, otherwise the range-filtered list,
        // matching what is on screen.
        List<datamodelTransactions> datamodels_orders = isSearchedResult ? datamodels_orders_srch : this.datamodels_orders;
        // The name comes from the current time, so two exports in the same minute use the same
        // file name.
        String file_name = getTimeStamp(new Date().getTime()) + ".csv";
        File file = new File(Environment.getExternalStorageDirectory().toString() + "/sampleapp/excel", file_name);//file is an object of File Class
        try {
            // The three bytes written first are the UTF-8 byte order mark, which lets spreadsheet
            // programs read the Persian text as UTF-8.
            FileOutputStream out = new FileOutputStream(file);
            try {
                // UTF-8 byte order mark
                out.write(0xEF);
                out.write(0xBB);
                out.write(0xBF);
                // '"' quotes each field, so a comma in a bank name or address stays in its column;
                // as the escape character it doubles a '"' inside a field. "\n" ends each line.
                CSVWriter writer = new CSVWriter(new OutputStreamWriter(out), ',','\"', '\"', "\n");
                // Column order here fixes the meaning of each eachRow index below.
                String[] headerRow = {"ردیف","وضعیت","مقدار ارز","نام ارز","نوع ارز",
                        "علامت اختصاری","قیمت ارز","کارمزد",
                        "شماره IBAN","نام بانک","آدرس بانک","BIC","نوع گیرنده (شخص یا شرکت)",
                        "نام گیرنده","رفرنس","میزان تخفیف (واحد ارز)","مبلغ پراخت شده","تاریخ و زمان"};
                writer.writeNext(headerRow);
                // Rows follow the list's current order, so a chosen sort carries into the file.
                for (int i=0;i<datamodels_orders.size();i++){
                    // There are 18 slots, one per header column. Index i of this array must stay
                    // aligned with index i of headerRow.
                    String [] eachRow = {"","","","","",
                                        "","","",
                                        "","","","","",
                                        "","","","",""};
                    //ردیف
                    int row = i+1;
                    // The row number counts from 1.
                    eachRow[0] = String.valueOf(row);

                    //وضعیت
                    String havale_state = datamodels_orders.get(i).getState();
                    // Known state codes become readable text; any other code is written as it is.
                    switch (havale_state) {
                        case "0"://تراکنش در انتظار پرداخت است
                            havale_state = "در انتظار پرداخت";
                            break;
                        case "-1"://transaction is rejected
                            havale_state = "توسط صرافی نمونه رد شده است";
                            break;
                        case "-2"://expired
                            havale_state = "اتمام مهلت پرداخت";
                            break;
                        case "1"://paid, awaiting approval
                            havale_state = "در انتظار تایید صرافی نمونه";
                            break;
                        case "2"://approved and in progress
                            havale_state = "صرافی نمونه تایید کرده و در حال انجام است";
                            break;
                        case "3"://sent successfully
                            havale_state = "با موفقیت ارسال شده است";
                            break;
                    }
                    // The "-2" state comes from setupData, which marks unpaid orders past their
                    // time.
                    eachRow[1] = havale_state;

                    //مقدار ارز
                    eachRow[2] = datamodels_orders.get(i).getPrice();

                    //نام ارز
                    eachRow[3] = datamodels_orders.get(i).getBuy_curr_name();

                    //نوع ارز
                    eachRow[4] = datamodels_orders.get(i).getBuy_curr_country();

                    //علامت اختصاری
                    eachRow[5] = datamodels_orders.get(i).getBuy_curr_sign();

                    //قیمت ارز
                    eachRow[6] = datamodels_orders.get(i).getBuy_curr_value();

                    //کارمزد
                    eachRow[7] = datamodels_orders.get(i).getBuy_curr_wage();

                    //شماره IBAN
                    eachRow[8] = datamodels_orders.get(i).getIban();

                    //نام بانک
                    eachRow[9] = datamodels_orders.get(i).getBank();

                    //آدرس بانک
                    eachRow[10] = datamodels_orders.get(i).getBank_address();

                    //BIC
                    eachRow[11] = datamodels_orders.get(i).getBic();

                    //نوع گیرنده (شخص یا شرکت)
                    eachRow[12] = datamodels_orders.get(i).getPerson_company().equals("person") ? "شخص":"شرکت";

                    //نام گیرنده
                    eachRow[13] = datamodels_orders.get(i).getName_family();

                    //رفرنس
                    eachRow[14] = datamodels_orders.get(i).getReference();

                    //میزان تخفیف (واحد ارز)
                    eachRow[15] = datamodels_orders.get(i).getGift_value().equals("-1") ? "تخفیف نداشته است":datamodels_orders.get(i).getGift_value();

                    //مبلغ پراخت شده
                    eachRow[16] = datamodels_orders.get(i).getPayed_value().equals("-1") ? "پرداخت نشده":datamodels_orders.get(i).getPayed_value();

                    //تاریخ و زمان
                    eachRow[17] = getTimeStamp_real(Long.parseLong(datamodels_orders.get(i).getDate()));

                    writer.writeNext(eachRow);
                }


                // Closing the writer flushes it and closes the file stream under it.
                writer.close();

                // The dialog runs only while the fragment still has an activity.
                if (getActivity() != null) {
                    Objects.requireNonNull(getActivity()).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new AlertDialog.Builder(getContext())
                                    .setTitle("ساخت csv")
                                    .setMessage("فایل csv با موفقیت ساخته شد و در مسیر زیر ذخیره شد:\n" + "محل ذخیره داخلی/\nsampleapp/excel/" + file_name)
                                    .setIcon(android.R.drawable.ic_dialog_info)
                                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            Intent target = new Intent(Intent.ACTION_VIEW);
                                            // The same FileProvider authority as the PDF export,
                                            // here reached through the activity as its context.
                                            Uri fileUri = FileProvider.getUriForFile(
                                                    Objects.requireNonNull(getActivity()),
                                                    Objects.requireNonNull(getActivity()).getPackageName() + ".provider", file);//file is an object of File Class
                                            target.setDataAndType(fileUri, "text/csv");
                                            target.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                            target.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                            startActivity(target);
                                        }
                                    }
                                    ).show();
                        }
                    });

                }
            } catch (IOException e) {
                // A write failure is printed only, with no message to the user.
                e.printStackTrace();
            }
        } catch (IOException ex) {
            // Reached when the file can't be opened, e.g. when the folder is missing.
            ex.printStackTrace();
        }

    }

    /**
     * Takes epoch milliseconds and gives a Persian-date name with underscores, usable as a file
     * name, e.g. "1402_7_15__14_30".
     */
    private static String getTimeStamp(long timestamp) {
        Calendar cal = Calendar.getInstance(Locale.getDefault());
        cal.setTimeInMillis(timestamp);
        PersianCalendar date = new PersianCalendar(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
        // Hours come from DateFormat's "HH_mm" pattern in 24-hour form, with minutes after an
        // underscore.
        return date.getIranianYear() + "_" + date.getIranianMonth() + "_" + date.getIranianDay() + "__" + DateFormat.format("HH_mm", cal).toString();
    }

    /**
     * Takes epoch seconds, as order dates are stored, and gives the Persian date plus "HH:mm" for
     * the CSV.
     */
    private static String getTimeStamp_real(long timestamp) {
        Calendar cal = Calendar.getInstance(Locale.getDefault());
        // Seconds are turned into milliseconds, so 1690000000 becomes 1690000000000.
        cal.setTimeInMillis(timestamp * 1000L);
        PersianCalendar date = new PersianCalendar(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
        return date.getIranianDate() + "  " + DateFormat.format("HH:mm", cal).toString();
    }

    public static void hideKeyboardFrom(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the given view's window token, so the view must be attached to a window for the
        // keyboard to close.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }


}
