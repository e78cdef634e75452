package com.taltato.tools.mobilenumberlocator.activities;

import android.content.DialogInterface;

/**
 * Manage action for notification dialog dismissing.
 */
class NotificationDismissListener implements DialogInterface.OnDismissListener {
    final NotificationHandlerActivity activity;

    NotificationDismissListener(NotificationHandlerActivity activity) {
        this.activity = activity;
    }

    /**
     * Action to perform on notification dialog dismiss.
     *
     * @param dialog The dialog that was dismissed.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        activity.finish();
    }
}
