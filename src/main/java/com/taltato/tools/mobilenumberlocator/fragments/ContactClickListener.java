/*
 * Dialog button handler that opens contact creation for the number shown in the dialog. It keeps
 * the fragment and the PhoneInfo it was built with, and on click passes the number and the
 * fragment's activity to IntentHelper.addContact.
 */
package com.taltato.tools.mobilenumberlocator.fragments;

import android.content.DialogInterface;

import com.taltato.tools.mobilenumberlocator.colorpicker.IntentHelper;
import com.taltato.tools.mobilenumberlocator.contacts.PhoneInfo;

class ContactClickListener implements DialogInterface.OnClickListener {
	final PhoneInfo numberInfo;
	final SearchNumberFragment searchNumberFragment;

	ContactClickListener(SearchNumberFragment searchNumberFragment, PhoneInfo numberInfo) {
		this.searchNumberFragment = searchNumberFragment;
		this.numberInfo = numberInfo;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		IntentHelper.addContact(searchNumberFragment.getActivity(), numberInfo.getNumber());
	}
}
