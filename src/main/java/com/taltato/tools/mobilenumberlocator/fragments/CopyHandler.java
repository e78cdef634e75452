/*
 * Receives a task's text result and copies it to the clipboard under the label SELECTED_CONTACTS,
 * then shows a toast saying whether the copy worked.
 */
package com.taltato.tools.mobilenumberlocator.fragments;

import com.taltato.tools.mobilenumberlocator.R;
import com.taltato.tools.mobilenumberlocator.callbacks.TaskCallback;
import com.taltato.tools.mobilenumberlocator.colorpicker.ClipboardHelper;
import com.taltato.tools.mobilenumberlocator.colorpicker.ToastUtils;

    class CopyHandler implements TaskCallback {

        final ContactsFragment fragment;

        CopyHandler(ContactsFragment contactsFragment) {
            fragment = contactsFragment;
        }

        @Override
        public void onResult(Object result) {
            // The result must be a String or null; any other type throws ClassCastException here.
            String text = (String) result;
            copyToClipboard(text);
        }

        public void copyToClipboard(String text) {
            // shareTask is cleared before the empty check, so even a null or empty result marks
            // the task as finished, and no toast is shown.
            fragment.shareTask = null;
            if (text != null && !text.isEmpty()) {
                boolean success = ClipboardHelper.copyToClipboard(fragment.getActivity(),
                        "SELECTED_CONTACTS", text);
                ToastUtils.showToast(fragment.getActivity(), success ? fragment.getString(
                        R.string.copied_successfully) : fragment.getString(R.string.copy_failed));
            }
        }
    }
