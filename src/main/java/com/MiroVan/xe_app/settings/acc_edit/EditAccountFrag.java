/*
 * Builds the account-editing screen: it reads stored account values from the default
 * SharedPreferences, pre-fills the forms and picks which sections appear. Each section header
 * toggles its detail panel with a circular reveal, and hide_other_edits collapses every other open
 * panel, so at most one is expanded after a header tap. Each submit button validates its inputs
 * locally, then posts a command map through ApiAccess and maps the reply's success and status
 * codes onto that section's message TextViews. Mobile verification is a two-step flow driven by
 * btn_state and one CountDownTimer: the first submit requests a code, the second sends a
 * four-digit code, and the timer's onFinish returns the button to request mode. Public picture
 * methods let other code show upload progress and results in the profile-image area.
 */
package com.MiroVan.xe_app.settings.acc_edit;

import android.animation.Animator;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.MiroVan.xe_app.ApiAccess;
import com.MiroVan.xe_app.R;
import com.MiroVan.xe_app.eventbus.EditAccount_ProfileImgBus;
import com.MiroVan.xe_app.settings.login_signup.ActEmailSent;
import com.MiroVan.xe_app.settings.support.adapter.PhotoFullPopupWindow;
import com.bumptech.glide.Glide;
import com.github.siyamed.shapeimageview.RoundedImageView;
import com.mukesh.OtpView;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;

/**
 * Account-settings screen with five collapsible sections: name, email change, password change,
 * enabling email/password login, and mobile verification. The layout shows only some of them,
 * based on stored preferences. Every network call here is sent from a click handler off the UI
 * thread, and its reply is written straight into the section's error TextViews.
 */
public class EditAccountFrag extends Fragment implements ProfilePicUpload.Page {

    /**
     * Root of the inflated layout; init() finds every child view through it, so it must be
     * assigned before init() runs.
     */
    private View view;
    private NestedScrollView nested;
    private RoundedImageView profile_img;
    /**
     * Each header layout is paired with a *_detail panel of the same prefix; tapping the header
     * toggles that panel and its matching arrow icon.
     */
    private RelativeLayout edit_account_info, edit_email, edit_pass, edit_mobile, edit_account_info_detail, edit_email_detail, edit_pass_detail, edit_mobile_detail;
    private ImageView arrow_ic_account_info, arrow_ic_email, arrow_ic_pass, arrow_ic_mobile;
    private EditText name_edittext, family_edittext;
    private TextView error_name;
    private ImageView img_add_pic;
    private ProgressBar progress;
    /**
     * Inputs for the email-change form (current address, password, new address) and the
     * password-change form (old, new, repeat).
     */
    private EditText mail_edittext, password_edittext, mail_edittext_new, password_edittext_old, password_edittext_new, password_edittext_new_rep;
    private EditText mobile_et;
    /**
     * result_tv shows the outcome of sending the code, verify_time shows the 30-second countdown,
     * and error_otp reports a code that is not four characters.
     */
    private TextView error_mobile, result_tv, verify_time, error_otp;
    /**
     * Container hidden once the server confirms the code (status 1 in verify_user), so the
     * verification form disappears after success.
     */
    private LinearLayout ll_box;
    private OtpView otp_view;
    private Button btn_submit_acc_info, btn_submit, btn_submit_email;
    private TextView error_mail, error_pass, error_mail_new;
    private RelativeLayout btn_back;
    private RelativeLayout enter_user_pass, enter_user_pass_detail;
    private ImageView arrow_ic_user_pass;
    private Button btn_submit_email_user_pass, btn_submit_pass;
    private EditText mail_edittext_user_pass, password_edittext_user_pass, password_edittext_user_pass_rep;
    private TextView error_mail_user_pass, error_pass_user_pass, error_pass_user_pass_rep;
    private TextView error_pass_old, error_pass_new, error_pass_new_rep;
    private ImageView pass_eye_edit_email, pass_eye_user_pass, pass_eye_user_pass_rep, pass_eye_old, pass_eye_new, pass_eye_new_rep;

    /**
     * Starts as "-1" and is replaced in init() with the stored "user_id"; the name, email,
     * password and login-activation requests send this field, while the mobile requests read the
     * preference again at click time.
     */
    private String user_id = "-1";
    /**
     * Filled by load_pic_url with the full asset path of a newly uploaded picture.
     */
    private String photo_url = "";
    /**
     * Eye-toggle states for the six password fields: 1 means the text is masked, 0 means it is
     * shown; starting at 1 makes the first tap reveal the text.
     */
    private int mail_edit_pass_st = 1, user_pass_eye_st = 1, user_pass_rep_eye_st = 1, edit_pass_old_eye_st = 1,
            edit_pass_new_eye_st = 1, edit_pass_new_rep_eye_st = 1;
    /**
     * Mode of btn_submit in the mobile section: 0 sends the phone number to request a code, 1
     * submits the typed code; verify_mobile sets it to 1 on a successful reply and the timer's
     * onFinish sets it back to 0.
     */
    private int btn_state = 0;
    /**
     * Default SharedPreferences shared by all handlers; keys read here include active_st,
     * verify_st, name, last_name, email, prof_pic, mobile_number and user_id.
     */
    private SharedPreferences setting;
    /**
     * One rotation animation reused for every arrow icon; it is started each time a panel opens or
     * closes, before the arrow image is swapped.
     */
    private Animation rotate_180;
    /**
     * The only timer reference; startTimer overwrites it and cancelTimer stops whichever timer it
     * currently points to, so callers cancel before starting a new one.
     */
    private CountDownTimer cTimer = null;


    /**
     * Inflates the layout, binds views, configures which sections are visible, pre-fills fields
     * from preferences and attaches every click and text listener before returning the root view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated first because init() looks up all views inside this root.
        view = inflater.inflate(R.layout.fragment_edit_account_frag, container, false);

        // Must run before any listener setup below, since every field it assigns is still null
        // until then.
        init();
        setting = PreferenceManager.getDefaultSharedPreferences(getContext());

        // The back control delegates to the host activity's back handling; requireNonNull throws
        // if the fragment is detached.
        btn_back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Objects.requireNonNull(getActivity()).onBackPressed();
            }
        });
        // An active_st of "3" shows the section for enabling email/password login and hides the
        // email- and password-change sections; any other value, including the empty default, shows
        // the change sections instead.
        String active_st = setting.getString("active_st", "");
        if (Objects.requireNonNull(active_st).equals("3")) {
            enter_user_pass.setVisibility(View.VISIBLE);
            edit_email.setVisibility(View.GONE);
            edit_pass.setVisibility(View.GONE);
        }else {
            enter_user_pass.setVisibility(View.GONE);
            edit_email.setVisibility(View.VISIBLE);
            edit_pass.setVisibility(View.VISIBLE);
        }

        // The mobile section appears only when verify_st is "5"; a missing key reads as "-1" and
        // hides it.
        if (Objects.equals(setting.getString("verify_st", "-1"), "5"))
            edit_mobile.setVisibility(View.VISIBLE);
        else edit_mobile.setVisibility(View.GONE);

        // Toggle for the name section: when open it collapses and shows the up arrow; when closed
        // it scrolls, shows the down arrow, reveals the panel and closes the other sections
        // through hide_other_edits(1).
        edit_account_info.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (edit_account_info_detail.getVisibility() == View.VISIBLE) {
                    edit_account_info_detail.setVisibility(View.GONE);
                    arrow_ic_account_info.startAnimation(rotate_180);
                    Glide.with(Objects.requireNonNull(getActivity())).load(R.drawable.arrow_up).fitCenter()
                            .into(arrow_ic_account_info);
                } else {
                    // Scrolls using the panel's bottom coordinate from its last layout, read
                    // before the panel becomes visible.
                    nested.scrollTo(0, edit_account_info_detail.getBottom());
                    arrow_ic_account_info.startAnimation(rotate_180);
                    Glide.with(Objects.requireNonNull(getActivity())).load(R.drawable.arrow_down).fitCenter()
                            .into(arrow_ic_account_info);
                    // The reveal starts at the header's horizontal centre and top edge; for a
                    // header spanning x 0 to 1080, cx is (1080 + 0) / 2 = 540.
                    int cx = (edit_account_info.getRight() + edit_account_info.getLeft()) / 2;
                    int cy = edit_account_info.getTop();
                    // Radius is the diagonal of the detail panel so the circle covers it fully; a
                    // 300 by 400 panel gives hypot = 500.
                    int radius = (int) Math.hypot(edit_account_info_detail.getWidth(), edit_account_info_detail.getHeight());
                    // The animator is created first, the panel is made visible, then the animation
                    // starts, so the panel is shown while the circle grows from radius 0.
                    Animator animator = ViewAnimationUtils.createCircularReveal(edit_account_info_detail, cx, cy, 0, radius);
                    edit_account_info_detail.setVisibility(View.VISIBLE);
                    animator.start();

                    // Section numbers used by hide_other_edits: 1 name, 2 email change, 3 password
                    // change, 4 mobile, 5 email/password login.
                    hide_other_edits(1);
                }
            }
        });

        // Same toggle pattern for the email-change panel, closing the others with section number
        // 2.
        edit_email.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (edit_email_detail.getVisibility() == View.VISIBLE) {
                    edit_email_detail.setVisibility(View.GONE);
                    arrow_ic_email.startAnimation(rotate_180);
                    Glide.with(Objects.requireNonNull(getActivity())).load(R.drawable.arrow_up).fitCenter()
                            .into(arrow_ic_email);
                } else {
                    nested.scrollTo(0, edit_email_detail.getBottom());
                    arrow_ic_email.startAnimation(rotate_180);
                    Glide.with(Objects.requireNonNull(getActivity())).load(R.drawable.arrow_down).fitCenter()
                            .into(arrow_ic_email);
                    int cx = (edit_email.getRight() + edit_email.getLeft()) / 2;
                    int cy = edit_email.getTop();
                    int radius = (int) Math.hypot(edit_email_detail.getWidth(), edit_email_detail.getHeight());
                    Animator animator = ViewAnimationUtils.createCircularReveal(edit_email_detail, cx, cy, 0, radius);
                    edit_email_detail.setVisibility(View.VISIBLE);
                    animator.start();

                    hide_other_edits(2);
                }
            }
        });

        // Same toggle pattern for the email/password login panel, which is only visible when
        // active_st is "3"; it closes the others with section number 5.
        enter_user_pass.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (enter_user_pass_detail.getVisibility() == View.VISIBLE) {
                    enter_user_pass_detail.setVisibility(View.GONE);
                    arrow_ic_user_pass.startAnimation(rotate_180);
                    Glide.with(Objects.requireNonNull(getActivity())).load(R.drawable.arrow_up).fitCenter()
                            .into(arrow_ic_user_pass);
                } else {
                    nested.scrollTo(0, enter_user_pass_detail.getBottom());
                    arrow_ic_user_pass.startAnimation(rotate_180);
                    Glide.with(Objects.requireNonNull(getActivity())).load(R.drawable.arrow_down).fitCenter()
                            .into(arrow_ic_user_pass);
                    int cx = (enter_user_pass.getRight() + enter_user_pass.getLeft()) / 2;
                    int cy = enter_user_pass.getTop();
                    int radius = (int) Math.hypot(enter_user_pass_detail.getWidth(), enter_user_pass_detail.getHeight());
                    Animator animator = ViewAnimationUtils.createCircularReveal(enter_user_pass_detail, cx, cy, 0, radius);
                    enter_user_pass_detail.setVisibility(View.VISIBLE);
                    animator.start();

                    hide_other_edits(5);
                }
            }
        });

        // Same toggle pattern for the password-change panel, closing the others with section
        // number 3.
        edit_pass.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (edit_pass_detail.getVisibility() == View.VISIBLE) {
                    edit_pass_detail.setVisibility(View.GONE);
                    arrow_ic_pass.startAnimation(rotate_180);
                    Glide.with(Objects.requireNonNull(getActivity())).load(R.drawable.arrow_up).fitCenter()
                            .into(arrow_ic_pass);
                } else {
                    nested.scrollTo(0, edit_pass_detail.getBottom());
                    arrow_ic_pass.startAnimation(rotate_180);
                    Glide.with(Objects.requireNonNull(getActivity())).load(R.drawable.arrow_down).fitCenter()
                            .into(arrow_ic_pass);
                    int cx = (edit_pass.getRight() + edit_pass.getLeft()) / 2;
                    int cy = edit_pass.getTop();
                    int radius = (int) Math.hypot(edit_pass_detail.getWidth(), edit_pass_detail.getHeight());
                    Animator animator = ViewAnimationUtils.createCircularReveal(edit_pass_detail, cx, cy, 0, radius);
                    edit_pass_detail.setVisibility(View.VISIBLE);
                    animator.start();

                    hide_other_edits(3);
                }
            }
        });

        // Same toggle pattern for the mobile panel, closing the others with section number 4.
        edit_mobile.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (edit_mobile_detail.getVisibility() == View.VISIBLE) {
                    edit_mobile_detail.setVisibility(View.GONE);
                    arrow_ic_mobile.startAnimation(rotate_180);
                    Glide.with(Objects.requireNonNull(getActivity())).load(R.drawable.arrow_up).fitCenter()
                            .into(arrow_ic_mobile);
                } else {
                    nested.scrollTo(0, edit_mobile_detail.getBottom());
                    arrow_ic_mobile.startAnimation(rotate_180);
                    Glide.with(Objects.requireNonNull(getActivity())).load(R.drawable.arrow_down).fitCenter()
                            .into(arrow_ic_mobile);
                    int cx = (edit_mobile.getRight() + edit_mobile.getLeft()) / 2;
                    int cy = edit_mobile.getTop();
                    int radius = (int) Math.hypot(edit_mobile_detail.getWidth(), edit_mobile_detail.getHeight());
                    Animator animator = ViewAnimationUtils.createCircularReveal(edit_mobile_detail, cx, cy, 0, radius);
                    edit_mobile_detail.setVisibility(View.VISIBLE);
                    animator.start();

                    hide_other_edits(4);
                }
            }
        });

        // Pre-fills the name fields from the values saved by update_name_family or earlier
        // sign-in.
        name_edittext.setText(setting.getString("name", ""));
        family_edittext.setText(setting.getString("last_name", ""));

        // The stored picture file name is used only when it is longer than five characters;
        // otherwise the placeholder name is used. For example "a.jpg" (5 characters) falls back to
        // the placeholder, while "me.jpg" (6) is loaded.
        String prof_url = "https://app-server.example/app/api/v3/assets/prof_pic/" +
                (setting.getString("prof_pic", "profile_placeholder_img.jpg").length() > 5 ?
                        setting.getString("prof_pic", "profile_placeholder_img.jpg")
                        : "profile_placeholder_img.jpg");
        Glide.with(Objects.requireNonNull(getActivity())).load(prof_url).into(profile_img);
        // Tapping the add-picture icon only posts an EditAccount_ProfileImgBus event on the
        // default EventBus; choosing and uploading the picture is left to whichever subscriber
        // receives it.
        img_add_pic.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new EditAccount_ProfileImgBus());
            }
        });
        // Opens a full-size popup of the picture at prof_url, the address computed once when the
        // view was created.
        profile_img.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                new PhotoFullPopupWindow(Objects.requireNonNull(getContext()),
                        R.layout.popup_photo_full, profile_img, prof_url, null);
            }
        });

        // Both name and family are trimmed and must be at least three characters; "Al" fails with
        // the name message, and both messages share error_name.
        btn_submit_acc_info.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = name_edittext.getText().toString().trim();
                if (name.length() > 2) {
                    error_name.setText("");
                    String family = family_edittext.getText().toString().trim();
                    if (family.length() > 2) {
                        update_name_family(name, family);
                    } else
                        error_name.setText("نام خانوادگی باید بیشتر از 2 کارکتر باشد!");
                } else
                    error_name.setText("نام باید بیشتر از 2 کاراکتر باشد!");
            }
        });

        // Pre-fills the current-address field with the stored email.
        mail_edittext.setText(setting.getString("email", ""));
        // Checks run in order (current address present and well-formed, password non-empty, new
        // address present and well-formed) and stop at the first failure, writing only that
        // field's message; only a full pass sends the request.
        btn_submit_email.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String mail_add = mail_edittext.getText().toString().trim();
                if (mail_add.length() > 0) {
                    if (Patterns.EMAIL_ADDRESS.matcher(mail_add).matches()) {
                        String pass = password_edittext.getText().toString().trim();
                        if (pass.length() > 0) {
                            String mail_add_new = mail_edittext_new.getText().toString().trim();
                            if (mail_add_new.length() > 0) {
                                if (Patterns.EMAIL_ADDRESS.matcher(mail_add_new).matches()) {
                                    edit_email_function(mail_add, password_edittext.getText().toString().trim(), mail_add_new);
                                } else
                                    error_mail_new.setText("آدرس ایمیل جدید را به صورت صحیح وارد کنید!");
                            } else
                                error_mail_new.setText("آدرس ایمیل جدید را وارد کنید!");
                        } else
                            error_pass.setText("رمز عبور را وارد کنید!");
                    } else
                        error_mail.setText("ایمیل فعلی را به صورت صحیح وارد کنید!");
                } else
                    error_mail.setText("ایمیل فعلی را وارد کنید!");
            }
        });

        // Eye toggle: from state 0 it masks the field again and shows the open-eye icon, otherwise
        // it removes the transformation to show plain text and shows the closed-eye icon.
        pass_eye_edit_email.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mail_edit_pass_st == 0) {
                    password_edittext.setTransformationMethod(new PasswordTransformationMethod());
                    mail_edit_pass_st = 1;
                    pass_eye_edit_email.setImageResource(R.drawable.pass_eye);
                } else {
                    password_edittext.setTransformationMethod(null);
                    mail_edit_pass_st = 0;
                    pass_eye_edit_email.setImageResource(R.drawable.eye_close);
                }
            }
        });

        // Pre-fills the login-activation email with the stored address.
        mail_edittext_user_pass.setText(setting.getString("email", ""));
        // The email must be longer than five characters and match the address pattern; the
        // password must be at least five characters and equal its repeat. For example "abcd" fails
        // the length rule before the repeat is compared.
        btn_submit_email_user_pass.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String mail_add = mail_edittext_user_pass.getText().toString().trim();
                if (mail_add.length() > 5) {
                    if (Patterns.EMAIL_ADDRESS.matcher(mail_add).matches()) {
                        String pass = password_edittext_user_pass.getText().toString().trim();
                        String pass_rep = password_edittext_user_pass_rep.getText().toString().trim();
                        if (pass.length() > 4) {
                            if (pass.equals(pass_rep)) {
                                activate_login_user_pass(mail_add, pass);
                            } else error_pass_user_pass_rep.setText("تکرار رمز عبور صحیح نیست");
                        } else error_pass_user_pass.setText("رمز عبور باید بیشتر از 4 کاراکتر باشد");
                    } else error_mail_user_pass.setText("ایمیل به صحیح وارد نشده است");
                } else error_mail_user_pass.setText("ایمیل وارد نشده است!");
            }
        });

        // Same eye toggle, applied to the login-activation password field and its state field
        // user_pass_eye_st.
        pass_eye_user_pass.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (user_pass_eye_st == 0) {
                    password_edittext_user_pass.setTransformationMethod(new PasswordTransformationMethod());
                    user_pass_eye_st = 1;
                    pass_eye_user_pass.setImageResource(R.drawable.pass_eye);
                } else {
                    password_edittext_user_pass.setTransformationMethod(null);
                    user_pass_eye_st = 0;
                    pass_eye_user_pass.setImageResource(R.drawable.eye_close);
                }
            }
        });

        // Same eye toggle for the repeat field of the login-activation form.
        pass_eye_user_pass_rep.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (user_pass_rep_eye_st == 0) {
                    password_edittext_user_pass_rep.setTransformationMethod(new PasswordTransformationMethod());
                    user_pass_rep_eye_st = 1;
                    pass_eye_user_pass_rep.setImageResource(R.drawable.pass_eye);
                } else {
                    password_edittext_user_pass_rep.setTransformationMethod(null);
                    user_pass_rep_eye_st = 0;
                    pass_eye_user_pass_rep.setImageResource(R.drawable.eye_close);
                }
            }
        });

        // Checks run in order: old password, new password and repeat must each be at least five
        // characters, then new must equal repeat; each passed stage clears all three messages, so
        // only the first failing field shows text.
        btn_submit_pass.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String pass_old = password_edittext_old.getText().toString().trim();
                if (pass_old.length() > 4) {
                    error_pass_old.setText("");
                    error_pass_new.setText("");
                    error_pass_new_rep.setText("");
                    String pass_new = password_edittext_new.getText().toString().trim();
                    if (pass_new.length() > 4) {
                        error_pass_old.setText("");
                        error_pass_new.setText("");
                        error_pass_new_rep.setText("");
                        String pass_new_rep = password_edittext_new_rep.getText().toString().trim();
                        if (pass_new_rep.length() > 4) {
                            error_pass_old.setText("");
                            error_pass_new.setText("");
                            error_pass_new_rep.setText("");
                            // Compares against the repeat field read again, which gives the same
                            // trimmed value as pass_new_rep.
                            if (pass_new.equals(password_edittext_new_rep.getText().toString().trim())) {
                                error_pass_old.setText("");
                                error_pass_new.setText("");
                                error_pass_new_rep.setText("");
                                update_password(pass_old, pass_new);
                            } else
                                error_pass_new_rep.setText("تکرار رمز با رمز جدید باید یکسان باشد!");
                        } else error_pass_new_rep.setText("رمز عبور جدید را تکرار کنید!");
                    } else error_pass_new.setText("رمز عبور باید بیشتر از 4 کاراکتر باشد!");
                } else error_pass_old.setText("رمز عبور فعلی را وارد کنید!");
            }
        });

        // Same eye toggle for the old-password field.
        pass_eye_old.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (edit_pass_old_eye_st == 0) {
                    password_edittext_old.setTransformationMethod(new PasswordTransformationMethod());
                    edit_pass_old_eye_st = 1;
                    pass_eye_old.setImageResource(R.drawable.pass_eye);
                } else {
                    password_edittext_old.setTransformationMethod(null);
                    edit_pass_old_eye_st = 0;
                    pass_eye_old.setImageResource(R.drawable.eye_close);
                }
            }
        });

        // Same eye toggle for the new-password field.
        pass_eye_new.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (edit_pass_new_eye_st == 0) {
                    password_edittext_new.setTransformationMethod(new PasswordTransformationMethod());
                    edit_pass_new_eye_st = 1;
                    pass_eye_new.setImageResource(R.drawable.pass_eye);
                } else {
                    password_edittext_new.setTransformationMethod(null);
                    edit_pass_new_eye_st = 0;
                    pass_eye_new.setImageResource(R.drawable.eye_close);
                }
            }
        });

        // Same eye toggle for the repeat field of the password-change form.
        pass_eye_new_rep.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (edit_pass_new_rep_eye_st == 0) {
                    password_edittext_new_rep.setTransformationMethod(new PasswordTransformationMethod());
                    edit_pass_new_rep_eye_st = 1;
                    pass_eye_new_rep.setImageResource(R.drawable.pass_eye);
                } else {
                    password_edittext_new_rep.setTransformationMethod(null);
                    edit_pass_new_rep_eye_st = 0;
                    pass_eye_new_rep.setImageResource(R.drawable.eye_close);
                }
            }
        });

        // Converts a stored international number to the local form shown in the field:
        // "+989121234567" becomes "09121234567".
        String mobile = setting.getString("mobile_number", "");
        if (mobile.startsWith("+98")){
            mobile = "0" + mobile.substring(3);
        }
        mobile_et.setText(mobile);
        // Added after setText, so the pre-filled number does not trigger it; afterwards every edit
        // shows the warning unless the text starts with "091", and clears it otherwise.
        mobile_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!s.toString().startsWith("091"))
                    error_mobile.setText("فقط همراه اول پذیرفته می شود!");
                else error_mobile.setText("");
            }
        });

        // One button serves both steps of mobile verification, chosen by btn_state.
        btn_submit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (btn_state == 0) {
                    String mobile = mobile_et.getText().toString().trim();
                    // The number must be exactly 11 characters, start with "091", and a network
                    // must be connected before anything is sent.
                    if (mobile.length() == 11) {
                        if (mobile.startsWith("091")) {
                            if (isConnected()) {
                                // Disabling the button blocks repeat requests; the number is
                                // stored under the staging key "mobile_num" and only copied to
                                // "mobile_number" when verify_user gets status 1.
                                btn_submit.setEnabled(false);
                                SharedPreferences.Editor editor = setting.edit();
                                editor.putString("mobile_num", mobile);
                                editor.apply();

                                // Starts a 60-second countdown shown in the button text before the
                                // reply arrives; if it runs out, onFinish re-enables the button in
                                // request mode.
                                startTimer(60000, btn_submit);
                                String mobile_st = mobile;
                                // Converts to international form for the request: "09121234567"
                                // becomes "+989121234567"; every number reaching here starts with
                                // "091", so the conversion always applies.
                                if (mobile.startsWith("09"))
                                    mobile_st = "+98" + mobile.substring(1);
                                verify_mobile(mobile_st, setting.getString("user_id", ""));
                            } else
                                error_mobile.setText("اتصال اینترنت را بررسی نمایید.");
                        } else error_mobile.setText("شماره باید از خطوط همراه اول باشد!");
                    } else error_mobile.setText("شماره را به صورت صحیح وارد نمایید");
                } else {
                    // Code mode: exactly four characters are required before verify_user is called
                    // with the stored user id.
                    String otp = String.valueOf(otp_view.getText());
                    if (otp.length() == 4) {
                        error_otp.setVisibility(View.GONE);
                        verify_user(otp, setting.getString("user_id", ""));
                    } else {
                        error_otp.setVisibility(View.VISIBLE);
                        error_otp.setText("کد فعالسازی وارد نشده است!");
                    }
                }
            }
        });

        return view;
    }


    /**
     * Binds every view from the inflated root, then loads preferences, the user id and the arrow
     * animation; onCreateView calls it before any listener is attached.
     */
    private void init() {
        nested = view.findViewById(R.id.nested);
        profile_img = view.findViewById(R.id.profile_img);
        edit_account_info = view.findViewById(R.id.edit_account_info);
        edit_account_info_detail = view.findViewById(R.id.edit_account_info_detail);
        edit_email = view.findViewById(R.id.edit_email);
        edit_email_detail = view.findViewById(R.id.edit_email_detail);
        edit_pass = view.findViewById(R.id.edit_pass);
        edit_pass_detail = view.findViewById(R.id.edit_pass_detail);
        edit_mobile = view.findViewById(R.id.edit_mobile);
        edit_mobile_detail = view.findViewById(R.id.edit_mobile_detail);
        arrow_ic_account_info = view.findViewById(R.id.arrow_ic_account_info);
        arrow_ic_email = view.findViewById(R.id.arrow_ic_email);
        arrow_ic_pass = view.findViewById(R.id.arrow_ic_pass);
        arrow_ic_mobile = view.findViewById(R.id.arrow_ic_mobile);

        name_edittext = view.findViewById(R.id.name_edittext);
        family_edittext = view.findViewById(R.id.family_edittext);
        error_name = view.findViewById(R.id.error_name);

        img_add_pic = view.findViewById(R.id.img_add_pic);
        profile_img = view.findViewById(R.id.profile_img);
        progress = view.findViewById(R.id.progress);

        mail_edittext = view.findViewById(R.id.mail_edittext);
        password_edittext = view.findViewById(R.id.password_edittext);
        mail_edittext_new = view.findViewById(R.id.mail_edittext_new);
        password_edittext_old = view.findViewById(R.id.password_edittext_old);
        password_edittext_new = view.findViewById(R.id.password_edittext_new);
        password_edittext_new_rep = view.findViewById(R.id.password_edittext_new_rep);

        mobile_et = view.findViewById(R.id.mobile_et);
        result_tv = view.findViewById(R.id.result_tv);
        error_mobile = view.findViewById(R.id.error_mobile);
        verify_time = view.findViewById(R.id.verify_time);
        error_otp = view.findViewById(R.id.error_otp);
        ll_box = view.findViewById(R.id.ll_box);
        otp_view = view.findViewById(R.id.otp_view);

        btn_submit_acc_info = view.findViewById(R.id.btn_submit_acc_info);
        btn_submit = view.findViewById(R.id.btn_submit);
        btn_submit_email = view.findViewById(R.id.btn_submit_email);
        error_mail = view.findViewById(R.id.error_mail);
        error_pass = view.findViewById(R.id.error_pass);
        error_mail_new = view.findViewById(R.id.error_mail_new);
        btn_back = view.findViewById(R.id.btn_back);
        btn_submit_email_user_pass = view.findViewById(R.id.btn_submit_email_user_pass);
        password_edittext_user_pass = view.findViewById(R.id.password_edittext_user_pass);
        error_pass_user_pass = view.findViewById(R.id.error_pass_user_pass);
        password_edittext_user_pass_rep = view.findViewById(R.id.password_edittext_user_pass_rep);
        error_pass_user_pass_rep = view.findViewById(R.id.error_pass_user_pass_rep);

        enter_user_pass = view.findViewById(R.id.enter_user_pass);
        enter_user_pass_detail = view.findViewById(R.id.enter_user_pass_detail);
        arrow_ic_user_pass = view.findViewById(R.id.arrow_ic_user_pass);

        mail_edittext_user_pass = view.findViewById(R.id.mail_edittext_user_pass);
        error_mail_user_pass = view.findViewById(R.id.error_mail_user_pass);
        btn_submit_pass = view.findViewById(R.id.btn_submit_pass);
        error_pass_old = view.findViewById(R.id.error_pass_old);
        error_pass_new = view.findViewById(R.id.error_pass_new);
        error_pass_new_rep = view.findViewById(R.id.error_pass_new_rep);
        pass_eye_edit_email = view.findViewById(R.id.pass_eye_edit_email);
        pass_eye_user_pass = view.findViewById(R.id.pass_eye_user_pass);
        pass_eye_user_pass_rep = view.findViewById(R.id.pass_eye_user_pass_rep);
        pass_eye_old = view.findViewById(R.id.pass_eye_old);
        pass_eye_new = view.findViewById(R.id.pass_eye_new);
        pass_eye_new_rep = view.findViewById(R.id.pass_eye_new_rep);

        // Loaded here as well because user_id is read from it on the next line, before
        // onCreateView assigns setting.
        setting = PreferenceManager.getDefaultSharedPreferences(getContext());
        user_id = setting.getString("user_id", "-1");

        // Loaded once and shared by all arrow icons.
        rotate_180 = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_180);
    }

    // edit user name/ family
    private void update_name_family(String name, String family) {
        // Posts the update_name_family command with the user id and trimmed names; the reply's
        // status decides the message shown under the name fields.
        ApiAccess apiAccess = new ApiAccess(getContext());
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("command", "update_name_family");
        hashMap.put("user_id", user_id);
        hashMap.put("name", name);
        hashMap.put("family", family);
        apiAccess.makeHttpRequest("https://app-server.example/api/v3/api.php", "POST", hashMap, jObj -> {
            // Skips all view and resource work when the fragment is no longer attached by the time
            // the reply arrives.
            if (!isAdded()) return;
            // getInt throws when a key is missing or not an integer; the empty catch then leaves
            // the screen unchanged, as does any success value other than 1.
            try {
                Log.e("update_name_family", String.valueOf(jObj));
                if (jObj.getInt("success") == 1) {
                    if (jObj.getInt("status") == 1) {
                        // Saving the new names means the next opening of this screen pre-fills
                        // them.
                        SharedPreferences.Editor editor = setting.edit();
                        editor.putString("name", name);
                        editor.putString("last_name", family);
                        editor.apply();
                        // The same TextView shows success and failure, with its color switched
                        // between the two chart colors.
                        error_name.setText("با موفقیت به روز شد");
                        error_name.setTextColor(getResources().getColor(R.color.green_chart));
                    } else {
                        error_name.setText("به روز نشد! دوباره تلاش کنید");
                        error_name.setTextColor(getResources().getColor(R.color.red_chart));
                    }
                }
            } catch (Exception ignored) {

            }
        });
    }

    // edit user email function
    private void edit_email_function(String mail_add, String pass, String mail_add_new) {
        // Posts the edit_email_address command with the current address, password and new address;
        // each known status writes one message and clears the other two fields.
        ApiAccess apiAccess = new ApiAccess(getContext());
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("command", "edit_email_address");
        hashMap.put("user_id", user_id);
        hashMap.put("current_mail_address", mail_add);
        hashMap.put("password", pass);
        hashMap.put("new_email_address", mail_add_new);
        apiAccess.makeHttpRequest("https://app-server.example/api/v3/api.php", "POST", hashMap, jObj -> {
            // Returns early when the fragment is detached, so getFragmentManager and view calls
            // are skipped.
            if (!isAdded()) return;
            try {
                Log.e("update_name_family", String.valueOf(jObj));
                if (jObj.getInt("success") == 1) {
                    // Statuses -1 to -6 map to specific messages and 1 to the confirmation dialog;
                    // any other status leaves every message unchanged.
                    switch (jObj.getInt("status")) {
                        case -1:
                            error_mail.setText("چنین کاربری وجود ندارد!");
                            error_pass.setText("");
                            error_mail_new.setText("");
                            break;
                        case -2:
                            error_mail.setText("حساب شما فعال نیست!");
                            error_pass.setText("");
                            error_mail_new.setText("");
                            break;
                        case -3:
                            error_pass.setText("رمز عبور شما اشتباه است!");
                            error_mail.setText("");
                            error_mail_new.setText("");
                            break;
                        case -4:
                            error_mail_new.setText("خطای ناشناخته ای رخ داد، با پشتیبانی مطرح کنید");
                            error_pass.setText("");
                            error_mail.setText("");
                            break;
                        case -5:
                            error_mail.setText("حساب توسط گوگل ایجاد شده و امکان تغییر ایمیل وجود ندارد");
                            error_pass.setText("");
                            error_mail_new.setText("");
                            break;
                        case -6:
                            error_mail.setText("");
                            error_pass.setText("");
                            error_mail_new.setText("این ایمیل قبلا ثبت شده است");
                            break;
                        case 1:
                            // On success a confirmation dialog opens with the new address, and the
                            // three messages are cleared.
                            FragmentTransaction transaction = getFragmentManager().beginTransaction();
                            DialogFragment dialogFragment = ActEmailSent.newInstance(mail_add_new, 0);
                            dialogFragment.show(transaction, "about");
                            dialogFragment.setCancelable(true);
                            error_pass.setText("");
                            error_mail.setText("");
                            error_mail_new.setText("");
                            break;
                    }
                }
            } catch (Exception ignored) {

            }
        });
    }

    // activate login with email and password
    private void activate_login_user_pass(String mail_add, String pass) {
        // Posts the activate_login_user_pass command with the chosen address and password; every
        // failure status is written to the email message, and the two password messages are
        // cleared.
        ApiAccess apiAccess = new ApiAccess(getContext());
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("command", "activate_login_user_pass");
        hashMap.put("user_id", user_id);
        hashMap.put("mail_address", mail_add);
        hashMap.put("password", pass);
        apiAccess.makeHttpRequest("https://app-server.example/api/v3/api.php", "POST", hashMap, jObj -> {
            // Detached-fragment guard, as in the other request callbacks.
            if (!isAdded()) return;
            try {
                Log.e("activate_login_user", String.valueOf(jObj));
                if (jObj.getInt("success") == 1) {
                    // Statuses -1 to -4 map to failure messages and 1 to the dialog; other
                    // statuses change nothing.
                    switch (jObj.getInt("status")) {
                        case -1:
                            error_mail_user_pass.setText("چنین کاربری وجود ندارد");
                            error_pass_user_pass.setText("");
                            error_pass_user_pass_rep.setText("");
                            break;
                        case -2:
                            error_mail_user_pass.setText("حساب شما توسط گوگل ساخته نشده است");
                            error_pass_user_pass.setText("");
                            error_pass_user_pass_rep.setText("");
                            break;
                        case -3:
                            error_mail_user_pass.setText("ایمیل فعالسازی ارسال نشد، دوباره تلاش کنید");
                            error_pass_user_pass.setText("");
                            error_pass_user_pass_rep.setText("");
                            break;
                        case -4:
                            error_mail_user_pass.setText("خطای ناشناخته، دوباره تلاش کنید");
                            error_pass_user_pass.setText("");
                            error_pass_user_pass_rep.setText("");
                            break;
                        // Shows the confirmation dialog with the address just submitted, then
                        // clears all three messages.
                        case 1:
                            FragmentTransaction transaction = getFragmentManager().beginTransaction();
                            DialogFragment dialogFragment = ActEmailSent.newInstance(mail_add, 0);
                            dialogFragment.show(transaction, "about");
                            dialogFragment.setCancelable(true);
                            error_mail_user_pass.setText("");
                            error_pass_user_pass.setText("");
                            error_pass_user_pass_rep.setText("");
                            break;
                    }
                }
            } catch (Exception ignored) {

            }
        });
    }

    // edit user password
    private void update_password(String pass_old, String pass_new) {
        // Posts the update_password command with the old and new passwords plus the stored email,
        // read from preferences rather than from any field.
        ApiAccess apiAccess = new ApiAccess(getContext());
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("command", "update_password");
        hashMap.put("user_id", user_id);
        hashMap.put("current_password", pass_old);
        hashMap.put("new_password", pass_new);
        hashMap.put("email_address", setting.getString("email", ""));
        apiAccess.makeHttpRequest("https://app-server.example/api/v3/api.php", "POST", hashMap, jObj -> {
            // Detached-fragment guard for the password reply.
            if (!isAdded()) return;
            try {
                Log.e("update_password", String.valueOf(jObj));
                if (jObj.getInt("success") == 1) {
                    switch (jObj.getInt("status")) {
                        // Status 1 writes the success text into the new-password message field and
                        // colors it; -1 and -2 write to the old-password field; other statuses
                        // change nothing.
                        case 1:
                            error_pass_new.setText("با موفقیت به روز شد");
                            error_pass_new.setTextColor(getResources().getColor(R.color.green_chart));
                            error_pass_old.setText("");
                            error_pass_new_rep.setText("");
                            break;
                        case -1:
                            error_pass_old.setText("اطلاعات حساب نادرست است!");
                            error_pass_new.setText("");
                            error_pass_new_rep.setText("");
                            break;
                        case -2:
                            error_pass_old.setText("رمز عبور اشتباه است");
                            error_pass_new.setText("");
                            error_pass_new_rep.setText("");
                            break;
                    }
                }
            } catch (Exception ignored) {

            }
        });
    }

    // for auto hide other expanded layouts
    private void hide_other_edits(int num) {
        // num names the section just opened (1 name, 2 email change, 3 password change, 4 mobile,
        // 5 email/password login); its case collapses each of the other four only if visible, so
        // closed arrows are not rotated. Any other num does nothing.
        Log.e("hide_other_edits", String.valueOf(num));
        switch (num) {
            case 1:
                if (edit_email_detail.getVisibility() == View.VISIBLE) {
                    edit_email_detail.setVisibility(View.GONE);
                    arrow_ic_email.startAnimation(rotate_180);
                    Glide.with(Objects.requireNonNull(getActivity())).load(R.drawable.arrow_up).fitCenter()
                            .into(arrow_ic_email);
                }
                if (edit_pass_detail.getVisibility() == View.VISIBLE) {
                    edit_pass_detail.setVisibility(View.GONE);
                    arrow_ic_pass.startAnimation(rotate_180);
                    Glide.with(Objects.requireNonNull(getActivity())).load(R.drawable.arrow_up).fitCenter()
                            .into(arrow_ic_pass);
                }
                if (edit_mobile_detail.getVisibility() == View.VISIBLE) {
                    edit_mobile_detail.setVisibility(View.GONE);
                    arrow_ic_mobile.startAnimation(rotate_180);
                    Glide.with(Objects.requireNonNull(getActivity())).load(R.drawable.arrow_up).fitCenter()
                            .into(arrow_ic_mobile);
                }
                if (enter_user_pass_detail.getVisibility() == View.VISIBLE) {
                    enter_user_pass_detail.setVisibility(View.GONE);
                    arrow_ic_user_pass.startAnimation(rotate_180);
                    Glide.with(Objects.requireNonNull(getActivity())).load(R.drawable.arrow_up).fitCenter()
                            .into(arrow_ic_user_pass);
                }
                break;
            case 2:
                if (edit_account_info_detail.getVisibility() == View.VISIBLE) {
                    edit_account_info_detail.setVisibility(View.GONE);
                    arrow_ic_account_info.startAnimation(rotate_180);
                    Glide.with(Objects.requireNonNull(getActivity())).load(R.drawable.arrow_up).fitCenter()
                            .into(arrow_ic_account_info);
                }
                if (edit_pass_detail.getVisibility() == View.VISIBLE) {
                    edit_pass_detail.setVisibility(View.GONE);
                    arrow_ic_pass.startAnimation(rotate_180);
                    Glide.with(Objects.requireNonNull(getActivity())).load(R.drawable.arrow_up).fitCenter()
                            .into(arrow_ic_pass);
                }
                if (edit_mobile_detail.getVisibility() == View.VISIBLE) {
                    edit_mobile_detail.setVisibility(View.GONE);
                    arrow_ic_mobile.startAnimation(rotate_180);
                    Glide.with(Objects.requireNonNull(getActivity())).load(R.drawable.arrow_up).fitCenter()
                            .into(arrow_ic_mobile);
                }
                if (enter_user_pass_detail.getVisibility() == View.VISIBLE) {
                    enter_user_pass_detail.setVisibility(View.GONE);
                    arrow_ic_user_pass.startAnimation(rotate_180);
                    Glide.with(Objects.requireNonNull(getActivity())).load(R.drawable.arrow_up).fitCenter()
                            .into(arrow_ic_user_pass);
                }
                break;
            case 3:
                if (edit_account_info_detail.getVisibility() == View.VISIBLE) {
                    edit_account_info_detail.setVisibility(View.GONE);
                    arrow_ic_account_info.startAnimation(rotate_180);
                    Glide.with(Objects.requireNonNull(getActivity())).load(R.drawable.arrow_up).fitCenter()
                            .into(arrow_ic_account_info);
                }
                if (edit_email_detail.getVisibility() == View.VISIBLE) {
                    edit_email_detail.setVisibility(View.GONE);
                    arrow_ic_email.startAnimation(rotate_180);
                    Glide.with(Objects.requireNonNull(getActivity())).load(R.drawable.arrow_up).fitCenter()
                            .into(arrow_ic_email);
                }
                if (edit_mobile_detail.getVisibility() == View.VISIBLE) {
                    edit_mobile_detail.setVisibility(View.GONE);
                    arrow_ic_mobile.startAnimation(rotate_180);
                    Glide.with(Objects.requireNonNull(getActivity())).load(R.drawable.arrow_up).fitCenter()
                            .into(arrow_ic_mobile);
                }
                if (enter_user_pass_detail.getVisibility() == View.VISIBLE) {
                    enter_user_pass_detail.setVisibility(View.GONE);
                    arrow_ic_user_pass.startAnimation(rotate_180);
                    Glide.with(Objects.requireNonNull(getActivity())).load(R.drawable.arrow_up).fitCenter()
                            .into(arrow_ic_user_pass);
                }
                break;
            case 4:
                if (edit_account_info_detail.getVisibility() == View.VISIBLE) {
                    edit_account_info_detail.setVisibility(View.GONE);
                    arrow_ic_account_info.startAnimation(rotate_180);
                    Glide.with(Objects.requireNonNull(getActivity())).load(R.drawable.arrow_up).fitCenter()
                            .into(arrow_ic_account_info);
                }
                if (edit_email_detail.getVisibility() == View.VISIBLE) {
                    edit_email_detail.setVisibility(View.GONE);
                    arrow_ic_email.startAnimation(rotate_180);
                    Glide.with(Objects.requireNonNull(getActivity())).load(R.drawable.arrow_up).fitCenter()
                            .into(arrow_ic_email);
                }
                if (edit_pass_detail.getVisibility() == View.VISIBLE) {
                    edit_pass_detail.setVisibility(View.GONE);
                    arrow_ic_pass.startAnimation(rotate_180);
                    Glide.with(Objects.requireNonNull(getActivity())).load(R.drawable.arrow_up).fitCenter()
                            .into(arrow_ic_pass);
                }
                if (enter_user_pass_detail.getVisibility() == View.VISIBLE) {
                    enter_user_pass_detail.setVisibility(View.GONE);
                    arrow_ic_user_pass.startAnimation(rotate_180);
                    Glide.with(Objects.requireNonNull(getActivity())).load(R.drawable.arrow_up).fitCenter()
                            .into(arrow_ic_user_pass);
                }
                break;
            case 5:
                if (edit_account_info_detail.getVisibility() == View.VISIBLE) {
                    edit_account_info_detail.setVisibility(View.GONE);
                    arrow_ic_account_info.startAnimation(rotate_180);
                    Glide.with(Objects.requireNonNull(getActivity())).load(R.drawable.arrow_up).fitCenter()
                            .into(arrow_ic_account_info);
                }
                if (edit_email_detail.getVisibility() == View.VISIBLE) {
                    edit_email_detail.setVisibility(View.GONE);
                    arrow_ic_email.startAnimation(rotate_180);
                    Glide.with(Objects.requireNonNull(getActivity())).load(R.drawable.arrow_up).fitCenter()
                            .into(arrow_ic_email);
                }
                if (edit_pass_detail.getVisibility() == View.VISIBLE) {
                    edit_pass_detail.setVisibility(View.GONE);
                    arrow_ic_pass.startAnimation(rotate_180);
                    Glide.with(Objects.requireNonNull(getActivity())).load(R.drawable.arrow_up).fitCenter()
                            .into(arrow_ic_pass);
                }
                if (edit_mobile_detail.getVisibility() == View.VISIBLE) {
                    edit_mobile_detail.setVisibility(View.GONE);
                    arrow_ic_mobile.startAnimation(rotate_180);
                    Glide.with(Objects.requireNonNull(getActivity())).load(R.drawable.arrow_up).fitCenter()
                            .into(arrow_ic_mobile);
                }
                break;
        }
    }

    /**
     * Shows the progress bar over the picture area.
     */
    public void show_progress() {
        progress.setVisibility(View.VISIBLE);
    }

    /**
     * Uses INVISIBLE rather than GONE, so the bar keeps its space in the layout.
     */
    public void dismiss_progress() {
        progress.setVisibility(View.INVISIBLE);
    }

    /**
     * Decodes the whole file into a bitmap and shows it; BitmapFactory.decodeFile returns null
     * when the file cannot be decoded, which clears the image.
     */
    public void load_pic(File photoFile) {
        Bitmap myBitmap = BitmapFactory.decodeFile(photoFile.getPath());
        profile_img.setImageBitmap(myBitmap);
    }

    /**
     * Stores the uploaded picture's full asset path and changes the border color; it does not load
     * the image itself.
     */
    public void load_pic_url(String profile_pic) {
        photo_url = "https://app-server.example/app/api/v3/assets/prof_pic/" + profile_pic;
        profile_img.setBorderColor(getResources().getColor(R.color.gray_a4));
    }

    /**
     * Short toast telling the user the picture upload failed.
     */
    public void err_load_pic_url() {
        Toast.makeText(getContext(), "خطا در ارسال تصویر! دوباره تلاش کنید", Toast.LENGTH_SHORT).show();
    }

    /**
     * Reports true only when an active network exists and is both available and connected; no
     * active network gives null info and false, and any exception is logged and also yields false.
     */
    public boolean isConnected() {
        boolean connected = false;
        try {
            ConnectivityManager
                    cm = (ConnectivityManager) Objects.requireNonNull(getActivity()).getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo nInfo = cm.getActiveNetworkInfo();
            connected = nInfo != null && nInfo.isAvailable() && nInfo.isConnected();
            return connected;
        } catch (Exception e) {
            Log.e("Connectivity Exception", e.getMessage());
        }
        return connected;
    }


    /**
     * Creates and starts a countdown ticking once per second; the TextView passed in decides the
     * label and whether onFinish also hides the code entry.
     */
    void startTimer(int time, final TextView tv_timer) {
        cTimer = new CountDownTimer(time, DateUtils.SECOND_IN_MILLIS) {
            // Shows whole seconds left by integer division; 42500 ms remaining shows 42. The
            // button gets the wait label, any other TextView the resend label.
            public void onTick(long millisUntilFinished) {
                if (tv_timer == btn_submit) {
                    tv_timer.setText(String.format(Locale.getDefault(), "%d ثانیه صبر کنید...", millisUntilFinished / DateUtils.SECOND_IN_MILLIS));
                } else {
                    tv_timer.setText(String.format(Locale.getDefault(), "%d ثانیه تا تقاضای مجدد ", millisUntilFinished / DateUtils.SECOND_IN_MILLIS));
                }
            }

            // Returns the mobile section to request mode: enables the number field and button,
            // resets btn_state to 0, clears result_tv and sets the resend label. When the timer
            // drove verify_time, it also hides that view and clears and hides the code entry.
            public void onFinish() {
                mobile_et.setTextColor(Color.parseColor("#4b4b4b"));
                btn_submit.setEnabled(true);
                mobile_et.setEnabled(true);
                btn_state = 0;
                result_tv.setText("");
                btn_submit.setText("دریافت مجدد کد فعالسازی");
                if (tv_timer != btn_submit) {
                    tv_timer.setVisibility(View.GONE);
                    otp_view.setText("");
                    otp_view.setVisibility(View.GONE);
                }
            }
        };
        cTimer.start();
    }

    //cancel timer
    void cancelTimer() {
        // cTimer is null until the first startTimer call; cancel stops further ticks and onFinish
        // is not called.
        if (cTimer != null)
            cTimer.cancel();
    }

    // send request to send code to mobile no
    private void verify_mobile(String mobile_st, String user_id) {
        // Posts the verify_mobile command with the international number; a successful reply
        // switches the button to code mode and locks the number field.
        ApiAccess apiAccess = new ApiAccess(getContext());
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("command", "verify_mobile");
        hashMap.put("mobile", mobile_st);
        hashMap.put("user_id", user_id);
        apiAccess.makeHttpRequest("https://app-server.example/api/v3/api.php", "POST", hashMap, jObj -> {
            // Detached-fragment guard for the code request reply.
            if (!isAdded()) return;
            try {
                Log.e("response_verify_mobile", String.valueOf(jObj));
                if (jObj.getInt("success") == 1) {
                    btn_state = 1;
                    btn_submit.setText("ثبت کد فعالسازی");
                    mobile_et.setEnabled(false);
                    mobile_et.setTextColor(Color.parseColor("#afafaf"));
                    // Status 1 swaps the 60-second button countdown for a 30-second one in
                    // verify_time, shows the code entry and re-enables the button; any other
                    // status only shows a toast, leaving the 60-second timer to restore request
                    // mode in its onFinish.
                    if (jObj.getInt("status") == 1) {
                        cancelTimer();
                        otp_view.setVisibility(View.VISIBLE);
                        verify_time.setVisibility(View.VISIBLE);
                        startTimer(30000, verify_time);
                        btn_submit.setEnabled(true);
                    } else
                        Toast.makeText(getActivity(), "کاربری با این مشخصات وجود ندارد.", Toast.LENGTH_SHORT).show();
                } else {
                    // A reply with success not equal to 1 re-enables the number field and button
                    // with the request label and stops the countdown; btn_state stays 0 because
                    // only a successful reply sets it.
                    Toast.makeText(getActivity(), "خطایی رخ داد، دوباره تلاش کنید.", Toast.LENGTH_SHORT).show();
                    btn_submit.setEnabled(true);
                    btn_submit.setText("دریافت کد فعالسازی");
                    mobile_et.setEnabled(true);
                    mobile_et.setTextColor(Color.parseColor("#4b4b4b"));
                    cancelTimer();
                }
            } catch (Exception ignored) {

            }
        });
    }

    // send otp code for verified number
    private void verify_user(String code, String user_id) {
        // Posts the verify_act_code command with the four-digit code; statuses 0, 2 and 3 write
        // failure texts into result_tv in one color, and status 1 writes the success text in
        // another.
        ApiAccess apiAccess = new ApiAccess(getContext());
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("command", "verify_act_code");
        hashMap.put("activation_code", code);
        hashMap.put("user_id", user_id);
        apiAccess.makeHttpRequest("https://app-server.example/api/v3/api.php", "POST", hashMap, jObj -> {
            // Detached-fragment guard for the code check reply.
            if (!isAdded()) return;
            try {
                Log.e("response_verify_act", String.valueOf(jObj));
                if (jObj.getInt("success") == 1) {
                    switch (jObj.getInt("status")) {
                        case 0:
                            result_tv.setText("اطلاعات صحیح نیست.\n دوباره تلاش کنید و یا با پشتیبانی تماس بگیرید.");
                            result_tv.setTextColor(Color.parseColor("#D7373F"));
                            break;
                        case 1:
                            result_tv.setText("شماره موبایل شما با موفقیت تایید شد.");
                            result_tv.setTextColor(Color.parseColor("#26D381"));
                            // Hides the verification box and stops the countdown, so onFinish
                            // never runs to bring the request controls back.
                            ll_box.setVisibility(View.GONE);
                            cancelTimer();
                            SharedPreferences.Editor editor = setting.edit();
                            // Promotes the staged "mobile_num" to "mobile_number" and records
                            // mobile_ver_st as the int 1, so the next opening pre-fills the
                            // verified number.
                            editor.putString("mobile_number", setting.getString("mobile_num", ""));
                            editor.putInt("mobile_ver_st", 1);
                            editor.apply();
                            break;
                        case 2:
                            result_tv.setText("کد فعالسازی 5 دقیقه اعتبار دارد و این کد منقضی شده است.\n دوباره تلاش کنید.");
                            result_tv.setTextColor(Color.parseColor("#D7373F"));
                            break;
                        case 3:
                            result_tv.setText("کد فعالسازی اشتباه است،\n دوباره تلاش کنید.");
                            result_tv.setTextColor(Color.parseColor("#D7373F"));
                            break;
                    }
                } else {
                    // A reply with success not equal to 1 shows a toast, re-enables the button and
                    // number field with the request label, and stops the countdown.
                    Toast.makeText(getActivity(), "خطایی رخ داد، دوباره تلاش کنید.", Toast.LENGTH_SHORT).show();
                    btn_submit.setEnabled(true);
                    btn_submit.setText("دریافت کد فعالسازی");
                    mobile_et.setEnabled(true);
                    mobile_et.setTextColor(Color.parseColor("#4b4b4b"));
                    cancelTimer();
                }
            } catch (Exception ignored) {

            }
        });
    }
}
