/*
 * Collects a company receiver's IBAN, company name and reference, checks the IBAN with a server
 * request, and turns the parent's Next button on or off by posting BuyHavReceiverPersonalBtnAct
 * events. The confirm button runs check_iban, which on success stores the bank details in default
 * SharedPreferences, sets iban_verify_state to 1 and opens the ReceiverBankInfo dialog. A later
 * ReceiverBankInfo_Company event records iban_accepted and reveals the name and reference rows.
 * The name and reference watchers enable Next and save both values only while iban_verify_state is
 * 1 and both lengths pass. Editing the IBAN away from iban_accepted drops the state back to 0, and
 * a contacts sheet can fill IBAN and name through another event.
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
import com.MiroVan.xe_app.eventbus.BuyHBotShtCompanyBus;
import com.MiroVan.xe_app.eventbus.BuyHavReceiverPersonalBtnAct;
import com.MiroVan.xe_app.eventbus.BuyHavaleContactsList;
import com.MiroVan.xe_app.eventbus.DismissBotShtContactsBus;
import com.MiroVan.xe_app.eventbus.ReceiverBankInfo_Company;

import java.util.HashMap;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;

/**
 * Both event handlers act on views built in onCreateView, and they receive events only while the
 * fragment is registered between onStart and onStop.
 */
public class Company extends Fragment {

    private View view;
    private ImageView img_contacts;
    private EditText iban_et, name_family_et, reference_et;
    private TextView error_iban, error_name_family, error_reference;
    private Button btn_confirm_iban;
    private RelativeLayout rl_name_family, rl_reference, rl_help;
    /**
     * Loaded once in init and reused; each contacts click retargets them at the icon before
     * starting.
     */
    private AnimatorSet reduce_size, regain_size;
    private SharedPreferences setting;
    /**
     * iban_accepted stays "" until a ReceiverBankInfo_Company event stores the server's IBAN;
     * user_id is replaced from preferences in init.
     */
    private String iban_accepted = "", user_id = "-1";
    /**
     * Holds 0 or 1, where 1 means the server passed the IBAN now in the field; the name and
     * reference watchers do nothing while it is 0.
     */
    private int iban_verify_state = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Must be assigned before init runs, because init reads user_id from it.
        setting = PreferenceManager.getDefaultSharedPreferences(getContext());
        view = inflater.inflate(R.layout.fragment_company, container, false);
        init();

        database_contacts db_contacts = new database_contacts(getContext());
        // The contacts icon is shown only when the contacts table exists and holds at least one
        // row; in every other case it is gone.
        if (db_contacts.exists_post_tbl()){
            if (db_contacts.listposts().size()>0){
                img_contacts.setVisibility(View.VISIBLE);
            }else
                img_contacts.setVisibility(View.GONE);
        }else
            img_contacts.setVisibility(View.GONE);


        img_contacts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Shrinks the icon, then a main-thread Handler restores it after 200 ms. The
                // contacts request below is posted at once and does not wait for the animation.
                reduce_size.setTarget(img_contacts);
                reduce_size.start();

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        regain_size.setTarget(img_contacts);
                        regain_size.start();
                    }
                }, 200);
                EventBus.getDefault().post(new BuyHavaleContactsList("company"));

            } //end of onClick
        }); //end of img_contacts

        btn_confirm_iban.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The length is counted on untrimmed text. Six or more characters go to the
                // server; an empty field shows the missing-IBAN message; 1 to 5 characters, e.g.
                // "IR12", show the invalid message without any request.
                if (iban_et.getText().toString().length()>5){
                    check_iban(iban_et.getText().toString());
                }else if (iban_et.getText().toString().length()==0){
                    error_iban.setText("شماره IBAN وارد نشده است!");
                }else if (iban_et.getText().toString().length()>0){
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
                String iban = iban_et.getText().toString().trim();
                // Any other text, an empty field too, takes Next away until an IBAN passes again.
                if (!iban.equals(iban_accepted)){
                    iban_verify_state = 0;
                    EventBus.getDefault().post(new BuyHavReceiverPersonalBtnAct(false));
                }
                // An empty field changes no view, so the layout stays as it was before clearing.
                if (iban.length()>0){
                    // Retyping exactly the accepted IBAN restores the green box and the two rows
                    // without a new server check, e.g. deleting a character and typing it back.
                    if (iban.equals(iban_accepted)){
                        iban_verify_state = 1;
                        iban_et.setBackground(getResources().getDrawable(R.drawable.box_solid_green_r30));
                        error_iban.setText("");
                        btn_confirm_iban.setVisibility(View.GONE);
                        rl_name_family.setVisibility(View.VISIBLE);
                        rl_reference.setVisibility(View.VISIBLE);
                    }else {
                        // Any other non-empty text brings back the gray box and the confirm button
                        // and hides the rows, so a new check is needed before the name and
                        // reference can be entered.
                        iban_et.setTextColor(getContext().getResources().getColor(R.color.gray_d));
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
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                name_family_et.removeTextChangedListener(this);
                String name_family = name_family_et.getText().toString();
                // Until check_iban has passed for the IBAN shown, iban_verify_state is 0. Typing a
                // name then posts nothing and saves nothing.
                if (iban_verify_state == 1){
                    // Greater than 4 means at least 5 characters; e.g. "Acme" (4) shows the name
                    // error and posts false. The reference must also reach 3 characters before
                    // Next is enabled.
                    if (name_family.length()>4){
                        error_name_family.setText("");
                        String reference = reference_et.getText().toString();
                        if (reference.length()>2){
                            // Both fields complete: enable Next and overwrite the stored
                            // name_family and reference with the current text.
                            EventBus.getDefault().post(new BuyHavReceiverPersonalBtnAct(true));
                            SharedPreferences.Editor editor = setting.edit();
                            editor.putString("name_family",name_family);
                            editor.putString("reference",reference);
                            editor.apply();
                        }else {
                            EventBus.getDefault().post(new BuyHavReceiverPersonalBtnAct(false));
                        }
                    }else {
                        error_name_family.setText("نام شرکت حداقل باید 5 کاراکتر باشد");
                        EventBus.getDefault().post(new BuyHavReceiverPersonalBtnAct(false));
                    }
                }
                name_family_et.addTextChangedListener(this);
            }
        });


        reference_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                reference_et.removeTextChangedListener(this);
                String reference = reference_et.getText().toString();
                // Mirrors the name watcher with the roles swapped. Each watcher shows only its own
                // field's error, so a short name with a valid reference posts false here with no
                // message.
                if (iban_verify_state == 1){
                    if (reference.length()>2){
                        error_reference.setText("");
                        String name_family = name_family_et.getText().toString();
                        if (name_family.length()>4){
                            EventBus.getDefault().post(new BuyHavReceiverPersonalBtnAct(true));
                            SharedPreferences.Editor editor = setting.edit();
                            editor.putString("name_family",name_family);
                            editor.putString("reference",reference);
                            editor.apply();
                        }else {
                            EventBus.getDefault().post(new BuyHavReceiverPersonalBtnAct(false));
                        }
                    }else {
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
                // The help sheet is opened with the "select_company" key.
                BotShtBuyHelp helpSheet = BotShtBuyHelp.newInstance("select_company");
                helpSheet.show(Objects.requireNonNull(getFragmentManager()), "contact");
            }
        });
        return view;
    }

    /**
     * Sends the IBAN with the stored user_id to the server. The request runs in the background,
     * and its reply is handled on the UI thread.
     */
    private void check_iban(String iban) {
        ApiAccess apiAccess = new ApiAccess(getContext());
        String URL= "https://exchange-service.example/api/v3/api.php";

        HashMap<String, String> iban_map = new HashMap<>();
        iban_map.put("command", "validate_iban");
        iban_map.put("iban", iban);
        iban_map.put("user_id", user_id);
        // The reply arrives on the UI thread as a JSON object and is read by the lambda below.
        apiAccess.makeHttpRequest(URL, "POST", iban_map, res_iban -> {
            // The views and getContext() used below need the fragment to be attached, so a reply
            // that arrives after it has detached is dropped.
            if (!isAdded()) return;
            try {
                Log.e("validate_iban", String.valueOf(res_iban));
                String passed = res_iban.getString("result");
                // Any result other than "passed" paints the field red and leaves iban_verify_state
                // unchanged.
                if (passed.equals("passed")) {
                    iban_et.setTextColor(getContext().getResources().getColor(R.color.gray_d));
                    iban_et.setBackground(getContext().getDrawable(R.drawable.box_solid_gray_a3_r30));
                    error_iban.setText("");
                    // The state is set before the detail fields are read. If a key is absent or
                    // bic_candidates is empty, the catch prints the exception; the state stays 1,
                    // but nothing is saved and no dialog opens.
                    iban_verify_state = 1;

                    String iban_res = res_iban.getString("iban");
                    String bank = res_iban.getString("bank");
                    String bank_address = res_iban.getString("bank_address");
                    JSONArray bic_candidates = res_iban.getJSONArray("bic_candidates");
                    // Only the first candidate's bic is stored on its own; the full array is also
                    // saved as a JSON string.
                    String bic = bic_candidates.getJSONObject(0).getString("bic");

                    SharedPreferences.Editor editor = setting.edit();
                    editor.putString("iban",iban_res);
                    editor.putString("bank",bank);
                    editor.putString("bank_address",bank_address);
                    editor.putString("bic_candidates", String.valueOf(bic_candidates));
                    editor.putString("bic",bic);
                    // Marks the saved receiver data as belonging to the company form.
                    editor.putString("person_company","company");
                    editor.apply();

                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                    // The dialog is given the IBAN as the server returned it, not as typed.
                    DialogFragment receiverBankInfo = ReceiverBankInfo.newInstance("company", iban_res, bank, bank_address, bic);
                    receiverBankInfo.show(ft, "about");
                    receiverBankInfo.setCancelable(true);
                } else {
                    iban_et.setTextColor(getContext().getResources().getColor(R.color.red_b));
                    iban_et.setBackground(getContext().getDrawable(R.drawable.box_solid_red_a3_r30));
                    error_iban.setText("شماره IBAN تایید نشد! لطفا اصلاح نمایید");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so each start registers exactly once.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BuyHBotShtCompanyBus event){
        // Setting the IBAN fires the IBAN watcher. If it differs from iban_accepted, the state
        // drops to 0 and the rows hide, so the name watcher that fires next posts and saves
        // nothing. The contacts sheet is then dismissed.
        iban_et.setText(event.iban);
        name_family_et.setText(event.name);
            EventBus.getDefault().post(new DismissBotShtContactsBus());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ReceiverBankInfo_Company event){
        // Stores the server's form of the IBAN; from now on the IBAN watcher compares the trimmed
        // field text against it. iban_verify_state is not touched here, because check_iban has
        // already set it.
        iban_et.setBackground(getResources().getDrawable(R.drawable.box_solid_green_r30));
        iban_accepted = event.iban_res;
        btn_confirm_iban.setVisibility(View.GONE);
        rl_name_family.setVisibility(View.VISIBLE);
        rl_reference.setVisibility(View.VISIBLE);
    }
    private void init() {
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
        reduce_size = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.reduce_size);
        regain_size = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.regain_size);
        // Falls back to "-1" when no user_id is stored; this value is sent with every IBAN check.
        user_id = setting.getString("user_id", "-1");
    }
}
