// Small stand-in for the shimmer-recyclerview library (com.todkars.shimmer), written from the
// app's calls: while the shimmer shows, the list holds placeholder rows of the given layout;
// hideShimmer puts the adapter back.
package com.todkars.shimmer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * showShimmer swaps in ten rows of the layout given to setLayoutManager; setAdapter meanwhile only
 * stores the real adapter, which hideShimmer restores. The rows are plain, with no shimmer
 * animation as in the library.
 */
public class ShimmerRecyclerView extends RecyclerView {

    private static final int PLACEHOLDER_ROWS = 10;

    private Adapter<?> actualAdapter;
    private int shimmerLayout;
    private boolean shimmering;

    public ShimmerRecyclerView(Context context) {
        this(context, null);
    }

    public ShimmerRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLayoutManager(LayoutManager layoutManager, @LayoutRes int layout) {
        setLayoutManager(layoutManager);
        shimmerLayout = layout;
    }

    @Override
    public void setAdapter(@Nullable Adapter adapter) {
        actualAdapter = adapter;
        if (!shimmering) {
            super.setAdapter(adapter);
        }
    }

    public void showShimmer() {
        shimmering = true;
        super.setAdapter(new PlaceholderAdapter(shimmerLayout));
    }

    public void hideShimmer() {
        shimmering = false;
        super.setAdapter(actualAdapter);
    }

    private static class PlaceholderAdapter extends Adapter<ViewHolder> {
        private final int layout;

        PlaceholderAdapter(int layout) {
            this.layout = layout;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View row = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
            return new ViewHolder(row) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        }

        @Override
        public int getItemCount() {
            return layout == 0 ? 0 : PLACEHOLDER_ROWS;
        }
    }
}
