/*
 * Offers another app's store page in a one-time yes/no dialog. promoteApp returns early for a null
 * activity or package, or when isInstalled finds the package. It then reads and sets a per-package
 * flag in the default shared preferences before showing the dialog. The yes button calls
 * AppActions.openStorePage, which falls back to the https page when no store app opens.
 */
package com.taltato.common.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import com.taltato.common.prefs.PreferenceStore;

/**
 * Offers another app's store page once, and only while that app is not installed.
 */
public final class AppPromoter {

    public static void promoteApp(final Activity activity, String name, final String packageName) {
        if (activity == null || packageName == null || isInstalled(activity, packageName)) {
            return;
        }
        PreferenceStore prefs = new PreferenceStore(activity);
        // Each package gets its own flag; for example, com.example.app gives the key
        // PREF_PROMOTED_com.example.app.
        String offeredKey = "PREF_PROMOTED_" + packageName;
        if (prefs.getBoolean(offeredKey, false)) {
            return;
        }
        // Stored when shown, so the offer is not repeated whichever button the user picks.
        prefs.putBoolean(offeredKey, true);
        new AlertDialog.Builder(activity)
                .setTitle(name)
                .setMessage("Try " + name + "? Open its store page?")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppActions.openStorePage(activity, packageName);
                    }
                })
                .setNegativeButton(android.R.string.no, null)
                .show();
    }

    static boolean isInstalled(Activity activity, String packageName) {
        try {
            // Flag 0 asks for no extra package details, because only whether the lookup throws
            // NameNotFoundException matters.
            activity.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
