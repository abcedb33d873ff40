/*
 * Shows a list of filter chips, one per datamodelFilterName, and reports taps by posting events on
 * the default EventBus. Each bind picks the chip's icon and colors from its label, stores the icon
 * in the shared filter_image field, and then has Glide load it. Tapping the chip body posts
 * TransactionsBus with the label. Tapping the icon does the same, except for six fixed labels,
 * where it posts two removal events and drops the chip through removeAt. removeAt edits the same
 * list the caller passed in.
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
import androidx.recyclerview.widget.RecyclerView;

import com.MiroVan.xe_app.R;
import com.MiroVan.xe_app.eventbus.TransactionsBus;
import com.MiroVan.xe_app.eventbus.TransactionsSortDel;
import com.MiroVan.xe_app.eventbus.TransactionsSortDelete_BotShtBus;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class adapterFilterList extends RecyclerView.Adapter<adapterFilterList.viewholder> {

    /**
     * Assigned, not copied, from the constructor, so removeAt shrinks the caller's list as well.
     */
    private List<datamodelFilterName> datamodels = null;
    private Context context;
    /**
     * Scratch value set by the switch in onBindViewHolder and read by the Glide call later in the
     * same bind; it carries no meaning from one bind to the next.
     */
    private int filter_image;

    public adapterFilterList(Context context, List<datamodelFilterName> datamodels){
        this.context = context;
        this.datamodels = datamodels;

    }

    @Override
    public viewholder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_filter_list, parent, false);

        return new viewholder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull viewholder holder, final int position) {


        holder.filter_name.setText(datamodels.get(position).getFilter_name());


        // Two labels get gray icons and keep the layout's own styling. Every other label is
        // treated as an applied filter and gets the red cross, a red box background and red text.
        // A null label throws NullPointerException here, as any switch on a null String does.
        switch (datamodels.get(position).getFilter_name()){

            case "مرتب سازی":

                filter_image = R.drawable.sort_td_grayc;
                break;

            case "فیلترها":

                filter_image = R.drawable.filter_grayc;
                break;

            default:

                filter_image = R.drawable.cross_red;
                holder.rl.setBackground(context.getResources().getDrawable(R.drawable.box_solid_strock_red_4_corner));
                holder.filter_name.setTextColor(context.getResources().getColor(R.color.red_b));

                break;
        }

        holder.rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                EventBus.getDefault().post(new TransactionsBus(datamodels.get(position).getFilter_name()));

            }
        });


        com.bumptech.glide.Glide.with(context)
                .load(filter_image)
                .override(200, 200)
                .fitCenter()
                .into(holder.filter_img);

        holder.filter_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // For these six labels the icon removes the chip. The label is read and both
                // events are posted before removeAt runs, because after the removal position
                // points at another item or past the end of the list.
                if (datamodels.get(position).getFilter_name().equals("جدیدترین") ||
                        datamodels.get(position).getFilter_name().equals("قدیمی ترین") ||
                        datamodels.get(position).getFilter_name().equals("پایین ترین مبلغ") ||
                        datamodels.get(position).getFilter_name().equals("بالاترین مبلغ") ||
                        datamodels.get(position).getFilter_name().equals("محدوده مبلغ") ||
                        datamodels.get(position).getFilter_name().equals("محدوده تاریخ")){


                    EventBus.getDefault().post(new TransactionsSortDel
                            (datamodels.get(position).getFilter_name()));

                    EventBus.getDefault().post(new TransactionsSortDelete_BotShtBus());

                    removeAt(position);


                }else
                    EventBus.getDefault().post(new TransactionsBus(datamodels.get(position).getFilter_name()));

            }
        });


    }




    @Override
    public int getItemCount() {
        return datamodels.size();
    }




    static class viewholder extends RecyclerView.ViewHolder {

        TextView filter_name;
        ImageView filter_img;
        RelativeLayout rl;

        viewholder(@NonNull View itemView) {
            super(itemView);

            filter_name = itemView.findViewById(R.id.filter_name);
            filter_img = itemView.findViewById(R.id.filter_img);
            rl = itemView.findViewById(R.id.rl);

        }
    }


    /**
     * position must lie within the list, or List.remove throws IndexOutOfBoundsException. The
     * range change after the removal rebinds the rows from position onward, so rows that moved up
     * get click listeners holding their new index.
     */
    public void removeAt(int position) {
        datamodels.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, datamodels.size());
    }

}
