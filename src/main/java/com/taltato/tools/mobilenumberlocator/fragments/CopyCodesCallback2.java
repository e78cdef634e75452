package com.taltato.tools.mobilenumberlocator.fragments;

import com.taltato.tools.mobilenumberlocator.R;
import com.taltato.tools.mobilenumberlocator.callbacks.TaskCallback;
import com.taltato.tools.mobilenumberlocator.colorpicker.ClipboardHelper;
import com.taltato.tools.mobilenumberlocator.colorpicker.ToastUtils;

class CopyCodesCallback2 implements TaskCallback {
	final CodeListFragment2 fragment;

	CopyCodesCallback2(CodeListFragment2 codeListFragment2) {
		fragment = codeListFragment2;
	}


	/**
	 * Clears detailsTask first so another copy or share can start. A null or empty result shows no
	 * toast.
	 */
	public void copyCodes(String details) {
		fragment.detailsTask = null;
		if (details != null && !details.isEmpty()) {
			boolean result = ClipboardHelper.copyToClipboard(fragment.getActivity(), "SELECTED_CODES", details);
			int stringId = result ? R.string.copied_successfully : R.string.copy_failed;
			ToastUtils.showToast(fragment.getActivity(), fragment.getString(stringId));
		}
	}

	@Override
	public void onResult(Object codes) {
		copyCodes((String) codes);
	}
}
