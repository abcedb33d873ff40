package com.MiroVan.xe_app.settings.faqs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.MiroVan.xe_app.R;
import com.bumptech.glide.Glide;

import java.util.List;

@SuppressWarnings("StringConcatenationMissingWhitespace")
public class adapterFaqsDetail extends RecyclerView.Adapter<adapterFaqsDetail.viewholder> {

    private List<datamodelFaqsDetail> datamodels = null;
    private Context context;

    private int previousExpandedPosition = -1;
    private Animation rotate_180;
    /**
     * Starts at 0, so the first row is shown expanded; -1 means no row is open.
     */
    private int mExpandedPosition = 0;
    // Constructor
    public adapterFaqsDetail(Context context, List<datamodelFaqsDetail> datamodels) {
        this.context = context;
        this.datamodels = datamodels;
        rotate_180 = AnimationUtils.loadAnimation(context, R.anim.rotate_180);
    }//end constructor

    @NonNull
    @Override
    public viewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflate the layout according to the view type
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_faqs_detail, parent, false);
        return new viewholder(view);
    }//end ViewHolder creation

    @Override
    public void onBindViewHolder(@NonNull viewholder holder, int position) {
        //set text
        holder.title.setText(datamodels.get(position).getTitle());
        holder.expandable_text.setText(datamodels.get(position).getDescription());

        // Only one row is expanded at a time; binding the expanded row records it so the next tap
        // can also rebind and collapse it.
        boolean isExpanded = position == mExpandedPosition;
        holder.expandable_text.setVisibility(isExpanded ? View.VISIBLE : View.GONE);
        Glide.with(context).load(isExpanded ? R.drawable.arrow_up_faqs : R.drawable.arrow_down_faqs).fitCenter().into(holder.expand_collapse);
        holder.itemView.setActivated(isExpanded);
        if (isExpanded) previousExpandedPosition = position;

        //Animate on click
        holder.rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // this line toggles the state ie, if the requested position was expanded, clicking it will close it
                // and if it was closed, clicking it will expand it making use of the expanded position variable
                mExpandedPosition = isExpanded ? -1 : position;
                // do the animation here
                holder.expand_collapse.startAnimation(rotate_180);
                Glide.with(context).load(isExpanded ? R.drawable.arrow_up_faqs : R.drawable.arrow_down_faqs).fitCenter().into(holder.expand_collapse);
                notifyItemChanged(previousExpandedPosition);
                notifyItemChanged(position);
            }
        });
    }//end OnBindViewHolder


    @Override
    public int getItemCount() {
        return datamodels.size();
    }//end get item count

    static class viewholder extends RecyclerView.ViewHolder {
        TextView title, expandable_text;
        ImageView expand_collapse;
        RelativeLayout rl;

        viewholder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            rl = itemView.findViewById(R.id.rl_click);
            expandable_text = itemView.findViewById(R.id.expandable_text);
            expand_collapse = itemView.findViewById(R.id.expand_collapse);
        }
    }//end viewholder
}//end class
