/*
 * Toggles the host's SMS number selection: on a background thread it fetches the SMS addresses
 * that getSmsAddressesExcluding returns for the current selectedNumbers, then on the main thread
 * clears the selection if that set is empty, otherwise adds every returned address, and refreshes
 * the list.
 */
package com.taltato.tools.mobilenumberlocator.fragments;

import com.taltato.tools.mobilenumberlocator.CallerInfoApplication;
import com.taltato.tools.mobilenumberlocator.callbacks.LoadingTask;
import com.taltato.tools.mobilenumberlocator.database.LocatorDatabase;

import java.util.HashSet;

class ContactSetLoadTask extends LoadingTask<Void, Void, Void> {
    private HashSet unselectedAddresses;
    final SmsLogFragment host;

    public ContactSetLoadTask(SmsLogFragment host) {
        super(host.getActivity());
        this.host = host;
    }

    protected Void loadContacts(Void... ids) {
        this.unselectedAddresses = LocatorDatabase.getInstance(this.host.getActivity()).getSmsAddressesExcluding(this.host.selectedNumbers);
        return null;
    }

    /**
     * LoadingTask's own onPostExecute still runs here because the overridden onPostExecute routes
     * through this method; selection changes are skipped while the activity is hidden or when the
     * query gave null.
     */
    protected void applyContacts(Void result) {
        super.onPostExecute(result);
        if (CallerInfoApplication.isActivityVisible() && this.unselectedAddresses != null) {
            if (this.unselectedAddresses.isEmpty()) {
                this.host.clearSelection();
            } else {
                this.host.selectedNumbers.addAll(this.unselectedAddresses);
            }
            if (this.host.cursorAdapter != null) {
                this.host.cursorAdapter.notifyDataSetChanged();
            }
        }
        if (this.unselectedAddresses != null && !this.unselectedAddresses.isEmpty()) {
            // Emptying the set after addAll leaves selectedNumbers as it is, since addAll copied
            // the elements over.
            this.unselectedAddresses.clear();
        }
    }

    @Override
    protected Void doInBackground(Void... args) {
        return loadContacts(args);
    }

    @Override
    protected void onPostExecute(Void result) {
        applyContacts(result);
    }
}
