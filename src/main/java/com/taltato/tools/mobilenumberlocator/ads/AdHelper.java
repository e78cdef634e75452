package com.taltato.tools.mobilenumberlocator.ads;

import com.taltato.common.util.CommonUtils;
import com.google.android.gms.ads.b_2;
import com.google.android.gms.ads.d_2;

public class AdHelper {

    /**
     * Builds a new request on every call, using whatever builder CommonUtils returns rather than
     * the one passed in.
     */
    public static b_2 createAdRequest() {
        d_2 builder = new d_2();
        builder = CommonUtils.configureAdRequest(builder);
        return builder.a();
    }

}
