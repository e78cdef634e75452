/*
 * Runs when the fab is clicked during a selection. The background step asks LocatorDatabase for
 * ids excluding the current selection and stores them in unselectedIds. The main-thread step feeds
 * that set to the selection manager and redraws the list.
 */
package com.taltato.tools.mobilenumberlocator.fragments;

import com.taltato.tools.mobilenumberlocator.CallerInfoApplication;
import com.taltato.tools.mobilenumberlocator.callbacks.LoadingTask;
import com.taltato.tools.mobilenumberlocator.database.LocatorDatabase;

import java.util.HashSet;

class LoadSelectionTask extends LoadingTask {
    private HashSet<Long> unselectedIds;
    final IsdCodeListFragment fragment;

    public LoadSelectionTask(IsdCodeListFragment fragment) {
        super(fragment.getActivity());
        this.fragment = fragment;
    }

    /**
     * Runs on the background thread; the result goes into the field, not the return value, which
     * is always null.
     */
    protected Void loadExcludedIds(Void...list) {
        LocatorDatabase database = LocatorDatabase.getInstance(fragment.getActivity());
        unselectedIds = database.getIsdIdsExcluding(fragment.selectionManager.getSelectedIds());

        return null;
    }

    protected void applyResult(Void result) {
        // LoadingTask's own post-execute handling runs before the selection is touched.
        super.onPostExecute(result);

        // An empty result ends the selection, otherwise the loaded ids become the selection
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

        // The set is emptied even when the activity was not visible, so no ids outlive this run.
        if (unselectedIds != null && !unselectedIds.isEmpty()) {
            unselectedIds.clear();
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return loadExcludedIds((Void[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        applyResult((Void) result);
    }
}
