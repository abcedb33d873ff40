/*
 * A bottom sheet for choosing one of four transaction sort orders, each shown as a row with a
 * switch. A click on a row or on its switch runs the same function, which checks that switch only
 * and sets sort to a fixed string. Submit posts that string as a TransactionsSort on the default
 * EventBus and saves it under "TransactionSort". onCreateView reads this key back to check the
 * matching switch. Between onStart and onStop the sheet also listens for
 * TransactionsSortDelete_BotShtBus, which resets the selection to the default order.
 */
package com.MiroVan.xe_app.settings.transactions;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.MiroVan.xe_app.R;
import com.MiroVan.xe_app.eventbus.TransactionsSort;
import com.MiroVan.xe_app.eventbus.TransactionsSortDelete_BotShtBus;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BotShtTransactionsSort extends BottomSheetDialogFragment {
	private RelativeLayout sort_up_rl, sort_down_rl, sort_up_date_rl, sort_down_date_rl;
	private Switch swch_sort_up, swch_sort_down, swch_sort_up_date, swch_sort_down_date;
	private View view;
	private TextView btn_cancel, btn_submit;
	private SharedPreferences setting;
	/**
	 * Holds one of the four fixed strings; the same literals are compared in onCreateView,
	 * assigned by the four functions, saved and posted.
	 */
	private String sort;
	
	static BotShtTransactionsSort newInstance() {
		return new BotShtTransactionsSort();
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		// The sheet opens fully expanded as soon as it is shown.
		BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
		dialog.setOnShowListener(dialogInterface -> {
			BottomSheetDialog d = (BottomSheetDialog) dialogInterface;
			FrameLayout bottomSheet = d.findViewById(com.google.android.material.R.id.design_bottom_sheet);
			BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
		});
		return dialog;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		view = inflater.inflate(R.layout.bot_sht_transactions_sort, container, false);
		
		init();
		
		// The default literal is the one sort_up_date_fun assigns, so with nothing saved
		// swch_sort_up_date is checked. A saved value matching no case checks no switch, yet sort
		// keeps it and submit posts it again.
		sort = setting.getString("TransactionSort", "\u062c\u062f\u06cc\u062f\u062a\u0631\u06cc\u0646");
		Log.e("TransactionSort", sort);
		
		switch (sort) {
			case "\u0642\u062f\u06cc\u0645\u06cc \u062a\u0631\u06cc\u0646":
				swch_sort_down_date.setChecked(true);
				break;
			case "\u0628\u0627\u0644\u0627\u062a\u0631\u06cc\u0646 \u0645\u0628\u0644\u063a":
				swch_sort_up.setChecked(true);
				break;
			case "\u062c\u062f\u06cc\u062f\u062a\u0631\u06cc\u0646":
				swch_sort_up_date.setChecked(true);
				break;
			case "\u067e\u0627\u06cc\u06cc\u0646 \u062a\u0631\u06cc\u0646 \u0645\u0628\u0644\u063a":
				swch_sort_down.setChecked(true);
				break;
		}
		// Rows and switches share handlers. A Switch toggles itself on click, so each handler
		// resets all four states; clicking the checked switch leaves it checked.
		sort_up_rl.setOnClickListener(v -> sort_up_fun());
		
		sort_down_rl.setOnClickListener(v -> sort_down_fun());
		
		sort_up_date_rl.setOnClickListener(v -> sort_up_date_fun());
		
		sort_down_date_rl.setOnClickListener(v -> sort_down_date_fun());
		
		swch_sort_up.setOnClickListener(v -> sort_up_fun());
		
		swch_sort_down.setOnClickListener(v -> sort_down_fun());
		
		swch_sort_up_date.setOnClickListener(v -> sort_up_date_fun());
		
		swch_sort_down_date.setOnClickListener(v -> sort_down_date_fun());
		
		btn_submit.setOnClickListener(v -> {
			// Only submit posts and saves; picking a row changes sort alone.
			EventBus.getDefault().post(new TransactionsSort(sort));
			SharedPreferences.Editor editor = setting.edit();
			editor.putString("TransactionSort", sort);
			editor.apply();
			
			dismissAllowingStateLoss();
		});
		
		// Cancel drops the pick without saving; the next opening reads the stored value again.
		btn_cancel.setOnClickListener(v -> dismissAllowingStateLoss());
		return view;
	}
	
	/**
	 * Each of the four functions checks one switch and unchecks the other three, so exactly one
	 * stays checked.
	 */
	private void sort_down_date_fun() {
		swch_sort_up.setChecked(false);
		swch_sort_down.setChecked(false);
		swch_sort_up_date.setChecked(false);
		swch_sort_down_date.setChecked(true);
		sort = "\u0642\u062f\u06cc\u0645\u06cc \u062a\u0631\u06cc\u0646";
	}
	
	private void sort_up_date_fun() {
		swch_sort_up.setChecked(false);
		swch_sort_down.setChecked(false);
		swch_sort_up_date.setChecked(true);
		swch_sort_down_date.setChecked(false);
		sort = "\u062c\u062f\u06cc\u062f\u062a\u0631\u06cc\u0646";
	}
	
	private void sort_down_fun() {
		swch_sort_up.setChecked(false);
		swch_sort_down.setChecked(true);
		swch_sort_up_date.setChecked(false);
		swch_sort_down_date.setChecked(false);
		sort = "\u067e\u0627\u06cc\u06cc\u0646 \u062a\u0631\u06cc\u0646 \u0645\u0628\u0644\u063a";
	}
	
	private void sort_up_fun() {
		swch_sort_up.setChecked(true);
		swch_sort_down.setChecked(false);
		swch_sort_up_date.setChecked(false);
		swch_sort_down_date.setChecked(false);
		sort = "\u0628\u0627\u0644\u0627\u062a\u0631\u06cc\u0646 \u0645\u0628\u0644\u063a";
	}
	
	private void init() {
		sort_up_rl = view.findViewById(R.id.sort_up_rl);
		sort_down_rl = view.findViewById(R.id.sort_down_rl);
		sort_up_date_rl = view.findViewById(R.id.sort_up_date_rl);
		sort_down_date_rl = view.findViewById(R.id.sort_down_date_rl);
		swch_sort_up = view.findViewById(R.id.swch_sort_up);
		swch_sort_down = view.findViewById(R.id.swch_sort_down);
		swch_sort_up_date = view.findViewById(R.id.swch_sort_up_date);
		swch_sort_down_date = view.findViewById(R.id.swch_sort_down_date);
		btn_cancel = view.findViewById(R.id.btn_cancel);
		btn_submit = view.findViewById(R.id.btn_submit);
		setting = PreferenceManager.getDefaultSharedPreferences(getContext());
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(TransactionsSortDelete_BotShtBus bus) {
		sort_up_date_fun();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Registered only while started, so events arriving after onStop do not reach a sheet
		// whose views may be gone.
		EventBus.getDefault().register(this);
	}
	
	@Override
	public void onStop() {
		EventBus.getDefault().unregister(this);
		super.onStop();
	}
}
