/*
 * Completion callback for LoadSelectionTask that resets the fragment's loadTask field.
 */
package com.taltato.tools.mobilenumberlocator.fragments;

import com.taltato.tools.mobilenumberlocator.callbacks.TaskCallback;

class ClearLoadTaskCallback implements TaskCallback {
    final IsdCodeListFragment fragment;

    ClearLoadTaskCallback(IsdCodeListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResult(Object result) {
        clearLoadTask((Void) result);
    }

    /**
     * Nulling loadTask lets the next fab click start a new LoadSelectionTask, since onClick starts
     * one only while the field is null.
     */
    public void clearLoadTask(Void result) {
        fragment.loadTask = null;
    }
}
