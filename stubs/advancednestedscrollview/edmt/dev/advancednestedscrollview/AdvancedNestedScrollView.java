// Small stand-in for the AdvancedNestedScrollView library (edmt.dev.advancednestedscrollview),
// written from the app's calls: a NestedScrollView that scrolls itself to its end before a
// nested list scrolls down, and lets the list scroll back to its top before scrolling up.
package edmt.dev.advancednestedscrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;

public class AdvancedNestedScrollView extends NestedScrollView {

    public AdvancedNestedScrollView(Context context) {
        this(context, null);
    }

    public AdvancedNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onNestedPreScroll(@NonNull View target, int dx, int dy, @NonNull int[] consumed, int type) {
        if (takesScroll(target, dy)) {
            int before = getScrollY();
            scrollBy(0, dy);
            consumed[1] = getScrollY() - before;
            return;
        }
        super.onNestedPreScroll(target, dx, dy, consumed, type);
    }

    @Override
    public boolean onNestedPreFling(@NonNull View target, float velocityX, float velocityY) {
        if (takesScroll(target, velocityY)) {
            fling((int) velocityY);
            return true;
        }
        return super.onNestedPreFling(target, velocityX, velocityY);
    }

    /** Down: while this view can still scroll down. Up: once the list is back at its top. */
    private boolean takesScroll(View target, float dy) {
        return (dy > 0 && canScrollVertically(1)) || (dy < 0 && !target.canScrollVertically(-1));
    }
}
