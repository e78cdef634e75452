/*
 * Toggles the selection of a tapped SMS list row and then refreshes the host's adapter.
 */
package com.taltato.tools.mobilenumberlocator.fragments;

import android.view.View;
import android.widget.AdapterView;

import com.taltato.tools.mobilenumberlocator.R;

class SmsContactClickListener implements AdapterView.OnItemClickListener {
    final SmsLogFragment host;

    SmsContactClickListener(SmsLogFragment host) {
        this.host = host;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The selection key is the tag of the row's contact-name view as a string; a row without
        // that view or tag throws NullPointerException.
        this.host.toggleSelection(view.findViewById(R.id.tv_contact_name).getTag().toString());
        this.host.refreshAdapter();
    }
}
