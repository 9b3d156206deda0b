// Stand-in for the AdMob SDK class MediaView: an empty FrameLayout where the ad's video would go.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {
    public MediaView(Context context) {
        super(context);
    }
}
