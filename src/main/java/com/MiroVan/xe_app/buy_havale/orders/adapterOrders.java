/*
 * Shows a list of datamodelOrders entries as RecyclerView rows built from the item_orders layout.
 * onCreateViewHolder inflates a row and viewholder caches its child views. onBindViewHolder then
 * fills those views from the entry at the given position: number, price with buy_curr_name, name,
 * a state label with icon and background, a date built by getTimeStamp, and a flag image fetched
 * from a remote uploads path. Tapping the card or tv_more posts a ShowSummaryHavaleBus with that
 * entry's id on the default EventBus.
 */
package com.MiroVan.xe_app.buy_havale.orders;

import android.content.Context;
import android.text.format.DateFormat;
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
import com.MiroVan.xe_app.eventbus.ShowSummaryHavaleBus;
import com.MiroVan.xe_app.home.utilities.PersianCalendar;
import com.bumptech.glide.Glide;
import com.github.siyamed.shapeimageview.RoundedImageView;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class adapterOrders extends RecyclerView.Adapter<adapterOrders.viewholder> {

   private Context context;
    /**
     * Keeps the caller's list reference exactly as given, with no copy. getItemCount and every
     * bind read it directly, so a null list fails on the first count.
     */
    private List<datamodelOrders> datamodels=null;

    public adapterOrders(Context context, List<datamodelOrders> datamodels) {
        this.context = context;
        this.datamodels = datamodels;
    }
    /**
     * Looks up each child view of an item_orders row once, so rebinding a recycled row needs no
     * further findViewById calls.
     */
    static class viewholder extends RecyclerView.ViewHolder {
        TextView order_num_value;
        TextView price_value;
        TextView name_value;
        TextView date_value;
        ImageView img_havale_state;
        TextView tv_havale_state;
        RelativeLayout rl_havale_state;
        TextView tv_more;
        CardView card_view;
        RoundedImageView curr_flag;

        viewholder(@NonNull View itemView) {
            super(itemView);
            order_num_value=itemView.findViewById(R.id.order_num_value);
            price_value=itemView.findViewById(R.id.price_value);
            name_value=itemView.findViewById(R.id.name_value);
            date_value=itemView.findViewById(R.id.date_value);
            img_havale_state=itemView.findViewById(R.id.img_havale_state);
            tv_havale_state=itemView.findViewById(R.id.tv_havale_state);
            rl_havale_state=itemView.findViewById(R.id.rl_havale_state);
            tv_more=itemView.findViewById(R.id.tv_more);
            card_view=itemView.findViewById(R.id.card_view);
            curr_flag=itemView.findViewById(R.id.curr_flag);
        }
    }

    @NonNull
    @Override
    public adapterOrders.viewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself. Passing parent still
        // lets the row's layout params be resolved.
        View view =LayoutInflater.from(parent.getContext()).inflate(R.layout.item_orders
                ,parent,false);

        return new viewholder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull viewholder holder, int position) {

        holder.order_num_value.setText(datamodels.get(position).getNumber());
        holder.price_value.setText(datamodels.get(position).getPrice()+" "+datamodels.get(position).getBuy_curr_name());
        holder.name_value.setText(datamodels.get(position).getName_family());

        // Maps the state string to a label, icon and background. 0, 1 and 2 use the wait icon on
        // orange, 3 uses the done icon on green, and -1 and -2 use the reject icon on red. Any
        // other value matches no case, so a recycled row keeps the previous entry's state views. A
        // null state throws NullPointerException.
        switch (datamodels.get(position).getState()){
            case "0":
                holder.tv_havale_state.setText("در انتظار پرداخت...");
                Glide.with(context).load(R.drawable.trans_st_wait).fitCenter().into(holder.img_havale_state);
                holder.rl_havale_state.setBackground(context.getResources().getDrawable(R.drawable.box_solid_orange_r30_strock_thin));
                break;
            case "-1":
                holder.tv_havale_state.setText("رد شده");
                Glide.with(context).load(R.drawable.trans_st_reject).fitCenter().into(holder.img_havale_state);
                holder.rl_havale_state.setBackground(context.getResources().getDrawable(R.drawable.box_solid_red_r30_strock_thin));
                break;
            case "1":
                holder.tv_havale_state.setText("در حال بررسی...");
                Glide.with(context).load(R.drawable.trans_st_wait).fitCenter().into(holder.img_havale_state);
                holder.rl_havale_state.setBackground(context.getResources().getDrawable(R.drawable.box_solid_orange_r30_strock_thin));
                break;
            case "2":
                holder.tv_havale_state.setText("در حال انجام...");
                Glide.with(context).load(R.drawable.trans_st_wait).fitCenter().into(holder.img_havale_state);
                holder.rl_havale_state.setBackground(context.getResources().getDrawable(R.drawable.box_solid_orange_r30_strock_thin));
                break;
            case "3":
                holder.tv_havale_state.setText("انجام شده است");
                Glide.with(context).load(R.drawable.trans_st_done).fitCenter().into(holder.img_havale_state);
                holder.rl_havale_state.setBackground(context.getResources().getDrawable(R.drawable.box_solid_green_r30_strock_thin));
                break;
            case "-2":
                holder.tv_havale_state.setText("اتمام مهلت پرداخت");
                Glide.with(context).load(R.drawable.trans_st_reject).fitCenter().into(holder.img_havale_state);
                holder.rl_havale_state.setBackground(context.getResources().getDrawable(R.drawable.box_solid_red_r30_strock_thin));
                break;
        }

        // getDate must hold whole seconds as digits. Anything Long.parseLong rejects throws
        // NumberFormatException during binding.
        holder.date_value.setText(getTimeStamp(Long.parseLong(datamodels.get(position).getDate())));

        // getFlag is appended directly after the uploads path, with no encoding.
        String flag_link="http://rates-service.example/api/v1/uploads/"+datamodels.get(position).getFlag();

        // override(200,200) caps the decoded size of the flag before fitCenter scales it into the
        // rounded image view.
        Glide.with(context).load(flag_link).override(200,200).fitCenter().into(holder.curr_flag);

        // The card and tv_more both post the same event, using the id read from the position
        // passed to this bind.
        holder.card_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                EventBus.getDefault().post(new ShowSummaryHavaleBus(datamodels.get(position).getId()));

            }
        });

        holder.tv_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                EventBus.getDefault().post(new ShowSummaryHavaleBus(datamodels.get(position).getId()));

            }
        });

    }

    @Override
    public int getItemCount() {
        // The count comes straight from the shared list, so changes to that list show only after
        // the owner notifies the adapter.
        return datamodels.size();
    }

    /**
     * Turns a seconds timestamp into a Persian date, two spaces, and a 24-hour HH:mm time in the
     * default time zone. For example, an input of 90 sets the calendar to 90,000 milliseconds
     * after the epoch.
     */
    private static String getTimeStamp(long dateMillis) {

        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        // the stored date is in seconds
        calendar.setTimeInMillis(dateMillis * 1000);

        // The Gregorian year, the zero-based MONTH field and the day of month are passed to
        // PersianCalendar unchanged.
        PersianCalendar persianCalendar = new PersianCalendar(
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)
        );

        // Only the date part goes through PersianCalendar; the time part is formatted from the
        // original calendar.
        return persianCalendar.getIranianDate() + "  " + DateFormat.format("HH:mm", calendar)
                .toString();
    }
}
