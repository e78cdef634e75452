package com.taltato.tools.mobilenumberlocator.fragments;

import android.database.Cursor;

/**
 * Defers the host's deleteCallLog with this cursor until the runnable runs.
 */
class CursorLoadRunnable implements Runnable {
    final Cursor cursor;
    final SmsLogFragment host;

    CursorLoadRunnable(SmsLogFragment host, Cursor cursor) {
        this.host = host;
        this.cursor = cursor;
    }

    @Override
    public void run() {
        this.host.deleteCallLog(this.cursor);
    }
}
