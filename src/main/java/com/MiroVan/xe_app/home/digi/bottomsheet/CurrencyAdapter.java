/*
 * Lists currencies in a RecyclerView with flag image, sign, currency name, country and a radio
 * button. The constructor drops every entry whose sign is "adview". It removes them from the list
 * it was given, which is the caller's own list object. A radio button is checked only when its
 * position equals lastSelectedPosition.
 */
package com.MiroVan.xe_app.home.digi.bottomsheet;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.MiroVan.xe_app.R;
import com.MiroVan.xe_app.home.havale.datamodelHavale;
import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class CurrencyAdapter extends RecyclerView.Adapter<CurrencyAdapter.ViewHolder> {
    private List<datamodelHavale> data;
    /**
     * -1 matches no position, so no radio button is checked.
     */
    private int lastSelectedPosition = -1;
    private Context context;

    public CurrencyAdapter(List<datamodelHavale> data, Context context) {
        this.data = data;
        this.context = context;
        // After a removal, i is stepped back so the item that moved into index i is also checked:
        // signs [USD, adview, adview, EUR] remove both ads and end as [USD, EUR].
        for (int i = 0; i < data.size(); i++) {
            // Every entry must have a non-null sign, or equals throws.
            if (data.get(i).getSign().equals("adview")) {
                this.data.remove(i);
                this.notifyItemRangeChanged(i, this.data.size());
                // the next item has moved into index i
                i--;
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_convertor_currency, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        String base = "http://app-host.example/app/api/v1/uploads/";
        // getFlag holds a file name that is appended to the uploads base URL.
        String new_url = base + data.get(position).getFlag();
        Glide.with(context)
                .load(new_url)
                .override(200, 200).fitCenter()
                .into(holder.image);
        holder.sign.setText(data.get(position).getSign());
        holder.curr.setText(data.get(position).getCurrencyName());
        holder.country.setText(data.get(position).getCountry());
        // Set on every bind so a recycled holder does not keep the checked state of an earlier
        // row.
        holder.btn_topc.setChecked(lastSelectedPosition == position);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private CircleImageView image;
        RadioButton btn_topc;
        RelativeLayout rl_top;
        TextView sign,curr,country;

        public ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
            rl_top = itemView.findViewById(R.id.rl_top);
            btn_topc = itemView.findViewById(R.id.btn_topc);
            sign = itemView.findViewById(R.id.sign);
            curr = itemView.findViewById(R.id.curr);
            country = itemView.findViewById(R.id.country);
        }
    }

    public interface selected_topic {
        void position_topic(String topic);
    }
}
