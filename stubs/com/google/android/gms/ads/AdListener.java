// Stand-in for Google Mobile Ads' AdListener, the member the app calls.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }
}
