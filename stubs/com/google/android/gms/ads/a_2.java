// Stand-in for Google Mobile Ads' AdListener as the app calls it (shrunk a_2; a() = onAdLoaded).
package com.google.android.gms.ads;

public abstract class a_2 {

    /** onAdLoaded */
    public void a() {
    }
}
