/*
 * Activity with no layout of its own that asks whether to add a phone number to the contacts. It
 * shows its dialog only for an ACTION_ADD_CONTACT intent with a non-empty EXTRA_PHONE_NUMBER, and
 * otherwise finishes at once.
 */
package com.taltato.tools.mobilenumberlocator.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.taltato.tools.mobilenumberlocator.R;

public class NotificationHandlerActivity extends Activity {

    private boolean isAddContactAction() {
        Intent intent = getIntent();
        String action = intent.getAction();
        // Compares the raw action string; an intent without an action is rejected.
        return action != null && action.equals("ACTION_ADD_CONTACT");
    }

    private String getPhoneNumber() {
        Intent intent = getIntent();
        return intent.getStringExtra("EXTRA_PHONE_NUMBER");
    }

    /**
     * Returns whether a dialog was shown, so onCreate knows to keep the activity alive. Yes hands
     * the number to NotificationCallListener, No has a null listener and only dismisses, and every
     * dismissal reaches NotificationDismissListener.
     */
    private boolean showAddContactDialog() {
        boolean isShowing = false;
        if (isAddContactAction()) {
            final String phone = getPhoneNumber();
            if (phone != null && !phone.isEmpty()) {
                new AlertDialog.Builder(this).setTitle(getString(R.string.add_to_contacts) + "?")
                        .setMessage(phone)
                        .setPositiveButton(getString(android.R.string.yes), new NotificationCallListener(this, phone))
                        .setNegativeButton(getString(android.R.string.no), null)
                        .setOnDismissListener(new NotificationDismissListener(this))
                        .create().show();
                isShowing = true;
            }
        }
        return isShowing;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no dialog there is nothing to show, so the activity finishes right away.
        if (!showAddContactDialog()) {
            finish();
        }
    }

}
