/*
 * Lays out a NestedScrollView in a CoordinatorLayout so that a card sits partly below its normal
 * spot, and decides which touches the coordinator takes over. onLayoutChild runs the default
 * layout first, then sizes the inner list and sets paddings, margins and a 260 px downward shift.
 * onInterceptTouchEvent claims only a down event inside the scroll view but outside card_view.
 */
package com.MiroVan.xe_app.settings.transactions.Behavior;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.core.widget.NestedScrollView;

import com.MiroVan.xe_app.R;

import edmt.dev.advancednestedscrollview.MaxHeightRecyclerView;
import edmt.dev.advancednestedscrollview.MyViewGroupUtils;

public class CustomBehavior extends CoordinatorLayout.Behavior<NestedScrollView> {

    public CustomBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onLayoutChild(@NonNull CoordinatorLayout parent, @NonNull NestedScrollView child, int layoutDirection) {
        // Default layout must run first, because the height readings below depend on measured
        // sizes.
        parent.onLayoutChild(child, layoutDirection);

        View cardView = child.findViewById(R.id.card_view);
        setTopMargin(cardView, 10);
        //get max height for recycler view
        int maxHeight = child.getHeight() - 140 - child.findViewById(R.id.card_title).getHeight();
        MaxHeightRecyclerView recyclerView = child.findViewById(R.id.card_recycler_view);
        recyclerView.setMaxHeight(maxHeight);
        View card = child.findViewById(R.id.card_container);
        // With maxHeight 1000 the top padding is 740, and the -850 margin then pulls the container
        // upward.
        setPaddingTop(card, maxHeight - 260);
        setTopMargin(card, -850);
        //shift the scroll view down below its laid out position
        ViewCompat.offsetTopAndBottom(child, 260);
        // Bottom padding matches the 260 px shift so the last rows can still scroll into view.
        setPaddingBottom(recyclerView, 260);
        // Returning true tells CoordinatorLayout this behavior has laid out the child itself.
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull CoordinatorLayout parent, @NonNull NestedScrollView child,
                                         @NonNull MotionEvent ev) {
        // All three conditions must hold, so a down event on card_view stays with the scroll
        // view's own children.
        return ev.getActionMasked() == MotionEvent.ACTION_DOWN
                && isTouchInChildBounds(parent, child, ev)
                && !isTouchInChildBounds(parent, child.findViewById(R.id.card_view), ev);
    }

    private boolean isTouchInChildBounds(ViewGroup parent, View child, MotionEvent ev) {
        // Event coordinates are cast to int, which drops the fraction of a pixel.
        return MyViewGroupUtils.isPointInChildBounds(parent, child, (int) ev.getX(), (int) ev.getY());
    }

    /**
     * These setters skip unchanged values, since each write requests layout again while this
     * behavior is already inside a layout pass.
     */
    private void setPaddingTop(@NonNull View child, int paddingTop) {
        int oldPaddingTop = child.getPaddingTop();
        if (oldPaddingTop != paddingTop) {
            child.setPadding(
                    child.getPaddingLeft(),
                    paddingTop,
                    child.getPaddingRight(),
                    child.getPaddingBottom()
            );
        }
    }

    private void setPaddingBottom(@NonNull View child, int paddingBottom) {
        int oldPaddingBottom = child.getPaddingBottom();
        if (oldPaddingBottom != paddingBottom) {
            child.setPadding(
                    child.getPaddingLeft(),
                    child.getPaddingTop(),
                    child.getPaddingRight(),
                    paddingBottom
            );
        }
    }

    private void setTopMargin(@NonNull View child, int topMargin) {
        // The cast throws ClassCastException if the view's layout params carry no margins.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
        if (params.topMargin != topMargin){
            params.topMargin = topMargin;
            child.setLayoutParams(params);
        }
    }
}
