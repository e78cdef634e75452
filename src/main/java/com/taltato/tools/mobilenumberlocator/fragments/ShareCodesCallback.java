/*
 * Receives the text CopyCodesTask built and offers it to other apps through a chooser of
 * ACTION_SEND text/plain targets, titled with the share string.
 */
package com.taltato.tools.mobilenumberlocator.fragments;

import android.content.Intent;

import com.taltato.tools.mobilenumberlocator.R;
import com.taltato.tools.mobilenumberlocator.callbacks.TaskCallback;

class ShareCodesCallback implements TaskCallback {
    final IsdCodeListFragment fragment;

    ShareCodesCallback(IsdCodeListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResult(Object result) {
        shareCodes((String) result);
    }

    public void shareCodes(String shareText) {
        // Cleared before anything else so that a null or empty result, which sends nothing, still
        // frees the next copy or share.
        fragment.copyTask = null;
        if (shareText != null && !shareText.isEmpty()) {
            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
            fragment.startActivity(Intent.createChooser(intent, fragment.getString(R.string.share)));
        }
    }
}
