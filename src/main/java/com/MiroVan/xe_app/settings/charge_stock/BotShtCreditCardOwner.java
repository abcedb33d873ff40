/*
 * Shows a bottom sheet that always opens fully expanded and holds a scrollable HTML body. The body
 * is read from the local post table by the content_id argument, with built-in fallback text when
 * the table is absent. Pressing the dismiss button closes the sheet. When content_id is
 * "credit_card_owner_cc", it also posts a WalletChargeCC event on the default EventBus, built from
 * the photo_cc_edit_st and order_id arguments, so a subscriber can continue the wallet flow. The
 * arguments are read both while building the view and again at click time.
 */
package com.MiroVan.xe_app.settings.charge_stock;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.MiroVan.xe_app.R;
import com.MiroVan.xe_app.eventbus.WalletChargeCC;
import com.MiroVan.xe_app.remote_config.database_remote;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.Objects;

import org.greenrobot.eventbus.EventBus;

public class BotShtCreditCardOwner extends BottomSheetDialogFragment {
    private View view;
    private TextView body_tv;
    private Button btn_dismiss;

    /**
     * Only the click handler uses photo_cc_edit_st and order_id, and only when it posts the event.
     */
    public static BotShtCreditCardOwner newInstance(String content_id,int photo_cc_edit_st,String order_id){
        BotShtCreditCardOwner frag = new BotShtCreditCardOwner();
        Bundle bundle = new Bundle();
        bundle.putString("content_id", content_id);
        bundle.putInt("photo_cc_edit_st", photo_cc_edit_st);
        bundle.putString("order_id", order_id);
        frag.setArguments(bundle);
        return frag;
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The cast holds because BottomSheetDialogFragment builds its dialog as a
        // BottomSheetDialog.
        BottomSheetDialog bottomSheetDialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        // The sheet container exists only once the dialog is shown, so expanding it is deferred to
        // this listener; otherwise a tall body would stop at the peek height.
        bottomSheetDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                BottomSheetDialog d = (BottomSheetDialog) dialogInterface;
                // design_bottom_sheet is the Material library's id for the frame that wraps the
                // content.
                FrameLayout bottomSheet = d.findViewById(R.id.design_bottom_sheet);
                BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });
        return bottomSheetDialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.bot_sht_credit_card_owner, container, false);
        init();
        String body="";
        database_remote db = new database_remote(getContext());
        // The content_id given to newInstance is used directly as the post key.
        if (db.exists_post_tbl()){
            Bundle bundle = getArguments();
            assert bundle != null;
            String content_id = bundle.getString("content_id");
            body= db.listposts_single(content_id).getValue();
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
                body_tv.setText(Html.fromHtml(body,Html.FROM_HTML_MODE_COMPACT));}
            else {
                body_tv.setText(Html.fromHtml(body));
            }
        }else {
            // Without the post table, fixed HTML is shown instead.
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
                body_tv.setText(Html.fromHtml("<h2>احراز هویت</h2><br>" +
                        "<p>احراز هویت تعیین میکند که تمامی مبالغ پرداختی حساب های شخصی شما با مسئولیت خودتان انجام میشود، و هرگونه سوء استفاده احتمالی در فرایند سفارش از صرافی نمونه و جابجایی پول اشخاص دیگر از طریق حساب" +
                        " متعلق به شما بر عهده خودتان است، و صرافی نمونه هیچ گونه مسئولیتی در این زمینه بر عهده ندارد</p>",Html.FROM_HTML_MODE_COMPACT));
            } else {
                body_tv.setText(Html.fromHtml("<h2>Title</h2><br><p>Description here</p>"));
            }
        }

        btn_dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
                // The arguments are still readable after dismissal, because they belong to the
                // fragment object.
                Bundle bundle = getArguments();
                assert bundle != null;
                String content_id = bundle.getString("content_id");
                // Objects.equals returns false for a null content_id instead of throwing.
                if (Objects.equals(content_id, "credit_card_owner_cc")) {
                    // The defaults 0 and "" apply if the keys are absent from the arguments.
                    EventBus.getDefault().post(new WalletChargeCC(getArguments().getInt("photo_cc_edit_st", 0),
                            getArguments().getString("order_id", "")));
                }
            }
        });
        return view;
    }
    private void init(){
        body_tv = view.findViewById(R.id.body);
        // Lets the TextView scroll a long body on its own, without a surrounding ScrollView.
        body_tv.setMovementMethod(new ScrollingMovementMethod());
        btn_dismiss = view.findViewById(R.id.btn_dismiss);
    }
}
