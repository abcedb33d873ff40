/*
 * Lets the user withdraw part of their stored balance to one of their bank cards that carries a
 * shaba code. On view creation it reads the balance from default SharedPreferences and the minimum
 * amount from the local remote-config table, then asks the backend for the user's cards. Only
 * cards whose shaba code is longer than five characters go into the horizontal picker. A text
 * watcher checks the typed amount against balance and minimum and records the result in
 * invoke_value_st. The submit button first asks for an SMS verification; once a
 * BotShtVerifyMobileBus event arrives, havale_now_state becomes 1 and the next submit posts the
 * withdrawal request, which on success shows a success dialog and closes this sheet.
 */
package com.MiroVan.xe_app.settings.stock_invoke;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.MiroVan.xe_app.ApiAccess;
import com.MiroVan.xe_app.R;
import com.MiroVan.xe_app.buy_havale.buy.BotShtBuyHelp;
import com.MiroVan.xe_app.buy_havale.buy.summary.BotShtVerifyMobile;
import com.MiroVan.xe_app.eventbus.BotShtVerifyMobileBus;
import com.MiroVan.xe_app.home.havale.chart.UtilsMarker;
import com.MiroVan.xe_app.remote_config.database_remote;
import com.MiroVan.xe_app.settings.cards.DiscreteScrollViewOptions;
import com.MiroVan.xe_app.settings.cards.datamodelCards;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.yarolegovich.discretescrollview.DSVOrientation;
import com.yarolegovich.discretescrollview.DiscreteScrollView;
import com.yarolegovich.discretescrollview.transform.ScaleTransformer;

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

public class BottomSheetStockInvoke extends BottomSheetDialogFragment {

    private View view;
    private DiscreteScrollView itemPicker;
    private List<datamodelCards> datamodels = new ArrayList<>();
    private Button btn_submit;
    private TextView no_card_shaba_set,stock_value;
    private String user_id;
    private int cards_num=0;
    private int remained_cards=0;
    private SharedPreferences setting;
    /**
     * Stage of the flow: 0 before mobile verification, 1 after it. Only onMessageEvent sets it to
     * 1, and it is not saved anywhere, so every new instance starts at 0.
     */
    private int havale_now_state = 0;
    /**
     * Written by the picker listener added in card(); stays -1 until the picker reports its first
     * item.
     */
    private int current_position = -1;
    /**
     * Lower bound for the amount. It is 0 when the remote-config post table does not exist.
     */
    private int minimum_invoke_value=0;
    private EditText increase_value;
    private TextView error_invoke_value;
    /**
     * 1 only when the last validation pass found the amount within minimum_invoke_value and the
     * balance; the submit button refuses to proceed otherwise.
     */
    private int invoke_value_st = 0;
    /**
     * The card_* fields stay empty until the picker reports a selected item. Submit requires
     * card_shaba to be longer than five characters, so with no selection the request cannot be
     * sent.
     */
    private String card_id = "";
    private String card_shaba = "";
    private String card_num = "";
    private String card_name = "";
    private String card_family = "";
    private String card_bank = "";
    private ImageView items_bg;
    private TextView selected_shaba_notice;
    private RelativeLayout rl_shaba_card_exists,rl_help;

    public static BottomSheetStockInvoke newInstance() {
        return  new BottomSheetStockInvoke();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);

        // Forces the sheet fully open when it is shown so the whole form is visible without
        // dragging. The lookup uses the Material library's bottom sheet container id.
        dialog.setOnShowListener(dialogInterface -> {
            FrameLayout bottomSheet = ((BottomSheetDialog) dialogInterface).findViewById(R.id.design_bottom_sheet);
            BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
        });
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.bottom_sheet_stock_invoke, container, false);
        // init() must run before card(), because card() sends the user_id that init() reads and
        // its callback touches the views that init() binds.
        init();
        card();

        database_remote db = new database_remote(getContext());
        if (db.exists_post_tbl()){
            // When the table exists, the stored value must be a plain integer. A missing key makes
            // requireNonNull throw, and a non-integer string makes parseInt throw.
            minimum_invoke_value= Integer.parseInt(Objects.requireNonNull(db.listposts_single("minimum_stock_invoke")).getValue());
        }else {
            minimum_invoke_value=0;
        }


        // The stored balance may contain grouping commas, so they are stripped before parsing; for
        // example "1,250,000" parses to 1250000.0 before formatting and the currency suffix are
        // applied.
        stock_value.setText(UtilsMarker.formatNumber(Double.parseDouble(Objects.requireNonNull(setting.getString("stock_value","0")).replaceAll(",","")),0,true)+" تومان ");
        // Truncated to an int and captured once, so the watcher compares against the balance as it
        // was when the view was created.
        int stock_int = (int) Double.parseDouble(setting.getString("stock_value","0").replaceAll(",",""));
        increase_value.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // The listener is detached while the text is rewritten, so that setText does
                    // not re-enter afterTextChanged. It is re-attached at the end of the try block
                    // and also in the catch block, so later edits are still watched.
                    increase_value.removeTextChangedListener(this);
                    // Strips the commas inserted by the previous formatting pass before the number
                    // is parsed.
                    String value = increase_value.getText().toString().replaceAll(",", "");
                    if (!value.equals("")){
                        if (value.startsWith(".")){
                            increase_value.setText("0.");
                        }
                        if (value.startsWith("0")&&!value.startsWith("0.")){
                            increase_value.setText("");
                        }
                        // Example with stock_int 500000 and minimum 100000: "120000" is valid;
                        // "600000" gives the over-balance message; "50000" gives the minimum
                        // message. If the minimum is above the balance, both branches can run and
                        // the minimum message is the one left showing.
                        if (Integer.parseInt(value) <=stock_int && Integer.parseInt(value) >= minimum_invoke_value) {
                            invoke_value_st =1;
                            error_invoke_value.setText("");
                            increase_value.setBackground(getResources().getDrawable(R.drawable.box_solid_gray_a3_r30));
                        }else {
                            if (Integer.parseInt(value) >stock_int) {
                                error_invoke_value.setText("بیشتر از موجودی است");
                                increase_value.setBackground(getResources().getDrawable(R.drawable.box_solid_red_r30_strock_thin));
                                invoke_value_st =0;
                            }
                            if (Integer.parseInt(value) < minimum_invoke_value) {
                                error_invoke_value.setText("حداقل مبلغ قابل انتقال: " +UtilsMarker.formatNumber(Float.parseFloat(String.valueOf(minimum_invoke_value)),0,true)+" تومان ");
                                increase_value.setBackground(getResources().getDrawable(R.drawable.box_solid_red_r30_strock_thin));
                                invoke_value_st =0;
                            }
                        }

                        // Rewrites the field with grouping separators, then moves the cursor to
                        // the end so typing continues after the last digit. Input that parseInt
                        // cannot handle, such as non-digits or values beyond int range, throws
                        // before this line and lands in the catch block.
                        increase_value.setText(UtilsMarker.formatNumber(Double.parseDouble(value),0,true));
                        increase_value.setSelection(increase_value.getText().toString().length());
                    }
                    increase_value.addTextChangedListener(this);

                } catch (Exception e) {
                    e.printStackTrace();
                    increase_value.addTextChangedListener(this);

                }

            }
        });


        // View.OnScrollChangeListener exists only from API 23 on; older devices keep the highlight
        // visible while the picker scrolls.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            itemPicker.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    // Hides the selection highlight and the notice while the picker moves; the
                    // item-changed listener below shows them again when the picker settles on a
                    // card.
                    items_bg.setVisibility(View.INVISIBLE);
                    selected_shaba_notice.setVisibility(View.GONE);
                }
            });
        }

        // Copies the settled card's details into the fields that submit_stock_invoke_request
        // sends. adapterPosition indexes datamodels, which is the same list the adapter shows, so
        // the positions line up.
        itemPicker.addOnItemChangedListener((viewHolder, adapterPosition) -> {
            items_bg.setVisibility(View.VISIBLE);
            selected_shaba_notice.setVisibility(View.VISIBLE);
            card_id = datamodels.get(adapterPosition).getCard_id();
            card_num = datamodels.get(adapterPosition).getCard_number();
            card_shaba = datamodels.get(adapterPosition).getShaba_code();
            card_name = datamodels.get(adapterPosition).getCard_name();
            card_family = datamodels.get(adapterPosition).getCard_family();
            card_bank = datamodels.get(adapterPosition).getCard_bank();
            Log.e("asdafafa",card_id+":"+card_bank);

        });


        // havale_now_state is always 0 here for a fresh instance, so the button starts with the
        // verify-mobile label.
        if (havale_now_state == 0) {
            btn_submit.setText("تایید شماره موبایل");
        }else if (havale_now_state == 1){
            btn_submit.setText("ثبت درخواست برداشت");


        }

        // Three checks run in order: a card with a shaba is selected, the amount is valid, and the
        // mobile is verified. The request is posted only when all three pass; an unverified user
        // triggers send_verify_sms instead.
        btn_submit.setOnClickListener(v -> {
            if(card_shaba.length()>5) {
                if (invoke_value_st == 1) {

                    if (havale_now_state == 1) {

                        // Commas are removed so the server receives plain digits, for example
                        // "120,000" becomes "120000".
                        String invoke_value = increase_value.getText().toString().trim().replaceAll(",", "");
                        submit_stock_invoke_request(invoke_value);


                    } else {
                        btn_submit.setText("تایید شماره موبایل");
                        send_verify_sms();
                    }

                } else {
                    error_invoke_value.setText("مبلغ صحیح نیست");
                    increase_value.setBackground(getResources().getDrawable(R.drawable.box_solid_red_r30_strock_thin));
                }
            }else {
                // With no shaba-bearing card selected, the click only outlines the no-card notice
                // in red.
                no_card_shaba_set.setBackground(getResources().getDrawable(R.drawable.box_solid_red_r30_strock_thin));
            }

        });

        rl_help.setOnClickListener(v->{
            // Opens the shared help sheet with the "stock_invoke" topic key.
            BotShtBuyHelp botSheet = BotShtBuyHelp.newInstance("stock_invoke");
            botSheet.show(Objects.requireNonNull(getFragmentManager()), "stock_invoke");
        });

        return view;

    }

    /**
     * Posts the withdrawal with the user id and the selected card's details. The callback does
     * nothing if the fragment is no longer attached, and any parsing exception is only logged, so
     * the sheet stays open without a message in that case.
     */
    private void submit_stock_invoke_request(String invoke_value) {

        ApiAccess api = new ApiAccess(getContext());
        HashMap<String, String> data = new HashMap<>();
        data.put("command", "submit_stock_invoke_request");
        data.put("user_id",user_id);
        data.put("card_id",card_id);
        data.put("card_num",card_num);
        data.put("card_shaba",card_shaba);
        data.put("card_name",card_name);
        data.put("card_bank",card_bank);
        data.put("invoke_value",invoke_value);

        api.makeHttpRequest("https://backend.example/api/v3/api.php", "POST",	data, json -> {
            if (!isAdded()) return;
            try {
                if(json.getInt("success")==1) {
                    if (json.getInt("success")==1) {
                        FragmentTransaction ft = getFragmentManager().beginTransaction();
                        DialogFragment dialogFragment = SuccessfulDoneInvokeDg.newInstance();
                        dialogFragment.show(ft, "about");
                        // The success dialog cannot be cancelled, so the user has to acknowledge
                        // it.
                        dialogFragment.setCancelable(false);
                        // Allowing state loss avoids an IllegalStateException when the response
                        // arrives after the activity has saved its state.
                        dismissAllowingStateLoss();
                    }else {
                        Toast.makeText(getContext(), "ثبت نشد، دوباره تلاش کنید...", Toast.LENGTH_SHORT).show();

                    }
                }else {
                    Toast.makeText(getContext(), "خطایی رخ داد!", Toast.LENGTH_SHORT).show();
                }

            } catch (Exception e) {
                Log.e("transaction_invoke", e.toString());
                e.printStackTrace();
            }
        });

    }

    /**
     * Binds the views from the inflated layout, so it must run after inflation. user_id falls back
     * to "-1" when nothing is stored.
     */
    private void init() {
        itemPicker = view.findViewById(R.id.item_picker);
        no_card_shaba_set = view.findViewById(R.id.no_card_shaba_set);
        btn_submit = view.findViewById(R.id.btn_submit);
        stock_value = view.findViewById(R.id.stock_value);
        increase_value = view.findViewById(R.id.increase_value);
        error_invoke_value = view.findViewById(R.id.error_invoke_value);
        items_bg = view.findViewById(R.id.items_bg);
        selected_shaba_notice = view.findViewById(R.id.selected_shaba_notice);
        rl_shaba_card_exists = view.findViewById(R.id.rl_shaba_card_exists);
        rl_help = view.findViewById(R.id.rl_help);



        setting = PreferenceManager.getDefaultSharedPreferences(getContext());
        user_id = setting.getString("user_id", "-1");
    }


    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }


    /**
     * Does nothing without a context. The verification sheet opens only when both success and
     * status equal 1; this method does not change havale_now_state, which moves only when the
     * EventBus event arrives.
     */
    private void send_verify_sms() {
        if (getContext()!=null) {
            ApiAccess api = new ApiAccess(getContext());
            HashMap<String, String> data = new HashMap<>();
            data.put("command", "send_verify_sms");
            data.put("user_id", user_id);
            api.makeHttpRequest("https://backend.example/api/v3/api.php", "POST", data, json -> {
                if (!isAdded()) return;
                try {
                    Log.e("send_verify_sms", String.valueOf(json));
                    if (json.getInt("success") == 1) {
                        if (json.getInt("status") == 1) {
                            BotShtVerifyMobile botSheet = BotShtVerifyMobile.newInstance(user_id);
                            botSheet.show(Objects.requireNonNull(getFragmentManager()), "offline_pay");

                        } else {
                            Toast.makeText(getContext(), "به روزرسانی انجام نشد!", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getContext(), "خطایی رخ داد! دوباره تلاش کنید", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Log.e("send_verify_sms_1", String.valueOf(e));
                }
            });
        }
    }


    /**
     * Fetches the user's cards. A response whose success is not 1, or whose cards_num is 0, leaves
     * num_shaba at 0, so the empty-state UI is shown.
     */
    private void card() {
        ApiAccess api = new ApiAccess(getContext());
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("command", "cards");
        data.put("user_id", user_id);
        api.makeHttpRequest("https://backend.example/api/v3/api.php", "POST", data, json -> {
            if (!isAdded()) return;
            int num_shaba=0;
            try {
                Log.e("request_card", String.valueOf(json.opt("success")));

                if (json.getInt("success") == 1) {
                    cards_num = json.getInt("cards_num");
                    remained_cards = cards_num;

                    if (cards_num > 0) {

                        JSONArray cards = json.getJSONArray("cards");
                        // Cleared first so that a repeated call replaces the list instead of
                        // appending duplicates.
                        datamodels.clear();
                        for (int i = 0; i < cards.length(); i++) {

                            datamodelCards datamodel = new datamodelCards();

                            // A card missing any expected field is skipped by this inner catch
                            // without stopping the loop.
                            try {
                                JSONObject card = cards.getJSONObject(i);
                                datamodel.setCard_name(card.getString("name_fname"));
                                datamodel.setCard_number(card.getString("cardNumber"));
                                datamodel.setCard_bank(card.getString("bank"));
                                datamodel.setShaba_code(card.getString("shaba_code"));
                                datamodel.setStatus(card.getInt("status"));
                                datamodel.setCard_id(card.getString("id"));

                                // Uses the same more-than-five-characters threshold as the submit
                                // button. Cards without a usable shaba are dropped, so num_shaba
                                // always equals datamodels.size().
                                if (card.getString("shaba_code").length()>5) {
                                    num_shaba++;
                                    datamodels.add(datamodel);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getContext(), "خطا در دریافت اطلاعات از سرور! دوباره تلاش کنید.", Toast.LENGTH_SHORT).show();
            }

            // Sits outside the try block, so the picker is set up from whatever cards were parsed
            // even if a later step threw.
            if (num_shaba > 0) {

                itemPicker.setOrientation(DSVOrientation.HORIZONTAL);

                // A second item-changed listener, separate from the one in onCreateView; it only
                // tracks the position.
                itemPicker.addOnItemChangedListener(new DiscreteScrollView.OnItemChangedListener<RecyclerView.ViewHolder>() {
                    @Override
                    public void onCurrentItemChanged(@Nullable RecyclerView.ViewHolder viewHolder, int adapterPosition) {
                        current_position = adapterPosition;
                    }
                });
                itemPicker.setAdapter(new CardsAdapterInvoke(datamodels, getContext()));
                itemPicker.setItemTransitionTimeMillis(DiscreteScrollViewOptions.getTransitionTime());
                // Keeps four off-screen items laid out on each side, so neighbouring cards stay
                // visible at their reduced scale.
                itemPicker.setOffscreenItems(4);
                itemPicker.setItemTransformer(new ScaleTransformer.Builder()
                        .setMinScale(0.8f)
                        .build());
                btn_submit.setBackground(getResources().getDrawable(R.drawable.ripple_effect_box_solid_blue_a_r20));
                no_card_shaba_set.setVisibility(View.GONE);
                rl_shaba_card_exists.setVisibility(View.VISIBLE);
                increase_value.setEnabled(true);


            }else {
                // Shows the inactive button style. The click listener is still attached, but
                // card_shaba stays empty, so clicks only highlight the no-card notice.
                btn_submit.setBackground(getResources().getDrawable(R.drawable.ripple_effect_box_solid_blue_a_inact));
                no_card_shaba_set.setVisibility(View.VISIBLE);
                increase_value.setEnabled(false);
                // Greys out the disabled amount field so it reads as inactive.
                increase_value.setTextColor(Color.parseColor("#afafaf"));
                rl_shaba_card_exists.setVisibility(View.GONE);
            }
        });
    }


    /**
     * Delivered on the main thread, and only while the fragment is registered between onStart and
     * onStop. It switches the flow to stage 1, so the next submit click posts the request.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BotShtVerifyMobileBus event) {
        havale_now_state = 1;
        btn_submit.setText("ثبت درخواست برداشت");
    }

    @Override
    public void onStop() {
        // Unregistering here pairs with the registration in onStart, which avoids a second
        // registration when the fragment starts again. Non-sticky events posted while the fragment
        // is stopped are not received.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onStart() {
        EventBus.getDefault().register(this);
        super.onStart();
    }



}
