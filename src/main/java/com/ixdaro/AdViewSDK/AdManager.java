/*
 * Fronts the ad networks for the SDK. initAd asks AdConfig for the config keyed by appKey. When
 * that callback fires, it hands the AdMob and Facebook ids to the two adapter singletons on the UI
 * thread and starts interstitial and rewarded loads on both. Each show then picks an adapter per
 * ad kind by whether the config's AdMob key for that kind is non-empty. AdManager, AdConfig and
 * both adapters are process-wide singletons that are read afresh on every call.
 */
package com.ixdaro.AdViewSDK;

import android.app.Activity;

import com.ixdaro.AdViewSDK.Adapter.AdBaseAdapter;
import com.ixdaro.AdViewSDK.Adapter.AdMobAdapter;
import com.ixdaro.AdViewSDK.Adapter.FacebookAdapter;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

/**
 * Entry point for ads: fetches the config, initialises each network's adapter with its ids, and
 * sends every show to AdMob when the config holds an AdMob id of that kind, else to Facebook.
 */
public class AdManager {

    /**
     * Made on the first ins() call and kept for the life of the process; TestSupport sets it back
     * to null by reflection so each test starts anew.
     */
    private static AdManager _ins = null;

    public static AdManager ins() {
        if (_ins == null) {
            _ins = new AdManager();
        }
        return _ins;
    }

    /**
     * Supplied by the caller of showInter or showVideo and passed on to the chosen adapter;
     * AdsTest sees onStart and then onFinish, once each, per show.
     */
    public interface AdCallBack {
        void onStart(JSONObject object);

        void onFinish(JSONObject object);
    }

    /**
     * The config callback comes on the HTTP worker thread; the adapters are set up on the UI
     * thread, since AdMobAdapter.initAd makes a Handler there.
     */
    public void initAd(String appKey) {
        // Read once here, so the callback, which runs later on another thread, uses the activity
        // that was current at this call.
        final Activity activity = UnityPlayer.currentActivity;
        AdConfig.getIns().requestConfig(activity, appKey, new AdConfig.ConfigCallBack() {
            @Override
            public void onCallBack() {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        AdConfig config = AdConfig.getIns();
                        AdMobAdapter.ins().initAd(activity, config.admobAppid, config.admobbannerkey, config.admobInterkey,
                                config.admobvideokey, config.admobnativekey, "", "");
                        // Facebook gets an empty app id, and both networks get empty splash and
                        // other ids; allKey logs these as blanks, e.g. "appId:
                        // banner:YOUR_FACEBOOK_BANNER_ID".
                        FacebookAdapter.ins().initAd(activity, "", config.facebookbannerkey, config.facebookInterkey,
                                config.facebookvideokey, config.facebooknativekey, "", "");
                        // The loads come after both initAd calls have stored the activity and
                        // keys; banner and native ads are not loaded here but when first shown.
                        AdMobAdapter.ins().loadInterAds();
                        AdMobAdapter.ins().loadRewardAds();
                        FacebookAdapter.ins().loadInterAds();
                        FacebookAdapter.ins().loadRewardAds();
                    }
                });
            }
        });
    }

    /**
     * Any non-null, non-empty AdMob key of the wanted kind selects AdMob. For example, a cached
     * config with only Facebook rations leaves admobbannerkey empty, so showBanner goes to
     * Facebook.
     */
    private AdBaseAdapter adapterFor(String admobKey) {
        if (admobKey != null && !admobKey.isEmpty())
            return AdMobAdapter.ins();
        return FacebookAdapter.ins();
    }

    public void showBanner() {
        adapterFor(AdConfig.getIns().admobbannerkey).showBanner();
    }

    /**
     * Both adapters are told, since AdMobAdapter and FacebookAdapter can each have a banner up
     * when their showBanner is called directly.
     */
    public void hideBanner() {
        AdMobAdapter.ins().hideBanner();
        FacebookAdapter.ins().hideBanner();
    }

    /**
     * The network is chosen only by the interstitial key; the chosen adapter calls cb's onStart
     * and onFinish.
     */
    public void showInter(String place, AdCallBack cb) {
        adapterFor(AdConfig.getIns().admobInterkey).showInter(cb);
    }

    /**
     * True when either network holds a loaded video, the same test showVideo uses to play one.
     */
    public boolean isVideoReady() {
        return AdMobAdapter.ins().isVideoReady() || FacebookAdapter.ins().isVideoReady();
    }

    /**
     * A loaded video plays first, AdMob's before Facebook's; with none loaded the show goes to the
     * configured network, which starts a load.
     */
    public void showVideo(String place, AdCallBack cb) {
        // For example, with AdMob not ready and Facebook ready, Facebook plays even when the
        // config names an AdMob video key.
        if (AdMobAdapter.ins().isVideoReady())
            AdMobAdapter.ins().showVideo(cb);
        else if (FacebookAdapter.ins().isVideoReady())
            FacebookAdapter.ins().showVideo(cb);
        else
            adapterFor(AdConfig.getIns().admobvideokey).showVideo(cb);
    }
}
