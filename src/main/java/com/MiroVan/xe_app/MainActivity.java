/*
 * Hosts the three tabs and the pages opened over them, and turns EventBus messages from its
 * fragments into fragment transactions, activity starts and back-press handling. Tab taps go
 * through show_tab, which swaps one fragment into R.id.frame_container, while events ask for pages
 * that show_page puts in R.id.mainact_container on the back stack. Fragments report which of their
 * own sub-states are open (cards page, FAQ search, messages) through events that set three flags,
 * and onBackPressed checks those flags before the default pop. The activity is on the bus only
 * between onStart and onStop, so events posted while it is stopped do not reach it.
 */
package com.MiroVan.xe_app;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.MiroVan.xe_app.eventbus.OpenLoginBus;
import com.MiroVan.xe_app.eventbus.CardsFragBackBtnManage;
import com.MiroVan.xe_app.eventbus.CardsFragBackPressedBus;
import com.MiroVan.xe_app.eventbus.Contacts_ProfileImgBus;
import com.MiroVan.xe_app.eventbus.FaqsBusBackBtn;
import com.MiroVan.xe_app.eventbus.EditAccount_ProfileImgBus;
import com.MiroVan.xe_app.eventbus.FaqsBackPressedBus;
import com.MiroVan.xe_app.eventbus.MessagesInHomeIsShowBus;
import com.MiroVan.xe_app.eventbus.OpenSupportersBus;
import com.MiroVan.xe_app.eventbus.SelectBuyHavaleFrag_MainActBus;
import com.MiroVan.xe_app.eventbus.RefreshHome;
import com.MiroVan.xe_app.eventbus.HideDetailMessageBus;
import com.MiroVan.xe_app.eventbus.ShowReceiptHavaleBus;
import com.MiroVan.xe_app.eventbus.ShowSummaryTransactionsBus;
import com.MiroVan.xe_app.eventbus.TapTargetViewHomeBus;
import com.MiroVan.xe_app.eventbus.WalletChargeCC;

import com.MiroVan.xe_app.buy_havale.BuyHavale;
import com.MiroVan.xe_app.buy_havale.buy.receipt.HavaleReceipt;
import com.MiroVan.xe_app.buy_havale.buy.summary.BuySummary;
import com.MiroVan.xe_app.home.Home;
import com.MiroVan.xe_app.home.digi.adapter_digi;
import com.MiroVan.xe_app.home.digi.bottomsheet.BottomSheetDigi;
import com.MiroVan.xe_app.home.messages.MessagesFragment;
import com.MiroVan.xe_app.home.havale.adapter_havale;
import com.MiroVan.xe_app.home.havale.datamodelHavale;
import com.MiroVan.xe_app.home.havale.bottomsheet.BottomSheetHavale;
import com.MiroVan.xe_app.remote_config.database_remote;
import com.MiroVan.xe_app.settings.acc_edit.ProfilePicUpload;
import com.MiroVan.xe_app.settings.login_signup.Login;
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
public class MainActivity extends MyActivity implements adapter_digi.currency_digi, adapter_havale.currency {

    /**
     * Kept so the SelectBuyHavaleFrag_MainActBus handler can switch to tab 1 programmatically;
     * selecting it fires the listener below just like a tap.
     */
    private TabLayout tabs;
    // The cards page showing (1-3) takes the next back press itself.
    private int cards_page = 0;
    // The FAQ search results showing take the next back press.
    private boolean faqs_in_search = false;
    // The messages page opened from Home takes the next back press.
    private boolean messages_showing = false;
    /**
     * Makes onPostResume post the walkthrough event at most once per activity instance, even
     * though onPostResume runs on every resume.
     */
    private boolean walkthrough_asked = false;
    /**
     * Created in onCreate, before any profile-image event or activity result can arrive, because
     * both handlers below call into it.
     */
    private ProfilePicUpload pictures;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The font interceptor is set up before setContentView, so the views inflated from
        // activity_main already get the default font.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("fonts/IRANSans(FaNum).ttf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());
        setContentView(R.layout.activity_main);
        pictures = new ProfilePicUpload(this);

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
        // On recreation the fragment manager restores the tab fragment itself; adding one here too
        // would replace it with a fresh Home.
        if (savedInstanceState == null) {
            show_tab(0);
        }

        // Both downloads start on every creation, including recreation, and run on their own
        // without the activity waiting for them.
        new fetch_remote_config(getApplicationContext()).execute();
        new fetch_faqs(getApplicationContext()).execute();
    }

    /**
     * Every tab uses replace, so only one tab fragment lives in frame_container at a time and
     * nothing goes on the back stack.
     */
    private void show_tab(int position) {
        // Position 0 gives Home, 1 gives BuyHavale, and any other position (here only 2) gives
        // Settings.
        Fragment fragment = position == 0 ? new Home() : position == 1 ? BuyHavale.newInstance() : new Settings();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.frame_container, fragment, "home_fragment")
                .commitAllowingStateLoss();
    }

    /** Home, once on screen, runs its first-run walkthrough (it keeps its own finished flag). */
    @Override
    protected void onPostResume() {
        super.onPostResume();
        // The instanceof check keeps the event from firing while another tab is showing; the flag
        // stays false until Home is actually in frame_container.
        if (!walkthrough_asked && getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof Home) {
            walkthrough_asked = true;
            EventBus.getDefault().post(new TapTargetViewHomeBus());
        }
    }

    /** A tapped coin row: its converter sheet. */
    @Override
    public void currency_position_digi(String sign, String value, String name, String id, String image_id) {
        // Both adapters call back into the activity, and both sheets use the tag "converter".
        BottomSheetDigi.newInstance(sign, value, name, id, image_id).show(getSupportFragmentManager(), "converter");
    }

    /** A tapped rate row: its converter sheet. */
    @Override
    public void currency_position(String sign, String value, String name, String country, String id, String pic_id,
                                  int havale_act, String wage, String max_havale, List<datamodelHavale> datamodels) {
        BottomSheetHavale.newInstance(sign, value, name, country, id, pic_id, havale_act, wage, max_havale, datamodels)
                .show(getSupportFragmentManager(), "converter");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop keeps each @Subscribe handler from
        // running while the activity is stopped.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onBackPressed() {
        // Only pages 1 to 3 count; 0, or any other value, lets the press go on to the checks
        // below.
        if (cards_page >= 1 && cards_page <= 3) {
            EventBus.getDefault().post(new CardsFragBackPressedBus(cards_page));
            // Resetting here means the next press goes on to the checks below, unless the cards
            // fragment reports a page again.
            cards_page = 0;
            return;
        }
        // Only the page in mainact_container is checked, because the messages page is expected to
        // be there.
        Fragment page = getSupportFragmentManager().findFragmentById(R.id.mainact_container);
        if (messages_showing && page instanceof MessagesFragment) {
            // First press with a message open only hides the detail panel; the page itself stays.
            if (page.requireView().findViewById(R.id.rl_message_detail).getVisibility() == View.VISIBLE) {
                EventBus.getDefault().post(new HideDetailMessageBus());
                return;
            }
            // Flag is cleared and Home refreshed, then execution falls through, so the same press
            // also reaches the FAQ check and normally super, which pops the messages page.
            messages_showing = false;
            EventBus.getDefault().post(new RefreshHome(""));
        }
        // While FAQ search results show, the press only tells the FAQ page to leave search and
        // does not pop anything.
        if (faqs_in_search) {
            EventBus.getDefault().post(new FaqsBackPressedBus(true));
            faqs_in_search = false;
            return;
        }
        // Default handling: pops the last page added by show_page or Settings.open, or finishes
        // the activity when the back stack is empty.
        super.onBackPressed();
    }

    /** Shows a page over the tabs; back returns. */
    private void show_page(Fragment fragment, Bundle args, String tag) {
        // Null args, as for Supporters, leave the fragment without arguments.
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.mainact_container, fragment, tag)
                .addToBackStack(tag)
                .commitAllowingStateLoss();
    }

    /**
     * Each order page gets the order id plus "from" set to "MainActivity", so it can tell it was
     * opened from the hub.
     */
    private static Bundle order_args(String submit_id) {
        Bundle args = new Bundle();
        args.putString("submit_id", submit_id);
        args.putString("from", "MainActivity");
        return args;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ShowSummaryTransactionsBus event) {
        // submit_id goes through String.valueOf, so this event's id need not be a String.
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
        // getTabAt returns null for a missing index, hence the check before select.
        TabLayout.Tab tab = tabs.getTabAt(1);
        if (tab != null) tab.select();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessagesInHomeIsShowBus event) {
        // Set by the messages page itself, so onBackPressed knows whether its messages branch
        // applies.
        messages_showing = event.is_show;
    }

    /** Sign in first: Login over the screens, told where it was asked from. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(OpenLoginBus event) {
        Bundle args = new Bundle();
        args.putString("from", event.from);
        show_page(new Login(), args, "Login");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EditAccount_ProfileImgBus event) {
        // ProfilePicUpload starts the picker, and the picked result comes back through
        // onActivityResult below.
        pictures.pickProfile();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Contacts_ProfileImgBus event) {
        pictures.pickContact(event.contact_id);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result, so ProfilePicUpload receives the pick results it started.
        pictures.onActivityResult(requestCode, resultCode, data);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CardsFragBackBtnManage event) {
        // onBackPressed clears this again after one use.
        cards_page = event.page;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FaqsBusBackBtn event) {
        // The FAQ page sets this when it enters or leaves search mode; onBackPressed clears it
        // after one use.
        faqs_in_search = event.inSearchMode;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(WalletChargeCC event) {
        startActivity(new Intent(this, PayPing.class));
    }

    /** Stores the backend's remote-config values (texts, links, feature switches). */
    private static class fetch_remote_config extends AsyncTask<Void, Void, Void> {

        /**
         * The class is static and given the application context, so it keeps no reference to the
         * activity while it runs.
         */
        private final Context context;

        fetch_remote_config(Context context) {
            this.context = context;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            HashMap<String, String> params = new HashMap<>();
            params.put("command", "remote_config");
            try {
                // On failure ApiAccess returns an empty object, so getInt("success") below throws
                // and the catch leaves the stored config as it was.
                JSONObject json = new ApiAccess(context).makeHttpRequest("https://api.example/api/v3/api.php", "POST", params);
                // Reply shape: success 1 with a configs array of {name, value} objects; any
                // missing key throws and nothing is stored.
                if (json.getInt("success") == 1) {
                    JSONArray configs = json.getJSONArray("configs");
                    List<datamodelRemote> list = new ArrayList<>();
                    for (int i = 0; i < configs.length(); i++) {
                        datamodelRemote item = new datamodelRemote();
                        item.setName(configs.getJSONObject(i).getString("name"));
                        item.setValue(configs.getJSONObject(i).getString("value"));
                        list.add(item);
                    }
                    // Rows are written only after the whole array parsed, so one bad entry stores
                    // none of them.
                    new database_remote(context).insertpost(list);
                }
            } catch (Exception ignored) {
            }
            return null;
        }
    }
}
