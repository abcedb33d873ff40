/*
 * Drives a fingerprint prompt for an Activity and shows its outcome on screen. startAuth starts
 * the sensor with this object as the callback, and the platform then calls the overridden methods,
 * which pass a message and a pass or fail flag to update. update rewrites the on-screen text and
 * icon, and on success opens MainActivity and finishes the current screen.
 */
package com.MiroVan.xe_app.settings.pincode.pincode_utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.MiroVan.xe_app.MainActivity;
import com.MiroVan.xe_app.R;

public class FingerprintHandler
        extends FingerprintManager.AuthenticationCallback {
    /**
     * Must be an Activity, because update casts it to look up views, start MainActivity and finish
     * the screen.
     */
    private Context context;

    public FingerprintHandler(Context context) {
        this.context = context;
    }

    public void startAuth(FingerprintManager manager,
                          FingerprintManager.CryptoObject cryptoObject) {


        CancellationSignal cancellationSignal = new CancellationSignal();
        // Without the USE_FINGERPRINT permission the method returns before authenticating, so no
        // callback fires and the screen stays unchanged.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.USE_FINGERPRINT) !=
                PackageManager.PERMISSION_GRANTED) {
            return;
        }
        manager.authenticate(cryptoObject, cancellationSignal, 0, this, null);

    }

    @Override
    public void onAuthenticationError(int errMsgId, CharSequence errString) {

        this.update("خطا در تایید اثر انگشت" , false);

    }

    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {

        // Only partial and too-fast readings produce a message; any other help code is ignored and
        // the display keeps its previous text.
        if (helpMsgId == FingerprintManager.FINGERPRINT_ACQUIRED_PARTIAL){
            this.update("دقت کنید انگشت تان حسگر را کامل بپوشاند.", false);
        }
        else if (helpMsgId== FingerprintManager.FINGERPRINT_ACQUIRED_TOO_FAST){
            this.update("انگشت خود را کمی طولانی تر روی حسگر نگه دارید.", false);
        }


    }

    @Override
    public void onAuthenticationFailed() {

        this.update("اثر انگشت تایید نشد!", false);

    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {

        this.update("اثرانگشت تایید شد.", true);

    }

    /**
     * true sets the accent color and green icon, then replaces this screen with MainActivity;
     * false sets orange and stays. The Activity's layout must contain errorText and finger_ic.
     */
    public void update(String msg, Boolean check) {
        TextView errorText = ((Activity) context).findViewById(R.id.errorText);
        ImageView imageView = ((Activity) context).findViewById(R.id.finger_ic);

        errorText.setText(msg);

        if (check == true) {

            errorText.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
            imageView.setImageResource(R.drawable.finger_green);
            context.startActivity(new Intent(context, MainActivity.class));
            ((Activity) context).finish();

        } else {

            errorText.setTextColor(ContextCompat.getColor(context, R.color.oragne_a));
            imageView.setImageResource(R.drawable.finger_orange);
        }
    }
}
