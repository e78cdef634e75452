/*
 * Completion callback for the delete task that DeleteConfirmListener starts. It empties the
 * fragment's deleteTask slot so another delete can start later. Only while the activity is visible
 * does it show a toast and reload the list.
 */
package com.taltato.tools.mobilenumberlocator.fragments;

import com.taltato.tools.mobilenumberlocator.CallerInfoApplication;
import com.taltato.tools.mobilenumberlocator.R;
import com.taltato.tools.mobilenumberlocator.callbacks.TaskCallback;
import com.taltato.tools.mobilenumberlocator.colorpicker.ToastUtils;

class DeleteCompleteCallback implements TaskCallback {
    final DeleteConfirmListener confirmListener;

    DeleteCompleteCallback(DeleteConfirmListener deleteConfirmListener) {
        this.confirmListener = deleteConfirmListener;
    }

    @Override
    public void onResult(Object o) {
        // The task result carries no data, so the object is only cast to Void and passed on.
        onDeleteComplete((Void) o);
    }

    public void onDeleteComplete(Void result) {
        this.confirmListener.fragment.deleteTask = null;
        if (CallerInfoApplication.isActivityVisible()) {
            ToastUtils.showToast(this.confirmListener.fragment.getActivity(), this.confirmListener.fragment.getString(R.string.deleted_successfully));
            this.confirmListener.fragment.refreshList();
        }
    }
}
