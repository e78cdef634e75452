/*
 * Dialog button handler that opens an SMS to the number shown in the dialog. It keeps the fragment
 * and the PhoneInfo it was built with, and on click passes the number and the fragment's activity
 * to IntentHelper.sendSms.
 */
package com.taltato.tools.mobilenumberlocator.fragments;

import android.content.DialogInterface;

import com.taltato.tools.mobilenumberlocator.colorpicker.IntentHelper;
import com.taltato.tools.mobilenumberlocator.contacts.PhoneInfo;

class SmsClickListener implements DialogInterface.OnClickListener {
	final PhoneInfo numberInfo;
	final SearchNumberFragment fragment;

	SmsClickListener(SearchNumberFragment searchNumberFragment, PhoneInfo numberInfo) {
		this.fragment = searchNumberFragment;
		this.numberInfo = numberInfo;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		IntentHelper.sendSms(fragment.getActivity(), numberInfo.getNumber());
	}

}
