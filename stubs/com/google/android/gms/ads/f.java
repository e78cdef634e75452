// Stand-in for Google Mobile Ads' AdView, the banner, as the app calls it (shrunk f; a(AdRequest) =
// loadAd, a() = destroy, b() = pause, c() = resume). No network: after loadAd the banner posts
// "loaded" to the main looper, like a real asynchronous load, and its listener's a() (onAdLoaded)
// runs. It then draws a plain "Test ad" bar.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class f extends View {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private a_2 adListener;
    private e_2 adSize = e_2.g;
    private String adUnitId;
    private boolean loaded;

    public f(Context context) {
        super(context);
    }

    public void setAdListener(a_2 adListener) {
        this.adListener = adListener;
    }

    public void setAdSize(e_2 adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** loadAd */
    public void a(AdRequest request) {
        handler.post(() -> {
            loaded = true;
            requestLayout();
            invalidate();
            if (adListener != null) {
                adListener.a();
            }
        });
    }

    /** destroy: a load still pending is dropped. */
    public void a() {
        handler.removeCallbacksAndMessages(null);
        adListener = null;
    }

    /** pause */
    public void b() {
    }

    /** resume */
    public void c() {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = Math.round(adSize.heightDp * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!loaded) return;
        canvas.drawColor(Color.rgb(238, 238, 238));
        paint.setColor(Color.DKGRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(getHeight() / 3f);
        canvas.drawText("Test ad", getWidth() / 2f, getHeight() * 0.6f, paint);
    }
}
