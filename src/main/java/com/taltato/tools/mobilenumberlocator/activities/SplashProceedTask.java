package com.taltato.tools.mobilenumberlocator.activities;

/**
 * Starts the logo animation of the splash activity.
 */
class SplashProceedTask implements Runnable {
    final SplashActivity activity;

    SplashProceedTask(SplashActivity activity) {
        this.activity = activity;
    }

    /**
     * Only triggers the logo animation; timing is up to whoever runs it.
     */
    @Override
    public void run() {
        activity.animateLogoIn();
    }
}
