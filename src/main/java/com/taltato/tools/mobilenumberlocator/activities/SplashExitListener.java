package com.taltato.tools.mobilenumberlocator.activities;

import android.content.DialogInterface;

/**
 * Closes the splash activity when the dialog button is clicked.
 */
class SplashExitListener implements DialogInterface.OnClickListener {
    final SplashActivity activity;

    SplashExitListener(SplashActivity activity) {
        this.activity = activity;
    }

    /**
     * Ignores which button was pressed; any click finishes the splash activity.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
