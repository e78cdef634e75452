// Stand-in for Google Mobile Ads' AdRequest and AdRequest.Builder.
// No network: a request only tells a banner or interstitial to report itself loaded.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
