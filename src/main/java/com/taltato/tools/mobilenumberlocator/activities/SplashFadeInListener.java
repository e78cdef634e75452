/*
 * Second link in the splash animation chain: when the animation it listens to ends, it sets the
 * app name text and grows it in over one second. It then hands off to SplashFadeEndListener for
 * the status text.
 */
package com.taltato.tools.mobilenumberlocator.activities;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.taltato.tools.mobilenumberlocator.R;

class SplashFadeInListener implements Animation.AnimationListener {
    final SplashActivity activity;

    SplashFadeInListener(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        Animation textAnimation = AnimationUtils.loadAnimation(activity, R.anim.abc_grow_fade_in_from_bottom);
        textAnimation.setFillAfter(true);
        textAnimation.setFillEnabled(true);
        textAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        textAnimation.setDuration(1000);
        // Chaining the next listener here means the status text starts only after the app-name
        // animation finishes; it gets this listener so it can reach the activity.
        textAnimation.setAnimationListener(new SplashFadeEndListener(this));
        // The name text is set right before its animation starts.
        activity.appNameView.setText(R.string.app_name);
        activity.appNameView.clearAnimation();
        activity.appNameView.startAnimation(textAnimation);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
