/*
 * Checks that launching MainActivity fetches the remote values and stores them in database_remote.
 */
package com.MiroVan.xe_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.MiroVan.xe_app.remote_config.database_remote;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startStoresTheRemoteValues() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        database_remote db = new database_remote(activity);
        // The values are stored when a background reply arrives, so the test idles the main looper
        // and polls every 100 ms, for up to about 10 s, until the table exists.
        for (int i = 0; i < 100 && !db.exists_post_tbl(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        assertTrue(db.exists_post_tbl());
        assertEquals("1", db.listposts_single("voice_active").getValue());
        assertTrue(db.listposts_single("about_us").getValue().length() > 0);
    }
}
