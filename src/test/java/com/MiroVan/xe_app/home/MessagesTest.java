package com.MiroVan.xe_app.home;

import static com.MiroVan.xe_app.home.HomeTest.badge;
import static com.MiroVan.xe_app.home.HomeTest.start;
import static com.MiroVan.xe_app.home.HomeTest.text;
import static com.MiroVan.xe_app.home.HomeTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.MiroVan.xe_app.MainActivity;
import com.MiroVan.xe_app.R;
import com.MiroVan.xe_app.eventbus.HideDetailMessageBus;
import com.MiroVan.xe_app.home.messages.MessagesFragment;
import com.MiroVan.xe_app.settings.support.Supporters;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * J12, the messages, through Home's profile picture against the stand-in backend. Seeded: user 2
 * has messages 7 (unread, newest), 6 (unread), 5 (read); user 3 has 10, 9, 8, all unread, and no
 * support chat.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    @After
    public void end() {
        HomeTest.stop();
    }

    private static Fragment page(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.mainact_container);
    }

    /** Taps the profile picture and returns the messages list, once the reply is in (the shimmer gone). */
    private static RecyclerView open(MainActivity main) throws InterruptedException {
        main.findViewById(R.id.profile_img).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(page(main) instanceof MessagesFragment);
        RecyclerView shimmer = page(main).requireView().findViewById(R.id.shimmer_recycler_view);
        waitFor(() -> shimmer.getAdapter() == null);
        return main.findViewById(R.id.trans_rv);
    }

    private static View row(RecyclerView list, int position) {
        ShadowLooper.idleMainLooper();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Deletes the row and waits for the server's answer to leave the list with the given count. */
    private static void delete(RecyclerView list, int position, int left) throws InterruptedException {
        row(list, position).findViewById(R.id.rl_delete).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == left);
    }

    private static int visibility(View root, int id) {
        return root.findViewById(id).getVisibility();
    }

    @Test
    public void j12_openMessageThenBackToTheList_deleteToTheEmptyState() throws Exception {
        MainActivity main = start("2", "sara@example.com");
        View root = main.getWindow().getDecorView();
        RecyclerView list = open(main);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("ساعات کاری پشتیبانی", text(row(list, 0), R.id.title));
        assertEquals(View.VISIBLE, visibility(row(list, 0), R.id.new_box));
        assertEquals(View.GONE, visibility(row(list, 2), R.id.new_box));

        // Open the newest: its detail, and it is read.
        row(list, 0).findViewById(R.id.rl).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, visibility(root, R.id.rl_message_detail));
        assertEquals(View.GONE, list.getVisibility());
        assertEquals("پشتیبانی همه روزه از ساعت 9 تا 21 پاسخگوی شماست.", text(root, R.id.body));
        // Back returns to the list, read now.
        main.findViewById(R.id.btn_back).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(page(main) instanceof MessagesFragment);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, visibility(root, R.id.rl_message_detail));
        assertEquals(View.GONE, visibility(row(list, 0), R.id.new_box));
        // The hub's back from a detail does the same.
        row(list, 1).findViewById(R.id.rl).performClick();
        ShadowLooper.idleMainLooper();
        EventBus.getDefault().post(new HideDetailMessageBus());
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, visibility(root, R.id.rl_message_detail));

        // Delete them all: the empty state.
        for (int left = 3; left > 0; left--) {
            delete(list, 0, left - 1);
        }
        assertEquals(View.VISIBLE, visibility(root, R.id.rl_no_msg));
        main.findViewById(R.id.btn_back_home).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(null, page(main));
        // They are gone on the server too.
        open(main);
        assertEquals(View.VISIBLE, visibility(root, R.id.rl_no_msg));
        assertEquals(View.GONE, visibility(root, R.id.trans_rv));
    }

    @Test
    public void signedOut_noBadge_profilePictureOpensTheSupporters() throws Exception {
        MainActivity main = start("-1", "");
        assertEquals(View.GONE, main.findViewById(R.id.rl_profile).getVisibility());
        main.findViewById(R.id.profile_img).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(page(main) instanceof Supporters);
    }

    @Test
    public void seenAndDeletedMessagesLeaveTheBadge_aSeenRowStaysReadAfterADelete() throws Exception {
        MainActivity main = start("3", "reza@example.com");
        View root = main.getWindow().getDecorView();
        assertEquals("3", badge(root));
        RecyclerView list = open(main);
        row(list, 1).findViewById(R.id.rl).performClick();
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.btn_back).performClick();
        ShadowLooper.idleMainLooper();
        delete(list, 0, 2);
        assertEquals(View.GONE, visibility(row(list, 0), R.id.new_box));
        assertEquals(View.VISIBLE, visibility(row(list, 1), R.id.new_box));

        // Back home: the next refresh (a tap on the ring) counts the one left unread.
        main.findViewById(R.id.btn_back).performClick();
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.circularProgressBar).performClick();
        waitFor(() -> badge(root).equals("1"));
        // The list as the server keeps it.
        list = open(main);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(View.GONE, visibility(row(list, 0), R.id.new_box));
    }

    @Test
    public void backendUnreachable_aDeleteKeepsTheRow_theListShowsTheError() throws Exception {
        MainActivity main = start("4", "mina@example.com");
        RecyclerView list = open(main);
        // every https connection goes to a closed port: the backend can't be reached
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", "9");
        try {
            row(list, 0).findViewById(R.id.rl_delete).performClick();
            waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals("در دریافت اطلاعات از سرور خطایی رخ داده است.", ShadowToast.getTextOfLatestToast());
            assertEquals(3, list.getAdapter().getItemCount());

            main.findViewById(R.id.btn_back).performClick();
            ShadowLooper.idleMainLooper();
            ShadowToast.reset();
            open(main);
            assertEquals("در دریافت اطلاعات از سرور خطایی رخ داده است.", ShadowToast.getTextOfLatestToast());
        } finally {
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        }
    }
}
