/*
 * Runs the contact lookup in doInBackground and applies it in onPostExecute, passing the result
 * between them in the callerMap field.
 */
package com.taltato.tools.mobilenumberlocator.fragments;

import com.taltato.tools.mobilenumberlocator.CallerInfoApplication;
import com.taltato.tools.mobilenumberlocator.callbacks.LoadingTask;
import com.taltato.tools.mobilenumberlocator.contacts.ContactDetails;
import com.taltato.tools.mobilenumberlocator.database.LocatorDatabase;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Adds the contacts that lie outside the current selection to it, then refreshes the list.
 */
class ContactSyncTask extends LoadingTask<Void, Void, Void> {

    final ContactsFragment owner;
    private HashMap<Long, ContactDetails> callerMap;

    public ContactSyncTask(final ContactsFragment owner) {
        super(owner.getActivity());
        this.owner = owner;
    }

    @Override
    protected Void doInBackground(final Void... params) {
        return loadCallerMap(params);
    }

    protected Void loadCallerMap(final Void[] params) {
        // Looks up the contacts whose ids are not in the current selection.
        callerMap = LocatorDatabase.getInstance(owner.getActivity()).getContactsNotIn(owner.selection.getSelectedIds());
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        applyResult(result);
    }

    protected void applyResult(final Void result) {
        super.onPostExecute(result);
        // The selection and adapter are changed only while the app's activity is visible.
        // Otherwise the result is dropped.
        if (CallerInfoApplication.isActivityVisible()) {
            if (null != callerMap) {
                // When the lookup returns no contacts, the selection is cleared instead of
                // extended.
                if (callerMap.isEmpty()) {
                	owner.selection.clearSelection();
                } else {
                	// The keys are copied into a new set before they are added, and the map is
                	// cleared below.
                	owner.selection.addSelection(new HashSet<Long>(callerMap.keySet()));
                }
                if (null != owner.adapter) {
                    owner.adapter.notifyDataSetChanged();
                }
            }
        }
        // The map is emptied whether or not the result was applied.
        if (null != callerMap && !callerMap.isEmpty()) {
            callerMap.clear();
        }
    }
}
