/*
 * Shows a list of currency rows in a RecyclerView, with an ad row at position 0 until the ad fails
 * to load. Each currency row shows its price, its change against the previous price, a week
 * sparkline and a bell state read from a comma-separated preference. Taps on the row, the
 * sparkline or the transfer button change the shared fields mExpandedPosition, chart_or_havale and
 * havale_st, then call notifyItemChanged so the rows are bound again. On that rebind the expanded
 * row shows a month chart, a login prompt or a verification prompt. Actions leave the adapter as
 * EventBus posts, a call to the host context's currency callback, or background server requests.
 */
package com.MiroVan.xe_app.home.havale;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.MiroVan.xe_app.ApiAccess;
import com.MiroVan.xe_app.R;
import com.MiroVan.xe_app.eventbus.ActiveNotificationBus;
import com.MiroVan.xe_app.eventbus.OpenLoginBus;
import com.MiroVan.xe_app.eventbus.OpenBuyHavaleActBus;
import com.MiroVan.xe_app.eventbus.OpenSupportersBus;
import com.MiroVan.xe_app.eventbus.OpenVerifyBus;
import com.MiroVan.xe_app.eventbus.ShareCurrPrice;
import com.MiroVan.xe_app.eventbus.ShowChartHavale;
import com.MiroVan.xe_app.home.havale.chart.UtilsMarker;
import com.MiroVan.xe_app.home.listeners.OnCustomerListChangedListener;
import com.MiroVan.xe_app.home.listeners.OnStartDragListener;
import com.MiroVan.xe_app.home.utilities.ItemTouchHelperAdapter;
import com.MiroVan.xe_app.home.utilities.ItemTouchHelperViewHolder;
import com.MiroVan.xe_app.home.utilities.PersianCalendar;
import com.MiroVan.xe_app.remote_config.database_remote;
import com.bumptech.glide.Glide;
import com.daimajia.swipe.SimpleSwipeListener;
import com.daimajia.swipe.SwipeLayout;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.siyamed.shapeimageview.RoundedImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

/**
 * Serves both row kinds from one list: index 0 of datamodels is a model slot that is drawn as the
 * ad row while the ad is pending or loaded. onItemMove is the drag hook that
 * ItemTouchHelperAdapter requires.
 */
public class adapter_havale extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemTouchHelperAdapter {

    /**
     * The same list object that callers pass in; onItemMove and removeAt change it in place, and
     * it is handed back whole to onNoteListChanged and to the currency callback.
     */
    private List<datamodelHavale> datamodels;
    private Context context;

    private OnStartDragListener mDragStartListener;
    private OnCustomerListChangedListener mListChangedListener;
    /**
     * Default preferences, read for notif_curr_id, user_id and verify_st and written back when a
     * bell is turned off.
     */
    private SharedPreferences setting;
    /**
     * Currency ids with an active bell, kept in memory and compared as strings against each row's
     * id.
     */
    private ArrayList<String> notif_curr_ids;
    /**
     * Both animators are shared by every row; each click calls setTarget on the tapped view before
     * start, so a second tap retargets the same animator.
     */
    private AnimatorSet reduce_size, regain_size;
    private SharedPreferences last_update_time_pref;
    /**
     * "-1" marks a user who is not logged in; every login check compares against this exact
     * string.
     */
    private String user_id = "-1";
    /**
     * 0 while an ad request is pending, 1 after it failed, 2 after it loaded; onItemMove only
     * swaps rows when this is not 0.
     */
    private int adview_state = 0;
    /**
     * Picks what the expanded row shows: 0 shows the month chart and 1 shows the transfer flow.
     * The sparkline tap writes 0 and the rl_havale tap writes 1.
     */
    private int chart_or_havale = 0;
    private int havale_st = 0;

    public adapter_havale(Context context, List<datamodelHavale> datamodels
            , OnStartDragListener mDragStartListener
            , OnCustomerListChangedListener mListChangedListener) {
        this.context = context;
        this.datamodels = datamodels;
        this.mDragStartListener = mDragStartListener;
        this.mListChangedListener = mListChangedListener;

        // Without a context, setting, notif_curr_ids and the animators stay null, and binding a
        // currency row would throw.
        if (context != null) {
            setting = PreferenceManager.getDefaultSharedPreferences(context);
            String notif_curr_id = setting.getString("notif_curr_id", "");
            user_id = setting.getString("user_id", "-1");
            Log.e("useridhavale", user_id);

            // String.split drops trailing empty fields, so a stored "12,7," gives ["12","7"],
            // while an empty stored value gives one "" entry that the bind loop skips.
            notif_curr_ids = new ArrayList<>(Arrays.asList(notif_curr_id.split(",")));
            reduce_size = (AnimatorSet) AnimatorInflater.loadAnimator(context, R.animator.reduce_size);
            regain_size = (AnimatorSet) AnimatorInflater.loadAnimator(context, R.animator.regain_size);
        }
    }

    /**
     * The host context must implement this, because the row click casts context to it; any other
     * context type throws ClassCastException there.
     */
    public interface currency {
        void currency_position(String currency_sign, String currency_value, String currency_name, String currency_country
                , String currency_id, String currency_pic_id, int havale_act, String wage, String max_havale
                , List<datamodelHavale> datamodelHavales);
    }

    /**
     * View type for the ad row; getItemViewType returns 100 for every other row.
     */
    private final int Ad_view = 200;

    /**
     * Inflates item_admob for the ad type and item_havale for anything else, so any type other
     * than 200 becomes a currency row.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //inflate your layouts and pass it to view holders
        if (viewType == Ad_view) {
            View to_inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_admob, parent, false);
            return new AdViewHolder(to_inflate);
        }
        View to_inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_havale, parent, false);
        return new viewholder(to_inflate);
    }

    /**
     * Every listener set here captures this bind's position and isExpanded, so the listeners are
     * replaced on each bind and stay correct only while rows are rebound after each change.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {


        // Ad rows are bound in the else branch at the end, so a currency model at index 0 is never
        // drawn while the ad row is shown.
        if ((holder instanceof viewholder)) {
            final viewholder viewHolder = (viewholder) holder;

            // Zero offsets let both charts fill their views with no margin for axes, which are
            // disabled further down.
            viewHolder.lineChart.setViewPortOffsets(0, 0, 0, 0);
            viewHolder.lineChart_month.setViewPortOffsets(0, 0, 0, 0);

            //set data from model to view holder
            viewHolder.curr_id.setText(String.valueOf(datamodels.get(position).getId()));
            viewHolder.pic_id.setText(String.valueOf(datamodels.get(position).getFlag()));
            viewHolder.currencySign.setText(datamodels.get(position).getSign());
            viewHolder.currencyName.setText(datamodels.get(position).getCurrencyName());
            viewHolder.countryName.setText(datamodels.get(position).getCountry());
            String value = String.valueOf(datamodels.get(position).getValue());
            viewHolder.currencyValue.setText(UtilsMarker.formatNumber(Float.parseFloat(value), 0, true));

            // Empty entries from the stored comma list are skipped, such as the trailing one left
            // by the "a,b," format written below. The loop stops at the first id that matches this
            // row; a row whose id is not found shows as not subscribed.
            viewHolder.notif_sign.setVisibility(View.INVISIBLE);
            viewHolder.buy_img.setImageResource(R.drawable.notification_unselected);
            for (int i = 0; i < notif_curr_ids.size(); i++) {
                if (notif_curr_ids.get(i).trim().length() > 0) {
                    if (notif_curr_ids.get(i).equals(String.valueOf(datamodels.get(position).getId()))) {
                        viewHolder.notif_sign.setVisibility(View.VISIBLE);
                        viewHolder.buy_img.setImageResource(R.drawable.notification_selected);
                        break;
                    } else {
                        viewHolder.notif_sign.setVisibility(View.INVISIBLE);
                        viewHolder.buy_img.setImageResource(R.drawable.notification_unselected);
                    }
                }
            }

            // Swaps the row background between the open and closed drawables as the swipe layout
            // opens and closes.
            viewHolder.swipeLayout.addSwipeListener(new SimpleSwipeListener() {
                @Override
                public void onOpen(SwipeLayout layout) {
                    layout.findViewById(R.id.surface_view).setBackground(context.getResources().getDrawable(R.drawable.item_home_bg_open));
                }

                @Override
                public void onClose(SwipeLayout layout) {
                    layout.findViewById(R.id.surface_view).setBackground(context.getResources().getDrawable(R.drawable.item_home_bg));
                    super.onClose(layout);
                }
            });
            // Trims two characters when the change text contains a dot, then appends the unit
            // text: "1500.0" becomes "1500" and "1500" stays whole.
            viewHolder.currencyCompare.setText(datamodels.get(position).getChange_value()
                    .substring(0, datamodels.get(position).getChange_value().contains(".") ? datamodels.get(position).getChange_value().length() - 2 : datamodels.get(position).getChange_value().length()) + " تومان");
            // 1 gives green text with an up arrow, 0 gives gray text and clears the arrow, and any
            // other value gives red text with a down arrow.
            int dir = datamodels.get(position).getDirection();
            if (dir == 1) {
                viewHolder.currencyCompare.setTextColor(context.getResources().getColor(R.color.green_chart));
                Glide.with(context).load(R.drawable.increase_arrow).fitCenter().into(viewHolder.direction);
            } else if (dir == 0) {
                viewHolder.currencyCompare.setTextColor(Color.rgb(175, 175, 175));
                Glide.with(context).clear(viewHolder.direction);
            } else {
                viewHolder.currencyCompare.setTextColor(context.getResources().getColor(R.color.red_chart));
                Glide.with(context).load(R.drawable.decrease_arrow).fitCenter().into(viewHolder.direction);
            }

            // A touch down on the more handle starts a drag through the listener; returning false
            // leaves the event for the view's other handling.
            viewHolder.more.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() ==
                            MotionEvent.ACTION_DOWN) {
                        mDragStartListener.onStartDrag(holder);
                    }
                    return false;
                }
            });

            // Only the row whose position equals mExpandedPosition is expanded, so at most one row
            // shows the expanded panel at a time.
            final boolean isExpanded = position == mExpandedPosition;
            // The flag image is fetched from the server by the model's flag value and fitted into
            // a 200 by 200 request.
            String imgurl = "http://api.rates.example/api/v1/uploads/" + datamodels.get(position).getFlag();
            Glide.with(context).load(imgurl).override(200, 200).fitCenter().into(viewHolder.countryFlags);

            // A tap on an expanded row collapses it; a tap on a collapsed row does not expand it
            // but passes the row's data and the whole list to the host's currency_position.
            viewHolder.rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Hides whichever panel the user state shows before the rebind, the chart
                    // panel for a logged-in user and the login panel otherwise.
                    if (isExpanded) {

                        if (!user_id.equals("-1")){
                            viewHolder.chart_month_holder.setVisibility(View.GONE);
                        }else {
                            viewHolder.login_month_holder.setVisibility(View.GONE);
                        }
                        // isExpanded is true in this branch, so this always writes -1 and both
                        // notified rows rebind as collapsed.
                        mExpandedPosition = isExpanded ? -1 : position;
                        notifyItemChanged(previousExpandedPosition);
                        notifyItemChanged(position);
                    } else {
                        ((currency) context).currency_position((String) viewHolder.currencySign.getText()
                                , String.valueOf(datamodels.get(position).getValue())
                                , (String) viewHolder.currencyName.getText()
                                , (String) viewHolder.countryName.getText()
                                , (String) viewHolder.curr_id.getText()
                                , (String) viewHolder.pic_id.getText()
                                , datamodels.get(position).getHavale_act()
                                , datamodels.get(position).getWage_value()
                                , datamodels.get(position).getMax_havale_value()
                                , datamodels);
                    }
                }
            });

            // A user who is not logged in sees the login panel in the expanded row whatever the
            // mode; only its text depends on chart_or_havale.
            if (user_id.equals("-1")) {
                viewHolder.login_month_holder.setVisibility(isExpanded ? View.VISIBLE : View.GONE);
                viewHolder.login.setText("ورود");
                if (chart_or_havale == 0) {
                    viewHolder.login_desc.setText("برای مشاهده نمودارها ابتدا وارد حساب کاربری شوید");
                } else if (chart_or_havale == 1) {
                    viewHolder.login_desc.setText("برای خرید حواله ابتدا وارد حساب کاربری شوید");
                }
            } else if (chart_or_havale == 0) {
                viewHolder.login_month_holder.setVisibility(View.GONE);
                viewHolder.chart_month_holder.setVisibility(isExpanded ? View.VISIBLE : View.GONE);
            } else if (chart_or_havale == 1) {
                viewHolder.chart_month_holder.setVisibility(View.GONE);
                // havale_st comes from the verify_st preference, read in the rl_havale click. 0 is
                // unverified, 3 is pending, 4 is rejected and 5 is verified. State 5 skips the
                // prompt and posts the buy event from inside the bind of the tapped row, once: the
                // row is then no longer the expanded one, so a later rebind does not post it again.
                if (havale_st == 0) {
                    viewHolder.login_month_holder.setVisibility(isExpanded ? View.VISIBLE : View.GONE);
                    viewHolder.login_desc.setText("برای خرید حواله ابتدا باید احراز هویت کنید");
                    viewHolder.login.setText("احراز هویت");
                } else if (havale_st == 3) {
                    viewHolder.login_month_holder.setVisibility(isExpanded ? View.VISIBLE : View.GONE);
                    viewHolder.login_desc.setText("احراز هویت شما هنوز تایید نشده است.\n منتظر بمانید...");
                    viewHolder.login.setVisibility(View.GONE);
                } else if (havale_st == 4) {
                    viewHolder.login_month_holder.setVisibility(isExpanded ? View.VISIBLE : View.GONE);
                    viewHolder.login_desc.setText("احراز هویت شما رد شده است. \nبا پشتیبانی در ارتباط باشید");
                    viewHolder.login.setText("پشتیبانی");
                } else if (havale_st == 5 && isExpanded) {
                    //goto Buy Havale Act
                    EventBus.getDefault().post(new OpenBuyHavaleActBus(datamodels.get(position).getId()
                            , datamodels.get(position).getSign()
                            , datamodels.get(position).getCountry()
                            , datamodels.get(position).getCurrencyName()
                            , datamodels.get(position).getValue()
                            , datamodels.get(position).getWage_value()
                            , datamodels.get(position).getMax_havale_value()));
                    mExpandedPosition = -1;
                }
            }

            //sync expand chart view items
            viewHolder.chart_week_holder.setVisibility(isExpanded ? View.GONE : View.VISIBLE);

            // The activated state follows expansion, so background selectors keyed on it track the
            // expanded row.
            holder.itemView.setActivated(isExpanded);
            if (isExpanded)
                previousExpandedPosition = position;

            // Long press toggles expansion of this row and rebinds both the previously expanded
            // row and this one, so the old row collapses.
            viewHolder.rl.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    mExpandedPosition = isExpanded ? -1 : position;
                    notifyItemChanged(previousExpandedPosition);
                    notifyItemChanged(position);
                    return false;
                }
            });

            // Posts the row's name, sign, country, flag and value for a full-screen chart.
            viewHolder.full_screen_rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventBus.getDefault().post(new ShowChartHavale(datamodels.get(position).getCurrencyName()
                            , datamodels.get(position).getSign()
                            , datamodels.get(position).getCountry()
                            , datamodels.get(position).getFlag()
                            , datamodels.get(position).getValue()));
                }
            });

            // Collapse button; it uses the same toggle as the long press, so on a collapsed row it
            // would expand it.
            viewHolder.collapse_rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mExpandedPosition = isExpanded ? -1 : position;
                    notifyItemChanged(previousExpandedPosition);
                    notifyItemChanged(position);
                }
            });

            // Dispatches on the button's current label, so the labels must match the ones set in
            // the bind exactly. In the pending state no label matches because the button is
            // hidden.
            viewHolder.login.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A label outside the three cases, such as one left from the layout, falls
                    // through with no action.
                    switch (viewHolder.login.getText().toString()) {
                        case "ورود":
                            EventBus.getDefault().post(new OpenLoginBus("bottomsheethavale"));
                            break;
                        case "پشتیبانی":
                            EventBus.getDefault().post(new OpenSupportersBus());
                            break;
                        case "احراز هویت":
                            EventBus.getDefault().post(new OpenVerifyBus());
                            break;
                    }
                }
            });


            // The month chart is built only for the expanded row, so collapsed rows skip the
            // parsing and chart setup.
            if (mExpandedPosition == position) {

                List<Entry> entries = new ArrayList<>();
                LineDataSet dataSet = new LineDataSet(entries, "");
                ArrayList<String> xAxis = new ArrayList<>();
                entries.clear();
                xAxis.clear();
                dataSet.clear();
                viewHolder.lineChart_month.clear();
                // Uses every comma field of last_month; unlike the week loop there is no
                // empty-field check, so each field must parse as a float or the bind throws
                // NumberFormatException.
                List<String> last_month = new ArrayList<>(Arrays.asList(datamodels.get(position).getLast_month().split(",")));
                for (int i = 0; i < last_month.size(); i++) {
                    float price = Float.parseFloat(last_month.get(i));
                    entries.add(new Entry(price, i));
                    xAxis.add(String.valueOf(i));
                }
                List<ILineDataSet> dataSets = new ArrayList<>();
                dataSet.setColor(Color.parseColor("#66b3ff"));
                dataSet.setCircleColor(Color.parseColor("#ffac64"));
                dataSet.setLineWidth(2f);
                dataSet.setCircleRadius(4f);
                dataSet.setDrawCircleHole(false);
                dataSet.setMode(LineDataSet.Mode.LINEAR);
                dataSet.setCubicIntensity(0.2f);

                dataSet.setHighlightEnabled(true);
                dataSet.setDrawHorizontalHighlightIndicator(false);
                dataSet.setFillAlpha(100);
                dataSet.setDrawFilled(true);
                dataSet.setDrawCircles(false);
                dataSet.setLineWidth(1.8f);

                dataSet.setColor(context.getResources().getColor(R.color.blue_chart));
                dataSet.setFillDrawable(context.getResources().getDrawable(R.drawable.chart_gradient_blue));

                dataSet.setHighLightColor(Color.rgb(244, 117, 117));
                dataSet.setHighlightLineWidth(1f);
                dataSets.add(dataSet);

                LineData dataLine = new LineData(xAxis, dataSets);
                // The alpha byte of 0xffffff is zero, so the colour is fully transparent.
                dataLine.setValueTextColor(0xffffff);

                // set data
                viewHolder.lineChart_month.setData(dataLine);
                viewHolder.lineChart_month.setDescription("");
                viewHolder.lineChart_month.invalidate();
                viewHolder.lineChart_month.getXAxis().setEnabled(false);

                viewHolder.lineChart_month.getLegend().setEnabled(false); // Hide the legend

                viewHolder.lineChart_month.getAxisLeft().setEnabled(false);
                viewHolder.lineChart_month.getAxisRight().setEnabled(false);

                // The marker view shows the touched point; highlight is enabled on this data set,
                // unlike the week chart's.
                MyMarkerViewHavale mv = new MyMarkerViewHavale(context, R.layout.custom_marker_view_havale);
                viewHolder.lineChart_month.setMarkerView(mv);
                viewHolder.lineChart_month.notifyDataSetChanged();
                viewHolder.lineChart_month.invalidate();


            }

            // Tapping the sparkline toggles expansion in chart mode. The rebinds requested here
            // run on a later layout pass, so the 0 written afterwards is already in place when
            // they bind.
            viewHolder.linechart_surface.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mExpandedPosition = isExpanded ? -1 : position;
                    notifyItemChanged(previousExpandedPosition);
                    notifyItemChanged(position);
                    chart_or_havale = 0;
                }
            });


            // Toggles the price alert for this currency: an active one is turned off here, and an
            // inactive one is passed to a bus receiver.
            viewHolder.rl_notification.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final String curr_id = String.valueOf(datamodels.get(position).getId());
                    final String curr_name = String.valueOf(datamodels.get(position).getCurrencyName());
                    final String curr_country = String.valueOf(datamodels.get(position).getCountry());
                    // Shrinks the button and restores it 200 ms later on the main thread, which
                    // gives a press effect.
                    reduce_size.setTarget(viewHolder.rl_notification);
                    reduce_size.start();
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            regain_size.setTarget(viewHolder.rl_notification);
                            regain_size.start();
                        }
                    }, 200);
                    // not_subscribed ends up false when curr_id is already subscribed. It ends up
                    // true when it is not subscribed, also when notif_curr_ids is empty.
                    not_subscribed = true;
                    for (int i = 0; i < notif_curr_ids.size(); i++) {
                        if (notif_curr_ids.get(i).equals(String.valueOf(datamodels.get(position).getId()))) {
                            not_subscribed = false;
                            break;
                        } else {
                            not_subscribed = true;
                        }

                    }
                    // The off path updates the icon, unsubscribes from the topic named by the
                    // currency id, removes the id and rewrites the preference.
                    if (!not_subscribed) {
                        viewHolder.buy_img.setImageResource(R.drawable.notification_unselected);
                        FirebaseMessaging.getInstance().unsubscribeFromTopic(curr_id);
                        // curr_id is a String, so this calls remove(Object) and drops the first
                        // equal id, not an index.
                        notif_curr_ids.remove(curr_id);
                        // Rebinds the row so its bell and icon are worked out again from the
                        // updated list.
                        notifyItemChanged(position);
                        StringBuilder sb = new StringBuilder();
                        // Joins the ids with a trailing comma: ["12","7"] after removing "7" is
                        // written as "12,", which the constructor's split reads back as ["12"].
                        for (int j = 0; j < notif_curr_ids.size(); j++) {
                            sb.append(notif_curr_ids.get(j));
                            sb.append(",");
                        }
                        SharedPreferences.Editor editor = setting.edit();
                        editor.putString("notif_curr_id", sb.toString());
                        editor.apply();
                        // The request runs on a background thread; its reply is only logged.
                        update_notifs_list(sb.toString(), curr_id);
                    } else {
                        // The on path only posts the id, name and country; this adapter does not
                        // add the id to notif_curr_ids or the preference itself.
                        EventBus.getDefault().post(new ActiveNotificationBus(curr_id, curr_name, curr_country));
                    }
                }
            });

            // Builds a share message with the currency name, country, formatted price, the local
            // date and time and a promotional text, posts it, plays the press animation and
            // reports the share to the server.
            viewHolder.rl_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The built-in promotional text is used unless the remote-config post table
                    // exists, in which case its share_one_curr_price entry replaces it.
                    database_remote db = new database_remote(context);
                    String advertise = "برای اینکه از قیمت لحظه ای ارزهای حواله و دیجیتال با خبر بشی، اپلیکیشن نمونه رو تو دو تا نسخه anroid و iOS از لینک های زیر دانلود کن:" + "\n\n" + "android:" + "\n" + "https://short.example/android" + "\n\n" + "iOS:" + "\n" + "https://short.example/ios";
                    if (db.exists_post_tbl()) {
                        advertise = db.listposts_single("share_one_curr_price").getValue();
                    }

                    // The current time is turned into whole seconds here and back into
                    // milliseconds inside getTimeStamp, so the shown time has minute precision at
                    // best.
                    String price = "قیمت " + datamodels.get(position).getCurrencyName() + " " + datamodels.get(position).getCountry() + ": " + UtilsMarker.formatNumber(Float.parseFloat(String.valueOf(datamodels.get(position).getValue())), 0, true) + "\n\n \u062A\u0627\u0631\u06CC\u062E:" + getTimeStamp(String.valueOf(new Date().getTime() / 1000)) + "\n" + advertise;
                    EventBus.getDefault().post(new ShareCurrPrice(price));

                    reduce_size.setTarget(viewHolder.rl_share);
                    reduce_size.start();
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            regain_size.setTarget(viewHolder.rl_share);
                            regain_size.start();
                        }
                    }, 200);

                    // Each share tap starts a separate background task carrying this row's id.
                    new UpdateShareNum().execute(String.valueOf(datamodels.get(position).getId()));

                }
            });


            // Opens the transfer flow for this row. For a logged-in user it first maps the
            // verify_st preference to havale_st; a user who is not logged in keeps the earlier
            // havale_st, but the bind shows them the login panel anyway.
            viewHolder.rl_havale.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!user_id.equals("-1")) {
                        String verifyed = setting.getString("verify_st", "0");
                        // Any value other than "5", "0" and "4" counts as pending: "1" or "2"
                        // gives 3.
                        switch (verifyed) {
                            case "5":
                                havale_st = 5;//verify ok
                                break;
                            case "0":
                                havale_st = 0;//not verify
                                break;
                            case "4":
                                havale_st = 4;//verify rejected
                                break;
                            default:
                                havale_st = 3;//verify pending
                                break;
                        }
                    }
                    // Setting mode 1 before the toggle makes the rebind of this row take the
                    // transfer branch, which for state 5 posts the buy event at once.
                    chart_or_havale = 1;
                    mExpandedPosition = isExpanded ? -1 : position;
                    notifyItemChanged(previousExpandedPosition);
                    notifyItemChanged(position);
                }
            });

            // The transfer button is shown only when havale_act is exactly 1.
            if (datamodels.get(position).getHavale_act() == 1) {
                viewHolder.rl_havale.setVisibility(View.VISIBLE);
            } else {
                viewHolder.rl_havale.setVisibility(View.GONE);
            }

            double price_last_week;
            double price_first_week;
            List<Entry> entries = new ArrayList<>();
            LineDataSet dataSet = new LineDataSet(entries, "");
            ArrayList<String> xAxis = new ArrayList<>();
            entries.clear();
            xAxis.clear();
            dataSet.clear();
            viewHolder.lineChart.clear();
            // The sparkline reads the same last_month field as the month chart and draws only its
            // first points.
            List<String> last_week = new ArrayList<>(Arrays.asList(datamodels.get(position).getLast_month().split(",")));
            price_first_week = 0;
            price_last_week = 0;
            // Draws 6 points when there are more than 7 fields and all of them otherwise: 30
            // fields give indices 0 to 5, 7 fields give 0 to 6 and 8 fields give 0 to 5.
            for (int i = 0; i < (last_week.size() > 7 ? 6 : last_week.size()); i++) {
                if (last_week.get(i).length() > 0) {
                    float price = Float.parseFloat(last_week.get(i));
                    entries.add(new Entry(price, i));
                    xAxis.add(String.valueOf(i));
                    if (i == 0) {
                        // Decimal strings such as "52000.5" are read whole.
                        price_first_week = Double.parseDouble(last_week.get(i));
                    }
                    // The last point drawn; the colour test below compares it against
                    // price_first_week.
                    if (i == (last_week.size() > 7 ? 6 : last_week.size()) - 1) {
                        price_last_week = Double.parseDouble(last_week.get(i));
                    }
                }
            }

            List<ILineDataSet> dataSets = new ArrayList<>();
            // The data set is added before styling, but it is the same object, so the style calls
            // below still apply.
            dataSets.add(dataSet);
            dataSet.setColor(Color.parseColor("#66b3ff"));
            dataSet.setCircleColor(Color.parseColor("#ffac64"));
            dataSet.setLineWidth(2f);
            dataSet.setCircleRadius(4f);
            dataSet.setDrawCircleHole(false);
            dataSet.setMode(LineDataSet.Mode.LINEAR);
            dataSet.setCubicIntensity(0.2f);

            dataSet.setHighlightEnabled(false);
            dataSet.setFillAlpha(100);
            dataSet.setDrawFilled(true);
            dataSet.setDrawCircles(false);
            dataSet.setLineWidth(1.8f);

            // The colour follows the first and last points drawn: 52000 then 51500 gives red,
            // 51500 then 52000 gives green. An empty first or last field leaves that price at 0.
            if (price_first_week > price_last_week) {
                int red_color = context.getResources().getColor(R.color.red_chart);
                viewHolder.percent_change.setTextColor(red_color);
                dataSet.setColor(red_color);
                dataSet.setFillDrawable(context.getResources().getDrawable(R.drawable.chart_gradient_red));
            } else if (price_first_week == price_last_week) {
                viewHolder.percent_change.setText("");
                dataSet.setColor(context.getResources().getColor(R.color.gray_chart));
                dataSet.setFillDrawable(context.getResources().getDrawable(R.drawable.chart_gradient_gray));

            } else {
                int green_color = context.getResources().getColor(R.color.green_chart);
                viewHolder.percent_change.setTextColor(green_color);
                dataSet.setColor(green_color);
                dataSet.setFillDrawable(context.getResources().getDrawable(R.drawable.chart_gradient_green));
            }

            LineData dataLine = new LineData(xAxis, dataSets);
            dataLine.setValueTextColor(0xffffff);

            // set data
            viewHolder.lineChart.setData(dataLine);
            viewHolder.lineChart.setDescription("");
            viewHolder.lineChart.invalidate();
            viewHolder.lineChart.getXAxis().setEnabled(false);

            viewHolder.lineChart.getLegend().setEnabled(false); // Hide the legend

            viewHolder.lineChart.getAxisLeft().setEnabled(false);
            viewHolder.lineChart.getAxisRight().setEnabled(false);


            viewHolder.lineChart.notifyDataSetChanged();
            viewHolder.lineChart.invalidate();

        } else if (holder instanceof AdViewHolder) {
            // Each bind of the ad row starts a new ad request and shows the waiting image until a
            // listener callback arrives.
            final AdViewHolder adViewHolder = (AdViewHolder) holder;
            //ad request
            AdRequest adRequest = new AdRequest.Builder()
                    .build();

            // The request is sent before the listener is set on the next lines; the listener is
            // replaced on every bind.
            adViewHolder.mAdView.loadAd(adRequest);
            Glide.with(context).load(R.drawable.wait_ad_load).fitCenter().into(adViewHolder.waiting);
            // Resetting to 0 on each bind blocks drag reordering until this request succeeds or
            // fails.
            adview_state = 0;
            adViewHolder.mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // Code to be executed when an ad request fails.
                    Log.d("onAdFailedToLoad", "This is why: " + errorCode);
                    // On failure the ad is hidden and the ad slot is dropped from the list, so the
                    // list shifts up by one.
                    adViewHolder.mAdView.setVisibility(View.GONE);
                    adview_state = 1;
                    // removeAt only acts the first time, so a later failure on a rebound ad row
                    // removes nothing more.
                    removeAt(0);
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // On success the ad replaces the waiting image and drag becomes possible.
                    adViewHolder.mAdView.setVisibility(View.VISIBLE);
                    adViewHolder.waiting.setVisibility(View.GONE);
                    adview_state = 2;
                }
            });
        }
    }


    /**
     * Counts the ad slot too while it is in the list, since it occupies datamodels index 0.
     */
    @Override
    public int getItemCount() {
        return datamodels.size();
    }

    @Override
    public void onItemDismiss(int position) {
    }

    /**
     * Called by the item touch helper while a row is dragged across others; each call swaps two
     * neighbours and reports the new order to the listener.
     */
    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // Moves are ignored while an ad request is pending, so the list keeps its order until the
        // ad row settles.
        if (adview_state != 0) {
            Collections.swap(datamodels, fromPosition, toPosition);
            mListChangedListener.onNoteListChanged(datamodels);
            notifyItemMoved(fromPosition, toPosition);
        }
    }

    static class viewholder extends RecyclerView.ViewHolder implements
            ItemTouchHelperViewHolder {
        ImageView buy_img, more;
        RelativeLayout rl, full_screen_rl, login_month_holder, collapse_rl;
        LineChart lineChart_month;
        LineChart lineChart;
        RoundedImageView countryFlags;
        TextView currencySign, pic_id, curr_id, currencyName, countryName, currencyValue, currencyCompare, percent_change, login_desc, login;
        ImageView direction, notif_sign;
        RelativeLayout chart_month_holder, chart_week_holder;
        RelativeLayout rl_notification, rl_share, rl_havale;
        View linechart_surface;
        SwipeLayout swipeLayout;

        viewholder(View v) {
            super(v);
            currencySign = v.findViewById(R.id.currencySign);
            currencyName = v.findViewById(R.id.currencyName);
            countryName = v.findViewById(R.id.countryName);
            currencyValue = v.findViewById(R.id.currencyValue);
            currencyCompare = v.findViewById(R.id.currencyCompare);
            rl = v.findViewById(R.id.rl);
            more = v.findViewById(R.id.more);
            countryFlags = v.findViewById(R.id.countryFlag);
            direction = v.findViewById(R.id.direction);
            notif_sign = v.findViewById(R.id.notif_sign);
            curr_id = v.findViewById(R.id.curr_id);
            pic_id = v.findViewById(R.id.pic_id);
            lineChart = v.findViewById(R.id.linechart);
            linechart_surface = v.findViewById(R.id.linechart_surface);

            percent_change = v.findViewById(R.id.percent_change);
            lineChart_month = v.findViewById(R.id.linechart_month);
            chart_month_holder = v.findViewById(R.id.chart_month_holder);
            chart_week_holder = v.findViewById(R.id.chart_week_holder);
            rl_notification = v.findViewById(R.id.rl_notification);
            rl_share = v.findViewById(R.id.rl_share);
            rl_havale = v.findViewById(R.id.rl_havale);
            swipeLayout = v.findViewById(R.id.swipeLayout);
            buy_img = v.findViewById(R.id.buy_img);

            //new_chart_itms
            full_screen_rl = v.findViewById(R.id.full_screen_rl);
            login_month_holder = v.findViewById(R.id.login_month_holder);
            login = v.findViewById(R.id.login);
            collapse_rl = v.findViewById(R.id.collapse_rl);
            login_desc = v.findViewById(R.id.login_desc);
        }

        @Override
        public void onItemSelected() {
        }

        @Override
        public void onItemClear() {
        }
    }

    /**
     * Holds the ad view and the waiting image that covers it while the ad loads.
     */
    private static class AdViewHolder extends RecyclerView.ViewHolder {
        AdView mAdView;
        ImageView waiting;

        AdViewHolder(View view) {
            super(view);
            mAdView = view.findViewById(R.id.adView);
            waiting = view.findViewById(R.id.waiting);
        }
    }

    /**
     * -1 means no row is expanded; rows compare their position with this to decide whether to show
     * the expanded panel.
     */
    private int mExpandedPosition = -1;
    /**
     * The row to rebind when expansion moves, so the row that was open collapses; it is updated
     * only when an expanded row is bound.
     */
    private int previousExpandedPosition = -1;
    /**
     * 0 while the ad slot is still in the list; removeAt sets it to 1, after which every row is a
     * currency row.
     */
    private int ad_view_state_remove = 0;
    private int ad_view_state_add = 0;
    private boolean not_subscribed = true;
    private String active_st;

    /**
     * Converts seconds since the epoch to a date-and-time string for the share text.
     */
    private static String getTimeStamp(String timeStamp) {
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        // The input is whole seconds, so it is scaled by 1000 before Calendar takes it; a
        // non-numeric string throws NumberFormatException.
        calendar.setTimeInMillis(Long.parseLong(timeStamp) * 1000L);
        // Passes Calendar's year, zero-based month and day of month into PersianCalendar, whose
        // Iranian year, month and day build the date part.
        PersianCalendar persianCalender = new PersianCalendar(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
        return " " + persianCalender.getIranianYear() + "/" + persianCalender.getIranianMonth() + "/" + persianCalender.getIranianDay() + " \u0648 \u0633\u0627\u0639\u062A " + DateFormat.format("HH:mm", calendar).toString();
    }

    /**
     * Position 0 is the ad row until removeAt runs. After that the model that was at index 1 moves
     * to 0 and is drawn as a currency row.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0 && ad_view_state_remove == 0) {
            return Ad_view;
        }
        return 100;
    }

    /**
     * Removes the model at the given position once and marks the ad slot as gone; later calls
     * change nothing.
     */
    public void removeAt(int position) {
        if (ad_view_state_remove == 0) {
            datamodels.remove(position);
            notifyItemRemoved(position);
            // Rebinding the rows from the removed position onward refreshes the positions captured
            // by their listeners.
            notifyItemRangeChanged(position, datamodels.size());
            ad_view_state_remove = 1;
        }
    }



    /**
     * Reports one share of a currency to the server on a background thread; the reply is only
     * logged and any exception is swallowed.
     */
    private final class UpdateShareNum extends AsyncTask<String, Void, Void> {
        public UpdateShareNum() {
        }

        /**
         * args[0] is the currency id. Nothing is sent when context is null.
         */
        @Override
        protected Void doInBackground(String... args) {
            if (context != null) {
                ApiAccess apiAccess = new ApiAccess(context);
                HashMap<String, String> nameValuePairs = new HashMap<>();
                nameValuePairs.put("command", "update_share_num");
                nameValuePairs.put("curr_id", args[0]);
                String jsonStr = null;
                try {
                    jsonStr = String.valueOf(apiAccess.makeHttpRequest("https://api.rates.example/api/v3/api.php", "POST", nameValuePairs));
                    Log.e("update_share_num", String.valueOf(jsonStr));
                } catch (Exception e) {
                }
            }
            return null;
        }

    }
    /**
     * Sends the updated alert list, user id, a state of "-1" and the removed currency id to the
     * server after a bell is turned off.
     */
    private void update_notifs_list(String notifs, String curr_id) {
        ApiAccess apiAccess = new ApiAccess(context);
        HashMap<String, String> nameValuePairs = new HashMap<>();
        nameValuePairs.put("command", "update_notifications_list");
        nameValuePairs.put("currency_list", notifs);
        nameValuePairs.put("user_id", user_id);
        nameValuePairs.put("state", "-1");
        nameValuePairs.put("curr_id", curr_id);
        // The callback only logs the reply; the local list and preference were already changed
        // before this request, whatever its result.
        apiAccess.makeHttpRequest("https://api.rates.example/api/v3/api.php", "POST", nameValuePairs, json -> {
            String jsonStr = null;
            try {
                jsonStr = String.valueOf(json);
                Log.e("update_notifs_done", String.valueOf(jsonStr));
            } catch (Exception e) {
            }
        });
    }


}
