/*
 * Gates entry to MainActivity behind a stored code. With none stored it forwards at once without
 * inflating any layout. Otherwise it installs the font interceptor, shows the code screen and
 * compares each Enter tap with the stored code. Where fingerprint hardware and an enrolled print
 * exist, FingerprintHandler is started alongside the code field; otherwise the fingerprint icon is
 * hidden and the error text cleared.
 */
package com.MiroVan.xe_app.settings.pincode;

import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.MiroVan.xe_app.MainActivity;
import com.MiroVan.xe_app.MyActivity;
import com.MiroVan.xe_app.R;
import com.MiroVan.xe_app.settings.pincode.pincode_utils.FingerprintHandler;
import com.MiroVan.xe_app.settings.pincode.pincode_utils.PreferencesSettings;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;

/**
 * The app's start (launcher). With no app-lock code (PreferencesSettings) it opens MainActivity at once; with one it
 * asks for the code, or a fingerprint (FingerprintHandler writes into errorText and finger_ic and opens MainActivity),
 * before MainActivity.
 */
public class PinCodeAct extends MyActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String code = PreferencesSettings.getCode(this);
        // An empty code means no lock, and the early return skips the font setup and the layout
        // entirely.
        if (code.isEmpty()) {
            open_main();
            return;
        }
        // The interceptor has to be installed before setContentView so the lock layout's views get
        // the default font as they are inflated.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("fonts/IRANSans(FaNum).ttf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());
        setContentView(R.layout.activity_pin_code);
        final EditText pin_code = findViewById(R.id.pin_code);
        final TextView errorText = findViewById(R.id.errorText);
        findViewById(R.id.btn_enter).setOnClickListener(v -> {
            // Input is trimmed but compared exactly; a miss clears the field and shows the
            // wrong-code message in orange.
            if (pin_code.getText().toString().trim().equals(code)) {
                open_main();
            } else {
                pin_code.setText("");
                errorText.setText(R.string.account_lock_wrong);
                errorText.setTextColor(ContextCompat.getColor(this, R.color.oragne_a));
            }
        });

        // FingerprintManager exists only from API 23, so older devices get null and take the else
        // branch.
        FingerprintManager manager = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? getSystemService(FingerprintManager.class) : null;
        if (manager != null && manager.isHardwareDetected() && manager.hasEnrolledFingerprints()) {
            new FingerprintHandler(this).startAuth(manager, null);
        } else {
            findViewById(R.id.finger_ic).setVisibility(View.GONE);
            errorText.setText("");
        }
    }

    private void open_main() {
        startActivity(new Intent(this, MainActivity.class));
        // Finishing takes the lock screen off the back stack, so pressing back in MainActivity
        // does not return to it.
        finish();
    }
}
