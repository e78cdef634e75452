/*
 * Captures a fragment and a cursor so that running it later passes that cursor to the fragment's
 * selectCursorRow.
 */
package com.taltato.tools.mobilenumberlocator.fragments;

import android.database.Cursor;

class CallLogCursorLoadRunnable implements Runnable {
    final CallLogPageFragment fragment;
    final Cursor cursor;

    CallLogCursorLoadRunnable(CallLogPageFragment fragment, Cursor cursor) {
        this.fragment = fragment;
        this.cursor = cursor;
    }

    @Override
    public void run() {
        fragment.selectCursorRow(cursor);
    }
}
