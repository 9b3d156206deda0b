// Stand-in for the Audience Network AdOptionsView: an empty view placed beside a native ad.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdOptionsView extends FrameLayout {
    /**
     * This stub leaves the view empty and does not use its ad arguments, unlike the real view,
     * which shows the ad's AdChoices icon.
     */
    public AdOptionsView(Context context, NativeAd nativeAd, NativeAdLayout nativeAdLayout) {
        super(context);
    }
}
