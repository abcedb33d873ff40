/*
 * Shows the purchasable currencies as selectable cards and records the user's choice. The
 * constructor reads the previously chosen id from default SharedPreferences and marks that row.
 * Tapping a card writes that currency's fields to the buy_curr_* preferences, posts an event with
 * its id, and moves the selection mark. row_index is the only selection state: on each bind, the
 * row at that position shows the check mark and selected background, and every other row shows the
 * plain ones.
 */
package com.MiroVan.xe_app.buy_havale.buy.slctcurr;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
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
import com.MiroVan.xe_app.eventbus.BuyHavSlcCurSelectedBus;
import com.MiroVan.xe_app.home.havale.chart.UtilsMarker;
import com.bumptech.glide.Glide;
import com.github.siyamed.shapeimageview.RoundedImageView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class adapterSlcCurrency extends RecyclerView.Adapter<adapterSlcCurrency.viewholder> {
    //M: Initialize variable
    private Context context;
    private List<datamodelBuyAct> datamodels =null;
    private SharedPreferences setting;
    /**
     * -2 never equals a valid position, so it means no row is selected and every card starts
     * unmarked.
     */
    private int row_index =-2;
    public adapterSlcCurrency(Context context, List<datamodelBuyAct> list) {
        this.context=context;
        this.datamodels=list;
        setting = PreferenceManager.getDefaultSharedPreferences(context);
        //M: Paint slc item
        Log.e("hffhtg", String.valueOf(setting.getLong("buy_curr_id", -2)));
        // The search runs only when a positive id was saved; the -2 default skips it. For example,
        // a saved id of 7 with list ids [3, 7, 9] sets row_index to 1.
        if (setting.getLong("buy_curr_id", -2) > 0) {
            for (int i = 0; i < datamodels.size(); i++) {
                // The loop does not stop at a match, so if ids repeat, the last matching row is
                // the one marked.
                if (datamodels.get(i).getId() == Integer.parseInt(String.valueOf(setting.getLong("buy_curr_id", -2)))) {
                    row_index = i;
                    notifyDataSetChanged();
                }
            }
        }
    }
    @Override
    public viewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_slccurrency, parent, false);
        return new viewholder(view);
    }
    @Override
    public void onBindViewHolder(@NonNull final viewholder holder, @SuppressLint("RecyclerView") final int position) {
        //M: Show Data
        String curr_id_str = String.valueOf(datamodels.get(position).getId());
        holder.curr_id.setText(curr_id_str);
        String flag = String.valueOf(datamodels.get(position).getFlag());
        holder.pic_id.setText(flag);
        holder.currencySign.setText(datamodels.get(position).getSign());
        holder.currencyName.setText(datamodels.get(position).getCurrencyName() + " " + datamodels.get(position).getCountry());
        String sendValue_str = String.valueOf(datamodels.get(position).getValue());
        // The value goes through its text form to a float and is then formatted with 0 decimal
        // places by UtilsMarker.formatNumber.
        holder.currencyValue.setText( UtilsMarker.formatNumber(Float.parseFloat(sendValue_str), 0 , true));
        String flag_url = "http://currency-host.example/service/api/v1/uploads/"+datamodels.get(position).getFlag();
        // override(200,200) with fitCenter decodes the flag to fit inside 200×200 pixels while
        // keeping its aspect ratio.
        Glide.with(context).load(flag_url).override(200,200).fitCenter().into(holder.countryFlag);
        holder.card_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every field the later steps need is saved together, and SlctCurrency reads
                // buy_curr_sign from here to decide whether Next works.
                SharedPreferences.Editor editor = setting.edit();
                //M: Set shared pref if not exist create one
                editor.putLong("buy_curr_id",datamodels.get(position).getId());
                editor.putString("buy_curr_sign",datamodels.get(position).getSign());
                editor.putString("buy_curr_country",datamodels.get(position).getCountry());
                editor.putString("buy_curr_name",datamodels.get(position).getCurrencyName());
                editor.putString("buy_curr_value", String.valueOf(datamodels.get(position).getValue()));
                editor.putString("buy_curr_wage", String.valueOf(datamodels.get(position).getWage_value()));
                // Integer.parseInt throws NumberFormatException for text that is not a whole
                // number, such as "1500.5"; in that case apply() is never reached and nothing from
                // this tap is saved.
                editor.putInt("buy_curr_max", Integer.parseInt(datamodels.get(position).getMax_havale_value()));
                // apply() writes to disk in the background but updates the in-memory values at
                // once, so reads that follow immediately see the new choice.
                editor.apply();//M: Save shared preferences
                //M: Send selected currency id to target fragment
                EventBus.getDefault().post(new BuyHavSlcCurSelectedBus(String.valueOf(datamodels.get(position).getId())));
                row_index = position;
                // A full refresh redraws both the previously selected row and the new one, with no
                // need to remember the old index.
                notifyDataSetChanged();
            }
        });
        //M: Change Background Color
        if (row_index == position) {
            holder.img_chkbox.setVisibility(View.VISIBLE);
            holder.rl_bg.setBackground(context.getResources().getDrawable(R.drawable.card_view_shape_selected));
        } else {
            holder.img_chkbox.setVisibility(View.INVISIBLE);
            holder.rl_bg.setBackground(context.getResources().getDrawable(R.drawable.card_view_shape));
        }
        holder.currencyTimeValue.setText(datamodels.get(position).getHavale_time());
    }
    @Override
    public int getItemCount() {
        return  datamodels.size();
    }
    /**
     * Finds each card's child views once when the row is inflated, so onBindViewHolder only fills
     * them.
     */
    static class viewholder extends RecyclerView.ViewHolder{
        RelativeLayout rl_bg;
        TextView currencyName, currencyValue, currencySign, currencyTimeValue, curr_id, pic_id;
        RoundedImageView countryFlag;
        CardView card_view;
        ImageView img_chkbox;
        viewholder(@NonNull View itemView) {
            super(itemView);
            curr_id = itemView.findViewById(R.id.curr_id);
            pic_id = itemView.findViewById(R.id.pic_id);
            currencySign = itemView.findViewById(R.id.currencySign);
            currencyName = itemView.findViewById(R.id.currencyName);
            currencyValue = itemView.findViewById(R.id.currencyValue);
            countryFlag = itemView.findViewById(R.id.countryFlag);
            card_view = itemView.findViewById(R.id.card_view);
            img_chkbox = itemView.findViewById(R.id.img_chkbox);
            rl_bg = itemView.findViewById(R.id.rl_bg);
            currencyTimeValue = itemView.findViewById(R.id.currencyTimeValue);
        }
    }
}
