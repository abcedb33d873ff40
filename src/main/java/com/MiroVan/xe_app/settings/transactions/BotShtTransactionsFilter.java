/*
 * Bottom sheets for filtering transactions by price and by a date range. The price range comes
 * from a bar chart built from the "prices" argument that newInstance stores. The dates come from a
 * second bottom sheet holding a Persian picker and a standard Android DatePicker. Submit posts a
 * TransactionsFilter on the default EventBus and saves the four bounds to the default
 * SharedPreferences. Delete posts "-1" for every bound and saves "-1" for each. onCreateView reads
 * these saved values back, so the filter survives reopening. onCreateView must call init before
 * initRangeBarEntries and initRangeBar, since both use the lists, views and preferences that init
 * creates.
 */
package com.MiroVan.xe_app.settings.transactions;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.MiroVan.xe_app.R;
import com.MiroVan.xe_app.eventbus.TransactionsFilter;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.jem.fliptabs.FlipTab;
import com.stfalcon.pricerangebar.RangeBarWithChart;
import com.stfalcon.pricerangebar.model.BarEntry;

import ir.smartlab.persiandatepicker.PersianDatePicker;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import kotlin.Unit;

import org.greenrobot.eventbus.EventBus;

public class BotShtTransactionsFilter extends BottomSheetDialogFragment {
	private static final String TAG = "Sample";
	private View view;
	private View dialogView;
	private Button btn_date_start;
	private FlipTab calendar_system;
	private FlipTab time_range_step;
	private PersianDatePicker date_picker;
	private DatePicker date_picker_milady;
	private RangeBarWithChart rangeBar;
	private TextView rangeBarInfo, rangeBarValue;
	private ArrayList<BarEntry> rangeBarEntries;
	private ArrayList<BarEntry> rangeBarEntriesSelected;
	private TextView from_box, to_box, btn_cancel, btn_submit;
	private RelativeLayout delete_filters_rl;
	private SharedPreferences setting;
	/**
	 * Which date picker is shown: 1 for the Persian picker, 2 for the DatePicker; read when a date
	 * is confirmed.
	 */
	private int calender_system_st = 1;
	/**
	 * Which bound the next confirmed date sets: 1 for the start (from_box), 2 for the end
	 * (to_box).
	 */
	private int time_range_step_st = 1;
	private String time_range_start;
	/**
	 * "-1" marks an unset bound, here, in the saved preferences and in the posted event alike.
	 */
	private String price_start = "-1";
	private String price_end = "-1";
	private String time_start = "-1";
	private String time_end = "-1";
	
	/**
	 * The sheet must be built here so that initRangeBarEntries finds the "prices" list; every
	 * entry must parse as a float.
	 */
	static BotShtTransactionsFilter newInstance(ArrayList<String> prices) {
		BotShtTransactionsFilter sheet = new BotShtTransactionsFilter();
		Bundle args = new Bundle();
		args.putStringArrayList("prices", prices);
		sheet.setArguments(args);
		return sheet;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
		// Once shown, the sheet is forced to the expanded state so its whole content is visible at
		// once.
		dialog.setOnShowListener(dialogInterface -> {
			BottomSheetDialog d = (BottomSheetDialog) dialogInterface;
			FrameLayout bottomSheet = d.findViewById(com.google.android.material.R.id.design_bottom_sheet);
			BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
		});
		return dialog;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.bot_sht_transactions_filter_v1, container, false);
		// init reads the inflated view, so it must run after the inflate line.
		init();
		initRangeBarEntries();
		initRangeBar();
		
		// The values saved at the last submit or delete are restored; each key defaults to "-1".
		price_start = setting.getString("price_start", "-1");
		price_end = setting.getString("price_end", "-1");
		time_start = setting.getString("time_start", "-1");
		time_end = setting.getString("time_end", "-1");
		
		//Range Selector---------------------------------------------------------------------------------------------------------------
		if (!price_start.equals("-1")) {
			// onRangeChanged sets price_start, price_end and the label; the two added entries then
			// place the chart's pins at the saved bounds.
			onRangeChanged(price_start, price_end);
			rangeBarEntriesSelected.add(new BarEntry(Float.parseFloat(price_start), 10f));
			rangeBarEntriesSelected.add(new BarEntry(Float.parseFloat(price_end), 10f));
			rangeBar.setSelectedEntries(rangeBarEntriesSelected);
		}
		//------------------------------------------------------------------------------------------------------------------------------
		if (!time_start.equals("-1")) {
			from_box.setText(time_start);
			to_box.setText(time_end);
		}
		
		// The delete row is only shown when a price or time filter was saved.
		if (price_start.equals("-1") && time_start.equals("-1"))
			delete_filters_rl.setVisibility(View.INVISIBLE);
		else
			delete_filters_rl.setVisibility(View.VISIBLE);
		
		from_box.setOnClickListener(view -> {
			// dialogView is one shared instance reused by both boxes and every opening; a view
			// that still has a parent cannot be set as content again, so it is detached first.
			if (dialogView.getParent() != null) {
				((ViewGroup) dialogView.getParent()).removeView(dialogView);
			}
			final BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(getContext());
			mBottomSheetDialog.setContentView(dialogView);
			mBottomSheetDialog.show();
		});
		
		to_box.setOnClickListener(view -> {
			if (dialogView.getParent() != null) {
				((ViewGroup) dialogView.getParent()).removeView(dialogView);
			}
			final BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(getContext());
			mBottomSheetDialog.setContentView(dialogView);
			mBottomSheetDialog.show();
		});
		
		calendar_system.setTabSelectedListener(new FlipTab.TabSelectedListener() {
			@Override
			public void onTabSelected(boolean isLeftTab, String tab) {
				// The chosen tab's label is compared with a fixed string: a match shows the
				// DatePicker and sets mode 2, and any other label shows the Persian picker and
				// sets mode 1.
				if (tab.equals("\u0645\u06cc\u0644\u0627\u062f\u06cc")) {
					date_picker_milady.setVisibility(View.VISIBLE);
					date_picker.setVisibility(View.INVISIBLE);
					calender_system_st = 2;
				} else {
					date_picker_milady.setVisibility(View.INVISIBLE);
					date_picker.setVisibility(View.VISIBLE);
					calender_system_st = 1;
				}
			}
			
			@Override
			public void onTabReselected(boolean isLeftTab, String tab) {
				Log.e("sel_bb:", isLeftTab + ":" + tab);
			}
		});
		
		time_range_step.setTabSelectedListener(new FlipTab.TabSelectedListener() {
			@Override
			public void onTabSelected(boolean isLeftTab, String tab) {
				// A label match selects the start step and shows the calendar tabs; otherwise the
				// end step hides them, so the end date is picked with the calendar chosen for the
				// start.
				if (tab.equals("\u062a\u0627\u0631\u06cc\u062e \u0627\u0628\u062a\u062f\u0627")) {
					calendar_system.setVisibility(View.VISIBLE);
					time_range_step_st = 1;
				} else {
					calendar_system.setVisibility(View.GONE);
					time_range_step_st = 2;
				}
			}
			
			@Override
			public void onTabReselected(boolean isLeftTab, String tab) {
				
			}
		});
		btn_date_start.setOnClickListener(v -> {
			// DatePicker.getMonth() is zero-based, so 1 is added to write March as month 3, as the
			// Persian branch writes its months.
			if (calender_system_st == 1)
				time_range_start = date_picker.getDisplayPersianDate().getPersianYear() + "/" + date_picker.getDisplayPersianDate().getPersianMonth() + "/" + date_picker.getDisplayPersianDate().getPersianDay();
			else
				time_range_start = date_picker_milady.getYear() + "/" + (date_picker_milady.getMonth() + 1) + "/" + date_picker_milady.getDayOfMonth();
			
			// At the start step the date goes only into from_box and the tabs flip toward the end
			// step. time_start and time_end change only at the end step, so confirming a start
			// alone leaves the submitted bounds unchanged.
			if (time_range_step_st == 1) {
				btn_date_start.setText(time_range_start + "  - \u0627\u0646\u062a\u062e\u0627\u0628 \u062a\u0627\u0631\u06cc\u062e \u0627\u0646\u062a\u0647\u0627");
				from_box.setText(time_range_start);
				time_range_step.flipTabs();
			} else {
				btn_date_start.setText(from_box.getText() + " - " + time_range_start);
				to_box.setText(time_range_start);
				// The start is read back from from_box, which holds either the start just picked
				// or the saved time_start.
				time_start = String.valueOf(from_box.getText());
				time_end = time_range_start;
			}
		});
		
		//Buttons---------------------------------------------------------------------------------------------------------------------------
		delete_filters_rl.setOnClickListener(v -> {
			// Clearing posts and saves "-1" for all four bounds, the same values onCreateView
			// treats as no filter.
			EventBus.getDefault().post(new TransactionsFilter("-1", "-1", "-1", "-1"));
			SharedPreferences.Editor editor = setting.edit();
			editor.putString("price_start", "-1");
			editor.putString("price_end", "-1");
			editor.putString("time_start", "-1");
			editor.putString("time_end", "-1");
			editor.apply();
			dismissAllowingStateLoss();
		});
		
		btn_submit.setOnClickListener(v -> {
			// Bounds never set in this session still hold "-1" or their restored value. apply
			// writes the preferences without blocking.
			EventBus.getDefault().post(new TransactionsFilter(price_start, price_end, time_start, time_end));
			SharedPreferences.Editor editor = setting.edit();
			editor.putString("price_start", price_start);
			editor.putString("price_end", price_end);
			editor.putString("time_start", time_start);
			editor.putString("time_end", time_end);
			editor.apply();
			dismissAllowingStateLoss();
		});
		
		// Cancel neither posts nor saves; the next opening rereads the preferences, so edits made
		// here are dropped.
		btn_cancel.setOnClickListener(v -> dismissAllowingStateLoss());
		return view;
	}
	
	private void init() {
		// dialogView holds the calendar controls and is inflated with no parent so it can be
		// placed in the second sheet later; the rest come from view.
		dialogView = getLayoutInflater().inflate(R.layout.bottom_sheet, null, false);
		calendar_system = dialogView.findViewById(R.id.calendar_system);
		time_range_step = dialogView.findViewById(R.id.time_range_step);
		btn_date_start = dialogView.findViewById(R.id.btn_date_start);
		date_picker = dialogView.findViewById(R.id.date_picker);
		date_picker_milady = dialogView.findViewById(R.id.date_picker_milady);
		rangeBar = view.findViewById(R.id.rangeBar);
		rangeBarInfo = view.findViewById(R.id.seekbarAreaInfo);
		rangeBarValue = view.findViewById(R.id.seekbarAreaValue);
		from_box = view.findViewById(R.id.from_box);
		to_box = view.findViewById(R.id.to_box);
		btn_submit = view.findViewById(R.id.btn_submit);
		btn_cancel = view.findViewById(R.id.btn_cancel);
		delete_filters_rl = view.findViewById(R.id.delete_filters_rl);
		rangeBarEntries = new ArrayList<>();
		rangeBarEntriesSelected = new ArrayList<>();
		setting = PreferenceManager.getDefaultSharedPreferences(getContext());
	}
	
	private void initRangeBarEntries() {
		// One bar per price among the orders (x: the price, y: how many orders have it), rising.
		TreeMap<Float, Integer> counts = new TreeMap<>();
		// Equal prices share a key after parsing, e.g. "45", "45", "3000" give bars (45.0, 2) and
		// (3000.0, 1). A price that fails to parse throws NumberFormatException.
		for (String price : getArguments().getStringArrayList("prices")) {
			Integer count = counts.get(Float.parseFloat(price));
			counts.put(Float.parseFloat(price), count == null ? 1 : count + 1);
		}
		for (Map.Entry<Float, Integer> bar : counts.entrySet())
			rangeBarEntries.add(new BarEntry(bar.getKey(), bar.getValue()));
	}
	
	private void initRangeBar() {
		rangeBar.setEntries(rangeBarEntries);
		// The chart calls Kotlin lambdas, so each handler below returns Unit.INSTANCE.
		rangeBar.setOnRangeChanged((leftPinValue, rightPinValue) -> onRangeChanged(leftPinValue, rightPinValue));
		rangeBar.setOnLeftPinChanged((index, leftPinValue) -> onLeftPinChanged(index, leftPinValue));
		rangeBar.setOnRightPinChanged((index, rightPinValue) -> onRightPinChanged(index, rightPinValue));
		rangeBar.setOnSelectedEntriesSizeChanged((size) -> onSelectedRangeEntriesSizeChanged(size));
		rangeBar.setOnSelectedItemsSizeChanged((size) -> onRangeSelectedItemsSizeChanged(size));
		// Bar heights are summed into an int, so fractional heights would be truncated; the total
		// is the number of orders.
		int sum = 0;
		for (BarEntry barEntry : rangeBarEntries) {
			sum += barEntry.getY();
		}
		// The int sum is widened for Float.toString, so three orders show as "3.0".
		rangeBarInfo.setText(getString(R.string.formatter_elements, Float.toString(sum)));
		// Label starts at the full range from the first to the last entry's x, e.g. 45.0 to 3000.0,
		// so entries must be sorted by x and non-empty.
		rangeBarValue.setText(getString(R.string.area_range, Float.toString(rangeBarEntries.get(0).getX()), Float.toString(rangeBarEntries.get(rangeBarEntries.size() - 1).getX())));
	}
	
	/**
	 * Called by the chart when a pin moves, and once from onCreateView to restore saved bounds.
	 * The pin strings are stored as they arrive and become the submitted price bounds.
	 */
	private Unit onRangeChanged(String leftPinValue, String rightPinValue) {
		rangeBarValue.setText(getString(R.string.area_range, leftPinValue, rightPinValue));
		price_start = leftPinValue;
		price_end = rightPinValue;
		return Unit.INSTANCE;
	}
	
	/**
	 * Pin index changes are only logged; the bounds are taken from onRangeChanged.
	 */
	private Unit onLeftPinChanged(Integer index, String leftPinValue) {
		Log.d(TAG, "index = " + index + " leftPinValue = " + leftPinValue);
		return Unit.INSTANCE;
	}
	
	private Unit onRightPinChanged(Integer index, String rightPinValue) {
		Log.d(TAG, "index = " + index + " rightPinValue = " + rightPinValue);
		return Unit.INSTANCE;
	}
	
	/**
	 * Only logged; the info label is updated from onRangeSelectedItemsSizeChanged instead.
	 */
	private Unit onSelectedRangeEntriesSizeChanged(Integer size) {
		Log.d(TAG, "Range EntriesSize = " + size);
		return Unit.INSTANCE;
	}
	
	/**
	 * The info label switches from the total count set in initRangeBar to the number of items
	 * inside the chosen range.
	 */
	private Unit onRangeSelectedItemsSizeChanged(Integer size) {
		rangeBarInfo.setText(getString(R.string.formatter_elements, size.toString()));
		return Unit.INSTANCE;
	}
}
