/*
 * One step of a currency-buy flow where the user types an amount of the chosen currency and sees
 * what it costs. Currency name, country, rate (buy_curr_value), fee (buy_curr_wage), limit
 * (buy_curr_max) and wallet balance (stock_value) are read from default SharedPreferences. A
 * TextWatcher reformats the input with thousands separators and recomputes the equivalent and the
 * payable sum. The next button saves the plain amount under buy_curr_amount and posts
 * BuyHavaleBus(3), the back button posts BuyHavaleBus(1), and BuyHavaleProgressBus(2) is posted
 * each time the view is created.
 */
package com.MiroVan.xe_app.buy_havale.buy.value;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.MiroVan.xe_app.R;
import com.MiroVan.xe_app.buy_havale.buy.BotShtBuyHelp;
import com.MiroVan.xe_app.eventbus.BuyHavaleBus;
import com.MiroVan.xe_app.eventbus.BuyHavaleProgressBus;
import com.MiroVan.xe_app.home.havale.bottomsheet.NumberTextWatcherForThousand;
import com.MiroVan.xe_app.home.havale.chart.UtilsMarker;

import java.math.BigDecimal;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;

public class DefineValue extends Fragment {
    private View view;
    private Button btn_next;
    private TextView curr_type;
    private TextView equal_value;
    private TextView wage_value,wallet_value,payable_value;
    private EditText value_et;
    private TextView max_havale_value;
    private TextView max_havale_unit;
    private TextView wage;
    private TextView btn_previous;
    /**
     * Played on max_rl together with regain_size: this one first, the other 100 ms later, to pulse
     * the limit box when the amount is too large.
     */
    private AnimatorSet reduce_size;
    private AnimatorSet regain_size;
    private RelativeLayout max_rl;
    private TextView desc;
    private RelativeLayout rl_help;
    /**
     * Default preferences, the store through which this step reads the chosen currency and hands
     * the entered amount to the rest of the flow.
     */
    private SharedPreferences setting;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_define_value, container, false);
        // Must run before anything below, because it binds every view field and loads the
        // preferences.
        init();
        curr_type.setText(setting.getString("buy_curr_name","")+" "+setting.getString("buy_curr_country",""));

        wage_value.setText(UtilsMarker.formatNumber(Float.parseFloat(Objects.requireNonNull(setting.getString("buy_curr_wage", "0"))), 0, true));
        // The formatted balance text is kept so that the payable sums below can strip its commas
        // and parse it back.
        String stock_value=UtilsMarker.formatNumber(Double.parseDouble(Objects.requireNonNull(setting.getString("stock_value", "0"))), 0, true);
        wallet_value.setText(stock_value);
        // The limit is stored as an int, so it is shown without decimals.
        max_havale_value.setText(String.valueOf(setting.getInt("buy_curr_max",0)));
        max_havale_unit.setText(setting.getString("buy_curr_name","")+")");

        //مشخص کردن ریع ارز وارد شده در صورت مشخص شدن آن
        String buy_curr_amount = setting.getString("buy_curr_amount", "0");
        // Restores an earlier entry when returning to this step. The stored amount is a plain
        // number without separators, for example "1500" or "12.5".
        if (Double.parseDouble(Objects.requireNonNull(buy_curr_amount)) >0) {
            value_et.setText(buy_curr_amount);
            double amount = Double.parseDouble(buy_curr_amount);
            // The equivalent is amount times rate; for example 1500 times 2.5 gives 3750.0.
            double equivalent = amount * Double.parseDouble(Objects.requireNonNull(setting.getString("buy_curr_value", "")));
            String equivalent_str = (String.valueOf(equivalent)).replaceAll(",","");
            // String.valueOf can give scientific notation for large doubles, such as 1.5E7, and
            // BigDecimal accepts it. stripTrailingZeros turns 3750.0 into 3.75E+3, and
            // toPlainString turns that back into "3750" before separators are added.
            BigDecimal bigD = new BigDecimal(equivalent_str);
            bigD = bigD.stripTrailingZeros();
            equal_value.setText(NumberTextWatcherForThousand.getDecimalFormattedString(bigD.toPlainString()));

            // Payable is the equivalent plus fee times rate, minus the wallet balance. With a fee
            // of 10: 3750 + 10 × 2.5 = 3775, and a balance of "1,000" leaves 2775, which can go
            // below zero when the balance is larger.
            double payable=Double.parseDouble(equivalent_str)+((Double.parseDouble(Objects.requireNonNull(setting.getString("buy_curr_wage", "0"))))*Double.parseDouble(Objects.requireNonNull(setting.getString("buy_curr_value", ""))));
            payable=payable-(Double.parseDouble(Objects.requireNonNull(stock_value.replaceAll(",",""))));
            payable_value.setText(UtilsMarker.formatNumber(payable, 0, true));
            btn_next.setBackground(getResources().getDrawable(R.drawable.box_solid_blue_a_4corner_radius40));
        }
        wage.setText("کارمزد ("+setting.getString("buy_curr_name","")+")");
        //محاسبه مقدار معادل و مبلغ قابل پرداخت با تغییر مقدار ارز
        value_et.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The watcher is detached here and reattached at the end so that the setText calls
                // below do not re-enter it.
                value_et.removeTextChangedListener(this);
                equal_value.removeTextChangedListener(this);
                String value =value_et.getText().toString();
                if (value.length()>0){
                    // Commas are removed before the check against the limit. Above the limit, only
                    // the pulse and the red text happen: the equivalent and payable values keep
                    // their previous contents.
                    if (Double.parseDouble(value.replaceAll(",", ""))>setting.getInt("buy_curr_max",0)){
                        reduce_size.setTarget(max_rl);
                        reduce_size.start();
                        // The 100 ms delay lets the shrink animation run before the grow animation
                        // restores the box.
                        new Handler().postDelayed(new Runnable()
                        {
                            @Override
                            public void run() {
                                regain_size.setTarget(max_rl);
                                regain_size.start();
                            }
                        },100);
                        value_et.setTextColor(getContext().getResources().getColor(R.color.red_b));
                    }else {
                        value_et.setTextColor(getContext().getResources().getColor(R.color.gray_d));
                        if (value.equals("")) {
                            equal_value.setText("");
                            btn_next.setBackground(getResources().getDrawable(R.drawable.box_solid_blue_a_4corner_radius40_inact));
                        } else {
                            if (value.startsWith(".")){
                                value_et.setText("0.");
                            }
                            if (value.startsWith("0") && !value.startsWith("0.")){
                                value_et.setText("");
                            }
                            String str = value.replaceAll(",", "");
                            // The field is refilled with separators, for example "1500" becomes
                            // "1,500", and the cursor is moved to the end because replacing the
                            // text resets it.
                            value_et.setText(NumberTextWatcherForThousand.getDecimalFormattedString(str));
                            value_et.setSelection(value_et.getText().toString().length());
                            // str holds the text without commas, so the parse sees "1500" and not
                            // "1,500".
                            double amount = Double.parseDouble(str);
                            double equivalent = amount * Double.parseDouble(Objects.requireNonNull(setting.getString("buy_curr_value", "")));
                            String equivalent_str = String.valueOf(equivalent).replaceAll(",", "");
                            BigDecimal bigD = new BigDecimal(equivalent_str);
                            bigD = bigD.stripTrailingZeros();
                            equal_value.setText(NumberTextWatcherForThousand.getDecimalFormattedString(bigD.toPlainString()));

                            double payable=Double.parseDouble(equivalent_str)+((Double.parseDouble(Objects.requireNonNull(setting.getString("buy_curr_wage", "0"))))*Double.parseDouble(Objects.requireNonNull(setting.getString("buy_curr_value", ""))));
                            payable=payable-(Double.parseDouble(Objects.requireNonNull(stock_value.replaceAll(",",""))));
                            payable_value.setText(UtilsMarker.formatNumber(payable, 0, true));

                            value_et.setBackground(getResources().getDrawable(R.drawable.box_solid_gray_a3_r30));
                            btn_next.setBackground(getResources().getDrawable(R.drawable.box_solid_blue_a_4corner_radius40));
                        }
                    }
                }else {
                    // An emptied field resets both results to "0" and shows the next button as
                    // inactive.
                    equal_value.setText("0");
                    payable_value.setText("0");
                    btn_next.setBackground(getResources().getDrawable(R.drawable.box_solid_blue_a_4corner_radius40_inact));
                }
                equal_value.addTextChangedListener(this);
                value_et.addTextChangedListener(this);
            }
        });

        //وضعیت کلیک روی برای بردن به مرحله بعد
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a non-empty field advances the flow. The text is saved without its
                // thousands separators, and it is read back when this step is re-created.
                if (value_et.getText().toString().length()>0){
                    SharedPreferences.Editor editor = setting.edit();
                    editor.putString("buy_curr_amount", value_et.getText().toString().replaceAll(",", ""));
                    editor.apply();
                    // The amount is saved with apply() before the event is posted, so whatever
                    // handles step 3 can already read it from preferences.
                    EventBus.getDefault().post(new BuyHavaleBus(3, ""));
                    desc.setTextColor(getContext().getResources().getColor(R.color.gray_c));
                }else {
                    value_et.setBackground(getResources().getDrawable(R.drawable.box_solid_red_a3_r30));
                }
            }
        });

        //وضعیت کلیک روی برای برگشت به مرحله قبل
        btn_previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new BuyHavaleBus(1, ""));
            }
        });
        // Announces progress step 2 each time this view is created, including on return from a
        // later step.
        EventBus.getDefault().post(new BuyHavaleProgressBus(2));

        rl_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the help sheet for the "define_value" topic.
                BotShtBuyHelp bottomSheetDialog=BotShtBuyHelp.newInstance("define_value");
                bottomSheetDialog.show(Objects.requireNonNull(getFragmentManager()), "define_value");
            }
        });
        return view;
    }

    /**
     * Binds all views, loads both animators and gets the default preferences. Every other method
     * here depends on these fields.
     */
    private void init() {
        btn_next = view.findViewById(R.id.btn_next);
        curr_type = view.findViewById(R.id.curr_type);
        equal_value = view.findViewById(R.id.equal_value);
        wage_value = view.findViewById(R.id.wage_value);
        wallet_value = view.findViewById(R.id.wallet_value);
        payable_value = view.findViewById(R.id.payable_value);
        value_et = view.findViewById(R.id.value_et);
        max_havale_value = view.findViewById(R.id.max_havale_value);
        max_havale_unit = view.findViewById(R.id.max_havale_unit);
        max_rl = view.findViewById(R.id.max_rl);
        btn_previous = view.findViewById(R.id.btn_previous);
        desc = view.findViewById(R.id.desc);
        wage = view.findViewById(R.id.wage);
        rl_help = view.findViewById(R.id.rl_help);
        reduce_size= (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.reduce_size);
        regain_size= (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.regain_size);
        setting =  PreferenceManager.getDefaultSharedPreferences(getContext());
    }

}
