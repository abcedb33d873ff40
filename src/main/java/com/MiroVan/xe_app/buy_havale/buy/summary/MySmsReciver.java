package com.MiroVan.xe_app.buy_havale.buy.summary;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.util.Log;

import com.MiroVan.xe_app.eventbus.SmsReceivedBus;

import org.greenrobot.eventbus.EventBus;

/**
 * Reads incoming SMS PDUs and forwards any activation-code text to the verification sheet through
 * EventBus.
 */
public class MySmsReciver extends BroadcastReceiver {
    private static final String TAG = "SmsReceiver";


    @Override
    public void onReceive(Context context, Intent intent) {
        // Get the SMS message.
        Bundle bundle = intent.getExtras();
        SmsMessage[] msgs;

        // The broadcast may carry no extras or no "pdus" entry. In that case nothing is posted.
        if (bundle == null) return;

        // Retrieve the SMS message received.
        Object[] pdus = (Object[]) bundle.get("pdus");
        if (pdus == null) return;

        msgs = new SmsMessage[pdus.length];
        for (int i = 0; i < msgs.length; i++) {
            // Check Android version and use appropriate createFromPdu.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // From API 23 the PDU format (3gpp or 3gpp2) comes with the broadcast and is
                // needed to decode the PDU correctly.
                String format = bundle.getString("format");
                // Construct the SMS message from the byte array.
                msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i], format);
            } else {
                msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
            }

            // Log the sender of the SMS message.
            Log.i(TAG, "sms from: "
                    + msgs[i].getDisplayOriginatingAddress() + "\n");
            // Activation code messages are forwarded to the verification sheet
            if (msgs[i].getDisplayMessageBody().startsWith("کد فعالسازی آبی ارز:")) {
                String sms_received = msgs[i].getMessageBody();
                // Drops the first 21 characters, the prefix checked above, and posts whatever
                // remains. This may include spaces or text after the code.
                sms_received = sms_received.substring(21);

                // Each matching message part is posted separately. Multi-part messages are not
                // joined first.
                EventBus.getDefault().post(new SmsReceivedBus(sms_received));
                Log.e("sms_received:", "activation code received");
            }
        }
    }

}
