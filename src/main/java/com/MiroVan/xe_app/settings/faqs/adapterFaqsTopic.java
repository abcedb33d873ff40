/*
 * Shows FAQ topics as a horizontal strip of selectable chips, and highlights the one at row_index,
 * which starts at 0. A click posts a FaqsBus event carrying the topic text, which
 * Faqs.onMessageEvent uses to filter its question list, and then moves the highlight to the
 * clicked row.
 */
package com.MiroVan.xe_app.settings.faqs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.MiroVan.xe_app.R;
import com.MiroVan.xe_app.eventbus.FaqsBus;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

@SuppressWarnings({"StringConcatenationMissingWhitespace", "DefaultLocale"})
public class adapterFaqsTopic extends RecyclerView.Adapter<adapterFaqsTopic.viewholder> {

    private List<datamodelFaqsTopic> datamodels = null;
    private Context context;
    // Position of the highlighted chip; starting at 0 makes the first topic appear selected before
    // any click.
    private int row_index = 0;

    // Constructor
    public adapterFaqsTopic(Context context, List<datamodelFaqsTopic> datamodels) {
        this.context = context;
        this.datamodels = datamodels;
    }//end constructor

    @NonNull
    @Override
    public viewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflate the layout according to the view type
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_faqs_topic, parent, false);
        return new viewholder(view);
    }//end ViewHolder creation

    @SuppressLint("UseCompatLoadingForDrawables")
    @Override
    public void onBindViewHolder(@NonNull viewholder viewholder, final int position) {
        //set text
        viewholder.topic_name.setText(datamodels.get(position).getTopic());

        if (position == 0) {
            viewholder.rl.setBackground(context.getResources().getDrawable(R.drawable.box_solid_blue_f_4corner));
            viewholder.topic_name.setTextColor(context.getResources().getColor(R.color.white));
        }


        viewholder.rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ///Throw the click event to event bus
                EventBus.getDefault().post(new FaqsBus(datamodels.get(position).getTopic()));

                row_index = position;
                // Rebinds every row so the old chip is repainted unselected and the new one
                // selected.
                notifyDataSetChanged();
            }
        });

        //set color on item click
        if (row_index == position) {
            viewholder.rl.setBackground(context.getResources().getDrawable(R.drawable.box_solid_blue_f_4corner));
            viewholder.topic_name.setTextColor(Color.WHITE);
        } else {
            viewholder.rl.setBackground(context.getResources().getDrawable(R.drawable.box_solid_white_strock_grayb));
            viewholder.topic_name.setTextColor(Color.parseColor("#4b4b4b"));
        }//end if
    }//end OnBindViewHolder

    @Override
    public int getItemCount() {
        return datamodels.size();
    }//end get item count

    static class viewholder extends RecyclerView.ViewHolder {
        TextView topic_name;
        RelativeLayout rl;

        viewholder(@NonNull View itemView) {
            super(itemView);
            topic_name = itemView.findViewById(R.id.topic_name);
            rl = itemView.findViewById(R.id.rl);
        }
    }//end viewholder
}//end class
