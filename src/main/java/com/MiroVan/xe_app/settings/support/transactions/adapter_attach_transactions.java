/*
 * Binds a list of transaction records to RecyclerView cards, each showing order number, price,
 * name, currency unit, a Persian date and time, a remote currency flag and a status block chosen
 * by the record's state string. onCreateViewHolder inflates one card layout and the viewholder
 * caches its child views once. onBindViewHolder then fills them in a fixed order: text fields,
 * state visuals, date, flag image and click listener. Tapping a card posts a
 * BotShtAttachTransactions event on the default EventBus carrying that record's fields, so the
 * adapter itself never opens any detail view.
 */
package com.MiroVan.xe_app.settings.support.transactions;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.MiroVan.xe_app.R;
import com.MiroVan.xe_app.eventbus.BotShtAttachTransactions;
import com.MiroVan.xe_app.home.utilities.PersianCalendar;
import com.MiroVan.xe_app.settings.transactions.datamodelTransactions;
import com.bumptech.glide.Glide;
import com.github.siyamed.shapeimageview.RoundedImageView;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class adapter_attach_transactions extends RecyclerView.Adapter<adapter_attach_transactions.viewholder> {

    /**
     * The caller's list is stored as given, not copied, so later changes to it only show once the
     * adapter is notified; a null list makes getItemCount throw.
     */
    private List<datamodelTransactions> datamodels = null;
    /**
     * Used by every Glide call and for drawable lookups during binding, so it must stay valid as
     * long as the list is shown.
     */
    private Context context;

    public adapter_attach_transactions(Context context,List<datamodelTransactions> items) {
        this.context = context;
        this.datamodels = items;
    }
    @Override
    public viewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against parent with attachToRoot false gives the card the RecyclerView's
        // layout params while leaving the attaching to RecyclerView.
        View view =LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_transactions_v1,parent,false);
        return new viewholder(view);
    }

    @Override
    public void onBindViewHolder(viewholder holder, final int position) {
        // Each getter result goes straight into setText, so these fields must already be
        // display-ready strings.
        holder.order_num_value.setText(datamodels.get(position).getNumber());
        holder.price_value.setText(datamodels.get(position).getPrice());
        holder.name_value.setText(datamodels.get(position).getName_family());
        holder.unit.setText(datamodels.get(position).getBuy_curr_name());

        // The state is matched as a String, so "3" matches but " 3" or "03" do not, and a null
        // state throws NullPointerException when the switch runs. Every case sets the same six
        // views: label, status icon, box background and the four-part progress strip of
        // from_circle, dash_line_right, to_circle and dash_line_left.
        switch (datamodels.get(position).getState()){
            // State "0": wait icon and orange box; only from_circle is orange and the other three
            // strip parts are gray.
            case "0":
                holder.tv_havale_state.setText("در انتظار پرداخت...");
                Glide.with(context)
                        .load(R.drawable.trans_st_wait)
                        .fitCenter()
                        .into(holder.img_havale_state);
                holder.rl_havale_state.setBackground(context.getResources().getDrawable(R.drawable.box_solid_orange_r30_strock_thin_low_trans));
                //############################ line progress
                Glide.with(context)
                        .load(R.drawable.circle_orange_c)
                        .fitCenter()
                        .into(holder.from_circle);
                Glide.with(context)
                        .load(R.drawable.dash_line_gray_b)
                        .fitCenter()
                        .into(holder.dash_line_right);
                Glide.with(context)
                        .load(R.drawable.circle_gray_b)
                        .fitCenter()
                        .into(holder.to_circle);
                Glide.with(context)
                        .load(R.drawable.dash_line_gray_b)
                        .fitCenter()
                        .into(holder.dash_line_left);
                break;

            // State "1": like "0" but from_circle and dash_line_right turn green, leaving
            // to_circle and dash_line_left gray.
            case "1":
                holder.tv_havale_state.setText("در حال بررسی...");
                Glide.with(context)
                        .load(R.drawable.trans_st_wait)
                        .fitCenter()
                        .into(holder.img_havale_state);
                holder.rl_havale_state.setBackground(context.getResources().getDrawable(R.drawable.box_solid_orange_r30_strock_thin_low_trans));
                //############################ line progress
                Glide.with(context)
                        .load(R.drawable.circle_green)
                        .fitCenter()
                        .into(holder.from_circle);
                Glide.with(context)
                        .load(R.drawable.dash_line_green_b)
                        .fitCenter()
                        .into(holder.dash_line_right);
                Glide.with(context)
                        .load(R.drawable.circle_gray_b)
                        .fitCenter()
                        .into(holder.to_circle);
                Glide.with(context)
                        .load(R.drawable.dash_line_gray_b)
                        .fitCenter()
                        .into(holder.dash_line_left);
                break;


            // State "2": like "1" with dash_line_left also green; only to_circle stays gray.
            case "2":
                holder.tv_havale_state.setText("در حال انجام...");
                Glide.with(context)
                        .load(R.drawable.trans_st_wait)
                        .fitCenter()
                        .into(holder.img_havale_state);
                holder.rl_havale_state.setBackground(context.getResources().getDrawable(R.drawable.box_solid_orange_r30_strock_thin_low_trans));
                //############################ line progress
                Glide.with(context)
                        .load(R.drawable.circle_green)
                        .fitCenter()
                        .into(holder.from_circle);
                Glide.with(context)
                        .load(R.drawable.dash_line_green_b)
                        .fitCenter()
                        .into(holder.dash_line_right);
                Glide.with(context)
                        .load(R.drawable.circle_gray_b)
                        .fitCenter()
                        .into(holder.to_circle);
                Glide.with(context)
                        .load(R.drawable.dash_line_green_b)
                        .fitCenter()
                        .into(holder.dash_line_left);
                break;


            // State "3": done icon, green box and all four strip parts green.
            case "3":
                holder.tv_havale_state.setText("انجام شده است");
                Glide.with(context)
                        .load(R.drawable.trans_st_done)
                        .fitCenter()
                        .into(holder.img_havale_state);
                holder.rl_havale_state.setBackground(context.getResources().getDrawable(R.drawable.box_solid_green_r30_strock_thin_low_trans));
                //############################ line progress
                Glide.with(context)
                        .load(R.drawable.circle_green)
                        .fitCenter()
                        .into(holder.from_circle);
                Glide.with(context)
                        .load(R.drawable.dash_line_green_b)
                        .fitCenter()
                        .into(holder.dash_line_right);
                Glide.with(context)
                        .load(R.drawable.circle_green)
                        .fitCenter()
                        .into(holder.to_circle);
                Glide.with(context)
                        .load(R.drawable.dash_line_green_b)
                        .fitCenter()
                        .into(holder.dash_line_left);
                break;



            // State "-1": reject icon and red box; the first half of the strip is green, to_circle
            // is orange and dash_line_left uses the red badge line.
            case "-1":
                holder.tv_havale_state.setText("درخواست رد شده است");
                Glide.with(context)
                        .load(R.drawable.trans_st_reject)
                        .fitCenter()
                        .into(holder.img_havale_state);
                holder.rl_havale_state.setBackground(context.getResources().getDrawable(R.drawable.box_solid_red_r30_strock_thin_low_trans));
                //############################ line progress
                Glide.with(context)
                        .load(R.drawable.circle_green)
                        .fitCenter()
                        .into(holder.from_circle);
                Glide.with(context)
                        .load(R.drawable.dash_line_green_b)
                        .fitCenter()
                        .into(holder.dash_line_right);
                Glide.with(context)
                        .load(R.drawable.circle_orange)
                        .fitCenter()
                        .into(holder.to_circle);
                Glide.with(context)
                        .load(R.drawable.dash_line_red_badge)
                        .fitCenter()
                        .into(holder.dash_line_left);
                break;

            // State "-2": reject icon and red box like "-1", but the strip matches state "0":
            // orange from_circle, everything else gray.
            case "-2":
                holder.tv_havale_state.setText("اتمام مهلت پرداخت");
                Glide.with(context)
                        .load(R.drawable.trans_st_reject)
                        .fitCenter()
                        .into(holder.img_havale_state);
                holder.rl_havale_state.setBackground(context.getResources().getDrawable(R.drawable.box_solid_red_r30_strock_thin_low_trans));
                //############################ line progress
                Glide.with(context)
                        .load(R.drawable.circle_orange)
                        .fitCenter()
                        .into(holder.from_circle);
                Glide.with(context)
                        .load(R.drawable.dash_line_gray_b)
                        .fitCenter()
                        .into(holder.dash_line_right);
                Glide.with(context)
                        .load(R.drawable.circle_gray_b)
                        .fitCenter()
                        .into(holder.to_circle);
                Glide.with(context)
                        .load(R.drawable.dash_line_gray_b)
                        .fitCenter()
                        .into(holder.dash_line_left);
                break;
        }




        // The stored date must be a decimal count of seconds; Long.parseLong throws
        // NumberFormatException on anything else, including an empty string, which stops the bind
        // before the flag and listener are set.
        holder.date_value.setText(getTimeStamp(Long.parseLong(datamodels.get(position).getDate())));

        String mainUrl = "http://currency-host.example/app/api/v1/uploads/";
        String imgPath = datamodels.get(position).getFlag();
        // The flag field is a path relative to the uploads base and is appended with no separator
        // added, so it must not start with "/" if the base already ends in one.
        String mCurrUrl = mainUrl + imgPath;

        // The remote flag is loaded at a 200x200 override size and fit-centred into the rounded
        // image view.
        Glide.with(context)
                .load(mCurrUrl)
                .override(200,200)
                .fitCenter()
                .into(holder.curr_flag);

        // The listener captures the position passed to this bind, so it reads whatever item sits
        // at that index in the list when the card is tapped.
        holder.card_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posts every displayed field plus the numeric id, turned into a String, in the
                // constructor's argument order; any code that handles this event depends on that
                // order.
                EventBus.getDefault().post(new BotShtAttachTransactions(
                        datamodels.get(position).getNumber(),
                        datamodels.get(position).getPrice(),
                        datamodels.get(position).getName_family(),
                        datamodels.get(position).getBuy_curr_name(),
                        datamodels.get(position).getState(),
                        datamodels.get(position).getDate(),
                        datamodels.get(position).getFlag(),String.valueOf(datamodels.get(position).getId())
                ));
            }
        });
    }

    @Override
    public int getItemCount() {
        // One card per list element; an empty list shows no cards.
        return datamodels.size();
    }

    /**
     * Looks up each child view once per inflated card so binding does not repeat findViewById.
     */
    static class viewholder extends RecyclerView.ViewHolder{

        /**
         * tv_more is looked up here but no bind step in this adapter sets it.
         */
        TextView order_num_value,price_value,name_value,date_value,tv_havale_state,tv_more,unit;
        ImageView img_havale_state,dash_line_right,dash_line_left,from_circle,to_circle;
        RelativeLayout rl_havale_state;
        RoundedImageView curr_flag;
        CardView card_view;
        viewholder(View itemView) {
            super(itemView);
            order_num_value = itemView.findViewById(R.id.order_num_value);
            price_value = itemView.findViewById(R.id.price_value);
            name_value = itemView.findViewById(R.id.name_value);
            date_value = itemView.findViewById(R.id.date_value);
            tv_havale_state = itemView.findViewById(R.id.tv_havale_state);
            img_havale_state = itemView.findViewById(R.id.img_havale_state);
            rl_havale_state = itemView.findViewById(R.id.rl_havale_state);
            tv_more = itemView.findViewById(R.id.tv_more);
            unit = itemView.findViewById(R.id.unit);
            card_view = itemView.findViewById(R.id.card_view);
            curr_flag = itemView.findViewById(R.id.curr_flag);
            dash_line_right = itemView.findViewById(R.id.dash_line_right);
            dash_line_left = itemView.findViewById(R.id.dash_line_left);
            from_circle = itemView.findViewById(R.id.from_circle);
            to_circle = itemView.findViewById(R.id.to_circle);
        }
    }
    /**
     * Takes seconds, not milliseconds, and returns the Persian date, two spaces, then a 24-hour
     * time.
     */
    private static String getTimeStamp(long seconds){
        Calendar cal = Calendar.getInstance(Locale.getDefault());
        // Seconds are scaled to milliseconds for Calendar, e.g. 90 becomes 90000 ms; the result is
        // read in the device's default time zone.
        cal.setTimeInMillis(seconds * 1000);
        // Passes the Gregorian year, zero-based month and day of month as read from cal.
        PersianCalendar persian_date = new PersianCalendar(cal.get(Calendar.YEAR),cal.get(Calendar.MONTH),cal.get(Calendar.DATE));
        // "HH:mm" gives a zero-padded 24-hour clock, e.g. 5:07 PM becomes "17:07".
        String time = android.text.format.DateFormat.format("HH:mm", cal).toString();
        return persian_date.getIranianDate() + "  " + time;

    }
}
