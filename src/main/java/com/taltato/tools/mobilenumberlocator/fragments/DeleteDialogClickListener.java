/*
 * Positive-button handler of the delete dialog. Each tap creates a new DeleteCallLogsTask, stores
 * it in the fragment and registers a DeleteCallback. It then runs the task with the app box state
 * followed by the phone box state, both read at click time. The constructor takes the boxes in
 * that same order.
 */
package com.taltato.tools.mobilenumberlocator.fragments;

import android.content.DialogInterface;
import android.widget.CheckBox;

class DeleteDialogClickListener implements DialogInterface.OnClickListener {
    final CallLogPageFragment fragment;
    final CheckBox deleteFromPhoneBox;
    final CheckBox deleteFromAppBox;

    DeleteDialogClickListener(CallLogPageFragment fragment, CheckBox deleteFromAppBox, CheckBox deleteFromPhoneBox) {
        this.fragment = fragment;
        this.deleteFromAppBox = deleteFromAppBox;
        this.deleteFromPhoneBox = deleteFromPhoneBox;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        fragment.deleteTask = new DeleteCallLogsTask(fragment);
        fragment.deleteTask.setListener(new DeleteCallback(this));
        fragment.deleteTask.execute(
                deleteFromAppBox.isChecked(), deleteFromPhoneBox.isChecked()
        );
    }
}
