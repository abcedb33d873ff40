/*
 * Success dialog that plays an animated GIF; its button posts SuccessfulDoneBuyDgBus(0) for
 * listeners and then closes. Closing with back or an outside touch dismisses it without posting
 * that event.
 */
package com.MiroVan.xe_app.buy_havale.buy.summary;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;

import com.MiroVan.xe_app.R;
import com.MiroVan.xe_app.eventbus.SuccessfulDoneBuyDgBus;
import com.bumptech.glide.Glide;

import java.util.Objects;

import org.greenrobot.eventbus.EventBus;

public class SuccessfulDoneBuyDg extends DialogFragment {
    private View view;
    private ImageView img;

    static SuccessfulDoneBuyDg newInstance() {
        return new SuccessfulDoneBuyDg();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() == null)
            return;

        // Sized after super.onStart, when the dialog window exists: full width, content height,
        // over a translucent background with alpha 45 of 255.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.argb(45, 30, 150, 150)));

        getDialog().setCanceledOnTouchOutside(true);
        getDialog().setCancelable(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style has to be set before the dialog is created, which is why it is set in
        // onCreate.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FullscreenTheme_b);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.seccessful_done_dialog, container, false);
        img = view.findViewById(R.id.img);
        Button submit = view.findViewById(R.id.submit);

        // asGif plays the drawable as an animation rather than showing a still frame.
        Glide.with(Objects.requireNonNull(getContext())).asGif().load(R.drawable.success).fitCenter().into(img);
        submit.setOnClickListener(v -> {
            EventBus.getDefault().post(new SuccessfulDoneBuyDgBus(0));
            // dismissAllowingStateLoss avoids the exception a plain dismiss throws once the host
            // state is saved.
            dismissAllowingStateLoss();
        });

        return view;
    }

}
