// Stand-in for the Audience Network InterstitialAd: loads from its placement id, and show()
// plays displayed, impression, dismissed on the main thread.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {
    private final FakeLoader<InterstitialAdListener> loader;

    public InterstitialAd(Context context, String placementId) {
        loader = new FakeLoader<>(context, this, placementId);
    }

    public void setAdListener(InterstitialAdListener listener) {
        loader.listener = listener;
    }

    public void loadAd() {
        loader.load(null);
    }

    public boolean isAdLoaded() {
        return loader.loaded;
    }

    public boolean isAdInvalidated() {
        // Always false in this stub; the real method returns true once a loaded ad has expired or
        // been invalidated.
        return false;
    }

    public boolean show() {
        return loader.play(() -> {
            InterstitialAdListener listener = loader.listener;
            if (listener != null) {
                listener.onInterstitialDisplayed(this);
                listener.onLoggingImpression(this);
                listener.onInterstitialDismissed(this);
            }
        });
    }

    public void destroy() {
        loader.destroy();
    }
}
