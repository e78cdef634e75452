/*
 * Receives a task's text result and offers it to other apps through a plain-text ACTION_SEND
 * chooser titled with the share string.
 */
package com.taltato.tools.mobilenumberlocator.fragments;

import android.content.Intent;

import com.taltato.tools.mobilenumberlocator.R;
import com.taltato.tools.mobilenumberlocator.callbacks.TaskCallback;

class ShareHandler implements TaskCallback {

    final ContactsFragment fragment;

    ShareHandler(ContactsFragment contactsFragment) {
        fragment = contactsFragment;
    }

    @Override
    public void onResult(Object result) {
        String text = (String) result;
        shareText(text);
    }

    public void shareText(String text) {
        // Clears shareTask first, so a null or empty result still ends the task but opens no
        // chooser; the result must be a String or null, or the cast above throws.
        fragment.shareTask = null;
        if (text != null && !text.isEmpty()) {
            Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
            fragment.startActivity(Intent.createChooser(shareIntent, fragment.getString(R.string.share)));
        }
    }

}
