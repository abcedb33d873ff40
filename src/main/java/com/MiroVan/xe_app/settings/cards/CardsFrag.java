/*
 * Shows a user's saved bank cards in a horizontal carousel with their transactions, plus a form
 * that adds or edits a card, all driven by JSON replies to POST requests. card() loads cards and
 * transactions and rebuilds both lists. The submit, edit and delete requests each call card()
 * again on success, so the screen follows the server. EventBus messages open a card's flippable
 * detail view, fill the form for editing, delete a card or step back, and the fragment posts its
 * current page number on the bus. Fields such as back_btn_state, card_detail_st, bank_enum and the
 * transaction lists carry state between these handlers, which receive events only between onStart
 * and onStop.
 */
package com.MiroVan.xe_app.settings.cards;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.MiroVan.xe_app.ApiAccess;
import com.MiroVan.xe_app.R;
import com.MiroVan.xe_app.buy_havale.buy.BotShtBuyHelp;
import com.MiroVan.xe_app.eventbus.CardsAdapterDeleteCard;
import com.MiroVan.xe_app.eventbus.CardsAdapterEditCard;
import com.MiroVan.xe_app.eventbus.CardsFragBackBtnManage;
import com.MiroVan.xe_app.eventbus.CardsFragBackPressedBus;
import com.MiroVan.xe_app.eventbus.CardsFragBus;
import com.MiroVan.xe_app.remote_config.database_remote;
import com.MiroVan.xe_app.settings.adapter_trans;
import com.MiroVan.xe_app.settings.datamodelTrans;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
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

/**
 * Every method below reads view fields that init() fills from the layout inflated in onCreateView,
 * so nothing here works before that inflate has run.
 */
public class CardsFrag extends Fragment {


    private View view;
    private DiscreteScrollView itemPicker;
    private RelativeLayout btn_add;
    private RelativeLayout btn_back;
    private RequestQueue requestQueue;
    /**
     * Cards parsed from the last successful load; card() clears and refills this same list, then
     * hands it to a new carousel adapter.
     */
    private List<datamodelCards> datamodels = new ArrayList();
    private static final String TAG = "MyTag";
    private RecyclerView transactions_recyclerview;
    /**
     * Every transaction from the last load that had cards; the detail view filters it by card
     * number.
     */
    private List<datamodelTrans> datamodels_trans = new ArrayList<>();
    /**
     * After card() parses transactions, this field points at the same list object as
     * datamodels_trans, not a copy. It feeds the full list shown by card() and hide_card_detail().
     */
    private List<datamodelTrans> datamodels_trans_total = new ArrayList<>();
    /**
     * Transactions of the card open in detail, cleared and refilled on each CardsFragBus event.
     */
    private List<datamodelTrans> datamodels_trans_part = new ArrayList<>();
    private RelativeLayout trans_rl;
    private TextView no_value;
    private View adjuster;

    private Animation slide_out_left;
    private Animation slide_in_left;
    private Animation slide_out_right;
    private Animation slide_in_right;
    private Animation scale_up_width;
    private Animation slide_up;
    private Animation slide_down;
    private FrameLayout card_front_back;

    /**
     * Logo images are loaded from this base plus a bank name and ".png", using the enum's string
     * form in the form and event.bank in the detail view.
     */
    private String pic_base_url = "https://api.example/mobile/api/v3/assets/carts/";
    private View mCardBackLayout;
    private View mCardFrontLayout;
    private AnimatorSet mSetRightOut;
    private AnimatorSet mSetLeftIn;
    /**
     * Starts true, so the first flipCard call, made by a detail event, turns the back away and the
     * front in; hide_card_detail sets it true again for the next opening.
     */
    private boolean mIsBackVisible = true;
    private TextView card_num;
    private RelativeLayout rl_top;
    private CardView card_detail;
    /**
     * True while a single card's detail is shown; swipes and show_all_cards close the detail only
     * while it is set.
     */
    private boolean card_detail_st = false;
    private RelativeLayout rl_top_back;
    private TextView card_num_back;
    private TextView tv_bank_name;
    private RelativeLayout rl_top_empty;
    private EditText shaba_num;
    private EditText user_name;
    private EditText card_num_empty;
    private ImageView logo_img;
    private ImageView logo_img_empty;
    private NestedScrollView nested_not_row;
    private LinearLayout ll_card_exists;
    private TextView desc;
    private RelativeLayout rl_help;
    private TextView empty_card_desc;
    private Button btn_add_new_card;
    /**
     * Result of the last bank lookup from the typed or edited number; its string form is sent as
     * bank_name and names the logo file.
     */
    private BankEnum bank_enum;
    private TextView error_card_submit;
    private SharedPreferences setting;
    /**
     * 1 when the last lookup found a bank other than BankEnum.Na, else 0; the submit button
     * refuses to send while it is 0.
     */
    private int bank_card_verified = 0;
    private TextView tv_card_id;
    private TextView show_all_cards;
    /**
     * Card count from the last successful load; the add button opens the form only while it is
     * below 4.
     */
    private int cards_num = 0;
    /**
     * Set to cards_num on each successful load and lowered by one when a delete succeeds.
     */
    private int remained_cards = 0;
    /**
     * Page in view: 0 the card list, 1 the add form, 2 a card's detail, 3 the edit form, 4 the
     * form for a first card when none exist. rl_help picks its help topic from it.
     */
    private int back_btn_state = 0;
    /**
     * Carousel position reported by the picker listener; -1 until the first change.
     */
    private int current_position = -1;
    /**
     * 16 digits plus 3 dividers make 19 characters, as in "1234 5678 9012 3456".
     */
    private static final int TOTAL_SYMBOLS = 19;
    private static final int TOTAL_DIGITS  = 16;
    /**
     * DIVIDER_POSITION comes out as 4, so a divider follows every fourth digit.
     */
    private static final int DIVIDER_MODULO = 5;
    private static final int DIVIDER_POSITION = DIVIDER_MODULO - 1;
    private static final char DIVIDER = ' ';

    public CardsFrag() {
        // Required empty public constructor
    }


    /**
     * init() must run before card(), loadAnimations() and changeCameraDistance(), because all
     * three use the fields it fills. card() only starts a request, so the carousel fills later, in
     * its callback.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        view = inflater.inflate(R.layout.fragment_cards, container, false);
        init();
        card();
        loadAnimations();
        changeCameraDistance();
        // Tapping the large card turns it between its front and back.
        card_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flipCard(card_detail);
            }
        });

        // Swipes in either direction do the same thing: they close the detail view, and only when
        // it is open.
        view.setOnTouchListener(new OnSwipeListener(getActivity()) {
            public void onSwipeRight() {
                if (card_detail_st){
                    hide_card_detail();
                }
            }
            public void onSwipeLeft() {
                if (card_detail_st) {
                    hide_card_detail();
                }
            }
        });


        // Keeps the form's card number in groups of four and recolours the form header, text and
        // logo to match the detected bank.
        card_num_empty.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String str = s.toString();
                // setText calls afterTextChanged again, so the listener is removed first; without
                // this the watcher would react to its own change and recurse.
                card_num_empty.removeTextChangedListener(this);
                    // Only digits are kept, at most 16, and then regrouped: pasting
                    // "1234-5678-9012" gives "1234 5678 9012".
                    card_num_empty.setText(buildCorrectString(getDigitArray(str,TOTAL_DIGITS),DIVIDER_POSITION,DIVIDER));
                // Reformatting can change the length, so the cursor is put back at the end of the
                // new text.
                card_num_empty.setSelection(card_num_empty.getText().toString().length());
                // str is the text before it is reformatted. Once it holds the first six digits,
                // typed or pasted, the bank is looked up on every change, so the colours, logo
                // and bank name follow the number's current prefix.
                if (str.replaceAll("[^0-9]", "").length() >= 6) {
                    bank_enum = BankEnum.getBankEnumByCardNumber(str);

                    String bank_name = BankEnum.getBankNameByBankEnum(bank_enum);

                    // Banks without a case below, BankEnum.Na included, keep this default
                    // background and white text.
                    String colorPicker = "#0071bd";
                    String color_txt = "#ffffff";

                    switch (bank_enum.toString()){


                        case "Sepah":
                            colorPicker ="#e9a230";
                            break;
                        case "PostBank":
                            colorPicker ="#00843E";
                            break;
                        case "Tejarat":
                            colorPicker ="#4DB1AE";
                            break;
                        case "Saman":
                            colorPicker ="#3ebde4";
                            break;
                        case "RefahWorkers":
                            colorPicker ="#004773";
                            break;
                        case "Maskan":
                            colorPicker ="#BE863D";
                            break;
                        case "Saderat":
                            colorPicker ="#025c9a";
                            break;
                        case "ImproveCredential":
                            colorPicker ="#5698a7";
                            break;
                        case "Pasrgad":
                            colorPicker ="#000605";
                            break;
                        case "Tat":
                            colorPicker ="#7B8AB6";
                            break;
                        case "Ghavamin":
                            colorPicker ="#E7EFF1";
                            break;
                        case "Mellat":
                            colorPicker ="#E7B5B5";
                            // Mellat is the only case that also changes the text colour.
                            color_txt ="#000000";
                            break;
                        case "Resalat":
                            colorPicker ="#1F61B4";
                            break;
                        case "Ayande":
                            colorPicker ="#C28810";
                            break;
                        case "Industry":
                            colorPicker ="#A98B55";
                            break;
                        case "EgtesadNovin":
                            colorPicker ="#C466A7";
                            break;
                        case "Sina":
                            colorPicker ="#C89609";
                            break;
                        case "Hekmat":
                            colorPicker ="#0158A5";
                            break;
                        case "Dey":
                            colorPicker ="#008890";
                            break;
                        case "Entrepreneur":
                            colorPicker ="#F8F8F8";
                            break;
                        case "CooperationImprove":
                            colorPicker ="#2DDADC";
                            break;
                        case "MeherIran":
                            colorPicker ="#77B524";
                            break;
                        case "Ansar":
                            colorPicker ="#AFADAE";
                            break;
                        case "Capital":
                            colorPicker ="#4B3384";
                            break;
                        case "City":
                            colorPicker ="#B22E30";
                            break;
                        case "Parsian":
                            colorPicker ="#6D0002";
                            break;
                        case "IranZamin":
                            colorPicker ="#512574";
                            break;
                        case "SaderatImprove":
                            colorPicker ="#94ce60";
                            break;
                        case "MehrEghtesad":
                            colorPicker ="#BCE4E000";
                            break;
                        case "Agricultural":
                            colorPicker ="#d2ca7c";
                            break;
                        case "Travel":
                            colorPicker ="#720604";
                            break;
                        case "Kosar":
                            colorPicker ="#802D68";
                            break;
                    }



                    // The colour goes to the header and to all three text fields, so the whole
                    // form matches the detected bank.
                    rl_top_empty.setBackgroundColor(Color.parseColor(colorPicker));
                    user_name.setTextColor(Color.parseColor(color_txt));
                    card_num_empty.setTextColor(Color.parseColor(color_txt));
                    shaba_num.setTextColor(Color.parseColor(color_txt));
                    // The logo file name is the enum's string form plus ".png" under pic_base_url.
                    Glide.with(Objects.requireNonNull(getContext())).load(pic_base_url+bank_enum+".png").fitCenter().into(logo_img_empty);
                    tv_bank_name.setText(bank_name);
                    // Only a known bank lets the form be sent. The value lasts until the next
                    // lookup, so cutting the number below six digits leaves the previous result in
                    // place.
                    if (bank_enum != BankEnum.Na){
                        bank_card_verified = 1;
                    }else {
                        bank_card_verified = 0;
                    }
                }
                // Adding the listener back last means it missed this method's own setText but is
                // active again for the next keystroke.
                card_num_empty.addTextChangedListener(this);
            }
        });

        // The checks run in order and stop at the first failure: 16 digits once spaces are
        // removed, a known bank, then a non-empty name. Only after all three pass is a request
        // chosen.
        btn_add_new_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears any earlier message, so only the current attempt's result shows.
                error_card_submit.setText("");
                if (card_num_empty.getText().toString().replaceAll("\\s+", "").length() == TOTAL_DIGITS) {
                    if (bank_card_verified == 1) {
                        if (user_name.getText().length() != 0) {
                            // The button label chooses the request: btn_add and the no-cards
                            // branch of card() set the add label, and the edit event sets the edit
                            // label.
                            if (btn_add_new_card.getText().equals("ثبت کارت")) {
                                submit_new_card();
                            } else if (btn_add_new_card.getText().equals("ویرایش")) {
                                edit_present_card();
                            }

                        } else {
                            error_card_submit.setText("نام و نام خانوادگی وارد نشده!");
                        }
                    } else {
                        error_card_submit.setText("بانک مشخص نشده است!");
                    }

                } else {
                    error_card_submit.setText("شماره کارت صحیح نیست!");
                }
            }
        });

        // Opens the add form only while fewer than four cards are loaded; at the limit, the button
        // and desc turn red for 5000 ms instead.
        btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (cards_num < 4) {
                    // back_btn_state and the bus message both record the add form as the current
                    // page, which rl_help reads to pick its topic.
                    back_btn_state = 1;
                    btn_add_new_card.setText("ثبت کارت");
                    EventBus.getDefault().post(new CardsFragBackBtnManage(1));
                    nested_not_row.setVisibility(View.VISIBLE);
                    ll_card_exists.setVisibility(View.GONE);
                    desc.setVisibility(View.GONE);
                    // The name field is filled from the stored first and last names joined by a
                    // space; with neither stored, it holds a single space.
                    user_name.setText(setting.getString("name", "")+" "+setting.getString("last_name", ""));

                    // The form text comes from the remote post table under the add-another key
                    // when that table exists, otherwise from the bundled string resource.
                    database_remote my_db = new database_remote(getContext());
                    if (my_db.exists_post_tbl()){
                        String value = my_db.listposts_single("credit_card_add_another").getValue();
                        // The two-argument Html.fromHtml exists only from API 24 (N), so older
                        // devices use the one-argument form.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            empty_card_desc.setText(Html.fromHtml(value, Html.FROM_HTML_MODE_COMPACT));
                        } else {
                            empty_card_desc.setText(Html.fromHtml(value));
                        }
                    }else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            empty_card_desc.setText(Html.fromHtml(getResources().getString(R.string.wallet_not_registered) , Html.FROM_HTML_MODE_COMPACT));
                        } else {
                            empty_card_desc.setText(Html.fromHtml(getResources().getString(R.string.wallet_not_registered)));
                        }
                    }


                } else {
                    btn_add.setBackground(getResources().getDrawable(R.drawable.box_solid_strock_red_4_corner_r15));
                    desc.setText("حداکثر 3 کارت می توان ثبت کرد.");
                    desc.setTextColor(getResources().getColor(R.color.red_b));

                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // After 5000 ms the fragment may be detached, and getResources would
                            // then throw, so the reset is skipped.
                            if (!isAdded()) return;
                            btn_add.setBackground(getResources().getDrawable(R.drawable.box_strock_gray));
                            desc.setText("تراکنش باید از کارت های ثبت شده صورت گیرد");
                            desc.setTextColor(getResources().getColor(R.color.gray_c));
                        }
                    }, 5000);
                }

            }
        });

        // Returns from a card's detail to the full carousel; while the list is already showing it
        // does nothing.
        show_all_cards.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (card_detail_st) {
                    hide_card_detail();
                }
            }
        });

        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Hands the press to the activity's back handling instead of changing views here.
                getActivity().onBackPressed();
            }
        });
        rl_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each page state maps to one help topic shown in a bottom sheet; a state outside
                // 0 to 4 shows nothing.
                if (back_btn_state == 0 ){
                    BotShtBuyHelp help = BotShtBuyHelp.newInstance("cards_all_list");
                    help.show(Objects.requireNonNull(getFragmentManager()), "cards_all_list");
                }else if (back_btn_state == 1){
                    BotShtBuyHelp help = BotShtBuyHelp.newInstance("cards_add_another_card");
                    help.show(Objects.requireNonNull(getFragmentManager()), "cards_add_another_card");
                }else if (back_btn_state == 2){
                    BotShtBuyHelp help = BotShtBuyHelp.newInstance("cards_part_list");
                    help.show(Objects.requireNonNull(getFragmentManager()), "cards_part_list");
                }else if (back_btn_state == 3){
                    BotShtBuyHelp help = BotShtBuyHelp.newInstance("cards_edit_card");
                    help.show(Objects.requireNonNull(getFragmentManager()), "cards_edit_card");
                }else if (back_btn_state == 4){
                    BotShtBuyHelp help = BotShtBuyHelp.newInstance("cards_add_first_card");
                    help.show(Objects.requireNonNull(getFragmentManager()), "cards_add_first_card");
                }
            }
        });

        return view;
    }

    /**
     * Sends the new card with the spaces stripped from its number; user_id falls back to "-1" when
     * none is stored.
     */
    private void submit_new_card() {
        ApiAccess api = new ApiAccess(getContext());
        // Building Parameters

        HashMap<String, String> params = new HashMap<>();
        params.put("command","submit_new_card");
        params.put("user_id",setting.getString("user_id", "-1"));
        params.put("card_num_empty",card_num_empty.getText().toString().replaceAll("\\s+", ""));
        params.put("bank_name",bank_enum.toString());
        params.put("user_name",user_name.getText().toString());
        params.put("shaba_num",shaba_num.getText().toString());
        api.makeHttpRequest("https://api.example/mobile/api/v3/api.php","POST",params, json -> {
            // The reply can arrive after the fragment is gone, so returning early keeps the views
            // and getFragmentManager from being used then.
            if (!isAdded()) return;
            try {
                Log.e("submit_new_card", String.valueOf(json));
                int success = json.getInt("success");
                // Only success 1 is acted on. Status 0 to 2 each put a message under the form; any
                // other status, or any other success value, leaves the screen unchanged.
                if (success == 1){

                    int status = json.getInt("status");
                    switch (status){
                        case 0:
                            error_card_submit.setText("ابتدا احراز هویت کرده و دوباره اقدام نمایید");
                            break;
                        case 1:
                            error_card_submit.setText("این شماره کارت قبلا ثبت شده است!");
                            break;
                        case 2:
                            error_card_submit.setText("متاسفانه خطایی رخ داد، دوباره تلاش کنید!");
                            break;
                        case 3:

                            //successful
                            card();
                            // On status 3, card() has already started a reload, and
                            // WaitAdminValidateDg opens with "add" as a cancelable dialog.
                            FragmentTransaction transaction = getFragmentManager().beginTransaction();
                            DialogFragment dg = WaitAdminValidateDg.newInstance("add");
                            dg.show(transaction, "WaitAdminValidateDg");
                            dg.setCancelable(true);
                            break;
                    }
                }



            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Same request as submit_new_card but with the edit command and a card_id. tv_card_id must
     * already hold the id, and in this class only the CardsAdapterEditCard handler writes it.
     */
    private void edit_present_card() {
        ApiAccess api = new ApiAccess(getContext());
        // Building Parameters

        HashMap<String, String> params = new HashMap<>();
        params.put("command","edit_present_card");
        params.put("user_id",setting.getString("user_id", "-1"));
        params.put("card_num_empty",card_num_empty.getText().toString().replaceAll("\\s+", ""));
        params.put("bank_name",bank_enum.toString());
        params.put("user_name",user_name.getText().toString());
        params.put("shaba_num",shaba_num.getText().toString());
        // card_id is read back from a view, so it is whatever the last edit event wrote there.
        params.put("card_id",tv_card_id.getText().toString());
        api.makeHttpRequest("https://api.example/mobile/api/v3/api.php","POST",params, json -> {
            if (!isAdded()) return;
            try {
                Log.e("edit_present_card", String.valueOf(json));
                int success = json.getInt("success");
                if (success == 1){

                    int status = json.getInt("status");
                    switch (status){
                        case 0:
                            error_card_submit.setText("ابتدا احراز هویت کرده و دوباره اقدام نمایید");
                            break;
                        case 1:
                            error_card_submit.setText("چنین شماره کارتی برای شما ثبت نشده است!!");
                            break;
                        case 2:
                            error_card_submit.setText("متاسفانه خطایی رخ داد، دوباره تلاش کنید!");
                            break;
                        case 3:

                            // Status 3 reloads the list and opens the same dialog as adding, this
                            // time with "edit".
                            card();
                            FragmentTransaction transaction = getFragmentManager().beginTransaction();
                            DialogFragment dg = WaitAdminValidateDg.newInstance("edit");
                            dg.show(transaction, "WaitAdminValidateDg");
                            dg.setCancelable(true);
                            break;
                    }
                }



            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Undoes the detail view: the carousel and add button slide back in, the flip card is hidden,
     * and the transaction list returns to every transaction.
     */
    private void hide_card_detail() {
        adjuster.setVisibility(View.GONE);
        btn_add.setVisibility(View.VISIBLE);
        itemPicker.setVisibility(View.VISIBLE);
        card_front_back.setVisibility(View.INVISIBLE);
        mCardBackLayout.setVisibility(View.INVISIBLE);
        mCardFrontLayout.setVisibility(View.INVISIBLE);

        btn_add.startAnimation(slide_in_left);
        itemPicker.startAnimation(slide_in_right);
        // Resetting to true makes the next detail event's flip bring the front into view,
        // whichever side was showing when the detail closed.
        mIsBackVisible = true;
        card_detail_st = false;
        trans_rl.startAnimation(slide_down);

        // A new adapter over datamodels_trans_total replaces the filtered one from the detail
        // view; an empty list shows the no-transactions text instead.
        transactions_recyclerview.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter_trans adapter = new adapter_trans(getContext(),datamodels_trans_total);
        if (adapter.getItemCount() == 0) {
            no_value.setVisibility(View.VISIBLE);
            no_value.setText("هنوز هیچ تراکنشی انجام نداده اید!");
        }else {
            no_value.setVisibility(View.INVISIBLE);
        }
        transactions_recyclerview.setAdapter(adapter);
    }

    /**
     * Looks up each view once and stores it in a field. The views belong to the layout inflated in
     * onCreateView, so this must follow that inflate.
     */
    private void init() {
        btn_back = view.findViewById(R.id.btn_back);
        itemPicker = view.findViewById(R.id.item_picker);
        // During onCreateView the fragment is attached, so requireNonNull finds a context here.
        requestQueue = Volley.newRequestQueue(Objects.requireNonNull(getContext()));
        btn_add = view.findViewById(R.id.btn_add);
        card_front_back = view.findViewById(R.id.card_front_back);
        card_detail = view.findViewById(R.id.card_detail);
        // The flip card starts hidden; only a detail event shows it.
        card_front_back.setVisibility(View.INVISIBLE);
        logo_img = view.findViewById(R.id.logo_img);
        card_num = view.findViewById(R.id.card_num);
        rl_top = view.findViewById(R.id.rl_top);
        mCardBackLayout = view.findViewById(R.id.card_back);
        mCardFrontLayout = view.findViewById(R.id.card_front);
        rl_top_back = view.findViewById(R.id.rl_top_back);
        card_num_back = view.findViewById(R.id.card_num_back);
        transactions_recyclerview = view.findViewById(R.id.transactions_recyclerview);
        trans_rl = view.findViewById(R.id.trans_rl);
        no_value = view.findViewById(R.id.no_value);
        adjuster = view.findViewById(R.id.adjuster);
        tv_bank_name = view.findViewById(R.id.tv_bank_name);
        rl_top_empty = view.findViewById(R.id.rl_top_empty);
        shaba_num = view.findViewById(R.id.shaba_num);
        user_name = view.findViewById(R.id.user_name);
        card_num_empty = view.findViewById(R.id.card_num_empty);
        logo_img_empty = view.findViewById(R.id.logo_img_empty);
        nested_not_row = view.findViewById(R.id.nested_not_row);
        ll_card_exists = view.findViewById(R.id.ll_card_exists);
        desc = view.findViewById(R.id.desc);
        rl_help = view.findViewById(R.id.rl_help);
        empty_card_desc = view.findViewById(R.id.empty_card_desc);
        btn_add_new_card = view.findViewById(R.id.btn_add_new_card);
        error_card_submit = view.findViewById(R.id.error_card_submit);
        tv_card_id = view.findViewById(R.id.tv_card_id);
        show_all_cards = view.findViewById(R.id.show_all_cards);
        // The default shared preferences supply user_id, name and last_name to the requests and to
        // the form.
        setting = PreferenceManager.getDefaultSharedPreferences(getContext());

    }
    /**
     * Loads the slide animations and the two animator sets for the flip. The sets are reused, and
     * flipCard retargets them before each start.
     */
    private void loadAnimations() {
        slide_out_left = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_left);
        slide_in_left = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_left);
        slide_out_right = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_right);
        slide_in_right = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_right);
        scale_up_width = AnimationUtils.loadAnimation(getContext(), R.anim.scale_up_width);
        slide_up = AnimationUtils.loadAnimation(getContext(), R.anim.slide_up);
        slide_down = AnimationUtils.loadAnimation(getContext(), R.anim.slide_down);
        mSetRightOut =
                (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.flip_front);
        mSetLeftIn = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.flip_back);
    }

    /**
     * Moves the camera back for the rotation of both card faces; 8000 is scaled by screen density,
     * so a density of 2.0 gives 16000.
     */
    private void changeCameraDistance() {
        int distance = 8000;
        float scale = getResources().getDisplayMetrics().density * distance;
        mCardFrontLayout.setCameraDistance(scale);
        mCardBackLayout.setCameraDistance(scale);
    }
    /**
     * Starts both animator sets together, one turning the visible side away and one turning the
     * other side in, then toggles mIsBackVisible; the view argument is not read.
     */
    private void flipCard(View view) {

        if (!mIsBackVisible) {
            mSetRightOut.setTarget(mCardFrontLayout);
            mSetLeftIn.setTarget(mCardBackLayout);
            mSetRightOut.start();
            mSetLeftIn.start();
            mIsBackVisible = true;
        } else {
            mSetRightOut.setTarget(mCardBackLayout);
            mSetLeftIn.setTarget(mCardFrontLayout);
            mSetRightOut.start();
            mSetLeftIn.start();
            mIsBackVisible = false;
        }
    }

    /**
     * Loads cards and transactions and rebuilds the carousel and transaction list from them;
     * onCreateView and the success paths of submit, edit and delete all call it.
     */
    private void card() {
        ApiAccess api = new ApiAccess(getContext());
        // Building Parameters

        HashMap<String, String> params = new HashMap<>();
        params.put("command","cards");
        params.put("user_id",setting.getString("user_id", "-1"));
        api.makeHttpRequest("https://api.example/mobile/api/v3/api.php","POST",params, json -> {
            // Replies that arrive after the fragment is detached are dropped before any view is
            // touched.
            if (!isAdded()) return;
            try {
                Log.e("request_card", String.valueOf(json.opt("success")));
                int success = json.getInt("success");
                if (success == 1){

                    // cards_num decides the page: above zero shows the carousel, zero shows the
                    // first-card form with back_btn_state 4.
                    cards_num = json.getInt("cards_num");
                    remained_cards = cards_num;
                    if (cards_num > 0){
                        JSONArray cards = json.getJSONArray("cards");
                        nested_not_row.setVisibility(View.GONE);
                        ll_card_exists.setVisibility(View.VISIBLE);
                        desc.setVisibility(View.VISIBLE);
                        rl_help.setVisibility(View.VISIBLE);
                        // The list is cleared before parsing, so a reload replaces the old entries
                        // instead of appending to them.
                        datamodels.clear();

                        for (int i = 0; i < cards.length(); i++) {
                            datamodelCards card = new datamodelCards();
                            // Each card has its own try, so an entry with a missing or mistyped
                            // field is skipped and the rest still load.
                            try {
                                // Parsing each card and adding it to the list
                                JSONObject obj = cards.getJSONObject(i);
                                card.setCard_name(obj.getString("name_fname"));
                                card.setCard_number(obj.getString("cardNumber"));
                                card.setCard_bank(obj.getString("bank"));
                                card.setShaba_code(obj.getString("shaba_code"));
                                card.setStatus(obj.getInt("status"));
                                card.setCard_id(obj.getString("id"));
                                datamodels.add(card);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // Transactions are read only when the user has cards; with none, the
                        // transaction lists keep what they held.
                        JSONArray trans = json.getJSONArray("trans");
                        datamodels_trans.clear();

                        for (int i = 0; i < trans.length(); i++) {
                            datamodelTrans transaction = new datamodelTrans();
                            try {
                                // Parsing each transaction and adding it to the list
                                JSONObject obj = trans.getJSONObject(i);
                                transaction.setValue(obj.getString("request_value"));
                                transaction.setType(obj.getString("req_type"));
                                transaction.setCard_number(obj.getString("card_num"));
                                transaction.setTime(obj.getString("time_stmp"));
                                transaction.setState(obj.getInt("state"));
                                datamodels_trans.add(transaction);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // Points datamodels_trans_total at the same list object, so a later clear
                        // of datamodels_trans also empties it.
                        datamodels_trans_total = datamodels_trans;
                    }else {
                        // With no cards, the form opens in add mode, showing the text stored under
                        // the first-card key.
                        back_btn_state = 4;
                        btn_add_new_card.setText("ثبت کارت");
                        nested_not_row.setVisibility(View.VISIBLE);
                        ll_card_exists.setVisibility(View.GONE);
                        desc.setVisibility(View.GONE);
                        user_name.setText(setting.getString("name", "")+" "+setting.getString("last_name", ""));

                        database_remote my_db = new database_remote(getContext());
                        if (my_db.exists_post_tbl()){
                            String value = my_db.listposts_single("credit_card_submit_empty").getValue();
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                empty_card_desc.setText(Html.fromHtml(value, Html.FROM_HTML_MODE_COMPACT));
                            } else {
                                empty_card_desc.setText(Html.fromHtml(value));
                            }
                        }else {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                empty_card_desc.setText(Html.fromHtml(getResources().getString(R.string.wallet_not_registered) , Html.FROM_HTML_MODE_COMPACT));
                            } else {
                                empty_card_desc.setText(Html.fromHtml(getResources().getString(R.string.wallet_not_registered)));
                            }
                        }
                    }

                }



            } catch (Exception e) {
                // Any failure inside the block, such as a reply without the expected keys, shows a
                // toast; the views below are still rebuilt from whatever the lists hold.
                e.printStackTrace();
                Toast.makeText(getContext(), "خطا در دریافت اطلاعات از سرور! دوباره تلاش کنید.", Toast.LENGTH_SHORT).show();
            }


            // This part runs after every reply that reaches the fragment while it is attached,
            // whatever its success value, so the carousel and transaction list always match the
            // current lists.
            itemPicker.setOrientation(DSVOrientation.HORIZONTAL);

            // Keeps current_position at the centred card's index.
            itemPicker.addOnItemChangedListener(new DiscreteScrollView.OnItemChangedListener<RecyclerView.ViewHolder>() {
                @Override
                public void onCurrentItemChanged(@Nullable RecyclerView.ViewHolder viewHolder, int pos) {
                    current_position = pos;
                }
            });

            // A new adapter is set on each load, so the carousel shows datamodels as just parsed.
            itemPicker.setAdapter(new CardsAdapter(datamodels,getContext()));
            itemPicker.setItemTransitionTimeMillis(DiscreteScrollViewOptions.getTransitionTime());
            // Four off-screen items stay laid out, and the cards at the sides shrink to 0.8 of
            // full size.
            itemPicker.setOffscreenItems(4);
            itemPicker.setItemTransformer(new ScaleTransformer.Builder()
                    .setMinScale(0.8f)
                    .build());

            transactions_recyclerview.setLayoutManager(new LinearLayoutManager(getContext()));
            adapter_trans adapter = new adapter_trans(getContext(),datamodels_trans_total);

            // An empty transaction list shows a message in no_value instead of a blank area.
            if (adapter.getItemCount() == 0) {
                no_value.setVisibility(View.VISIBLE);
                no_value.setText("هنوز هیچ تراکنشی انجام نداده اید!");
            }else {
                no_value.setVisibility(View.INVISIBLE);
            }

            transactions_recyclerview.setAdapter(adapter);
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)

    /**
     * Shows the selected card in detail together with its transactions
     */
    public void onMessageEvent(final CardsFragBus event) {
        // The page state and the bus message mark the detail as showing before the animations
        // start, so swipes and show_all_cards can close it during the delay.
        back_btn_state = 2;
        EventBus.getDefault().post(new CardsFragBackBtnManage(2));
        card_detail_st = true;
        // With mIsBackVisible true, this flip brings the front side into view.
        flipCard(card_detail);
        btn_add.startAnimation(slide_out_left);
        itemPicker.startAnimation(slide_out_right);

        trans_rl.startAnimation(slide_up);

        final Handler handler = new Handler();
        // View changes wait 300 ms, so the slide-out animations run on visible views before the
        // carousel and the add button are set GONE.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                btn_add.setVisibility(View.GONE);
                itemPicker.setVisibility(View.GONE);
                card_front_back.setVisibility(View.VISIBLE);
                mCardBackLayout.setVisibility(View.VISIBLE);
                mCardFrontLayout.setVisibility(View.VISIBLE);
                card_front_back.startAnimation(scale_up_width);

                // event.bg_color and event.txt_color go through Color.parseColor, so they must be
                // colour strings such as "#0071bd".
                rl_top.setBackgroundColor(Color.parseColor(event.bg_color));
                rl_top_back.setBackgroundColor(Color.parseColor(event.bg_color));
                Glide.with(getContext()).load(
                        pic_base_url + event.bank + ".png").into(logo_img);
                card_num.setText(buildCorrectString(getDigitArray(event.num,TOTAL_DIGITS),DIVIDER_POSITION,DIVIDER));
                // A shaba code of five characters or fewer counts as absent, and a message is
                // shown instead.
                if (event.shaba_code.length() > 5){
                    card_num_back.setText(event.shaba_code);
                }else {
                    card_num_back.setText("کد شبا برای این کارت تعریف نشده است.");
                }

                card_num.setTextColor(Color.parseColor(event.txt_color));
                adjuster.setVisibility(View.VISIBLE);
                // Only transactions whose card number equals event.num are kept; this is plain
                // string equality, so both must be written the same way.
                datamodels_trans_part.clear();
                for (int i = 0; i < datamodels_trans.size(); i++) {
                    if (datamodels_trans.get(i).getCard_number().equals(event.num)){
                        datamodels_trans_part.add(datamodels_trans.get(i));
                    }
                }

                transactions_recyclerview.setLayoutManager(new LinearLayoutManager(getContext()));
                adapter_trans adapter = new adapter_trans(getContext(),datamodels_trans_part);

                if (adapter.getItemCount() == 0) {
                    no_value.setVisibility(View.VISIBLE);
                    no_value.setText("تراکنشی توسط این کارت انجام نشده است!");
                }else {
                    no_value.setVisibility(View.INVISIBLE);
                }

                transactions_recyclerview.setAdapter(adapter);

            }
        }, 300);



    }

    @Subscribe(threadMode = ThreadMode.MAIN)

    public void onMessageEvent(final CardsAdapterEditCard event) {
        back_btn_state = 3;
        EventBus.getDefault().post(new CardsFragBackBtnManage(3));
        nested_not_row.setVisibility(View.VISIBLE);
        ll_card_exists.setVisibility(View.GONE);
        desc.setVisibility(View.GONE);
        user_name.setText(event.name);
        shaba_num.setText(event.shaba);
        // setText also runs the card-number watcher, which reformats the number and does its own
        // bank lookup.
        card_num_empty.setText(event.number);
        // This bank text is replaced a few lines below by the name from the lookup.
        tv_bank_name.setText(event.bank);
        tv_card_id.setText(event.id);

        bank_enum = BankEnum.getBankEnumByCardNumber(event.number);

        String bank_name = BankEnum.getBankNameByBankEnum(bank_enum);

        String colorPicker = "#0071bd";
        String color_txt = "#ffffff";

        switch (bank_enum.toString()){


            case "Sepah":
                colorPicker ="#e9a230";
                break;
            case "PostBank":
                colorPicker ="#00843E";
                break;
            case "Tejarat":
                colorPicker ="#4DB1AE";
                break;
            case "Saman":
                colorPicker ="#3ebde4";
                break;
            case "RefahWorkers":
                colorPicker ="#004773";
                break;
            case "Maskan":
                colorPicker ="#BE863D";
                break;
            case "Saderat":
                colorPicker ="#025c9a";
                break;
            case "ImproveCredential":
                colorPicker ="#5698a7";
                break;
            case "Pasrgad":
                colorPicker ="#000605";
                break;
            case "Tat":
                colorPicker ="#7B8AB6";
                break;
            case "Ghavamin":
                colorPicker ="#E7EFF1";
                break;
            case "Mellat":
                colorPicker ="#E7B5B5";
                color_txt ="#000000";
                break;
            case "Resalat":
                colorPicker ="#1F61B4";
                break;
            case "Ayande":
                colorPicker ="#C28810";
                break;
            case "Industry":
                colorPicker ="#A98B55";
                break;
            case "EgtesadNovin":
                colorPicker ="#C466A7";
                break;
            case "Sina":
                colorPicker ="#C89609";
                break;
            case "Hekmat":
                colorPicker ="#0158A5";
                break;
            case "Dey":
                colorPicker ="#008890";
                break;
            case "Entrepreneur":
                colorPicker ="#F8F8F8";
                break;
            case "CooperationImprove":
                colorPicker ="#2DDADC";
                break;
            case "MeherIran":
                colorPicker ="#77B524";
                break;
            case "Ansar":
                colorPicker ="#AFADAE";
                break;
            case "Capital":
                colorPicker ="#4B3384";
                break;
            case "City":
                colorPicker ="#B22E30";
                break;
            case "Parsian":
                colorPicker ="#6D0002";
                break;
            case "IranZamin":
                colorPicker ="#512574";
                break;
            case "SaderatImprove":
                colorPicker ="#94ce60";
                break;
            case "MehrEghtesad":
                colorPicker ="#BCE4E000";
                break;
            case "Agricultural":
                colorPicker ="#d2ca7c";
                break;
            case "Travel":
                colorPicker ="#720604";
                break;
            case "Kosar":
                colorPicker ="#802D68";
                break;
        }



        rl_top_empty.setBackgroundColor(Color.parseColor(colorPicker));
        user_name.setTextColor(Color.parseColor(color_txt));
        card_num_empty.setTextColor(Color.parseColor(color_txt));
        shaba_num.setTextColor(Color.parseColor(color_txt));
        Glide.with(Objects.requireNonNull(getContext())).load(pic_base_url+bank_enum+".png").fitCenter().into(logo_img_empty);
        tv_bank_name.setText(bank_name);
        if (bank_enum != BankEnum.Na){
            bank_card_verified = 1;
        }else {
            bank_card_verified = 0;
        }
        // This label makes the submit button call edit_present_card.
        btn_add_new_card.setText("ویرایش");

        database_remote my_db = new database_remote(getContext());
        if (my_db.exists_post_tbl()){
            // The form text is stored under the editing key in the remote post table; the bundled
            // string is used when that table is missing.
            String value = my_db.listposts_single("credit_card_edit").getValue();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                empty_card_desc.setText(Html.fromHtml(value, Html.FROM_HTML_MODE_COMPACT));
            } else {
                empty_card_desc.setText(Html.fromHtml(value));
            }
        }else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                empty_card_desc.setText(Html.fromHtml(getResources().getString(R.string.wallet_not_registered) , Html.FROM_HTML_MODE_COMPACT));
            } else {
                empty_card_desc.setText(Html.fromHtml(getResources().getString(R.string.wallet_not_registered)));
            }
        }
    }
    /**
     * Deletes one card on the server. Messages come from Toasts because the form is not showing.
     * On success the list is reloaded, so the carousel and cards_num (the limit) follow the
     * server.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CardsAdapterDeleteCard event) {

        ApiAccess api = new ApiAccess(getContext());
        // Building Parameters

        HashMap<String, String> params = new HashMap<>();
        params.put("command","delete_present_card");
        params.put("user_id",setting.getString("user_id", "-1"));
        // Spaces are stripped from the card number before sending, as in add and edit.
        params.put("card_num_empty",event.number.replaceAll("\\s+", ""));
        params.put("card_id",event.id);
        api.makeHttpRequest("https://api.example/mobile/api/v3/api.php","POST",params, json -> {
            if (!isAdded()) return;
            try {
                Log.e("delete_present_card", String.valueOf(json));
                int success = json.getInt("success");
                if (success == 1){

                    int status = json.getInt("status");
                    switch (status){
                        case 0:
                            Toast.makeText(getContext(),"ابتدا احراز هویت کرده و دوباره اقدام نمایید" , Toast.LENGTH_SHORT).show();
                            break;
                        case 1:
                            Toast.makeText(getContext(),"چنین شماره کارتی برای شما ثبت نشده است!" , Toast.LENGTH_SHORT).show();
                            break;
                        case 2:
                            Toast.makeText(getContext(),"متاسفانه خطایی رخ داد، دوباره تلاش کنید!" , Toast.LENGTH_SHORT).show();
                            break;
                        case 3:

                            // remained_cards falls by one at once; the reload then sets it to the
                            // server's cards_num when its reply succeeds.
                            remained_cards--;
                            card();
                            break;
                    }
                }



            } catch (Exception e) {
                e.printStackTrace();
            }
        });



    }


    /**
     * Copies the first limit digits of s into a fresh array and skips every other character.
     * Unused slots keep the char value 0, which buildCorrectString treats as empty. For "12a3"
     * with limit 16 it returns '1','2','3' followed by thirteen zero chars.
     */
    private char[] getDigitArray(final String s, final int limit) {
        final char[] result = new char[limit];

        int resultIndex = 0;
        // The loop stops once the array is full, so digits past the sixteenth are dropped.
        for (int i = 0; i < s.length() && resultIndex < result.length; i++) {
            final char c = s.charAt(i);
            // Character.isDigit also accepts digits from other scripts, and those are copied
            // unchanged.
            if (Character.isDigit(c)) {
                result[resultIndex] = c;
                resultIndex++;
            }
        }

        return result;
    }

    /**
     * Joins the digits, skipping empty slots, and places the divider after every dividerPosition
     * digits when another digit follows. With dividerPosition 4 and digits 1 to 9 in the first
     * nine slots, dividers follow indexes 3 and 7, giving "1234 5678 9".
     */
    private String buildCorrectString(
            final char[] digits,
            final int dividerPosition,
            final char divider) {

        final StringBuilder formatted = new StringBuilder();

        for (int i = 0; i < digits.length; i++) {
            // A zero char marks an empty slot; the digit '0' is a different char, so zeros in the
            // number are kept.
            if (digits[i] != 0) {
                formatted.append(digits[i]);
                // The test i < digits.length - 1 stops a trailing divider after the final slot, and
                // a divider only goes before a digit, so a deleted space is not put back.
                // The test i > 0 only matters when dividerPosition is 1.
                if ((i > 0) && (i < (digits.length - 1)) && digits[i + 1] != 0 &&
                        (((i + 1) % dividerPosition) == 0)) {
                    formatted.append(divider);
                }
            }
        }

        return formatted.toString();
    }

    /**
     * Registers for bus events while started; by then onCreateView has filled the views the
     * subscribers use.
     */
    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        // Pairs with the register in onStart, so no event reaches the fragment while it is
        // stopped.
        EventBus.getDefault().unregister(this);
        super.onStop();
        // Cancels the requests in this queue tagged with TAG; the null check covers a stop before
        // init ran.
        if (requestQueue != null) {
            requestQueue.cancelAll(TAG);
        }
    }
    /**
     * Handles a back press for the page given in the event: 1 and 3 bring back the card list and
     * help button, 2 closes the detail, and any other value changes nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CardsFragBackPressedBus event) {
        switch (event.page){
            case 1:
                nested_not_row.setVisibility(View.GONE);
                ll_card_exists.setVisibility(View.VISIBLE);
                desc.setVisibility(View.VISIBLE);
                rl_help.setVisibility(View.VISIBLE);
                break;
            case 2:
                hide_card_detail();
                break;
            case 3:
                nested_not_row.setVisibility(View.GONE);
                ll_card_exists.setVisibility(View.VISIBLE);
                desc.setVisibility(View.VISIBLE);
                rl_help.setVisibility(View.VISIBLE);
                break;
        }

    }

}
