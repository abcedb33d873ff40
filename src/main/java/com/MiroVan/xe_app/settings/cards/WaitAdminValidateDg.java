/*
 * Shows a full-width dialog whose title and body are HTML text, which is read from the local post
 * table kept by database_remote. The "state" argument chooses which pair of entries to read.
 * newInstance stores that state in the fragment arguments. onCreate sets the style, and
 * onCreateView inflates the layout, binds the views through init and fills in the text. onStart
 * sizes and tints the window once the dialog exists, and the ok button only dismisses.
 */
package com.MiroVan.xe_app.settings.cards;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.MiroVan.xe_app.R;
import com.MiroVan.xe_app.remote_config.database_remote;

import java.util.Objects;

public class WaitAdminValidateDg extends DialogFragment {
    private View view;
    private TextView ok;
    private TextView title;
    private TextView description;

    /**
     * The state travels in the arguments bundle so it survives fragment recreation; only "add" and
     * "edit" select entries.
     */
    public static WaitAdminValidateDg newInstance(String state){
        WaitAdminValidateDg frag = new WaitAdminValidateDg();
        Bundle bundle = new Bundle();
        bundle.putString("state", state);
        frag.setArguments(bundle);
        return frag;
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog() is null when the fragment is shown as an embedded view rather than as a
        // dialog, so the window calls are skipped.
        if (getDialog() == null) {
            return;}
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Alpha 45 of 255 leaves the tinted background mostly transparent.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.argb(45, 30, 150, 150)));
        getDialog().setCanceledOnTouchOutside(true);
        getDialog().setCancelable(true);}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set here, before the dialog is created, or it has no effect.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FullscreenTheme_b);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.wait_admin_validate_dg, container, false);
        // init must run first, because ok, title and description stay null until it binds them.
        init();
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This call does not throw if the host's state has already been saved.
                dismissAllowingStateLoss();
            }
        });
        Bundle bundle = getArguments();
        // Java asserts are normally disabled on Android, so missing arguments surface later as a
        // NullPointerException.
        assert bundle != null;
        String state = bundle.getString("state");
        assert state != null;

        // Any other state keeps these empty, so both views show blank text.
        String dsc="";
        String ttl="";

        database_remote db = new database_remote(getContext());
        // Without the post table, both views fall back to the wallet_not_registered resource.
        if (db.exists_post_tbl()){
            if (state.equals("add")){
                dsc = db.listposts_single("WaitAdminValidateDg_desc").getValue();
                ttl= db.listposts_single("WaitAdminValidateDg_title").getValue();
            }else if (state.equals("edit")){
                dsc = db.listposts_single("WaitAdminValidateDg_edit_desc").getValue();
                ttl= db.listposts_single("WaitAdminValidateDg_edit_title").getValue();
            }
            // The two-argument fromHtml exists only from API 24; older devices use the
            // single-argument form.
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
                description.setText(Html.fromHtml(dsc,Html.FROM_HTML_MODE_COMPACT));}
            else {
                description.setText(Html.fromHtml(dsc));
            }
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
                title.setText(Html.fromHtml(ttl,Html.FROM_HTML_MODE_COMPACT));}
            else {
                title.setText(Html.fromHtml(ttl));
            }
        }else {
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
                description.setText(Html.fromHtml(getResources().getString(R.string.wallet_not_registered),Html.FROM_HTML_MODE_COMPACT));
            } else {
                description.setText(Html.fromHtml(getResources().getString(R.string.wallet_not_registered)));
            }
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
                title.setText(Html.fromHtml(getResources().getString(R.string.wallet_not_registered),Html.FROM_HTML_MODE_COMPACT));
            } else {
                title.setText(Html.fromHtml(getResources().getString(R.string.wallet_not_registered)));
            }
        }



        return view;
    }

    /**
     * Resolves the views from the inflated layout, so it needs view to be assigned first.
     */
    private void init(){
        ok = view.findViewById(R.id.ok);
        title = view.findViewById(R.id.title);
        description = view.findViewById(R.id.description);

    }
}
