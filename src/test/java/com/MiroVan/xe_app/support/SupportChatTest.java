/*
 * Drives the support chat end to end under Robolectric. start signs a user in through preferences,
 * builds MainActivity and waits for the remote values. supporters adds the Supporters screen, and
 * chat taps a row and builds ChatAct from the intent that tap started. Tests then act on ChatAct's
 * views, read rows by binding them directly, and confirm what the server stored with a
 * fetch_chat_page request. The helpers share the `main` field, so start must run before switchOff,
 * supporters or chat, and switchOff must run before the screen that reads the values is opened.
 * Waiting is done by polling that idles the main looper between sleeps, so work on other threads
 * can post its results back.
 */
package com.MiroVan.xe_app.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.MiroVan.xe_app.ApiAccess;
import com.MiroVan.xe_app.Background;
import com.MiroVan.xe_app.MainActivity;
import com.MiroVan.xe_app.R;
import com.MiroVan.xe_app.eventbus.RefreshChats;
import com.MiroVan.xe_app.home.utilities.PersianCalendar;
import com.MiroVan.xe_app.remote_config.database_remote;
import com.MiroVan.xe_app.remote_config.datamodelRemote;
import com.MiroVan.xe_app.settings.support.ChatAct;
import com.MiroVan.xe_app.settings.support.Supporters;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * J13, the support chat, through Supporters and ChatAct against the stand-in backend (seeded:
 * supporters 101, 102, 103; user 1 has 13 messages with 101, the newest unseen, and one with 102;
 * user 2 has one unseen message from 101 and two from 103). Only this class's sends go to 102.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SupportChatTest {

    /**
     * The one error toast that several failure paths show. It is compared as exact text.
     */
    private static final String ERROR = "خطایی رخ داده است، بررسی و دوباره تلاش کنید";
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity main;

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 400 rounds of 100 ms, about 40 seconds. Each round idles the main looper first,
        // so callbacks posted from background threads get to run.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        // The condition is checked once more after the loop, so a timeout fails the test instead
        // of returning quietly.
        assertTrue(done.getAsBoolean());
    }

    /** Signs the user in, starts the app and waits for the remote values. */
    private void start(String userId) throws Exception {
        // The id is written before MainActivity is built, so every screen created afterwards sees
        // this user.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("user_id", userId).commit();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        database_remote db = new database_remote(main);
        // The existing table of remote values is polled as the sign that the start's fetch has
        // been stored.
        waitFor(db::exists_post_tbl);
    }

    /** Switches off (-1) the remote values whose names match, in the table the start stored. */
    private void switchOff(String names) {
        database_remote db = new database_remote(main);
        List<datamodelRemote> values = db.listposts();
        for (datamodelRemote value : values) {
            // String.matches needs the whole name to match, so a pattern such as "a|b|c" switches
            // off exactly those names and no name that merely contains one.
            if (value.getName().matches(names)) value.setValue("-1");
        }
        // The whole list is written back, including the values that did not change.
        db.insertpost(values);
    }

    /** Opens Supporters as Home:217 does and waits for the seeded supporters. */
    private RecyclerView supporters() throws Exception {
        // The commit is asynchronous; the idle below runs it so the fragment's views exist before
        // the list is looked up.
        main.getSupportFragmentManager().beginTransaction().add(R.id.mainact_container, new Supporters()).addToBackStack(null).commit();
        ShadowLooper.idleMainLooper();
        RecyclerView list = main.findViewById(R.id.recycler_view);
        // Three rows means all three seeded supporters have been bound.
        waitFor(() -> list.getChildCount() == 3);
        return list;
    }

    /** Taps the supporter's row and opens the chat it asks for, with its first page. */
    private ChatAct chat(int row) throws Exception {
        supporters().getChildAt(row).performClick();
        // Building ChatAct from the intent the tap started gives it the same extras the real
        // launch would carry.
        ChatAct chat = Robolectric.buildActivity(ChatAct.class, shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView list = chat.findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        // the first frames: a chat that fits on screen asks for an older page at once (a loading row)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Type 1 is the loading row. Waiting until position 0 holds something else means the early
        // older-page request has finished.
        waitFor(() -> list.getAdapter().getItemViewType(0) != 1);
        return chat;
    }

    /** The row the chat shows for that position, bound by its adapter. */
    static View row(ChatAct chat, int position) {
        RecyclerView list = chat.findViewById(R.id.recycler_view);
        RecyclerView.Adapter adapter = list.getAdapter();
        // The holder is bound outside the list's layout, so positions that are scrolled off screen
        // can be read too.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    static int count(ChatAct chat) {
        return ((RecyclerView) chat.findViewById(R.id.recycler_view)).getAdapter().getItemCount();
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static int image(View row, int id) {
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** The newest message of user 1's chat with that role, as fetch_chat_page gives it. */
    private JSONObject newest(String role) throws Exception {
        // A direct request for user 1's chat with that supporter: val_id -1 and page 1, the same
        // page the chat opens on. The first array entry is taken as the newest.
        HashMap<String, String> p = new HashMap<>();
        p.put("command", "fetch_chat_page");
        p.put("user_id", "1");
        p.put("role_id", role);
        p.put("val_id", "-1");
        p.put("currentpage", "1");
        return new ApiAccess(app).makeHttpRequest("https://app-backend.example/app/api/v3/api.php", "POST", p)
                .getJSONArray("messages").getJSONObject(0);
    }

    @Test
    public void supportersListShowsNamesRolesPicturesAndUnreadCountsAndATapOpensTheChat() throws Exception {
        // User 2 is the one whose seed holds unread messages from two supporters.
        start("2");
        RecyclerView list = supporters();
        assertEquals("مریم حسینی", text(list.getChildAt(0), R.id.name));
        assertEquals("پشتیبانی فنی", text(list.getChildAt(0), R.id.role));
        assertEquals("آنلاین", text(list.getChildAt(0), R.id.state));
        assertEquals("1", text(list.getChildAt(0), R.id.unread));
        // The middle supporter has no unread messages, so its badge is hidden rather than showing
        // 0.
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.unread).getVisibility());
        assertEquals("2", text(list.getChildAt(2), R.id.unread));
        assertEquals("آفلاین", text(list.getChildAt(2), R.id.state));
        // The profile picture arrives asynchronously, so it is polled for rather than read at
        // once.
        waitFor(() -> ((ImageView) list.getChildAt(2).findViewById(R.id.profile_img)).getDrawable() != null);

        list.getChildAt(2).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatAct.class.getName(), intent.getComponent().getClassName());
        assertEquals("103", intent.getStringExtra("role_id"));
        assertEquals("نگار صادقی", intent.getStringExtra("name"));
        assertEquals("احراز هویت", intent.getStringExtra("role"));
        // State "0" belongs to the supporter the row showed as offline.
        assertEquals("0", intent.getStringExtra("state"));
        assertTrue(intent.getStringExtra("pic").endsWith("/chat/supporters_pic/supporter_3.png"));
    }

    @Test
    public void openingAChatShowsItsNewestPageOldestAtTheTop() throws Exception {
        start("1");
        ChatAct chat = chat(0);
        assertEquals("مریم حسینی از شرکت نمونه ", ((TextView) chat.findViewById(R.id.support_name)).getText().toString());
        assertEquals("گفتگو با پشتیبانی", ((TextView) chat.findViewById(R.id.page_title)).getText().toString());
        // A page holds 10 of the 13 messages with 101, so row 0 here is the fourth-oldest message
        // and row 9 is the newest.
        assertEquals(10, count(chat));
        assertEquals("از بخش تنظیمات، احراز هویت را باز کنید.", text(row(chat, 0), R.id.message));
        assertNotNull(row(chat, 1).findViewById(R.id.message_img));
        assertEquals("#10000123", text(row(chat, 4), R.id.order_num_value));
        assertEquals("سوال دیگری هست؟", text(row(chat, 9), R.id.message));
    }

    @Test
    public void scrollingUpLoadsTheOlderPageAboveAndStopsAfterTheLast() throws Exception {
        start("1");
        ChatAct chat = chat(0);
        RecyclerView list = chat.findViewById(R.id.recycler_view);
        // The test waits until the list has laid out down to row 9, so the scroll to 0 is a real
        // move upward that reaches the top.
        waitFor(() -> ((LinearLayoutManager) list.getLayoutManager()).findLastVisibleItemPosition() == 9);
        list.scrollToPosition(0);
        // 10 + 3 older messages = 13, and the loading row must be gone before rows are read.
        waitFor(() -> count(chat) == 13 && list.getAdapter().getItemViewType(0) != 1);
        assertEquals("سلام، برای ثبت سفارش حواله سوال دارم.", text(row(chat, 0), R.id.message));
        assertEquals("مدارک احراز هویت را کجا ارسال کنم؟", text(row(chat, 2), R.id.message));
        assertEquals("سوال دیگری هست؟", text(row(chat, 12), R.id.message));

        // a page past the last: the loading row goes again and nothing is added
        list.scrollToPosition(5);
        ShadowLooper.idleMainLooper();
        list.scrollToPosition(0);
        // A fixed two seconds of idling instead of waitFor, because the outcome checked here is
        // that nothing changes.
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        assertEquals(13, count(chat));
        assertEquals("سلام، برای ثبت سفارش حواله سوال دارم.", text(row(chat, 0), R.id.message));

        // a refresh shows the newest page once, and the older page loads above it again
        EventBus.getDefault().post(new RefreshChats());
        Background.settle();
        // Back to 10 rows: the refresh replaces the list with the newest page instead of adding
        // that page to it.
        assertEquals(10, count(chat));
        assertEquals("سوال دیگری هست؟", text(row(chat, 9), R.id.message));
        list.scrollToPosition(0);
        waitFor(() -> count(chat) == 13 && list.getAdapter().getItemViewType(0) != 1);
        assertEquals("سلام، برای ثبت سفارش حواله سوال دارم.", text(row(chat, 0), R.id.message));
    }

    @Test
    public void aSentTextShowsWithTodaysTimeGetsItsTickAndComesBackFromTheServer() throws Exception {
        start("1");
        // Row 1 is supporter 102, the only chat this class sends to, so newest("102") reads back
        // this class's own sends.
        ChatAct chat = chat(1);
        int before = count(chat);
        ((TextView) chat.findViewById(R.id.emojicon_edit_text)).setText("سلام، سفارش من کی انجام می‌شود؟");
        chat.findViewById(R.id.btn_send).performClick();
        // The sent row is added at once, before any reply from the server.
        assertEquals(before + 1, count(chat));
        View sent = row(chat, before);
        assertEquals("سلام، سفارش من کی انجام می‌شود؟", text(sent, R.id.message));
        Calendar now = Calendar.getInstance();
        // Calendar.MONTH is 0-based and is passed as is. The timestamp must start with the Persian
        // month, "/", the day and two spaces.
        PersianCalendar today = new PersianCalendar(
                now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        assertTrue(text(sent, R.id.timestamp).startsWith(today.getIranianMonth() + "/" + today.getIranianDay() + "  "));
        // The single tick only replaces the clock once the server has replied, so it is polled
        // for.
        waitFor(() -> image(row(chat, before), R.id.seen_st) == R.drawable.tick_single);
        assertEquals("", ((TextView) chat.findViewById(R.id.emojicon_edit_text)).getText().toString());
        JSONObject stored = newest("102");
        assertEquals("سلام، سفارش من کی انجام می‌شود؟", stored.getString("message"));
        // Type 0 is plain text, stored with the exact text that was sent.
        assertEquals(0, stored.getInt("type"));

        // two texts sent before the first reply: each gets its own tick
        TextView field = chat.findViewById(R.id.emojicon_edit_text);
        field.setText("پیام اول");
        chat.findViewById(R.id.btn_send).performClick();
        field.setText("پیام دوم");
        chat.findViewById(R.id.btn_send).performClick();
        // The test waits for the second text's tick, settles the remaining work, and then requires
        // the first text to show its own tick as well.
        waitFor(() -> image(row(chat, before + 2), R.id.seen_st) == R.drawable.tick_single);
        Background.settle();
        assertEquals(R.drawable.tick_single, image(row(chat, before + 1), R.id.seen_st));
    }

    @Test
    public void withAttachmentsOffTheSendButtonOnAnEmptyFieldKeepsTheChatOpen() throws Exception {
        start("1");
        // Remote value file_attach_active is switched off before the chat opens, since the chat
        // reads it when it opens.
        switchOff("file_attach_active");
        ChatAct chat = chat(1);
        chat.findViewById(R.id.btn_send).performClick();
        ShadowLooper.idleMainLooper();
        // The send button still shows its airplane drawable inside rl_inputs, so the chat stayed
        // open after the tap.
        assertEquals(R.drawable.chat_send_airplane, image(chat.findViewById(R.id.rl_inputs), R.id.btn_send));
    }

    /** The phone's gallery: one picture, whose file path it gives as MediaStore's DATA column. */
    public static class Gallery extends ContentProvider {
        /**
         * Set by the test before each pick. Every query answers with this one path.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The single row holds only the path, so it fits a projection of one column such as
            // MediaStore's DATA.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Taps the send button with the field empty and picks the option of the attach sheet. */
    private static void attach(ChatAct chat, int option) {
        // With the field empty, the send button opens the attach sheet under the tag "filter"
        // instead of sending.
        chat.findViewById(R.id.btn_send).performClick();
        ShadowLooper.idleMainLooper();
        DialogFragment sheet = (DialogFragment) chat.getSupportFragmentManager().findFragmentByTag("filter");
        // option is a view id inside the sheet's dialog, such as rl_pic or rl_trans.
        sheet.getDialog().findViewById(option).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aPickedPictureIsCompressedUploadedAndShownFromTheReply() throws Exception {
        File picture = new File(app.getCacheDir(), "camera.jpg");
        // An 800×600 solid-colour bitmap saved as JPEG at quality 100, so it decodes as a real
        // picture.
        Bitmap bitmap = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        Gallery.path = picture.getAbsolutePath();
        Robolectric.buildContentProvider(Gallery.class).create("media");
        // The read permission is granted before start, so picking is not stopped by a permission
        // request.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        start("1");
        ChatAct chat = chat(1);
        int before = count(chat);

        attach(chat, R.id.rl_pic);
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Answers the pick as if gallery item 7 had been chosen. ChatAct turns that uri into the
        // file path through Gallery.
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        waitFor(() -> count(chat) == before + 1);
        RecyclerView list = chat.findViewById(R.id.recycler_view);
        // The test waits for the holder the list itself shows, not a detached bind, to get its
        // loaded picture.
        waitFor(() -> list.findViewHolderForAdapterPosition(before) != null
                && ((ImageView) list.findViewHolderForAdapterPosition(before).itemView.findViewById(R.id.message_img)).getDrawable() != null);

        JSONObject stored = newest("102");
        assertEquals(1, stored.getInt("type"));
        try (InputStream in = new URL("https://app-backend.example/app/api/v3/chat/uploads/pic/" + stored.getString("message")).openStream()) {
            Bitmap uploaded = BitmapFactory.decodeStream(in);
            // The upload is 400 wide from an 800-wide source, so the picture was scaled down
            // before upload. The stored message is the file name inside the pic upload folder.
            assertEquals(400, uploaded.getWidth());
        }

        // a picked file that is no picture: the error shows and nothing is added
        File notes = new File(app.getCacheDir(), "notes.jpg");
        // Bytes that are not an image, saved under a .jpg name.
        Files.write(notes.toPath(), "no picture".getBytes());
        Gallery.path = notes.getAbsolutePath();
        attach(chat, R.id.rl_pic);
        pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/8")));
        waitFor(() -> ERROR.equals(ShadowToast.getTextOfLatestToast()));
        // Still before + 1: the failed pick added no row.
        assertEquals(before + 1, count(chat));
    }

    private static void touch(View view, int action) {
        // A single-pointer event at (10, 10) of the given action, with down time and event time
        // both now.
        view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 10, 10, 0));
    }

    @Test
    public void aHeldRecordButtonRecordsAVoiceNoteThatIsUploadedAndShown() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        start("1");
        ChatAct chat = chat(1);
        int before = count(chat);
        View record = chat.findViewById(R.id.record_button);
        assertEquals(View.VISIBLE, record.getVisibility());

        // Pressing starts recording and hides the text field.
        touch(record, MotionEvent.ACTION_DOWN);
        assertEquals(View.INVISIBLE, chat.findViewById(R.id.emojicon_edit_text).getVisibility());
        byte[] voice = "voice note from the phone's recorder".getBytes();
        Files.write(new File(Environment.getExternalStorageDirectory(), "0.3gp").toPath(), voice); // what the recorder writes
        // Three seconds of looper time keeps the recording past the one-second minimum the next
        // test names.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Releasing ends the recording and sends the file written above.
        touch(record, MotionEvent.ACTION_UP);
        waitFor(() -> count(chat) == before + 1);
        assertNotNull(row(chat, before).findViewById(R.id.audio_player));
        assertEquals(View.VISIBLE, chat.findViewById(R.id.emojicon_edit_text).getVisibility());

        JSONObject stored = newest("102");
        assertEquals(2, stored.getInt("type"));
        try (InputStream in = new URL("https://app-backend.example/app/api/v3/chat/uploads/voice/" + stored.getString("message")).openStream()) {
            // The uploaded voice file must hold exactly the bytes written to storage.
            assertEquals(new String(voice), new String(in.readAllBytes()));
        }
    }

    @Test
    public void aRecordingUnderASecondOrSlidToCancelReleasesTheMicrophone() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        start("1");
        ChatAct chat = chat(1);
        View record = chat.findViewById(R.id.record_button);

        touch(record, MotionEvent.ACTION_DOWN);
        // The recorder is read right after the press, because each press may create a new one.
        MediaRecorder recorder = ReflectionHelpers.getField(chat, "mediaRecorder");
        touch(record, MotionEvent.ACTION_UP);
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());

        touch(record, MotionEvent.ACTION_DOWN);
        recorder = ReflectionHelpers.getField(chat, "mediaRecorder");
        // A move to x = -2000 while the button is held slides the touch far to the left, the
        // cancel gesture. It alone must release the recorder.
        record.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, -2000, 10, 0));
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
        assertEquals(View.VISIBLE, chat.findViewById(R.id.emojicon_edit_text).getVisibility());
    }

    /** A microphone another app holds: the recorder fails to start, as a phone's does. */
    @Implements(MediaRecorder.class)
    public static class BusyMicrophone extends ShadowMediaRecorder {
        @Implementation
        protected void start() {
            // Every start of a MediaRecorder throws, as one does when another app holds the
            // microphone.
            throw new RuntimeException("start failed.");
        }
    }

    @Test
    @Config(shadows = BusyMicrophone.class)
    public void aRecorderThatFailsToStartShowsTheErrorAndItsReleaseStopsNothing() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        start("1");
        ChatAct chat = chat(1);
        View record = chat.findViewById(R.id.record_button);

        touch(record, MotionEvent.ACTION_DOWN);
        // The error toast appears already on the press, not on the release.
        assertEquals(ERROR, ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        touch(record, MotionEvent.ACTION_UP);
        // The release after a failed start must still bring the text field back.
        assertEquals(View.VISIBLE, chat.findViewById(R.id.emojicon_edit_text).getVisibility());
    }

    @Test
    public void anAttachedOrderIsAddedBelowTheOthersWithItsFieldsAndStored() throws Exception {
        start("1");
        ChatAct chat = chat(1);
        int before = count(chat);

        // rl_trans opens a list of the user's orders, also under the tag "filter".
        attach(chat, R.id.rl_trans);
        DialogFragment orders = (DialogFragment) chat.getSupportFragmentManager().findFragmentByTag("filter");
        RecyclerView list = orders.getDialog().findViewById(R.id.rv_trans_list);
        waitFor(() -> list.getChildCount() > 0);
        // The second card is used; its shown fields are compared with the sent row below.
        View card = list.getChildAt(1);
        String number = text(card, R.id.order_num_value);
        card.findViewById(R.id.card_view).performClick();
        // sent off the UI thread: the order waits with its clock until the reply
        assertEquals(R.drawable.clock_green_chat, image(row(chat, before), R.id.seen_st));
        ShadowLooper.idleMainLooper();
        // A tapped order closes the list, whether its dialog is gone or only hidden.
        assertTrue(orders.getDialog() == null || !orders.getDialog().isShowing());

        assertEquals(before + 1, count(chat));
        waitFor(() -> image(row(chat, before), R.id.seen_st) == R.drawable.tick_single);
        View sent = row(chat, before);
        assertEquals(number, text(sent, R.id.order_num_value));
        assertEquals(text(card, R.id.price_value), text(sent, R.id.price_value));
        assertEquals(text(card, R.id.name_value), text(sent, R.id.name_value));
        assertEquals(text(card, R.id.tv_havale_state), text(sent, R.id.tv_havale_state));
        assertEquals(R.drawable.tick_single, image(sent, R.id.seen_st));
        JSONObject stored = newest("102");
        assertEquals(3, stored.getInt("type"));
        // Type 3 is an order. The stored text starts with number, price and a comma, in the same
        // field order the adapter test parses.
        assertTrue(stored.getString("message").startsWith(number + "," + text(card, R.id.price_value) + ","));
    }

    @Test
    public void aTappedPictureOpensFullSizeAndCloses() throws Exception {
        start("1");
        ChatAct chat = chat(0);
        RecyclerView list = chat.findViewById(R.id.recycler_view);
        // Scrolling to the top first loads the three older messages. The picture that is row 1 on
        // the first page is then row 4.
        list.scrollToPosition(0);
        waitFor(() -> count(chat) == 13);
        list.scrollToPosition(4);
        waitFor(() -> list.findViewHolderForAdapterPosition(4) != null);
        View picture = list.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.message_img);
        picture.performClick();
        // The popup the tap opened is the latest one the application shadow recorded.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ImageView full = popup.getContentView().findViewById(R.id.image);
        waitFor(() -> full.getDrawable() != null);
        popup.getContentView().findViewById(R.id.ib_close).performClick();
        // The close button dismisses the popup.
        assertTrue(!popup.isShowing());
    }

    @Test
    public void theRemoteSwitchesHideVoicePicturesAndOrders() throws Exception {
        start("1");
        // One pattern switches off three values through regex alternation.
        switchOff("voice_active|send_pic_active|send_transaction_active");
        ChatAct chat = chat(1);
        // With voice off, the record button is gone entirely.
        assertEquals(View.GONE, chat.findViewById(R.id.record_button).getVisibility());
        chat.findViewById(R.id.btn_send).performClick();
        ShadowLooper.idleMainLooper();
        DialogFragment sheet = (DialogFragment) chat.getSupportFragmentManager().findFragmentByTag("filter");
        assertEquals(View.GONE, sheet.getDialog().findViewById(R.id.rl_pic).getVisibility());
        assertEquals(View.GONE, sheet.getDialog().findViewById(R.id.rl_trans).getVisibility());
    }
}
