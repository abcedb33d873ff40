// Small stand-in for the FlipTabs library (com.jem.fliptabs), written from the app's calls: two
// tabs, taken from the first two child TextViews the layout puts in it (android:text gives each
// tab's text), the first on the left and selected. Tapping the other tab or calling flipTabs()
// selects it and reports it; tapping the selected tab reports a reselect.
package com.jem.fliptabs;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

public class FlipTab extends LinearLayout {

    public interface TabSelectedListener {
        void onTabSelected(boolean isLeftTab, String tab);

        void onTabReselected(boolean isLeftTab, String tab);
    }

    private TabSelectedListener listener;
    private boolean leftSelected = true;

    public FlipTab(Context context) {
        this(context, null);
    }

    public FlipTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setLayoutDirection(LAYOUT_DIRECTION_LTR);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < 2; i++) {
            final boolean left = i == 0;
            tab(left).setOnClickListener(v -> {
                if (left == leftSelected) {
                    if (listener != null) {
                        listener.onTabReselected(left, tabText(left));
                    }
                } else {
                    flipTabs();
                }
            });
        }
        showSelection();
    }

    public void setTabSelectedListener(TabSelectedListener listener) {
        this.listener = listener;
    }

    public void flipTabs() {
        leftSelected = !leftSelected;
        showSelection();
        if (listener != null) {
            listener.onTabSelected(leftSelected, tabText(leftSelected));
        }
    }

    private TextView tab(boolean left) {
        return (TextView) getChildAt(left ? 0 : 1);
    }

    private String tabText(boolean left) {
        return tab(left).getText().toString();
    }

    private void showSelection() {
        for (boolean left : new boolean[]{true, false}) {
            tab(left).setSelected(left == leftSelected);
            tab(left).setAlpha(left == leftSelected ? 1f : 0.4f);
        }
    }
}
