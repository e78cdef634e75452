/*
 * Extends the call log selection in CallLogPageFragment. doInBackground asks LocatorDatabase for
 * the call ids excluding those already selected. onPostExecute then adds those ids to the
 * selection or, when none remain, clears it, and redraws the list.
 */
package com.taltato.tools.mobilenumberlocator.fragments;

import com.taltato.tools.mobilenumberlocator.CallerInfoApplication;
import com.taltato.tools.mobilenumberlocator.callbacks.LoadingTask;
import com.taltato.tools.mobilenumberlocator.database.LocatorDatabase;

import java.util.HashSet;

class LoadContactsTask extends LoadingTask<Void, Void, Void> {
    final CallLogPageFragment fragment;
    private HashSet unselectedIds;

    public LoadContactsTask(CallLogPageFragment fragment) {
        super(fragment.getActivity());
        this.fragment = fragment;
    }

    protected Void loadContacts(Void... none) {
        unselectedIds = LocatorDatabase.getInstance(fragment.getActivity()).getCallIdsExcluding(fragment.selectionManager.getSelectedIds());
        return null;
    }

    /**
     * Calls the base onPostExecute explicitly, since the override routes here instead. The
     * selection changes only while the app's activity is visible; the id set is emptied afterwards
     * whether or not it was applied.
     */
    protected void applyResult(Void voids) {
        super.onPostExecute(voids);
        if (CallerInfoApplication.isActivityVisible() && unselectedIds != null) {
            if (unselectedIds.isEmpty()) {
                fragment.selectionManager.clearSelection();
            } else {
                fragment.selectionManager.addSelection(unselectedIds);
            }
            if (fragment.adapter != null) {
                fragment.adapter.notifyDataSetChanged();
            }
        }
        if (unselectedIds != null && !unselectedIds.isEmpty()) {
            unselectedIds.clear();
        }
    }

    @Override
    protected Void doInBackground(Void... voids) {
        return loadContacts(voids);
    }

    @Override
    protected void onPostExecute(Void result) {
        applyResult(result);
    }
}
