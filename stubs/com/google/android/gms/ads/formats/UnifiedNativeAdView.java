// Stand-in for the AdMob SDK class UnifiedNativeAdView: a plain FrameLayout. The adapter adds the
// asset views itself, and there are no clicks or impressions to track, so the registrations do nothing.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class UnifiedNativeAdView extends FrameLayout {
    public UnifiedNativeAdView(Context context) {
        super(context);
    }

    public void setImageView(View imageView) {
    }

    public void setMediaView(MediaView mediaView) {
    }

    public void setHeadlineView(View headlineView) {
    }

    public void setNativeAd(UnifiedNativeAd nativeAd) {
    }
}
