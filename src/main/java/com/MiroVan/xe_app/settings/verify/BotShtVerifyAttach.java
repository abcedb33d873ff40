/*
 * Bottom sheet offering two ways to attach a picture. Each option posts a BotShtVerifyAttachBus
 * event on the default EventBus, carrying the tapped row's id as a string, and then closes the
 * sheet. Whoever subscribes to that event does the actual picking. The sheet opens fully expanded
 * once shown.
 */
package com.MiroVan.xe_app.settings.verify;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.MiroVan.xe_app.R;
import com.MiroVan.xe_app.eventbus.BotShtVerifyAttachBus;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import org.greenrobot.eventbus.EventBus;

public class BotShtVerifyAttach extends BottomSheetDialogFragment {

    private View view;

    private SharedPreferences setting;

    private RelativeLayout rl_pic,rl_pic_cam;

    /**
     * Package-private, so only classes in this package can build the sheet with its arguments.
     */
    static BotShtVerifyAttach newInstance(String from) {
        BotShtVerifyAttach fragment = new BotShtVerifyAttach();
        Bundle args = new Bundle();
        args.putString("from", from);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);

        // Expansion waits for the show callback, when the sheet's FrameLayout is present in the
        // dialog.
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

        view = inflater.inflate(R.layout.bot_sht_verify_attach, container, false);

        init();

        // getArguments returns null unless the fragment came from newInstance, so this call would
        // throw.
        String from = getArguments().getString("from");

        rl_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Subscribers tell the options apart by the strings "rl_pic" and "rl_pic_cam".
                EventBus.getDefault().post(new BotShtVerifyAttachBus("rl_pic"));
                // Allowing state loss avoids an IllegalStateException if the tap arrives after the
                // host has saved its state.
                BotShtVerifyAttach.this.dismissAllowingStateLoss();
            }
        });

        rl_pic_cam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new BotShtVerifyAttachBus("rl_pic_cam"));
                BotShtVerifyAttach.this.dismissAllowingStateLoss();
            }
        });

        return view;
    }

    private void init() {

        rl_pic = view.findViewById(R.id.rl_pic);
        rl_pic_cam = view.findViewById(R.id.rl_pic_cam);

    }
}
