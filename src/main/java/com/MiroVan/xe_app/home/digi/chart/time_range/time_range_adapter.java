/*
 * Shows the chart's time ranges as a row of radio buttons where just one is checked, and
 * broadcasts the chosen range's id on the EventBus as a ChartTimeRange. The checked row lives in
 * one adapter field. A click updates that field, rebinds every row, then posts the event.
 */
package com.MiroVan.xe_app.home.digi.chart.time_range;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import com.MiroVan.xe_app.R;
import com.MiroVan.xe_app.eventbus.ChartTimeRange;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class time_range_adapter extends RecyclerView.Adapter<time_range_adapter.ViewHolder> {
    private List<datamodel_time_range> timeRanges ;
    /**
     * Starts at 0, so the first range shows as checked before any click.
     */
    private int lastSelectedPosition = 0;


    public time_range_adapter(List<datamodel_time_range> timeRanges) {
        this.timeRanges = timeRanges;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public RadioButton selectionState;

        public ViewHolder(View view) {
            super(view);
            selectionState = view.findViewById(R.id.btn_rd);
            selectionState.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rebinding all rows clears the old check mark; without it two buttons could
                    // show as checked.
                    lastSelectedPosition = getAdapterPosition();
                    notifyDataSetChanged();
                    // The id is stored as a string and parsed here, so a non-numeric id throws
                    // NumberFormatException.
                    EventBus.getDefault().post(new ChartTimeRange(Integer.parseInt(timeRanges.get(lastSelectedPosition).getId())));
                }
            });
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_chart_time_range, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.selectionState.setText(timeRanges.get(position).getTime());
        holder.selectionState.setChecked(lastSelectedPosition==position);
    }

    @Override
    public int getItemCount() {
        return timeRanges.size();
    }
}
