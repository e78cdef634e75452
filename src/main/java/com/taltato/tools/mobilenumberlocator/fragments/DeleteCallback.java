/*
 * Completion handler for the delete task. It casts the result to Void, then reaches the fragment
 * through the owning dialog listener. There it shows a success toast, clears deleteTask, and calls
 * refreshList, which reloads the rows and clears the selection.
 */
package com.taltato.tools.mobilenumberlocator.fragments;

import com.taltato.tools.mobilenumberlocator.R;
import com.taltato.tools.mobilenumberlocator.callbacks.TaskCallback;
import com.taltato.tools.mobilenumberlocator.colorpicker.ToastUtils;

class DeleteCallback implements TaskCallback {
    final DeleteDialogClickListener parent;

    DeleteCallback(DeleteDialogClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onResult(Object result) {
        onDeleteComplete((Void) result);
    }

    public void onDeleteComplete(Void result) {
        ToastUtils.showToast(parent.fragment.getActivity(), parent.fragment.getString(R.string.deleted_successfully));
        parent.fragment.deleteTask = null;
        parent.fragment.refreshList();
    }
}
