/*
 * Deletes, on a background thread, the stored SMS of every number in the host's selectedNumbers;
 * the Long arguments reach updateContacts, but the deletion reads only the host's set.
 */
package com.taltato.tools.mobilenumberlocator.fragments;

import com.taltato.tools.mobilenumberlocator.callbacks.LoadingTask;
import com.taltato.tools.mobilenumberlocator.database.LocatorDatabase;

class ContactUpdateTask extends LoadingTask<Long, Void, Void> {
    final SmsLogFragment host;

    public ContactUpdateTask(SmsLogFragment host) {
        super(host.getActivity());
        this.host = host;
    }

    protected Void updateContacts(Long... ids) {
        LocatorDatabase.getInstance(this.host.getActivity()).deleteSmsByAddress(this.host.selectedNumbers);
        return null;
    }

    @Override
    protected Void doInBackground(Long... args) {
        return updateContacts(args);
    }
}
