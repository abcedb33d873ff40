/*
 * Binds a user's list of digital currencies into RecyclerView rows. Each row shows the symbol,
 * name, price, the price change with a coloured arrow, a logo, and a seven-point mini chart, and
 * an expanded row adds a thirty-point chart or a login prompt. Position 0 is an ad row until its
 * ad fails to load. Prices and chart data sit in two lists that removeAt and onItemMove change at
 * the same index, so the two must stay aligned. Expansion state, the selected symbol and the ad
 * state are fields shared between binding and the click handlers, which report through EventBus,
 * SharedPreferences, a local database and an online update.
 */
package com.MiroVan.xe_app.home.digi;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.MiroVan.xe_app.R;
import com.MiroVan.xe_app.eventbus.AddDigiCurrBus;
import com.MiroVan.xe_app.eventbus.OpenLoginBus;
import com.MiroVan.xe_app.eventbus.NoMessageToShowDigiBus;
import com.MiroVan.xe_app.eventbus.ShareCurrPrice;
import com.MiroVan.xe_app.eventbus.ShowChartDigi;
import com.MiroVan.xe_app.home.digi.database_digi_chart.datamodelChart30Digi;
import com.MiroVan.xe_app.home.digi.listeners.OnCustomerListChangedListener;
import com.MiroVan.xe_app.home.digi.utils.Utils;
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

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;

public class adapter_digi extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemTouchHelperAdapter {
    private Context context;
    /**
     * Price rows, one per list position including the ad placeholder; index-aligned with
     * datamodels_chart, since removals and swaps touch both lists at the same index.
     */
    private List<datamodelPricesDigi> datamodels;
    private OnStartDragListener mDragStartListener;
    private OnCustomerListChangedListener mListChangedListener;
    private SharedPreferences setting;

    /**
     * Chart rows holding each symbol's price history. Bind looks them up by symbol, but removeAt,
     * onItemMove and the weekly-chart guard use the row position, so order matters.
     */
    private List<datamodelChart30Digi> datamodels_chart;
    /**
     * Position of the last row bound as expanded; the toggle handlers notify it so that row
     * rebinds collapsed.
     */
    private int previousExpandedPosition = -1;
    /**
     * Position of the row that should bind expanded; -1 means none, which is the starting state.
     */
    private int mExpandedPosition = -1;
    private com.MiroVan.xe_app.home.digi.database_digital my_database_project;
    private String notif_currency;
    /**
     * Ids parsed from the saved comma-separated list; the delete handler removes the deleted id by
     * value and writes the rest back to the same preference.
     */
    private ArrayList<String> curr_id_list;
    /**
     * "-1", also the default when the preference is missing, makes expanded rows show the login
     * prompt and skips the online list update on delete.
     */
    private String user_id = "";
    /**
     * Symbol of the row last long-pressed or chart-tapped; the monthly chart looks up its prices
     * by this symbol, not by the bound row's own symbol.
     */
    private String cur_selected = "";

    /**
     * One shrink and one regrow animator shared by all rows; the share and delete handlers
     * retarget them to their own button on each click.
     */
    private AnimatorSet reduce_size, regain_size;

    /**
     * View type ids returned by getItemViewType and tested in onCreateViewHolder: 100 for a
     * currency row, 200 for the ad row.
     */
    private int Default_view = 100;
    private int Ad_view = 200;
    /**
     * Stays 0 while position 0 is treated as the ad row; the automatic removeAt path sets it to 1
     * once, after which position 0 binds as a normal row.
     */
    private int ad_view_state_remove = 0;
    private int ad_view_state_add = 0;
    private int Ad_view_remove = 300;
    /**
     * Ad load state: each ad bind resets it to 0, a failed load sets 1 and a loaded ad sets 2;
     * onItemMove only reorders when it is not 0.
     */
    private int adview_state = 0;

    /**
     * Implemented by the adapter's context, which the row click casts to this type. A tap on a
     * collapsed row passes its sign, value, name, id and logo URL as text.
     */
    public interface currency_digi {
        void currency_position_digi(String sign, String value, String name,String id,String image_id);
    }

    /**
     * Holds the views of one currency row, looked up once so binding does not search the layout
     * again.
     */
    static class viewholder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
        RelativeLayout rl, chart_month_holder, chart_week_holder
                    ,full_screen_rl,login_month_holder;
        RoundedImageView curr_logo;
        RelativeLayout rl_share, rl_delete_curr,collapse_rl;
        TextView currencySign, currencyName, currencyValue, currencyCompare, login;
        SwipeLayout swipeLayout;
        LineChart lineChart, lineChart_month;
        View linechart_surface;
        ImageView more, direction, notif_sign;
        TextView curr_id, pic_id;

        viewholder(@NonNull View itemView) {
            super(itemView);
            rl = itemView.findViewById(R.id.rl);
            curr_logo = itemView.findViewById(R.id.curr_logo);
            currencySign = itemView.findViewById(R.id.currencySign);
            currencyName = itemView.findViewById(R.id.currencyName);
            currencyValue = itemView.findViewById(R.id.currencyValue);
            currencyCompare = itemView.findViewById(R.id.currencyCompare);
            swipeLayout = itemView.findViewById(R.id.swipeLayout);
            rl_share = itemView.findViewById(R.id.rl_share);
            rl_delete_curr = itemView.findViewById(R.id.rl_delete_curr);
            chart_month_holder = itemView.findViewById(R.id.chart_month_holder);
            chart_week_holder = itemView.findViewById(R.id.chart_week_holder);
            full_screen_rl = itemView.findViewById(R.id.full_screen_rl);
                login_month_holder = itemView.findViewById(R.id.login_month_holder);
                collapse_rl = itemView.findViewById(R.id.collapse_rl);
            lineChart = itemView.findViewById(R.id.linechart);
            linechart_surface = itemView.findViewById(R.id.linechart_surface);
            lineChart_month = itemView.findViewById(R.id.linechart_month);
            login = itemView.findViewById(R.id.login);
            more = itemView.findViewById(R.id.more);
            direction = itemView.findViewById(R.id.direction);
            notif_sign = itemView.findViewById(R.id.notif_sign);
            curr_id = itemView.findViewById(R.id.curr_id);
            pic_id = itemView.findViewById(R.id.pic_id);
        }

        /**
         * Dragging leaves the row's look unchanged, as does onItemClear below.
         */
        @Override
        public void onItemSelected() {
        }

        @Override
        public void onItemClear() {
        }
    }


    /**
     * Stores the two lists and listeners. Only with a non-null context does it read preferences,
     * open the local database, parse the saved id list, post the initial show/hide event and load
     * the animators, which the handlers later use.
     */
    public adapter_digi(Context context, List<datamodelPricesDigi> datamodels, List<datamodelChart30Digi> datamodels_chart,
                        OnStartDragListener dragListener, OnCustomerListChangedListener listener) {
        this.context = context;
        this.datamodels = datamodels;
        this.datamodels_chart = datamodels_chart;
        mDragStartListener = dragListener;
        mListChangedListener = listener;
        if (context != null) {
            setting = PreferenceManager.getDefaultSharedPreferences(context);
            user_id = setting.getString("user_id", "-1");
            my_database_project = new database_digital(context);
            curr_id_list = new ArrayList<>();
            String curr_list = setting.getString("add_curr_list", "");
            // An empty saved list still splits into one empty entry, so curr_id_list is never
            // empty here; the id strings are later removed by value.
            List<String> items = Arrays.asList(Objects.requireNonNull(curr_list).split(","));
            curr_id_list = new ArrayList<>(items);
            String curr_list_temp = curr_list.replaceAll(",", "");
            int count = curr_list_temp.trim().length();
            // Posts "hide" when the saved list is "null", "null,", " ," or holds nothing but
            // commas and whitespace. For example ", ," becomes " " once the commas are removed,
            // trims to length 0 and hides; "12,5" gives count 3 and shows.
            if (curr_list.equals("null,") || curr_list.equals("null") || curr_list.trim().equals(" ,") || count == 0) {
                EventBus.getDefault().post(new NoMessageToShowDigiBus("hide"));
            } else {
                EventBus.getDefault().post(new NoMessageToShowDigiBus("show"));
            }
            Log.e("digi_curr_list", curr_list);

            notif_currency = setting.getString("notif_curr_id", "");

            //use xml animations when reduce size
            reduce_size = (AnimatorSet) AnimatorInflater
                    .loadAnimator(context, R.animator.reduce_size);
            regain_size = (AnimatorSet) AnimatorInflater
                    .loadAnimator(context, R.animator.regain_size);
        }
    }


    /**
     * The ad type inflates the ad layout with its own holder, and every other type inflates the
     * currency row.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == Ad_view) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_admob, parent, false);
            return new AdViewHolder(view);
        }
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_digi, parent, false);
        return new viewholder(view);
    }

    /**
     * Fills a currency row from datamodels at the position: text, change and arrow, logo, the
     * handlers, expanded or collapsed state, and both charts. An ad holder instead starts an ad
     * load. Handlers read the adapter position at click time, but the expanded flag they test is
     * the one captured at bind.
     */
    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof viewholder) {
            final viewholder viewHolder = (viewholder) holder;
            // Zero offsets let the charts fill their views edge to edge with no room kept for
            // axes.
            viewHolder.lineChart.setViewPortOffsets(0f, 0f, 0f, 0f);
            viewHolder.lineChart_month.setViewPortOffsets(0f, 0f, 0f, 0f);


            // The id and logo URL are kept in hidden text views so the handlers can read the row's
            // values back from the holder.
            viewHolder.curr_id.setText(String.valueOf(datamodels.get(position).getId()));
            viewHolder.pic_id.setText(String.valueOf(datamodels.get(position).getLogo_url()));

            viewHolder.currencySign.setText(datamodels.get(position).getSymbol());
            viewHolder.currencyName.setText(datamodels.get(position).getName());
            String price = String.valueOf(datamodels.get(position).getPrice());
            viewHolder.currencyValue.setText(price);
            // With a null change, nothing in this block runs, so the compare text, colour and
            // arrow are not set on this bind.
            if (datamodels.get(position).getPrice_change() == null) {

            } else {
                // Both change strings are parsed as doubles; a non-numeric value throws
                // NumberFormatException out of onBindViewHolder.
                double direction = Double.parseDouble(datamodels.get(position).getPrice_change());
                double percent = Double.parseDouble(datamodels.get(position).getPrice_change_pct());
                // shown change is made positive when the percentage is negative; the colour still follows direction
                double change;
                // Example: change "-3.5" and percent "-2.1" give percent 2.1 and change 3.5, while
                // direction stays -3.5, so the text is red with the decrease arrow.
                if (percent < 0) {
                    percent = percent * -1;
                    change = direction * -1;
                } else if (percent == 0) {
                    change = 0;
                    percent = 0;
                } else {
                    change = direction;
                }
                // A zero direction zeroes both shown numbers, whatever the percentage was.
                if (direction == 0) {
                    change = 0;
                    percent = 0;
                }

                // Text is change, a currency label, percent and "%", with each number passed
                // through formatChange.
                viewHolder.currencyCompare.setText(formatChange(change) + " دلار , " + formatChange(percent) + " %");
                if (datamodels.get(position).getPrice_change() == null) {

                } else {
                    if (direction > 0) {
                        viewHolder.currencyCompare.setTextColor(context.getResources().getColor(R.color.green_chart));
                        Glide.with(context).load(R.drawable.increase_arrow)
                                .fitCenter()
                                .into(viewHolder.direction);
                    } else if (direction == 0) {
                        // A zero change only turns the text gray; the arrow image is not set in
                        // this case.
                        viewHolder.currencyCompare.setTextColor(Color.rgb(175, 175, 175));
                    } else {
                        viewHolder.currencyCompare.setTextColor(context.getResources().getColor(R.color.red_chart));
                        Glide.with(context).load(R.drawable.decrease_arrow)
                                .fitCenter()
                                .into(viewHolder.direction);
                    }
                }
            }

            // Opening the swipe swaps the surface background to the open style, and closing
            // restores the normal one.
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


            viewHolder.rl_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row's position now: a drag moves rows without binding them again, so the
                    // bind-time position may name another row (the listeners below do the same).
                    int position = holder.getAdapterPosition();
                    // Default share text, replaced below by the remote "share_one_curr_price" post
                    // when the remote posts table exists.
                    String full_post = "برای اینکه از قیمت لحظه ای ارزهای حواله و دیجیتال با خبر بشی، اپلیکیشن نمونه رو تو دو تا نسخه anroid و iOS از لینک های زیر دانلود کن:\n\nandroid:\nhttps://download.example/android\n\niOS:\nhttps://download.example/ios";
                    database_remote database_remote = new database_remote(context);
                    if (database_remote.exists_post_tbl()) {
                        full_post = database_remote.listposts_single("share_one_curr_price").getValue();
                    }
                    // The current time goes in as whole seconds, because getTimeStamp multiplies
                    // its input by 1000 to get milliseconds.
                    EventBus.getDefault().post(new ShareCurrPrice("قیمت " + datamodels.get(position).getName() + " (" + datamodels.get(position).getSymbol() + ") : \n" + datamodels.get(position).getPrice() + " دلار \n\n " + "تاریخ:" + getTimeStamp(String.valueOf(new Date().getTime() / 1000)) + "\n" + full_post));
                    // The button shrinks, then regrows 200 ms later on the main thread as press
                    // feedback.
                    reduce_size.setTarget(((viewholder) holder).rl_share);
                    reduce_size.start();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            regain_size.setTarget(((viewholder) holder).rl_share);
                            regain_size.start();
                        }
                    }, 200);
                }
            });
            // The delete button shows only if a network was connected when the row was bound; it
            // is not updated later.
            if (isConnected()) {
                viewHolder.rl_delete_curr.setVisibility(View.VISIBLE);
            } else {
                viewHolder.rl_delete_curr.setVisibility(View.GONE);
            }
            // Deleting runs in this order: animate, remove the row from both lists, delete the
            // local database row, post an add/remove event with -1, drop the id from the saved
            // list, save the list, and, for a logged-in user, push it online.
            viewHolder.rl_delete_curr.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = holder.getAdapterPosition();
                    reduce_size.setTarget(((viewholder) holder).rl_delete_curr);
                    reduce_size.start();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            regain_size.setTarget(((viewholder) holder).rl_delete_curr);
                            regain_size.start();
                        }
                    }, 200);
                    removeAt(position, "manual");
                    // The local row is deleted by the id taken from curr_id, as is the saved list
                    // below.
                    my_database_project.delete_row(viewHolder.curr_id.getText().toString());
                    // The -1 count goes with the removed row's sign and name, read back from its
                    // text views.
                    EventBus.getDefault().post(new AddDigiCurrBus(viewHolder.currencySign.getText().toString(), viewHolder.currencyName.getText().toString(), -1));
                    // ArrayList.remove(Object) drops only the first matching id; an id missing
                    // from the list leaves the list unchanged.
                    curr_id_list.remove(viewHolder.curr_id.getText().toString());
                    StringBuilder list_curr_ordered = new StringBuilder();
                    String splitBy = ",";
                    String tmp = "";
                    // Joins the remaining ids with commas. A "null" entry is skipped but keeps its
                    // comma, so ["3","null","7"] gives "3,,7". Removing "5" from ["3","5","7"]
                    // gives "3,7".
                    for (int i = 0; i < curr_id_list.size(); i++) {
                        tmp = curr_id_list.get(i);
                        if (!tmp.equals("null")) {
                            list_curr_ordered.append(tmp);
                        }
                        if (i < curr_id_list.size() - 1) {
                            list_curr_ordered.append(splitBy);
                        }
                    }

                    // apply() writes the preference asynchronously, and the in-memory curr_id_list
                    // is already up to date for the next delete.
                    SharedPreferences.Editor editor = setting.edit();
                    editor.putString("add_curr_list", list_curr_ordered.toString());
                    editor.apply();

                    //update digi_curr_list in database online
                    if (!user_id.equals("-1")) {
                        // The server copy is updated with the same ordered string that was just
                        // saved locally.
                        new UpdateCurrListOrderDigi(context, user_id, list_curr_ordered.toString()).execute();
                    }
                }
            });

            // SVG logos go through Utils.fetchSvg, and other URLs load through Glide at 200x200. A
            // null URL leaves the logo view as the recycled holder had it.
            String url = datamodels.get(position).getLogo_url();
            if (url != null) {
                if (url.endsWith(".svg")) {
                    Utils.fetchSvg(context, url, viewHolder.curr_logo);
                } else {
                    Glide.with(context).load(url)
                            .override(200, 200)
                            .fitCenter()
                            .into(viewHolder.curr_logo);
                }
            }

            // Touching down on the handle starts a drag through the listener. Returning false lets
            // the touch event carry on to other handlers.
            viewHolder.more.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        mDragStartListener.onStartDrag(holder);
                    }
                    return false;
                }
            });


            // Captured once per bind. Every handler below toggles from this value, so a handler
            // that runs before the row rebinds still uses the old state.
            final boolean isExpanded;
            isExpanded = position == mExpandedPosition;
            viewHolder.rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = holder.getAdapterPosition();

                    // A tap on the expanded row hides its monthly area and collapses it. A tap on
                    // a collapsed row hands its values to the context, which must implement
                    // currency_digi or the cast throws ClassCastException.
                    if (isExpanded) {
                        //shrink content
                        if(!user_id.equals("-1")) {
                            ((viewholder) holder).chart_month_holder.setVisibility(View.GONE);
                        }else{
                            ((viewholder) holder).login_month_holder.setVisibility(View.GONE);
                        }
                        // This runs only when isExpanded is true, so it always sets -1.
                        mExpandedPosition = isExpanded ? -1 : position;
                        // Both rows are notified so the old expanded row and the tapped row rebind
                        // with the new mExpandedPosition.
                        notifyItemChanged(previousExpandedPosition);
                        notifyItemChanged(position);
                    } else {
                        ((currency_digi) context).currency_position_digi(viewHolder.currencySign.getText().toString(), viewHolder.currencyValue.getText().toString(), viewHolder.currencyName.getText().toString(), viewHolder.curr_id.getText().toString(), viewHolder.pic_id.getText().toString());

                    }
                }
            });

            //show monthly chart
            if(!user_id.equals("-1")) {
                // The expanded area shows the monthly chart to a logged-in user and the login
                // prompt otherwise; collapsed rows hide both.
                viewHolder.chart_month_holder.setVisibility(isExpanded ? View.VISIBLE : View.GONE);
            }else{
                viewHolder.login_month_holder.setVisibility(isExpanded ? View.VISIBLE : View.GONE);
            }
            viewHolder.login.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The event carries a fixed tag naming where the login was opened from.
                    EventBus.getDefault().post(new OpenLoginBus("bottomsheethavale"));
                }
            });
            // The weekly mini chart is shown only while the row is collapsed, so the two charts
            // never appear together.
            viewHolder.chart_week_holder.setVisibility(isExpanded ? View.GONE : View.VISIBLE);
            // mark the item view as activated when expanded
            holder.itemView.setActivated(isExpanded);

            // Recording the expanded row during bind lets the next toggle notify it and collapse
            // it.
            if (isExpanded) {
                previousExpandedPosition = position;
            }

            // Example: with row 2 expanded, a long press on row 4 sets cur_selected to row 4's
            // sign and mExpandedPosition to 4, then notifies 2 and 4. Row 2 rebinds collapsed, and
            // row 4 binds expanded and becomes previousExpandedPosition.
            viewHolder.rl.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    int position = holder.getAdapterPosition();
                    cur_selected = viewHolder.currencySign.getText().toString();
                    mExpandedPosition = isExpanded ? -1 : position;
                    notifyItemChanged(previousExpandedPosition);
                    notifyItemChanged(position);

                    // Returning true consumes the long press, so the row's click handler does not
                    // also fire.
                    return true;
                }
            });

            // Posts name, symbol, logo URL and price for the full-screen chart; the price string
            // must parse as a double.
            viewHolder.full_screen_rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = holder.getAdapterPosition();
                    EventBus.getDefault().post(new ShowChartDigi(datamodels.get(position).getName(),
                            datamodels.get(position).getSymbol(),
                            datamodels.get(position).getLogo_url(),
                            Double.parseDouble(datamodels.get(position).getPrice())));
                }
            });
            // Toggles like the row's long press but keeps cur_selected, so the monthly chart still
            // uses the last selected symbol.
            viewHolder.collapse_rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = holder.getAdapterPosition();

                    mExpandedPosition = isExpanded ? -1 : position;

                    notifyItemChanged(previousExpandedPosition);
                    notifyItemChanged(position);

                }
            });

            // Tapping the mini chart selects this row's symbol and toggles expansion, the same as
            // a long press.
            viewHolder.linechart_surface.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = holder.getAdapterPosition();

                    cur_selected = viewHolder.currencySign.getText().toString();
                    mExpandedPosition = isExpanded ? -1 : position;


                    notifyItemChanged(previousExpandedPosition);
                    notifyItemChanged(position);

                }
            });

            // The monthly chart is built only for the expanded row, from the prices of
            // cur_selected.
            if (mExpandedPosition == position) {
                List<Entry> entries = new ArrayList<>();
                LineDataSet dataSet = new LineDataSet(entries, "");
                ArrayList<String> labels = new ArrayList<String>();
                entries.clear();
                labels.clear();
                dataSet.clear();
                viewHolder.lineChart_month.clear();
                String symbol = cur_selected;
                JSONArray prices = null;
                // The loop does not stop at a match, so if several chart rows share the symbol,
                // the last one's prices are used.
                for(int q=0;q<datamodels_chart.size();q++){
                    String chart_symbol=datamodels_chart.get(q).getSymbol();
                    if(chart_symbol.equals(symbol)){
                        prices=datamodels_chart.get(q).getPriceArray();
                    }
                }
                if (prices != null) {
                    float price_value = 0f;

                    int x_index = 0;
                    // Plots only the newest 30 prices of the symbol's array; the loop starts at
                    // prices.length() - 30, so an array shorter than 30 gives a negative index, which
                    // getString rejects.
                    for (int i = prices.length() - 30; i < prices.length(); i++) {
                        try {
                            price_value = Float.parseFloat(prices.getString(i));
                        } catch (JSONException e1) {
                            price_value = 0f;
                        }
                        // Entries take consecutive x indexes from 0, and the labels hold the
                        // source array indexes as text.
                        entries.add(new Entry(price_value, x_index));
                        labels.add(String.valueOf(i));
                        x_index++;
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
                    // This replaces the colour set above, so the monthly line is drawn in
                    // blue_chart over the blue gradient fill.
                    dataSet.setColor(context.getResources().getColor(R.color.blue_chart));
                    dataSet.setFillDrawable(context.getResources().getDrawable(R.drawable.chart_gradient_blue));
                    dataSet.setHighLightColor(Color.rgb(244, 117, 117));
                    dataSet.setHighlightLineWidth(1f);

                    dataSets.add(dataSet);

                    LineData monthData = new LineData(labels, dataSets);

                    // An alpha of 0 makes the point value labels invisible.
                    monthData.setValueTextColor(0x00FFFFFF);

                    viewHolder.lineChart_month.setData(monthData);
                    viewHolder.lineChart_month.setDescription("");
                    viewHolder.lineChart_month.invalidate();
                    viewHolder.lineChart_month.getXAxis().setEnabled(false);
                    viewHolder.lineChart_month.getLegend().setEnabled(false);
                    viewHolder.lineChart_month.getAxisLeft().setEnabled(false);
                    viewHolder.lineChart_month.getAxisRight().setEnabled(false);
                    // Highlighting is enabled on this data set, so touching the chart shows this
                    // marker at the chosen point.
                    MyMarkerViewDigi mv = new MyMarkerViewDigi(context, R.layout.custom_marker_view_digi);
                    viewHolder.lineChart_month.setMarkerView(mv);
                    viewHolder.lineChart_month.notifyDataSetChanged(); // let the chart know it's data changed
                    viewHolder.lineChart_month.invalidate(); // refresh
                }
            }


            // Skips the chart when the chart list is null or empty or when either list has the ad
            // placeholder at this position. Because datamodels_chart is read at the same index, it
            // must have at least as many rows as datamodels.
            if (datamodels_chart != null && datamodels_chart.size() > 0 && !datamodels.get(position).getSymbol().equals("adview") && !datamodels_chart.get(position).getSymbol().equals("adview")) {
                List<Entry> entries = new ArrayList<>();
                LineDataSet dataSet = new LineDataSet(entries, "");
                ArrayList<String> labels = new ArrayList<String>();
                entries.clear();
                labels.clear();
                dataSet.clear();
                viewHolder.lineChart.clear();
                // Unlike the monthly chart, the weekly chart uses the bound row's own symbol.
                String symbol = datamodels.get(position).getSymbol();
                JSONArray prices = null;
                for (int q=0;q<datamodels_chart.size();q++) {
                    String chart_symbol = datamodels_chart.get(q).getSymbol();
                    if (chart_symbol.equals(symbol)) {
                        prices = datamodels_chart.get(q).getPriceArray();
                    }
                }
                Log.e("chart_sym",symbol+":"+prices);
                if (prices != null) {
                    float price_value = 0f;
                    double first_price = 0,last_price=0;

                    int x_index = 0;
                    // Plots the newest 7 prices; with 10 values, i runs 3..9 and x_index runs
                    // 0..6.
                    for (int i = prices.length() - 7; i < prices.length(); i++) {
                            try {
                                price_value = Float.parseFloat(prices.getString(i));
                            } catch (JSONException e1) {
                                price_value = 0f;
                            }
                            entries.add(new Entry(price_value, x_index));
                            labels.add(String.valueOf(i));
                            x_index++;
                            try {
                                // first_price keeps the first of the seven plotted prices and
                                // last_price the last; their comparison below picks the colour.
                                // An unreadable value leaves its default of 0.
                                if (i == prices.length() - 7) {
                                    first_price = prices.getDouble(i);
                                } else if (i == prices.length() - 1) {
                                    last_price = prices.getDouble(i);
                                }
                            }catch (JSONException e){

                            }
                    }
                    List<ILineDataSet> dataSets = new ArrayList<>();
                    // The set is added before it is configured; the settings below still apply
                    // because the list holds the same object.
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

                    // First above last means the week fell, drawn red; equal is gray; otherwise
                    // green. For example, first_price 1.2 and last_price 1.5 give green.
                    if (first_price > last_price) {
                        dataSet.setColor(context.getResources().getColor(R.color.red_chart));
                        dataSet.setFillDrawable(context.getResources().getDrawable(R.drawable.chart_gradient_red));
                    } else if (first_price == last_price) {
                        dataSet.setColor(context.getResources().getColor(R.color.gray_chart));
                        dataSet.setFillDrawable(context.getResources().getDrawable(R.drawable.chart_gradient_gray));
                    } else {
                        dataSet.setColor(context.getResources().getColor(R.color.green_chart));
                        dataSet.setFillDrawable(context.getResources().getDrawable(R.drawable.chart_gradient_green));
                    }

                    // Labels and the single data set form the chart data; setData followed by
                    // notifyDataSetChanged and invalidate redraws it.
                    LineData weekData = new LineData(labels, dataSets);
                    weekData.setValueTextColor(0x00FFFFFF);
                    viewHolder.lineChart.setData(weekData);
                    viewHolder.lineChart.setDescription("");

                    viewHolder.lineChart.getXAxis().setEnabled(false);
                    viewHolder.lineChart.getLegend().setEnabled(false);
                    viewHolder.lineChart.getAxisLeft().setEnabled(false);
                    viewHolder.lineChart.getAxisRight().setEnabled(false);
                    viewHolder.lineChart.notifyDataSetChanged();
                    viewHolder.lineChart.invalidate();
                    viewHolder.lineChart.notifyDataSetChanged(); // let the chart know it's data changed
                    viewHolder.lineChart.invalidate(); // refresh
                }
            }
        }else if (holder instanceof AdViewHolder) {
            // Each bind of the ad row requests a fresh ad, shows the waiting image, and resets
            // adview_state to 0, which blocks reordering until the ad reports back.
            final AdViewHolder adViewHolder = (AdViewHolder) holder;
            AdRequest adRequest = new AdRequest.Builder().build();
            adViewHolder.mAdView.loadAd(adRequest);
            Glide.with(context).load(R.drawable.wait_ad_load)
                    .fitCenter()
                    .into(adViewHolder.waiting);
            adview_state=0;
            adViewHolder.mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    Log.d("onAdFailedToLoad", "This is why: " + errorCode);
                    // A failed load removes the placeholder at position 0 through the automatic
                    // path, which runs only once. Setting state 1 then allows reordering.
                    removeAt(0,"auto");
                    adview_state=1;
                    adViewHolder.mAdView.setVisibility(View.GONE);
                }
                @Override
                public void onAdLoaded() {
                    // A loaded ad replaces the waiting image, and state 2 allows reordering.
                    super.onAdLoaded();
                    adViewHolder.mAdView.setVisibility(View.VISIBLE);
                    adViewHolder.waiting.setVisibility(View.GONE);
                    adview_state=2;
                }
            });

        }
    }

    /**
     * Shows two decimals only when the value minus its int part is above zero. For example 3.5
     * gives "3.50", 3.0 gives "3" and 3.004 gives "3.00". A negative fraction uses the
     * whole-number pattern, so -2.75 gives "-3".
     */
    private String formatChange(double dbl) {
        DecimalFormat df;
        int decimal = (int) dbl;
        if (dbl - decimal > 0) {
            df = new DecimalFormat("0.00");
        } else {
            df = new DecimalFormat("0");
        }
        return df.format(dbl);
    }

    /**
     * The count includes the ad placeholder row while it is still in the list.
     */
    @Override
    public int getItemCount() {
        return datamodels.size();
    }

    /**
     * Swipe dismissal does nothing; rows are deleted only through the delete button.
     */
    @Override
    public void onItemDismiss(int position) {
    }

    /**
     * Reordering is ignored while the ad is still loading. Otherwise it swaps the same two indexes
     * in both lists, reports the new order to the listener and animates the move.
     */
    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        if(adview_state!=0) {
            Collections.swap(datamodels, fromPosition, toPosition);
            Collections.swap(datamodels_chart, fromPosition, toPosition);
            mListChangedListener.onNoteListChanged(datamodels, datamodels_chart);
            notifyItemMoved(fromPosition, toPosition);
        }

    }

    /**
     * Turns a seconds string into milliseconds and builds a PersianCalendar from the local year,
     * Calendar month and day. It returns " year/month/day", a fixed phrase and the time as HH:mm.
     * A non-numeric string throws NumberFormatException.
     */
    private static String getTimeStamp(String date) {
        Calendar cal = Calendar.getInstance(Locale.getDefault());
        cal.setTimeInMillis(Long.parseLong(date) * 1000);
        PersianCalendar persianCalendar = new PersianCalendar(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
        String PersianDateStr = " " + persianCalendar.getIranianYear() + "/" + persianCalendar.getIranianMonth() + "/" + persianCalendar.getIranianDay()
                + " و ساعت " + DateFormat.format("HH:mm", cal).toString();
        return PersianDateStr;
    }


    /**
     * The "manual" path removes the index from both lists. Any other value takes the automatic
     * path, which runs only once and removes only entries whose symbol is "adview". Either path
     * posts "hide" when datamodels becomes empty.
     */
    public void removeAt(int position, String auto_or_manual) {
        Log.e("ad_view_state_remove", String.valueOf(ad_view_state_remove));
        if(auto_or_manual.equals("manual")) {
            // Both lists lose the same index to keep them aligned; an index outside either list
            // throws.
            datamodels_chart.remove(position);
            datamodels.remove(position);
            notifyItemRemoved(position);
            // The rows after the removed one are notified so they rebind, since their stored
            // positions have shifted.
            notifyItemRangeChanged(position, datamodels.size());
            notifyItemRangeChanged(position, datamodels_chart.size());
            if (datamodels.size() == 0) {
                EventBus.getDefault().post(new NoMessageToShowDigiBus("hide"));
            }
        }else{
            // Each list is checked for the ad placeholder separately, and notifyItemRemoved is
            // sent only when datamodels loses a row.
            if (ad_view_state_remove == 0) {
                if(datamodels_chart.get(position).getSymbol().equals("adview")) {
                    datamodels_chart.remove(position);
                    notifyItemRangeChanged(position, datamodels_chart.size());
                }
                if(datamodels.get(position).getSymbol().equals("adview")) {
                    datamodels.remove(position);
                    notifyItemRemoved(position);
                    notifyItemRangeChanged(position, datamodels.size());
                }
                if (datamodels.size() == 0) {
                    EventBus.getDefault().post(new NoMessageToShowDigiBus("hide"));
                }
                // Set even when neither list held an "adview" entry, so after the first call
                // position 0 always binds as a normal row.
                ad_view_state_remove = 1;
            }

        }
    }

    /**
     * Holds the ad view and the waiting image shown until the ad loads.
     */
    private static class AdViewHolder extends RecyclerView.ViewHolder {
        AdView mAdView ;
        ImageView waiting;

        AdViewHolder(View view) {
            super(view);
            mAdView = view.findViewById(R.id.adView);
            waiting = view.findViewById(R.id.waiting);
        }
    }

    /**
     * Only position 0 can be the ad type, and only until the automatic removal sets
     * ad_view_state_remove. Every other position is a currency row.
     */
    @Override
    public int getItemViewType(int position) {
        if(position==0) {
            if (ad_view_state_remove == 0) {
                Log.e("view_type_det",position+":adview");
                return Ad_view;
            } else {
                Log.e("view_type_det",position+":defview");
                return Default_view;
            }
        }else{
            Log.e("view_type_det",position+":def_view");
            return Default_view;
        }
    }

    /**
     * Returns true only when an active network is both available and connected; any exception,
     * such as a null context, gives false.
     */
    public boolean isConnected() {
        boolean res = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            res = netInfo != null && netInfo.isAvailable() && netInfo.isConnected();
            return res;
        } catch (Exception e) {
            Log.e("Connectivity Exception", e.getMessage());
            res = false;
            return res;
        }
    }
}
