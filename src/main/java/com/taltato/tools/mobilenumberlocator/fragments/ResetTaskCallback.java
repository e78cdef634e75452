/*
 * onResult casts its argument to Void, so only null passes the cast; resetTask ignores it and just
 * nulls searchTask.
 */
package com.taltato.tools.mobilenumberlocator.fragments;

import com.taltato.tools.mobilenumberlocator.callbacks.TaskCallback;

/**
 * Clears searchTask so CallLogPageFragment can start another search task later.
 */
class ResetTaskCallback implements TaskCallback {
    final CallLogPageFragment fragment;

    ResetTaskCallback(CallLogPageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResult(Object result) {
        resetTask((Void) result);
    }

    public void resetTask(Void none) {
        fragment.searchTask = null;
    }
}
