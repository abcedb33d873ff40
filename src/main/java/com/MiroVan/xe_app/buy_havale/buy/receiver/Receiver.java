/*
 * Hosts the receiver step of the transfer flow: a two-tab pager (Personal first, Company second)
 * with Previous and Next buttons. Next is enabled only by BuyHavReceiverPersonalBtnAct events
 * posted from the pages. When enabled, a tap sends every transfer value saved in the default
 * SharedPreferences to the server in submit_havale. On success it posts BuyHavaleBus(4, submit_id)
 * and overwrites the saved transfer keys, while Previous posts BuyHavaleBus(2, ""). Creating the
 * view also posts BuyHavaleProgressBus(3), and events arrive only between onStart and onStop.
 */
package com.MiroVan.xe_app.buy_havale.buy.receiver;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.MiroVan.xe_app.ApiAccess;
import com.MiroVan.xe_app.R;
import com.MiroVan.xe_app.eventbus.BuyHavReceiverPersonalBtnAct;
import com.MiroVan.xe_app.eventbus.BuyHavaleBus;
import com.MiroVan.xe_app.eventbus.BuyHavaleProgressBus;
import com.google.android.material.tabs.TabLayout;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class Receiver extends Fragment {
    private View view;
    private TextView btn_previous;
    private Button btn_next;
    private ProgressBar pb_submit_havale;
    private int person_company = 0;
    /**
     * It is 1 only when the most recent BuyHavReceiverPersonalBtnAct carried true. While it is 0,
     * Next taps do nothing.
     */
    private int receiver_state = 0;
    private String user_id = "-1";
    private SharedPreferences setting;
    public Receiver() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view =  inflater.inflate(R.layout.fragment_receiver, container, false);
        init();
        taboflayout();
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on an inactive Next button is ignored, so no request is sent until a page
                // has reported valid input.
                if (receiver_state == 1){
                    // The request runs in the background; its reply hides the progress bar shown
                    // here.
                    submit_havale();
                    pb_submit_havale.setVisibility(View.VISIBLE);
                    btn_next.setBackground(getResources().
                            getDrawable(R.drawable.box_solid_blue_a_4corner_radius40_inact));
                }
            }
        });
        btn_previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes back to step 2 with an empty payload.
                EventBus.getDefault().post(new BuyHavaleBus(2,""));
            }
        });
        // Posted each time the view is created, so the progress indicator shows step 3 whenever
        // this screen is rebuilt.
        EventBus.getDefault().post(new BuyHavaleProgressBus(3));
        return view;
    }

    private void submit_havale(){
        ApiAccess api = new ApiAccess(getContext());
        HashMap<String, String> params = new HashMap<>();
        params.put("command", "submit_havale");
        params.put("user_id", user_id);
        // buy_curr_id is stored as a long, so its -1 default becomes the string "-1". Every other
        // missing key is also sent as "-1".
        params.put("buy_curr_id", String.valueOf(setting.getLong("buy_curr_id",-1)));
        params.put("buy_curr_sign", setting.getString("buy_curr_sign","-1"));
        params.put("buy_curr_country", setting.getString("buy_curr_country","-1"));
        params.put("buy_curr_name", setting.getString("buy_curr_name","-1"));
        params.put("buy_curr_value", setting.getString("buy_curr_value","-1"));
        params.put("buy_curr_amount", setting.getString("buy_curr_amount","-1"));
        params.put("buy_curr_wage", setting.getString("buy_curr_wage","-1"));
        params.put("iban", setting.getString("iban","-1"));
        params.put("bank", setting.getString("bank","-1"));
        params.put("bank_address", setting.getString("bank_address","-1"));
        params.put("bic_candidates", setting.getString("bic_candidates","-1"));
        params.put("bic", setting.getString("bic","-1"));
        params.put("name_family", setting.getString("name_family","-1"));
        params.put("reference", setting.getString("reference","-1"));
        // The value is read from preferences (Personal writes "person"), not from this fragment's
        // person_company field.
        params.put("person_company", setting.getString("person_company","-1"));
        String rec_url = "https://api.example/app/api/v3/api.php";
        api.makeHttpRequest(rec_url, "POST", params, json -> {
            // The reply can come after this fragment has been detached. Returning early skips
            // every view and toast update.
            if (!isAdded()) return;
            try {
                // The progress bar is hidden first, so it disappears on the success, failure and
                // exception paths alike.
                pb_submit_havale.setVisibility(View.GONE);
                Log.e("submit_havale", String.valueOf(json));
                // Both success and status must be 1; anything else, including a response missing
                // either key (a failed request), shows the error message.
                if (json.getInt("success") == 1 && json.getInt("status") == 1) {
                    // submit_id is read before posting, so if it is missing the exception path
                    // shows a toast and nothing is reset. Once posted, the id is set to -2 and
                    // every saved transfer string to "0", which ends this transfer's data.
                    EventBus.getDefault().post(new BuyHavaleBus(4,json.getString("submit_id")));
                    SharedPreferences.Editor editor = setting.edit();
                    editor.putLong("buy_curr_id",-2);
                    editor.putString("buy_curr_sign","0");
                    editor.putString("buy_curr_country","0");
                    editor.putString("buy_curr_name","0");
                    editor.putString("buy_curr_value","0");
                    editor.putString("buy_curr_amount","0");
                    editor.putString("buy_curr_wage","0");
                    editor.putString("iban","0");
                    editor.putString("bank","0");
                    editor.putString("bank_address","0");
                    editor.putString("bic_candidates","0");
                    editor.putString("bic","0");
                    editor.putString("name_family","0");
                    editor.putString("reference","0");
                    editor.putString("person_company","0");
                    editor.apply();
                } else {
                    Toast.makeText(getContext(),"خطایی رخ داد! دوباره تلاش کنید",Toast.LENGTH_SHORT).show();
                }
            }catch (Exception e){
                // On a failure the Next background stays inactive as set by the tap, but
                // receiver_state is still 1, so another tap sends the request again.
                Toast.makeText(getContext(),"خطایی رخ داد! دوباره تلاش کنید",Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BuyHavReceiverPersonalBtnAct event) {
        // Only the background and receiver_state change here; nothing is sent.
        if(event.state){
            btn_next.setBackground(getResources().getDrawable(R.drawable.box_solid_blue_a_4corner_radius40));
            receiver_state = 1;
        }else {
            btn_next.setBackground(getResources().getDrawable(R.drawable.box_solid_blue_a_4corner_radius40_inact));
            receiver_state = 0;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Builds the tabs from the pager: setupWithViewPager creates one tab per page, so the custom
     * views below are set only after it. The child fragment manager keeps the pages nested inside
     * this fragment.
     */
    private void taboflayout(){
        ViewPager viewPager = view.findViewById(R.id.view_pager_profile);
        TabLayout tabLayout = view.findViewById(R.id.tab_layout);
        SectionPagerAdapter pagerAdapter = new SectionPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The selected and unselected callbacks both set gray_c.
                TextView tab_title = tab.getCustomView().findViewById(R.id.tab_title);
                tab_title.setTextColor(getResources().getColor(R.color.gray_c));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                TextView tab_title = tab.getCustomView().findViewById(R.id.tab_title);
                tab_title.setTextColor(getResources().getColor(R.color.gray_c));
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab){

            }
        });
        // Two tabs exist here because the adapter reports PAGE_COUNT 2.
        TabLayout.Tab tab = tabLayout.getTabAt(0);
        tab.setCustomView(buildCustomTabButton("شخص",0));
        tabLayout.getTabAt(1).setCustomView(buildCustomTabButton("شرکت",1));
        // The first tab is already selected before the listener can run for it, so its title color
        // is set directly.
        TextView tab_title = tab.getCustomView().findViewById(R.id.tab_title);
        tab_title.setTextColor(getResources().getColor(R.color.gray_c));
    }

    /**
     * Maps position 0 to Personal and 1 to Company. Any other position falls back to Personal and
     * sets person_company to 0.
     */
    private class SectionPagerAdapter extends FragmentPagerAdapter {
        private static final int PAGE_COUNT = 2;
        SectionPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    person_company = 0;
                    return new Personal();
                case 1:
                    person_company = 1;
                    return new Company();
                default:
                    person_company = 0;
                    return new Personal();
            }
        }

        @Override
        public int getCount() {
            return PAGE_COUNT;
        }
    }

    /**
     * Must run before taboflayout and the click listeners, which use these views and the
     * preferences.
     */
    private void init(){
        btn_next = view.findViewById(R.id.btn_next);
        btn_previous = view.findViewById(R.id.btn_previous);
        pb_submit_havale = view.findViewById(R.id.pb_submit_havale);
        setting = PreferenceManager.getDefaultSharedPreferences(getContext());
        user_id = setting.getString("user_id","-1");
    }

    /**
     * Inflates view_tab_button without a parent, because the tab becomes its parent when it is set
     * as the custom view. The title is written into its tab_title text view.
     */
    private View buildCustomTabButton(String title,int tab) {

        final View mainLayout = LayoutInflater.from(getContext()).inflate(R.layout.view_tab_button, null);
        TextView textView = mainLayout.findViewById(R.id.tab_title);
        textView .setText(title);
        return mainLayout;
    }

}
