/*
 * Positive-button handler for the delete confirmation dialog: it creates the fragment's
 * deleteTask, attaches DeleteCompleteCallback and starts the task.
 */
package com.taltato.tools.mobilenumberlocator.fragments;

import android.content.DialogInterface;

class DeleteConfirmListener implements DialogInterface.OnClickListener {
    final SmsLogFragment fragment;


    DeleteConfirmListener(SmsLogFragment smsLogFragment) {
        this.fragment = smsLogFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The slot is filled before execute, so onOptionsItemSelected sees a running task.
        this.fragment.deleteTask = new ContactUpdateTask(this.fragment);
        this.fragment.deleteTask.setListener(new DeleteCompleteCallback(this));
        this.fragment.deleteTask.execute();
    }
}
