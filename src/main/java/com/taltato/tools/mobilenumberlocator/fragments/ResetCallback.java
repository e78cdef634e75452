/*
 * Clears the host's bulkSendTask reference when a task reports its result.
 */
package com.taltato.tools.mobilenumberlocator.fragments;

import com.taltato.tools.mobilenumberlocator.callbacks.TaskCallback;

class ResetCallback implements TaskCallback {
    final SmsLogFragment host;

    ResetCallback(SmsLogFragment host) {
        this.host = host;
    }

    @Override
    public void onResult(Object result) {
        // Only null or a Void gets through this cast; a result of any other type throws
        // ClassCastException.
        clearPending((Void) result);
    }

    public void clearPending(Void result) {
        this.host.bulkSendTask = null;
    }
}
