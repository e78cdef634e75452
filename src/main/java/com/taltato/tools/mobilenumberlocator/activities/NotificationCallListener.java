package com.taltato.tools.mobilenumberlocator.activities;

import android.content.DialogInterface;

import com.taltato.tools.mobilenumberlocator.colorpicker.IntentHelper;

/**
 * Manage action for adding the notified number to the contacts from a notification dialog.
 */
class NotificationCallListener implements DialogInterface.OnClickListener {
    final NotificationHandlerActivity activity;
    final String number;

    NotificationCallListener(NotificationHandlerActivity activity, String number) {
        this.activity = activity;
        this.number = number;
    }

    /**
     * Action to perform when the button in notification dialog is clicked.
     *
     * @param dialog The dialog which was being clicked.
     * @param which  the button that was clicked.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        IntentHelper.addContact(activity, number);
    }
}
