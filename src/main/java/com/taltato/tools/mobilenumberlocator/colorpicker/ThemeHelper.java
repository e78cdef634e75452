/*
 * Maps the theme index stored under "PREF_THEME" to a MaterialColor, then to a style, a primary
 * color and a dark color resource. applyTheme sets the style on an activity and, from Lollipop on,
 * colors the status bar with the dark color. The color getters resolve resource ids through
 * Resources.getColor. Each switch starts from an initial value and keeps it for a constant that
 * has no case.
 */
package com.taltato.tools.mobilenumberlocator.colorpicker;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v7.app.AppCompatActivity;

import com.taltato.common.prefs.PreferenceStore;
import com.taltato.tools.mobilenumberlocator.R;

import java.util.Arrays;

public final class ThemeHelper {
    /**
     * Position of LIGHT_BLUE in declaration order, used when no theme index was saved. Reordering
     * the enum shifts this default and changes what every saved index means.
     */
    public static final int defaultThemeIndex = Arrays.asList(MaterialColor.values()).indexOf(MaterialColor.LIGHT_BLUE);

    public static int getThemeStyleRes(Context context) {
        // Kept for a null context, for BLUE, and for any constant without a case below.
        int styleRes = R.style.BlueTheme;
        final MaterialColor theme;

        if (context != null) {
            // Example: nothing stored gives defaultThemeIndex, which is LIGHT_BLUE, which gives
            // R.style.LightBlueTheme.
            theme = getSelectedTheme(context);
            switch (theme) {
                case PURPLE:
                    styleRes = R.style.PurpleTheme;
                    break;
                case INDIGO:
                    styleRes = R.style.IndigoTheme;
                    break;
                case LIGHT_BLUE:
                    styleRes = R.style.LightBlueTheme;
                    break;
                case TEAL:
                    styleRes = R.style.TealTheme;
                    break;
                case PINK:
                    styleRes = R.style.PinkTheme;
                    break;
                case RED:
                    styleRes = R.style.RedTheme;
                    break;
                case DEEP_ORANGE:
                    styleRes = R.style.DeepOrangeTheme;
                    break;
                case BROWN:
                    styleRes = R.style.BrownTheme;
                    break;
                case BLUE_GREY:
                    styleRes = R.style.BlueGreyTheme;
                    break;

                case GREEN:
                    styleRes = R.style.GreenTheme;
                    break;
                case DEEP_PURPLE:
                    styleRes = R.style.DeepPurpleTheme;
                    break;
                case CYAN:
                    styleRes = R.style.CyanTheme;
                    break;
            }
        }

        return styleRes;
    }

    public static int getPrimaryColor(Context context) {
        // Throws for a null context instead of falling back, unlike getThemeStyleRes.
        if (context == null) throw new IllegalArgumentException("context is required");
        // Turns the resource id from getPrimaryColorRes into a packed ARGB int.
        return context.getResources().getColor(ThemeHelper.getPrimaryColorRes(context));
    }

    public static int getColorRes(MaterialColor theme) {
        // A null theme skips the switch and returns this initial value; for example, TEAL gives
        // R.color.teal.
        int styleRes = R.style.BlueTheme;
        if (theme != null) {
            switch (theme) {
                case BLUE:
                    styleRes = R.color.blue;
                    break;
                case PURPLE:
                    styleRes = R.color.purple;
                    break;
                case INDIGO:
                    styleRes = R.color.indigo;
                    break;
                case LIGHT_BLUE:
                    styleRes = R.color.light_blue;
                    break;
                case TEAL:
                    styleRes = R.color.teal;
                    break;
                case PINK:
                    styleRes = R.color.pink;
                    break;
                case RED:
                    styleRes = R.color.red;
                    break;
                case DEEP_ORANGE:
                    styleRes = R.color.deep_orange;
                    break;
                case BROWN:
                    styleRes = R.color.brown;
                    break;
                case BLUE_GREY:
                    styleRes = R.color.blue_grey;
                    break;

                case GREEN:
                    styleRes = R.color.green;
                    break;
                case DEEP_PURPLE:
                    styleRes = R.color.deep_purple;
                    break;
                case CYAN:
                    styleRes = R.color.cyan;
                    break;
            }
        }

        return styleRes;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void applyStatusBarColor(AppCompatActivity activity) {
        // Window.setStatusBarColor exists only from API 21, so the runtime check guards older
        // devices despite @TargetApi.
        if (activity != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            activity.getWindow().setStatusBarColor(ThemeHelper.getDarkColor(activity));
    }

    /**
     * Uses the same getSelectedTheme as the style lookup, so the style and colors always follow
     * one stored index.
     */
    public static int getPrimaryColorRes(Context context) {
        if (context == null) throw new IllegalArgumentException("context is required");
        MaterialColor theme = getSelectedTheme(context);
        return getColorRes(theme);
    }

    public static int getDarkColor(Context context) {
        if (context == null) throw new IllegalArgumentException("context is required");
        // Resolves the dark resource for the stored theme to an ARGB int. applyStatusBarColor uses
        // it for the status bar.
        return context.getResources().getColor(ThemeHelper.getDarkColorRes(context));
    }

    public static int getDarkColorRes(MaterialColor theme) {
        // Only a null theme, or a constant with no case, keeps R.color.teal.
        int styleRes = R.color.teal;
        if (theme != null) {
            switch (theme) {
                case BLUE:
                    styleRes = R.color.blue_dark;
                    break;
                case PURPLE:
                    styleRes = R.color.purple_dark;
                    break;
                case INDIGO:
                    styleRes = R.color.indigo_dark;
                    break;
                case LIGHT_BLUE:
                    styleRes = R.color.light_blue_dark;
                    break;
                case TEAL:
                    styleRes = R.color.teal_dark;
                    break;
                case PINK:
                    styleRes = R.color.pink_dark;
                    break;
                case RED:
                    styleRes = R.color.red_dark;
                    break;
                case DEEP_ORANGE:
                    styleRes = R.color.deep_orange_dark;
                    break;
                case BROWN:
                    styleRes = R.color.brown_dark;
                    break;
                case BLUE_GREY:
                    styleRes = R.color.blue_grey_dark;
                    break;

                case GREEN:
                    styleRes = R.color.green_dark;
                    break;
                case DEEP_PURPLE:
                    styleRes = R.color.deep_purple_dark;
                    break;
                case CYAN:
                    styleRes = R.color.cyan_dark;
                    break;
            }
        }

        return styleRes;
    }

    public static int getDarkColorRes(Context context) {
        if (context == null) throw new IllegalArgumentException("context is required");

        // Reads the stored theme and delegates to the MaterialColor overload, so both overloads
        // agree for the same theme.
        MaterialColor theme = getSelectedTheme(context);
        return getDarkColorRes(theme);
    }

    public static void applyTheme(AppCompatActivity activity) {
        if (activity != null) {
            // setTheme must run before the activity inflates its views for the style to apply, so
            // this belongs early in onCreate.
            activity.setTheme(getThemeStyleRes(activity));
            applyStatusBarColor(activity);
        }
    }

    /**
     * Every caller here passes a non-null context, so the TEAL branch is reached only by a direct
     * call with null.
     */
    private static MaterialColor getSelectedTheme(Context context) {
        MaterialColor theme;
        if (context == null) {
            theme = MaterialColor.TEAL;
        } else {
            PreferenceStore store = new PreferenceStore(context);

            int index = store.getInt("PREF_THEME", defaultThemeIndex);

            // The stored index must lie between 0 and values().length - 1; any other value makes
            // this array access throw ArrayIndexOutOfBoundsException.
            theme = MaterialColor.values()[index];
        }
        return theme;
    }
}
