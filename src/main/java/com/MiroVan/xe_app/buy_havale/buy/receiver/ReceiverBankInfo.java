/*
 * Shows a dialog with a receiver's bank name, bank address and BIC, and lets the user confirm or
 * dismiss it. newInstance packs the IBAN, the origin ("from") and the bank fields into the
 * fragment's arguments. onCreateView reads them back, fills the text views and wires both buttons.
 * Confirming posts an event carrying the IBAN, whose type depends on whether the origin was
 * "personal" or "company", and then closes the dialog; any other origin posts nothing but still
 * closes it. onStart sizes and tints the window each time the dialog becomes visible.
 */
package com.MiroVan.xe_app.buy_havale.buy.receiver;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.MiroVan.xe_app.R;
import com.MiroVan.xe_app.eventbus.ReceiverBankInfo_Company;
import com.MiroVan.xe_app.eventbus.ReceiverBankInfo_Personal;

import java.util.Objects;

import org.greenrobot.eventbus.EventBus;

public class ReceiverBankInfo extends DialogFragment {
    private View view;
    private TextView cancel, bic_value, bank_value, address_value;
    private Button submit;

    /**
     * Values go into the arguments bundle, not fields, so the system can restore them when it
     * recreates the fragment; each key here must match the one read in onCreateView.
     */
    static ReceiverBankInfo newInstance(String from, String iban,
                                        String bank, String bank_address, String bic) {
        ReceiverBankInfo fragment = new ReceiverBankInfo();
        // Supply  input as an argument.
        Bundle args = new Bundle();
        args.putString("iban_res", iban);
        args.putString("from", from);
        args.putString("bank", bank);
        args.putString("bank_address", bank_address);
        args.putString("bic", bic);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onStart() {
        super.onStart();
        // getDialog() is null when the fragment is attached as a plain embedded fragment;
        // returning early keeps the window calls below from throwing.
        if (getDialog() == null) {
            return;
        }
        //dialog size
        int dialogWidth = ViewGroup.LayoutParams.MATCH_PARENT; //M: Width of the dialog
        int dialogHeight = ViewGroup.LayoutParams.WRAP_CONTENT; //M: Height of the dialog
        // This is done in onStart because the dialog window only exists after the dialog is
        // created: the dialog takes the full width, and its height follows its content.
        getDialog().getWindow().setLayout(dialogWidth, dialogHeight);
        // An alpha of 45 out of 255 makes the teal backdrop only about 18% opaque.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.argb(45, 30, 150, 150)));
        //M: Set outside touch cancel
        getDialog().setCanceledOnTouchOutside(true);
        //M: Set outside touch/back cancel
        getDialog().setCancelable(true);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style has to be set in onCreate, before the dialog is built, or it has no effect.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FullscreenTheme_b);
    }
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // init() looks up widgets inside this view, so the inflate must come first.
        view = inflater.inflate(R.layout.receiver_bank_info, container, false);
        init();
        //M: get iban & from
        final String from = Objects.requireNonNull(getArguments()).getString("from");
        final String iban_res = getArguments().getString("iban_res");
        bank_value.setText(getArguments().getString("bank"));
        address_value.setText(getArguments().getString("bank_address"));
        bic_value.setText(getArguments().getString("bic"));
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Objects.equals does not throw when "from" is null; for null or any unrecognised
                // value, neither event is posted.
                if (Objects.equals(from, "personal")){
                    EventBus.getDefault().post(new ReceiverBankInfo_Personal(iban_res));
                }
                else if (Objects.equals(from, "company")){
                    EventBus.getDefault().post(new ReceiverBankInfo_Company(iban_res));
                }
                // dismissAllowingStateLoss still closes the dialog after the activity has saved
                // its state, where a plain dismiss would throw.
                dismissAllowingStateLoss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissAllowingStateLoss();
            }
        });
        return view;
    }
    /**
     * Must run after view is inflated; it fetches every widget that onCreateView uses.
     */
    private void init(){
        cancel = view.findViewById(R.id.cancel);
        bic_value = view.findViewById(R.id.bic_value);
        bank_value = view.findViewById(R.id.bank_value);
        address_value = view.findViewById(R.id.address_value);
        submit = view.findViewById(R.id.submit);
    }
}
