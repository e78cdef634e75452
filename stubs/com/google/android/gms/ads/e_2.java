// Stand-in for Google Mobile Ads' AdSize as the app calls it (shrunk e_2; g = SMART_BANNER).
package com.google.android.gms.ads;

public final class e_2 {

    /** SMART_BANNER: the full width, 50dp high. */
    public static final e_2 g = new e_2(50);

    final int heightDp;

    private e_2(int heightDp) {
        this.heightDp = heightDp;
    }
}
