// Stand-in for Google+ PlusOneButton as the app calls it: a plain view; a(String, int) =
// initialize(url, activityRequestCode) keeps the url.
package com.google.android.gms.plus;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class PlusOneButton extends FrameLayout {

    private String url;

    public PlusOneButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** initialize */
    public void a(String url, int activityRequestCode) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
