/*
 * Shows or removes the splash status text as a Runnable, with the branch picked by the visible
 * flag fixed at construction.
 */
package com.taltato.tools.mobilenumberlocator.activities;

import android.view.View;

/**
 * Manage action for update status view of initial splash logo animation.
 */
class SplashStatusUpdater implements Runnable {
    final SplashActivity activity;
    final boolean visible;

    SplashStatusUpdater(SplashActivity activity, boolean visible) {
        this.activity = activity;
        this.visible = visible;
    }

    @Override
    public void run() {
        if (visible) {
            // Each visible run appends another ellipsis to the current text.
            activity.settingUpView.setText(activity.settingUpView.getText() + "...");
            activity.settingUpView.setVisibility(View.VISIBLE);
        } else {
            // GONE, unlike INVISIBLE, also frees the space the text took in the layout.
            activity.settingUpView.setVisibility(View.GONE);
        }

    }
}
