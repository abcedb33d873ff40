/*
 * Binds a list of transaction records to item_transactions rows in a RecyclerView.
 * onCreateViewHolder inflates a row, and the holder caches its five views. onBindViewHolder fills
 * them from the record at that position: it formats the amount and shortens the card number, turns
 * a timestamp in seconds into a Persian date plus time of day, and picks an icon by type and a
 * label and background by state.
 */
package com.MiroVan.xe_app.settings;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.MiroVan.xe_app.R;
import com.MiroVan.xe_app.home.havale.chart.UtilsMarker;
import com.MiroVan.xe_app.home.utilities.PersianCalendar;
import com.bumptech.glide.Glide;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class adapter_trans extends RecyclerView.Adapter<adapter_trans.viewholder> {

    private Context context;
    /**
     * Held by reference; getItemCount reads its size on every call, so the list must not be null
     * once the adapter is in use.
     */
    private List<datamodelTrans> datamodels = null;

    public adapter_trans(Context context, List<datamodelTrans> datamodels) {
        this.context = context;
        this.datamodels = datamodels;
    }

    @Override
    public viewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        View listItem= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_transactions, parent, false);
        return new viewholder(listItem);
    }

    @Override
    public void onBindViewHolder(viewholder holder, final int position) {
        
        // The value string is parsed as a double, so a non-numeric string throws
        // NumberFormatException during binding.
        holder.paymentValue.setText(UtilsMarker.formatNumber(
                Double.parseDouble(datamodels.get(position).getValue()),
                0,
                true));


        // Keeps only the characters from index 12 on, so a 16-digit card number shows its last 4
        // inside the three_dot format string. A number of exactly 12 characters gives an empty
        // tail, and a shorter one throws.
        holder.card_txt.setText(context.getString(R.string.three_dot, datamodels.get(position).getCard_number().substring(12)));

        // The stored time string must parse as a long; getTimeStamp treats it as seconds.
        holder.date_txt.setText(getTimeStamp(Long.parseLong(datamodels.get(position).getTime())));

        // Only "invoke" and "charge" load an icon; any other type loads nothing, so a recycled row
        // keeps the image it showed before.
        if (datamodels.get(position).getType().equals("invoke")){
            Glide.with(holder.itemView.getContext())
                    .load(R.drawable.ic_decrease_wallet)
                    .into(holder.type_img);
        }
        else if (datamodels.get(position).getType().equals("charge")){
            Glide.with(holder.itemView.getContext())
                    .load(R.drawable.ic_increase_wallet)
                    .into(holder.type_img);
        }

        // State codes 0, 1 and -1 each set a label and a matching background drawable; any other
        // code leaves the text and background of a recycled row unchanged.
        if (datamodels.get(position).getState() == 0){
            holder.state.setText("در حال انجام...");
            holder.state.setBackground(context.getResources().getDrawable(R.drawable.box_solid_orange_r30_strock_thin_low_trans));
        }
        else if (datamodels.get(position).getState() == 1){
            holder.state.setText("انجام شده");
            holder.state.setBackground(context.getResources().getDrawable(R.drawable.box_solid_green_r30_strock_thin_low_trans));
        }
        else if (datamodels.get(position).getState() == -1){
            holder.state.setText("رد شده");
            holder.state.setBackground(context.getResources().getDrawable(R.drawable.box_solid_red_r30_strock_thin_low_trans));
        }
        
    }

    @Override
    public int getItemCount() {
        return datamodels.size();
    }


    static class viewholder extends RecyclerView.ViewHolder{
        private TextView paymentValue;
        private TextView card_txt;
        private TextView date_txt;
        private TextView state;
        private ImageView type_img;

        viewholder(View itemView) {
            super(itemView);
            
            type_img = itemView.findViewById(R.id.type_img);
            paymentValue = itemView.findViewById(R.id.paymentValue);
            card_txt = itemView.findViewById(R.id.card_txt);
            date_txt = itemView.findViewById(R.id.date_txt);
            state = itemView.findViewById(R.id.state);

        }
    }

    // time is in seconds; returns the Persian date followed by the time of day
    private static String getTimeStamp(long time){
        Calendar cal = Calendar.getInstance(Locale.getDefault());
        // Seconds are turned into milliseconds in long arithmetic: 1,700,000,000 becomes
        // 1,700,000,000,000.
        cal.setTimeInMillis(time*1000);
        // Year, month and day come from the default time zone, and Calendar.MONTH is zero-based,
        // so January is passed as 0.
        PersianCalendar pCal = new PersianCalendar(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
        // HH gives a 24-hour clock, so 3 pm prints as 15:00.
        String time_txt = DateFormat.format("HH:mm", cal).toString();
        return pCal.getIranianDate() + "  " + time_txt;
    }
}
