/*
 * Shows the currency list in a RecyclerView, one row per model, each with a flag image loaded by
 * Glide, the sign, the currency name, the country and a radio button. The constructor filters out
 * entries whose sign is "adview" before any binding. onBindViewHolder checks the radio button only
 * on the row whose position equals lastSelectedPosition.
 */
package com.MiroVan.xe_app.home.havale.bottomsheet;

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
    /**
     * -1 matches no adapter position, so while it holds -1 no radio button is checked.
     */
    private int lastSelectedPosition = -1;

    private List<datamodelHavale> data;
    private List<datamodelHavale> data_edited;
    private Context context;

    public CurrencyAdapter(List<datamodelHavale> data, Context context) {

     // The list is kept by reference, so the removals below also change the caller's list.
     this.data=data;
     this.context=context;

        // drop ad placeholder entries from the list
        for (int i = 0; i <data.size() ; i++) {

            if (data.get(i).getSign().equals("adview")) {

                this.data.remove(i);

                this.notifyItemRangeChanged(i, this.data.size());

                // Stepping i back re-examines the element that shifted into slot i after the
                // removal; e.g. with adview entries at 2 and 3, removing index 2 moves the second
                // one to 2, which is then checked next.
                i--;

            }

        }

    }

    @Override
    public CurrencyAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_convertor_currency, parent, false);
        return new ViewHolder(view);
    }
    @Override
    public void onBindViewHolder(final CurrencyAdapter.ViewHolder holder, final int position) {
        // The flag field is a file name appended to a fixed upload base URL; Glide fetches it
        // asynchronously and scales it to fit 200x200.
        String url_icon = "http://flags.example/api/v1/uploads/" + data.get(position).getFlag();
        Glide.with(context).load(url_icon)
                .override(200, 200)
                .fitCenter()
                .into(holder.image);
        holder.sign.setText(data.get(position).getSign());
        holder.curr.setText(data.get(position).getCurrencyName());
        holder.country.setText(data.get(position).getCountry());


        holder.btn_topc.setChecked(lastSelectedPosition == position);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private CircleImageView image;
        RelativeLayout rl_top;
        RadioButton btn_topc;
        TextView sign,curr,country;

        public ViewHolder(final View itemView) {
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
        void position_topic(String p);
    }

}
