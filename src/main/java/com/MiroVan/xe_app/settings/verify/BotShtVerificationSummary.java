/*
 * Bottom sheet that shows an HTML string passed in by the caller. newInstance stores the text in
 * the fragment arguments. onCreateDialog forces the sheet to open fully expanded, and onCreateView
 * renders the stored HTML into a scrollable text view. It reuses the same layout as the help
 * sheet.
 */
package com.MiroVan.xe_app.settings.verify;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.MiroVan.xe_app.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.Objects;

public class BotShtVerificationSummary extends BottomSheetDialogFragment {

    private View view;

    private SharedPreferences setting;

    private TextView body_tv;

    /**
     * Keeping the text in arguments lets it survive when the fragment is recreated.
     */
    public static BotShtVerificationSummary newInstance(String edits) {
        BotShtVerificationSummary fragment = new BotShtVerificationSummary();
        Bundle args = new Bundle();
        args.putString("edits", edits);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);

        // The sheet view exists only once the dialog is showing, so expansion is set in the show
        // listener instead of here.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                BottomSheetDialog d = (BottomSheetDialog) dialogInterface;

                FrameLayout bottomSheet = d.findViewById(R.id.design_bottom_sheet);
                BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.bot_sht_verify_help, container, false);

        // init must run before the text is set, because it assigns body_tv.
        init();

        // Throws NullPointerException if the fragment was not created through newInstance.
        Objects.requireNonNull(this.getArguments());
        String edits = this.getArguments().getString("edits");

        // API 24 and newer take a flags argument, and compact mode puts less spacing between block
        // elements; older versions use the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            body_tv.setText(Html.fromHtml(edits, Html.FROM_HTML_MODE_COMPACT));
        } else {
            //noinspection deprecation
            body_tv.setText(Html.fromHtml(edits));
        }

        return view;
    }

    private void init() {

        body_tv = view.findViewById(R.id.body);
        // A ScrollingMovementMethod lets the TextView scroll long text on its own.
        body_tv.setMovementMethod(new ScrollingMovementMethod());

    }
}
