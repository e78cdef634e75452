package com.taltato.tools.mobilenumberlocator.fragments;

import android.database.Cursor;

/**
 * Holds the cursor only to pass it to selectCursorRow when run; it never closes it.
 */
class CursorLoadRunnable2 implements Runnable {
    final CallLogFragment2 fragment;
    final Cursor cursor;

    CursorLoadRunnable2(CallLogFragment2 fragment, Cursor cursor) {
        this.fragment = fragment;
        this.cursor = cursor;
    }

    @Override
    public void run() {
        fragment.selectCursorRow(cursor);
    }
}
