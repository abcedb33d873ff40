/*
 * Renders a chat thread in a RecyclerView, picking one of eight bubble layouts by sender and
 * message type, plus a progress row for null list entries. getItemViewType classifies each Message
 * and onCreateViewHolder inflates the matching layout into one shared ViewHolder class.
 * onBindViewHolder then fills in text, an image, a voice player or a parsed transfer card,
 * followed by a Persian-calendar timestamp and a read mark. A scroll listener set up in the
 * constructor asks the OnLoadMoreListener for older messages when the list nears its top. The
 * caller must then call setLoaded before another request can fire.
 */
package com.MiroVan.xe_app.settings.support.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.MiroVan.xe_app.R;
import com.MiroVan.xe_app.home.utilities.PersianCalendar;
import com.MiroVan.xe_app.settings.support.Model.Message;
import com.MiroVan.xe_app.settings.support.util.OnLoadMoreListener;
import com.bumptech.glide.Glide;
import com.github.siyamed.shapeimageview.RoundedImageView;
import com.rygelouv.audiosensei.player.AudioSenseiPlayerView;

import hani.momanii.supernova_emoji_library.Helper.EmojiconTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

public class ChatRoomThreadAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static String today;
    private static String TAG = ChatRoomThreadAdapter.class.getSimpleName();
    /**
     * View-type codes for the bubble layouts: SELF means the sender id matches userId or val_id,
     * and OTHER means it matches neither. They start at 100, so they cannot clash with
     * VIEW_TYPE_LOADING (1), which marks a null entry.
     */
    private int SELF_txt = 100;
    private int SELF_img = 101;
    private int OTHER_txt = 102;
    private int OTHER_img = 103;
    private int OTHER_voice = 104;
    private int SELF_voice = 105;
    private int OTHER_trans = 106;
    private int SELF_trans = 107;
    private int Date_view = 108;
    private String userId;
    /**
     * A second id whose messages are also drawn as the user's own. The constructor overwrites it
     * from preferences.
     */
    private String val_id = "-1";
    /**
     * The caller's own list, stored by reference rather than copied, so any change to it must be
     * followed by the matching notify call on this adapter.
     */
    private ArrayList<Message> messageArrayList;
    private Context mContext;


    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;
    private OnLoadMoreListener onLoadMoreListener;
    /**
     * Set true as soon as a load-more request fires, and cleared only by setLoaded, so that only
     * one request is outstanding at a time.
     */
    private boolean isLoading;
    /**
     * Positions at or below this index count as near the top. With a value of 1, the first visible
     * position 0 or 1 triggers a load and position 2 does not.
     */
    private int visibleThreshold = 1;
    private int firstVisibleItem, totalItemCount;
    private SharedPreferences setting;

    /**
     * Precondition: recyclerView must already have a LinearLayoutManager, because the constructor
     * casts its layout manager and the scroll listener keeps using that cast instance.
     */
    public ChatRoomThreadAdapter(Context context, RecyclerView recyclerView, ArrayList<Message> messageArrayList, String userId) {
        this.mContext = context;
        this.messageArrayList = messageArrayList;
        this.userId = userId;
        setting = PreferenceManager.getDefaultSharedPreferences(context);
        // Reads the "Validate_id" preference, falling back to "-1" when it is absent, so that
        // messages from that id are classified as self.
        this.val_id = setting.getString("Validate_id", "-1");
        Calendar calendar= Calendar.getInstance();
        today= String.valueOf(calendar.get(Calendar.DATE));
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        // Checked on every scroll event. A load starts as soon as the first visible row is within
        // visibleThreshold of the top.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                totalItemCount = linearLayoutManager.getItemCount();
                // On an empty list RecyclerView returns NO_POSITION (-1) here, which also passes
                // the `<= visibleThreshold` test.
                firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();

                // Request older messages once the list is scrolled close to its top
                if (!isLoading && firstVisibleItem <= visibleThreshold) {
                    if (onLoadMoreListener != null) {
                        onLoadMoreListener.onLoadMore();
                    }
                    // Set even when no listener is registered, so a listener attached later gets
                    // no request until setLoaded is called.
                    isLoading = true;
                }
            }
        });

    }

    /**
     * The listener is called from the scroll callback and should fetch older messages, insert them
     * and then call setLoaded.
     */
    public void setOnLoadMoreListener(OnLoadMoreListener mOnLoadMoreListener)
    {
        this.onLoadMoreListener = mOnLoadMoreListener;
    }

    /**
     * Maps each code from getItemViewType to its layout. Every bubble layout shares the ViewHolder
     * class, and only the loading row uses LoadingViewHolder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView;
        if (viewType == SELF_txt) {
            itemView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.chat_item_self, viewGroup, false);

            return new ViewHolder(itemView);
        } else if (viewType == SELF_img) {
            itemView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.chat_item_self_img, viewGroup, false);

            return new ViewHolder(itemView);
        } else if (viewType == OTHER_txt) {
            itemView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.chat_item_other, viewGroup, false);

            return new ViewHolder(itemView);
        } else if (viewType == OTHER_voice) {
            itemView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.chat_item_other_voice, viewGroup, false);

            return new ViewHolder(itemView);
        } else if (viewType == SELF_voice) {
            itemView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.chat_item_self_voice, viewGroup, false);

            return new ViewHolder(itemView);
        } else if (viewType == OTHER_img) {
            itemView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.chat_item_other_img, viewGroup, false);

            return new ViewHolder(itemView);
        }else if (viewType == SELF_trans) {
            itemView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.chat_item_self_trans, viewGroup, false);

            return new ViewHolder(itemView);
        }
        else if (viewType == OTHER_trans) {
            itemView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.chat_item_other_trans, viewGroup, false);

            return new ViewHolder(itemView);
        }
        else if (viewType == VIEW_TYPE_LOADING) {
            itemView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.chat_item_loading, viewGroup, false);

            return new LoadingViewHolder(itemView);
        }

        return null;
    }

    /**
     * Sender side combined with the type string gives the layout: "0" text, "1" image, "2" voice,
     * "3" transfer. Each branch checks the sender id against both userId and val_id.
     */
    @Override
    public int getItemViewType(int position) {

        Message message = messageArrayList.get(position);

        // A null entry is a load-more placeholder. It must be tested before getUser() is called.
        if (message == null) {
            return VIEW_TYPE_LOADING;
        }
        if ((message.getUser().getId().equals(userId)||message.getUser().getId().equals(val_id))&& message.getType().equals("0")) {
            return SELF_txt;
        } else if ((message.getUser().getId().equals(userId)||message.getUser().getId().equals(val_id)) && message.getType().equals("1")) {
            return SELF_img;
        } else if ((!message.getUser().getId().equals(userId)&&!message.getUser().getId().equals(val_id)) && message.getType().equals("0")) {
            return OTHER_txt;
        } else if ((!message.getUser().getId().equals(userId)&&!message.getUser().getId().equals(val_id)) && message.getType().equals("1")) {
            return OTHER_img;
        } else if ((!message.getUser().getId().equals(userId)&&!message.getUser().getId().equals(val_id)) && message.getType().equals("2")) {
            return OTHER_voice;
        } else if ((message.getUser().getId().equals(userId)||message.getUser().getId().equals(val_id)) && message.getType().equals("2")) {
            return SELF_voice;
        }
        else if ((!message.getUser().getId().equals(userId)&&!message.getUser().getId().equals(val_id)) && message.getType().equals("3")) {
            return OTHER_trans;
        }
        else if ((message.getUser().getId().equals(userId)||message.getUser().getId().equals(val_id)) && message.getType().equals("3")) {
            return SELF_trans;
        }

        return position;
    }

    /**
     * Only fields that exist in the inflated layout are touched. For example, type "0" writes only
     * the message text, while type "3" fills the transfer-card views. The timestamp and read mark
     * are then set for every bubble type.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof ViewHolder) {

            final Message message = messageArrayList.get(position);

            switch (message.getType()) {
                case "0":
                    ((ViewHolder) holder).message.setText(message.getMessage());
                    break;
                // The message text is the image source handed to Glide. Tapping the image passes
                // the image view and that same source to PhotoFullPopupWindow.
                case "1":
                    Glide.with(mContext)
                            .load(message.getMessage())
                            .fitCenter()

                            .into(((ViewHolder) holder).message_img);


                    ((ViewHolder) holder).message_img.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            new PhotoFullPopupWindow(mContext, R.layout.popup_photo_full, ((ViewHolder) holder).message_img, message.getMessage(), null);
                        }
                    });

                    break;
                // For voice messages the message text is passed to the player as its audio target.
                case "2":
                    ((ViewHolder) holder).audio_player.setAudioTarget(message.getMessage());
                    break;
                case "3":
                    // Transfer message: comma-separated fields (order number, price, name, unit, state, date, ...)
                    String message_str=message.getMessage();
                    // Fields are taken by position and any missing field stays "". For example,
                    // "A17,250,Box,kg,2,3600" gives order "A17", price "250", name "Box", unit
                    // "kg", state "2" and date "3600", while account and rate stay empty. Items
                    // past index 7 are ignored. A non-empty date field must be whole seconds,
                    // because it goes through Long.parseLong and getTimeStamp; an empty date field
                    // shows as a blank.
                    ArrayList<String> items = new ArrayList<String>(Arrays.asList(message_str.split(",")));
                    String order_num="";
                    String price="";
                    String name="";
                    String account="";
                    String date="";
                    String state="";
                    String rate="";
                    String unit="";
                    for(int i=0;i<items.size();i++)
                    {
                        if(i==0)
                        {
                            order_num=items.get(i);
                        }
                        else if(i==1)
                        {
                            price=items.get(i);
                        }
                        else if(i==2)
                        {
                            name=items.get(i);
                        }
                        else if(i==3)
                        {
                            unit=items.get(i);
                        }
                        else if(i==4)
                        {
                            state=items.get(i);
                        }
                        else if(i==5)
                        {
                            date=items.get(i);
                        }
                        else if(i==6)
                        {
                            account=items.get(i);
                        }
                        else if(i==7)
                        {
                            rate=items.get(i);
                        }
                    }
                    ((ViewHolder) holder).order_num_value.setText(order_num);
                    ((ViewHolder) holder).price_value.setText(price);
                    ((ViewHolder) holder).name_value.setText(name);
                    ((ViewHolder) holder).unit.setText(unit);
                    // Each state sets the status label, icon and box background, plus the four
                    // step images from left to right: from_circle, dash_line_right, to_circle,
                    // dash_line_left. Any other state, including "" when the message has fewer
                    // than five fields, leaves these views as a recycled holder last set them.
                    switch (state) {
                        // State "0": only the first circle is orange and the other three steps are
                        // gray.
                        case "0":
                            ((ViewHolder) holder).tv_havale_state.setText("در انتظار پرداخت...");
                            Glide.with(mContext)
                                    .load(R.drawable.trans_st_wait)
                                    .fitCenter()
                                    .into(((ViewHolder) holder).img_havale_state);
                            ((ViewHolder) holder).rl_havale_state.setBackground(mContext.getResources().getDrawable(R.drawable.box_solid_orange_r30_strock_thin_low_trans));
                            Glide.with(mContext)
                                    .load(R.drawable.circle_orange_c)
                                    .fitCenter()
                                    .into(((ViewHolder) holder).from_circle);
                            Glide.with(mContext)
                                    .load(R.drawable.dash_line_gray_b)
                                    .fitCenter()
                                    .into(((ViewHolder) holder).dash_line_right);
                            Glide.with(mContext)
                                    .load(R.drawable.circle_gray_b)
                                    .fitCenter()
                                    .into(((ViewHolder) holder).to_circle);
                            Glide.with(mContext)
                                    .load(R.drawable.dash_line_gray_b)
                                    .fitCenter()
                                    .into(((ViewHolder) holder).dash_line_left);

                            break;
                        // State "1": the first circle and the first dash line turn green, while
                        // the last circle and last dash stay gray.
                        case "1":
                            ((ViewHolder) holder).tv_havale_state.setText("در حال بررسی...");
                            Glide.with(mContext)
                                    .load(R.drawable.trans_st_wait)
                                    .fitCenter()
                                    .into(((ViewHolder) holder).img_havale_state);
                            ((ViewHolder) holder).rl_havale_state.setBackground(mContext.getResources().getDrawable(R.drawable.box_solid_orange_r30_strock_thin_low_trans));
                            Glide.with(mContext)
                                    .load(R.drawable.circle_green)
                                    .fitCenter()
                                    .into(((ViewHolder) holder).from_circle);
                            Glide.with(mContext)
                                    .load(R.drawable.dash_line_green_b)
                                    .fitCenter()
                                    .into(((ViewHolder) holder).dash_line_right);
                            Glide.with(mContext)
                                    .load(R.drawable.circle_gray_b)
                                    .fitCenter()
                                    .into(((ViewHolder) holder).to_circle);
                            Glide.with(mContext)
                                    .load(R.drawable.dash_line_gray_b)
                                    .fitCenter()
                                    .into(((ViewHolder) holder).dash_line_left);
                            break;
                        // State "2": both dash lines are green but the end circle stays gray,
                        // under the same wait icon and orange box as states "0" and "1".
                        case "2":
                            ((ViewHolder) holder).tv_havale_state.setText("در حال انجام...");
                            Glide.with(mContext)
                                    .load(R.drawable.trans_st_wait)
                                    .fitCenter()
                                    .into(((ViewHolder) holder).img_havale_state);
                            ((ViewHolder) holder).rl_havale_state.setBackground(mContext.getResources().getDrawable(R.drawable.box_solid_orange_r30_strock_thin_low_trans));
                            Glide.with(mContext)
                                    .load(R.drawable.circle_green)
                                    .fitCenter()
                                    .into(((ViewHolder) holder).from_circle);
                            Glide.with(mContext)
                                    .load(R.drawable.dash_line_green_b)
                                    .fitCenter()
                                    .into(((ViewHolder) holder).dash_line_right);
                            Glide.with(mContext)
                                    .load(R.drawable.circle_gray_b)
                                    .fitCenter()
                                    .into(((ViewHolder) holder).to_circle);
                            Glide.with(mContext)
                                    .load(R.drawable.dash_line_green_b)
                                    .fitCenter()
                                    .into(((ViewHolder) holder).dash_line_left);
                            break;
                        // State "3" is the only one that paints all four steps green and uses the
                        // done icon with a green box.
                        case "3":
                            ((ViewHolder) holder).tv_havale_state.setText("انجام شده است");
                            Glide.with(mContext)
                                    .load(R.drawable.trans_st_done)
                                    .fitCenter()
                                    .into(((ViewHolder) holder).img_havale_state);
                            ((ViewHolder) holder).rl_havale_state.setBackground(mContext.getResources().getDrawable(R.drawable.box_solid_green_r30_strock_thin_low_trans));
                            Glide.with(mContext)
                                    .load(R.drawable.circle_green)
                                    .fitCenter()
                                    .into(((ViewHolder) holder).from_circle);
                            Glide.with(mContext)
                                    .load(R.drawable.dash_line_green_b)
                                    .fitCenter()
                                    .into(((ViewHolder) holder).dash_line_right);
                            Glide.with(mContext)
                                    .load(R.drawable.circle_green)
                                    .fitCenter()
                                    .into(((ViewHolder) holder).to_circle);
                            Glide.with(mContext)
                                    .load(R.drawable.dash_line_green_b)
                                    .fitCenter()
                                    .into(((ViewHolder) holder).dash_line_left);
                            break;
                        // State "-1": the path leading to the end is green, the end circle is
                        // orange and the last dash is red, shown under the reject icon and a red
                        // box.
                        case "-1":
                            ((ViewHolder) holder).tv_havale_state.setText("درخواست رد شده است");
                            Glide.with(mContext)
                                    .load(R.drawable.trans_st_reject)
                                    .fitCenter()
                                    .into(((ViewHolder) holder).img_havale_state);
                            ((ViewHolder) holder).rl_havale_state.setBackground(mContext.getResources().getDrawable(R.drawable.box_solid_red_r30_strock_thin_low_trans));
                            Glide.with(mContext)
                                    .load(R.drawable.circle_green)
                                    .fitCenter()
                                    .into(((ViewHolder) holder).from_circle);
                            Glide.with(mContext)
                                    .load(R.drawable.dash_line_green_b)
                                    .fitCenter()
                                    .into(((ViewHolder) holder).dash_line_right);
                            Glide.with(mContext)
                                    .load(R.drawable.circle_orange)
                                    .fitCenter()
                                    .into(((ViewHolder) holder).to_circle);
                            Glide.with(mContext)
                                    .load(R.drawable.dash_line_red_badge)
                                    .fitCenter()
                                    .into(((ViewHolder) holder).dash_line_left);
                            break;
                        // State "-2": the same step images as state "0", but with the reject icon
                        // and a red box.
                        case "-2":
                            ((ViewHolder) holder).tv_havale_state.setText("اتمام مهلت پرداخت");
                            Glide.with(mContext)
                                    .load(R.drawable.trans_st_reject)
                                    .fitCenter()
                                    .into(((ViewHolder) holder).img_havale_state);
                            ((ViewHolder) holder).rl_havale_state.setBackground(mContext.getResources().getDrawable(R.drawable.box_solid_red_r30_strock_thin_low_trans));
                            Glide.with(mContext)
                                    .load(R.drawable.circle_orange)
                                    .fitCenter()
                                    .into(((ViewHolder) holder).from_circle);
                            Glide.with(mContext)
                                    .load(R.drawable.dash_line_gray_b)
                                    .fitCenter()
                                    .into(((ViewHolder) holder).dash_line_right);
                            Glide.with(mContext)
                                    .load(R.drawable.circle_gray_b)
                                    .fitCenter()
                                    .into(((ViewHolder) holder).to_circle);
                            Glide.with(mContext)
                                    .load(R.drawable.dash_line_gray_b)
                                    .fitCenter()
                                    .into(((ViewHolder) holder).dash_line_left);
                            break;

                    }
                    ((ViewHolder) holder).date_value.setText(date.isEmpty() ? "" : getTimeStamp(  Long.parseLong(date)));


                break;
            }

            // getTm_stmp is taken as seconds, the same unit as the transfer date field, because
            // getTimeStamp multiplies it by 1000.
            String timestamp = getTimeStamp(message.getTm_stmp());
            ((ViewHolder) holder).timestamp.setText(timestamp);
            String seen = message.getRead();
            // Voice rows skip the read mark. For other types a read value of "0" shows a clock,
            // "1" a single tick, and any other value a double tick.
            if(!message.getType().equals("2")) {
                if (seen.equals("0")) {
                    ((ViewHolder) holder).seen_st.setImageResource(R.drawable.clock_green_chat);
                } else if (seen.equals("1")) {
                    ((ViewHolder) holder).seen_st.setImageResource(R.drawable.tick_single);
                } else {
                    ((ViewHolder) holder).seen_st.setImageResource(R.drawable.tick_double);
                }
            }
        }
        else if (holder instanceof LoadingViewHolder) {
            ((LoadingViewHolder) holder).progressBar.setIndeterminate(true);
        }
    }

    /**
     * Must be called after each load-more finishes; until then the scroll listener sends no
     * further requests.
     */
    public void setLoaded() {
        isLoading = false;
    }

    @Override
    public int getItemCount() {

        // A null list reports zero rows rather than throwing.
        return messageArrayList == null ? 0 : messageArrayList.size();

    }

    /**
     * One holder serves all eight bubble layouts. findViewById returns null for any id a layout
     * lacks, so onBindViewHolder reads only the fields that belong to that row's type.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        EmojiconTextView message;
        TextView timestamp;
        RoundedImageView message_img;
        AudioSenseiPlayerView audio_player;
        ImageView seen_st,dash_line_right,dash_line_left,from_circle,to_circle,img_havale_state;
        TextView order_num_value,price_value,name_value,date_value,tv_havale_state,tv_more,unit;
        RelativeLayout rl_havale_state;
        public ViewHolder(View itemView) {
            super(itemView);
            message = itemView.findViewById(R.id.message);
            timestamp = itemView.findViewById(R.id.timestamp);
            message_img = itemView.findViewById(R.id.message_img);
            audio_player = itemView.findViewById(R.id.audio_player);
            seen_st = itemView.findViewById(R.id.seen_st);
            dash_line_right = itemView.findViewById(R.id.dash_line_right);
            dash_line_left = itemView.findViewById(R.id.dash_line_left);
            from_circle = itemView.findViewById(R.id.from_circle);
            to_circle = itemView.findViewById(R.id.to_circle);
            order_num_value = itemView.findViewById(R.id.order_num_value);
            price_value = itemView.findViewById(R.id.price_value);
            name_value = itemView.findViewById(R.id.name_value);
            date_value = itemView.findViewById(R.id.date_value);
            tv_havale_state = itemView.findViewById(R.id.tv_havale_state);
            tv_more = itemView.findViewById(R.id.tv_more);
            unit = itemView.findViewById(R.id.unit);
            rl_havale_state = itemView.findViewById(R.id.rl_havale_state);
            img_havale_state = itemView.findViewById(R.id.img_havale_state);
        }
    }

    /**
     * Holds the spinner for null placeholder rows. It is made indeterminate on bind because the
     * load has no measurable progress.
     */
    private static class LoadingViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;

        LoadingViewHolder(View view) {
            super(view);
            progressBar = view.findViewById(R.id.progressBar1);
        }
    }
    /**
     * Converts a seconds value to a label of the form "month/day  HH:mm", with two spaces, using
     * the default locale and time zone. For example, 3600 seconds becomes 3,600,000 ms before the
     * Calendar is set.
     */
    private static String getTimeStamp(Long seconds) {

        String timestamp = "";
        Calendar cal = Calendar.getInstance(Locale.getDefault());
        cal.setTimeInMillis(seconds * 1000L);
        // The Gregorian year, the zero-based Calendar.MONTH value and the day of month are passed
        // to PersianCalendar. Its Iranian month and day supply the date part, while the time part
        // comes straight from the Gregorian Calendar.
        PersianCalendar persian_date = new PersianCalendar(cal.get(Calendar.YEAR),cal.get(Calendar.MONTH),cal.get(Calendar.DAY_OF_MONTH));

        timestamp=persian_date.getIranianMonth()+"/"+persian_date.getIranianDay()+"  "+DateFormat.format("HH:mm",cal).toString();




        return timestamp;
    }
}
