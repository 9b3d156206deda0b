/*
 * Connects the Audience Network SDK's banner, interstitial, rewarded video and native ads to the
 * AdBaseAdapter methods called through AdManager. One shared instance from ins() holds a single
 * SDK object per format. Each load method builds that object with a listener, and the listener
 * keeps the inherited ready and loading flags current. The loading flags allow only one request
 * per format at a time. Show methods either display a loaded ad or start a load, and the banner
 * and native onAdLoaded call back into their show method when a display was asked for meanwhile.
 * initAd must run first, because the load methods rely on the activity and keys passed to the base
 * initAd.
 */
package com.ixdaro.AdViewSDK.Adapter;

import android.app.Activity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
import com.ixdaro.AdViewSDK.AdManager;
import com.ixdaro.NativeUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FacebookAdapter extends AdBaseAdapter
{
    /**
     * Created on the first ins() call and reused after that, so every caller shares the same ad
     * objects and flags.
     */
    private static FacebookAdapter _ins = null;
    public static FacebookAdapter ins(){
        if(_ins == null){
            _ins = new FacebookAdapter();
        }
        return _ins;
    }

    private static final String TAG = "Facebook";
    /**
     * Ad objects stay null until their load method runs with a non-empty key, and onDestroy sets
     * them back to null.
     */
    private AdView mBannerAd = null;
    private InterstitialAd mInterstitialAd = null;
    private RewardedVideoAd mRewardVideoAd = null;
    private NativeAd mNativeAd = null;
    /**
     * Container given to the last showNative call. While it is non-null, the native onAdLoaded
     * renders the next loaded ad into it.
     */
    private ViewGroup mNativeView = null;

    @Override
    public void initAd(Activity activity,
                       String appId,
                       String bannerKey,
                       String interKey,
                       String videoKey,
                       String nativeKey,
                       String splashKey,
                       String other)
    {
        super.initAd(activity,
                appId,
                bannerKey,
                interKey,
                videoKey,
                nativeKey,
                splashKey,
                other);

        if(isDebug){
            Log.i("AdManager", "["+ TAG +"] Init Ad - " + allKey());
        }

        // Runs after super.initAd so that mActivity already holds the activity passed in.
        AudienceNetworkAds.initialize(mActivity);
    }

    @Override
    public void showBanner() {
        if(isDebug){
            Log.i("AdManager", "["+ TAG +"] showBanner");
        }

        // Records that a banner is wanted, so the banner onAdLoaded can call showBanner once
        // loading finishes.
        isTryShowBanner = true;

        if(mBannerAd != null && !isBannerReady && !isBannerLoading){
            // The last load failed, so the banner is loaded again; onAdLoaded then attaches it.
            isBannerLoading = true;
            mBannerAd.loadAd();
        }else if(mBannerAd != null){
            // Detached first because Android refuses to add a view that still has a parent, which
            // happens on a second showBanner.
            NativeUtil.removeSelfFromParent(mBannerAd);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Full width, at the bottom of the content, centred horizontally.
            params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
            mActivity.addContentView(mBannerAd, params);
            mBannerAd.setVisibility(View.VISIBLE);
        }else{
            // No banner object yet, so one is built. When isTryShowBanner is still set on arrival,
            // onAdLoaded calls showBanner and the attach branch runs.
            loadBannerAds();
        }
    }

    @Override
    public void hideBanner() {
        if(isDebug){
            Log.i("AdManager", "["+ TAG +"] hideBanner");
        }

        isTryShowBanner = false;
        // Does nothing when the banner is absent or already hidden, so a repeated hideBanner
        // starts no second reload.
        if(mBannerAd != null && mBannerAd.getVisibility() == View.VISIBLE){
            NativeUtil.removeSelfFromParent(mBannerAd);
            mBannerAd.setVisibility(View.GONE);
            isBannerReady = false;
            // Marked as loading so that a showBanner before the reload ends goes to the attach
            // branch instead of starting another load.
            isBannerLoading = true;
            mBannerAd.loadAd();
        }
    }

    @Override
    public void showInter(AdManager.AdCallBack cb) {
        if(isDebug){
            Log.i("AdManager", "["+ TAG +"] showInter");
        }
        // Kept for the listener, which calls onStart when the ad is displayed and onFinish when it
        // is dismissed. When nothing can be shown now, the callback stays stored for a later
        // display.
        adCallBack = cb;
        if(mInterstitialAd != null){
            // An ad that is loaded but invalidated by the SDK is not shown and is loaded again on
            // the same object.
            if(mInterstitialAd.isAdLoaded() && !mInterstitialAd.isAdInvalidated()){
                mInterstitialAd.show();
            }else{
                isInterLoading = true;
                mInterstitialAd.loadAd();
            }
        }else{
            // loadInterAds returns at once while a load is running, or when the interstitial key
            // is empty.
            loadInterAds();
        }
    }

    @Override
    public boolean isVideoReady(){
        if(isDebug){
            Log.i("AdManager", "["+ TAG +"] isVideoReady:" + isVideoReady);
        }
        // Checking also starts a load when there is no ad, or when the last load failed and
        // nothing is loading. The first check therefore usually returns false and a later check
        // returns true.
        if(mRewardVideoAd == null || (!isVideoReady && !isVideoLoading)){
            loadRewardAds();
        }
        return isVideoReady;
    }

    @Override
    public void showVideo(AdManager.AdCallBack cb){
        if(isDebug){
            Log.i("AdManager", "["+ TAG +"] showVideo");
        }
        adCallBack = cb;
        // loadRewardAds destroys any existing ad and builds a new one, unless a load is already
        // running.
        if(mRewardVideoAd == null || !mRewardVideoAd.isAdLoaded() || mRewardVideoAd.isAdInvalidated()){
            loadRewardAds();
        }else{
            mRewardVideoAd.show();
        }
    }

    @Override
    public void showNative(ViewGroup viewGroup){
        if(isDebug){
            Log.i("AdManager", "["+ TAG +"] showNative");
        }
        // Stored even when no ad is ready, so that onAdLoaded can render into this container
        // later.
        mNativeView = viewGroup;
        if(mNativeAd == null || !isNativeReady){
            loadNativeAds();
        }else {
            // Clears the earlier click registration before the container's children are rebuilt.
            mNativeAd.unregisterView();
            mNativeView.removeAllViews();
            mNativeView.setVisibility(View.VISIBLE);

            // The MediaView fills the container, and the options view is placed over its
            // bottom-right corner.
            FrameLayout.LayoutParams rootLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            rootLayoutParams.gravity = Gravity.CENTER;
            MediaView mediaView = new MediaView(mActivity);
            mNativeView.addView(mediaView, rootLayoutParams);

            FrameLayout.LayoutParams adChoicesLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            adChoicesLayoutParams.gravity = Gravity.END | Gravity.BOTTOM;
            // Created only to pass into the AdOptionsView constructor.
            NativeAdLayout nativeAdLayout = new NativeAdLayout(mActivity);
            AdOptionsView optionsView = new AdOptionsView(mActivity, mNativeAd, nativeAdLayout);
            mNativeView.addView(optionsView, adChoicesLayoutParams);

            // the content of native view is clickable
            List<View> clickableViews = new ArrayList<>();
            clickableViews.add(mNativeView);
            // The whole container is registered as the click target, with mediaView as the ad's
            // media view.
            mNativeAd.registerViewForInteraction(mNativeView, mediaView, clickableViews);
        }
    }

    @Override
    public void hideNative(){
        if(isDebug){
            Log.i("AdManager", "["+ TAG +"] hideNative");
        }
        // Acts only after showNative has stored a container; otherwise hideNative does nothing.
        if(mNativeView != null){
            mNativeView.setVisibility(View.GONE);
            mNativeView.removeAllViews();
            // The container stays in the caller's layout. Cleared before loadNativeAds so the
            // reload does not render on its own; the fresh ad waits for the next showNative.
            mNativeView = null;
            if(mNativeAd != null){
                // The shown ad is destroyed, and loadNativeAds builds a new NativeAd instead of
                // reusing this one.
                mNativeAd.destroy();
                mNativeAd = null;
            }
            loadNativeAds();
        }
    }

    /**
     * Destroys and nulls every SDK object, so a later show or load call builds new ones through
     * the load methods.
     */
    public void onDestroy(){
        if(isDebug){
            Log.i("AdManager", "["+ TAG +"] onDestroy");
        }
        if(mBannerAd != null){
            mBannerAd.destroy();
            mBannerAd = null;
        }
        if(mInterstitialAd != null){
            mInterstitialAd.destroy();
            mInterstitialAd = null;
        }
        if(mRewardVideoAd != null){
            mRewardVideoAd.destroy();
            mRewardVideoAd = null;
        }
        if(mNativeAd != null){
            mNativeAd.destroy();
            mNativeAd = null;
        }
    }

    @Override
    public void loadBannerAds(){
        // Prevents a second request while one is running. An empty key turns the format off, and
        // no AdView is created.
        if(isBannerLoading) return;
        if(isDebug){
            Log.i("AdManager", "["+ TAG +"] loadBannerAds");
        }
        if(mBannerKey == null || mBannerKey.isEmpty()){
            return;
        }

        // Standard 50 dp height banner tied to the activity.
        mBannerAd = new AdView(mActivity, mBannerKey, AdSize.BANNER_HEIGHT_50);

        AdListener bannerAdListener = new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                if(isDebug){
                    Log.i("AdManager", "["+TAG+" - BannerAd] onError Code:" + adError.getErrorCode() + " Msg:" + adError.getErrorMessage());
                }
                isBannerReady = false;
                isBannerLoading = false;
            }

            @Override
            public void onAdLoaded(Ad ad) {
                if(isDebug){
                    Log.i("AdManager", "["+TAG+" - BannerAd] onAdLoaded");
                }
                isBannerReady = true;
                isBannerLoading = false;
                if (isTryShowBanner && mBannerAd.getVisibility() != View.VISIBLE) {
                    showBanner();
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                if(isDebug){
                    Log.i("AdManager", "["+TAG+" - BannerAd] onAdClicked");
                }
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                if(isDebug){
                    Log.i("AdManager", "["+TAG+" - BannerAd] onLoggingImpression");
                }
            }
        };
        mBannerAd.setAdListener(bannerAdListener);

        // Hidden until showBanner attaches it and makes it visible.
        mBannerAd.setVisibility(View.GONE);
        isBannerLoading = true;
        mBannerAd.loadAd();
    }

    @Override
    public void loadInterAds(){
        if(isInterLoading) return;
        if(isDebug){
            Log.i("AdManager", "["+ TAG +"] loadInterAds");
        }
        if(mInterKey == null || mInterKey.isEmpty()){
            return;
        }

        // A new object is built each call, and the listener below reloads this same object after a
        // dismissal.
        mInterstitialAd = new InterstitialAd(mActivity, mInterKey);

        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                if(isDebug){
                    Log.i("AdManager", "["+TAG+" - InterAd] onInterstitialDisplayed");
                }
                // 全屏显示广告
                if(adCallBack != null){
                    // An empty JSONObject is passed because the start event carries no data.
                    adCallBack.onStart(new JSONObject());
                }
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                if(isDebug){
                    Log.i("AdManager", "["+TAG+" - InterAd] onInterstitialDismissed");
                }
                // 广告被取消显示
                if(adCallBack != null){
                    // Cleared after onFinish so that a later dismissal cannot reach a caller whose
                    // display already ended.
                    adCallBack.onFinish(new JSONObject());
                    adCallBack = null;
                }
                // Preloads the next interstitial right away, so the next showInter can usually
                // show without waiting.
                isInterReady = false;
                isInterLoading = true;
                mInterstitialAd.loadAd();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                if(isDebug){
                    Log.i("AdManager", "["+TAG+" - InterAd] onError Code:" + adError.getErrorCode() + " Msg:" + adError.getErrorMessage());
                }
                isInterReady = false;
                isInterLoading = false;
            }

            @Override
            public void onAdLoaded(Ad ad) {
                if(isDebug){
                    Log.i("AdManager", "["+TAG+" - InterAd] onAdLoaded");
                }
                isInterReady = true;
                isInterLoading = false;
            }

            @Override
            public void onAdClicked(Ad ad) {
                if(isDebug){
                    Log.i("AdManager", "["+TAG+" - InterAd] onAdClicked");
                }
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                if(isDebug){
                    Log.i("AdManager", "["+TAG+" - InterAd] onLoggingImpression");
                }
            }
        };
        mInterstitialAd.setAdListener(interstitialAdListener);

        isInterLoading = true;
        mInterstitialAd.loadAd();
    }

    @Override
    public void loadRewardAds(){
        if(isVideoLoading) return;
        if(isDebug){
            Log.i("AdManager", "["+ TAG +"] loadRewardAds");
        }
        if(mVideoKey == null || mVideoKey.isEmpty()){
            return;
        }

        // The previous ad, if any, is released before it is replaced.
        if(mRewardVideoAd != null){
            mRewardVideoAd.destroy();
        }
        mRewardVideoAd = new RewardedVideoAd(mActivity, mVideoKey);

        RewardedVideoAdListener rewardedVideoAdListener = new RewardedVideoAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                if(isDebug){
                    Log.i("AdManager", "["+TAG+" - VideoAd] onError Code:" + adError.getErrorCode() + " Msg:" + adError.getErrorMessage());
                }
                isVideoReady = false;
                isVideoLoading = false;
                // Cleared so a failed load cannot leave a completion from an earlier play in
                // place.
                isVideoPlayFinish = false;
            }

            @Override
            public void onAdLoaded(Ad ad) {
                if(isDebug){
                    Log.i("AdManager", "["+TAG+" - VideoAd] onAdLoaded");
                }
                isVideoReady = true;
                isVideoLoading = false;
            }

            @Override
            public void onAdClicked(Ad ad) {
                if(isDebug){
                    Log.i("AdManager", "["+TAG+" - VideoAd] onAdClicked");
                }
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                if(isDebug){
                    Log.i("AdManager", "["+TAG+" - VideoAd] onLoggingImpression");
                }
                // Reset when the impression is logged, so each play starts as unfinished until
                // onRewardedVideoCompleted sets it.
                isVideoPlayFinish = false;
                if(adCallBack != null){
                    adCallBack.onStart(new JSONObject());
                }
            }

            @Override
            public void onRewardedVideoCompleted() {
                if(isDebug){
                    Log.i("AdManager", "["+TAG+" - VideoAd] onRewardedVideoCompleted");
                }
                isVideoPlayFinish = true;
            }

            @Override
            public void onRewardedVideoClosed() {
                if(isDebug){
                    Log.i("AdManager", "["+TAG+" - VideoAd] onRewardedVideoClosed");
                }
                if(adCallBack != null){
                    JSONObject data = new JSONObject();
                    try {
                        // Reports whether the video was watched to the end. Example: closed before
                        // completion gives Status false; completed and then closed gives true.
                        data.put("Status", isVideoPlayFinish);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    adCallBack.onFinish(data);
                    adCallBack = null;
                }
                // Swaps the closed ad for a new one, because loadRewardAds destroys the current
                // object first.
                loadRewardAds();
            }
        };
        mRewardVideoAd.setAdListener(rewardedVideoAdListener);

        // Reset before the request, so isVideoReady reports false until onAdLoaded runs.
        isVideoReady = false;
        isVideoLoading = true;
        mRewardVideoAd.loadAd();
    }

    @Override
    public void loadNativeAds(){
        if(isNativeLoading) return;
        if(isDebug){
            Log.i("AdManager", "["+ TAG +"] loadNativeAds");
        }
        if(mNativeKey == null || mNativeKey.isEmpty()){
            return;
        }

        // Each call builds a new NativeAd. hideNative destroys the previous one before calling
        // here.
        mNativeAd = new NativeAd(mActivity, mNativeKey);

        NativeAdListener nativeAdListener = new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
                if(isDebug){
                    Log.i("AdManager", "["+TAG+" - NativeAd] onMediaDownloaded");
                }
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                if(isDebug){
                    Log.i("AdManager", "["+TAG+" - NativeAd] onError Code:" + adError.getErrorCode() + " Msg:" + adError.getErrorMessage());
                }
                isNativeLoading = false;
                isNativeReady = false;
            }

            @Override
            public void onAdLoaded(Ad ad) {
                if(isDebug){
                    Log.i("AdManager", "["+TAG+" - NativeAd] onAdLoaded");
                }
                isNativeLoading = false;
                isNativeReady = true;
                // Renders into a container that showNative stored before the ad arrived.
                if (mNativeView != null) {
                    // showNative now sees isNativeReady as true and renders into the stored
                    // container.
                    showNative(mNativeView);
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                if(isDebug){
                    Log.i("AdManager", "["+TAG+" - NativeAd] onAdClicked");
                }
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                if(isDebug){
                    Log.i("AdManager", "["+TAG+" - NativeAd] onLoggingImpression");
                }
            }
        };
        mNativeAd.setAdListener(nativeAdListener);

        // Ready is cleared before the request, so a showNative during loading only stores the
        // container and waits.
        isNativeReady = false;
        isNativeLoading = true;
        mNativeAd.loadAd();
    }
}
