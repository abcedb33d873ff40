/*
 * Drives login, sign-up and password recovery from the settings tab's login button, and the ways a
 * login is refused. Outcomes are checked in the default preferences and the order preference file,
 * in toasts, in the mail-sent dialog, on the settings page and in the server log. One test
 * switches the network off with Network.offline to reach the error paths; AccountScreens' @After
 * switches it back on.
 */
package com.MiroVan.xe_app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.MiroVan.xe_app.Network;
import com.MiroVan.xe_app.R;
import com.MiroVan.xe_app.Settings;
import com.MiroVan.xe_app.settings.forget_password.ForgetPassFrag;
import com.MiroVan.xe_app.settings.login_signup.ActEmailSent;
import com.MiroVan.xe_app.settings.login_signup.Login;
import com.MiroVan.xe_app.settings.login_signup.SignUp;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Jobs J14-J16 (login, sign-up, password recovery) and the login statuses, from the settings tab's login. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest extends AccountScreens {

    @Test
    public void j14_loginRestoresTheAccountAndGoogleSignInFollows() throws Exception {
        Settings settings = settingsTab();
        // The dispatcher threads are counted before the login page exists. That count is the
        // baseline the wait after login returns to.
        int queues = Network.volleyThreads();
        click(settings, R.id.btn_login);
        Login login = top(Login.class);
        type(login, R.id.mail_edittext, "parisa@example.com");
        type(login, R.id.password_edittext, "pass1212");
        View spinner = view(login, R.id.btn_login_pb);
        assertTrue(view(login, R.id.btn_submit).performClick()); // the request leaves the click handler at once
        // The spinner shows between the click and idle. After idle the login page is gone.
        assertEquals(View.VISIBLE, spinner.getVisibility());
        idle();

        assertFalse(showing(Login.class));
        waitFor(() -> Network.volleyThreads() == queues); // the page's request queue went with it
        assertEquals("121", prefs.getString("user_id", "-1"));
        assertEquals("پریسا", prefs.getString("name", ""));
        assertEquals("5", prefs.getString("verify_st", ""));
        // The notification ids are stored as 26,2, but the sorted order list holds them as [2,26].
        // The digital order list holds BTC and ETH without the null entry of add_curr_list.
        assertEquals("26,2", prefs.getString("notif_curr_id", ""));
        assertEquals("BTC,null,ETH", prefs.getString("add_curr_list", ""));
        SharedPreferences orders = context.getSharedPreferences("preference_file", Context.MODE_PRIVATE);
        assertEquals("[2,26]", orders.getString("json_list_sorted_data_id", ""));
        // The stored text is parsed and printed again, so the spacing it was saved with does not
        // affect the comparison.
        assertEquals("[\"BTC\",\"ETH\"]", new JSONArray(orders.getString("json_list_sorted_data_id_digi", "")).toString());
        assertEquals(View.VISIBLE, view(settings, R.id.ll_signed_in).getVisibility());
        assertEquals("پریسا نوری", text(settings, R.id.user_name));

        // Google: the sign-in intent, then its result through login_user_google
        prefs.edit().clear().commit();
        click(settingsTab(), R.id.btn_login);
        click(top(Login.class), R.id.google_login);
        Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertNotNull(signIn);
        // The result carries a success status and an account, and it is delivered as the result of
        // the intent the login page started.
        Intent result = new Intent().putExtra("googleSignInStatus", Status.RESULT_SUCCESS)
                .putExtra("googleSignInAccount", GoogleSignInAccount.fromAccount(new Account("kaveh@example.com", "com.google")));
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK, result);
        idle();
        // The Google account is stored as user 122 with active state 3, and the tab now on top
        // shows its name.
        assertEquals("122", prefs.getString("user_id", "-1"));
        assertEquals("3", prefs.getString("active_st", ""));
        assertFalse(showing(Login.class));
        assertEquals("کاوه صادقی", text(top(Settings.class), R.id.user_name));
    }

    @Test
    public void j15_signUpShowsTheMailSentAndThenTheDuplicate() throws Exception {
        click(settingsTab(), R.id.btn_login);
        // nanoTime makes the address unused, so the first pass gets the activation title and the
        // second pass, with the same address, gets the duplicate title.
        String email = "new" + System.nanoTime() + "@example.com";
        for (String title : new String[] {"تایید ایمیل فعالسازی", "آدرس ایمیل تکراری"}) {
            click(top(Login.class), R.id.btn_signup);
            SignUp signUp = top(SignUp.class);
            type(signUp, R.id.name_edittext, "مریم");
            type(signUp, R.id.family_edittext, "حسینی");
            type(signUp, R.id.mail_edittext, email);
            type(signUp, R.id.password_edittext, "secret1");
            type(signUp, R.id.password_edittext_rep, "secret1");
            click(signUp, R.id.btn_submit);
            ActEmailSent sent = (ActEmailSent) activity.getSupportFragmentManager().findFragmentByTag("ActEmailSent");
            assertEquals(title, text(sent, R.id.title));
            assertEquals(email, text(sent, R.id.email));
            // The dialog is dismissed and the app idled each time, so the next pass's tag lookup
            // finds the new dialog.
            sent.dismiss();
        idle();
        }
        assertTrue(showing(SignUp.class)); // the duplicate leaves the form open
        // The first pass really mailed the activation link.
        assertTrue(serverLog().contains("mail to " + email + ": activation link"));
    }

    @Test
    public void j16_forgottenPasswordIsMailedOnlyForAKnownAccount() throws Exception {
        click(settingsTab(), R.id.btn_login);
        click(top(Login.class), R.id.tv_forget_password);
        ForgetPassFrag forget = top(ForgetPassFrag.class);
        type(forget, R.id.email, "nobody@example.com");
        click(forget, R.id.btn_login);
        // The wait ends when the button has its text again, which marks the request as finished.
        waitFor(() -> text(forget, R.id.btn_login).length() > 0);
        assertEquals("حساب کاربری برای این ایمیل پیدا نشد!", ShadowToast.getTextOfLatestToast());
        assertTrue(showing(ForgetPassFrag.class));

        // A known address closes the page and the mail holds that account's password.
        type(forget, R.id.email, "ali@example.com");
        click(forget, R.id.btn_login);
        waitFor(() -> !showing(ForgetPassFrag.class));
        assertEquals("رمز عبور برای شما از طریق ایمیل ارسال شد.", ShadowToast.getTextOfLatestToast());
        assertTrue(serverLog().contains("mail to ali@example.com: your password is pass1234"));
    }

    @Test
    public void loginRefusesAWrongPasswordAnUnconfirmedAndADeactivatedAccount() {
        Settings settings = settingsTab();
        // Each row holds an address, a password and the expected toast. user_id must stay -1 and
        // the signed-out block must stay visible in every case.
        String[][] cases = {
                {"mina@example.com", "pass2222", "برای فعالسازی حساب کاربری، بر روی لینک فعالسازی ارسال شده به ایمیل تان کلیک کنید!"},
                {"reza@example.com", "pass1111", "حساب شما غیرفعال شده است!"},
                {"ali@example.com", "wrong-pass", "اطلاعات ورود صحیح نیست!"}};
        Login login = null;
        for (String[] c : cases) {
            // The toast is reset first, so the latest toast comes from this case only.
            ShadowToast.reset();
            click(settings, R.id.btn_login);
            login = top(Login.class);
            type(login, R.id.mail_edittext, c[0]);
            type(login, R.id.password_edittext, c[1]);
            click(login, R.id.btn_submit);
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
            assertEquals("-1", prefs.getString("user_id", "-1"));
            assertEquals(View.VISIBLE, view(settings, R.id.ll_signed_out).getVisibility());
        }
        assertTrue(showing(Login.class)); // a wrong password keeps the page, with its button back
        assertEquals("ورود", text(login, R.id.btn_submit));
        assertEquals(View.INVISIBLE, view(login, R.id.btn_login_pb).getVisibility());
        // 1234 has four characters, so the length rule refuses it and shows the error under the
        // password field.
        type(login, R.id.password_edittext, "1234");
        click(login, R.id.btn_submit);
        assertEquals("رمز عبور باید بیشتر از 4 کاراکتر باشد!", text(login, R.id.error_pass));
    }

    @Test
    public void aFailedRequestIsShownAtLoginThePasswordMailAndGoogleSignIn() throws Exception {
        click(settingsTab(), R.id.btn_login);
        Login login = top(Login.class);
        // The network is cut after the page is open. The login, the password mail and the Google
        // result then all fail with the same toast.
        Network.offline(true);
        type(login, R.id.mail_edittext, "ali@example.com");
        type(login, R.id.password_edittext, "pass1234");
        click(login, R.id.btn_submit);
        assertEquals("خطایی رخ داد، دوباره تلاش کنید", ShadowToast.getTextOfLatestToast());
        assertEquals("ورود", text(login, R.id.btn_submit));

        click(login, R.id.tv_forget_password);
        ForgetPassFrag forget = top(ForgetPassFrag.class);
        type(forget, R.id.email, "ali@example.com");
        // The toast is reset again, because the login's failure toast would otherwise still count
        // as the latest.
        ShadowToast.reset();
        click(forget, R.id.btn_login);
        waitFor(() -> text(forget, R.id.btn_login).length() > 0);
        assertEquals("خطایی رخ داد، دوباره تلاش کنید", ShadowToast.getTextOfLatestToast());
        click(forget, R.id.btn_back);

        ShadowToast.reset();
        click(top(Login.class), R.id.google_login);
        Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent result = new Intent().putExtra("googleSignInStatus", Status.RESULT_SUCCESS)
                .putExtra("googleSignInAccount", GoogleSignInAccount.fromAccount(new Account("kaveh@example.com", "com.google")));
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK, result);
        idle();
        assertEquals("خطایی رخ داد، دوباره تلاش کنید", ShadowToast.getTextOfLatestToast());
        // No user is stored after the failed Google request.
        assertEquals("-1", prefs.getString("user_id", "-1"));
    }

    @Test
    public void signUpPasswordsMustBeLongerThanFourAndRepeated() {
        click(settingsTab(), R.id.btn_login);
        click(top(Login.class), R.id.btn_signup);
        SignUp signUp = top(SignUp.class);
        type(signUp, R.id.name_edittext, "مریم");
        type(signUp, R.id.family_edittext, "حسینی");
        type(signUp, R.id.mail_edittext, "maryam@example.com");
        type(signUp, R.id.password_edittext, "abcd");
        type(signUp, R.id.password_edittext_rep, "abcde");
        // Both password rules fail at once, so both errors show and no mail-sent dialog is opened.
        click(signUp, R.id.btn_submit);
        assertEquals("رمز عبور باید بیشتر از 4 کاراکتر باشد!", text(signUp, R.id.error_pass));
        assertEquals("تکرار رمز عبور صحیح نیست!", text(signUp, R.id.error_pass_rep));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("ActEmailSent"));

    }
}
