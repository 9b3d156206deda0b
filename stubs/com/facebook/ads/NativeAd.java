// Stand-in for the Audience Network NativeAd: loads from its placement id, which is also its
// headline; registering puts that headline into the MediaView.
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.util.List;

public class NativeAd implements Ad {
    private final FakeLoader<NativeAdListener> loader;

    public NativeAd(Context context, String placementId) {
        loader = new FakeLoader<>(context, this, placementId);
    }

    public void setAdListener(NativeAdListener listener) {
        loader.listener = listener;
    }

    public void loadAd() {
        loader.load(null);
    }

    public void registerViewForInteraction(View view, MediaView mediaView, List<View> clickableViews) {
        // The view and the clickable views go unused here, so nothing tracks clicks or impressions
        // as the real NativeAd does.
        TextView headline = new TextView(mediaView.getContext());
        headline.setText(loader.placementId);
        mediaView.addView(headline);
    }

    public void unregisterView() {
    }

    public void destroy() {
        loader.destroy();
    }
}
