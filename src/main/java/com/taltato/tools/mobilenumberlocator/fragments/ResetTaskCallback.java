package com.taltato.tools.mobilenumberlocator.fragments;

import com.taltato.tools.mobilenumberlocator.callbacks.TaskCallback;

/**
 * Clears searchTask so CallLogFragment2 can start another search task later.
 */
class ResetTaskCallback implements TaskCallback {
    final CallLogFragment2 fragment;

    ResetTaskCallback(CallLogFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResult(Object result) {
        // The cast only succeeds for a null result.
        resetTask((Void) result);
    }

    public void resetTask(Void none) {
        fragment.searchTask = null;
    }
}
