/*
 * Presents a bottom sheet of attachment choices that opens fully expanded. Tapping the transaction
 * or picture row posts a BotShtAttachBus with "transaction" or "image" on the default EventBus and
 * closes the sheet, leaving the subscriber to act on it. The transaction row is hidden when no
 * user id is saved. Either row is also hidden when its flag in the local remote-config post table
 * is "-1".
 */
package com.MiroVan.xe_app.settings.support;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.MiroVan.xe_app.R;
import com.MiroVan.xe_app.eventbus.BotShtAttachBus;
import com.MiroVan.xe_app.remote_config.database_remote;
import com.MiroVan.xe_app.remote_config.datamodelRemote;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import org.greenrobot.eventbus.EventBus;

public class BotShtAttach extends BottomSheetDialogFragment {
    private View view;
    private RelativeLayout rl_trans,rl_pdf,rl_pic,rl_word;

    private SharedPreferences setting;
    private String user_id = "-1";

    static BotShtAttach newInstance() {
        return new BotShtAttach();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // The super dialog is a BottomSheetDialog, so the cast holds. Expanding in the show
        // listener runs after the sheet view exists, so the sheet opens at full height instead of
        // peeking.
        BottomSheetDialog d = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        d.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                BottomSheetDialog d = (BottomSheetDialog) dialog;
                FrameLayout bottomSheet = d.findViewById(R.id.design_bottom_sheet);
                BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });
        return d;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.bot_sht_attach, container, false);
        // init must run first, because it binds the rows and loads user_id, which is still "-1"
        // before it runs and is read by the check below.
        init();

        // "-1" is the preference default, meaning no user id was saved, so the transaction option
        // is hidden.
        if (user_id.equals("-1")) {
            rl_trans.setVisibility(View.GONE);
        }

        rl_trans.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new BotShtAttachBus("transaction"));
                // Posting comes before dismissing, and dismissAllowingStateLoss lets the sheet
                // close even if the host state has already been saved.
                dismissAllowingStateLoss();
            }
        });

        rl_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new BotShtAttachBus("image"));
                dismissAllowingStateLoss();
            }
        });

        //get the attach option flags from the post table
        database_remote db = new database_remote(getContext());
        // Each flag is read from the post table by key, and only the exact value "-1" hides its
        // row. Since both checks only hide, the transaction row stays hidden if either the user
        // check or its flag hides it.
        datamodelRemote send_transaction_active = db.listposts_single("send_transaction_active");
        datamodelRemote send_pic_active = db.listposts_single("send_pic_active");
        final String trans_active = send_transaction_active.getValue();
        final String pic_active = send_pic_active.getValue();

        if (trans_active.equals("-1")) {
            rl_trans.setVisibility(View.GONE);
        }
        if (pic_active.equals("-1")) {
            rl_pic.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Binds the two rows in use and reads the saved user id, which defaults to "-1" when none is
     * stored.
     */
    private void init() {
        rl_trans = view.findViewById(R.id.rl_trans);
        rl_pic = view.findViewById(R.id.rl_pic);

        setting = PreferenceManager.getDefaultSharedPreferences(getContext());
        user_id = setting.getString("user_id", "-1");
    }
}
