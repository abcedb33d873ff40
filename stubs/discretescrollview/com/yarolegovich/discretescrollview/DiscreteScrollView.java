// Small stand-in for the DiscreteScrollView library (com.yarolegovich:discrete-scrollview),
// written from the app's calls: a RecyclerView that snaps one item to its centre, reports the
// centred item and lets a transformer scale the side items.
package com.yarolegovich.discretescrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.yarolegovich.discretescrollview.transform.ScaleTransformer;

import java.util.ArrayList;
import java.util.List;

public class DiscreteScrollView extends RecyclerView {

    public interface OnItemChangedListener<T extends ViewHolder> {
        void onCurrentItemChanged(@Nullable T viewHolder, int adapterPosition);
    }

    private final List<OnItemChangedListener<ViewHolder>> listeners = new ArrayList<>();
    private final LinearLayoutManager layoutManager;
    private final LinearSnapHelper snapHelper;
    private ScaleTransformer transformer;
    private int transitionTimeMillis = 150;
    private int offscreenItems;
    private int currentPosition = NO_POSITION;

    public DiscreteScrollView(Context context) {
        this(context, null);
    }

    public DiscreteScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        layoutManager = new LinearLayoutManager(context, HORIZONTAL, false) {
            @Override
            protected void calculateExtraLayoutSpace(State state, int[] extraLayoutSpace) {
                View child = getChildAt(0);
                int size = child == null ? 0 : getOrientation() == HORIZONTAL ? child.getWidth() : child.getHeight();
                extraLayoutSpace[0] = extraLayoutSpace[1] = offscreenItems * size;
            }
        };
        setLayoutManager(layoutManager);
        setClipToPadding(false);
        // A fling here can move several items, because LinearSnapHelper picks its target from the
        // fling's speed. DiscreteScrollView by default moves one item per fling unless slide on
        // fling is turned on.
        snapHelper = new LinearSnapHelper() {
            @Override
            protected SmoothScroller createScroller(LayoutManager lm) {
                // A fling moves at transitionTimeMillis per item.
                return new LinearSmoothScroller(getContext()) {
                    @Override
                    protected void onTargetFound(View target, State state, Action action) {
                        int[] d = calculateDistanceToFinalSnap(lm, target);
                        int size = Math.max(1, Math.max(target.getWidth(), target.getHeight()));
                        int time = Math.max(1, transitionTimeMillis * Math.max(Math.abs(d[0]), Math.abs(d[1])) / size);
                        action.update(d[0], d[1], time, mDecelerateInterpolator);
                    }
                };
            }
        };
        snapHelper.attachToRecyclerView(this);
    }

    public void setOrientation(DSVOrientation orientation) {
        layoutManager.setOrientation(orientation.value);
    }

    @SuppressWarnings("unchecked")
    public void addOnItemChangedListener(OnItemChangedListener<?> listener) {
        listeners.add((OnItemChangedListener<ViewHolder>) listener);
    }

    public void setItemTransitionTimeMillis(int millis) {
        transitionTimeMillis = millis;
    }

    public void setOffscreenItems(int items) {
        offscreenItems = items;
        requestLayout();
    }

    public void setItemTransformer(ScaleTransformer transformer) {
        this.transformer = transformer;
        applyTransform();
    }

    @Override
    public void setAdapter(@Nullable Adapter adapter) {
        currentPosition = NO_POSITION;
        super.setAdapter(adapter);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        View child = getChildAt(0);
        if (child != null) {
            // Padding of half the free space lets the first and last items reach the centre.
            boolean horizontal = layoutManager.getOrientation() == HORIZONTAL;
            int pad = horizontal ? (getWidth() - child.getWidth()) / 2 : (getHeight() - child.getHeight()) / 2;
            pad = Math.max(0, pad);
            boolean padChanged = horizontal ? getPaddingLeft() != pad || getPaddingRight() != pad
                    : getPaddingTop() != pad || getPaddingBottom() != pad;
            if (padChanged) {
                if (horizontal) {
                    setPadding(pad, getPaddingTop(), pad, getPaddingBottom());
                } else {
                    setPadding(getPaddingLeft(), pad, getPaddingRight(), pad);
                }
                // Lays out again at once, the current item at the new start (the centre).
                layoutManager.scrollToPositionWithOffset(Math.max(currentPosition, 0), 0);
                super.onLayout(changed, l, t, r, b);
            }
            if (currentPosition == NO_POSITION) {
                post(this::updateCurrentItem);
            }
        }
        applyTransform();
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        applyTransform();
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == SCROLL_STATE_IDLE) {
            updateCurrentItem();
        }
    }

    private void updateCurrentItem() {
        View centred = snapHelper.findSnapView(layoutManager);
        int position = centred == null ? NO_POSITION : getChildAdapterPosition(centred);
        if (position != NO_POSITION && position != currentPosition) {
            currentPosition = position;
            ViewHolder holder = getChildViewHolder(centred);
            for (OnItemChangedListener<ViewHolder> listener : new ArrayList<>(listeners)) {
                listener.onCurrentItemChanged(holder, position);
            }
        }
    }

    private void applyTransform() {
        if (transformer == null) {
            return;
        }
        boolean horizontal = layoutManager.getOrientation() == HORIZONTAL;
        float centre = horizontal ? getWidth() / 2f : getHeight() / 2f;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float size = Math.max(1, horizontal ? child.getWidth() : child.getHeight());
            float childCentre = horizontal ? (child.getLeft() + child.getRight()) / 2f : (child.getTop() + child.getBottom()) / 2f;
            float position = Math.max(-1f, Math.min(1f, (childCentre - centre) / size));
            transformer.transformItem(child, position);
        }
    }
}
