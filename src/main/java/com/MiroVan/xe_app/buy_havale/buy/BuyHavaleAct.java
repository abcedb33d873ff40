/*
 * Hosts a step-by-step purchase flow made of a segmented progress bar, a step title and a body
 * frame whose fragment is swapped per step. The "from" intent extra picks the starting point.
 * "buyHavale" starts at step 1 with currency selection. "HavaleFragment" saves the preselected
 * currency into default SharedPreferences under buy_curr_* keys and starts at step 2. Later steps
 * arrive as EventBus events, received only between onStart and onStop. BuyHavaleBus events carry a
 * page number that selects the step fragment. Other events update the progress bar or open the
 * contacts sheet.
 */
package com.MiroVan.xe_app.buy_havale.buy;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.MiroVan.xe_app.MyActivity;
import com.MiroVan.xe_app.R;
import com.MiroVan.xe_app.buy_havale.buy.receiver.Receiver;
import com.MiroVan.xe_app.buy_havale.buy.slctcurr.SlctCurrency;
import com.MiroVan.xe_app.buy_havale.buy.summary.BuySummary;
import com.MiroVan.xe_app.buy_havale.buy.value.DefineValue;
import com.MiroVan.xe_app.buy_havale.contacts.BottomSheetContacts;
import com.MiroVan.xe_app.eventbus.BuyHavaleBus;
import com.MiroVan.xe_app.eventbus.BuyHavaleContactsList;
import com.MiroVan.xe_app.eventbus.BuyHavaleProgressBus;
import com.carlosmuvi.segmentedprogressbar.SegmentedProgressBar;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BuyHavaleAct extends MyActivity
{
    private SegmentedProgressBar segmented_progressbar;
    private TextView page_content;
    private RelativeLayout btn_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_havale);
        // Configures ViewPump process-wide with a Calligraphy default font path and the attribute
        // used to override it per view.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(new CalligraphyConfig.Builder()
                        .setDefaultFontPath("fonts/IRANSans(FaNum).ttf").setFontAttrId(R.attr.fontPath).build()))
                .build());
        init();

        // The "from" extra is required, because a missing extra makes equals throw a
        // NullPointerException. Any value other than the two handled leaves the body frame empty,
        // though the back button is still wired.
        String from = getIntent().getStringExtra("from");
        if(from.equals("buyHavale"))
        {
            segmented_progressbar.setCompletedSegments(1);
            SlctCurrency slctCurr = new SlctCurrency();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.body_frame , slctCurr,"home_fragment");
            transaction.commitAllowingStateLoss();
            page_content.setText("نوع ارز");
        }else if (from.equals("HavaleFragment"))
        {
            // Missing numeric extras default to -1 and are saved that way.
            long curr_id = getIntent().getLongExtra("curr_id" , -1);
            String sign = getIntent().getStringExtra("sign");
            String country = getIntent().getStringExtra("country");
            String currencyName = getIntent().getStringExtra("currencyName");
            double value = getIntent().getDoubleExtra("value" , -1);
            String wage = getIntent().getStringExtra("wage_value");
            String max = getIntent().getStringExtra("max_havale_value");
            Log.e("haskas", curr_id + ":" + sign + ":" + country + ":" + currencyName + ":" + value +":" + wage +":" + max);
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
            editor.putLong("buy_curr_id", curr_id);
            editor.putString("buy_curr_sign", sign);
            editor.putString("buy_curr_country", country);
            editor.putString("buy_curr_name", currencyName);
            // The value is stored as a string, so 1.5 becomes "1.5" and readers must parse it
            // back.
            editor.putString("buy_curr_value", String.valueOf(value));
            editor.putString("buy_curr_wage", wage);
            // The max is parsed as an int, so a null extra or a non-integer string such as
            // "1000.0" throws NumberFormatException here, and nothing is saved.
            editor.putInt("buy_curr_max", Integer.parseInt(max));
            // apply updates the in-memory preferences at once and writes to disk in the
            // background, so the DefineValue fragment created next can already read these values.
            editor.apply();
            segmented_progressbar.setCompletedSegments(2);
            DefineValue defineValue = new DefineValue();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // Entering the flow directly at step 2 adds no back-stack entry, so back from this
            // step leaves the activity rather than an empty body frame.
            transaction.replace(R.id.body_frame , defineValue,"PersonalInfo");
            transaction.commitAllowingStateLoss();
            page_content.setText("مقدار ارز");
        }

        // The back button closes the whole activity from any step rather than popping the fragment
        // back stack.
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
    }

    /**
     * Subscribers run on the main thread because they change views and commit fragment
     * transactions.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BuyHavaleProgressBus event) {
        segmented_progressbar.setCompletedSegments(event.step);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BuyHavaleContactsList event) {
        // event.from is handed to the contacts sheet, so the sheet knows which caller opened it.
        BottomSheetContacts bottomSheet = BottomSheetContacts.newInstance(event.from);
        bottomSheet.show(getSupportFragmentManager(), "contacts");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BuyHavaleBus event)
    {
        int page = event.page;
        // The title stays empty for a page number that no branch handles.
        String page_name = "";
        if(page == 1)
        {
            SlctCurrency slctCurr = new SlctCurrency();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // Each step is added to the back stack, so system back returns to the previous step.
            transaction.addToBackStack("buy_havale");
            transaction.replace(R.id.body_frame , slctCurr,"home_fragment");
            transaction.commitAllowingStateLoss();
            page_name = "نوع ارز";

        }else if (page == 2)
        {
            DefineValue defineValue = new DefineValue();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.addToBackStack("verify");
            transaction.replace(R.id.body_frame , defineValue,"PersonalInfo");
            transaction.commitAllowingStateLoss();
            page_name = "مقدار ارز";
        }
        else if(page == 3)
        {
            Receiver receiver = new Receiver();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.addToBackStack("receiver");
            transaction.replace(R.id.body_frame , receiver ,"home_fragment");
            transaction.commitAllowingStateLoss();
            page_name = "اطلاعات دریافت کننده";

        }else if (page == 4)
        {
            BuySummary buySummary = new BuySummary();
            Bundle b = new Bundle();
            // The summary receives the submit id from event.info and a tag naming this activity as
            // its caller.
            b.putString("submit_id", event.info);
            b.putString("from", "BuyHavaleAct");
            buySummary.setArguments(b);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.addToBackStack("buysummary");
            // The summary goes into buy_container rather than body_frame, unlike the other steps.
            transaction.replace(R.id.buy_container, buySummary, "buysummary");
            transaction.commitAllowingStateLoss();
            page_name = "";
        }

        // Pages below 4 update the bar and title, and page 4 leaves both unchanged. For example,
        // page 3 fills three segments and shows the receiver title, while page 0 clears the bar
        // and sets an empty title.
        if(page < 4)
        {
            segmented_progressbar.setCompletedSegments(page);
            page_content.setText(page_name);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is paired with onStop, so this activity does not handle events posted while
        // it is stopped.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    private void init()
    {
        segmented_progressbar = findViewById(R.id.segmented_progressbar);
        page_content = findViewById(R.id.page_content);
        btn_back = findViewById(R.id.btn_back);
    }
}
