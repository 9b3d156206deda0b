// Stand-in for the AdMob SDK class UnifiedNativeAd: a native ad whose headline is its unit id,
// with no images and no icon.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public class UnifiedNativeAd {
    private final String headline;

    public UnifiedNativeAd(String headline) {
        this.headline = headline;
    }

    public String getHeadline() {
        return headline;
    }

    public List<Image> getImages() {
        return new ArrayList<>();
    }

    public Image getIcon() {
        return null;
    }

    public void destroy() {
    }

    public interface Image {
        Drawable getDrawable();
    }

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }
}
