// Stand-in for the Audience Network RewardedVideoAd: loads from its placement id, and show()
// plays impression, completed, closed on the main thread.
package com.facebook.ads;

import android.content.Context;

public class RewardedVideoAd implements Ad {
    private final FakeLoader<RewardedVideoAdListener> loader;

    public RewardedVideoAd(Context context, String placementId) {
        loader = new FakeLoader<>(context, this, placementId);
    }

    public void setAdListener(RewardedVideoAdListener listener) {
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
            RewardedVideoAdListener listener = loader.listener;
            if (listener != null) {
                listener.onLoggingImpression(this);
                listener.onRewardedVideoCompleted();
                listener.onRewardedVideoClosed();
            }
        });
    }

    public void destroy() {
        loader.destroy();
    }
}
