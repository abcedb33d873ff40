/*
 * Collects a personal receiver's IBAN, full name and reference for a transfer, and tells the host
 * screen through EventBus when the Next step may be enabled. Tapping confirm sends the IBAN to the
 * server in check_iban; on a pass it stores the bank details in the default SharedPreferences and
 * shows a ReceiverBankInfo dialog. A later ReceiverBankInfo_Personal event records the accepted
 * IBAN and reveals the name and reference fields. The three text watchers share iban_accepted and
 * iban_verify_state, so name and reference edits post BuyHavReceiverPersonalBtnAct(true) and save
 * both values only while the IBAN is verified. A contact can also be picked from a list, which
 * fills the IBAN and name fields through BuyHBotShtContactsBus.
 */
package com.MiroVan.xe_app.buy_havale.buy.receiver;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.MiroVan.xe_app.ApiAccess;
import com.MiroVan.xe_app.R;
import com.MiroVan.xe_app.buy_havale.buy.BotShtBuyHelp;
import com.MiroVan.xe_app.buy_havale.contacts.database_contacts;
import com.MiroVan.xe_app.eventbus.BuyHBotShtContactsBus;
import com.MiroVan.xe_app.eventbus.BuyHavReceiverPersonalBtnAct;
import com.MiroVan.xe_app.eventbus.BuyHavaleContactsList;
import com.MiroVan.xe_app.eventbus.DismissBotShtContactsBus;
import com.MiroVan.xe_app.eventbus.ReceiverBankInfo_Personal;

import java.util.HashMap;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;

public class Personal extends Fragment {
private View view;
private RelativeLayout rl_name_family,rl_reference,rl_help;
private Button btn_confirm_iban;
private EditText iban_et,name_family_et,reference_et;
private TextView error_iban,error_name_family,error_reference;
private AnimatorSet reduce_size,regain_size;
private ImageView img_contacts;
    private SharedPreferences setting;
    /**
     * The IBAN string the server returned, set only by the ReceiverBankInfo_Personal handler. It
     * starts empty, and the IBAN watcher acts on non-empty text only, so typed text cannot match
     * it until that event has arrived.
     */
    private String iban_accepted = "";
    /**
     * Replaced in init with the stored "user_id" preference, which also falls back to "-1", and
     * sent with every validate_iban request.
     */
    private String user_id = "-1";
    /**
     * Set to 1 after the server passes an IBAN (or the accepted one is typed again) and back to 0
     * when the IBAN text changes to another, so name/reference edits count only for a checked IBAN.
     */
    private int iban_verify_state = 0;
    public static Personal newInstance(){
        return new Personal();
    }

    public Personal() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_personal, container, false);
        // init must run first because it binds every view and loads the preferences and animators
        // that the listeners below use.
        init();
        database_contacts database_contactspost = new database_contacts(getContext());
        // The contacts icon is shown only when the contacts table exists and holds at least one
        // row, and the existence check runs first so listposts is called only on an existing
        // table.
        if(database_contactspost.exists_post_tbl()){
            if(database_contactspost.listposts().size()>0){
                img_contacts.setVisibility(View.VISIBLE);
            }else {
                img_contacts.setVisibility(View.GONE);
            }
        }else {
            img_contacts.setVisibility(View.GONE);
        }
        img_contacts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Press effect: the icon shrinks, then 200 ms later it grows back. The same two
                // AnimatorSet objects are reused on every tap.
                reduce_size.setTarget(img_contacts);
                reduce_size.start();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        regain_size.setTarget(img_contacts);
                        regain_size.start();
                    }
                }, 200);
                // The request carries the tag "personal". The chosen contact comes back as a
                // BuyHBotShtContactsBus event, handled in onMessageEvent below.
                EventBus.getDefault().post(new BuyHavaleContactsList("personal"));
            }
        });
        btn_confirm_iban.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The length is taken on the untrimmed text. Only more than 5 characters reaches
                // the server. Empty text gets the missing-IBAN message, and lengths 1 to 5 reach
                // the last branch, which shows the invalid-IBAN message.
                if (iban_et.getText().toString().length()> 5) {
                    check_iban(iban_et.getText().toString());
                    } else if(iban_et.getText().toString().length()==0){
                    error_iban.setText("شماره IBAN وارد نشده است!");
                    }else if(iban_et.getText().toString().length()> 0 ){
                    error_iban.setText("شماره IBAN صحیح نیست!");
                    }
                }
        });
        iban_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The text is trimmed before the comparison, so the accepted IBAN followed by a
                // trailing space still counts as a match.
                String iban = iban_et.getText().toString().trim();
                // Any other text, an empty field too, takes Next away until an IBAN passes again.
                if (!iban.equals(iban_accepted)) {
                    iban_verify_state = 0;
                    EventBus.getDefault().post(new BuyHavReceiverPersonalBtnAct(false));
                }
                // For empty text only the reset above runs; the field styling and the visibility
                // of the name and reference sections stay as they were.
                if(iban.length()>0) {
                    // Typing the accepted IBAN again restores the confirmed look and reveals the
                    // fields without sending another request.
                    if (iban.equals(iban_accepted)) {
                        iban_verify_state = 1;
                        iban_et.setBackground(getResources().getDrawable(R.drawable.box_solid_green_r30));
                        error_iban.setText("");
                        btn_confirm_iban.setVisibility(View.GONE);
                        rl_name_family.setVisibility(View.VISIBLE);
                        rl_reference.setVisibility(View.VISIBLE);
                    } else {
                        iban_et.setTextColor(Objects.requireNonNull(getContext()).getResources().getColor(R.color.gray_d));
                        iban_et.setBackground(getContext().getDrawable(R.drawable.box_solid_gray_a3_r30));
                        error_iban.setText("");
                        btn_confirm_iban.setVisibility(View.VISIBLE);
                        rl_name_family.setVisibility(View.GONE);
                        rl_reference.setVisibility(View.GONE);
                    }
                }
            }
        });
        name_family_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The watcher is removed while it runs and added back at the end. Any text change
                // made during handling would therefore not re-enter it.
                name_family_et.removeTextChangedListener(this);
                String name_family = name_family_et.getText().toString();
                // The rules: name longer than 4 characters and reference longer than 2. For
                // example, "Ali R" (5 characters) with reference "abc" posts true and saves both.
                // "Ali" shows the name error and posts false.
                if(iban_verify_state == 1) {
                    if (name_family.length() > 4) {
                        error_name_family.setText("");
                        String reference = reference_et.getText().toString();
                        if (reference.length() > 2) {
                            EventBus.getDefault().post(new BuyHavReceiverPersonalBtnAct(true));
                            // These keys are read later by Receiver.submit_havale. They are
                            // written only when both fields pass, so a failed edit leaves the last
                            // saved values in place.
                            SharedPreferences.Editor editor = setting.edit();
                            editor.putString("name_family", name_family);
                            editor.putString("reference", reference);
                            editor.apply();
                        } else {
                            EventBus.getDefault().post(new BuyHavReceiverPersonalBtnAct(false));
                        }
                    } else {
                        error_name_family.setText("نام و نام خانوادگی حداقل باید 5 کاراکتر باشد");
                        EventBus.getDefault().post(new BuyHavReceiverPersonalBtnAct(false));
                    }
                }
                name_family_et.addTextChangedListener(this);
            }
        });
        reference_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Same flow as the name watcher with the roles swapped: here the reference is
                // checked first, and then the name already in its field.
                reference_et.removeTextChangedListener(this);
                String reference = reference_et.getText().toString();
                // Edits made while the IBAN is not verified change nothing, neither the error text
                // nor the Next state.
                if(iban_verify_state == 1) {
                    if (reference.length() > 2) {
                        error_reference.setText("");
                        String name_family = name_family_et.getText().toString();
                        if (name_family.length() > 4) {
                            EventBus.getDefault().post(new BuyHavReceiverPersonalBtnAct(true));
                            SharedPreferences.Editor editor = setting.edit();
                            editor.putString("name_family", name_family);
                            editor.putString("reference", reference);
                            editor.apply();
                        } else {
                            EventBus.getDefault().post(new BuyHavReceiverPersonalBtnAct(false));
                        }
                    } else {
                        error_reference.setText("رفرنس حداقل باید 3 کاراکتر باشد");
                        EventBus.getDefault().post(new BuyHavReceiverPersonalBtnAct(false));
                    }
                }
                reference_et.addTextChangedListener(this);
            }
        });
        rl_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the help sheet with the key "select_personal" under the tag "contact".
                BotShtBuyHelp helpSheet = BotShtBuyHelp.newInstance("select_personal");
                helpSheet.show(Objects.requireNonNull(getFragmentManager()), "contact");
            }
        });

        return view;
    }

    /**
     * Sends the request in the background and handles its reply on the UI thread. Any exception,
     * including a missing JSON key or an empty bic_candidates array, is only printed, and the UI
     * is left as it was.
     */
    private void check_iban(String iban){
        ApiAccess api = new ApiAccess(getContext());
        HashMap<String, String> params = new HashMap<>();
        params.put("command", "validate_iban");
        params.put("iban", iban);
        params.put("user_id", user_id);
        String rec_url = "https://api.example/app/api/v3/api.php";
        api.makeHttpRequest(rec_url, "POST", params, json -> {
            // The reply can arrive after this fragment has been detached. Returning early then
            // avoids touching views and a null context.
            if (!isAdded()) return;
            try {
                Log.e("validate_iban", String.valueOf(json));
                // Any "result" other than "passed" leads to the red error styling.
                if (json.getString("result").equals("passed")){
                    iban_et.setTextColor(Objects.requireNonNull(getContext()).getResources().getColor(R.color.gray_d));
                    iban_et.setBackground(getContext().getDrawable(R.drawable.box_solid_gray_a3_r30));
                    error_iban.setText("");
                    // The state is verified from here on, but the name and reference sections stay
                    // hidden until the ReceiverBankInfo_Personal event reveals them.
                    iban_verify_state = 1;
                    String iban_res = json.getString("iban");
                    String bank = json.getString("bank");
                    String bank_address = json.getString("bank_address");
                    // The whole candidate array is stored as its JSON text, while only the first
                    // entry's "bic" becomes the stored bic.
                    JSONArray bic_candidates_array = json.getJSONArray("bic_candidates");
                    String bic = bic_candidates_array.getJSONObject(0).getString("bic");
                    SharedPreferences.Editor editor = setting.edit();
                    editor.putString("iban",iban_res);
                    editor.putString("bank",bank);
                    editor.putString("bank_address",bank_address);
                    editor.putString("bic_candidates",String.valueOf(bic_candidates_array));
                    editor.putString("bic",bic);
                    // Marks the stored receiver as a person. Receiver.submit_havale sends this as
                    // person_company.
                    editor.putString("person_company","person");
                    editor.apply();
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    // The dialog gets the IBAN as the server returned it, not as typed. That
                    // returned value is what later becomes iban_accepted.
                    DialogFragment receiverBankInfo = ReceiverBankInfo.newInstance("personal",iban_res,bank,bank_address,bic);
                    receiverBankInfo.show(transaction,"about");
                    receiverBankInfo.setCancelable(true);
                } else {
                    iban_et.setTextColor(Objects.requireNonNull(getContext()).getResources().getColor(R.color.red_b));
                    iban_et.setBackground(getContext().getDrawable(R.drawable.box_solid_red_a3_r30));
                    error_iban.setText("شماره IBAN تایید نشد! لطفا اصلاح نمایید");
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Events are received only between onStart and onStop. Events posted while this fragment
        // is stopped are not delivered to it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BuyHBotShtContactsBus event){
        iban_et.setText(event.iban);
        name_family_et.setText(event.name);
        EventBus.getDefault().post(new DismissBotShtContactsBus());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ReceiverBankInfo_Personal event){
        iban_et.setBackground(getResources().getDrawable(R.drawable.box_solid_green_r30));
        iban_accepted = event.iban_res;
        btn_confirm_iban.setVisibility(View.GONE);
        rl_name_family.setVisibility(View.VISIBLE);
        rl_reference.setVisibility(View.VISIBLE);
    }

    private void init(){
        img_contacts = view.findViewById(R.id.img_contacts);
        iban_et = view.findViewById(R.id.iban_et);
        name_family_et = view.findViewById(R.id.name_family_et);
        btn_confirm_iban = view.findViewById(R.id.btn_confirm_iban);
        error_iban = view.findViewById(R.id.error_iban);
        rl_name_family = view.findViewById(R.id.rl_name_family);
        rl_reference = view.findViewById(R.id.rl_reference);
        rl_help = view.findViewById(R.id.rl_help);
        reference_et = view.findViewById(R.id.reference_et);
        error_name_family = view.findViewById(R.id.error_name_family);
        error_reference = view.findViewById(R.id.error_reference);
        // Both animators are loaded once per view creation and retargeted onto the contacts icon
        // on each tap.
        reduce_size = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.reduce_size);
        regain_size =(AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.regain_size);
        setting = PreferenceManager.getDefaultSharedPreferences(getContext());
        user_id = setting.getString("user_id","-1");
    }

}
