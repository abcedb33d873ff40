/*
 * Shows one currency purchase order, loaded from the server by its submit_id, and walks it through
 * payment. It shows the amount, the receiver's account, the fee, the wallet balance and a payment
 * countdown. get_from_server fills the views and sets two fields that steer the single submit
 * button: havale_now_state (0 awaiting payment, 1 mobile confirmed, 2 read-only, -2 expired) and
 * pay_type (0 top up the wallet, 1 confirm the mobile number). The EventBus subscription, live
 * between onStart and onStop, moves state 0 to 1 after the mobile check and closes the screen
 * after the success dialog. A discount code can be applied once; it lowers the payable sum and the
 * top-up amount before the final submit sends them.
 */
package com.MiroVan.xe_app.buy_havale.buy.summary;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.MiroVan.xe_app.ApiAccess;
import com.MiroVan.xe_app.R;
import com.MiroVan.xe_app.eventbus.BotShtVerifyMobileBus;
import com.MiroVan.xe_app.eventbus.ShowReceiptHavaleBus;
import com.MiroVan.xe_app.eventbus.SuccessfulDoneBuyDgBus;
import com.MiroVan.xe_app.home.havale.chart.UtilsMarker;
import com.MiroVan.xe_app.home.utilities.PersianCalendar;
import com.MiroVan.xe_app.remote_config.database_remote;
import com.MiroVan.xe_app.settings.pay.PayPing;
import com.bumptech.glide.Glide;
import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetSequence;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Fragment whose view fields are all bound in init and then rewritten by the server-load methods.
 * Click handlers read the state fields to decide which request to send next.
 */
public class BuySummary extends Fragment {

    /**
     * Several of these TextViews double as numeric storage: payable_value and wallet_value hold
     * comma-formatted numbers that later code strips and parses back into longs.
     */
    private TextView timer, amount_value, receiver_bank_value, receiver_iban_value, receiver_reference_value
            , amount_unit, receiver_name_value, payable_value, wallet_value, wage_value, wage_unit
            , error_gift, off_value, payable_key
            , gift_key;
    private EditText et_gift;
    private RelativeLayout rl_payable_expand, rl_summ_expand, rl_frame_detail, rl_payable_more, rl_payable, rl_havale_state, rl_havale_repeat;
    private Button btn_submit_gift,btn_submit, btn_get_receipt;
    private TextView btn_dismiss;
    private ImageView img_havale_state;
    private TextView tv_havale_state;
    private View view;
    /**
     * Single live countdown; startTimer cancels any previous one before replacing it, so at most
     * one timer updates the views.
     */
    private CountDownTimer cTimer = null;
    /**
     * "-1" is the sentinel for "no order / no user"; every request method checks submit_id against
     * it before sending anything.
     */
    private String submit_id = "-1", user_id = "-1";
    private LinearLayout ll_havale_done_btns;
    /**
     * Server timestamps in seconds; time_stmp is when the order was placed, app_time_stmp the
     * server's "now", so their difference is the elapsed time and does not depend on the device
     * clock.
     */
    private long time_stmp = 0, app_time_stmp = 0, timer_remained_value = 0;
    /**
     * gift_enter_once becomes 1 after a code is accepted, which blocks a second code.
     * havale_now_state and pay_type together pick the action of btn_submit.
     */
    private int gift_enter_once = 0, havale_now_state = 0, pay_type = 0;
    /**
     * Exchange rate per unit of bought currency, taken from havale_info.buy_curr_value; discount
     * and fee amounts are multiplied by it.
     */
    private double buy_curr_value = 0;
    /**
     * Stays "-1" until a code is accepted, then holds the code's value (not its text);
     * final_submit_havale sends it twice, as gift_code and gift_code_value.
     */
    private String gift_code_value = "-1";
    /**
     * Caller tag from the arguments; the success handler compares it with "MainActivity" to choose
     * between going back and finishing the activity.
     */
    private String from = "";
    /**
     * Server id of the accepted discount code, -1 when none; sent with the final submit.
     */
    private int gift_id=-1;

    /**
     * Unregisters from EventBus and stops the countdown, pairing with the register call in onStart
     * so events are only delivered while the fragment is started.
     */
    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        cancelTimer();
        super.onStop();
    }

    /**
     * Registration must happen before the verify and success dialogs post their events, or the
     * state change and closing of this screen would be missed.
     */
    @Override
    public void onStart() {
        EventBus.getDefault().register(this);
        super.onStart();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The countdown also stops on pause; only get_from_server and update_havale_state start it
     * again.
     */
    @Override
    public void onPause() {
        cancelTimer();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Payment window in seconds, compared against the difference of two second-based server
     * timestamps.
     */
    private long havale_expiration_time = 0;

    /**
     * Builds the view, loads the order synchronously through get_from_server, then wires the
     * buttons whose behaviour depends on the state that load produced.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_buy_summary, container, false);

        // init must run first: it assigns every view field and user_id, which tooltips,
        // get_from_server and the listeners all dereference.
        init();
        tooltips();
        // Without arguments submit_id stays "-1" and get_from_server sends no request, leaving the
        // layout's default texts.
        Bundle bundle = getArguments();
        if (bundle != null) {
            submit_id = bundle.getString("submit_id");
            from = bundle.getString("from");
        }

        // The expiration window comes from the remote config table when it exists; the stored
        // value must be a plain integer or Long.parseLong throws here.
        database_remote db = new database_remote(getContext());
        if (db.exists_post_tbl()) {
            havale_expiration_time = Long.parseLong(db.listposts_single("havale_order_expiration").getValue());
        } else {
            // Fallback window of 3600 seconds, i.e. one hour, when no remote config has been
            // stored yet.
            havale_expiration_time = 3600L;
        }
        // Placed after the expiration time is set, because this call may start the countdown from
        // havale_expiration_time.
        get_from_server(submit_id);

        // The two expand rows toggle each other: this one hides the detail frame and shows the
        // payable breakdown, and the other reverses it, so exactly one of the two rows is visible.
        rl_payable_expand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rl_frame_detail.setVisibility(View.GONE);
                rl_payable_more.setVisibility(View.VISIBLE);
                rl_summ_expand.setVisibility(View.VISIBLE);
                rl_payable_expand.setVisibility(View.GONE);
            }
        });

        rl_summ_expand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rl_payable_more.setVisibility(View.GONE);
                rl_frame_detail.setVisibility(View.VISIBLE);
                rl_summ_expand.setVisibility(View.GONE);
                rl_payable_expand.setVisibility(View.VISIBLE);
            }
        });

        // Validates the code locally before any request: codes of three characters or fewer are
        // rejected, and once a code has been accepted further codes are refused.
        btn_submit_gift.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String gift = et_gift.getText().toString().trim();
                // Example: "AB12" (4 characters) goes to the server, "AB1" gets the invalid-code
                // message and a red border.
                if (gift.length() > 3) {
                    if (gift_enter_once == 0) {
                        check_gift_code(gift);
                    } else {
                        error_gift.setText("یک کد تخفیف برای هر حواله");
                        et_gift.setBackground(getResources().getDrawable(R.drawable.box_solid_red_r30_strock_thin));
                    }
                } else {
                    error_gift.setText("کد تخفیف صحیح نیست");
                    et_gift.setBackground(getResources().getDrawable(R.drawable.box_solid_red_r30_strock_thin));
                }


            }
        });

        // Dispatch on havale_now_state: -2 renews an expired order, 0 pays (wallet top-up or SMS
        // check depending on pay_type), 1 sends the final submit after mobile verification, 2 just
        // goes back; any other value does nothing.
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (havale_now_state == -2) {
                    update_havale_state();
                } else if (havale_now_state == 0) {
                    // pay_type 0 means the wallet balance is short; amount_charge, set when the
                    // order was loaded or a code accepted, is the missing sum passed as a string
                    // extra to the payment activity.
                    if (pay_type == 0) {
                        Log.e("amount_to_pay_from", String.valueOf(amount_charge));
                        Intent go_to = new Intent(getActivity(),PayPing.class);
                        go_to.putExtra("amount", String.valueOf(amount_charge));
                        startActivity(go_to);
                    } else if (pay_type == 1) {
                        send_verify_sms();
                    }
                } else if (havale_now_state == 1) {
                    final_submit_havale();
                } else if (havale_now_state == 2) {
                    getActivity().onBackPressed();
                }
            }
        });

        // The receipt button is only visible for completed orders (state 3); the event carries the
        // current submit_id to whoever subscribes.
        btn_get_receipt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(new ShowReceiptHavaleBus(submit_id));
            }
        });

        btn_dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });

        // Visible only for completed orders; asks the server to clone the order and then reloads
        // this screen with the new id.
        rl_havale_repeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                repeat_submit_havale();
            }
        });

        return view;
    }

    /**
     * Sends repeat_submit_havale; on success the server returns a new submit_id, which replaces
     * the field before get_from_server reloads every view for the new order.
     */
    private void repeat_submit_havale() {
        if (!submit_id.equals("-1")) {
            ApiAccess apiAccess = new ApiAccess(getContext());
            HashMap<String, String> params = new HashMap<>();
            params.put("command", "repeat_submit_havale");
            params.put("user_id", user_id);
            params.put("submit_id", submit_id);

            try {
                JSONObject json = apiAccess.makeHttpRequest("https://api.service.example/api/v3/api.php", "POST", params);
                Log.e("repeat_submit_havale", String.valueOf(json));
                // The response has two levels: success reports whether the request was handled,
                // status whether the operation itself went through; each failure shows its own
                // toast.
                if (json.getInt("success") == 1) {
                    if (json.getInt("status") == 1) {
                        submit_id = String.valueOf(json.getInt("submit_id"));
                        get_from_server(submit_id);
                    } else {
                        Toast.makeText(getContext(), "دوباره تلاش کنید", Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(getContext(), "خطایی رخ داد! دوباره تلاش کنید", Toast.LENGTH_SHORT).show();

                }
            } catch (Exception ee) {
            }
        }
    }

    /**
     * Sends the order for processing with the discount data and the displayed payable sum; on
     * success it shows the non-cancelable SuccessfulDoneBuyDg, whose event later closes this
     * screen.
     */
    private void final_submit_havale() {
        if (!submit_id.equals("-1")) {
            ApiAccess apiAccess = new ApiAccess(getContext());
            HashMap<String, String> params = new HashMap<>();
            params.put("command", "final_submit_havale");
            params.put("user_id", user_id);
            params.put("submit_id", submit_id);
            params.put("gift_code", gift_code_value);
            params.put("gift_id", String.valueOf(gift_id));
            // The payable sum is read back from the view after removing thousands separators, so
            // it already includes any discount applied in check_gift_code.
            params.put("payable_value", payable_value.getText().toString().replaceAll(",", ""));
            params.put("gift_code_value", gift_code_value);


            try {
                JSONObject json = apiAccess.makeHttpRequest("https://api.service.example/api/v3/api.php", "POST", params);
                Log.e("final_submit_havale", String.valueOf(json));
                if (json.getInt("success") == 1) {
                    if (json.getInt("status") == 1) {
                        FragmentTransaction ft = getFragmentManager().beginTransaction();
                        DialogFragment newFragment = SuccessfulDoneBuyDg.newInstance();
                        newFragment.show(ft, "about");
                        newFragment.setCancelable(false);
                    } else {
                        Toast.makeText(getContext(), "دوباره تلاش کنید", Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(getContext(), "خطایی رخ داد! دوباره تلاش کنید", Toast.LENGTH_SHORT).show();

                }
            } catch (Exception ee) {
            }
        }
    }

    /**
     * Asks the server to send a verification SMS to the user; only user_id is sent, and submit_id
     * is used only for the guard and for the dialog.
     */
    private void send_verify_sms() {
        if (!submit_id.equals("-1")) {
            ApiAccess apiAccess = new ApiAccess(getContext());
            HashMap<String, String> params = new HashMap<>();
            params.put("command", "send_verify_sms");
            params.put("user_id", user_id);


            try {
                JSONObject json = apiAccess.makeHttpRequest("https://api.service.example/api/v3/api.php", "POST", params);
                Log.e("send_verify_sms", String.valueOf(json));
                if (json.getInt("success") == 1) {
                    if (json.getInt("status") == 1) {
                        // The dialog gets submit_id; when it posts BotShtVerifyMobileBus,
                        // onMessageEvent moves havale_now_state to 1 so the next button press
                        // sends the final submit.
                        BotShtVerifyMobile newFragment = BotShtVerifyMobile.newInstance(submit_id);
                        newFragment.show(Objects.requireNonNull(getFragmentManager()), "offline_pay");
                    } else {
                        Toast.makeText(getContext(), "به روزرسانی انجام نشد!", Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(getContext(), "خطایی رخ داد! دوباره تلاش کنید", Toast.LENGTH_SHORT).show();

                }
            } catch (Exception ee) {
                Log.e("send_verify_sms_1", String.valueOf(ee));
            }
        }
    }

    /**
     * Called for an expired order (state -2): the server renews it and returns fresh order and
     * wallet data, which are rendered much like get_from_server. Only states 0 and -2 are handled,
     * and the expiry check at the end runs whatever the state.
     */
    private void update_havale_state() {
        if (!submit_id.equals("-1")) {
            ApiAccess apiAccess = new ApiAccess(getContext());
            HashMap<String, String> params = new HashMap<>();
            params.put("command", "update_havale_state");
            params.put("user_id", user_id);
            params.put("submit_id", submit_id);

            try {
                JSONObject json = apiAccess.makeHttpRequest("https://api.service.example/api/v3/api.php", "POST", params);
                Log.e("update_havale_state", String.valueOf(json));
                if (json.getInt("success") == 1) {
                    if (json.getInt("status") == 1) {

                        JSONObject object = json.getJSONObject("havale_info");
                        amount_value.setText(object.getString("buy_curr_amount"));
                        amount_unit.setText(object.getString("buy_curr_name") + " " + object.getString("buy_curr_country"));
                        receiver_name_value.setText(object.getString("name_family"));
                        receiver_iban_value.setText(object.getString("iban"));
                        receiver_bank_value.setText(object.getString("bank"));
                        receiver_reference_value.setText(object.getString("reference"));
                        // getInt truncates a fractional rate, so buy_curr_value and all amounts
                        // derived from it are whole numbers.
                        buy_curr_value = object.getInt("buy_curr_value");

                        // Payable = amount × rate + fee × rate. Example: amount 100, rate 50,000,
                        // fee 2 gives 5,000,000 + 100,000 = 5,100,000.
                        String payable = String.valueOf((object.getLong("buy_curr_amount") * object.getLong("buy_curr_value")) + (object.getInt("buy_curr_wage") * object.getInt("buy_curr_value")));
                        String payable_neat = payable.substring(0, payable.contains(".") ? payable.length() - 2 : payable.length());
                        payable_value.setText(UtilsMarker.formatNumber(Double.parseDouble(payable_neat), 0, true));
                        wage_value.setText(object.getString("buy_curr_wage"));
                        JSONObject object1 = json.getJSONObject("stock_info");
                        wallet_value.setText(UtilsMarker.formatNumber(Double.parseDouble(object1.getString("stock")), 0, true));
                        int state = object.getInt("havale_state");
                        if (state == 0) {
                            tv_havale_state.setText("در انتظار پرداخت");
                            Glide.with(Objects.requireNonNull(getContext())).load(R.drawable.trans_st_wait).fitCenter().into(img_havale_state);
                            rl_havale_state.setBackground(getResources().getDrawable(R.drawable.box_solid_orange_r30_strock_thin));
                            havale_now_state = 0;
                            // Wallet shortfall: payable minus balance, both parsed back from the
                            // comma-formatted views. With payable 5,100,000 and wallet 3,000,000
                            // the shortfall is 2,100,000, so pay_type becomes 0 and amount_charge
                            // 2,100,000; a balance of 6,000,000 gives -900,000 and pay_type 1.
                            long payable_fin = (Long.parseLong(payable_value.getText().toString().replaceAll(",", "")));
                            long wallet_val = (Long.parseLong(wallet_value.getText().toString().replaceAll(",", "")));
                            long amount_to_pay = payable_fin - wallet_val;
                            if (amount_to_pay > 0) {
                                pay_type = 0;
                                btn_submit.setText("شارژ کیف پول: " + UtilsMarker.formatNumber(Double.parseDouble(String.valueOf(amount_to_pay)), 0, true) + " تومان ");
                                amount_charge = amount_to_pay;
                                Log.e("amount_to_pay_init", amount_charge + ":" + payable_fin + ":" + wallet_val);
                            } else {
                                pay_type = 1;
                                btn_submit.setText("تایید شماره موبایل");
                            }
                        } else if (state == -2) {
                            timer.setText("زمان پرداخت تمام شده است!");
                            tv_havale_state.setText("اتمام زمان پرداخت");
                            Glide.with(Objects.requireNonNull(getContext())).load(R.drawable.trans_st_reject).fitCenter().into(img_havale_state);
                            rl_havale_state.setBackground(getResources().getDrawable(R.drawable.box_solid_red_r30_strock_thin));
                            havale_now_state = -2;
                            btn_submit.setText("به روزرسانی سفارش");
                        }


                        // Fee converted to the local amount as fee × rate; with fee 2 and rate
                        // 50,000 the label shows 100,000.
                        String wage = String.valueOf((object.getInt("buy_curr_wage") * object.getInt("buy_curr_value")));
                        String wage_neat = wage.substring(0, wage.contains(".") ? wage.length() - 2 : wage.length());
                        wage_unit.setText("یورو معادل " + UtilsMarker.formatNumber(Float.parseFloat(wage_neat), 0, true) + " تومان ");
                        time_stmp = object.getLong("time_stmp");
                        app_time_stmp = json.getLong("now_time");
                        // The countdown is whatever remains of the window. Example: placed at
                        // 1,000, now 1,600, window 3,600 gives 600 elapsed and a 3,000-second
                        // timer; at 4,600 or later the order is shown as expired and the button
                        // switches to renewal.
                        if ((app_time_stmp - time_stmp) < havale_expiration_time) {
                            startTimer((int) (havale_expiration_time - (app_time_stmp - time_stmp)));
                        } else {
                            timer.setText("زمان پرداخت تمام شده است!");
                            tv_havale_state.setText("اتمام زمان پرداخت");
                            Glide.with(Objects.requireNonNull(getContext())).load(R.drawable.trans_st_reject).fitCenter().into(img_havale_state);
                            rl_havale_state.setBackground(getResources().getDrawable(R.drawable.box_solid_red_r30_strock_thin));
                            havale_now_state = -2;
                            btn_submit.setText("به روزرسانی سفارش");
                        }
                    } else {
                        Toast.makeText(getContext(), "به روزرسانی انجام نشد!", Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(getContext(), "خطایی رخ داد! دوباره تلاش کنید", Toast.LENGTH_SHORT).show();

                }
            } catch (Exception ee) {
            }
        }
    }

    /**
     * Checks a discount code with the server. Status 0 to 2 show distinct rejection messages (no
     * such code, expired, already used by this user) and status 3 accepts it. Any other status
     * leaves the views unchanged.
     */
    private void check_gift_code(String gift) {
        if (!submit_id.equals("-1")) {
            ApiAccess apiAccess = new ApiAccess(getContext());
            HashMap<String, String> params = new HashMap<>();
            params.put("command", "submit_gift_code");
            params.put("user_id", user_id);
            params.put("gift_code", gift);

            try {
                JSONObject json = apiAccess.makeHttpRequest("https://api.service.example/api/v3/api.php", "POST", params);
                Log.e("get_submit_havale", String.valueOf(json));
                if (json.getInt("success") == 1) {
                    int status=json.getInt("status");
                    if (status==0) {
                        error_gift.setText("چنین کدی وجود ندارد");
                        et_gift.setBackground(getResources().getDrawable(R.drawable.box_solid_red_r30_strock_thin));
                    } else if (status==1) {
                        error_gift.setText("کد منقضی شده است");
                        et_gift.setBackground(getResources().getDrawable(R.drawable.box_solid_red_r30_strock_thin));
                    } else if (status==2) {
                        error_gift.setText("کد قبلا توسط شما استفاده شده است");
                        et_gift.setBackground(getResources().getDrawable(R.drawable.box_solid_red_r30_strock_thin));
                    } else if (status==3) {
                        // Setting the flag first means the click handler refuses any further code,
                        // even if a later step of this block throws.
                        gift_enter_once = 1;
                        error_gift.setText("");
                        et_gift.setBackground(getResources().getDrawable(R.drawable.box_solid_green_r30_strock_thin));
                        JSONObject object1 = json.getJSONObject("gift_info");
                        int value=object1.getInt("value");
                        gift_id=object1.getInt("id");
                        // Discount = rate × code value, taken off the displayed payable sum.
                        // Example: payable 5,100,000, rate 50,000 and value 2 give a 100,000
                        // discount and 5,000,000 payable.
                        double pay = Long.parseLong(payable_value.getText().toString().replaceAll(",", ""))- Double.parseDouble(String.valueOf(buy_curr_value * value));
                        double pays = Double.parseDouble(String.valueOf(pay));
                        payable_value.setText(UtilsMarker.formatNumber(pays, 0, true));
                        // The same discount amount is shown next to the payable sum so the user
                        // sees what was taken off.
                        String off = UtilsMarker.formatNumber(Float.parseFloat(String.valueOf(buy_curr_value * value)), 0, true);
                        off_value.setText("(تخفیف " + off + " تومان)");
                        // Only while payment is pending is the shortfall recomputed from the
                        // reduced payable sum, which can switch pay_type from 0 to 1 when the
                        // discount closes the gap.
                        if (havale_now_state == 0) {
                            long payable_fin = (Long.parseLong(payable_value.getText().toString().replaceAll(",", "")));
                            long wallet_val = (Long.parseLong(wallet_value.getText().toString().replaceAll(",", "")));
                            long amount_to_pay = payable_fin - wallet_val;
                            if (amount_to_pay > 0) {
                                pay_type = 0;
                                btn_submit.setText("شارژ کیف پول: " + UtilsMarker.formatNumber(Double.parseDouble(String.valueOf(amount_to_pay)), 0, true) + " تومان ");
                                amount_charge = amount_to_pay;
                            } else {
                                pay_type = 1;
                                btn_submit.setText("تایید شماره موبایل");
                            }
                        }
                        // Stored last, so gift_code_value becomes the code's value only when every
                        // earlier step of acceptance completed.
                        gift_code_value=String.valueOf(value);
                    }

                } else {
                    Toast.makeText(getContext(), "خطایی رخ داد! دوباره تلاش کنید", Toast.LENGTH_SHORT).show();

                }
            } catch (Exception ee) {
            }
        }
    }

    /**
     * Loads the order and renders it by havale_state. The parameter shadows the submit_id field,
     * so repeat_submit_havale must update the field itself. Exceptions from the request, JSON
     * parsing or number parsing are swallowed, leaving the views partly filled.
     */
    private void get_from_server(String submit_id) {
        // No request without a real order id, so a fragment opened without arguments shows only
        // the layout defaults.
        if (!submit_id.equals("-1")) {
            ApiAccess apiAccess = new ApiAccess(getContext());
            HashMap<String, String> params = new HashMap<>();
            params.put("command", "get_submit_havale");
            params.put("user_id", user_id);
            params.put("submit_id", submit_id);

            try {
                JSONObject json = apiAccess.makeHttpRequest("https://api.service.example/api/v3/api.php", "POST", params);
                Log.e("get_submit_havale", String.valueOf(json));
                if (json.getInt("success") == 1) {
                    // Resets the completed-order controls first, because a reload after a repeat
                    // may render a different state than the previous order.
                    ll_havale_done_btns.setVisibility(View.GONE);
                    btn_submit.setVisibility(View.VISIBLE);
                    rl_havale_repeat.setVisibility(View.GONE);
                    JSONObject object = json.getJSONObject("havale_info");
                    amount_value.setText(object.getString("buy_curr_amount"));
                    amount_unit.setText(object.getString("buy_curr_name") + " " + object.getString("buy_curr_country"));
                    receiver_name_value.setText(object.getString("name_family"));
                    receiver_iban_value.setText(object.getString("iban"));
                    receiver_bank_value.setText(object.getString("bank"));
                    receiver_reference_value.setText(object.getString("reference"));
                    // The rate is stored before the state blocks because the discount lines of
                    // finished states multiply gift_value by it.
                    buy_curr_value = object.getInt("buy_curr_value");

                    // Same payable formula as update_havale_state: (amount + fee) × rate, then
                    // formatted with thousands separators.
                    String payable = String.valueOf((object.getLong("buy_curr_amount") * object.getLong("buy_curr_value")) + (object.getInt("buy_curr_wage") * object.getInt("buy_curr_value")));
                    String payable_neat = payable.substring(0, payable.contains(".") ? payable.length() - 2 : payable.length());
                    payable_value.setText(UtilsMarker.formatNumber(Double.parseDouble(payable_neat), 0, true));
                    wage_value.setText(object.getString("buy_curr_wage"));


                    JSONObject object1 = json.getJSONObject("stock_info");
                    // The balance is formatted the same way as the payable sum, so both can be
                    // stripped of commas and subtracted as longs below.
                    wallet_value.setText(UtilsMarker.formatNumber(Double.parseDouble(object1.getString("stock")), 0, true));
                    String wage = String.valueOf((object.getInt("buy_curr_wage") * object.getInt("buy_curr_value")));
                    String wage_neat = wage.substring(0, wage.contains(".") ? wage.length() - 2 : wage.length());
                    wage_unit.setText("یورو معادل " + UtilsMarker.formatNumber(Float.parseFloat(wage_neat), 0, true) + " تومان ");

                    time_stmp = object.getLong("time_stmp");
                    app_time_stmp = json.getLong("now_time");
                    // Server states: 0 awaiting payment, 1 waiting for review, 2 in progress, 3
                    // done, -1 rejected, -2 payment time over. The finished states 1, 2, 3 and -1
                    // all map to havale_now_state 2.
                    int state = object.getInt("havale_state");

                    // Only the pending state computes the wallet shortfall and starts the
                    // countdown; the other states show the order time instead of a timer.
                    if (state == 0) {
                        tv_havale_state.setText("در انتظار پرداخت");
                        Glide.with(Objects.requireNonNull(getContext())).load(R.drawable.trans_st_wait).fitCenter().into(img_havale_state);
                        rl_havale_state.setBackground(getResources().getDrawable(R.drawable.box_solid_orange_r30_strock_thin));
                        havale_now_state = 0;
                        long payable_fin = (Long.parseLong(payable_value.getText().toString().replaceAll(",", "")));
                        long wallet_val = (Long.parseLong(wallet_value.getText().toString().replaceAll(",", "")));
                        long amount_to_pay = payable_fin - wallet_val;
                        if (amount_to_pay > 0) {
                            pay_type = 0;
                            btn_submit.setText("شارژ کیف پول: " + UtilsMarker.formatNumber(Double.parseDouble(String.valueOf(amount_to_pay)), 0, true) + " تومان ");
                            amount_charge = amount_to_pay;
                            Log.e("amount_to_pay_init", amount_charge + ":" + payable_fin + ":" + wallet_val);
                        } else {
                            pay_type = 1;
                            btn_submit.setText("تایید شماره موبایل");
                        }


                        // The expiry check is repeated here so an order the server still marks
                        // pending but whose window has passed is shown as expired with the renewal
                        // button.
                        if ((app_time_stmp - time_stmp) < havale_expiration_time) {
                            startTimer((int) (havale_expiration_time - (app_time_stmp - time_stmp)));
                        } else {
                            timer.setText("زمان پرداخت تمام شده است!");
                            tv_havale_state.setText("اتمام زمان پرداخت");
                            Glide.with(Objects.requireNonNull(getContext())).load(R.drawable.trans_st_reject).fitCenter().into(img_havale_state);
                            rl_havale_state.setBackground(getResources().getDrawable(R.drawable.box_solid_red_r30_strock_thin));
                            havale_now_state = -2;
                            btn_submit.setText("به روزرسانی سفارش");
                        }

                    } else if (state == 1) {
                        timer.setText("زمان ثبت: " + getTimeStamp(time_stmp) + "   " + getTimeStamp_milady(time_stmp));
                        et_gift.setVisibility(View.GONE);
                        btn_submit_gift.setVisibility(View.GONE);
                        gift_key.setVisibility(View.GONE);
                        error_gift.setVisibility(View.GONE);
                        tv_havale_state.setText("در انتظار بررسی توسط صرافی نمونه");
                        Glide.with(Objects.requireNonNull(getContext())).load(R.drawable.trans_st_wait).fitCenter().into(img_havale_state);
                        rl_havale_state.setBackground(getResources().getDrawable(R.drawable.box_solid_orange_r30_strock_thin));
                        // For finished orders the discount controls are hidden and the payable
                        // label shows the amount actually paid. The submit button only navigates
                        // back.
                        havale_now_state = 2;
                        btn_submit.setText("بازگشت");
                        payable_key.setText("پرداخت شده:");
                        String payed_value = object.getString("payed_value");
                        int gift_value = object.getInt("gift_value");
                        payable_value.setText(UtilsMarker.formatNumber(Double.parseDouble(payed_value), 0, true));
                        if (gift_value > 0) {
                            String off = UtilsMarker.formatNumber(Float.parseFloat(String.valueOf(buy_curr_value * gift_value)), 0, true);
                            off_value.setText("(تخفیف " + off + " تومان)");
                        }
                    } else if (state == 2) {
                        timer.setText("زمان ثبت: " + getTimeStamp(time_stmp) + "   " + getTimeStamp_milady(time_stmp));
                        et_gift.setVisibility(View.GONE);
                        btn_submit_gift.setVisibility(View.GONE);
                        gift_key.setVisibility(View.GONE);
                        error_gift.setVisibility(View.GONE);
                        String time = object.getString("estimated_time");
                        tv_havale_state.setText("در حال انجام..." + "(زمان تقریبی: " + time + ")");

                        Glide.with(Objects.requireNonNull(getContext())).load(R.drawable.trans_st_wait).fitCenter().into(img_havale_state);
                        rl_havale_state.setBackground(getResources().getDrawable(R.drawable.box_solid_orange_r30_strock_thin));
                        havale_now_state = 2;
                        btn_submit.setText("بازگشت");
                        payable_key.setText("پرداخت شده:");
                        String payed_value = object.getString("payed_value");
                        int gift_value = object.getInt("gift_value");
                        payable_value.setText(UtilsMarker.formatNumber(Double.parseDouble(payed_value), 0, true));
                        if (gift_value > 0) {
                            String off = UtilsMarker.formatNumber(Float.parseFloat(String.valueOf(buy_curr_value * gift_value)), 0, true);
                            off_value.setText("(تخفیف " + off + " تومان)");
                        }
                    } else if (state == 3) {

                        // A completed order swaps the submit button for the receipt and dismiss
                        // buttons and shows the repeat option.
                        ll_havale_done_btns.setVisibility(View.VISIBLE);
                        btn_submit.setVisibility(View.GONE);
                        rl_havale_repeat.setVisibility(View.VISIBLE);
                        timer.setText("زمان انجام: " + getTimeStamp(time_stmp) + "   " + getTimeStamp_milady(time_stmp));
                        et_gift.setVisibility(View.GONE);
                        btn_submit_gift.setVisibility(View.GONE);
                        gift_key.setVisibility(View.GONE);
                        error_gift.setVisibility(View.GONE);
                        tv_havale_state.setText("انجام شده");
                        Glide.with(Objects.requireNonNull(getContext())).load(R.drawable.trans_st_done).fitCenter().into(img_havale_state);
                        rl_havale_state.setBackground(getResources().getDrawable(R.drawable.box_solid_green_r30_strock_thin));
                        havale_now_state = 2;
                        btn_submit.setText("بازگشت");
                        payable_key.setText("پرداخت شده:");
                        String payed_value = object.getString("payed_value");
                        int gift_value = object.getInt("gift_value");
                        payable_value.setText(UtilsMarker.formatNumber(Double.parseDouble(payed_value), 0, true));
                        if (gift_value > 0) {
                            String off = UtilsMarker.formatNumber(Float.parseFloat(String.valueOf(buy_curr_value * gift_value)), 0, true);
                            off_value.setText("(تخفیف " + off + " تومان)");
                        }
                    } else if (state == -1) {
                        timer.setText("زمان ثبت: " + getTimeStamp(time_stmp) + "   " + getTimeStamp_milady(time_stmp));
                        et_gift.setVisibility(View.GONE);
                        btn_submit_gift.setVisibility(View.GONE);
                        gift_key.setVisibility(View.GONE);
                        error_gift.setVisibility(View.GONE);
                        tv_havale_state.setText("درخواست توسط صرافی نمونه رد شده");
                        Glide.with(Objects.requireNonNull(getContext())).load(R.drawable.trans_st_reject).fitCenter().into(img_havale_state);
                        rl_havale_state.setBackground(getResources().getDrawable(R.drawable.box_solid_red_r30_strock_thin));
                        havale_now_state = 2;
                        btn_submit.setText("بازگشت");
                        payable_key.setText("پرداخت شده:");
                        String payed_value = object.getString("payed_value");
                        int gift_value = object.getInt("gift_value");
                        payable_value.setText(UtilsMarker.formatNumber(Double.parseDouble(payed_value), 0, true));
                        if (gift_value > 0) {
                            String off = UtilsMarker.formatNumber(Float.parseFloat(String.valueOf(buy_curr_value * gift_value)), 0, true);
                            off_value.setText("(تخفیف " + off + " تومان)");
                        }
                    } else if (state == -2) {
                        timer.setText("زمان پرداخت تمام شده است!");
                        tv_havale_state.setText("اتمام زمان پرداخت");
                        Glide.with(Objects.requireNonNull(getContext())).load(R.drawable.trans_st_reject).fitCenter().into(img_havale_state);
                        rl_havale_state.setBackground(getResources().getDrawable(R.drawable.box_solid_red_r30_strock_thin));
                        havale_now_state = -2;
                        btn_submit.setText("به روزرسانی سفارش");
                    }

                } else {
                    Toast.makeText(getContext(), "خطایی رخ داد! دوباره تلاش کنید", Toast.LENGTH_SHORT).show();

                }
            } catch (Exception ee) {
            }
        }
    }

    /**
     * Binds every view the fragment touches, so it must run right after inflation and before any
     * method that reads these fields.
     */
    private void init() {
        rl_payable_expand = view.findViewById(R.id.rl_payable_expand);
        rl_frame_detail = view.findViewById(R.id.rl_frame_detail);
        rl_summ_expand = view.findViewById(R.id.rl_summ_expand);
        rl_payable_more = view.findViewById(R.id.rl_payable_more);
        rl_payable = view.findViewById(R.id.rl_payable);
        rl_havale_repeat = view.findViewById(R.id.rl_havale_repeat);
        timer = view.findViewById(R.id.tv_timer);
        amount_value = view.findViewById(R.id.amount_value);
        amount_unit = view.findViewById(R.id.amount_unit);
        receiver_name_value = view.findViewById(R.id.receiver_name_value);
        receiver_iban_value = view.findViewById(R.id.receiver_iban_value);
        receiver_bank_value = view.findViewById(R.id.receiver_bank_value);
        receiver_reference_value = view.findViewById(R.id.receiver_reference_value);
        payable_value = view.findViewById(R.id.payable_value);
        wallet_value = view.findViewById(R.id.wallet_value);
        wage_value = view.findViewById(R.id.wage_value);
        wage_unit = view.findViewById(R.id.wage_unit);
        error_gift = view.findViewById(R.id.error_gift);
        et_gift = view.findViewById(R.id.et_gift);
        btn_submit_gift = view.findViewById(R.id.btn_submit_gift);
        btn_submit = view.findViewById(R.id.btn_submit);
        tv_havale_state = view.findViewById(R.id.tv_havale_state);
        img_havale_state = view.findViewById(R.id.img_havale_state);
        rl_havale_state = view.findViewById(R.id.rl_havale_state);
        off_value = view.findViewById(R.id.off_value);
        payable_key = view.findViewById(R.id.payable_key);
        gift_key = view.findViewById(R.id.gift_key);
        ll_havale_done_btns = view.findViewById(R.id.ll_havale_done_btns);
        btn_get_receipt = view.findViewById(R.id.btn_get_receipt);
        btn_dismiss = view.findViewById(R.id.btn_dismiss);

        // user_id falls back to "-1" when the preference is absent; requests still send that value
        // as given.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        user_id = preferences.getString("user_id", "-1");

    }

    /**
     * Starts a one-second countdown for the given number of seconds, first cancelling the previous
     * timer so repeated loads do not run two timers.
     */
    private void startTimer(int seconds) {
        // Skipped when the fragment is detached, since onFinish needs a Context for Glide and
        // resources.
        if (getContext() != null) {
            cancelTimer();
            // Seconds are multiplied into milliseconds as an int before widening. The timer ticks
            // once per second.
            cTimer = new CountDownTimer(seconds * 1000, 1000) {
                public void onTick(long millisUntilFinished) {

                    // Splits the remaining seconds into h:m:s without zero padding. Example: 3,725
                    // s gives hours 1, minutes 62 − 60 = 2, seconds 3,725 − 3,600 − 120 = 5, shown
                    // as "1:2:5".
                    int secsUntilFinished = (int) (millisUntilFinished / 1000);
                    int hours = secsUntilFinished / 60 / 60;
                    int minutes = secsUntilFinished / 60 - (hours * 60);
                    int seconds = secsUntilFinished - (hours * 60 * 60) - (minutes * 60);
                    timer.setText(" زمان تا پرداخت: " + hours + ":" + minutes + ":" + seconds);
                }

                // When the window runs out locally, the screen switches to the expired state
                // without contacting the server, so the next press calls update_havale_state.
                public void onFinish() {
                    havale_now_state = -2;
                    timer.setText("زمان پرداخت تمام شده است!");
                    tv_havale_state.setText("اتمام زمان پرداخت");
                    Glide.with(Objects.requireNonNull(getContext())).load(R.drawable.trans_st_reject).fitCenter().into(img_havale_state);
                    rl_havale_state.setBackground(getResources().getDrawable(R.drawable.box_solid_red_r30_strock_thin));
                    btn_submit.setText("به روزرسانی سفارش");
                }
            };
            cTimer.start();
        }
    }

    /**
     * Null-safe so it can be called from onPause and onStop before any timer has been created.
     */
    private void cancelTimer() {
        if (cTimer != null) {
            cTimer.cancel();
        }
    }

    /**
     * Posted once the mobile number is verified; state 1 makes the next submit press send
     * final_submit_havale, which pays from the wallet.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BotShtVerifyMobileBus event) {
        havale_now_state = 1;
        btn_submit.setText("پرداخت از کیف پول");
    }

    /**
     * Posted by the success dialog after the final submit; opened from MainActivity the fragment
     * just pops back, otherwise the whole host activity finishes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SuccessfulDoneBuyDgBus event) {
        if(from.equals("MainActivity")) {
            getActivity().onBackPressed();
        }else{
            getActivity().finish();
        }
    }

    /**
     * Wallet shortfall to charge, set whenever pay_type becomes 0 and passed to the payment
     * activity; it is left at its last value when pay_type becomes 1.
     */
    long amount_charge = 0;

    /**
     * Formats a second-based server timestamp as local "HH:mm" followed by the PersianCalendar
     * date built from the Gregorian year, month and day fields.
     */
    private static String getTimeStamp(long timeStamp) {
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        calendar.setTimeInMillis(timeStamp * 1000);
        PersianCalendar persianCalendar = new PersianCalendar(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        String strDate =
                DateFormat.format("HH:mm", calendar)
                        .toString()
                        + "  "
                        + persianCalendar.getIranianDate();

        return strDate;
    }

    /**
     * Same timestamp as a Gregorian "dd-MM-yyyy" string, shown next to the Persian date.
     */
    private static String getTimeStamp_milady(long timeStamp) {
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        calendar.setTimeInMillis(timeStamp * 1000);

        String strDate =
                DateFormat.format("dd-MM-yyyy", calendar)
                        .toString();

        return strDate;
    }



    /**
     * Preference file holding the one-time guide flag. The sequence is kept in a field while it
     * runs.
     */
    SharedPreferences taptargetview ;
    TapTargetSequence taptargetsequence;
    /**
     * Shows a two-step guide over the timer and the detail row the first time this screen opens.
     * The context is cast to Activity, so the fragment must be hosted by one.
     */
    private void tooltips(){

        SharedPreferences.Editor preferenceEditor;
        taptargetview = getContext().getSharedPreferences("SEQUENCE_TAP_TARGET", Context.MODE_PRIVATE);
        preferenceEditor = taptargetview.edit();
        // The flag is written only in onSequenceFinish; a cancelled sequence leaves it false, so
        // the guide appears again next time.
        boolean isFinished = taptargetview.getBoolean("isFinished_buy_summary", false);
        if (!isFinished) {
            Typeface typeface = Typeface.createFromAsset(getContext().getAssets(),"fonts/IRANSans.ttf");
            taptargetsequence=new TapTargetSequence ((Activity)getContext())
                    .targets(
                            TapTarget.forView(view.findViewById(R.id.tv_timer), "وضعیت سفارش", "وضعیت فعلی این سفارش (انجام شده، در حال انجام، در انتظار پرداخت و...) در این قسمت نشان داده شده است.")
                                    .transparentTarget(true)
                                    .titleTypeface(typeface)
                                    .descriptionTypeface(typeface)
                                    .outerCircleColor(R.color.blue_f)      // Specify a color for the outer circle
                                    .cancelable(false)
                                    .titleTextSize(14)
                                    .descriptionTextSize(12),
                            TapTarget.forView(view.findViewById(R.id.rl_payable_expand), "جزئیات", "مشاهده کارمزد سفارش، اعمال کد تخفیف و...")
                                    .transparentTarget(true)
                                    .titleTypeface(typeface)
                                    .descriptionTypeface(typeface)
                                    .outerCircleColor(R.color.blue_f)      // Specify a color for the outer circle
                                    .cancelable(false)
                                    .titleTextSize(14)
                                    .descriptionTextSize(12)
                            )
                    .listener(new TapTargetSequence.Listener() {
                        // Marks the guide as seen once both targets have been tapped; apply writes
                        // the flag asynchronously.
                        @Override
                        public void onSequenceFinish() {
                            preferenceEditor.putBoolean("isFinished_buy_summary", true);
                            preferenceEditor.apply();
                        }

                        @Override
                        public void onSequenceStep(TapTarget lastTarget, boolean targetClicked) {

                        }

                        @Override
                        public void onSequenceCanceled(TapTarget lastTarget) {

                        }
                    });

            taptargetsequence.start();
        }
    }


}
