// Stand-in for Google Mobile Ads' InterstitialAd as the app calls it. No network: after loadAd the
// ad becomes loaded on the main looper, like a real asynchronous load; show() uses it up, so
// isLoaded is false again until the next request.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InterstitialAd {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request) {
        handler.post(() -> loaded = true);
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) return;
        loaded = false;
        Log.i("Ads", "interstitial " + adUnitId + " shown");
    }
}
