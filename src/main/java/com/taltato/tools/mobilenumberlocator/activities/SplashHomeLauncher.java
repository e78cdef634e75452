/*
 * Opens HomeActivity from the splash screen, then finishes the splash so it is removed from the
 * back stack.
 */
package com.taltato.tools.mobilenumberlocator.activities;

import android.content.Intent;

/**
 * Manage action for opening the home activity from splash activity.
 */
class SplashHomeLauncher implements Runnable {
    final SplashActivity activity;
    final String fragment;

    SplashHomeLauncher(SplashActivity activity, String fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    @Override
    public void run() {
        Intent intent = new Intent(activity, HomeActivity.class);
        // Extras are added only when a fragment name is given, and the splash's searchNumber
        // travels with it as the phone number.
        if (fragment != null) {
            intent.putExtra("EXTRA_FRAGMENT", fragment);
            intent.putExtra("EXTRA_PHONE_NUMBER", activity.searchNumber);
        }
        activity.startActivity(intent);
        activity.finish();
    }
}
