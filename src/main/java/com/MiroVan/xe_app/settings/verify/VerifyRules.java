/*
 * Shows the verification terms as formatted text. Through EventBus it reports progress step 1 and,
 * when Next is tapped, asks for step 2.
 */
package com.MiroVan.xe_app.settings.verify;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.MiroVan.xe_app.R;
import com.MiroVan.xe_app.eventbus.VerifyAccountBus;
import com.MiroVan.xe_app.eventbus.VerifyProgressBus;

import org.greenrobot.eventbus.EventBus;

/**
 * First verification step: shows the terms (R.string.verify_rules); accepting them moves the flow
 * to step 2, the personal information.
 */
public class VerifyRules extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_verify_rules, container, false);

        TextView body = view.findViewById(R.id.body);
        // Html.fromHtml renders the string resource's markup instead of showing its tags.
        body.setText(Html.fromHtml(getString(R.string.verify_rules)));

        view.findViewById(R.id.btn_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fragment does not navigate by itself; whatever subscribes to
                // VerifyAccountBus switches the step.
                EventBus.getDefault().post(new VerifyAccountBus(2));
            }
        });

        // Posted on every view creation, recreation included, so the progress shows step 1
        // whenever this view appears.
        EventBus.getDefault().post(new VerifyProgressBus(1));
        return view;
    }
}
