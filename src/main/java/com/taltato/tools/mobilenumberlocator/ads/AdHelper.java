/*
 * Builds an ad request from a fresh builder, using the builder that CommonUtils returns after
 * configuring it.
 */
package com.taltato.tools.mobilenumberlocator.ads;

import com.taltato.common.util.CommonUtils;
import com.google.android.gms.ads.AdRequest;

public class AdHelper {

    public static AdRequest createAdRequest() {
        AdRequest.Builder builder = new AdRequest.Builder();
        builder = CommonUtils.configureAdRequest(builder);
        return builder.build();
    }

}
