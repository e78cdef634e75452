// Stand-in for Google Mobile Ads' AdView, the banner, as the app calls it. No network: after loadAd
// the banner posts "loaded" to the main looper, like a real asynchronous load, and its listener's
// onAdLoaded runs. It then draws a plain "Test ad" bar.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class AdView extends View {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private AdListener adListener;
    private AdSize adSize = AdSize.SMART_BANNER;
    private String adUnitId;
    private boolean loaded;

    public AdView(Context context) {
        super(context);
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request) {
        handler.post(() -> {
            loaded = true;
            requestLayout();
            invalidate();
            if (adListener != null) {
                adListener.onAdLoaded();
            }
        });
    }

    /** A load still pending is dropped. */
    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        adListener = null;
    }

    public void pause() {
    }

    public void resume() {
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
