// Stand-in for Google Mobile Ads' InterstitialAd as the app calls it (a(String) = setAdUnitId,
// a(AdRequest) = loadAd, a() = isLoaded, b() = show). No network: after loadAd the ad becomes
// loaded on the main looper, like a real asynchronous load; show() uses it up, so isLoaded is
// false again until the next request.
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

    /** setAdUnitId */
    public void a(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** loadAd */
    public void a(AdRequest request) {
        handler.post(() -> loaded = true);
    }

    /** isLoaded */
    public boolean a() {
        return loaded;
    }

    /** show */
    public void b() {
        if (!loaded) return;
        loaded = false;
        Log.i("Ads", "interstitial " + adUnitId + " shown");
    }
}
