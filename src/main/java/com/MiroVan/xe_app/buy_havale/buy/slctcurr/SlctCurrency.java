/*
 * First step of the buy flow: it loads the currencies available for purchase from the server,
 * shows them in a two-column grid, and gates the Next button on a chosen currency. The choice is
 * stored in default SharedPreferences under "buy_curr_sign" by the grid's adapter. This fragment
 * reads that key to tint the button when the view is built and again to decide whether Next
 * advances. The adapter also posts a selection event, which this fragment receives while started
 * and uses to switch the button to its active look. Moving to the next step is done by posting an
 * event rather than calling the host, and a progress event marks this screen as step 1.
 */
package com.MiroVan.xe_app.buy_havale.buy.slctcurr;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.MiroVan.xe_app.ApiAccess;
import com.MiroVan.xe_app.R;
import com.MiroVan.xe_app.buy_havale.buy.BotShtBuyHelp;
import com.MiroVan.xe_app.eventbus.BuyHavSlcCurSelectedBus;
import com.MiroVan.xe_app.eventbus.BuyHavaleBus;
import com.MiroVan.xe_app.eventbus.BuyHavaleProgressBus;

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

public class SlctCurrency extends Fragment {
    //M: Set Views
    private View view;
    /**
     * Opened in init() so it exists before the button check in onCreateView runs.
     */
    private SharedPreferences setting;
    private RecyclerView rv_currencies;
    private Button btn_next;
    private TextView desc;
    private RelativeLayout rl_help;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @SuppressLint("UseRequireInsteadOfGet")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_slct_currency, container, false);
        // init() must run before prepare_rv and the preference check, because both use the views
        // and the preferences it assigns.
        init();
        prepare_rv();
        //M: Check next_btn
            if (Objects.requireNonNull(setting.getString("buy_curr_sign", "")).length()>2){
                btn_next.setBackground(getResources().getDrawable(R.drawable.box_solid_blue_a_4corner_radius40));
            }
            else {
                btn_next.setBackground(getResources().getDrawable(R.drawable.box_solid_blue_a_4corner_radius40_inact));
            }
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a sign of exactly three characters, such as "EUR", advances; otherwise the
                // description turns red to prompt the user to choose.
                if (Objects.requireNonNull(setting.getString("buy_curr_sign", "")).length() == 3){
                    // Asks for step 2 with an empty payload; whichever component subscribes to
                    // BuyHavaleBus switches the page.
                    EventBus.getDefault().post(new BuyHavaleBus(2, ""));
                }
                else {
                    desc.setTextColor(Objects.requireNonNull(getContext()).getResources().getColor(R.color.red_b));
                }
            }
        });
        // Posted each time the view is created, so the progress indicator shows step 1 even when
        // the user navigates back here.
        EventBus.getDefault().post(new BuyHavaleProgressBus(1));//M: Progress
        rl_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BotShtBuyHelp helpSheet = BotShtBuyHelp.newInstance("select_currency");
                // The tag lets the fragment manager find the help sheet by name.
                helpSheet.show(Objects.requireNonNull(getFragmentManager()),"select_currency");
            }
        });
        return view;
    }
    /**
     * Starts the request and returns at once; datamodels is empty until the callback fills it.
     */
    private void prepare_rv(){
        // The request runs off the UI thread; its reply fills the list once it arrives.
        ApiAccess connect = new ApiAccess(getContext());
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("command", "request_curr_buy_act");
        //M: Set data source
        List<datamodelBuyAct> datamodels = new ArrayList<>();
        //Posting parameters to webservice using httpPost
        connect.makeHttpRequest("https://currency-host.example/service/api/v3/api.php",
                    "POST", params, json -> {
            // The reply can arrive after the fragment has been detached; without this check,
            // getContext() would be null and the view work below would fail.
            if (!isAdded()) return;
            try {
                Log.e("request_prices_hav_slc", String.valueOf(json));
                //M: Getting received values from json object
                int success = json.getInt("success");
                // Any success value other than 1 leaves the grid empty and shows no message.
                if (success == 1) {
                    JSONArray posts = json.getJSONArray("posts");
                    //M: Loop through all of the items in the posts array and add them to the ArrayList
                    for (int i = 0; i < posts.length(); i++) {
                        // Create a datamodel object for the items in the list
                        datamodelBuyAct mydata = new datamodelBuyAct();
                        // A malformed entry is skipped with a toast and the loop moves on to the
                        // rest; a missing "success" or "posts" key is caught by the outer catch
                        // instead.
                        try {
                            JSONObject currency = posts.getJSONObject(i);
                            mydata.setId(currency.getInt("curr_id"));
                            mydata.setSign(currency.getString("sign"));
                            mydata.setCountry(currency.getString("country"));
                            mydata.setCurrencyName(currency.getString("currency_name"));
                            mydata.setFlag(currency.getString("flag"));
                            mydata.setValue(currency.getDouble("value"));
                            // Wage and maximum are kept as text; the adapter later parses the
                            // maximum as an int when a card is tapped.
                            mydata.setWage_value(currency.getString("wage_value"));
                            mydata.setMax_havale_value(currency.getString("max_havale_value"));
                            mydata.setTime_stmp(currency.getString("time_stmp"));
                            mydata.setHavale_time(currency.getString("havale_time"));
                            //M: Add data to the ArrayList
                            datamodels.add(mydata);
                        }
                        catch (JSONException e) {
                            Toast.makeText(getContext(), "خطا در دریافت اطلاعات از سرور! دوباره تلاش کنید." + e, Toast.LENGTH_SHORT).show();
                        }
                        //M: RecyclerView Grid
                        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2);
                        rv_currencies.setLayoutManager(gridLayoutManager);
                        adapterSlcCurrency adapterSlcCurrency = new adapterSlcCurrency(getContext(), datamodels);
                        rv_currencies.setAdapter(adapterSlcCurrency);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getContext(), "خطا در دریافت اطلاعات از سرور! دوباره تلاش کنید.", Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * MAIN thread mode delivers the event on the UI thread, whatever thread posted it, so touching
     * the view is allowed here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BuyHavSlcCurSelectedBus buyHavSlcCurSelectedBus){
        // Only the button's look changes; whether Next advances is still decided at click time
        // from the stored sign.
        btn_next.setBackground(getResources().getDrawable(R.drawable.box_solid_blue_a_4corner_radius40));
    }
    @Override
    public void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop means events arrive only while the
        // fragment is started, and the bus does not keep a reference to it afterwards.
        EventBus.getDefault().register(this);
    }
    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }
    private void init(){
        rv_currencies = view.findViewById(R.id.rv_currencies);
        btn_next = view.findViewById(R.id.btn_next);
        desc = view.findViewById(R.id.desc);
        rl_help = view.findViewById(R.id.rl_help);
        // These are the same default preferences that adapterSlcCurrency writes the buy_curr_*
        // keys into.
        setting = PreferenceManager.getDefaultSharedPreferences(getContext());
    }
}
