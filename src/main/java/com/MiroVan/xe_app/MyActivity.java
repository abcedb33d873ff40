package com.MiroVan.xe_app;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

/**
 * Base of the app's activities: applies the font set with ViewPump.
 */
public class MyActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping here lets ViewPump intercept every inflation in the activity, setContentView
        // included.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
