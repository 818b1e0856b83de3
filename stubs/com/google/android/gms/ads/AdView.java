// Stand-in for Google Mobile Ads' AdView: an empty view; no ad is ever shown in it.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public final class AdView extends FrameLayout {
    private AdSize adSize;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void destroy() {
        removeAllViews();
    }
}
