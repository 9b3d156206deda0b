// Not an Audience Network class: shared load plumbing for the stand-ins in this folder.
// Each ad owns one; callbacks are posted to the main thread and destroy() cancels pending ones.
package com.facebook.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

final class FakeLoader<L extends AdListener> {
    final String placementId;
    L listener;
    boolean loaded;
    private final Context context;
    private final Ad ad;
    private final Handler handler = new Handler(Looper.getMainLooper());

    FakeLoader(Context context, Ad ad, String placementId) {
        this.context = context;
        this.ad = ad;
        this.placementId = placementId;
    }

    // Succeeds later for a non-empty placement id (running onLoaded first), else reports no fill;
    // with no connected network it reports a network error.
    void load(Runnable onLoaded) {
        handler.post(() -> {
            if (placementId == null || placementId.isEmpty()) {
                if (listener != null) {
                    listener.onError(ad, new AdError(AdError.NO_FILL_ERROR_CODE, "No fill: invalid placement id"));
                }
                return;
            }
            NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            if (network == null || !network.isConnected()) {
                if (listener != null) {
                    listener.onError(ad, new AdError(AdError.NETWORK_ERROR_CODE, "Network Error"));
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
