package com.taltato.tools.mobilenumberlocator.activities;

/**
 * Starts the background loading of the splash activity.
 */
class SplashStartTask implements Runnable {
    final SplashActivity activity;

    SplashStartTask(SplashActivity activity) {
        this.activity = activity;
    }

    /**
     * Wraps loadInBackground as a Runnable so it can be scheduled.
     */
    @Override
    public void run() {
        activity.loadInBackground();
    }
}
