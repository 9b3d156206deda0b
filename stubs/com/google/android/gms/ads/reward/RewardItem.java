// Stand-in for the AdMob SDK class RewardItem: the reward granted for watching a video.
package com.google.android.gms.ads.reward;

public interface RewardItem {
    String getType();

    int getAmount();
}
