// Stand-in for the AdMob SDK class MobileAds: remembers the app id and hands out rewarded video
// ads.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {
    private static String appId;

    public static void initialize(Context context, String appId) {
        MobileAds.appId = appId;
    }

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return new RewardedVideoAd();
    }
}
