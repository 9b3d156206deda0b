// Stand-in for the Audience Network MediaView: a plain view that NativeAd fills with its headline.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {
    public MediaView(Context context) {
        super(context);
    }
}
