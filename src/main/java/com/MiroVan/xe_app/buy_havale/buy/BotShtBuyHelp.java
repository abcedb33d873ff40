/*
 * Shows an HTML help text in a bottom sheet, chosen by a help id passed in when the sheet is
 * created. newInstance stores the id in the fragment arguments. onCreateDialog makes the sheet
 * open fully expanded. onCreateView inflates the layout, then reads the post named "help_" plus
 * the id from the remote config database when its post table exists, or shows fixed built-in text
 * when it does not. On API 24 and above the HTML is rendered with line-break separator flags.
 */
package com.MiroVan.xe_app.buy_havale.buy;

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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.MiroVan.xe_app.R;
import com.MiroVan.xe_app.remote_config.database_remote;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.Objects;

public class BotShtBuyHelp extends BottomSheetDialogFragment
{
    /**
     * Inflated root view; it must be set before init runs, because init looks up the body view
     * inside it.
     */
    private View view;
    private TextView body_tv;
    private SharedPreferences setting;

    /**
     * The id travels in the arguments so it survives fragment recreation; onCreateView reads it
     * through requireNonNull, so an instance built without this factory throws there.
     */
    public static BotShtBuyHelp newInstance(String help_id) {
        BotShtBuyHelp f = new BotShtBuyHelp();
        Bundle b = new Bundle();
        b.putString("help_id", help_id);
        f.setArguments(b);
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        BottomSheetDialog d = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        // The listener runs once the dialog is shown, when the sheet container exists; expanding
        // it then opens the sheet at full height instead of the default peek height.
        d.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                BottomSheetDialog d = (BottomSheetDialog) dialog;

                // design_bottom_sheet is the Material library's id for the container that holds
                // this fragment's view.
                FrameLayout bottomSheet = d.findViewById(R.id.design_bottom_sheet);
                BottomSheetBehavior.from(bottomSheet)
                        .setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });
        return d;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        view = inflater.inflate(R.layout.bot_sht_verify_help, container, false);
        init();

        database_remote db_remote = new database_remote(getContext());
        // The remote post is queried only when its table exists; otherwise the fixed text below is
        // shown.
        if(db_remote.exists_post_tbl())
        {
            String help_id = Objects.requireNonNull(getArguments()).getString("help_id");
            // For example, help_id "verify" reads the post named "help_verify".
            String body = db_remote.listposts_single("help_" + help_id).getValue();
            // The flag-taking fromHtml overload exists only from API 24, so older devices use the
            // single-argument form.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                body_tv.setText(Html.fromHtml(body, Html.FROM_HTML_MODE_COMPACT | Html.FROM_HTML_SEPARATOR_LINE_BREAK_HEADING | Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST | Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST_ITEM| Html.FROM_HTML_SEPARATOR_LINE_BREAK_PARAGRAPH));
            else
                body_tv.setText(Html.fromHtml(body));
        }
        else
        {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                body_tv.setText(Html.fromHtml("<h2>احراز هویت</h2><br><p>احراز هویت تعیین میکند که تمامی مبالغ پرداختی حساب های شخصی شما با مسئولیت خودتان انجام میشود، و هرگونه سوء استفاده احتمالی در فرایند سفارش از صرافی نمونه و جابجایی پول اشخاص دیگر از طریق حساب متعلق به شما بر عهده خودتان است، و صرافی نمونه هیچ گونه مسئولیتی در این زمینه بر عهده ندارد</p>", Html.FROM_HTML_MODE_COMPACT | Html.FROM_HTML_SEPARATOR_LINE_BREAK_HEADING | Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST | Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST_ITEM | Html.FROM_HTML_SEPARATOR_LINE_BREAK_PARAGRAPH));

            else
                body_tv.setText(Html.fromHtml("<h2>Title</h2><br><p>Description here</p>"));
        }
        return view;
    }

    private void init()
    {
        // ScrollingMovementMethod lets the TextView scroll text that is longer than its own
        // height.
        body_tv = view.findViewById(R.id.body);
        body_tv.setMovementMethod(new ScrollingMovementMethod());

    }
}
