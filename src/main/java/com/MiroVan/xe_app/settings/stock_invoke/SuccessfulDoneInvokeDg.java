/*
 * Shows a success dialog with an animated GIF and one button that closes it; callers get an
 * instance through newInstance.
 */
package com.MiroVan.xe_app.settings.stock_invoke;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;

import com.MiroVan.xe_app.R;
import com.bumptech.glide.Glide;

import java.util.Objects;

public class SuccessfulDoneInvokeDg extends DialogFragment {
    private View view;
    private ImageView img;

    static SuccessfulDoneInvokeDg newInstance() {
        return new SuccessfulDoneInvokeDg();
    }

    @Override
    public void onStart() {
        super.onStart();

        // The window is only reachable once a dialog exists, so the sizing below is skipped when
        // there is none.
        if (getDialog() == null) {
            return;
        }

        // The dialog takes full width with height fitted to content, over a translucent teal
        // backdrop at alpha 45 of 255, and a tap outside or the back button dismisses it.
        getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.argb(45, 30, 150, 150)));
        getDialog().setCanceledOnTouchOutside(true);
        getDialog().setCancelable(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.FullscreenTheme_b);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.seccessful_done_invoke_dialog, container, false);
        img = view.findViewById(R.id.img);
        final Button submit = view.findViewById(R.id.submit);

        Glide.with(Objects.requireNonNull(getContext())).asGif().load(R.drawable.success).fitCenter().into(img);

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses even after state has been saved, so a late tap does not throw
                // IllegalStateException.
                dismissAllowingStateLoss();
            }
        });

        return view;
    }
}
