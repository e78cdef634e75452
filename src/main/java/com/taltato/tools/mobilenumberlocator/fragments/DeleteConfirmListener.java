package com.taltato.tools.mobilenumberlocator.fragments;

import android.content.DialogInterface;

/**
 * Runs when the delete is confirmed. It stores the new task in deleteTask, which blocks further
 * delete requests until DeleteCompleteCallback clears it.
 */
class DeleteConfirmListener implements DialogInterface.OnClickListener {
    final SmsLogFragment callFragment;


    DeleteConfirmListener(SmsLogFragment callLogFragment) {
        this.callFragment = callLogFragment;
    }

    @Override
    public void onClick(DialogInterface paramDialogInterface, int paramInt) {
        this.callFragment.deleteTask = new ContactUpdateTask(this.callFragment);
        this.callFragment.deleteTask.setListener(new DeleteCompleteCallback(this));
        this.callFragment.deleteTask.execute();
    }
}
