/*
 * Shows one currency in a bottom sheet with a converter between it and a currency chosen in a
 * horizontal picker, plus buttons for price notifications, a chart and buying. newInstance packs
 * the values into the arguments; onCreateView reads them back, copies the rate list, puts a Toman
 * row valued at from_price at index 0 and wires every listener. The two focus listeners, the two
 * text watchers and the picker's item listener share focus, adapter_position, to_price, from_price
 * and converter_watcher_state. focus picks which field drives the conversion, and
 * converter_watcher_state set to 1 by the picker stops the watchers until a field regains focus or
 * the keyboard opens. The notification toggle keeps subscribed ids as a comma-terminated string in
 * default SharedPreferences and mirrors each removal to a Firebase topic and the server, while
 * other screens are reached by posting EventBus events.
 */
package com.MiroVan.xe_app.home.havale.bottomsheet;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.MiroVan.xe_app.ApiAccess;
import com.MiroVan.xe_app.R;
import com.MiroVan.xe_app.eventbus.ActiveNotificationBus;
import com.MiroVan.xe_app.eventbus.OpenLoginBus;
import com.MiroVan.xe_app.eventbus.HavaleNotifyDatasetChanged;
import com.MiroVan.xe_app.eventbus.MessageEvent;
import com.MiroVan.xe_app.eventbus.OpenBuyHavaleActBus;
import com.MiroVan.xe_app.home.havale.chart.ChartHavale;
import com.MiroVan.xe_app.home.havale.chart.UtilsMarker;
import com.MiroVan.xe_app.home.havale.datamodelHavale;
import com.MiroVan.xe_app.settings.cards.DiscreteScrollViewOptions;
import com.MiroVan.xe_app.settings.verify.VerifyAccount;
import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.firebase.messaging.FirebaseMessaging;
import com.yarolegovich.discretescrollview.DSVOrientation;
import com.yarolegovich.discretescrollview.DiscreteScrollView;
import com.yarolegovich.discretescrollview.transform.ScaleTransformer;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.StringTokenizer;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BottomSheetHavale extends BottomSheetDialogFragment implements Serializable {
    private TextView to_curr_name, from_curr_name;
    private DiscreteScrollView itemPicker;
    private SharedPreferences setting;
    private View view;
    private CircleImageView from_currency, to_currency;
    private ImageView items_bg,arrow_dir,btn_alert;
    private EditText from_edtxt, to_edtxt;
    private View adjuster;
    /**
     * Values read from the arguments in onCreateView; from_price is what one unit of this currency
     * converts to in the Toman row, since that row's value is set to it and the index-0
     * conversions multiply or divide by it.
     */
    private String currency_sign,pic_id,curr_id,max_havale_value,wage_value,from_price,currency_name,country;
    private String notif_currency;
    /**
     * datamodels is the list passed in; datamodel_local is the picker's list, with the Toman row
     * at index 0.
     */
    private List<datamodelHavale> datamodels, datamodel_local;
    /**
     * Value of the picked currency, as text; it stays empty until onCreateView copies from_price
     * into it, and each picker change then sets it.
     */
    private String to_price = "";
    private TextWatcher from_w;
    /**
     * Index of the picked row; 0 is the Toman row and selects the direct from_price formulas.
     */
    private int adapter_position = 0;
    /**
     * 0 lets the text watchers convert; the picker sets 1 before writing the fields itself, and a
     * field gaining focus or the keyboard opening sets 0 again.
     */
    private int converter_watcher_state = 0;
    private ArrayList<String> notif_curr_ids;
    private String user_id,active_st;
    /**
     * Recomputed on each notification click before it is read.
     */
    private boolean not_subscribed = true;
    /**
     * "from", "to" or "", set by the focus listeners; each watcher converts only when focus names
     * its own field, so text that code writes into the other field is not converted back.
     */
    private String focus = "";
    /**
     * 1 shows the buy row and attaches its click handler; any other value hides it.
     */
    private int havale_act=0;
    private RelativeLayout rl_buy_havale;

    // we need this Animation for rotating the arrow sign
    private Animation rotate_180;


    /**
     * Fragments need a public no-argument constructor so the framework can recreate them; all
     * values arrive through the arguments set by newInstance.
     */
    public BottomSheetHavale() {

    }

    /**
     * Stores each value under its own key, from_price under "curr_value", for onCreateView to read
     * back; havale_act is the only int.
     */
    public static BottomSheetHavale newInstance(String currency_sign, String from_price, String currency_name, String country, String curr_id, String pic_id,int havale_act, String wage_value
            , String max_havale_value, List<datamodelHavale> datamodels) {
        BottomSheetHavale bottomSheetFragment = new BottomSheetHavale();
        Bundle args = new Bundle();
        // The cast compiles for any List, but at run time the list object itself must implement
        // Serializable, otherwise it throws ClassCastException.
        args.putSerializable("DESCRIBABLE_KEY", (Serializable) datamodels);
        args.putString("currency_sign", currency_sign);
        args.putString("curr_value", from_price);
        args.putString("currency_name", currency_name);
        args.putString("country", country);
        args.putString("curr_id", curr_id);
        args.putString("pic_id", pic_id);
        args.putString("wage_value", wage_value);
        args.putString("max_havale_value", max_havale_value);
        args.putInt("havale_act", havale_act);
        bottomSheetFragment.setArguments(args);
        return bottomSheetFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A BottomSheetDialogFragment builds a BottomSheetDialog, which is what makes this cast
        // hold.
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                BottomSheetDialog d = (BottomSheetDialog) dialog;
                // design_bottom_sheet is the Material library's id for the sheet container, which
                // BottomSheetBehavior.from needs.
                FrameLayout bottomSheet = d.findViewById(R.id.design_bottom_sheet);
                // expand the bottom sheet fully as soon as it is shown
                BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });
        return dialog;

    }

    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        // view is assigned before init(), which finds its child views in it and loads setting,
        // read a few lines below.
        view = inflater.inflate(R.layout.bottom_sheet_havale, container, false);
        // intialize the UI
        init();

        // initialize the variables that are passed from previous screen
        currency_sign = getArguments().getString("currency_sign");
        // The price travels under the key "curr_value"; Double.parseDouble throws on it when the
        // Toman row is built if it is not numeric.
        from_price = getArguments().getString("curr_value");
        currency_name = getArguments().getString("currency_name");
        country = getArguments().getString("country");
        curr_id = getArguments().getString("curr_id");
        pic_id = getArguments().getString("pic_id");
        havale_act = getArguments().getInt("havale_act");
        wage_value= getArguments().getString("wage_value");
        max_havale_value=getArguments().getString("max_havale_value");

        // Unchecked cast of the list that newInstance put in.
        datamodels = (List<datamodelHavale>) getArguments().getSerializable("DESCRIBABLE_KEY");
        // A copy: the Toman row inserted below and the ad rows the picker drops stay out of the
        // list that the rates list shows.
        datamodel_local=new ArrayList<>(datamodels);
        notif_curr_ids = new ArrayList<>();
        final String email_st = setting.getString("email", "");

        notif_currency = setting.getString("notif_curr_id", "");
        // split drops trailing empty strings, so a stored "3,7," gives ["3","7"]; an empty
        // preference gives one empty string, which equals no real id.
        notif_curr_ids=new ArrayList<>(Arrays.asList(notif_currency.split(",")));

        // we need this loop to set the right image for the notification icon
        for (int i = 0; i < notif_curr_ids.size(); i++) {
            // When the list has entries, the icon ends selected only if some entry equals curr_id:
            // each mismatch before a match sets it unselected, and a match stops the loop.
            if (notif_curr_ids.get(i).equals(curr_id)) {
                btn_alert.setImageResource(R.drawable.notification_selected);
                break;
            } else {
                btn_alert.setImageResource(R.drawable.notification_unselected);
            }
        }

        // listen to notification icon click
        btn_alert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Read again on each click, so the check sees the list as last saved, including
                // the write this handler makes when unsubscribing.
                notif_currency = setting.getString("notif_curr_id", "");
                notif_curr_ids=new ArrayList<>(Arrays.asList(notif_currency.split(",")));

                // not_subscribed is left false only when curr_id is found. Any mismatch after a
                // non-match keeps it true, and a found id stops the loop. not_subscribed starts
                // true, so an empty list means "not subscribed".
                for (int i = 0; i < notif_curr_ids.size(); i++) {
                    if (notif_curr_ids.get(i).equals(curr_id)) {
                        not_subscribed = false;
                        break;
                    } else {
                        not_subscribed = true;
                    }
                }

                // if already subscribed to the selected currency, unsubscribe from it
                if (!not_subscribed) {
                    // The Firebase topic name is the currency id itself.
                    FirebaseMessaging.getInstance().unsubscribeFromTopic(curr_id);
                    // curr_id is a String, so this is remove(Object), dropping the first equal
                    // entry: ["3","7"] without "7" becomes ["3"].
                    notif_curr_ids.remove(curr_id);
                    // This fragment is registered for MessageEvent while started, and a MAIN-mode
                    // subscriber is called directly when the post comes from the main thread, so
                    // onMessageEvent marks the icon selected here; the unselected image set below
                    // must stay after this post.
                    EventBus.getDefault().post(new MessageEvent(""));
                    // Rebuilds the comma-terminated form: ["3"] gives "3,", an empty list gives
                    // "".
                    StringBuilder sb = new StringBuilder();
                    for (int i =0; i < notif_curr_ids.size(); i++) {
                        sb.append(notif_curr_ids.get(i)).append(",");
                    }
                    SharedPreferences.Editor editor = setting.edit();
                    editor.putString("notif_curr_id", sb.toString());
                    editor.apply();
                    btn_alert.setImageResource(R.drawable.notification_unselected);
                    Toast.makeText(getContext(), "اعلان این ارز غیرفعال شد", Toast.LENGTH_SHORT).show();
                    // The server gets the same list string just saved, plus the removed id.
                    update_notifs_list(sb.toString(), curr_id);
                } else {
                    // post the selected id, name and country
                    // so that you can set a subscription price alert in next step
                    EventBus.getDefault().post(new ActiveNotificationBus(curr_id, currency_name, country));
                }
            }
        });

        // When user clicks on charts image
        ImageView show_chart_img = view.findViewById(R.id.show_chart_img);
        show_chart_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // active_st is read once in init, so a change to that preference after the sheet
                // opens is not seen here.
                if(active_st.equals("-1")){
                    Toast.makeText(getContext(), "حساب کاربری شما غیر فعال شده است.", Toast.LENGTH_SHORT).show();
                }else{
                    // This local shadows the user_id field and is read fresh on each click,
                    // whereas the buy handler uses the field loaded in init.
                    String user_id = setting.getString("user_id", "-1");
                    if(user_id.equals("-1")){
                        EventBus.getDefault().post(new OpenLoginBus("bottomsheethavale"));
                        // dismissAllowingStateLoss does not throw when the activity's state has
                        // already been saved, unlike dismiss.
                        BottomSheetHavale.this.dismissAllowingStateLoss();
                    }else{
                        // The chart gets the name, sign, country, picture id and from_price; this
                        // sheet is dismissed only after the chart dialog is shown.
                        FragmentTransaction transaction = getFragmentManager().beginTransaction();
                        DialogFragment myFragment = ChartHavale.newInstance(currency_name, currency_sign, country,pic_id,from_price);
                        myFragment.show(transaction, "about");
                        myFragment.setCancelable(true);
                        BottomSheetHavale.this.dismiss();
                    }
                }
            }
        });

        // Add Iran (Toman) as the first item of the currency picker
        datamodelHavale modeliran = new datamodelHavale();
        // Built on each onCreateView; its value is from_price, so to_price equals from_price while
        // this row is picked.
        modeliran.setSign("IRR");
        modeliran.setCountry("ایران");
        modeliran.setCurrencyName("تومان");
        modeliran.setFlag("iran.png");
        modeliran.setValue(Double.parseDouble(from_price));
        // Id 0 is the mark that onDismiss and onDestroy use to take this row out again.
        modeliran.setId(Long.parseLong("0"));
        modeliran.setHavale_act(1);
        modeliran.setChange_percent("0");
        modeliran.setChange_value("0");
        modeliran.setDirection(0);
        modeliran.setTime_stmp("0");

        // Until the picker reports an item, the non-Toman formulas therefore divide from_price by
        // itself and give a ratio of 1.
        if (to_price.length()==0) to_price=from_price;
        // At index 0 it matches the adapter_position == 0 branches in the watchers and in the
        // picker listener.
        datamodel_local.add(0, modeliran);


        // set the image of the currency
        String to_currency_url = "http://currency-host.example/api/v1/uploads/" + pic_id;
        // Glide needs a context; the image load is skipped when the fragment has none.
        if (getContext() != null) {
            Glide.with(getContext())
                    .load(to_currency_url)
                    .fitCenter()
                    .into(from_currency);
        }
        // Called after the Toman row is added, because it hands datamodel_local to the picker's
        // adapter.
        currency_select();

        from_curr_name.setText(currency_name + " " + country);
        // Gaining focus starts a fresh entry: both fields are cleared, the hints swap so the
        // focused field holds the amount, and the arrow points away from that field.
        from_edtxt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // focus is set before the fields are cleared, so the other field's watcher
                    // returns at its focus check when its text is cleared here.
                    focus="from";
                    from_edtxt.setText("");
                    to_edtxt.setText("");
                    from_edtxt.setHint(" مقدار ارز");
                    to_edtxt.setHint("معادل ارز");
                    from_edtxt.requestFocus();
                    // Reset after the clearing, so typing from now on converts even when a picker
                    // change had left the state at 1.
                    converter_watcher_state=0;
                    // The arrow image tracks focus: up for from_edtxt, down for to_edtxt, both
                    // ways when neither field has focus.
                    arrow_dir.startAnimation(rotate_180);
                    Glide.with(getActivity())
                            .load(R.drawable.convert_arrow_up)
                            .fitCenter()
                            .into(arrow_dir);
                } else {
                    focus="";
                    arrow_dir.startAnimation(rotate_180);
                    Glide.with(getActivity())
                            .load(R.drawable.convert_arrow_up_down)
                            .fitCenter()
                            .into(arrow_dir);
                }
            }
        });

        // Mirror of the listener above for to_edtxt, which then takes the amount and makes
        // from_edtxt the result.
        to_edtxt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    focus="to";
                    from_edtxt.setText("");
                    to_edtxt.setText("");
                    to_edtxt.setHint("مقدار ارز");
                    from_edtxt.setHint("معادل ارز");
                    to_edtxt.requestFocus();
                    converter_watcher_state=0;
                    arrow_dir.startAnimation(rotate_180);
                    Glide.with(getActivity())
                            .load(R.drawable.convert_arrow_down)
                            .fitCenter()
                            .into(arrow_dir);
                } else {
                    focus="";
                    arrow_dir.startAnimation(rotate_180);
                    Glide.with(getActivity())
                            .load(R.drawable.convert_arrow_up_down)
                            .fitCenter()
                            .into(arrow_dir);
                }
            }
        });

        // Converts an amount typed in from_edtxt into to_edtxt; from_w keeps a reference to it.
        from_edtxt.addTextChangedListener(from_w = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // Code writing into from_edtxt while to_edtxt has focus also reaches this
                    // watcher; the focus check stops it from converting that text back.
                    if (!(focus.equals("from"))){return;}
                    if(converter_watcher_state==0){
                        // Detached while it writes, since each setText below would otherwise call
                        // afterTextChanged again. Because it is removed from to_edtxt too and
                        // re-added to both fields at the end, after its first run it also listens
                        // on to_edtxt, where it acts only while focus is "from".
                        from_edtxt.removeTextChangedListener(this);
                        to_edtxt.removeTextChangedListener(this);
                        String input = from_edtxt.getText().toString();
                        if (!input.equals("")) {

                            if (input.startsWith(".")) {
                                from_edtxt.setText("0.");
                            }

                            if (input.startsWith("0") && !input.startsWith("0.")) {
                                from_edtxt.setText("");
                            }
                            // Commas from earlier grouping are stripped before parsing and
                            // regrouping: typing a digit after "1,234" gives "1,2345", number
                            // "12345", shown as "12,345".
                            String number = input.replaceAll(",", "");
                            from_edtxt.setText(getDecimalFormattedString(number));
                            // The caret is placed at the length of the text before reformatting, at
                            // most the new length. It is moved again to the end further down, after
                            // the other field has been updated.
                            from_edtxt.setSelection(Math.min(input.length(), from_edtxt.length()));
                            String temp = "";
                            // Toman target: amount times from_price, so 2 units at a from_price of
                            // 50000 give 100000, written through UtilsMarker.formatNumber with 0
                            // as its second argument.
                            if (adapter_position == 0) {
                                temp =
                                        String.valueOf(

                                                Double.parseDouble(number)
                                                        * Double.parseDouble(from_price)
                                        );

                                temp = temp.replaceAll(",", "");
                                to_edtxt.setText(UtilsMarker.formatNumber(Double.parseDouble(temp), 0, true));

                            } else {
                                // Other target: amount times from_price over to_price; 10 units
                                // with from_price 50000 and to_price 40000 give 12.5, shown by
                                // DecimalFormat "##.####" with at most four decimals and no
                                // grouping.
                                temp =
                                        String.valueOf(
                                                Double.parseDouble(number)
                                                        * (Double.parseDouble(from_price) / Double.parseDouble(to_price)));
                                temp = temp.replaceAll(",", "");
                                to_edtxt.setText(new DecimalFormat("##.####").format(Double.parseDouble(temp)));

                            }
                            from_edtxt.setSelection(from_edtxt.getText().toString().length());
                            Log.e("sdsdadad_aaa",number+":"+to_price+":"+from_price+":"+temp);
                        } else {
                            // Clearing the amount clears the result too.
                            to_edtxt.setText("");
                        }
                        to_edtxt.addTextChangedListener(this);
                        from_edtxt.addTextChangedListener(this);}

                } catch (Exception e) {
                    // A parse failure lands here: "1.2." is shown as "1.2" by
                    // getDecimalFormattedString, and then Double.parseDouble("1.2.") throws. Only
                    // from_edtxt gets this watcher back here.
                    e.printStackTrace();
                    from_edtxt.addTextChangedListener(this);
                }
            }
        });

        // Converts an amount typed in to_edtxt into from_edtxt, with the same detach, format and
        // re-attach steps as the watcher above, and it likewise ends up attached to both fields.
        to_edtxt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    if (!(focus.equals("to"))){return;}
                    if(converter_watcher_state==0){
                        from_edtxt.removeTextChangedListener(this);
                        to_edtxt.removeTextChangedListener(this);
                        String input = to_edtxt.getText().toString();
                        if (!input.equals("")) {

                            if (input.startsWith(".")) {
                                to_edtxt.setText("0.");
                            }

                            if (input.startsWith("0") && !input.startsWith("0.")) {
                                to_edtxt.setText("");
                            }
                            String number = input.replaceAll(",", "");
                            to_edtxt.setText(getDecimalFormattedString(number));
                            to_edtxt.setSelection(Math.min(input.length(), to_edtxt.length()));
                            String temp = "";
                            // Toman source: the amount is divided by from_price, so 100000 over
                            // 50000 gives 2.
                            if (adapter_position == 0) {
                                temp =
                                        String.valueOf(
                                                Double.parseDouble(number) / Double.parseDouble(from_price)
                                        );

                                temp = temp.replaceAll(",", "");


                            } else {
                                // Other source: amount times to_price over from_price, so 12.5
                                // with to_price 40000 and from_price 50000 gives 10, the inverse
                                // of the from-side formula.
                                temp =
                                        String.valueOf(
                                                Double.parseDouble(number)
                                                        * (Double.parseDouble(to_price) / Double.parseDouble(from_price)));
                                temp = temp.replaceAll(",", "");

                            }
                            // Both branches are shown with DecimalFormat "##.####", with up to
                            // four decimals.
                            from_edtxt.setText(new DecimalFormat("##.####").format(Double.parseDouble(temp)));
                            to_edtxt.setSelection(to_edtxt.getText().toString().length());
                        } else {
                            from_edtxt.setText("");
                        }
                        to_edtxt.addTextChangedListener(this);
                        from_edtxt.addTextChangedListener(this);}

                } catch (Exception e) {
                    e.printStackTrace();
                    // As in the other watcher, only the field it started on gets it back after a
                    // failure.
                    to_edtxt.addTextChangedListener(this);
                }
            }
        });


        // show the adjuster view while the keyboard is open, hide it when closed
        KeyboardVisibilityEvent.setEventListener(
                getActivity(),
                new KeyboardVisibilityEventListener() {
                    @Override
                    public void onVisibilityChanged(boolean isOpen) {
                        if (isOpen) {
                            adjuster.setVisibility(View.VISIBLE);
                            // Opening the keyboard also sets the state to 0, so typing after a
                            // picker change is converted again.
                            converter_watcher_state=0;
                            if(focus.equals("from")){

                            }else if(focus.equals("to")){

                            }
                        } else {
                            adjuster.setVisibility(View.GONE);
                            if(focus.equals("from")){

                            }else if(focus.equals("to")){

                            }
                        }
                    }
                });


        // The buy row is shown and wired only when havale_act is 1.
        if(havale_act==1){
            rl_buy_havale.setVisibility(View.VISIBLE);

            rl_buy_havale.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the user_id loaded in init; "-1" is its default when no id is saved,
                    // and it leads to the login event.
                    if(user_id.equals("-1")){
                        EventBus.getDefault().post(new OpenLoginBus("bottomsheethavale"));
                        BottomSheetHavale.this.dismissAllowingStateLoss();
                    }else{
                        // Only "5" posts the buy event; "0", the default, starts VerifyAccount;
                        // "4" and every other value only show a toast, each with its own text.
                        String verify_st =setting.getString("verify_st", "0");
                        if(verify_st.equals("5")){
                            // Long.parseLong on curr_id and Double.parseDouble on from_price throw
                            // if either is not numeric.
                            EventBus.getDefault().post(new OpenBuyHavaleActBus(Long.parseLong(curr_id),currency_sign,country,currency_name,Double.parseDouble(from_price),wage_value,max_havale_value));
                            BottomSheetHavale.this.dismissAllowingStateLoss();
                        }else if(verify_st.equals("0")){
                            Toast.makeText(getContext(), "برای خرید حواله ابتدا باید احراز هویت کنید", Toast.LENGTH_SHORT).show();
                            Intent in = new Intent(getActivity(), VerifyAccount.class);
                            startActivity(in);
                            BottomSheetHavale.this.dismissAllowingStateLoss();
                        }else if(verify_st.equals("4")){
                            Toast.makeText(getContext(),
                                    "احراز هویت شما رد شده است. \n"+
                                            "با پشتیبانی در ارتباط باشید", Toast.LENGTH_SHORT).show();
                        }else{
                            Toast.makeText(getContext(),"احراز هویت شما هنوز تایید نشده است.\n" +
                                            " منتظر بمانید...",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        }else{
            rl_buy_havale.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Looks up the views in the inflated layout, loads the arrow animation and the preferences,
     * and caches active_st and user_id once; it needs view assigned and a context.
     */
    private void init() {
        itemPicker = view.findViewById(R.id.item_picker);
        from_currency = view.findViewById(R.id.from_currency);
        to_currency = view.findViewById(R.id.to_currency);
        items_bg = view.findViewById(R.id.items_bg);
        from_edtxt = view.findViewById(R.id.from_edtxt);
        to_edtxt = view.findViewById(R.id.to_edtxt);
        from_curr_name = view.findViewById(R.id.from_curr_name);
        to_curr_name = view.findViewById(R.id.to_curr_name);
        adjuster = view.findViewById(R.id.adjuster);
        arrow_dir = view.findViewById(R.id.arrow_dir);
        btn_alert = view.findViewById(R.id.btn_alert);
        rl_buy_havale = view.findViewById(R.id.rl_buy_havale);
        // Load the rotation animation for the arrow
        rotate_180 = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_180);
        setting = PreferenceManager.getDefaultSharedPreferences(getContext());
        // The defaults are "0" for active_st and "-1" for user_id when nothing is saved.
        active_st=setting.getString("active_st", "0");
        user_id = setting.getString("user_id", "-1");
    }

    private void currency_select() {
        // View.setOnScrollChangeListener exists only from API 23, so on older devices items_bg is
        // not hidden while scrolling.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            itemPicker.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    items_bg.setVisibility(View.INVISIBLE);
                }
            });
        }

        itemPicker.setOrientation(DSVOrientation.HORIZONTAL);
        // Each new current item updates the target flag, name, adapter_position and to_price, then
        // recomputes the result from the focused field's current text with the same formulas as
        // the watchers.
        itemPicker.addOnItemChangedListener(new DiscreteScrollView.OnItemChangedListener<RecyclerView.ViewHolder>() {
            @Override
            public void onCurrentItemChanged(@Nullable RecyclerView.ViewHolder viewHolder, int adapterPosition) {


                // The row's flag file name is appended to the uploads path.
                String to_currency_url = "http://currency-host.example/api/v1/uploads/" + datamodel_local.get(adapterPosition).getFlag();
                // requireNonNull throws if the fragment has no context when the picker changes.
                Glide.with(Objects.requireNonNull(getContext()))
                        .load(to_currency_url)
                        .override(200, 200)
                        .fitCenter()
                        .into(to_currency);

                to_curr_name.setText(datamodel_local.get(adapterPosition).getCurrencyName() + " " + datamodel_local.get(adapterPosition).getCountry());
                items_bg.setVisibility(View.VISIBLE);
                adapter_position = adapterPosition;
                // String.valueOf of the row's double, for example "40000.0", parsed again below.
                to_price = (String.valueOf(datamodel_local.get(adapterPosition).getValue()));
                // Set before the fields are written, so the watchers that fire on these writes
                // skip converting; it stays 1 until a field gains focus or the keyboard opens.
                converter_watcher_state=1;
                if(focus.equals("from")){
                    String input = from_edtxt.getText().toString();
                    if (!input.equals("")) {

                        if (input.startsWith(".")) {
                            from_edtxt.setText("0.");
                        }

                        if (input.startsWith("0") && !input.startsWith("0.")) {
                            from_edtxt.setText("");
                        }
                        input = input.replaceAll(",", "");
                        // Grouping commas are stripped from both prices as well as the input
                        // before parsing; from_price, a field, keeps the stripped value.
                        to_price = to_price.replaceAll(",", "");
                        from_price = from_price.replaceAll(",", "");
                        String temp = "";
                        // Same as the from watcher: index 0 multiplies by from_price, and other
                        // rows multiply by from_price over to_price.
                        if (adapterPosition == 0) {
                            temp =
                                    String.valueOf(
                                            Double.parseDouble(from_price)
                                                    * Double.parseDouble(input));
                            to_edtxt.setText(
                                    UtilsMarker.formatNumber(Double.parseDouble(temp), 0, true));
                        } else {
                            temp =
                                    String.valueOf(
                                            Double.parseDouble(input)
                                                    * (Double.parseDouble(from_price) / Double.parseDouble(to_price))).replaceAll(",", "");
                            to_edtxt.setText(new DecimalFormat("##.####").format(Double.parseDouble(temp)));

                        }
                        from_edtxt.setSelection(from_edtxt.getText().toString().length());
                    } else {
                        to_edtxt.setText("");
                    }
                } else if(focus.equals("to")){
                    String input = to_edtxt.getText().toString();
                    if (!input.equals("")) {

                        if (input.startsWith(".")) {
                            to_edtxt.setText("0.");
                        }

                        if (input.startsWith("0") && !input.startsWith("0.")) {
                            to_edtxt.setText("");
                        }
                        input = input.replaceAll(",", "");
                        to_price = to_price.replaceAll(",", "");
                        from_price = from_price.replaceAll(",", "");
                        String temp = "";
                        // Same as the to watcher: index 0 divides by from_price, and other rows
                        // multiply by to_price over from_price.
                        if (adapterPosition == 0) {
                            temp =
                                    String.valueOf(
                                            Double.parseDouble(input)
                                                    / Double.parseDouble(from_price)).replaceAll(",", "");


                        } else {
                            temp =
                                    String.valueOf(
                                            Double.parseDouble(input)
                                                    * (Double.parseDouble(to_price) / Double.parseDouble(from_price))).replaceAll(",", "");
                        }
                        from_edtxt.setText(new DecimalFormat("##.####").format(Double.parseDouble(temp)));
                        to_edtxt.setSelection(to_edtxt.getText().toString().length());
                    } else {
                        from_edtxt.setText("");
                    }
                }


            }
        });

        // The adapter gets datamodel_local, so positions here line up with adapter_position and
        // the Toman row is at 0.
        itemPicker.setAdapter(new CurrencyAdapter(datamodel_local, getContext()));
        itemPicker.setItemTransitionTimeMillis(DiscreteScrollViewOptions.getTransitionTime());
        itemPicker.setOffscreenItems(4);
        // Items away from the center shrink, down to half size.
        itemPicker.setItemTransformer(new ScaleTransformer.Builder()
                .setMinScale(0.5f)
                .build());
    }

    /**
     * Groups the integer part with a comma every three digits and keeps at most the first
     * fraction: "1234567.89" gives "1,234,567.89", "1234." gives "1,234.", and "1.2.3" gives
     * "1.2".
     */
    private static String getDecimalFormattedString(String value) {
        // "12." yields a single token, so integer_part keeps the trailing dot, which is handled by
        // the check below.
        StringTokenizer tokenizer = new StringTokenizer(value, ".");
        String integer_part = value;
        String fraction_part = "";
        // Only the first two tokens are used, so a third part after another dot is dropped.
        if (tokenizer.countTokens() > 1) {
            integer_part = tokenizer.nextToken();
            fraction_part = tokenizer.nextToken();
        }
        String formatted = "";
        int i = 0;
        // j is the index of the last integer digit, one less when that character is the trailing
        // dot.
        int j = -1 + integer_part.length();
        // The value must be non-empty, because charAt(-1) on an empty integer_part throws. In the
        // watchers, input is checked to be non-empty before this is called.
        if (integer_part.charAt(-1 + integer_part.length()) == '.') {
            j--;
            formatted = ".";
        }
        // Walks the integer part right to left; i counts digits since the last comma, so a comma
        // goes in before every fourth one.
        for (int k = j; ; k--) {
            if (k < 0) {
                if (fraction_part.length() > 0)
                    formatted = formatted + "." + fraction_part;
                return formatted;
            }
            // For "12345", after "345" i is 3, so "2" is preceded by a comma, giving "12,345".
            if (i == 3) {
                formatted = "," + formatted;
                i = 0;
            }
            formatted = integer_part.charAt(k) + formatted;
            i++;
        }
    }

    /**
     * Removes the Toman rows, marked by id 0, from the picker's list before telling listeners the
     * data set changed.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        for(int i=0;i<datamodel_local.size();i++){
            if(datamodel_local.get(i).getId()==0){
                datamodel_local.remove(i);
            }
        }
        EventBus.getDefault().post(new HavaleNotifyDatasetChanged(""));
        super.onDismiss(dialog);
    }
    @Override
    public void onDestroy() {
        // The same removal as in onDismiss, done again when the fragment is destroyed.
        for(int i=0;i<datamodel_local.size();i++){
            if(datamodel_local.get(i).getId()==0){
                datamodel_local.remove(i);
            }
        }
        super.onDestroy();
    }

    /**
     * Any MessageEvent, whatever its text, marks the icon selected; MAIN mode runs it on the UI
     * thread, where views may be touched.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent message) {
        // mark the notification icon as selected
        btn_alert.setImageResource(R.drawable.notification_selected);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each register here is matched by the unregister in onStop; EventBus throws if the same
        // object is registered twice.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Sends the saved notification list to the server with command "update_notifications_list",
     * the user_id field read in init and state "-1"; the response is only logged, and exceptions
     * in the callback are caught.
     */
    private void update_notifs_list(String currency_list,String curr_id) {
        ApiAccess access = new ApiAccess(getContext());
        String url = "https://currency-host.example/api/v3/api.php";
        HashMap<String, String> params = new HashMap<>();
        params.put("command","update_notifications_list");
        params.put("currency_list",currency_list);
        params.put("user_id",user_id);
        params.put("state","-1");
        params.put("curr_id",curr_id);
        access.makeHttpRequest(url, "POST", params, json -> {
            try {
                Log.e("update_notifs_done", String.valueOf(json));
            } catch (Exception ex) {

            }
        });
    }
}
