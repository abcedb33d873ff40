/*
 * A bottom sheet that collects an advertising request made of a description and a phone number,
 * and posts it to the backend. onCreateDialog makes the sheet open fully when shown. onCreateView
 * inflates the layout, binds views through init and sets the intro text. The submit button
 * validates both fields before calling submit_advertise. init reads the user id from default
 * shared preferences, and it is sent with the request. When the reply's success field is 1, a
 * toast is shown and the sheet closes.
 */
package com.MiroVan.xe_app.settings.showAdvertise;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.MiroVan.xe_app.ApiAccess;
import com.MiroVan.xe_app.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.HashMap;

import org.json.JSONObject;

public class BotShtShowAdvertise extends BottomSheetDialogFragment {
    private View view;
    private TextView body_tv;
    private Button btn_submit;
    private EditText et_description,et_phone;
    private TextView error_description,error_phone;

    private SharedPreferences setting;
    /**
     * Stays "-1" when no user_id is stored, and is sent that way with the request.
     */
    private String user_id = "-1";

    public BotShtShowAdvertise() {
    }

    /**
     * Puts item_id in the fragment arguments under submit_id, where it survives fragment
     * recreation.
     */
    public static BotShtShowAdvertise newInstance(String item_id) {
        BotShtShowAdvertise bottomSheetFragment = new BotShtShowAdvertise();
        Bundle args = new Bundle();
        args.putString("submit_id", item_id);
        bottomSheetFragment.setArguments(args);
        return bottomSheetFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        // Expanding in the show listener makes the sheet open at full height instead of its
        // default peek height.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                BottomSheetDialog d = (BottomSheetDialog) dialog;

                FrameLayout bottomSheet = d.findViewById(com.google.android.material.R.id.design_bottom_sheet);
                BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.bot_sht_show_advertise, container, false);
        this.view = v;
        // init must run before the text and listener below, because it assigns the view fields
        // they use.
        init();

        // The fromHtml overload with a mode flag exists only from API 24 (N), so older devices use
        // the single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            body_tv.setText(Html.fromHtml("آبی ارز امکان نمایش اختصاصی تبلیغات شما را دارد. لطفا توضیحات و اطلاعات تماس خود را وارد نمایید تا با شما تماس گرفته شود:", Html.FROM_HTML_MODE_COMPACT));
        } else {
            body_tv.setText(Html.fromHtml("آبی ارز امکان نمایش اختصاصی تبلیغات شما را دارد. لطفا توضیحات و اطلاعات تماس خود را وارد نمایید تا با شما تماس گرفته شود:"));
        }

        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String description = et_description.getText().toString().trim();
                // The trimmed description must be longer than 10 characters, so 10 fails and 11
                // passes. The phone is checked only after that and must be longer than 3. Each
                // error label is cleared when its check passes.
                if (description.length()>10){
                    error_description.setText("");

                    String phone=et_phone.getText().toString().trim();
                    if (phone.length()>3){
                        error_phone.setText("");

                        submit_advertise(description,phone);

                    }else {
                        error_phone.setText("شماره تماس خود را وارد نمایید");
                    }

                }else {
                    error_description.setText("توضیحاتی در مورد آگهی خود بنویسید");
                }
            }
        });

        return v;
    }

    private void init() {
        body_tv = this.view.findViewById(R.id.body);
        body_tv.setMovementMethod(new ScrollingMovementMethod());

        btn_submit = this.view.findViewById(R.id.btn_submit);
        et_description = this.view.findViewById(R.id.et_description);
        et_phone = this.view.findViewById(R.id.et_phone);

        error_description = this.view.findViewById(R.id.error_description);
        error_phone = this.view.findViewById(R.id.error_phone);

        setting = PreferenceManager.getDefaultSharedPreferences(getContext());
        user_id = setting.getString("user_id", "-1");
    }

    private void submit_advertise(String description, String phone) {
        ApiAccess apiAccess = new ApiAccess(getContext());
        String url = "https://backend.example/service/api/v3/api.php";
        HashMap<String, String> params = new HashMap<>();
        params.put("command", "submit_advertise_request");
        params.put("desc", description);
        params.put("phone", phone);
        // user_id is whatever init read, so "-1" goes out when no id is stored.
        params.put("user_id", user_id);

        try {
            JSONObject jsonObject = apiAccess.makeHttpRequest(url, "POST", params);
            Log.e("submit_advertise_reques",String.valueOf(jsonObject));

            // Only a success value of 1 closes the sheet, and any other value leaves it open for
            // another try. A null reply or a missing success key throws into the catch, and no
            // message is shown.
            if (jsonObject.getInt("success") == 1) {
                Toast.makeText(getContext(),"با موفقیت ثبت شد",Toast.LENGTH_SHORT).show();
                // dismissAllowingStateLoss lets the sheet close even after the host has saved its
                // state.
                this.dismissAllowingStateLoss();
            } else {
                Toast.makeText(getActivity(), "خطایی رخ داد، دوباره تلاش کنید.", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {

        }
    }

}
