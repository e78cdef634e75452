/*
 * Copies a finished task's text result from the standard-code list to the clipboard and shows a
 * toast saying whether that worked; onResult hands the result to copyCodes.
 */
package com.taltato.tools.mobilenumberlocator.fragments;

import com.taltato.tools.mobilenumberlocator.R;
import com.taltato.tools.mobilenumberlocator.callbacks.TaskCallback;
import com.taltato.tools.mobilenumberlocator.colorpicker.ClipboardHelper;
import com.taltato.tools.mobilenumberlocator.colorpicker.ToastUtils;

class CopyStdCodesCallback implements TaskCallback {
	final StdCodeListFragment fragment;

	CopyStdCodesCallback(StdCodeListFragment stdCodeListFragment) {
		fragment = stdCodeListFragment;
	}


	/**
	 * Clears detailsTask first so another copy or share can start. A null or empty result shows no
	 * toast.
	 */
	public void copyCodes(String details) {
		fragment.detailsTask = null;
		if (details != null && !details.isEmpty()) {
			boolean result = ClipboardHelper.copyToClipboard(fragment.getActivity(), "SELECTED_CODES", details);
			// The toast wording follows the boolean returned by the clipboard helper.
			int stringId = result ? R.string.copied_successfully : R.string.copy_failed;
			ToastUtils.showToast(fragment.getActivity(), fragment.getString(stringId));
		}
	}

	@Override
	public void onResult(Object codes) {
		// The cast expects a String or null; a result of any other type throws ClassCastException
		// here.
		copyCodes((String) codes);
	}
}
