/*
 * Handles acceptance of the terms dialog: it continues splash startup and records the acceptance
 * in preferences.
 */
package com.taltato.tools.mobilenumberlocator.activities;

import android.content.DialogInterface;

import com.taltato.common.prefs.PreferenceStore;

/**
 * Manage action for user's acceptance of app terms from splash activity.
 */
class SplashTermsListener implements DialogInterface.OnClickListener {
    final SplashActivity activity;
    final PreferenceStore prefs;

    SplashTermsListener(SplashActivity activity, PreferenceStore prefs) {
        this.activity = activity;
        this.prefs = prefs;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Startup runs before the flag is saved, so if startup throws, the acceptance is not
        // stored.
        activity.startup();
        prefs.putBoolean("PREF_HAS_ACCEPTED_TERMS", true);
    }
}
