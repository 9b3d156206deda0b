// Stand-in for the Audience Network AdView: a banner view that "loads" from its placement id
// and then shows that id in a TextView.
package com.facebook.ads;

import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class AdView extends RelativeLayout implements Ad {
    private final FakeLoader<AdListener> loader;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        loader = new FakeLoader<>(context, this, placementId);
        setMinimumHeight(Math.round(adSize.height * context.getResources().getDisplayMetrics().density));
    }

    public void setAdListener(AdListener listener) {
        loader.listener = listener;
    }

    public void loadAd() {
        // Here the banner only shows its placement id as text; the real AdView requests an ad from
        // the network and renders it.
        loader.load(() -> {
            removeAllViews();
            TextView text = new TextView(getContext());
            text.setText(loader.placementId);
            addView(text);
        });
    }

    public void destroy() {
        loader.destroy();
        removeAllViews();
    }
}
