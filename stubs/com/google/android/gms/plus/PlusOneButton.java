// Stand-in for Google+ PlusOneButton as the app calls it: a plain view; initialize keeps
// the url.
package com.google.android.gms.plus;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class PlusOneButton extends FrameLayout {

    private String url;

    public PlusOneButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initialize(String url, int activityRequestCode) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
