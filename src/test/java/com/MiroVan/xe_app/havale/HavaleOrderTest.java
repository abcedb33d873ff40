package com.MiroVan.xe_app.havale;

import static com.MiroVan.xe_app.havale.HavaleScreen.settle;
import static com.MiroVan.xe_app.havale.HavaleScreen.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.MiroVan.xe_app.R;
import com.MiroVan.xe_app.eventbus.MessageEvent;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J3: a currency dragged by its handle to a new place keeps it after a reload; the order goes to the backend. */
@RunWith(RobolectricTestRunner.class)
public class HavaleOrderTest {

    @Test
    public void draggedOrderIsSavedSentAndKeptAfterAReload() throws Exception {
        HavaleScreen screen = new HavaleScreen("1", "5");
        screen.adRowFails(); // rows move only once the ad row has loaded or failed
        RecyclerView list = screen.list();
        View eur = screen.row("EUR");
        View handle = eur.findViewById(R.id.more);
        Rect r = new Rect(0, 0, handle.getWidth(), handle.getHeight());
        list.offsetDescendantRectToMyCoords(handle, r);
        float x = r.exactCenterX(), y = r.exactCenterY();
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 20, MotionEvent.ACTION_MOVE, x, y + i * eur.getHeight() * 0.15f, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 300, MotionEvent.ACTION_UP, x, y + eur.getHeight() * 1.5f, 0));
        settle();

        assertEquals("USD GBP EUR AED TRY CAD CNY", screen.signs());
        assertEquals("[26,3,2,4,5,6,7]", screen.activity.getSharedPreferences("preference_file", Context.MODE_PRIVATE)
                .getString("json_list_sorted_data_id", ""));
        waitFor(() -> screen.newLog().contains("list_order of user 1: [26,3,2,4,5,6,7]"));

        RecyclerView.Adapter<?> before = list.getAdapter();
        EventBus.getDefault().post(new MessageEvent(""));
        waitFor(() -> list.getAdapter() != before);
        assertEquals("USD GBP EUR AED TRY CAD CNY", screen.signs());
    }
}
