/*
 * Handler callback that loads an ad into its BannerAd's view when the delayed message arrives, and
 * skips the load once the activity is finishing.
 */
package com.taltato.tools.mobilenumberlocator.ads;

import android.os.Handler;
import android.os.Message;

class AdLoadHandler implements Handler.Callback {

    final BannerAd owner;

    AdLoadHandler(BannerAd owner) {
        this.owner = owner;
    }

    @Override
    public boolean handleMessage(Message message) {
        if (!owner.activity.isFinishing()) {
            owner.adView.loadAd(AdHelper.createAdRequest());
        }
        // Returning false lets the Handler's own handleMessage run as well.
        return false;
    }

}
