/*
 * Receives the text built by CodeDetailsTask and clears the fragment's detailsTask so another copy
 * or share can start. It then opens the system chooser with a plain-text ACTION_SEND intent. Null
 * or empty text shares nothing.
 */
package com.taltato.tools.mobilenumberlocator.fragments;

import android.content.Intent;

import com.taltato.tools.mobilenumberlocator.R;
import com.taltato.tools.mobilenumberlocator.callbacks.TaskCallback;

class ShareStdCodesCallback implements TaskCallback {
	final StdCodeListFragment fragment;

	ShareStdCodesCallback(StdCodeListFragment stdCodeListFragment) {
		fragment = stdCodeListFragment;
	}

	public void shareCodes(String details) {
		fragment.detailsTask = null;
		if (details != null && !details.isEmpty()) {
			final Intent sendIntent = new Intent(Intent.ACTION_SEND);
			sendIntent.setType("text/plain");
			sendIntent.putExtra(Intent.EXTRA_TEXT, details);
			fragment.startActivity(Intent.createChooser(sendIntent, fragment.getString(R.string.share)));
		}
	}

	@Override
	public void onResult(Object contacts) {
		shareCodes((String) contacts);
	}

}
