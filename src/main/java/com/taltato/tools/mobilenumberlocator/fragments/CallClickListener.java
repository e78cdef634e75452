/*
 * Dialog button handler that places a call to the number shown in the dialog. It keeps the
 * fragment and the PhoneInfo it was built with, and on click hands the number and the fragment's
 * activity to IntentHelper.callNumber.
 */
package com.taltato.tools.mobilenumberlocator.fragments;

import android.content.DialogInterface;

import com.taltato.tools.mobilenumberlocator.colorpicker.IntentHelper;
import com.taltato.tools.mobilenumberlocator.contacts.PhoneInfo;

class CallClickListener implements DialogInterface.OnClickListener {
	final PhoneInfo numberInfo;
	final SearchNumberFragment fragment;

	CallClickListener(SearchNumberFragment searchNumberFragment, PhoneInfo numberInfo) {
		fragment = searchNumberFragment;
		this.numberInfo = numberInfo;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		IntentHelper.callNumber(fragment.getActivity(), numberInfo.getNumber());
	}

}
