/*
 * Shows a list of time ranges as radio buttons and keeps exactly one of them checked. Tapping a
 * button stores its row position, rebinds every row so only that row stays checked, and posts a
 * ChartTimeRange event with the row's id parsed as an int.
 */
package com.MiroVan.xe_app.home.havale.chart.time_range;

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
    private List<datamodel_time_range> times;
    /**
     * Holds the position of the checked row. It starts at 0, so the first row is already checked
     * before any tap.
     */
    private int lastSelectedPosition = 0;

    public time_range_adapter(List<datamodel_time_range> times) {
        this.times = times;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chart_time_range, parent, false);
        return new ViewHolder(v);
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.selectionState.setText(times.get(position).getTime());
        // Each row compares its own position with lastSelectedPosition, so at most one button is
        // shown as checked.
        holder.selectionState.setChecked(lastSelectedPosition == position);

    }

    @Override
    public int getItemCount() {
        return times.size();

    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public RadioButton selectionState;

        public ViewHolder(View itemView) {
            super(itemView);
            selectionState = itemView.findViewById(R.id.btn_rd);
            selectionState.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    lastSelectedPosition = getAdapterPosition();
                    // Rebinding every row is what clears the check mark on the row that was
                    // checked before.
                    notifyDataSetChanged();
                    // The id must be a decimal integer string; for example "30" posts 30, and a
                    // non-numeric id throws NumberFormatException.
                    EventBus.getDefault().post(new ChartTimeRange(Integer.parseInt(times.get(lastSelectedPosition).getId())));
                }
            });
        }
    }
}
