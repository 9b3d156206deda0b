// Stand-in for the Audience Network RewardedVideoAdListener: adds the completed and closed callbacks.
package com.facebook.ads;

public interface RewardedVideoAdListener extends AdListener {
    void onRewardedVideoCompleted();

    void onRewardedVideoClosed();
}
