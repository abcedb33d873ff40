/*
 * Shows a bottom sheet where the user enters a 4-digit activation code sent by SMS to the stored
 * mobile number, and checks that code with the server. A countdown runs on the submit button, and
 * when it ends the button switches to resend mode. Each resend tap asks the server for a new SMS
 * and starts a longer wait. An SMS event can fill in the code and stop the countdown. When the
 * server accepts the code, a BotShtVerifyMobileBus(1) event is posted and the sheet closes. Events
 * arrive only between onStart and onStop, while the fragment is registered on the default
 * EventBus.
 */
package com.MiroVan.xe_app.settings.stock_invoke;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.MiroVan.xe_app.ApiAccess;
import com.MiroVan.xe_app.R;
import com.MiroVan.xe_app.eventbus.BotShtVerifyMobileBus;
import com.MiroVan.xe_app.eventbus.SmsReceivedBus;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.mukesh.OnOtpCompletionListener;
import com.mukesh.OtpView;

import java.util.HashMap;
import java.util.Locale;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class BotShtVerifyMobileInvoke extends BottomSheetDialogFragment implements OnOtpCompletionListener {
    private TextView body_tv, error_otp;
    private View view;
    private Button btn_submit;
    private OtpView otpView;
    private SharedPreferences setting;
    /**
     * user_id and mobile_number are overwritten from preferences in init, where mobile_number
     * falls back to an empty string rather than "-1". submit_id is read from the arguments in
     * onCreateView.
     */
    private String user_id = "-1", mobile_number = "-1", submit_id;
    private CountDownTimer cTimer = null;
    /**
     * code_received_st becomes 1 only when a countdown finishes, and goes back to 0 when a code
     * arrives by SMS or a resend succeeds. request_code_times counts resend taps and lengthens each
     * later wait.
     */
    private int code_received_st = 0, request_code_times = 0;

    /**
     * Puts submit_id into the argument Bundle so onCreateView can read it later. When the value is
     * "-1", send_verify_sms makes no request at all.
     */
    public static BotShtVerifyMobileInvoke newInstance(String submit_id) {
        BotShtVerifyMobileInvoke fragment = new BotShtVerifyMobileInvoke();
        Bundle args = new Bundle();
        args.putString("submit_id", submit_id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final BottomSheetDialog bottomSheetDialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        bottomSheetDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // The sheet is found by the Material library's design_bottom_sheet id and forced
                // to STATE_EXPANDED each time it is shown, so it never opens half-collapsed.
                FrameLayout bottomSheet = ((BottomSheetDialog) dialog).findViewById(R.id.design_bottom_sheet);
                BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });
        return bottomSheetDialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.bot_sht_verify_mobile, container, false);
        // Asks for RECEIVE_SMS, which lets a code arrive as an SmsReceivedBus event. Both grant
        // and denial are ignored, so the sheet works the same either way and the code can still be
        // typed.
        Dexter.withActivity(getActivity())
                .withPermission(Manifest.permission.RECEIVE_SMS)
                .withListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse response) {
                    }

                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse response) {}

                    @Override
                    public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                        // Continues the request without showing any explanation, so the system
                        // permission dialog still appears.
                        token.continuePermissionRequest();
                    }
                }).check();
        // Must run before the lines below, because they use the views and mobile_number that init
        // sets.
        init();
        submit_id = Objects.requireNonNull(getArguments()).getString("submit_id");
        // 30000 ms with one-second ticks shows the remaining seconds on the submit button. The
        // first tick reads 29 or 30, depending on timing.
        startTimer(30000, btn_submit);
        // The mobile number is wrapped in bold and underline tags, so it has to be parsed as HTML
        // rather than set as plain text.
        String message = "کد فعالسازی ارسال شده به شماره <b><u>" + mobile_number + "</u></b> را در کادر زیر وارد نمایید:";
        // Html.fromHtml with a mode flag exists only from API 24 (N). Older devices use the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            body_tv.setText(Html.fromHtml(message, Html.FROM_HTML_MODE_COMPACT));
        else
            body_tv.setText(Html.fromHtml(message));

        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // code_received_st picks the button's role: 0 submits the typed code, and 1 (set
                // when a countdown finishes) requests a new SMS.
                if (code_received_st == 0) {
                    String entered_otp = String.valueOf(otpView.getText());
                    // Only exactly four characters are sent. Any other length shows the inline
                    // error instead of calling the server.
                    if (entered_otp.length() == 4) {
                        error_otp.setVisibility(View.GONE);
                        verify_user(entered_otp, user_id);
                    } else {
                        error_otp.setVisibility(View.VISIBLE);
                        error_otp.setText("کد فعالسازی وارد نشده است!");
                    }
                } else {
                    // The counter goes up before the request, so the first resend waits 30000 + 1
                    // × 30000 = 60000 ms.
                    request_code_times += 1;
                    send_verify_sms();
                }
            }
        });
        otpView.setOtpCompletionListener(this);
        return view;
    }

    /**
     * Binds the views from the inflated layout and loads user_id and mobile_number from the
     * default shared preferences.
     */
    private void init() {
        body_tv = view.findViewById(R.id.body);
        body_tv.setMovementMethod(new ScrollingMovementMethod());
        btn_submit = view.findViewById(R.id.btn_submit);
        otpView = view.findViewById(R.id.otp_view);
        error_otp = view.findViewById(R.id.error_otp);

        setting = PreferenceManager.getDefaultSharedPreferences(getContext());
        user_id = setting.getString("user_id", "-1");
        mobile_number = setting.getString("mobile_number", "");
    }

    @Override
    public void onOtpCompleted(String otp) {
        // hide the keyboard once all digits are entered
        InputMethodManager imm = (InputMethodManager) Objects.requireNonNull(getActivity()).getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard using the OTP view's window token, once the last digit is typed.
        imm.hideSoftInputFromWindow(otpView.getWindowToken(), 0);
    }

    private void verify_user(String activation_code, String user_id) {
        ApiAccess apiAccess = new ApiAccess(getContext());
        HashMap<String, String> params = new HashMap<>();
        params.put("command", "verify_act_code_pay");
        params.put("activation_code", activation_code);
        params.put("user_id", user_id);
        JSONObject json;
        try {
            // The POST reply is expected to carry an int "success" and, when that is 1, an int
            // "status" that picks the message below.
            json = apiAccess.makeHttpRequest("https://service.example/api/v3/api.php", "POST", params);
            Log.e("response_verify_act", String.valueOf(json));
            int success = json.getInt("success");
            if (success == 1) {
                int result = json.getInt("status");
                // The error label is made visible before the switch. A status other than 0 to 3
                // leaves it showing whatever text it had before.
                error_otp.setVisibility(View.VISIBLE);
                switch (result) {
                    case 0:
                        error_otp.setText("اطلاعات صحیح نیست.\n دوباره تلاش کنید و یا با پشتیبانی تماس بگیرید.");
                        error_otp.setTextColor(Color.parseColor("#D7373F"));
                        break;
                    case 1:
                        error_otp.setText("شماره موبایل شما با موفقیت تایید شد.");
                        error_otp.setTextColor(Color.parseColor("#26D381"));
                        // Only status 1 tells listeners that the number was verified. It then
                        // closes the sheet with dismissAllowingStateLoss, so the dismiss still
                        // runs even after state has been saved.
                        EventBus.getDefault().post(new BotShtVerifyMobileBus(1));
                        dismissAllowingStateLoss();
                        break;
                    case 2:
                        error_otp.setText("کد فعالسازی 5 دقیقه اعتبار دارد و این کد منقضی شده است.\n دوباره تلاش کنید.");
                        error_otp.setTextColor(Color.parseColor("#D7373F"));
                        break;
                    case 3:
                        error_otp.setText("کد فعالسازی اشتباه است،\n دوباره تلاش کنید.");
                        error_otp.setTextColor(Color.parseColor("#D7373F"));
                        break;
                }
            } else {
                // When success is not 1, a toast is shown and the button is enabled again with its
                // submit label.
                Toast.makeText(getActivity(), "خطایی رخ داد، دوباره تلاش کنید.", Toast.LENGTH_SHORT).show();
                btn_submit.setEnabled(true);
                btn_submit.setText("ثبت کد فعالسازی");
            }
        } catch (Exception e) {
        }
    }

    /**
     * duration is in milliseconds. When tv_timer is the submit button, it
     * shows the remaining seconds. Any other view is hidden on finish, together with the cleared
     * code field.
     */
    void startTimer(int duration, TextView tv_timer) {
        // Ticks every 1000 ms. Integer division floors the seconds, so 29999 ms remaining displays
        // as 29.
        cTimer = new CountDownTimer(duration, 1000) {
            public void onTick(long millis) {
                // Compares by reference. Only the submit button itself gets the wait label, and
                // any other view gets the resend-countdown label.
                if (tv_timer==btn_submit)
                    tv_timer.setText(String.format(Locale.getDefault(), "%d ثانیه صبر کنید...", millis / 1000));
                else
                    tv_timer.setText(String.format(Locale.getDefault(), "%d ثانیه تا تقاضای مجدد ", millis / 1000));
            }

            public void onFinish() {
                // When the countdown ends, the button is enabled, relabelled for resending and put
                // into resend mode through code_received_st = 1.
                btn_submit.setEnabled(true);
                btn_submit.setText("دریافت مجدد کد فعالسازی");
                code_received_st = 1;
                // For a separate timer view, the view is hidden and the OTP field is cleared and
                // hidden too.
                if (tv_timer != btn_submit) {
                    tv_timer.setVisibility(View.GONE);
                    otpView.setText("");
                    otpView.setVisibility(View.GONE);
                }
            }
        };
        cTimer.start();
    }

    void cancelTimer() {
        // The null check covers a call that comes before any timer has been created.
        if (cTimer != null)
            cTimer.cancel();
    }

    private void send_verify_sms() {
        // With submit_id equal to "-1", the method returns without a request or any message.
        if (!submit_id.equals("-1")) {
            ApiAccess apiAccess = new ApiAccess(getContext());
            HashMap<String, String> params = new HashMap<>();
            params.put("command", "send_verify_sms");
            params.put("user_id", user_id);
            JSONObject json;
            try {
                json = apiAccess.makeHttpRequest("https://service.example/api/v3/api.php", "POST", params);
                Log.e("send_verify_sms", String.valueOf(json));
                int success = json.getInt("success");
                if (success == 1) {
                    int result = json.getInt("status");
                    if (result == 1) {
                        // After a successful resend, the button goes back to submit mode, and the
                        // wait grows with each tap: with request_code_times = 2 it becomes 30000 +
                        // 60000 = 90000 ms.
                        code_received_st = 0;
                        startTimer(30000 + (request_code_times * 30000), btn_submit);
                    } else
                        Toast.makeText(getContext(), "به روزرسانی انجام نشد!", Toast.LENGTH_SHORT).show();
                } else
                    Toast.makeText(getContext(), "خطایی رخ داد! دوباره تلاش کنید", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                // Network or JSON failures are only logged, so the button stays in resend mode for
                // another try.
                Log.e("send_verify_sms_1", String.valueOf(e));
            }
        }
    }

    /**
     * The MAIN thread mode makes EventBus deliver on the UI thread, because the handler changes
     * views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SmsReceivedBus event) {
        // Puts the received code into the field and stops the countdown. The button goes back to
        // its submit label and submit mode, ready to verify without typing.
        otpView.setText(event.act_code);
        cancelTimer();
        btn_submit.setText("ثبت کد فعالسازی");
        code_received_st = 0;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unregistering here pairs with the register call in onStart, so SMS events sent while the
        // fragment is stopped are not delivered to it.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }
}
