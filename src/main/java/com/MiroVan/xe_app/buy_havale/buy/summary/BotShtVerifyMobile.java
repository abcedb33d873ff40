/*
 * Bottom sheet that asks for a 4-character SMS activation code, sends it to the backend for
 * checking, and lets the user ask for a new code. A countdown started in onCreateView keeps the
 * button in verify mode. When the countdown ends, code_received_st becomes 1 and the same button
 * asks the backend to send a fresh SMS instead. An SmsReceivedBus event fills in the code and
 * cancels the countdown, but it arrives only while the fragment is started and registered with
 * EventBus. user_id and mobile_number come from the default SharedPreferences, and a successful
 * check posts BotShtVerifyMobileBus(1) before the sheet dismisses.
 */
package com.MiroVan.xe_app.buy_havale.buy.summary;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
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

import androidx.annotation.NonNull;
import androidx.core.text.HtmlCompat;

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

import static com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_EXPANDED;

public class BotShtVerifyMobile extends BottomSheetDialogFragment implements OnOtpCompletionListener {
    /**
     * Base countdown length in milliseconds (30 s); each resend adds another multiple of it, as
     * computed in send_verify_sms.
     */
    private static final long MILLIS_IN_FUTURE = 30000;

    private Button btn_submit;
    private TextView error_otp, body_tv;
    private OtpView otpView;
    private View view;
    /**
     * init replaces user_id and mobile_number with values from preferences; submit_id comes from
     * the fragment arguments, and "-1" there blocks resending.
     */
    private String user_id = "-1", mobile_number = "-1", submit_id;
    private CountDownTimer cTimer = null;
    private SharedPreferences setting;
    /**
     * code_received_st picks what btn_submit does: 0 verifies the typed code and 1 requests a new
     * SMS. request_code_times counts resend taps and lengthens each later countdown.
     */
    private int code_received_st = 0, request_code_times = 0;

    /**
     * Use this factory, because onCreateView reads submit_id from the arguments through
     * requireNonNull and so throws for a fragment built without arguments.
     */
    public static BotShtVerifyMobile newInstance(String submit_id) {
        BotShtVerifyMobile fragment = new BotShtVerifyMobile();
        Bundle args = new Bundle();
        args.putString("submit_id", submit_id);
        fragment.setArguments(args);
        return fragment;
    }

    @SuppressLint("RestrictedApi")
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);

        dialog.setOnShowListener(shownDialog -> {

            BottomSheetDialog d = (BottomSheetDialog) shownDialog;

            // Forces the sheet fully expanded once shown, so the code field and button are visible
            // without dragging; looking up the library's internal container id is why
            // RestrictedApi is suppressed.
            FrameLayout bottomSheet = d.findViewById(R.id.design_bottom_sheet);
            BottomSheetBehavior.from(bottomSheet).setState(STATE_EXPANDED);
        });

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.bot_sht_verify_mobile, container, false);
        // Asks for RECEIVE_SMS so incoming codes can be picked up automatically; both grant and
        // denial are ignored, because the code can still be typed by hand.
        Dexter.withActivity(getActivity())
                .withPermission(Manifest.permission.RECEIVE_SMS).withListener(new PermissionListener() {
            @Override
            public void onPermissionGranted(PermissionGrantedResponse response) {

            }

            @Override
            public void onPermissionDenied(PermissionDeniedResponse response) {

            }

            @Override
            public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                // Continuing the request lets the system permission dialog appear instead of
                // stalling when a rationale would be shown.
                token.continuePermissionRequest();
            }
        }).check();
        // init must run first, since it binds the views and loads mobile_number, which the body
        // text below uses.
        init();
        submit_id = Objects.requireNonNull(getArguments()).getString("submit_id");
        // The first countdown runs 30 s, with the button text showing the seconds left.
        startTimer((int) MILLIS_IN_FUTURE, btn_submit);
        String body = "کد فعالسازی ارسال شده به شماره <b><u>" + mobile_number + "</u></b> را در کادر زیر وارد نمایید:";
        // The two-argument framework Html.fromHtml exists only from API 24; older versions fall
        // back to the single-argument form, and the bold and underline around the number render
        // either way.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            body_tv.setText(Html.fromHtml(body, HtmlCompat.FROM_HTML_MODE_COMPACT));
        } else {
            body_tv.setText(Html.fromHtml(body));
        }

        btn_submit.setOnClickListener(v -> {
            if (code_received_st == 0) {
                String verification_code = String.valueOf(otpView.getText());
                // Only exactly 4 characters are sent; for example "123" shows the error text and
                // makes no request.
                if (verification_code.length() == 4) {
                    error_otp.setVisibility(View.GONE);
                    verify_user(verification_code, user_id);
                } else {
                    error_otp.setVisibility(View.VISIBLE);
                    error_otp.setText("کد فعالسازی وارد نشده است!");
                }
            } else {
                // Incremented before the request, so it grows even when the request fails, and the
                // next countdown length depends on it.
                request_code_times++;
                send_verify_sms();
            }
        });

        otpView.setOtpCompletionListener(this);
        return view;
    }

    private void init() {
        body_tv = view.findViewById(R.id.body);
        // Lets long body text scroll inside its fixed-size TextView.
        body_tv.setMovementMethod(new ScrollingMovementMethod());
        btn_submit = view.findViewById(R.id.btn_submit);
        otpView = view.findViewById(R.id.otp_view);
        error_otp = view.findViewById(R.id.error_otp);
        setting = PreferenceManager.getDefaultSharedPreferences(getContext());
        user_id = setting.getString("user_id", "-1");
        // Empty default, so a number that was never saved shows as an empty underlined gap in the
        // body text.
        mobile_number = setting.getString("mobile_number", "");
    }

    @Override
    public void onOtpCompleted(String otp) {
        // Filling the last box only hides the keyboard; verification still waits for the button
        // tap. This throws if the fragment is detached, because getActivity is required to be
        // non-null.
        InputMethodManager imm = (InputMethodManager) Objects.requireNonNull(getActivity())
                .getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(otpView.getWindowToken(), 0);
    }

    /**
     * The network call runs off the UI thread and its reply is handled back on it. A failed
     * request or a parse error shows the error message.
     */
    private void verify_user(String verification_code, String user_id) {
        ApiAccess api = new ApiAccess(getContext());
        HashMap<String, String> params = new HashMap<>();
        params.put("command", "verify_act_code_pay");
        params.put("activation_code", verification_code);
        params.put("user_id", user_id);
        api.makeHttpRequest("https://backend.example/api/v3/api.php", "POST", params, json -> {
            // Replies can arrive after the sheet is gone; returning early keeps the callback from
            // touching views or a context that are no longer attached.
            if (!isAdded()) return;
            try {
                Log.e("response_verify_act", String.valueOf(json));
                if (json.getInt("success") == 1) {
                    // Status 1 means verified: it posts BotShtVerifyMobileBus(1) and closes the sheet.
                    // Statuses 0, 2 and 3 show the error text. Other values do nothing.
                    error_otp.setVisibility(View.VISIBLE);
                    switch (json.getInt("status")) {
                        case 0: {
                            error_otp.setText("اطلاعات صحیح نیست.\n دوباره تلاش کنید و یا با پشتیبانی تماس بگیرید.");
                            error_otp.setTextColor(Color.parseColor("#D7373F"));
                            break;
                        }
                        case 1: {
                            error_otp.setText("شماره موبایل شما با موفقیت تایید شد.");
                            error_otp.setTextColor(Color.parseColor("#26D381"));
                            EventBus.getDefault().post(new BotShtVerifyMobileBus(1));
                            dismissAllowingStateLoss();
                            break;
                        }
                        case 2: {
                            error_otp.setText("کد فعالسازی 5 دقیقه اعتبار دارد و این کد منقضی شده است.\n دوباره تلاش کنید.");
                            error_otp.setTextColor(Color.parseColor("#D7373F"));
                            break;
                        }
                        case 3: {
                            error_otp.setText("کد فعالسازی اشتباه است،\n دوباره تلاش کنید.");
                            error_otp.setTextColor(Color.parseColor("#D7373F"));
                            break;
                        }
                    }
                } else {
                    Toast.makeText(getActivity(), "خطایی رخ داد، دوباره تلاش کنید.", Toast.LENGTH_SHORT).show();
                    // Restores the verify label and enabled state so the user can submit the same
                    // code again.
                    btn_submit.setEnabled(true);
                    btn_submit.setText("ثبت کد فعالسازی");

                }
            } catch (Exception e) {
                Toast.makeText(getActivity(), "خطایی رخ داد، دوباره تلاش کنید.", Toast.LENGTH_SHORT).show();
            }
        });
    }

    void startTimer(final int millis, final TextView tv_timer) {
        // Ticks once per second and shows whole seconds by integer division; for example 29400 ms
        // left shows 29.
        cTimer = new CountDownTimer(millis, 1000) {
            public void onTick(long millisUntilFinished) {
                // The wording depends on whether the timer drives the submit button itself or a
                // separate label.
                if (tv_timer == btn_submit) {
                    tv_timer.setText(String.format(Locale.getDefault(), "%d ثانیه صبر کنید...", millisUntilFinished / 1000));
                } else {
                    tv_timer.setText(String.format(Locale.getDefault(), "%d ثانیه تا تقاضای مجدد ", millisUntilFinished / 1000));
                }
            }

            public void onFinish() {
                btn_submit.setEnabled(true);
                btn_submit.setText("دریافت مجدد کد فعالسازی");
                // When the countdown ends, the button switches to resend mode until an SMS event
                // or a newly sent code resets this to 0.
                code_received_st = 1;
                // When a separate label is passed, running out of time also hides that label and
                // clears and hides the code field.
                if (tv_timer != btn_submit) {
                    tv_timer.setVisibility(View.GONE);
                    otpView.setText("");
                    otpView.setVisibility(View.GONE);
                }
            }
        };
        cTimer.start();
    }

    /**
     * The null check covers an SMS event that arrives before any timer has been created.
     */
    void cancelTimer() {
        if (cTimer != null)
            cTimer.cancel();
    }

    private void send_verify_sms() {
        // When submit_id is "-1" the request is skipped entirely, and the button stays in resend
        // mode.
        if (!submit_id.equals("-1")) {
            ApiAccess api = new ApiAccess(getContext());
            HashMap<String, String> params = new HashMap<>();
            params.put("command", "send_verify_sms");
            params.put("user_id", user_id);
            api.makeHttpRequest("https://backend.example/api/v3/api.php", "POST", params, json -> {
                if (!isAdded()) return;
                try {
                    Log.e("send_verify_sms", String.valueOf(json));
                    if (json.getInt("success") == 1) {
                        int status = json.getInt("status");
                        if (status == 1) {
                            // A new timer is started only on status 1. The earlier timer has already
                            // finished, so only one countdown drives the button, and the button
                            // verifies the typed code again until it ends.
                            startTimer((int) MILLIS_IN_FUTURE + (request_code_times * (int) MILLIS_IN_FUTURE), btn_submit);
                            code_received_st = 0;
                        } else
                            Toast.makeText(getContext(), "به روزرسانی انجام نشد!", Toast.LENGTH_SHORT).show();
                    } else
                        Toast.makeText(getContext(), "خطایی رخ داد! دوباره تلاش کنید", Toast.LENGTH_SHORT).show();

                } catch (Exception e) {
                    Log.e("send_verify_sms_1", String.valueOf(e));
                    Toast.makeText(getContext(), "خطایی رخ داد! دوباره تلاش کنید", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SmsReceivedBus event) {
        // Fills the boxes with the code from the SMS and cancels the countdown, so onFinish can't
        // switch the button to resend mode; the user still taps to verify.
        otpView.setText(event.act_code);
        cancelTimer();
        btn_submit.setText("ثبت کد فعالسازی");
        code_received_st = 0;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with register in onStart, so events reach this sheet only while it is started;
        // EventBus rejects registering the same object twice, so the two calls must stay balanced.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }
}
