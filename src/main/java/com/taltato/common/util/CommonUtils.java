package com.taltato.common.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.ads.AdRequest;

/**
 * Drawer footer actions that spread the app's store link, and the shared ad request set-up.
 */
public final class CommonUtils {

    private static final String STORE_URL = "https://play.google.com/store/apps/details?id=";

    /**
     * The https store page of this app, e.g. https://play.google.com/store/apps/details?id=com.x.
     */
    static String storeLink(Context context) {
        return STORE_URL + context.getPackageName();
    }

    /**
     * Opens Facebook's share page for the app's store link.
     */
    public static void openFacebookPage(Context context) {
        openUrl(context, "https://www.facebook.com/sharer/sharer.php?u=" + Uri.encode(storeLink(context)));
    }

    /**
     * Opens Twitter's tweet page with the app's store link as the text.
     */
    public static void openTwitterPage(Context context) {
        openUrl(context, "https://twitter.com/intent/tweet?text=" + Uri.encode(storeLink(context)));
    }

    /**
     * Sends the app's store link as plain text to whichever app the user picks.
     */
    public static void shareApp(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, storeLink(context));
        start(context, intent);
    }

    /**
     * The one place where every ad request is configured; it adds nothing and returns the same
     * builder.
     */
    public static AdRequest.Builder configureAdRequest(AdRequest.Builder builder) {
        return builder;
    }

    static void openUrl(Context context, String url) {
        start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Starts the intent; returns false when no installed app can handle it.
     */
    static boolean start(Context context, Intent intent) {
        if (context == null) {
            return false;
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
