/*
 * Bottom sheet that shows a help text chosen by an id. The text is read from a local remote-config
 * table when that table exists. Otherwise built-in HTML is used. The sheet opens fully expanded,
 * and its body is rendered as HTML in a scrollable text view.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.MiroVan.xe_app.R;
import com.MiroVan.xe_app.remote_config.database_remote;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.Objects;

public class BotShtVerifyHelp extends BottomSheetDialogFragment {

    private View view;

    private SharedPreferences setting;

    private TextView body_tv;
    private RelativeLayout rl_pic,rl_pdf,rl_word,rl_trans;

    /**
     * The id becomes part of a lookup key, so callers must pass one that has a matching stored
     * post.
     */
    public static BotShtVerifyHelp newInstance(String help_id) {
        BotShtVerifyHelp fragment = new BotShtVerifyHelp();
        Bundle args = new Bundle();
        args.putString("help_id", help_id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);

        // Setting STATE_EXPANDED on show skips the sheet's half-open peek state.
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

        init();

        String help_body;
        String legacy_body;

        database_remote database_remote = new database_remote(this.getContext());
        // When the posts table exists, both the newer and the older rendering paths get the same
        // stored text.
        if (database_remote.exists_post_tbl()){
            //Get Data From Database
            Objects.requireNonNull(this.getArguments());

            // The key is "verify_help_" plus the id, e.g. "contact" gives "verify_help_contact".
            help_body = database_remote.listposts_single("verify_help_"+this.getArguments().getString("help_id")).getValue();
            legacy_body = help_body;
        }
        else {
            // Without the table, devices on API 24 and newer show this fixed Persian text.
            help_body = "<h2>احراز هویت</h2><br>" +
                    "<p>احراز هویت تعیین میکند که تمامی مبالغ پرداختی حساب های شخصی شما با مسئولیت خودتان انجام میشود، و هرگونه سوء استفاده احتمالی در فرایند سفارش از صرافی نمونه و جابجایی پول اشخاص دیگر از طریق حساب متعلق به شما بر عهده خودتان است، و صرافی نمونه هیچ گونه مسئولیتی در این زمینه بر عهده ندارد</p>";
            // Devices older than API 24 get only this placeholder markup.
            legacy_body = "<h2>Title</h2><br>" +
                    "<p>Description here</p>";
        }

        // Picks help_body or legacy_body by the device's API level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            body_tv.setText(Html.fromHtml(help_body, Html.FROM_HTML_MODE_COMPACT));
        } else {
            //noinspection deprecation
            body_tv.setText(Html.fromHtml(legacy_body));
        }

        return view;
    }

    private void init() {

        body_tv = view.findViewById(R.id.body);
        body_tv.setMovementMethod(new ScrollingMovementMethod());

    }
}
