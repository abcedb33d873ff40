package com.MiroVan.xe_app;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.MiroVan.xe_app.eventbus.CardsFragBackBtnManage;
import com.MiroVan.xe_app.eventbus.CardsFragBackBtnManage2;
import com.MiroVan.xe_app.eventbus.FaqsBusBackBtn;
import com.MiroVan.xe_app.eventbus.FaqsBusBackBtn2;
import com.MiroVan.xe_app.eventbus.OpenSupportersBus;
import com.MiroVan.xe_app.eventbus.SelectBuyHavaleFrag_MainActBus;
import com.MiroVan.xe_app.eventbus.ShowReceiptHavaleBus;
import com.MiroVan.xe_app.eventbus.ShowSummaryTransactionsBus;
import com.MiroVan.xe_app.eventbus.WalletChargeCC;

import com.MiroVan.xe_app.buy_havale.buy.receipt.HavaleReceipt;
import com.MiroVan.xe_app.buy_havale.buy.summary.BuySummary;
import com.MiroVan.xe_app.home.digi.adapter_digi;
import com.MiroVan.xe_app.home.digi.bottomsheet.BottomSheetDigi;
import com.MiroVan.xe_app.remote_config.database_remote;
import com.MiroVan.xe_app.settings.faqs.fetch_faqs;
import com.MiroVan.xe_app.settings.support.Supporters;
import com.MiroVan.xe_app.remote_config.datamodelRemote;
import com.MiroVan.xe_app.settings.pay.PayPing;
import com.google.android.material.tabs.TabLayout;

import androidx.fragment.app.Fragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;

/**
 * The start: three tabs (home, buy havale, settings) in R.id.frame_container and the pages
 * that open over them in R.id.mainact_container.
 */
public class MainActivity extends MyActivity implements adapter_digi.currency_digi {

    private TabLayout tabs;
    // The cards page showing (1-3) takes the next back press itself.
    private int cards_page = 0;
    // The FAQ search results showing take the next back press.
    private boolean faqs_in_search = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("fonts/IRANSans(FaNum).ttf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());
        setContentView(R.layout.activity_main);

        tabs = findViewById(R.id.main_tabs);
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                show_tab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        if (savedInstanceState == null) {
            show_tab(0);
        }

        new fetch_remote_config(getApplicationContext()).execute();
        new fetch_faqs(getApplicationContext()).execute();
    }

    private void show_tab(int position) {
    }

    /** A tapped coin row: its converter sheet. */
    @Override
    public void currency_position_digi(String sign, String value, String name, String id, String image_id) {
        BottomSheetDigi.newInstance(sign, value, name, id, image_id).show(getSupportFragmentManager(), "converter");
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onBackPressed() {
        if (cards_page >= 1 && cards_page <= 3) {
            EventBus.getDefault().post(new CardsFragBackBtnManage2(cards_page));
            cards_page = 0;
            return;
        }
        if (faqs_in_search) {
            EventBus.getDefault().post(new FaqsBusBackBtn2(true));
            faqs_in_search = false;
            return;
        }
        super.onBackPressed();
    }

    /** Shows a page over the tabs; back returns. */
    private void show_page(Fragment fragment, Bundle args, String tag) {
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.mainact_container, fragment, tag)
                .addToBackStack(tag)
                .commitAllowingStateLoss();
    }

    private static Bundle order_args(String submit_id) {
        Bundle args = new Bundle();
        args.putString("submit_id", submit_id);
        args.putString("from", "MainActivity");
        return args;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ShowSummaryTransactionsBus event) {
        show_page(new BuySummary(), order_args(String.valueOf(event.submit_id)), "buysummary");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ShowReceiptHavaleBus event) {
        show_page(new HavaleReceipt(), order_args(event.submit_id), "havalereceipt");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(OpenSupportersBus event) {
        show_page(new Supporters(), null, "supporters");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SelectBuyHavaleFrag_MainActBus event) {
        TabLayout.Tab tab = tabs.getTabAt(1);
        if (tab != null) tab.select();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CardsFragBackBtnManage event) {
        cards_page = event.page;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FaqsBusBackBtn event) {
        faqs_in_search = event.inSearchMode;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(WalletChargeCC event) {
        startActivity(new Intent(this, PayPing.class));
    }

    /** Stores the backend's remote-config values (texts, links, feature switches). */
    private static class fetch_remote_config extends AsyncTask<Void, Void, Void> {

        private final Context context;

        fetch_remote_config(Context context) {
            this.context = context;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            HashMap<String, String> params = new HashMap<>();
            params.put("command", "remote_config");
            try {
                JSONObject json = new ApiAccess(context).makeHttpRequest("https://api.example/api/v3/api.php", "POST", params);
                if (json.getInt("success") == 1) {
                    JSONArray configs = json.getJSONArray("configs");
                    List<datamodelRemote> list = new ArrayList<>();
                    for (int i = 0; i < configs.length(); i++) {
                        datamodelRemote item = new datamodelRemote();
                        item.setName(configs.getJSONObject(i).getString("name"));
                        item.setValue(configs.getJSONObject(i).getString("value"));
                        list.add(item);
                    }
                    new database_remote(context).insertpost(list);
                }
            } catch (Exception ignored) {
            }
            return null;
        }
    }
}
