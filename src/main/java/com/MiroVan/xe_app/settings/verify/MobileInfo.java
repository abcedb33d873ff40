/*
 * Runs the mobile-number step of account verification: the user types a number, asks for an SMS
 * code, enters the 4-digit code, and can continue only once the server confirms it. The submit
 * button has two modes, tracked in btn_state, and a CountDownTimer held in cTimer restores request
 * mode when it ends. The verified flag mobile_ver_st is restored from default SharedPreferences on
 * every view creation and gates the next button. Once verified, the next button sends every value
 * earlier steps stored in preferences to the server and, on success, replaces the screen with
 * SummaryVerify.
 */
package com.MiroVan.xe_app.settings.verify;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.MiroVan.xe_app.ApiAccess;
import com.MiroVan.xe_app.R;
import com.MiroVan.xe_app.eventbus.VerifyAccountBus;
import com.MiroVan.xe_app.eventbus.VerifyProgressBus;
import com.mukesh.OnOtpCompletionListener;
import com.mukesh.OtpView;

import java.util.HashMap;
import java.util.Locale;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

/**
 * Implements OnOtpCompletionListener only to hide the keyboard once all code digits are typed; the
 * code is still sent from the submit button.
 */
public class MobileInfo extends Fragment implements OnOtpCompletionListener{

    /**
     * Holds the inflated layout; init looks up every widget from it, so it must be set before init
     * runs.
     */
    View view;
    private Button btn_next;
    private TextView btn_previous;
    private RelativeLayout rl_help;
    private TextView error_mobile;
    private SharedPreferences setting;
    private EditText mobile_et;
    private TextView desc , verify_time , error_otp , result_tv;
    private Button btn_submit;
    /**
     * Holds only the most recently started countdown, so cancelTimer stops that one alone.
     */
    private CountDownTimer cTimer = null;
    /**
     * 0 means the submit button requests an SMS code; 1 means it sends the typed code.
     * verify_mobile sets it to 1; the end of any countdown, the edit link and a failed code check
     * set it back to 0.
     */
    private int btn_state = 0;
    private OtpView otpView;
    /**
     * 1 once the number is confirmed, either read from preferences or set by a successful code
     * check; the edit link sets it back to 0 in memory without rewriting the stored value.
     */
    private int mobile_ver_st = 0;
    /**
     * Box holding the code entry controls, hidden while the number is confirmed.
     */
    private LinearLayout ll_box;

    public MobileInfo() {
        // Required empty public constructor
    }

    @SuppressWarnings("WeakerAccess")
    public static MobileInfo newInstance() {
        return new MobileInfo();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.fragment_mobile_info, container, false);
        // Must run before the preference read below, since init is what assigns setting.
        init();

        // A previously confirmed number is shown locked with the confirmation text, and desc turns
        // into an underlined edit link.
        mobile_ver_st = setting.getInt("mobile_ver_st" , 0);
        if (mobile_ver_st == 1) {
            result_tv.setText("شماره موبایل شما با موفقیت تایید شد.");
            result_tv.setTextColor(Color.parseColor("#26D381"));
            ll_box.setVisibility(GONE);
            // Does nothing when no timer has been started yet, since cTimer is then null.
            cancelTimer();
            desc.setText(Html.fromHtml("<u>ویرایش شماره</u>"));
            mobile_et.setText(setting.getString("mobile_num" , ""));
            mobile_et.setEnabled(false);
            mobile_et.setTextColor(Color.parseColor("#afafaf"));
        }

        // desc acts as an edit link only while the number is confirmed; in any other state a click
        // does nothing.
        desc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mobile_ver_st == 1) {
                    mobile_et.setText("");
                    mobile_et.setEnabled(true);
                    mobile_et.setTextColor(Color.parseColor("#4b4b4b"));
                    result_tv.setText("");
                    ll_box.setVisibility(VISIBLE);
                    desc.setText("شماره موبایل خود را وارد نمایید\n(فقط همراه اول)");
                    error_mobile.setText("");
                    // The confirmation cancelled the code countdown, so the button is set back to
                    // requesting a code here.
                    btn_state = 0;
                    btn_submit.setText("دریافت کد فعالسازی");
                    mobile_ver_st = 0;
                }
            }
        });

        // Moving on requires a confirmed number; otherwise a red message under the form asks for
        // confirmation.
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mobile_ver_st == 1)
                    total_verification();
                else {
                    result_tv.setText("شماره موبایل باید تایید شود.");
                    result_tv.setTextColor(Color.parseColor("#D7373F"));
                }
            }
        });

        btn_previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posts on the default EventBus instead of changing fragments here, so a
                // subscriber elsewhere handles the move back.
                EventBus.getDefault().post(new VerifyAccountBus(4));
            }
        });

        rl_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same key "mobile" is passed as the sheet's argument and used as its fragment
                // tag.
                BotShtVerifyHelp dialog = BotShtVerifyHelp.newInstance("mobile");
                dialog.show(Objects.requireNonNull(getFragmentManager()), "mobile");
            }
        });

        mobile_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Only shows or clears a warning and never blocks input: "0912" clears it, while
            // "0935" or an empty field shows it, since neither starts with "091".
            @Override
            public void afterTextChanged(Editable s) {
                String str = s.toString();
                if (!str.startsWith("091")) {
                    error_mobile.setText("فقط همراه اول پذیرفته می شود!");
                } else
                    error_mobile.setText("");
            }
        });

        // btn_state picks the action: 0 requests an SMS for the typed number, 1 sends the typed
        // code.
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (btn_state == 0) {
                    String mobile = mobile_et.getText().toString().trim();
                    // Length is checked before prefix, so "0912345" gets the format message even
                    // though it starts with "091"; "09121234567" passes both checks.
                    if (mobile.length() == 11) {
                        if (mobile.startsWith("091")) {
                            if (isConnected()) {
                                // Disabled so the request cannot be sent twice; the countdown's
                                // end, the error branch or a status of 1 enables it again.
                                btn_submit.setEnabled(false);
                                SharedPreferences.Editor editor = setting.edit();
                                // Stored before the server answers, because total_verification
                                // later sends this stored value rather than the field's text.
                                editor.putString("mobile_num", mobile);
                                editor.apply();
                                // The button itself shows the 60-second countdown, one tick per
                                // second.
                                startTimer(60000, btn_submit);
                                String mobile_intl = mobile;
                                // Turns the local form into the international one: "09121234567"
                                // becomes "+989121234567". The prefix check above means this
                                // branch is always taken.
                                if (mobile.startsWith("09"))
                                    mobile_intl = "+98" + mobile.substring(1);
                                verify_mobile(mobile_intl, setting.getString("user_id", ""));
                            } else {
                                error_mobile.setText("اتصال اینترنت را بررسی نمایید.");
                            }
                        } else
                            error_mobile.setText("شماره باید از خطوط همراه اول باشد!");
                    } else
                        error_mobile.setText("شماره را به صورت صحیح وارد نمایید");
                }
                else {

                    // The code must have exactly 4 characters; anything shorter shows the error
                    // label and sends nothing.
                    String code = String.valueOf(otpView.getText());
                    if (code.length() == 4){
                        error_otp.setVisibility(GONE);
                        verify_user(code, setting.getString("user_id", ""));
                    } else {
                        error_otp.setVisibility(VISIBLE);
                        error_otp.setText("کد فعالسازی وارد نشده است!");
                    }
                }
            }
        });

        otpView.setOtpCompletionListener(this);

        EventBus.getDefault().post(new VerifyProgressBus(5));

        return view;
    }

    private void init() {
        btn_next = view.findViewById(R.id.btn_next);
        btn_previous = view.findViewById(R.id.btn_previous);
        rl_help = view.findViewById(R.id.rl_help);
        error_mobile = view.findViewById(R.id.error_mobile);
        mobile_et = view.findViewById(R.id.mobile_et);
        btn_submit = view.findViewById(R.id.btn_submit);
        otpView = view.findViewById(R.id.otp_view);
        desc = view.findViewById(R.id.desc);
        verify_time = view.findViewById(R.id.verify_time);
        error_otp = view.findViewById(R.id.error_otp);
        result_tv = view.findViewById(R.id.result_tv);
        ll_box = view.findViewById(R.id.ll_box);
        setting = PreferenceManager.getDefaultSharedPreferences(getContext());
    }

    /**
     * Returns false when no network is active or connected, and also when getting the service
     * throws, for example with no attached activity.
     */
    public boolean isConnected() {
        boolean connected = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) Objects.requireNonNull(getActivity()).getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo nInfo = cm.getActiveNetworkInfo();
            connected = nInfo != null && nInfo.isAvailable() && nInfo.isConnected();
            return connected;
        } catch (Exception e) {
            Log.e("Connectivity Exception", e.getMessage());
        }
        return connected;
    }

    @SuppressLint("SetTextI18n")
    void startTimer(int time, final TextView tv_timer) {
        cTimer = new CountDownTimer(time, 1000) {

            public void onTick(long millisUntilFinished) {
                if (tv_timer == btn_submit)
                    tv_timer.setText(String.format(Locale.getDefault(), "%d ثانیه صبر کنید...", millisUntilFinished / 1000));
                else
                    tv_timer.setText(String.format(Locale.getDefault(), "%d ثانیه تا تقاضای مجدد ", millisUntilFinished / 1000));
            }

            // Whichever countdown ends, the form returns to request mode with the resend label;
            // when it was the code label, the label and the code entry are also hidden and
            // cleared.
            public void onFinish() {
                mobile_et.setTextColor(Color.parseColor("#4b4b4b"));
                btn_submit.setEnabled(true);
                mobile_et.setEnabled(true);
                btn_state = 0;
                result_tv.setText("");
                btn_submit.setText("دریافت مجدد کد فعالسازی");
                if (tv_timer != btn_submit){
                    tv_timer.setVisibility(GONE);
                    otpView.setText("");
                    otpView.setVisibility(GONE);
                }
            }
        }.start();
    }

    /**
     * A cancelled timer never reaches onFinish, so each caller sets the button and field state it
     * needs itself.
     */
    void cancelTimer() {
        if (cTimer != null)
            cTimer.cancel();
    }

    @SuppressLint("SetTextI18n")
    private void verify_mobile(String mobile, String user_id) {

        ApiAccess api = new ApiAccess(getContext());

        HashMap<String, String> params = new HashMap<>();
        params.put("command", "verify_mobile");
        params.put("mobile", mobile);
        params.put("user_id", user_id);

        api.makeHttpRequest("https://app-host.example/api/v3/api.php", "POST", params, json -> {
            // The reply can arrive after the fragment is detached, when its views and activity are
            // no longer usable, so it is dropped.
            if (!isAdded()) return;
            try {
                Log.e("response_verify_mobile",  String.valueOf(json));
                // A failed request gives an empty reply, which takes the error branch.
                if (json.optInt("success") == 1) {
                    // Any success reply puts the button in code mode and locks the number, even
                    // when status is not 1; in that case the button stays disabled until the
                    // 60-second countdown ends and restores request mode.
                    btn_state = 1;
                    btn_submit.setText("ثبت کد فعالسازی");
                    mobile_et.setEnabled(false);
                    mobile_et.setTextColor(Color.parseColor("#afafaf"));
                    if (json.getInt("status") == 1) {
                        // Stops the 60-second button countdown before the 30-second code countdown
                        // replaces it in cTimer.
                        cancelTimer();
                        otpView.setVisibility(VISIBLE);
                        desc.setText("کد فعالسازی پیامک شده را وارد کنید");
                        verify_time.setVisibility(VISIBLE);
                        startTimer(30000, verify_time);
                        btn_submit.setEnabled(true);
                    } else
                        Toast.makeText(getActivity(), "کاربری با این مشخصات وجود ندارد.", Toast.LENGTH_SHORT).show();

                } else {
                    // btn_state is still 0 here, so only the button text, the field and the timer
                    // are restored.
                    Toast.makeText(getActivity(), "خطایی رخ داد، دوباره تلاش کنید.", Toast.LENGTH_SHORT).show();
                    btn_submit.setEnabled(true);
                    btn_submit.setText("دریافت کد فعالسازی");
                    mobile_et.setEnabled(true);
                    mobile_et.setTextColor(Color.parseColor("#4b4b4b"));
                    cancelTimer();
                }
            } catch (Exception ignored) {}
        });
    }

    /**
     * Sends the typed code; status 0 to 3 each set a message, any other status leaves the screen
     * unchanged.
     */
    private void verify_user(String activation_code , String user_id) {

            ApiAccess api = new ApiAccess(getContext());

            HashMap<String, String> params = new HashMap<>();
            params.put("command", "verify_act_code");
            params.put("activation_code", activation_code);
            params.put("user_id", user_id);

            api.makeHttpRequest("https://app-host.example/api/v3/api.php", "POST", params, json -> {
                if (!isAdded()) return;
                try {
                    Log.e("response_verify_act", String.valueOf(json));
                    // A failed request gives an empty reply, which takes the error branch.
                    if (json.optInt("success") == 1) {
                        switch (json.getInt("status")){
                            case 0 :
                                result_tv.setText("اطلاعات صحیح نیست.\n دوباره تلاش کنید و یا با پشتیبانی تماس بگیرید.");
                                result_tv.setTextColor(Color.parseColor("#D7373F"));
                                break;
                            // Only this status stores the verified flag, so it survives recreating
                            // the view; desc is set twice and the underlined edit link, set last,
                            // is what shows.
                            case 1 :
                                result_tv.setText("شماره موبایل شما با موفقیت تایید شد.");
                                result_tv.setTextColor(Color.parseColor("#26D381"));
                                ll_box.setVisibility(GONE);
                                cancelTimer();
                                desc.setText("این شماره در قسمت تنظیمات قابل\n ویرایش است");
                                mobile_ver_st = 1;
                                SharedPreferences.Editor editor = setting.edit();
                                editor.putInt("mobile_ver_st" , 1);
                                editor.apply();
                                desc.setText(Html.fromHtml("<u>ویرایش شماره</u>"));
                                break;
                            case 2:
                                result_tv.setText("کد فعالسازی 5 دقیقه اعتبار دارد و این کد منقضی شده است.\n دوباره تلاش کنید.");
                                result_tv.setTextColor(Color.parseColor("#D7373F"));
                                break;
                            case 3:
                                result_tv.setText("کد فعالسازی اشتباه است،\n دوباره تلاش کنید.");
                                result_tv.setTextColor(Color.parseColor("#D7373F"));
                                break;
                        }

                    } else {
                        Toast.makeText(getActivity(), "خطایی رخ داد، دوباره تلاش کنید.", Toast.LENGTH_SHORT).show();
                        btn_submit.setEnabled(true);
                        btn_submit.setText("دریافت کد فعالسازی");
                        mobile_et.setEnabled(true);
                        mobile_et.setTextColor(Color.parseColor("#4b4b4b"));
                        cancelTimer();
                        // Unlike the matching branch in verify_mobile, this one also resets the
                        // mode, since the button was in code mode.
                        btn_state = 0;
                    }
                } catch (Exception ignored) {}
            });
    }

    /**
     * Collects the values saved by the earlier steps from preferences, using "" for any missing
     * key, and sends them all in one request.
     */
    @SuppressLint("SetTextI18n")
    private void total_verification() {

        String u_name = setting.getString("name_family" , "");
        String u_melli = setting.getString("code_melli" , "");
        String u_melli_card = setting.getString("card_melli_photo" , "");
        String u_phone = setting.getString("phone" , "");
        String u_posti = setting.getString("code_posti" , "");
        String u_selfie = setting.getString("selfie_photo" , "");
        String u_mobile = setting.getString("mobile_num" , "");
        String user_id = setting.getString("user_id" , "");

        ApiAccess api = new ApiAccess(getContext());

        HashMap<String, String> params = new HashMap<>();
        params.put("command", "total_verification");
        params.put("user_id" , user_id);
        params.put("name_family" , u_name);
        params.put("code_melli" , u_melli);
        params.put("card_melli_photo" , u_melli_card);
        params.put("phone" , u_phone);
        params.put("code_posti" , u_posti);
        params.put("selfie_photo" , u_selfie);
        params.put("mobile_num" , u_mobile);
        api.makeHttpRequest("https://app-host.example/api/v3/api.php", "POST", params, json -> {
            if (!isAdded()) return;
            try {
                Log.e("response_verify_total", String.valueOf(json));
                // A failed request gives an empty reply, which takes the error branch.
                if (json.optInt("success") == 1) {
                    // Any status other than 1 on a success reply leaves the screen as it is, with
                    // no message.
                    if (json.getInt("status") == 1) {
                        SummaryVerify fragment = new SummaryVerify();
                        FragmentTransaction transaction = Objects.requireNonNull(getFragmentManager()).beginTransaction();
                        // Adding to the back stack under "verify" lets back navigation return here
                        // from the summary.
                        transaction.addToBackStack("verify");
                        transaction.replace(R.id.body_frame, fragment, "home_fragment");
                        // commitAllowingStateLoss does not throw if the activity has already saved
                        // its state when the reply arrives.
                        transaction.commitAllowingStateLoss();
                        EventBus.getDefault().post(new VerifyAccountBus(6));
                    }
                } else {
                    // This failure resets the submit button and number field as well, even though
                    // the request came from the next button.
                    Toast.makeText(getActivity(), "خطایی رخ داد، دوباره تلاش کنید.", Toast.LENGTH_SHORT).show();
                    btn_submit.setEnabled(true);
                    btn_submit.setText("دریافت کد فعالسازی");
                    mobile_et.setEnabled(true);
                    mobile_et.setTextColor(Color.parseColor("#4b4b4b"));
                    cancelTimer();
                }
            } catch (Exception ignored) {}
        });
    }

    @Override
    public void onOtpCompleted(String otp) {
        // Hides the keyboard from the code view's window as soon as the last digit is typed.
        InputMethodManager imm = (InputMethodManager)Objects.requireNonNull(getActivity()).getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(otpView.getWindowToken(), 0);
    }
}
