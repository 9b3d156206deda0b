/*
 * Base class that AdManager drives for each network: initAd must run first, because every load and
 * show in the subclasses works from the fields it sets. AdManager calls initAd on the UI thread
 * once the config arrives, then the load methods, and later the show and hide methods. Every field
 * lives on the adapter instance, so AdMob and Facebook keep separate state.
 */
package com.ixdaro.AdViewSDK.Adapter;

import android.app.Activity;
import android.view.ViewGroup;

import com.ixdaro.AdViewSDK.AdManager;

/**
 * What every ad network adapter shares: the activity and ids it was given, the state flags of each
 * ad kind, and the callback of the show in progress.
 */
public abstract class AdBaseAdapter {
    protected boolean isDebug = true;

    protected Activity mActivity;
    protected String mAppId;
    protected String mBannerKey;
    protected String mInterKey;
    protected String mVideoKey;
    protected String mNativeKey;
    protected String mSplashKey;
    protected String mOther;

    /**
     * These flags are only given their defaults here; the subclasses set and read them.
     */
    protected boolean isBannerReady = false;
    protected boolean isBannerLoading = false;
    protected boolean isTryShowBanner = false;
    protected boolean isInterReady = false;
    protected boolean isInterLoading = false;
    protected boolean isVideoReady = false;
    protected boolean isVideoLoading = false;
    protected boolean isVideoPlayFinish = false;
    protected boolean isNativeReady = false;
    protected boolean isNativeLoading = false;

    protected AdManager.AdCallBack adCallBack;

    /**
     * Only stores the values and overwrites those from any earlier call; null or empty ids are
     * kept as given, and AdManager passes "" for the ids it lacks.
     */
    public void initAd(Activity tActivity, String appId, String bannerKey, String interKey, String videoKey, String nativeKey, String splashKey, String other) {
        mActivity = tActivity;
        mAppId = appId;
        mBannerKey = bannerKey;
        mInterKey = interKey;
        mVideoKey = videoKey;
        mNativeKey = nativeKey;
        mSplashKey = splashKey;
        mOther = other;
    }

    /**
     * Builds the one-line summary of all ids that the init log prints; a null id comes out as
     * "null" through string concatenation.
     */
    protected String allKey() {
        return "appId:" + mAppId + " banner:" + mBannerKey + " inter:" + mInterKey + " video:" + mVideoKey
                + " native:" + mNativeKey + " splash:" + mSplashKey + " other:" + mOther;
    }

    public abstract void showBanner();

    public abstract void hideBanner();

    public abstract void showInter(AdManager.AdCallBack tCallBack);

    /**
     * AdManager.isVideoReady and showVideo pick the network by this answer, so it must be true
     * only when a video can play now.
     */
    public abstract boolean isVideoReady();

    public abstract void showVideo(AdManager.AdCallBack tCallBack);

    /**
     * In AdsTest the rendered ad becomes a child of tParent, and hideNative empties that parent
     * and leaves it in place.
     */
    public abstract void showNative(ViewGroup tParent);

    public abstract void hideNative();

    public abstract void loadBannerAds();

    public abstract void loadInterAds();

    public abstract void loadRewardAds();

    public abstract void loadNativeAds();
}
