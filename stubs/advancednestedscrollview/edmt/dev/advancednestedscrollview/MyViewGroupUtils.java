// Small stand-in for the AdvancedNestedScrollView library (edmt.dev.advancednestedscrollview),
// written from the app's calls: whether a point in a parent's coordinates falls on a descendant.
package edmt.dev.advancednestedscrollview;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

public class MyViewGroupUtils {

    public static boolean isPointInChildBounds(ViewGroup parent, View child, int x, int y) {
        Rect rect = new Rect(0, 0, child.getWidth(), child.getHeight());
        parent.offsetDescendantRectToMyCoords(child, rect);
        return rect.contains(x, y);
    }
}
