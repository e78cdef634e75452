package com.taltato.common.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Rate and feedback actions of the drawer footer dialogs.
 */
public final class AppActions {

    /**
     * Opens this app's page in the store app; without a store app, the store's web page.
     */
    public static void rateApp(Context context) {
        openStorePage(context, context.getPackageName());
    }

    /**
     * Opens an e-mail app with a feedback subject naming the app.
     */
    public static void sendFeedback(Context context) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        CharSequence appName = context.getApplicationInfo().loadLabel(context.getPackageManager());
        intent.putExtra(Intent.EXTRA_SUBJECT, appName + " feedback");
        CommonUtils.start(context, intent);
    }

    /**
     * market://details?id=packageName, falling back to the https store page.
     */
    static void openStorePage(Context context, String packageName) {
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        if (!CommonUtils.start(context, market)) {
            CommonUtils.openUrl(context, "https://play.google.com/store/apps/details?id=" + packageName);
        }
    }
}
