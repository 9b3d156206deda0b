// Not an Audience Network class: shared load plumbing for the stand-ins in this folder.
// Each ad owns one; callbacks are posted to the main thread and destroy() cancels pending ones.
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

final class FakeLoader<L extends AdListener> {
    final String placementId;
    L listener;
    boolean loaded;
    private final Ad ad;
    private final Handler handler = new Handler(Looper.getMainLooper());

    FakeLoader(Ad ad, String placementId) {
        this.ad = ad;
        this.placementId = placementId;
    }

    // Succeeds later for a non-empty placement id (running onLoaded first), else reports no fill.
    void load(Runnable onLoaded) {
        handler.post(() -> {
            if (placementId == null || placementId.isEmpty()) {
                if (listener != null) {
                    listener.onError(ad, new AdError(AdError.NO_FILL_ERROR_CODE, "No fill: invalid placement id"));
                }
                return;
            }
            loaded = true;
            if (onLoaded != null) {
                onLoaded.run();
            }
            if (listener != null) {
                listener.onAdLoaded(ad);
            }
        });
    }

    // A loaded ad plays once: it is no longer loaded, and its callbacks follow on the main thread.
    boolean play(Runnable callbacks) {
        if (!loaded) {
            return false;
        }
        loaded = false;
        handler.post(callbacks);
        return true;
    }

    void destroy() {
        handler.removeCallbacksAndMessages(null);
        listener = null;
        loaded = false;
    }
}
