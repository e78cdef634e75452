/*
 * Releases the owning ContactsFragment's searchTask reference once the task reports its result,
 * which is always Void.
 */
package com.taltato.tools.mobilenumberlocator.fragments;

import com.taltato.tools.mobilenumberlocator.callbacks.TaskCallback;

class ClearTaskCallback implements TaskCallback<Void> {

    final ContactsFragment owner;

    ClearTaskCallback(final ContactsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(final Void result) {
        owner.searchTask = null;
    }
}
