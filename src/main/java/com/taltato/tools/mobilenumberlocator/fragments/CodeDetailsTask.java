/*
 * Background task that turns the codes selected in a StdCodeListFragment into text for copying or
 * sharing. doInBackground delegates to buildDetailsText. That method reads the selected IDs from
 * the fragment's selection manager, fetches their details from LocatorDatabase and writes four
 * labelled lines for each entry.
 */
package com.taltato.tools.mobilenumberlocator.fragments;

import com.taltato.tools.mobilenumberlocator.R;
import com.taltato.tools.mobilenumberlocator.callbacks.LoadingTask;
import com.taltato.tools.mobilenumberlocator.colorpicker.PhoneTextUtils;
import com.taltato.tools.mobilenumberlocator.contacts.PhoneInfo;
import com.taltato.tools.mobilenumberlocator.database.LocatorDatabase;

import java.util.HashMap;
import java.util.HashSet;

class CodeDetailsTask extends LoadingTask {
	final StdCodeListFragment fragment;

	public CodeDetailsTask(StdCodeListFragment stdCodeListFragment) {
		super(stdCodeListFragment.getActivity());
		this.fragment = stdCodeListFragment;
	}

	/**
	 * Returns null when nothing is selected or the database returns no details, so listeners must
	 * handle null. Each entry block ends in a blank line, and trimTrailing strips the final
	 * newlines so the text does not end in empty lines.
	 */
	protected String buildDetailsText(Void... params) {
		String result = null;
		HashSet selectedCodes = fragment.selectionManager.getSelectedIds();
		if (selectedCodes != null && !selectedCodes.isEmpty()) {
			LocatorDatabase database = LocatorDatabase.getInstance(fragment.getActivity());
			HashMap<?, PhoneInfo> detailsMap = database.getStdCodeDetails(selectedCodes);
			if (detailsMap != null && !detailsMap.isEmpty()) {
				String details = "";
				for (PhoneInfo phoneInfo : detailsMap.values()) {
					// The PhoneInfo fields are reused under other labels: carrier is printed as
					// the district, operator circle as the city and label as the state.
					details += fragment.getString(R.string.std_code) + ": " + phoneInfo.getPrefix() + "\n";
					details += fragment.getString(R.string.district) + ": " + phoneInfo.getCarrier() + "\n";
					details += fragment.getString(R.string.city) + ": " + phoneInfo.getOperatorCircle() + "\n";
					details += fragment.getString(R.string.state) + ": " + phoneInfo.getLabel() + "\n\n";
				}
				result = PhoneTextUtils.trimTrailing(details, '\n');
			}
		}
		return result;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return buildDetailsText((Void[]) params);
	}
}
