/*
 * Shows the result of an email sign-up attempt in a dialog. The email and a state code travel
 * through the argument bundle built by newInstance. onCreateView inflates the layout, finds its
 * views through init, and then picks the image, title and description for the state. onStart sizes
 * the window and makes it cancelable. The OK button only closes the dialog.
 */
package com.MiroVan.xe_app.settings.login_signup;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.MiroVan.xe_app.R;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Objects;

public class ActEmailSent extends DialogFragment {
    private View view;
    private TextView email_add;
    private Button ok;
    private ImageView image;
    private TextView title, description;

    private String email;
    private int state;

    private SharedPreferences setting;
    private SharedPreferences last_update_time_pref;
    private ArrayList<String> arrayList;
    private String notif_currency;
    private boolean abt = true;

    /**
     * Use this factory to create the dialog, because onCreateView reads both values back with
     * getArguments(). A fragment built any other way has null arguments, so that read would throw.
     */
    public static ActEmailSent newInstance(String email, int state) {

        Bundle args = new Bundle();
        args.putString("email", email);
        args.putInt("state", state);
        ActEmailSent fragment = new ActEmailSent();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();

        // getDialog() is null when the fragment is embedded as a plain view rather than shown as a
        // dialog, and then there is no window to style.
        if (getDialog() == null)
            return;

        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // An alpha of 45 out of 255 is about 18% opaque, which gives a faint teal tint behind the
        // content.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.argb(45, 30, 150,
                150)));

        getDialog().setCanceledOnTouchOutside(true);

        getDialog().setCancelable(true);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle only takes effect before the dialog is created, which is why it is called here
        // and not in onCreateView.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FullscreenTheme_b);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.act_email_sent_dialog, container, false);

        // init must run after view is assigned, because every lookup searches the inflated layout.
        init();

        email = getArguments().getString("email");
        // A state other than 0, 1 or 2 matches no branch below, so the layout's default image and
        // texts stay in place.
        state = getArguments().getInt("state");

        email_add.setText(email);

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismissAllowingStateLoss still closes the dialog after the host has saved its
                // state, where dismiss would throw.
                ActEmailSent.this.dismissAllowingStateLoss();
            }
        });

        // state: 0 = activation email sent, 1 = email already registered, 2 = sign-up error
        if (state == 0){
            // requireNonNull fails fast if the fragment has no context yet, rather than handing
            // Glide a null.
            Glide.with(Objects.requireNonNull(getContext())).load(R.drawable.email_sent).into(image);
            title.setText("تایید ایمیل فعالسازی");
            description.setText("ایمیلی حاوی یک لینک به آدرس بالا ارسال شد. شاید لازم باشد پوشه spam را نیز بررسی کنید.");
        }else if (state == 1){
            Glide.with(Objects.requireNonNull(getContext())).load(R.drawable.email_not_sent).into(image);
            title.setText("آدرس ایمیل تکراری");
            description.setText("این آدرس ایمیل قبلا در نرخ‌نما ثبت شده است، لطفا از قسمت ورود اقدام نمایید.");
        }else if (state == 2){
            Glide.with(Objects.requireNonNull(getContext())).load(R.drawable.email_not_sent).into(image);
            title.setText("خطایی رخ داد...");
            // The email line is hidden only in the error case.
            email_add.setVisibility(View.GONE);
            description.setText("خطایی در هنگام ثبت نام رخ داد!\n لطفا دوباره تلاش کنید.");
        }


        return view;
    }

    private void init(){
        email_add = view.findViewById(R.id.email);
        ok = view.findViewById(R.id.ok);
        image = view.findViewById(R.id.image);
        title = view.findViewById(R.id.title);
        description = view.findViewById(R.id.description);
    }
}
