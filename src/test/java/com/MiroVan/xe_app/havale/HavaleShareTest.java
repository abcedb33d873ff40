package com.MiroVan.xe_app.havale;

import static com.MiroVan.xe_app.havale.HavaleScreen.settle;
import static com.MiroVan.xe_app.havale.HavaleScreen.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import androidx.core.content.FileProvider;

import com.MiroVan.xe_app.R;
import com.MiroVan.xe_app.home.havale.chart.ChartHavale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;

/** J5: one price shared as text; a screenshot of a chart shared as an image (after the storage permission). */
@RunWith(RobolectricTestRunner.class)
public class HavaleShareTest {

    /** FileProvider keeps the roots it resolved for the whole process; each Robolectric test has a new storage folder. */
    @Before
    @After
    public void forgetFileProviderRoots() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @Test
    public void priceSharedAsTextAndChartAsScreenshot() throws Exception {
        HavaleScreen screen = new HavaleScreen("2", "0");
        View usd = screen.row("USD");
        usd.findViewById(R.id.rl_share).performClick();
        Intent text = shadowOf(screen.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, text.getAction());
        Intent send = text.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT), send.getStringExtra(Intent.EXTRA_TEXT).startsWith("قیمت دلار داخلی آمریکا: 58,400"));
        waitFor(() -> screen.newLog().contains("command=update_share_num"));

        usd.findViewById(R.id.rl).performLongClick();
        settle();
        screen.row("USD").findViewById(R.id.full_screen_rl).performClick();
        settle();
        ChartHavale chart = (ChartHavale) screen.fragment.getParentFragmentManager().findFragmentByTag("about");
        chart.getView().findViewById(R.id.rl_share).performClick();
        settle();
        // no storage permission yet: it is asked for; once granted, the screenshot is shared
        ShadowActivity.PermissionsRequest asked = shadowOf(screen.activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        shadowOf(screen.activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        screen.activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        settle();
        Intent image = shadowOf(screen.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, image.getAction());
        send = image.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.MiroVan.xe_app.provider", stream.getAuthority());
        byte[] jpeg = Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), stream.getLastPathSegment()).toPath());
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
    }
}
