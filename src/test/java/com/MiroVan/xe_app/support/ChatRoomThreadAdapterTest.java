/*
 * Tests ChatRoomThreadAdapter under Robolectric. The first test builds one list that covers a null
 * entry, both sender sides and every message type, then checks the view type of each position and
 * what each bound row shows. The second test checks that the load-more callback fires once for
 * each trip to the top, and not again until setLoaded is called. setUp gives each test a themed
 * activity, a stored "Validate_id" and a RecyclerView with a linear layout manager. The helpers
 * build messages with a fixed timestamp, bind holders outside any layout pass, and read back which
 * drawable resource the seen mark was made from.
 */
package com.MiroVan.xe_app.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.MiroVan.xe_app.R;
import com.MiroVan.xe_app.settings.support.Model.Message;
import com.MiroVan.xe_app.settings.support.Model.User;
import com.MiroVan.xe_app.settings.support.adapter.ChatRoomThreadAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

/** The rules the chat rests on: bubble by sender and type, read marks, order fields, paging. */
@RunWith(RobolectricTestRunner.class)
public class ChatRoomThreadAdapterTest {

    private Activity activity;
    private RecyclerView list;
    private final ArrayList<Message> messages = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        // The id "g7" stored here is the sender of the image message at position 3, which expects
        // type 101 and a double tick.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("Validate_id", "g7").commit();
        list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        activity.setContentView(list);
    }

    /**
     * Every message gets the same timestamp, so no result depends on the time. Only sender, type,
     * text and read state vary.
     */
    private static Message message(String from, String type, String text, String read) {
        Message m = new Message();
        m.setUser(new User(from, "name"));
        m.setType(type);
        m.setMessage(text);
        m.setRead(read);
        m.setTm_stmp(1700000123L);
        return m;
    }

    private View bind(ChatRoomThreadAdapter adapter, int position) {
        // Creates and binds a holder for the view type of that position without attaching it to
        // the list. Rows anywhere in the data can be read this way, not only the ones on screen.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    private static int mark(View row) {
        ImageView seen = row.findViewById(R.id.seen_st);
        // Returns 0 when the seen image has no drawable, so a missing mark fails as a number
        // mismatch instead of calling shadowOf on null.
        return seen.getDrawable() == null ? 0 : shadowOf(seen.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void eachSenderAndTypeGetsItsBubbleAndEachReadStateItsMark() {
        // A null entry stands for the loading row. It expects view type 1, and its bound row holds
        // progressBar1.
        messages.add(null);
        messages.add(message("1", "0", "سلام", "0"));
        messages.add(message("101", "0", "سلام، بفرمایید", "1"));
        messages.add(message("g7", "1", "https://app-backend.example/app/api/v3/chat/uploads/pic/a.jpg", "2"));
        messages.add(message("101", "1", "https://app-backend.example/app/api/v3/chat/uploads/pic/b.jpg", "1"));
        messages.add(message("101", "2", "https://app-backend.example/app/api/v3/chat/uploads/voice/c.3gp", "1"));
        messages.add(message("1", "2", "https://app-backend.example/app/api/v3/chat/uploads/voice/d.3gp", "1"));
        messages.add(message("1", "3", "#10000123,250,مریم کاظمی,یورو,3,1700000123,101", "1"));
        messages.add(message("101", "3", "#10000124,80,John Smith,پوند,-1,1715000000,103", "2"));
        messages.add(message("1", "3", "#10000125,40,سارا رضایی", "1"));
        ChatRoomThreadAdapter adapter = new ChatRoomThreadAdapter(activity, list, messages, "1");

        // One expected type per position. Text gives 100 for sender "1" and 102 for 101. Image
        // gives 101 for "g7" and 103 for 101. Voice gives 104 for 101 and 105 for "1". Order gives
        // 107 for "1" and 106 for 101.
        int[] types = {1, 100, 102, 101, 103, 104, 105, 107, 106, 107};
        for (int i = 0; i < types.length; i++) assertEquals("position " + i, types[i], adapter.getItemViewType(i));

        assertNotNull(bind(adapter, 0).findViewById(R.id.progressBar1));
        View own = bind(adapter, 1);
        assertEquals("سلام", ((TextView) own.findViewById(R.id.message)).getText().toString());
        // Read state "0" shows the clock, "1" the single tick and "2" the double tick.
        assertEquals(R.drawable.clock_green_chat, mark(own));
        assertEquals(R.drawable.tick_single, mark(bind(adapter, 2)));
        assertEquals(R.drawable.tick_double, mark(bind(adapter, 3)));
        // The voice row from 101 has no seen_st view at all.
        assertNull(bind(adapter, 5).findViewById(R.id.seen_st));
        assertNotNull(bind(adapter, 6).findViewById(R.id.audio_player));

        // Order text is a '#'-led comma list: number, price, name, unit, a state code, a timestamp
        // and a supporter id. Code 3 and code -1 map to two different state texts.
        View order = bind(adapter, 7);
        assertEquals("#10000123", ((TextView) order.findViewById(R.id.order_num_value)).getText().toString());
        assertEquals("250", ((TextView) order.findViewById(R.id.price_value)).getText().toString());
        assertEquals("مریم کاظمی", ((TextView) order.findViewById(R.id.name_value)).getText().toString());
        assertEquals("یورو", ((TextView) order.findViewById(R.id.unit)).getText().toString());
        assertEquals("انجام شده است", ((TextView) order.findViewById(R.id.tv_havale_state)).getText().toString());
        assertEquals("درخواست رد شده است", ((TextView) bind(adapter, 8).findViewById(R.id.tv_havale_state)).getText().toString());
        // an order without its date (fewer than six fields) shows no date
        assertEquals("", ((TextView) bind(adapter, 9).findViewById(R.id.date_value)).getText().toString());
    }

    @Test
    public void scrollingToTheTopAsksForOlderMessagesOnceUntilTheLoadIsDone() {
        // Thirty text messages that alternate between user 1 and supporter 101, enough to overflow
        // the screen so the list can scroll.
        for (int i = 0; i < 30; i++) messages.add(message(i % 2 == 0 ? "1" : "101", "0", "پیام " + i, "2"));
        ChatRoomThreadAdapter adapter = new ChatRoomThreadAdapter(activity, list, messages, "1");
        int[] asked = {0};
        adapter.setOnLoadMoreListener(() -> asked[0]++);
        // The scroll is requested before the adapter is set, so the first layout can start at the
        // bottom without passing the top. The count stays 0.
        list.scrollToPosition(29);
        list.setAdapter(adapter);
        // Idling the main looper runs the layout pass and the scroll callbacks the adapter listens
        // to.
        ShadowLooper.idleMainLooper();
        assertEquals(0, asked[0]);

        list.scrollToPosition(0);
        ShadowLooper.idleMainLooper();
        assertEquals(1, asked[0]);
        // A second trip down and back up while the first load is still open must not ask again, so
        // the count stays at 1.
        list.scrollToPosition(29);
        ShadowLooper.idleMainLooper();
        list.scrollToPosition(0);
        ShadowLooper.idleMainLooper();
        assertEquals(1, asked[0]);

        // setLoaded clears the loading state, so the next trip to the top asks again and the count
        // reaches 2.
        adapter.setLoaded();
        list.scrollToPosition(29);
        ShadowLooper.idleMainLooper();
        list.scrollToPosition(0);
        ShadowLooper.idleMainLooper();
        assertEquals(2, asked[0]);
    }
}
