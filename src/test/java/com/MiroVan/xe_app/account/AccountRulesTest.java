/*
 * Checks the rules the account jobs rest on. It covers the three errors of the password-change
 * form and PinCodeAct's behaviour with no code stored, with a code of the wrong shape, and with a
 * fingerprint that fails. Both tests use AccountScreens' page helpers on one MainActivity and read
 * the results from views, the lock's preferences and a direct login call.
 */
package com.MiroVan.xe_app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.hardware.fingerprint.FingerprintManager;
import android.widget.TextView;

import com.MiroVan.xe_app.MainActivity;
import com.MiroVan.xe_app.R;
import com.MiroVan.xe_app.Settings;
import com.MiroVan.xe_app.settings.acc_edit.EditAccountFrag;
import com.MiroVan.xe_app.settings.pincode.PinCodeAct;
import com.MiroVan.xe_app.settings.pincode.pincode_utils.PreferencesSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The rules the account jobs rest on: password rules and the lock check (the login statuses: LoginJobsTest). */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest extends AccountScreens {

    @Test
    public void passwordsMustBeLongerThanFourRepeatedAndTheCurrentOneRight() throws Exception {
        prefs.edit().putString("email", "sara@example.com").commit();
        signIn("2", "1", "0");
        click(settingsTab(), R.id.row_edit_account);
        EditAccountFrag edit = top(EditAccountFrag.class);
        // Each row holds the current, new and repeated password, followed by the expected texts
        // under the current, new and repeat fields. An empty string means no error. abcd fails the
        // length rule, abcde/abcdf fail the repeat, and the third row has the wrong current
        // password.
        String[][] cases = {
                {"pass5678", "abcd", "abcd", "", "رمز عبور باید بیشتر از 4 کاراکتر باشد!", ""},
                {"pass5678", "abcde", "abcdf", "", "", "تکرار رمز با رمز جدید باید یکسان باشد!"},
                {"not-mine", "abcde", "abcde", "رمز عبور اشتباه است", "", ""}};
        // One page serves every case. All three error lines are asserted each time, including the
        // empty ones, so an error from the previous case must not stay on screen.
        for (String[] c : cases) {
            type(edit, R.id.password_edittext_old, c[0]);
            type(edit, R.id.password_edittext_new, c[1]);
            type(edit, R.id.password_edittext_new_rep, c[2]);
            click(edit, R.id.btn_submit_pass);
            assertEquals(c[3], text(edit, R.id.error_pass_old));
            assertEquals(c[4], text(edit, R.id.error_pass_new));
            assertEquals(c[5], text(edit, R.id.error_pass_new_rep));
        }
        // The original password still logs in, so none of the refused cases changed it.
        assertEquals(1, api("login_user", "email", "sara@example.com", "password", "pass5678").getInt("success"));
    }

    @Test
    public void lockOpensTheAppWithoutACodeTakesOnlyFourDigitsAndRefusesAForeignFinger() {
        // With no code stored, the lock goes straight to MainActivity and finishes.
        PinCodeAct open = Robolectric.buildActivity(PinCodeAct.class).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(open).getNextStartedActivity().getComponent().getClassName());
        assertTrue(open.isFinishing());

        Settings settings = settingsTab();
        // 12a has three characters and a letter, so it is refused and the stored code stays empty.
        type(settings, R.id.lock_code, "12a");
        click(settings, R.id.btn_lock);
        assertEquals("رمز باید 4 رقم باشد!", text(settings, R.id.lock_error));
        assertEquals("", PreferencesSettings.getCode(context));
        // A valid code is stored so the fingerprint check below has a lock to open.
        type(settings, R.id.lock_code, "4321");
        click(settings, R.id.btn_lock);

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        ActivityController<PinCodeAct> finger = Robolectric.buildActivity(PinCodeAct.class);
        FingerprintManager fingerprints = finger.get().getSystemService(FingerprintManager.class);
        fingerprint(fingerprints).setIsHardwareDetected(true);
        fingerprint(fingerprints).setDefaultFingerprints(1);
        PinCodeAct lock = finger.setup().get();
        // A failed authentication shows the error, keeps the lock open and starts nothing.
        fingerprint(fingerprints).authenticationFails();
        assertEquals("اثر انگشت تایید نشد!", ((TextView) lock.findViewById(R.id.errorText)).getText().toString());
        assertFalse(lock.isFinishing());
        assertNull(shadowOf(lock).getNextStartedActivity());
    }
}
