/*
 * Wraps an AdView whose load is put off by one second through a Handler message and whose view
 * stays hidden until BannerAdListener reveals it. The setters return this for chaining. Pause,
 * resume and destroy must be forwarded from the host activity's lifecycle.
 */
package com.taltato.tools.mobilenumberlocator.ads;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class BannerAd {

    private Handler handler;
    /**
     * These fields are package-private so AdLoadHandler and BannerAdListener can use them; adView
     * is null after destroy.
     */
    AdView adView;
    /**
     * Optional extra listener; when it is set, onAdLoaded is forwarded to it.
     */
    AdListener adListener;
    ViewGroup container;
    Activity activity;

    public BannerAd(Activity activity) {
        this.activity = activity;
        adView = new AdView(activity);
        adView.setVisibility(View.GONE);
        adView.setAdListener(new BannerAdListener(this, activity));
    }

    /**
     * Must be a ViewGroup, since the loaded ad is appended to it.
     */
    public BannerAd setContainer(View container) {
        this.container = (ViewGroup) container;
        return this;
    }

    public BannerAd setAdSize(AdSize adSize) {
        adView.setAdSize(adSize);
        return this;
    }

    public BannerAd setAdUnitId(String adUnitId) {
        adView.setAdUnitId(adUnitId);
        return this;
    }

    // Requests the ad one second later, unless the activity is finishing by then.
    public void scheduleShow() {
        // The Handler is created lazily on the calling thread's looper; each call queues one more
        // delayed load.
        if (handler == null) {
            handler = new Handler(new AdLoadHandler(this));
        }
        handler.sendEmptyMessageDelayed(0, 1000);
    }

    public void pause() {
        adView.pause();
    }

    public void resume() {
        adView.resume();
    }

    public void destroy() {
        // Dropping pending messages keeps a scheduled load from reaching the view after it is
        // destroyed.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        adView.destroy();
        adView = null;
    }

}
