// Stand-in for the AdMob SDK class MobileAds: there is no network to set up, so initialize does
// nothing; it hands out rewarded video ads.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {
    public static void initialize(Context context, String appId) {
    }

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        // This stub returns a new ad on every call; the real method returns one shared singleton.
        return new RewardedVideoAd();
    }
}
