/*
 * Shows a help image in a dialog that fills the screen width and is shorter than the screen. The
 * dialog closes when the user taps either of two close areas or anywhere outside it. newInstance
 * is the factory that puts quiz_id into the fragment arguments. The window size and background can
 * only be set in onStart, because the dialog window exists by then.
 */
package com.MiroVan.xe_app.home.help;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.MiroVan.xe_app.R;
import com.bumptech.glide.Glide;

public class AzmoonStates extends DialogFragment {
    View view;
    private ImageView dialog_imageview;

    public static AzmoonStates newInstance(String quiz_id) {
        AzmoonStates f = new AzmoonStates();
        Bundle args = new Bundle();
        args.putString("quiz_id", quiz_id);
        f.setArguments(args);
        return f;
    }

    /**
     * Dialog height in pixels, worked out in onStart as the screen height minus 230.
     */
    int height_wh = 0;

    @Override
    public void onStart() {
        super.onStart();
        // getDialog returns null when the fragment is not shown as a dialog, and in that case
        // there is no window to size.
        if (getDialog() == null) {
            return;
        }
        Display display = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        // For example, a display 1920 pixels tall gives a dialog height of 1690 pixels.
        height_wh = metrics.heightPixels - 230;
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, height_wh);
        // The background is a translucent teal with alpha 45 out of 255, so the screen underneath
        // stays visible.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.argb(45, 30, 150, 150)));
        // Together with setCancelable, this lets a touch outside the dialog or the back key close
        // it.
        getDialog().setCanceledOnTouchOutside(true);
        getDialog().setCancelable(true);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NORMAL combined with the AppCompat theme gives the dialog a standard frame that
        // uses the app's theme.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_AppCompat);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.home_help_dg, container, false);
        view.findViewById(R.id.click_out).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        view.findViewById(R.id.click_out_one).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        dialog_imageview = view.findViewById(R.id.dialog_imageview);
        // Glide loads the drawable in the background and places it into the image view once it is
        // decoded.
        Glide.with(getContext()).load(R.drawable.home_help_dg).into(dialog_imageview);
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }
}
