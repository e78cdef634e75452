/*
 * Receives the text CopyCodesTask built, puts it on the clipboard under the label "SELECTED_CODES"
 * and shows a toast saying whether the copy worked.
 */
package com.taltato.tools.mobilenumberlocator.fragments;

import com.taltato.tools.mobilenumberlocator.R;
import com.taltato.tools.mobilenumberlocator.callbacks.TaskCallback;
import com.taltato.tools.mobilenumberlocator.colorpicker.ClipboardHelper;
import com.taltato.tools.mobilenumberlocator.colorpicker.ToastUtils;

class CopyCodesCallback implements TaskCallback {
    final IsdCodeListFragment fragment;

    CopyCodesCallback(IsdCodeListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResult(Object result) {
        copyCodes((String) result);
    }

    public void copyCodes(String textCopied) {
        // Cleared first, even when there is nothing to copy, so a later copy or share is not
        // blocked.
        fragment.copyTask = null;
        // Null or empty text means nothing was selected or found, and then no clipboard write or
        // toast follows.
        if (textCopied != null && !textCopied.isEmpty()) {
            boolean success = ClipboardHelper.copyToClipboard(fragment.getActivity(),
                    "SELECTED_CODES", textCopied);

            ToastUtils.showToast(fragment.getActivity(), success? fragment.getString(R.string.copied_successfully) :
                    fragment.getString(R.string.copy_failed));
        }
    }
}
