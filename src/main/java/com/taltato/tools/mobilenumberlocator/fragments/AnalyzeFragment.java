/*
 * Draws a pie chart of call and SMS counts read from LocatorDatabase and lets the user drill down
 * through it: the device total splits into calls and SMS, each of those splits by direction, and
 * each direction shows one slice per number. The mode field holds the current level. setMode
 * stores it, refreshes the options menu, shows or hides the bottom panel and rebuilds the chart
 * through refreshChart and buildChartData, which hands fresh label and entry lists to exactly one
 * loader. Chart taps call setMode to go down a level, the back menu item calls goBack to go up,
 * and Apply stores the typed limit and redraws. initForMode needs the views bound in onViewCreated
 * before it runs.
 */
package com.taltato.tools.mobilenumberlocator.fragments;

import android.database.Cursor;
import android.graphics.Color;
import android.provider.CallLog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.taltato.common.prefs.PreferenceStore;
import com.taltato.tools.mobilenumberlocator.R;
import com.taltato.tools.mobilenumberlocator.activities.HomeActivity;
import com.taltato.tools.mobilenumberlocator.colorpicker.AnalyticsHelper;
import com.taltato.tools.mobilenumberlocator.dialogs.PhoneOptionsDialog;
import com.taltato.tools.mobilenumberlocator.database.LocatorDatabase;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.Highlight;

import java.util.ArrayList;

/**
 * The fragment is its own listener for the Apply button and for chart slice taps, so both paths
 * end in a chart rebuild driven by mode.
 */
public class AnalyzeFragment extends Fragment
		implements View.OnClickListener, OnChartValueSelectedListener {

	private PieChart pieChart;
	private CheckBox limitCheckBox;
	private EditText limitEdit;
	private Spinner groupSpinner;
	private Button applyButton;
	private LinearLayout bottomLayout;

	/**
	 * Null until the first setMode call. Only setMode writes it, and the chart build, slice taps,
	 * back navigation and menu visibility all read it.
	 */
	private LogType mode;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view to the
		// container itself.
		return inflater.inflate(R.layout.fragment_analyze, container, false);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.analyze, menu);
		MenuItem item = menu.findItem(R.id.action_back);
		// DEVICE is the top level, and goBack has no case for it, so the back item is hidden
		// there, and before the first mode is set.
		item.setVisible(mode != null && mode != LogType.DEVICE);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// These views are bound here so that later callbacks such as initForMode, setupSpinner and
		// refreshChart find them set.
		pieChart = (PieChart) view.findViewById(R.id.pie_chart);
		pieChart.setOnChartValueSelectedListener(this);

		limitCheckBox = (CheckBox) view.findViewById(R.id.cb_limit);

		limitEdit = (EditText) view.findViewById(R.id.et_limit);

		groupSpinner = (Spinner) view.findViewById(R.id.spinner_group);

		applyButton = (Button) view.findViewById(R.id.btn_apply);
		applyButton.setOnClickListener(this);

		bottomLayout = (LinearLayout) view.findViewById(R.id.ll_bottom);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retVal;
		switch (item.getItemId()) {
			case R.id.action_back:
				goBack();
				retVal = true;
				break;
			default:
				retVal = super.onOptionsItemSelected(item);
		}
		return retVal;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this call onCreateOptionsMenu is never invoked, so the back item would never
		// appear.
		setHasOptionsMenu(true);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// This runs here because it needs both groupSpinner from onViewCreated and an attached
		// activity for the adapter.
		setupSpinner();

		// set up the chart a little later, starting at the device overview
		new Handler().postDelayed(new DeviceLookupRunnable(this), 500);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_apply:
				// A blank or non-numeric entry gives null, so the stored preference stays as it
				// is. The chart is still rebuilt, and the loaders call getLimit again themselves.
				Integer limit = getLimit();
				if (limit != null) {
					new PreferenceStore(getActivity()).putInt("PREF_DATA_LIMIT", limit);
				}

				refreshChart();

				break;
		}
	}

	@Override
	public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
		// summary slices drill down, number slices open the options for that number
		switch (mode) {
			case DEVICE:
				// The x-index follows the label order in loadDeviceData, so slice 0 is calls and
				// slice 1 is SMS.
				switch (e.getXIndex()) {
					case 0:
						setMode(LogType.CALL);
						break;
					case 1:
						setMode(LogType.SMS);
						break;
				}
				break;
			case CALL:
				// This order must match loadCallSummary, which adds missed, then incoming, then
				// outgoing.
				switch (e.getXIndex()) {
					case 0:
						setMode(LogType.CALL_MISSED);
						break;
					case 1:
						setMode(LogType.CALL_INCOMING);
						break;
					case 2:
						setMode(LogType.CALL_OUTGOING);
						break;
				}
				break;
			case SMS:
				// This order must match loadSmsSummary, which adds incoming and then outgoing.
				switch (e.getXIndex()) {
					case 0:
						setMode(LogType.SMS_INCOMING);
						break;
					case 1:
						setMode(LogType.SMS_OUTGOING);
						break;
				}
				break;
			case CALL_MISSED:
			case CALL_INCOMING:
			case CALL_OUTGOING:
			case SMS_INCOMING:
			case SMS_OUTGOING:
				// The entry data is the raw number set by loadCallData or loadSmsData, not the
				// label. The dialog therefore gets a number even when the slice shows a contact or
				// operator name.
				PhoneOptionsDialog phoneOptionsDialog = new PhoneOptionsDialog(e.getData().toString());
				phoneOptionsDialog.show(getActivity());
				break;
		}
	}

	@Override
	public void onNothingSelected() {

	}

	private void setupSpinner() {
		// Position 0 is contact and position 1 is operator. loadCallData tests the spinner
		// position against this order.
		String[] groups = new String[2];
		groups[0] = getString(R.string.contact);
		groups[1] = getString(R.string.operator);

		ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, android.R.id.text1, groups);
		groupSpinner.setAdapter(adapter);
	}

	/**
	 * Returns null for blank text or text that Integer.parseInt rejects, and swallows the
	 * exception after printing it. For example "10" gives 10, "abc" gives null, and "-3" gives -3.
	 */
	private Integer getLimit() {
		String limitText = limitEdit.getText().toString();
		Integer limit = null;

		if (limitText != null && !limitText.isEmpty()) {
			try {
				limit = Integer.parseInt(limitText);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}

		return limit;
	}

	/**
	 * Moves up one level: any single call direction goes to CALL, any single SMS direction goes to
	 * SMS, and CALL or SMS goes to DEVICE.
	 */
	private void goBack() {
		switch (mode) {
			case CALL_MISSED:
			case CALL_INCOMING:
			case CALL_OUTGOING:
				setMode(LogType.CALL);
				break;
			case SMS_INCOMING:
			case SMS_OUTGOING:
				setMode(LogType.SMS);
				break;
			case CALL:
			case SMS:
				setMode(LogType.DEVICE);
				break;
		}
	}

	/**
	 * This is the package-level entry point that sets the first mode. It fills the limit field
	 * from preferences, styles the chart once and then draws through setMode. The cast below
	 * requires the host activity to be a HomeActivity.
	 */
	void initForMode(LogType type) {
		PreferenceStore preferenceStore = new PreferenceStore(getActivity());
		// Defaults to 5 when no limit has been saved yet through Apply.
		int limit = preferenceStore.getInt("PREF_DATA_LIMIT", 5);
		limitEdit.setText(String.valueOf(limit));

		pieChart.setDescription("");
		pieChart.setCenterTextSize(22f);
		pieChart.setHoleRadius(45f);
		pieChart.setTransparentCircleRadius(50f);

		Legend legend = pieChart.getLegend();
		legend.setPosition(Legend.LegendPosition.RIGHT_OF_CHART);

		setMode(type);
		((HomeActivity) getActivity()).setupBannerAd();
	}

	private void setMode(LogType type) {
		mode = type;
		// Rebuilds the options menu so that onCreateOptionsMenu sets the back item's visibility
		// again for the new mode.
		getActivity().supportInvalidateOptionsMenu();
		// The panel is shown only at the five per-number levels, whose loaders read the limit
		// checkbox and grouping spinner. It is hidden at DEVICE, CALL and SMS.
		bottomLayout.setVisibility((mode == LogType.CALL_MISSED
				|| mode == LogType.CALL_INCOMING
				|| mode == LogType.CALL_OUTGOING
				|| mode == LogType.SMS_INCOMING
				|| mode == LogType.SMS_OUTGOING) ? View.VISIBLE : View.GONE);
		// This runs after mode is assigned because buildChartData switches on it.
		refreshChart();
	}

	/**
	 * Each call starts with empty lists. The chosen loader appends labels and entries in step, so
	 * label i names the entry with x-index i. The buffer's text becomes both the chart's centre
	 * text and the data set's label.
	 */
	private PieData buildChartData() {

		ArrayList<String> labels = new ArrayList<>();
		ArrayList<Entry> entries = new ArrayList<>();

		StringBuffer stringBuffer = new StringBuffer();
		// The type codes are fixed per branch. Calls use the CallLog.Calls types, and SMS uses 1
		// incoming, 2 outgoing.
		switch (mode) {
			case DEVICE:
				loadDeviceData(labels, entries, stringBuffer);
				break;
			case CALL_INCOMING:
				loadCallData(CallLog.Calls.INCOMING_TYPE, labels, entries, stringBuffer);
				break;
			case CALL_OUTGOING:
				loadCallData(CallLog.Calls.OUTGOING_TYPE, labels, entries, stringBuffer);
				break;
			case CALL_MISSED:
				loadCallData(CallLog.Calls.MISSED_TYPE, labels, entries, stringBuffer);
				break;
			case CALL:
				loadCallSummary(labels, entries, stringBuffer);
				break;
			case SMS:
				loadSmsSummary(labels, entries, stringBuffer);
				break;
			case SMS_INCOMING:
				loadSmsData(1, labels, entries, stringBuffer);
				break;
			case SMS_OUTGOING:
				loadSmsData(2, labels, entries, stringBuffer);
				break;
		}
		pieChart.setCenterText(stringBuffer.toString());

		PieDataSet dataSet = new PieDataSet(entries, stringBuffer.toString());
		dataSet.setColors(ColorTemplate.COLORFUL_COLORS);
		dataSet.setSliceSpace(2f);
		dataSet.setValueTextColor(Color.WHITE);
		dataSet.setValueTextSize(12f);

		return new PieData(labels, dataSet);
	}

	private void loadSmsSummary(ArrayList<String> labels, ArrayList<Entry> entries, StringBuffer stringBuffer) {
		stringBuffer.append(getString(R.string.sms));
		LocatorDatabase ld = LocatorDatabase.getInstance(getActivity());
		// Only the direction codes 1 and 2 are counted here.
		int incoming = ld.getSmsCount(1);
		int outgoing = ld.getSmsCount(2);

		labels.add(getString(R.string.incoming));
		labels.add(getString(R.string.outgoing));

		int size = labels.size();
		for (int i = 0; i < size; i++) {
			// With i = 0 the slice is the incoming count, and with i = 1 it is the outgoing count.
			float val = (i == 0) ? incoming : outgoing;
			entries.add(new Entry(val, i));
		}
	}

	/**
	 * Adds one slice per returned row. When the limit box is checked, the rows are ordered by
	 * number_of_times descending and capped by getLimit; when it is unchecked, all three arguments
	 * are null. The label is the display name, or the address when the name is empty.
	 */
	private void loadSmsData(int type, ArrayList<String> labels, ArrayList<Entry> entries, StringBuffer stringBuffer) {
		stringBuffer.append((type == 1) ?
				getString(R.string.incoming) : getString(R.string.outgoing));
		LocatorDatabase ld = LocatorDatabase.getInstance(getActivity());
		Cursor cursor = null;
		try {
			cursor = ld.querySms(type
					, limitCheckBox.isChecked() ? "number_of_times" : null
					, limitCheckBox.isChecked() ? "desc" : null
					, limitCheckBox.isChecked() ? getLimit() : null);
			// A null or empty cursor leaves both lists empty, so the chart has no slices but still
			// shows its centre text.
			if (null != cursor && 0 != cursor.getCount() && cursor.moveToFirst()) {
				int i = 0;
				do {
					int number_of_times = cursor.getInt(cursor.getColumnIndex("number_of_times"));
					String phoneNumber = cursor.getString(cursor.getColumnIndex("address"));
					String displayName = cursor.getString(cursor.getColumnIndex("display_name"));
					if (displayName == null || displayName.isEmpty()) {
						displayName = phoneNumber;
					}
					labels.add(displayName);

					// Because labels and entries grow together, the first row becomes x-index 0
					// and label 0, the second row x-index 1, and so on.
					int idx = i++;
					entries.add(new Entry(number_of_times, idx, phoneNumber));
				} while (cursor.moveToNext());
			}

		} catch (Exception ex) {
			ex.printStackTrace();
			AnalyticsHelper.sendEvent(getActivity(), "getCallTypeData failed for " + type + ", err = " + ex.toString(), true);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	private void loadCallSummary(ArrayList<String> labels, ArrayList<Entry> entries, StringBuffer stringBuffer) {
		stringBuffer.append(getString(R.string.call));
		LocatorDatabase ld = LocatorDatabase.getInstance(getActivity());
		int incoming = ld.getCallCount(CallLog.Calls.INCOMING_TYPE);
		int outgoing = ld.getCallCount(CallLog.Calls.OUTGOING_TYPE);
		int missed = ld.getCallCount(CallLog.Calls.MISSED_TYPE);

		labels.add(getString(R.string.missed));
		labels.add(getString(R.string.incoming));
		labels.add(getString(R.string.outgoing));

		int size = labels.size();
		for (int i = 0; i < size; i++) {
			// With i = 0 the value is missed, with i = 1 incoming and with i = 2 outgoing,
			// matching the labels above.
			float val = (i == 0) ? missed : ((i == 1) ? incoming : outgoing);
			entries.add(new Entry(val, i));
		}
	}

	private void loadCallData(int type, ArrayList<String> labels, ArrayList<Entry> entries, StringBuffer stringBuffer) {

		// Any type other than incoming or missed is labelled outgoing.
		stringBuffer.append((type == CallLog.Calls.INCOMING_TYPE) ?
				getString(R.string.incoming) : (type == CallLog.Calls.MISSED_TYPE) ?
				getString(R.string.missed) : getString(R.string.outgoing));
		LocatorDatabase ld = LocatorDatabase.getInstance(getActivity());
		Cursor cursor = null;
		try {
			// Uses the same ordering and limit handling as loadSmsData: the arguments are applied
			// only while the limit box is checked.
			cursor = ld.queryCallLogs(type
					, limitCheckBox.isChecked() ? "number_of_times" : null
					, limitCheckBox.isChecked() ? "desc" : null
					, limitCheckBox.isChecked() ? getLimit() : null);

			if (null != cursor && 0 != cursor.getCount() && cursor.moveToFirst()) {
				int i = 0;
				do {
					int number_of_times = cursor.getInt(cursor.getColumnIndex("number_of_times"));
					String phoneNumber = cursor.getString(cursor.getColumnIndex("number"));
					String displayName = cursor.getString(cursor.getColumnIndex("display_name"));
					String operator = cursor.getString(cursor.getColumnIndex("operator"));
					// group by contact name or by operator
					if (groupSpinner.getSelectedItemPosition() == 0) {
						if (displayName == null || displayName.isEmpty()) {
							displayName = phoneNumber;
						}
					} else {
						if (operator == null || operator.isEmpty()) {
							// An empty or null operator falls back to the platform's unknown-name
							// string.
							displayName = getString(android.R.string.unknownName);
						} else
							displayName = operator;
					}
					labels.add(displayName);

					int idx = i++;
					// The number is kept as entry data in both grouping modes, and onValueSelected
					// reads it from there.
					entries.add(new Entry(number_of_times, idx, phoneNumber));
				} while (cursor.moveToNext());
			}

		} catch (Exception ex) {
			ex.printStackTrace();
			AnalyticsHelper.sendEvent(getActivity(), "getCallTypeData failed for " + type + ", err = " + ex.toString(), true);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	private void loadDeviceData(ArrayList<String> labels, ArrayList<Entry> entries, StringBuffer stringBuffer) {
		stringBuffer.append(getString(R.string.device));
		LocatorDatabase ld = LocatorDatabase.getInstance(getActivity());
		// Both totals pass 0 as the type.
		int smsCount = ld.getSmsCount(0);
		int callCount = ld.getCallCount(0);

		labels.add(getString(R.string.call));
		labels.add(getString(R.string.sms));

		int size = labels.size();
		for (int i = 0; i < size; i++) {
			// With i = 0 the slice is the call total, and with i = 1 it is the SMS total.
			float val = (i == 0) ? callCount : smsCount;
			entries.add(new Entry(val, i));
		}
	}

	/**
	 * Called from setMode and from Apply. notifyDataSetChanged and invalidate make the chart
	 * recalculate and redraw, and then it animates for 1000 ms on both axes.
	 */
	private void refreshChart() {
		pieChart.setData(buildChartData());
		pieChart.notifyDataSetChanged();
		pieChart.invalidate();
		pieChart.animateXY(1000, 1000);
	}
}
