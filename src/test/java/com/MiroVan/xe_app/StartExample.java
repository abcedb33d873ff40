package com.MiroVan.xe_app;

import android.content.Context;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.provider.FirebaseInitProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as the device would (the host's part): launches MainActivity against the
 * stand-in backend, lets the looper and the network settle, saves a screenshot to
 * target/screens/ and prints the texts on screen.
 * Run: mvn test -Dtest=StartExample (see README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    @Test
    public void start() throws Exception {
        // A returning user, signed in, who has seen the walkthrough: Home with the rates and the unread badge.
        Context app = RuntimeEnvironment.getApplication();
        // commit, not apply: the values are written before MainActivity reads them during setup().
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("user_id", "2")
                .putString("email", "sara@example.com").commit();
        app.getSharedPreferences("SEQUENCE_TAP_TARGET", Context.MODE_PRIVATE).edit().putBoolean("isFinished_home", true).commit();
        // Robolectric starts no content providers, so Firebase's provider is set up by hand before
        // the activity starts.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.MiroVan.xe_app.firebaseinitprovider");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // A fixed 50 rounds of 100 ms (about 5 s), with no exit condition. Network replies
        // arriving later are not in the screenshot.
        for (int i = 0; i < 50; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        View root = controller.get().getWindow().getDecorView();
        // No real window lays the decor view out here. Measuring and laying it out at exactly
        // 1080x1920 gives it the size of the bitmap it is drawn into.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, "main.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A quality of 100 is ignored for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getAbsolutePath());
        printTexts(root);
    }

    private static void printTexts(View view) {
        // An invisible or gone view is skipped together with its whole subtree, so hidden texts
        // are not printed.
        if (view.getVisibility() != View.VISIBLE) return;
        // Empty texts are left out of the output.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
