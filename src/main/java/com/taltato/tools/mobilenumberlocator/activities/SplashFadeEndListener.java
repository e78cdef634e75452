/*
 * Runs the last step of the splash animation chain: when the app-name animation ends, it grows and
 * fades in the setting-up status text. It reaches the splash activity through the
 * SplashFadeInListener that created it.
 */
package com.taltato.tools.mobilenumberlocator.activities;

import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.taltato.common.prefs.PreferenceStore;
import com.taltato.tools.mobilenumberlocator.R;

/**
 * Listener for splash logo fade end animation.
 */
class SplashFadeEndListener implements Animation.AnimationListener {
    final SplashFadeInListener parent;

    SplashFadeEndListener(SplashFadeInListener parent) {
        this.parent = parent;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        Animation textAnimation = AnimationUtils.loadAnimation(parent.activity, R.anim.abc_grow_fade_in_from_bottom);
        // Fill-after with fill enabled keeps the text at its final state once the one-second
        // animation ends, instead of snapping back.
        textAnimation.setFillAfter(true);
        textAnimation.setFillEnabled(true);
        textAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        textAnimation.setDuration(1000);
        PreferenceStore store = new PreferenceStore(parent.activity);
        // The status text is visible only while the phone numbers are not yet synced; a missing
        // preference counts as not synced.
        boolean isSynced = store.getBoolean("PREF_SYNCED_SYSTEM_PHONE_NUMBERS", false);
        // Appends an ellipsis to the current text, so each run of this or of SplashStatusUpdater
        // adds three more dots.
        parent.activity.settingUpView.setText(parent.activity.settingUpView.getText() + "...");
        parent.activity.settingUpView.setVisibility(isSynced ? View.INVISIBLE : View.VISIBLE);
        parent.activity.settingUpView.clearAnimation();
        parent.activity.settingUpView.startAnimation(textAnimation);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
