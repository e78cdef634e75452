/*
 * Deletes the call log entries selected in CallLogPageFragment on a background thread. The first
 * Boolean argument deletes the ids from LocatorDatabase and the second from the system call log;
 * both may be true. Ids are read from selectionManager only when the task runs.
 */
package com.taltato.tools.mobilenumberlocator.fragments;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.CallLog;

import com.taltato.tools.mobilenumberlocator.callbacks.LoadingTask;
import com.taltato.tools.mobilenumberlocator.database.LocatorDatabase;

import java.util.HashSet;
import java.util.Iterator;

class DeleteCallLogsTask extends LoadingTask<Boolean, Void, Void> {
    final CallLogPageFragment fragment;

    public DeleteCallLogsTask(CallLogPageFragment fragment) {
        super(fragment.getActivity());
        this.fragment = fragment;
    }

    /**
     * Issues one delete per id against CallLog.Calls.CONTENT_URI matching _id. It returns silently
     * if the fragment has no activity or no resolver is available.
     */
    private void deleteCallLogs(HashSet ids) {
        Context context = fragment.getActivity();
        if (context == null)
            return;
        ContentResolver resolver = context.getContentResolver();
        if (resolver == null)
            return;
        for (Iterator it = ids.iterator(); it.hasNext(); ) {
            Long l = (Long) it.next();
            String[] args = new String[1];
            args[0] = String.valueOf(l);
            resolver.delete(CallLog.Calls.CONTENT_URI, "_id=?", args);
        }

    }

    /**
     * deleteFrom needs at least two non-null elements, since both are unboxed by index; for
     * example, (true, false) clears only the app database.
     */
    protected Void deleteSelected(Boolean... deleteFrom) {
        HashSet ids = fragment.selectionManager.getSelectedIds();
        if (deleteFrom[0]) {
            LocatorDatabase.getInstance(fragment.getActivity()).deleteCallLogs(ids);
        }
        if (deleteFrom[1]) {
            deleteCallLogs(ids);
        }
        return null;
    }

    @Override
    protected Void doInBackground(Boolean... deleteFrom) {
        return deleteSelected(deleteFrom);
    }
}
