/*
 * Robolectric tests drive the VerifyAccount screen the way a user would: they type into views,
 * click buttons, answer the storage permission request and the gallery pick, and then check the
 * shown texts, the fragment in R.id.body_frame and the server log file. The application's default
 * SharedPreferences are shared between the tests and the screen: tests write user_id and earlier
 * step data there before start builds the activity, and read stored photo URLs back afterwards.
 * Each click is followed by Background.settle. Asynchronous results are awaited by polling, either
 * with waitFor or with uploaded, which watches the activity's private myClient.
 */
package com.MiroVan.xe_app.verify;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.MiroVan.xe_app.Network;
import com.MiroVan.xe_app.Background;
import com.MiroVan.xe_app.MainActivity;
import com.MiroVan.xe_app.R;
import com.MiroVan.xe_app.settings.verify.BotShtVerificationSummary;
import com.MiroVan.xe_app.settings.verify.ContactInfo;
import com.MiroVan.xe_app.settings.verify.MobileInfo;
import com.MiroVan.xe_app.settings.verify.PersonalInfo;
import com.MiroVan.xe_app.settings.verify.SelfyPic;
import com.MiroVan.xe_app.settings.verify.SummaryVerify;
import com.MiroVan.xe_app.settings.verify.VerifyAccount;
import com.MiroVan.xe_app.settings.verify.VerifyRules;

import com.google.android.material.tabs.TabLayout;
import com.loopj.android.http.AsyncHttpClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

/** Job J20, identity verification, from VerifyAccount against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VerifyAccountTest {

    /**
     * The Robolectric application; its default preferences hold user_id, the step data and the
     * photo URLs that these tests write and read.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Replaced by each start call and torn down by close, so at most one VerifyAccount is alive at
     * a time.
     */
    private ActivityController<VerifyAccount> controller;
    private VerifyAccount activity;

    @After
    public void close() {
        // Also runs at the start of each start call; the null check covers a test that never
        // started the screen.
        if (controller != null) controller.pause().stop().destroy();
    }

    @Test
    public void typedDataAndTwoPicturesReachTheSummaryAndTheServer() throws Exception {
        // The user id 41 set here must appear in the submission line checked against the server
        // log at the end.
        signIn("41");
        start(new Intent()); // as HavaleFragment and BottomSheetHavale start it: the rules first
        click(R.id.btn_next);

        PersonalInfo personal = (PersonalInfo) page(PersonalInfo.class);
        type(R.id.name_family_et, "نگار کریمی");
        type(R.id.code_melli_et, "0071234567");
        click(R.id.rl_card_melli);
        // Request code 100 is what the card photo picker must use; pick asserts it before
        // delivering the blue picture.
        pick(100, picture(Color.BLUE));
        // The upload is handled once the card image is shown and the progress view is no longer
        // visible.
        waitFor(() -> personal.getView().findViewById(R.id.card_melli).getVisibility() == View.VISIBLE
                && personal.getView().findViewById(R.id.progress).getVisibility() != View.VISIBLE);
        click(R.id.btn_next);

        page(ContactInfo.class);
        type(R.id.phone_et, "02188001122");
        type(R.id.code_posti_et, "1134567890");
        click(R.id.btn_next);

        SelfyPic selfie = (SelfyPic) page(SelfyPic.class);
        click(R.id.btn_select_photo);
        // The selfie picker must use request code 110.
        pick(110, picture(Color.GREEN)); // the selfie picker, also after the permission answer
        waitFor(() -> selfie.getView().findViewById(R.id.hint).getVisibility() == View.GONE
                && selfie.getView().findViewById(R.id.progress).getVisibility() != View.VISIBLE);
        click(R.id.btn_next);

        page(MobileInfo.class);
        type(R.id.mobile_et, "09121112233");
        click(R.id.btn_submit);
        // smsCode looks the number up in its +98 form and returns the newest code sent to it.
        type(R.id.otp_view, smsCode("+989121112233"));
        click(R.id.btn_submit);
        assertEquals("شماره موبایل شما با موفقیت تایید شد.", text(R.id.result_tv));
        // After the edit link, the second number must get a code of its own, and only 09121112244
        // is expected in the submitted data.
        click(R.id.desc); // the edit link: the new number gets a code of its own
        type(R.id.mobile_et, "09121112244");
        click(R.id.btn_submit);
        type(R.id.otp_view, smsCode("+989121112244"));
        click(R.id.btn_submit);
        assertEquals("شماره موبایل شما با موفقیت تایید شد.", text(R.id.result_tv));
        click(R.id.btn_next);

        page(SummaryVerify.class);
        // The summary text arrives asynchronously, so the test polls until it is non-empty.
        waitFor(() -> text(R.id.result_tv).length() > 0);
        assertTrue(text(R.id.result_tv).startsWith("اطلاعات برای بررسی به پشتیبانی ارسال شده است."));
        assertEquals("در حال بررسی", text(R.id.st_one_txt));
        assertEquals("در حال بررسی", text(R.id.st_three_txt));
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        ((TabLayout) app.get().findViewById(R.id.main_tabs)).getTabAt(2).select(); // the settings tab follows it
        ShadowLooper.idleMainLooper();
        assertEquals("احراز هویت در حال بررسی", ((TextView) app.get().findViewById(R.id.verify_state)).getText().toString());
        app.pause().stop().destroy();

        // Each stored photo URL must appear in the log and must serve a JPEG. The picked files
        // were written as PNG, so bytes 0xFF 0xD8 show that the app recompressed them before
        // upload.
        String log = serverLog();
        assertTrue(log.contains("verification submitted by user 41: verify_st 1, name_family=نگار کریمی, code_melli=0071234567"));
        assertTrue(log.contains("mobile_num=09121112244"));
        for (String key : new String[] {"card_melli_photo", "selfie_photo"}) {
            String url = PreferenceManager.getDefaultSharedPreferences(context).getString(key, "");
            assertTrue(log.contains(key + "=" + url));
            try (InputStream in = new URL(url).openStream()) {
                byte[] head = new byte[2];
                assertEquals(2, in.read(head));
                assertArrayEquals(new byte[] {(byte) 0xFF, (byte) 0xD8}, head); // the compressed JPEG, not a placeholder
            }
        }
    }

    @Test
    public void eachFieldRuleShowsItsOwnErrorAndKeepsTheStep() throws Exception {
        signIn("41");
        start(new Intent());
        click(R.id.btn_next);
        click(R.id.btn_next);
        // Clicking next with everything empty shows only the name error.
        assertEquals("نام و نام خانوادگی وارد نشده است.", text(R.id.error_name));
        type(R.id.name_family_et, "نگار کریمی");
        // Nine digits, one short of the ten-digit code accepted later.
        type(R.id.code_melli_et, "007123456");
        click(R.id.btn_next);
        assertEquals("", text(R.id.error_name));
        assertEquals("کد ملی صحیح نیست", text(R.id.error_code_melli));
        type(R.id.code_melli_et, "0071234567");
        click(R.id.btn_next);
        // The card photo error shows, and the next line confirms the step did not advance.
        assertEquals("تصویر کارت ملی را آپلود کنید.", text(R.id.card_melli_txt));
        page(PersonalInfo.class);

        // Going back to the rules and forward again keeps the typed fields. A URL written under
        // card_melli_photo then counts as an uploaded card, so the second next at 170 passes.
        click(R.id.btn_previous); // keeps the typed fields
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("card_melli_photo", "https://uploads.example/api/v3/chat/uploads/pic/x.jpg").commit();
        click(R.id.btn_next);
        click(R.id.btn_next); // the stored photo counts
        page(ContactInfo.class);
        // Ten digits, one short of the eleven-digit number accepted next.
        type(R.id.phone_et, "0218800112");
        click(R.id.btn_next);
        assertEquals("\u064eشماره تلفن به صورت صحیح وارد نشده است", text(R.id.error_phone));
        type(R.id.phone_et, "02188001122");
        // Eight digits, two short of the code used in the first test.
        type(R.id.code_posti_et, "11345678");
        click(R.id.btn_next);
        assertEquals("کد پستی صحیح نیست", text(R.id.error_code_posti));
        // Clicking next again with the same invalid postal code still stays on ContactInfo.
        click(R.id.btn_next);
        page(ContactInfo.class);
    }

    @Test
    public void theMobileStepRefusesAWrongOrEmptyCode() throws Exception {
        signIn("41");
        // With every earlier field stored, four next clicks pass the rules and the three restored
        // steps.
        earlierSteps();
        start(new Intent());
        for (int i = 0; i < 4; i++) click(R.id.btn_next); // rules, then the restored steps
        page(MobileInfo.class);

        // A number starting with 0935 is refused before any request is sent.
        type(R.id.mobile_et, "09351112233");
        click(R.id.btn_submit);
        assertEquals("شماره باید از خطوط همراه اول باشد!", text(R.id.error_mobile));
        type(R.id.mobile_et, "09121114455");
        // While offline the code request fails: a toast appears, and the button gets its original
        // label back and is enabled again.
        offline(() -> click(R.id.btn_submit));
        assertEquals("خطایی رخ داد، دوباره تلاش کنید.", ShadowToast.getTextOfLatestToast());
        assertEquals("دریافت کد فعالسازی", text(R.id.btn_submit));
        assertTrue(view(R.id.btn_submit).isEnabled());
        // The first click now requests a code online; the second, with nothing typed, must show
        // the empty-code error.
        click(R.id.btn_submit);
        click(R.id.btn_submit);
        assertEquals("کد فعالسازی وارد نشده است!", text(R.id.error_otp));
        String code = smsCode("+989121114455");
        // A code sure to differ from the real one: if the real code is 1234, 4321 is typed,
        // otherwise 1234.
        type(R.id.otp_view, code.equals("1234") ? "4321" : "1234");
        click(R.id.btn_submit);
        assertEquals("کد فعالسازی اشتباه است،\n دوباره تلاش کنید.", text(R.id.result_tv));
        // Moving on is refused until the number is verified.
        click(R.id.btn_next);
        assertEquals("شماره موبایل باید تایید شود.", text(R.id.result_tv));
        page(MobileInfo.class);
    }

    @Test
    public void theSummaryShowsEachPartsStateAndTheCorrectionNotes() throws Exception {
        signIn("42");
        // Starting with verify_st_now 3 while offline shows the error toast and leaves result_tv
        // empty.
        offline(() -> start(new Intent().putExtra("verify_st_now", 3)));
        assertEquals("خطایی رخ داد، دوباره تلاش کنید.", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(R.id.result_tv));

        // With the backend reachable, user 42 gets a mixed answer: part one approved and parts two
        // and three marked for correction.
        start(new Intent().putExtra("verify_st_now", 3)); // as BuyHavale starts it
        waitFor(() -> text(R.id.result_tv).length() > 0);
        assertEquals("اطلاعات توسط پشتیبان بررسی شده و موارد مشخص شده نیاز به اصلاح دارند.", text(R.id.result_tv));
        assertEquals("تایید شده", text(R.id.st_one_txt));
        assertEquals("نیاز به اصلاح", text(R.id.st_two_txt));
        assertEquals("نیاز به اصلاح", text(R.id.st_three_txt));
        for (int id : new int[]{R.id.body_one, R.id.body_two, R.id.body_three}) assertTrue(text(id).startsWith("شرایط و ضوابط احراز هویت"));
        // An approved part has no edit button.
        assertEquals(View.GONE, view(R.id.btn_edit_one).getVisibility());
        click(R.id.btn_edit_two);
        // The correction notes for part two open as a bottom sheet tagged "contact".
        BotShtVerificationSummary notes = (BotShtVerificationSummary) activity.getSupportFragmentManager().findFragmentByTag("contact");
        assertEquals("کد پستی با نشانی ثبت شده مطابقت ندارد.", ((TextView) notes.getView().findViewById(R.id.body)).getText().toString().trim());
        notes.dismiss();

        click(R.id.btn_edit_info);
        page(PersonalInfo.class);
        // Back from the edit step must leave PersonalInfo shown.
        activity.getOnBackPressedDispatcher().onBackPressed();
        ShadowLooper.idleMainLooper();
        // the page left under the edit step must be the one a picked card photo is delivered to
        assertSame(page(PersonalInfo.class), activity.getSupportFragmentManager().findFragmentByTag("PersonalInfo"));

        // User 1 has every part approved, so the overall edit button is hidden as well.
        signIn("1");
        start(new Intent().putExtra("verify_st_now", 3));
        waitFor(() -> text(R.id.st_three_txt).length() > 0);
        assertEquals("تایید شده", text(R.id.st_one_txt));
        assertEquals("تایید شده", text(R.id.st_two_txt));
        assertEquals("تایید شده", text(R.id.st_three_txt));
        assertEquals(View.GONE, view(R.id.btn_edit_info).getVisibility());
    }

    @Test
    public void anUploadAnsweredAfterItsStepWasLeftChangesNothing() throws Exception {
        signIn("41");
        earlierSteps();
        start(new Intent());
        // Three next clicks pass the rules and the two restored steps and reach SelfyPic.
        for (int i = 0; i < 3; i++) click(R.id.btn_next);
        page(SelfyPic.class);
        click(R.id.btn_select_photo);
        pick(110, picture(Color.GREEN));
        // The selfie step is left before its upload is answered. uploaded(null) waits for that
        // answer, and ContactInfo must still be shown afterwards.
        back();
        AsyncHttpClient selfie = uploaded(null);
        page(ContactInfo.class);

        back();
        // A card upload is started from PersonalInfo and left the same way. Waiting for a client
        // other than the selfie's one proves the newer answer arrived while VerifyRules stayed on
        // screen.
        click(R.id.rl_card_melli);
        pick(100, picture(Color.BLUE));
        back();
        uploaded(selfie);
        page(VerifyRules.class);
    }

    // --- driving the screens

    private void signIn(String userId) {
        // commit writes synchronously, so the id is in place before start builds the activity.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("user_id", userId).commit();
    }

    private void start(Intent intent) {
        close();
        // setup drives the activity through create, start and resume; the idle call that follows
        // runs work posted during them.
        controller = Robolectric.buildActivity(VerifyAccount.class, intent).setup();
        activity = controller.get();
        ShadowLooper.idleMainLooper();
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /**
     * Sets the text directly, without key events.
     */
    private void type(int id, String text) {
        ((TextView) view(id)).setText(text);
    }

    private void click(int id) throws InterruptedException {
        // performClick returns false when the view has no click listener, so the assertion catches
        // a click on the wrong view.
        assertTrue(view(id).performClick());
        Background.settle();
    }

    private void back() {
        activity.getOnBackPressedDispatcher().onBackPressed();
        ShadowLooper.idleMainLooper();
    }

    /** The data of the steps before the mobile one, as stored by an earlier visit. */
    private void earlierSteps() {
        // Fills each field the first three steps check, so each next click passes them without
        // typing.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("name_family", "نگار کریمی").putString("code_melli", "0071234567")
                .putString("card_melli_photo", "https://uploads.example/api/v3/chat/uploads/pic/c.jpg")
                .putString("phone", "02188001122").putString("code_posti", "1134567890")
                .putString("selfie_photo", "https://uploads.example/api/v3/chat/uploads/pic/s.jpg").commit();
    }

    /**
     * Unlike Runnable, run may throw checked exceptions, so test lambdas can call click.
     */
    private interface Step {
        void run() throws Exception;
    }

    /** A step whose requests find the backend unreachable: every https connection goes to a closed port. */
    private static void offline(Step step) throws Exception {
        // Settling inside the try makes the requests fail while still offline. finally restores
        // the network even when the step throws, so later tests are not left offline.
        Network.offline(true);
        try {
            step.run();
            Background.settle();
        } finally {
            Network.offline(false);
        }
    }

    /** Waits until an upload newer than the one of client `before` (null: none) is answered and its answer handled. */
    private AsyncHttpClient uploaded(AsyncHttpClient before) throws Exception {
        // Compared by identity against before, so each upload is recognised by the client object
        // held in myClient at that moment.
        Field field = VerifyAccount.class.getDeclaredField("myClient");
        field.setAccessible(true);
        // Polls at most 300 times at 50 ms, about 15 seconds.
        for (int i = 0; i < 300; i++) {
            AsyncHttpClient client = (AsyncHttpClient) field.get(activity);
            // A completed task count above zero means a request on that client's pool has
            // finished.
            if (client != before && ((ThreadPoolExecutor) client.getThreadPool()).getCompletedTaskCount() > 0) break;
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        // One more idle runs the answer's main-thread callback before the final check.
        ShadowLooper.idleMainLooper();
        AsyncHttpClient client = (AsyncHttpClient) field.get(activity);
        assertTrue(client != before && ((ThreadPoolExecutor) client.getThreadPool()).getCompletedTaskCount() > 0);
        return client;
    }

    private Fragment page(Class<? extends Fragment> type) {
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.body_frame);
        // Exact class equality, so a subclass of the expected page would fail.
        assertEquals(type, shown.getClass());
        return shown;
    }

    /** Answers the storage permission request with a grant, then the gallery with the picture. */
    private void pick(int requestCode, File picture) {
        // Request code 210 is answered with a grant first, so the app goes on to start the gallery
        // intent checked below.
        activity.onRequestPermissionsResult(210, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_GRANTED});
        // Takes the next started-for-result intent off the shadow's queue, so each pick consumes
        // exactly one gallery request.
        ShadowActivity.IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        assertEquals(requestCode, gallery.requestCode);
        // The new file's index, size minus 1, becomes the last segment of the content URI. For
        // example, the second picture added maps to .../media/1.
        Gallery.files.add(picture.getPath());
        Robolectric.setupContentProvider(Gallery.class, "media");
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/" + (Gallery.files.size() - 1))));
    }

    private File picture(int color) throws Exception {
        // An 800×600 bitmap filled with one color and written as a lossless PNG to the cache
        // directory.
        Bitmap bitmap = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = File.createTempFile("picked", ".png", context.getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 300 rounds of idling and 50 ms sleeps; the final assertion fails if the condition
        // never held.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    private static String serverLog() throws Exception {
        // Resolved relative to the working directory of the test run.
        return new String(Files.readAllBytes(Paths.get("target/server.log")), StandardCharsets.UTF_8);
    }

    /** The last code the stand-in "sent" to that number (its SMS log). */
    private static String smsCode(String mobile) throws Exception {
        String log = serverLog();
        // lastIndexOf selects the newest SMS to that number. For a line "SMS to +989121112233:
        // code 5821", the last four characters give "5821".
        int at = log.lastIndexOf("SMS to " + mobile + ": ");
        assertTrue(at >= 0);
        String line = log.substring(at, log.indexOf('\n', at)).trim();
        return line.substring(line.length() - 4);
    }

    /** The media store the gallery picks from: row N of content://media/.../N is the Nth picture. */
    public static class Gallery extends ContentProvider {
        /**
         * Static, so it is shared across tests and keeps growing; each pick refers to its own
         * index.
         */
        static final List<String> files = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // One row with a single value, the file path; MatrixCursor rejects the row unless the
            // requested projection has exactly one column.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[] {files.get(Integer.parseInt(uri.getLastPathSegment()))});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every row is reported as PNG, matching the files picture writes.
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes are not supported: insert returns null, and delete and update report zero
            // rows.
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
}
