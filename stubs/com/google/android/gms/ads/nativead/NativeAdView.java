// Stand-in for Google Mobile Ads' NativeAdView: the frame that registers a native ad's asset views.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public final class NativeAdView extends FrameLayout {
    private View headlineView, bodyView, starRatingView, iconView, advertiserView, callToActionView;
    private MediaView mediaView;
    private NativeAd nativeAd;

    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHeadlineView(View view) { headlineView = view; }

    public void setBodyView(View view) { bodyView = view; }

    public void setStarRatingView(View view) { starRatingView = view; }

    public void setMediaView(MediaView view) { mediaView = view; }

    public void setIconView(View view) { iconView = view; }

    public void setAdvertiserView(View view) { advertiserView = view; }

    public void setCallToActionView(View view) { callToActionView = view; }

    /**
     * This stub only stores the ad, whereas GMA's view also uses it to track impressions and
     * clicks on the registered asset views.
     */
    public void setNativeAd(NativeAd ad) { nativeAd = ad; }

    public void destroy() {
        if (nativeAd != null) nativeAd.destroy();
        nativeAd = null;
    }
}
