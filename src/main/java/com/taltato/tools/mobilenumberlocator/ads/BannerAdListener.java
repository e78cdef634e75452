/*
 * Ad listener that, once an ad loads, forwards the event, moves the view into the container's last
 * slot, and makes it visible with a slide-in.
 */
package com.taltato.tools.mobilenumberlocator.ads;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;

import com.taltato.tools.mobilenumberlocator.R;
import com.google.android.gms.ads.AdListener;

class BannerAdListener extends AdListener {

    final BannerAd owner;
    final Activity activity;

    BannerAdListener(BannerAd owner, Activity activity) {
        this.owner = owner;
        this.activity = activity;
    }

    // Moves the ad view to the end of the container and slides it in.
    @Override
    public void onAdLoaded() {
        if (owner.adListener != null) {
            owner.adListener.onAdLoaded();
        }
        // The view is detached from any current parent first, since addView fails for a view that
        // already has one; without a container it is only shown where it already is.
        if (owner.container != null) {
            ViewGroup parent = (ViewGroup) owner.adView.getParent();
            if (parent != null) {
                parent.removeView(owner.adView);
            }
            // Removing it again from the container is harmless when it is not a child there.
            owner.container.removeView(owner.adView);
            owner.container.addView(owner.adView, owner.container.getChildCount());
        }
        owner.adView.setVisibility(View.VISIBLE);
        owner.adView.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.abc_slide_in_bottom));
    }

}
