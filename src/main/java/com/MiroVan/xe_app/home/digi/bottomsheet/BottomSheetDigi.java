/*
 * Shows a bottom-sheet converter between the currency passed in through newInstance's arguments
 * and whichever entry is centered in a horizontal carousel of stored rates, with a Toman row
 * placed first at position 0. onCreateView reads the arguments and the database_havale rows and
 * picks the id 26 value as the cross rate. currency_select then wires the carousel, while two
 * focus listeners and two text watchers convert each amount field into the other. The shared
 * fields focus, adapter_position, from_price, to_price and dollar_value are what the conversions
 * read, so the carousel callback updates them before recomputing. The prepended row is removed
 * from the loaded list again in onDismiss and onDestroy, and dismissal also posts a
 * HavaleNotifyDatasetChanged event.
 */
package com.MiroVan.xe_app.home.digi.bottomsheet;

import android.app.Dialog;
import android.content.DialogInterface;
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

import com.MiroVan.xe_app.R;
import com.MiroVan.xe_app.eventbus.OpenLoginBus;
import com.MiroVan.xe_app.eventbus.HavaleNotifyDatasetChanged;
import com.MiroVan.xe_app.home.digi.chart.ChartDigi;
import com.MiroVan.xe_app.home.digi.utils.Utils;
import com.MiroVan.xe_app.home.havale.chart.UtilsMarker;
import com.MiroVan.xe_app.home.havale.database_havale;
import com.MiroVan.xe_app.home.havale.datamodelHavale;
import com.MiroVan.xe_app.settings.cards.DiscreteScrollViewOptions;
import com.android.volley.RequestQueue;
import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.yarolegovich.discretescrollview.DSVOrientation;
import com.yarolegovich.discretescrollview.DiscreteScrollView;
import com.yarolegovich.discretescrollview.transform.ScaleTransformer;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.StringTokenizer;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;

import org.greenrobot.eventbus.EventBus;

public class BottomSheetDigi extends BottomSheetDialogFragment {

    private View view;
    private DiscreteScrollView itemPicker;
    private CircleImageView from_currency, to_currency;
    private ImageView items_bg, arrow_dir;
    /**
     * After onCreateView both names refer to the same list object, so inserting or removing the
     * Toman row through datamodel_local also changes the list returned by database_havale.
     */
    private List<datamodelHavale> datamodel_local, datamodels;
    /**
     * from_price is the rate of the passed-in currency and to_price the rate of the carousel's
     * current item, kept as strings; each conversion runs Double.parseDouble on them, so they must
     * hold plain numbers. The chart button refuses to open when active_st is "-1".
     */
    private String currency_sign, from_price, currency_name, curr_id, active_st, flag, curr_value_old = "", pic_id, to_price;
    private TextView from_curr_name, to_curr_name, bottom_title;
    private int count = 1;
    private EditText from_edtxt, to_edtxt;
    private SharedPreferences setting;
    private RequestQueue requestQueue;
    private String regId, user_id = "-1", notif_currency_country, notif_currency, email_st = "";
    private SharedPreferences last_update_time_pref;

    private RelativeLayout rl_buy_havale;
    private View adjuster;
    /**
     * Value of the row with id 26; it stays 0.0 when no row has that id, and if several rows
     * match, the last one wins.
     */
    private double dollar_value;
    private ImageView show_chart_img;

    private database_havale my_database_project;
    private Animation rotate_180;
    private boolean abt = true;
    /**
     * focus is "from", "to" or empty and chooses which watcher converts; each watcher and the
     * carousel callback act only for their own value, which stops the two watchers from converting
     * each other's output.
     */
    private String current = "", focus = "";
    /**
     * Carousel position of the target currency; position 0 holds the prepended Toman row and
     * selects the Toman formulas.
     */
    private int adapter_position = 0;

    /**
     * Packs the five values into the argument bundle that onCreateView reads back, with from_price
     * stored under the key "curr_value". from_price must parse as a double, because onCreateView
     * turns it into the Toman row's value.
     */
    public static BottomSheetDigi newInstance(String currency_sign, String from_price, String name, String id, String pic_id) {
        BottomSheetDigi bottomSheet = new BottomSheetDigi();
        Bundle bundle = new Bundle();
        bundle.putString("currency_sign", currency_sign);
        bundle.putString("curr_value", from_price);
        bundle.putString("currency_name", name);
        bundle.putString("curr_id", id);
        bundle.putString("pic_id", pic_id);
        bottomSheet.setArguments(bundle);
        return bottomSheet;
    }


    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Once the dialog is shown, the Material design_bottom_sheet frame is looked up and its
        // behavior set to STATE_EXPANDED, so the sheet opens at full height.
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        dialog.setOnShowListener(dialog1 -> {
            BottomSheetDialog d = (BottomSheetDialog) dialog1;

            FrameLayout bottomSheet = d.findViewById(com.google.android.material.R.id.design_bottom_sheet);
            BottomSheetBehavior<FrameLayout> behaviour = BottomSheetBehavior.from(bottomSheet);
            behaviour.setState(BottomSheetBehavior.STATE_EXPANDED);
        });
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.bottom_sheet_digi, container, false);
        // init must run before the reads below, since it binds the views and creates the setting
        // preferences used a few lines further down.
        init();
        Bundle args = getArguments();
        currency_sign = args.getString("currency_sign");
        from_price = args.getString("curr_value");
        currency_name = args.getString("currency_name");
        curr_id = args.getString("curr_id");
        pic_id = args.getString("pic_id");


        my_database_project = new database_havale(getContext());
        // Without the table the list starts empty, and the carousel shows only the Toman row.
        if (my_database_project.exists_post_tbl()) {
            datamodels = my_database_project.listposts();
        } else {
            datamodels = new ArrayList<>();
        }
        datamodel_local = datamodels;
        for (int x = 0; x < datamodel_local.size(); x++) {
            if (datamodel_local.get(x).getId() == 26) {
                dollar_value = datamodel_local.get(x).getValue();
            }
        }

        // email_st and notif_currency are read once here and fall back to empty strings when
        // nothing is stored.
        email_st = setting.getString("email", "");
        notif_currency = setting.getString("notif_curr_id", "");

        show_chart_img = view.findViewById(R.id.show_chart_img);

        // The click has three outcomes: when active_st is "-1" it shows a toast and the sheet
        // stays open; when no user_id is stored (default "-1") it posts OpenLoginBus and closes;
        // any other user gets ChartDigi with the same currency data, and then this sheet is
        // dismissed.
        show_chart_img.setOnClickListener(view1 -> {
            if (!active_st.equals("-1")) {
                user_id = setting.getString("user_id", "-1");
                switch (user_id) {
                    //user not exist
                    case "-1":
                        EventBus.getDefault().post(new OpenLoginBus("bottomsheethavale"));
                        // dismissAllowingStateLoss lets the dismissal go through even if the
                        // host's state has already been saved.
                        BottomSheetDigi.this.dismissAllowingStateLoss();
                        break;
                    default:
                        FragmentTransaction ft = getFragmentManager().beginTransaction();
                        DialogFragment chart_dialog = ChartDigi.newInstance(currency_name, currency_sign, pic_id, from_price);
                        chart_dialog.show(ft, "about");
                        chart_dialog.setCancelable(true);
                        BottomSheetDigi.this.dismiss();
                        break;
                }
            } else {
                Toast.makeText(getContext(), "حساب کاربری شما غیر فعال شده است.", Toast.LENGTH_SHORT).show();
            }
        });

        // Builds the row that becomes carousel position 0. Its value is from_price, but the
        // position-0 formulas use dollar_value instead of this value. Double.parseDouble throws
        // here if from_price is null or not numeric.
        datamodelHavale item = new datamodelHavale();
        item.setSign("IRR");
        item.setCountry("ایران");
        item.setCurrencyName("تومان");
        item.setFlag("iran.png");
        item.setValue(Double.parseDouble(from_price));
        item.setId(0);
        item.setHavale_act(1);
        item.setChange_percent("0");
        item.setChange_value("0");
        item.setDirection(0);
        item.setTime_stmp("0");

        // curr_value_old starts as "", so on the first pass it takes from_price.
        if (curr_value_old.length() == 0) {
            curr_value_old = from_price;
        }

        // This runs before any text watcher is registered and while focus is empty, so the initial
        // "1" triggers no conversion.
        from_edtxt.setText("1");
        // The row is inserted before currency_select attaches the adapter, so index 0 holds the
        // Toman row from the first layout.
        datamodel_local.add(0, item);


        if (pic_id != null) {
            // SVG paths go to Utils.fetchSvg; any other image is loaded by Glide at 200x200 into
            // from_currency.
            if (pic_id.endsWith(".svg")) {
                Utils.fetchSvg(getContext(), pic_id, from_currency);
            } else {
                Objects.requireNonNull(getContext());
                Glide.with(getContext())
                        .load(pic_id)
                        .override(200, 200)
                        .fitCenter()
                        .into(from_currency);
            }
        }

        currency_select();
        from_curr_name.setText(currency_name + " (" + currency_sign + ")");
        // Taking focus clears both fields, so every entry starts from an empty box, and the arrow
        // drawable is swapped to show which way the conversion runs; losing focus resets focus and
        // restores the two-way arrow.
        from_edtxt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // focus is set before the fields are cleared, so the from watcher sees the
                    // empty text and clears to_edtxt, while the to watcher, which only acts on
                    // "to", ignores both writes.
                    focus = "from";
                    from_edtxt.setText("");
                    to_edtxt.setText("");
                    from_edtxt.setHint(" مقدار ارز");
                    to_edtxt.setHint("معادل ارز");
                    from_edtxt.requestFocus();
                    arrow_dir.startAnimation(rotate_180);
                    Glide.with(Objects.requireNonNull(getActivity()))
                            .load(R.drawable.convert_arrow_up)
                            .fitCenter()
                            .into(arrow_dir);

                } else {
                    focus = "";
                    arrow_dir.startAnimation(rotate_180);
                    Glide.with(Objects.requireNonNull(getActivity()))
                            .load(R.drawable.convert_arrow_up_down)
                            .fitCenter()
                            .into(arrow_dir);
                }
            }
        });
        to_edtxt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    focus = "to";
                    from_edtxt.setText("");
                    to_edtxt.setText("");
                    to_edtxt.setHint("مقدار ارز");
                    from_edtxt.setHint("معادل ارز");
                    to_edtxt.requestFocus();
                    arrow_dir.startAnimation(rotate_180);
                    Glide.with(Objects.requireNonNull(getActivity()))
                            .load(R.drawable.convert_arrow_down)
                            .fitCenter()
                            .into(arrow_dir);

                } else {
                    focus = "";
                    arrow_dir.startAnimation(rotate_180);
                    Glide.with(Objects.requireNonNull(getActivity()))
                            .load(R.drawable.convert_arrow_up_down)
                            .fitCenter()
                            .into(arrow_dir);
                }
            }
        });

        // Converts from_edtxt into to_edtxt, but only while focus is "from".
        from_edtxt.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                try {

                    if (focus.equals("from")) {
                        // The watcher detaches itself from both fields before any setText;
                        // otherwise the writes below would run afterTextChanged again recursively.
                        // It is added back to both fields at the end, so after the first edit it
                        // is also registered on to_edtxt, where the focus check keeps it inactive.
                        from_edtxt.removeTextChangedListener(this);
                        to_edtxt.removeTextChangedListener(this);
                        String input = from_edtxt.getText().toString();
                        if (!input.equals("")) {
                            // Both checks test the original input: ".5" is replaced by "0.", which
                            // drops the digits after the dot, and a leading zero with no dot after
                            // it, such as "05", empties the field.
                            if (input.startsWith(".")) {
                                from_edtxt.setText("0.");
                            }
                            if (input.startsWith("0") && !input.startsWith("0.")) {
                                from_edtxt.setText("");
                            }
                            // Commas from the previous formatting pass are removed before
                            // reformatting, so "1,2345" becomes "12,345"; the caret is then moved
                            // to the end of the replaced text.
                            String amount = from_edtxt.getText().toString().replaceAll(",", "");
                            from_edtxt.setText(getDecimalFormattedString(amount));
                            from_edtxt.setSelection(from_edtxt.getText().toString().length());

                            if (adapter_position == 0) {
                                // Toman target: amount × from_price × dollar_value. For example,
                                // amount 2, from_price 1.5 and dollar_value 500000 give 1500000,
                                // which is passed to UtilsMarker.formatNumber.
                                Double curr_value = Double.parseDouble(String.valueOf(Double.parseDouble(amount) * (Double.parseDouble(from_price)) * dollar_value));
                                String converted;
                                converted = String.valueOf(curr_value).replaceAll(",", "");
                                to_edtxt.setText(UtilsMarker.formatNumber(Float.parseFloat(converted), 0, true));
                            } else {
                                // Other targets: amount × from_price × (dollar_value / to_price).
                                // With amount 2, from_price 1.5, dollar_value 500000 and to_price
                                // 250000, this gives 2 × 1.5 × 2 = 6.
                                Double curr_value = Double.parseDouble(String.valueOf(Double.parseDouble(amount) * (Double.parseDouble(from_price)) * (dollar_value / Double.parseDouble(to_price))));
                                String converted;
                                converted = String.valueOf(curr_value).replaceAll(",", "");
                                // "##.####" allows at most four decimals and no grouping, so 6.0
                                // shows as "6" and 1234.56789 as "1234.5679".
                                DecimalFormat dcf = new DecimalFormat("##.####");
                                to_edtxt.setText(dcf.format(Double.parseDouble(converted)));
                            }

                            Log.e("botshtvalues", amount + ":" + from_price + ":" + to_price + ":" + dollar_value);
                            from_edtxt.setSelection(from_edtxt.getText().toString().length());
                        } else {
                            to_edtxt.setText("");
                        }

                        // Registration is restored only after all programmatic writes are done, so
                        // the next keystroke converts again.
                        to_edtxt.addTextChangedListener(this);
                        from_edtxt.addTextChangedListener(this);
                    }

                } catch (Exception e) {
                    // Any failure is logged, and the watcher is put back on from_edtxt so that
                    // later typing still triggers conversions.
                    e.printStackTrace();
                    from_edtxt.addTextChangedListener(this);
                }

            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {


            }
        });
        // Mirror of the from watcher, converting to_edtxt back into from_edtxt while focus is
        // "to", with the same input normalization and detach/reattach steps.
        to_edtxt.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                try {
                    if (focus.equals("to")) {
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
                            String amount = to_edtxt.getText().toString().replaceAll(",", "");
                            to_edtxt.setText(getDecimalFormattedString(amount));
                            to_edtxt.setSelection(to_edtxt.getText().toString().length());

                            String converted;
                            if (adapter_position == 0) {
                                // This inverts the Toman formula: amount / (dollar_value ×
                                // from_price). For example, 1500000 / (500000 × 1.5) = 2.
                                Double curr_value = Double.parseDouble(String.valueOf(Double.parseDouble(amount) / (dollar_value * Double.parseDouble(from_price))));
                                converted = String.valueOf(curr_value).replaceAll(",", "");
                            } else {

                                // This inverts the cross formula: amount × (to_price /
                                // dollar_value) / from_price. For example, 6 × (250000 / 500000) /
                                // 1.5 = 2.
                                Double curr_value = Double.parseDouble(String.valueOf(Double.parseDouble(amount) * (Double.parseDouble(to_price) / dollar_value) * (1 / Double.parseDouble(from_price))));
                                converted = String.valueOf(curr_value).replaceAll(",", "");
                            }
                            // Unlike the forward direction, both target kinds are shown here with
                            // up to four decimals and no grouping.
                            DecimalFormat dcf = new DecimalFormat("##.####");
                            from_edtxt.setText(dcf.format(Double.parseDouble(converted)));
                            to_edtxt.setSelection(to_edtxt.getText().toString().length());
                        } else {
                            from_edtxt.setText("");
                        }
                        to_edtxt.addTextChangedListener(this);
                        from_edtxt.addTextChangedListener(this);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Only to_edtxt gets the watcher back here, matching the single field this
                    // watcher was first registered on.
                    to_edtxt.addTextChangedListener(this);
                }

            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }
        });

        // Shows the adjuster view while the soft keyboard is open and sets it to GONE, taking it
        // out of the layout, once the keyboard closes.
        KeyboardVisibilityEvent.setEventListener(
                Objects.requireNonNull(getActivity()),
                new KeyboardVisibilityEventListener() {
                    @Override
                    public void onVisibilityChanged(boolean isOpen) {
                        if (isOpen) {
                            adjuster.setVisibility(View.VISIBLE);
                        } else {
                            adjuster.setVisibility(View.GONE);
                        }
                    }
                });

        return view;
    }

    /**
     * Binds the views used throughout the sheet, loads the arrow rotation, and opens the default
     * shared preferences.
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
        rl_buy_havale = view.findViewById(R.id.rl_buy_havale);
        rotate_180 = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_180);

        setting = PreferenceManager.getDefaultSharedPreferences(getContext());
        // active_st is read once per view creation with default "0", so a change made while the
        // sheet is open is not seen by the chart button.
        active_st = setting.getString("active_st", "0");

    }

    private void currency_select() {
        // View.setOnScrollChangeListener only exists from API 23, hence the version check; on
        // older devices the background is not hidden while scrolling.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            itemPicker.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    // The background is hidden as soon as the carousel scrolls and shown again in
                    // onCurrentItemChanged once an item settles.
                    items_bg.setVisibility(View.INVISIBLE);
                }
            });
        }

        itemPicker.setOrientation(DSVOrientation.HORIZONTAL);
        itemPicker.addOnItemChangedListener(new DiscreteScrollView.OnItemChangedListener<RecyclerView.ViewHolder>() {
            @Override
            public void onCurrentItemChanged(@Nullable RecyclerView.ViewHolder viewHolder, int adapterPosition) {
                // The target image comes from the uploads path joined with the row's flag file
                // name, loaded at 200x200 into to_currency.
                String pic_url = "http://currency-app.example/api/v1/uploads/" + datamodel_local.get(adapterPosition).getFlag();
                Objects.requireNonNull(getContext());
                Glide.with(getContext())
                        .load(pic_url)
                        .override(200, 200)
                        .fitCenter()
                        .into(to_currency);

                to_curr_name.setText(datamodel_local.get(adapterPosition).getCurrencyName() + " " + datamodel_local.get(adapterPosition).getCountry());
                items_bg.setVisibility(View.VISIBLE);

                // adapter_position and to_price are stored before the recompute, because the
                // setText calls below also fire the text watchers, and those read these fields.
                adapter_position = adapterPosition;
                to_price = String.valueOf(datamodel_local.get(adapterPosition).getValue());

                // Recomputes the opposite field for the new target. Unlike the watchers, nothing
                // is detached here, so the setText on the focused field fires its watcher too,
                // which repeats the conversion with the values just stored.
                if (focus.equals("from")) {
                    String input = from_edtxt.getText().toString();
                    if (!input.equals("")) {
                        if (input.startsWith(".")) {
                            from_edtxt.setText("0.");
                        }
                        if (input.startsWith("0") && !input.startsWith("0.")) {
                            from_edtxt.setText("");
                        }
                        String amount = from_edtxt.getText().toString().replaceAll(",", "");
                        from_edtxt.setText(getDecimalFormattedString(amount));
                        from_edtxt.setSelection(from_edtxt.getText().toString().length());

                        // Same Toman formula as the from watcher, chosen by the callback's own
                        // adapterPosition.
                        if (adapterPosition == 0) {
                            Double curr_value = Double.parseDouble(String.valueOf(Double.parseDouble(amount) * (Double.parseDouble(from_price)) * dollar_value));
                            String converted;
                            converted = String.valueOf(curr_value).replaceAll(",", "");
                            to_edtxt.setText(UtilsMarker.formatNumber(Float.parseFloat(converted), 0, true));
                        } else {
                            Double curr_value = Double.parseDouble(String.valueOf(Double.parseDouble(amount) * (Double.parseDouble(from_price)) * (dollar_value / Double.parseDouble(to_price))));
                            String converted;
                            converted = String.valueOf(curr_value).replaceAll(",", "");
                            DecimalFormat dcf = new DecimalFormat("##.####");
                            to_edtxt.setText(dcf.format(Double.parseDouble(converted)));
                        }
                        from_edtxt.setSelection(from_edtxt.getText().toString().length());
                    } else {
                        to_edtxt.setText("");
                    }

                } else if (focus.equals("to")) {
                    String input = to_edtxt.getText().toString();
                    if (!input.equals("")) {

                        if (input.startsWith(".")) {
                            to_edtxt.setText("0.");
                        }
                        if (input.startsWith("0") && !input.startsWith("0.")) {
                            to_edtxt.setText("");
                        }
                        String amount = to_edtxt.getText().toString().replaceAll(",", "");
                        to_edtxt.setText(getDecimalFormattedString(amount));
                        to_edtxt.setSelection(to_edtxt.getText().toString().length());

                        String converted;
                        // Same inverse formulas as the to watcher, chosen by adapterPosition.
                        if (adapterPosition == 0) {
                            Double curr_value = Double.parseDouble(String.valueOf(Double.parseDouble(amount) / (dollar_value * Double.parseDouble(from_price))));
                            converted = String.valueOf(curr_value).replaceAll(",", "");
                        } else {
                            Double curr_value = Double.parseDouble(String.valueOf(Double.parseDouble(amount) * (Double.parseDouble(to_price) / dollar_value) * (1 / Double.parseDouble(from_price))));
                            converted = String.valueOf(curr_value).replaceAll(",", "");
                        }
                        DecimalFormat dcf = new DecimalFormat("##.####");
                        from_edtxt.setText(dcf.format(Double.parseDouble(converted)));
                        to_edtxt.setSelection(to_edtxt.getText().toString().length());
                    } else {
                        from_edtxt.setText("");
                    }
                }
            }
        });

        // The adapter receives the list that already holds the Toman row at index 0.
        itemPicker.setAdapter(new CurrencyAdapter(datamodel_local, getContext()));
        itemPicker.setItemTransitionTimeMillis(DiscreteScrollViewOptions.getTransitionTime());
        // Four items are kept beyond each visible edge, and the ScaleTransformer shrinks items
        // away from the center down to half size.
        itemPicker.setOffscreenItems(4);
        itemPicker.setItemTransformer(new ScaleTransformer.Builder()
                .setMinScale(0.5f)
                .build());

    }

    // Inserts thousands separators into the integer part, keeping the fraction as is
    private static String getDecimalFormattedString(String value) {
        // value must be non-empty, because an empty string makes charAt(-1) throw
        // StringIndexOutOfBoundsException. When there are more than two dot-separated tokens, only
        // the first two are kept, so "1.2.3" returns "1.2".
        StringTokenizer tokenizer = new StringTokenizer(value, ".");
        String integer_part = value;
        String fraction_part = "";
        // StringTokenizer drops empty tokens, so "12." yields a single token. Then integer_part
        // stays as the whole value, and the trailing-dot branch below handles it.
        if (tokenizer.countTokens() > 1) {
            integer_part = tokenizer.nextToken();
            fraction_part = tokenizer.nextToken();
        }
        String formatted = "";
        int i = 0;
        int j = -1 + integer_part.length();
        // Trailing dot case: "1234." keeps the dot in formatted and starts one character earlier,
        // giving "1,234.".
        if (integer_part.charAt(-1 + integer_part.length()) == '.') {
            j--;
            formatted = ".";
        }
        // The loop walks the integer part from right to left and adds a comma before every fourth
        // digit. For example, "1234567" with fraction "89" becomes "1,234,567.89".
        for (int k = j; ; k--) {
            if (k < 0) {
                if (fraction_part.length() > 0)
                    formatted = formatted + "." + fraction_part;
                return formatted;
            }
            if (i == 3) {
                formatted = "," + formatted;
                i = 0;
            }
            formatted = integer_part.charAt(k) + formatted;
            i++;
        }
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // Removes the Toman row (id 0) from the shared list, which is the same object loaded from
        // database_havale, and then posts HavaleNotifyDatasetChanged with an empty string.
        for (int i = 0; i < datamodel_local.size(); i++) {
            if (datamodel_local.get(i).getId() == 0) {
                datamodel_local.remove(i);
            }
        }
        EventBus.getDefault().post(new HavaleNotifyDatasetChanged(""));
        super.onDismiss(dialog);
    }

    @Override
    public void onDestroy() {
        // Runs the same removal again; when the only id 0 entry was the Toman row and onDismiss
        // has already run, the loop finds nothing to remove.
        for (int i = 0; i < datamodel_local.size(); i++) {
            if (datamodel_local.get(i).getId() == 0) {
                datamodel_local.remove(i);
            }
        }
        super.onDestroy();

    }
}
