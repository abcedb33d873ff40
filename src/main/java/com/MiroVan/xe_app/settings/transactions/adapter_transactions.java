/*
 * Fills one card per transaction record with an order number, price, name, currency name, a status
 * line, a progress strip of two circles and two dashed lines, a Persian-calendar date and a
 * currency flag fetched from a remote server. onBindViewHolder reads every value from the shared
 * datamodels list at the bound position. It picks the status drawables with a switch on the
 * record's state string and turns the record's date string into text through getTimeStamp. Tapping
 * a card posts ShowSummaryTransactionsBus with that record's id on the default EventBus; the
 * adapter never changes the list itself.
 */
package com.MiroVan.xe_app.settings.transactions;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.MiroVan.xe_app.R;
import com.MiroVan.xe_app.eventbus.ShowSummaryTransactionsBus;
import com.MiroVan.xe_app.home.utilities.PersianCalendar;
import com.github.siyamed.shapeimageview.RoundedImageView;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class adapter_transactions extends RecyclerView.Adapter<adapter_transactions.viewholder> {

    /**
     * Assigned, not copied, from the constructor. getItemCount and every bind read it directly, so
     * whoever changes the list must notify the adapter.
     */
    private List<datamodelTransactions> datamodels = null;
    private Context context;

    public adapter_transactions(Context context, List<datamodelTransactions> datamodels){
        this.context = context;
        this.datamodels = datamodels;

    }

    @Override
    public viewholder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_transactions_v1, parent, false);

        return new viewholder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull viewholder holder, final int position) {


        holder.order_num_value.setText(datamodels.get(position).getNumber());
        holder.price_value.setText(datamodels.get(position).getPrice());
        holder.name_value.setText(datamodels.get(position).getName_family());
        holder.unit.setText(datamodels.get(position).getBuy_curr_name());

        // The state is matched as a string against six values. Each case sets the status text,
        // status icon, status background and all four strip images. A value outside the six
        // matches no case and leaves those views untouched in this bind, and a null state throws
        // NullPointerException.
        switch (datamodels.get(position).getState()){

            // State -1 shows the reject icon on a red background. The strip has a green first
            // circle and right line, an orange second circle and a red badge line on the left.
            case "-1":

                holder.tv_havale_state.setText("درخواست رد شده است");

                com.bumptech.glide.Glide.with(context)
                        .load(R.drawable.trans_st_reject)
                        .fitCenter()
                        .into(holder.img_havale_state);

                holder.rl_havale_state.setBackground(context.getResources().getDrawable(R.drawable.box_solid_red_r30_strock_thin_low_trans));

                com.bumptech.glide.Glide.with(context)
                        .load(R.drawable.circle_green)
                        .fitCenter()
                        .into(holder.from_circle);

                com.bumptech.glide.Glide.with(context)
                        .load(R.drawable.dash_line_green_b)
                        .fitCenter()
                        .into(holder.dash_line_right);

                com.bumptech.glide.Glide.with(context)
                        .load(R.drawable.circle_orange)
                        .fitCenter()
                        .into(holder.to_circle);

                com.bumptech.glide.Glide.with(context)
                        .load(R.drawable.dash_line_red_badge)
                        .fitCenter()
                        .into(holder.dash_line_left);

                break;


            // State -2 shares the reject icon and red background with -1. Only the first circle is
            // colored (orange), and the rest of the strip is gray.
            case "-2":

                holder.tv_havale_state.setText("اتمام مهلت پرداخت");

                com.bumptech.glide.Glide.with(context)
                        .load(R.drawable.trans_st_reject)
                        .fitCenter()
                        .into(holder.img_havale_state);

                holder.rl_havale_state.setBackground(context.getResources().getDrawable(R.drawable.box_solid_red_r30_strock_thin_low_trans));

                com.bumptech.glide.Glide.with(context)
                        .load(R.drawable.circle_orange)
                        .fitCenter()
                        .into(holder.from_circle);

                com.bumptech.glide.Glide.with(context)
                        .load(R.drawable.dash_line_gray_b)
                        .fitCenter()
                        .into(holder.dash_line_right);

                com.bumptech.glide.Glide.with(context)
                        .load(R.drawable.circle_gray_b)
                        .fitCenter()
                        .into(holder.to_circle);

                com.bumptech.glide.Glide.with(context)
                        .load(R.drawable.dash_line_gray_b)
                        .fitCenter()
                        .into(holder.dash_line_left);

                break;


            // State 0 uses the wait icon on an orange background. The first circle uses
            // circle_orange_c, and everything after it is gray.
            case "0":

                holder.tv_havale_state.setText("در انتظار پرداخت...");
                com.bumptech.glide.Glide.with(context)
                        .load(R.drawable.trans_st_wait)
                        .fitCenter()
                        .into(holder.img_havale_state);

                holder.rl_havale_state.setBackground(context.getResources().getDrawable(R.drawable.box_solid_orange_r30_strock_thin_low_trans));

                com.bumptech.glide.Glide.with(context)
                        .load(R.drawable.circle_orange_c)
                        .fitCenter()
                        .into(holder.from_circle);

                com.bumptech.glide.Glide.with(context)
                        .load(R.drawable.dash_line_gray_b)
                        .fitCenter()
                        .into(holder.dash_line_right);

                com.bumptech.glide.Glide.with(context)
                        .load(R.drawable.circle_gray_b)
                        .fitCenter()
                        .into(holder.to_circle);

                com.bumptech.glide.Glide.with(context)
                        .load(R.drawable.dash_line_gray_b)
                        .fitCenter()
                        .into(holder.dash_line_left);

                break;

            // State 1 moves the strip one step past state 0: the first circle and right line turn
            // green, while the second circle and left line stay gray.
            case "1":

                holder.tv_havale_state.setText("در حال بررسی...");
                com.bumptech.glide.Glide.with(context)
                        .load(R.drawable.trans_st_wait)
                        .fitCenter()
                        .into(holder.img_havale_state);

                holder.rl_havale_state.setBackground(context.getResources().getDrawable(R.drawable.box_solid_orange_r30_strock_thin_low_trans));

                com.bumptech.glide.Glide.with(context)
                        .load(R.drawable.circle_green)
                        .fitCenter()
                        .into(holder.from_circle);

                com.bumptech.glide.Glide.with(context)
                        .load(R.drawable.dash_line_green_b)
                        .fitCenter()
                        .into(holder.dash_line_right);

                com.bumptech.glide.Glide.with(context)
                        .load(R.drawable.circle_gray_b)
                        .fitCenter()
                        .into(holder.to_circle);

                com.bumptech.glide.Glide.with(context)
                        .load(R.drawable.dash_line_gray_b)
                        .fitCenter()
                        .into(holder.dash_line_left);

                break;



            // State 2 differs from state 1 only in the left line, which turns green; the second
            // circle stays gray.
            case "2":

                holder.tv_havale_state.setText("در حال انجام...");

                com.bumptech.glide.Glide.with(context)
                        .load(R.drawable.trans_st_wait)
                        .fitCenter()
                        .into(holder.img_havale_state);

                holder.rl_havale_state.setBackground(context.getResources().getDrawable(R.drawable.box_solid_orange_r30_strock_thin_low_trans));

                com.bumptech.glide.Glide.with(context)
                        .load(R.drawable.circle_green)
                        .fitCenter()
                        .into(holder.from_circle);

                com.bumptech.glide.Glide.with(context)
                        .load(R.drawable.dash_line_green_b)
                        .fitCenter()
                        .into(holder.dash_line_right);

                com.bumptech.glide.Glide.with(context)
                        .load(R.drawable.circle_gray_b)
                        .fitCenter()
                        .into(holder.to_circle);

                com.bumptech.glide.Glide.with(context)
                        .load(R.drawable.dash_line_green_b)
                        .fitCenter()
                        .into(holder.dash_line_left);

                break;

            // State 3 is the only case using the done icon and the green background, and it draws
            // every strip element green.
            case "3":

                holder.tv_havale_state.setText("انجام شده است");

                com.bumptech.glide.Glide.with(context)
                        .load(R.drawable.trans_st_done)
                        .fitCenter()
                        .into(holder.img_havale_state);

                holder.rl_havale_state.setBackground(context.getResources().getDrawable(R.drawable.box_solid_green_r30_strock_thin_low_trans));

                com.bumptech.glide.Glide.with(context)
                        .load(R.drawable.circle_green)
                        .fitCenter()
                        .into(holder.from_circle);

                com.bumptech.glide.Glide.with(context)
                        .load(R.drawable.dash_line_green_b)
                        .fitCenter()
                        .into(holder.dash_line_right);

                com.bumptech.glide.Glide.with(context)
                        .load(R.drawable.circle_green)
                        .fitCenter()
                        .into(holder.to_circle);

                com.bumptech.glide.Glide.with(context)
                        .load(R.drawable.dash_line_green_b)
                        .fitCenter()
                        .into(holder.dash_line_left);

                break;
        }



        // get date
        holder.date_value.setText(getTimeStamp(Long.parseLong(datamodels.get(position).getDate())));


        //get curr flag
        String flag_link = "http://media-server.example/api/v1/uploads/" + datamodels.get(position).getFlag();


        // The flag URL is the server's uploads path with the record's flag value appended
        // unchanged, so that value must already be a file name or path segment. Glide fetches it
        // and scales it to fit a 200 by 200 target.
        com.bumptech.glide.Glide.with(context)
                .load(flag_link)
                .override(200, 200)
                .fitCenter()
                .into(holder.curr_flag);


        // The id is looked up only when the card is tapped, using the position captured at bind
        // time. It is the only payload of ShowSummaryTransactionsBus.
        holder.card_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                    EventBus.getDefault().post(new ShowSummaryTransactionsBus

                    (datamodels.get(position).getId()));

            }
        });



    }


    @Override
    public int getItemCount() {
        return datamodels.size();
    }




    /**
     * Looks up each child view once per inflated card so that binds do not repeat findViewById.
     */
    static class viewholder extends RecyclerView.ViewHolder {

                TextView order_num_value ,price_value ,name_value ,date_value;
                /**
                 * from_circle, dash_line_right, to_circle and dash_line_left make up the progress
                 * strip that the state switch recolors.
                 */
                ImageView img_havale_state, dash_line_right, dash_line_left, from_circle, to_circle;
                TextView tv_havale_state, tv_more, unit;
                RelativeLayout rl_havale_state;
                CardView card_view;
                RoundedImageView curr_flag;

        viewholder(@NonNull View itemView) {
            super(itemView);

            order_num_value =itemView.findViewById(R.id.order_num_value);
            price_value =itemView.findViewById(R.id.price_value);
            name_value =itemView.findViewById(R.id.name_value);
            date_value =itemView.findViewById(R.id.date_value);
            img_havale_state =itemView.findViewById(R.id.img_havale_state);
            tv_havale_state =itemView.findViewById(R.id.tv_havale_state);
            rl_havale_state =itemView.findViewById(R.id.rl_havale_state);
            tv_more =itemView.findViewById(R.id.tv_more);
            unit =itemView.findViewById(R.id.unit);
            card_view =itemView.findViewById(R.id.card_view);
            curr_flag =itemView.findViewById(R.id.curr_flag);
            dash_line_right =itemView.findViewById(R.id.dash_line_right);
            dash_line_left =itemView.findViewById(R.id.dash_line_left);
            from_circle =itemView.findViewById(R.id.from_circle);
            to_circle =itemView.findViewById(R.id.to_circle);
        }
    }


    /**
     * Formats a Unix time in whole seconds as the Persian date from PersianCalendar, then two
     * spaces, then the local time. The caller passes Long.parseLong of the record's date, which
     * throws NumberFormatException unless that string is a plain decimal number.
     */
    private static String getTimeStamp(long timestamp) {
        Calendar localCalendar = Calendar.getInstance(Locale.getDefault());
        // Calendar takes milliseconds, so the seconds are scaled: 90 becomes 90000. Because
        // timestamp is a long, the product is computed in long and does not overflow int.
        localCalendar.setTimeInMillis(timestamp * 1000);

        // The Gregorian year, month and day are read in the device's default time zone. MONTH is
        // Calendar's zero-based value (0 for January) and is passed on unchanged.
        PersianCalendar persianCalendar = new PersianCalendar(
                localCalendar.get(Calendar.YEAR),
                localCalendar.get(Calendar.MONTH),
                localCalendar.get(Calendar.DAY_OF_MONTH)
        );

        // HH gives hours 00 to 23, so 2:05 in the afternoon appears as 14:05.
        return persianCalendar.getIranianDate() + "  " + android.text.format.DateFormat.format("HH:mm", localCalendar).toString();
    }



}
