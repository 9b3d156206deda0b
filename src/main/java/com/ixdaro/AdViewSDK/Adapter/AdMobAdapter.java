/*
 * Connects the Google Mobile Ads SDK to the AdBaseAdapter contract, handling banner, interstitial,
 * rewarded video and native ads for one Activity. initAd calls the base class and starts the SDK.
 * Each load method returns early if a load is already in progress or its key is empty; otherwise
 * it builds the SDK object, attaches a listener and starts a request. The listeners keep the
 * inherited ready and loading flags in step. The show methods either display a loaded ad or start
 * a load. Banner and native ads display themselves from their load callbacks when a show is still
 * pending. Interstitial and video share one callback field, which receives onStart and onFinish
 * and is cleared after finish.
 */
package com.ixdaro.AdViewSDK.Adapter;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.ixdaro.AdViewSDK.AdManager;
import com.ixdaro.NativeUtil;

import org.json.JSONObject;

/**
 * All methods read and write one set of inherited flags, such as isBannerReady and isVideoLoading,
 * so callers are expected to use the single instance from ins().
 */
public class AdMobAdapter extends AdBaseAdapter {
    private static final String TAG = "AdMob";
    /**
     * Message code that mHandler turns into a call to loadRewardVideoAd; isVideoReady and the
     * rewarded close callback send it.
     */
    private static final int MSG_AD_LOAD = 111;

    /**
     * Builds the instance on the first call and returns that same object on every later call.
     */
    public static AdMobAdapter ins() {
        if (_ins == null) {
            _ins = new AdMobAdapter();
        }
        return _ins;
    }
    private static AdMobAdapter _ins = null;

    private AdView mBannerAd;
    private InterstitialAd mInterstitialAd;
    private RewardedVideoAd mRewardVideoAd;
    private UnifiedNativeAd mNativeAd;
    /**
     * Parent passed to showNative. While it is non-null, a finished native load renders straight
     * into it.
     */
    private ViewGroup mNativeView;

    /**
     * Assigned in initAd. isVideoReady and the rewarded close callback post to it, so initAd must
     * run before either of them.
     */
    private Handler mHandler;

    @Override
    public void initAd(Activity tActivity, String appId, String bannerKey, String interKey, String videoKey, String nativeKey, String splashKey, String other) {
        // The handler is created before the app id check, so reloads still have a handler when no
        // app id is set and the SDK is never initialized.
        super.initAd(tActivity, appId, bannerKey, interKey, videoKey, nativeKey, splashKey, other);

        if (isDebug) Log.i("AdManager", "[" + TAG + "] Init Ad - " + allKey());

        // A Handler built with no Looper argument uses the Looper of the thread that runs initAd,
        // so queued reloads run on that thread.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_AD_LOAD) {
                    loadRewardVideoAd();
                }
            }
        };

        if (mAppId == null || mAppId.isEmpty()) return;

        /*AdMob SDK 初始化调用*/
        MobileAds.initialize(tActivity, mAppId);
    }


    /**
     * 显示Banner广告
     */
    @Override
    public void showBanner() {
        if (isDebug) Log.i("AdManager", "[" + TAG + "] showBanner");

        // Records that the caller wants the banner shown, so the onAdLoaded listener can attach it
        // later if it isn't ready yet.
        isTryShowBanner = true;
        // There are three cases. If the view exists and is neither ready nor loading, it is
        // reloaded. If it exists and is ready or still loading, it is attached now. If no view
        // exists yet, one is created through loadBannerAds.
        if (mBannerAd != null && !isBannerReady && !isBannerLoading) {
            // The last load failed, so the banner is loaded again; onAdLoaded then attaches it.
            isBannerLoading = true;
            mBannerAd.loadAd(new AdRequest.Builder().build());
        } else if (mBannerAd != null) {
            // A View can have only one parent, and addContentView throws if the banner is still
            // attached elsewhere, so it is detached first.
            NativeUtil.removeSelfFromParent(mBannerAd);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The banner is laid over the activity content at the bottom, centred and full width.
            params.gravity = Gravity.BOTTOM | Gravity.CENTER;
            mActivity.addContentView(mBannerAd, params);
            mBannerAd.setVisibility(View.VISIBLE);

        } else {
            loadBannerAds();
        }
    }

    /**
     * 隐藏Banner广告
     */
    @Override
    public void hideBanner() {
        if (isDebug) Log.i("AdManager", "[" + TAG + "] hideBanner");

        isTryShowBanner = false;
        // Only a visible banner is touched. It is detached and hidden, then a fresh request
        // starts. Setting isBannerLoading stops loadBannerAds from building a second view in the
        // meantime.
        if (mBannerAd != null && mBannerAd.getVisibility() == View.VISIBLE) {
            NativeUtil.removeSelfFromParent(mBannerAd);
            mBannerAd.setVisibility(View.GONE);
            isBannerReady = false;
            isBannerLoading = true;
            mBannerAd.loadAd(new AdRequest.Builder().build());
        }
    }

    /**
     * 显示插屏广告
     * @param tCallBack - 回调
     */
    @Override
    public void showInter(AdManager.AdCallBack tCallBack) {
        if (isDebug) Log.i("AdManager", "[" + TAG + "] showInter");

        // The callback is stored before any load, so the listener's onAdOpened and onAdClosed
        // report to the caller who asked last.
        this.adCallBack = tCallBack;
        if (mInterstitialAd != null) {
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            } else {
                // The load started here does not show the ad when it completes, because onAdLoaded
                // only sets flags. The caller has to call showInter again.
                isInterLoading = true;
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }
        } else {
            loadInterAds();
        }
    }

    /**
     * 判断激励视频是否可播放
     * @return 激励视频是否可播放
     */
    @Override
    public boolean isVideoReady() {
        if (isDebug) Log.i("AdManager", "[" + TAG + "] isVideoReady:" + isVideoReady);

        // The first call with a video key creates the ad and starts a load. That sets
        // isVideoLoading, so no message is posted below. For example, a first call returns false
        // with one load in flight.
        if (mRewardVideoAd == null) {
            loadRewardAds();
        }

        // The reload is posted to the handler rather than run here. loadRewardVideoAd runs the
        // same checks again when the message arrives.
        if (!isVideoReady && !isVideoLoading) {
            Message message = Message.obtain();
            message.what = MSG_AD_LOAD;
            mHandler.sendMessage(message);
        }

        return isVideoReady;
    }

    /**
     * 显示激励视频
     * @param tCallBack - 回调
     */
    @Override
    public void showVideo(AdManager.AdCallBack tCallBack) {
        if (isDebug) Log.i("AdManager", "[" + TAG + "] showVideo");

        this.adCallBack = tCallBack;
        if (mRewardVideoAd != null) {
            if (mRewardVideoAd.isLoaded()) {
                // The reward flag is cleared before showing, so the Status reported on close
                // reflects only this play.
                isVideoPlayFinish = false;
                mRewardVideoAd.show();
            } else {
                // Nothing is shown. A request starts and the callback stays stored, so the caller
                // must call showVideo again after loading.
                isVideoReady = false;
                isVideoLoading = true;
                mRewardVideoAd.loadAd(mVideoKey, new AdRequest.Builder().build());
            }
        } else {
            loadRewardAds();
        }
    }

    /**
     * 显示原生广告
     * @param tParent - 挂载原生广告的父容器
     */
    @Override
    public void showNative(ViewGroup tParent) {
        if (isDebug) Log.i("AdManager", "[" + TAG + "] showNative");

        mNativeView = tParent;
        // With no ad loaded, a load starts. Its listener sees mNativeView set and calls back into
        // this method.
        if (mNativeAd == null) {
            loadNativeAds();
        } else {
            try {
                mNativeView.removeAllViews();
                mNativeView.setVisibility(View.VISIBLE);

                UnifiedNativeAdView adView = new UnifiedNativeAdView(mActivity);

                //图片
                ImageView imageView = new ImageView(mActivity);
                // The first large image is used if there is one, and the icon otherwise. If
                // neither exists, the ImageView stays empty.
                if(mNativeAd.getImages().size() > 0) {
                    //大图
                    imageView.setImageDrawable(mNativeAd.getImages().get(0).getDrawable());
                } else if (mNativeAd.getIcon() != null){
                    //小图
                    imageView.setImageDrawable(mNativeAd.getIcon().getDrawable());
                }
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                params.gravity = Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL;
                adView.addView(imageView, params);
                adView.setImageView(imageView);

                //视频
                MediaView videoView = new MediaView(mActivity);
                // The MediaView shares the image's full-size params and is added after it, so it
                // is drawn above the image.
                adView.addView(videoView, params);
                adView.setMediaView(videoView);

                //标题
                TextView title = new TextView(mActivity);
                title.setText(mNativeAd.getHeadline());
                title.setBackgroundColor(Color.WHITE);
                title.setGravity(Gravity.CENTER);
                // The headline sits along the bottom edge on white, above the media.
                FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params2.gravity = Gravity.BOTTOM;
                adView.addView(title, params2);
                adView.setHeadlineView(title);

                FrameLayout.LayoutParams params3 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                params3.gravity = Gravity.CENTER;
                // The asset views are registered with the UnifiedNativeAdView before the ad is
                // bound to it.
                adView.setNativeAd(mNativeAd);
                mNativeView.addView(adView, params3);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 隐藏原生广告
     */
    @Override
    public void hideNative() {
        if (isDebug) Log.i("AdManager", "[" + TAG + "] hideNative");

        // Only acts if a parent was given. It empties and hides the parent, which stays in the
        // caller's layout, forgets it, destroys the current ad and preloads the next one, so
        // showNative must be passed a parent again.
        if (mNativeView != null) {
            mNativeView.setVisibility(View.GONE);
            mNativeView.removeAllViews();
            mNativeView = null;

            if (mNativeAd != null) {
                mNativeAd.destroy();
                mNativeAd = null;
            }

            loadNativeAds();
        }
    }

    /**
     * OnDestroy，释放广告资源
     */
    public void onDestroy() {
        if (isDebug) Log.i("AdManager", "[" + TAG + "] onDestroy");

        if (mBannerAd != null) {
            mBannerAd.destroy();
            mBannerAd = null;
        }
        if (mInterstitialAd != null) {
            // The interstitial is only dropped; unlike the other formats, nothing is destroyed
            // here.
            mInterstitialAd = null;
        }
        if (mRewardVideoAd != null) {
            mRewardVideoAd.destroy(mActivity);
            mRewardVideoAd = null;
        }
        if (mNativeAd != null) {
            mNativeAd.destroy();
            mNativeAd = null;
        }
    }

    /**
     * 加载Banner广告
     */
    @Override
    public void loadBannerAds() {
        // This guard also covers the reload that hideBanner and onAdClosed start, so no second
        // AdView is built while one is loading.
        if (isBannerLoading) return;

        if (isDebug) Log.i("AdManager", "[" + TAG + "] loadBannerAds");

        if (mBannerKey == null || mBannerKey.isEmpty()) return;

        // A new AdView replaces any earlier one held in the field.
        mBannerAd = new AdView(mActivity);
        mBannerAd.setAdUnitId(mBannerKey);
        DisplayMetrics dm = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Screen height in inches, from pixels divided by dots per inch. For example, 1920 px at
        // 480 dpi gives 4.0, which selects BANNER, while 2048 px at 320 dpi gives 6.4, which
        // selects LEADERBOARD. The height depends on the current orientation.
        double screenHeight = dm.heightPixels * 1.0f / dm.densityDpi;
        if (screenHeight >= 6.0f) {
            //大Banner
            mBannerAd.setAdSize(AdSize.LEADERBOARD);
        } else {
            //小Banner
            mBannerAd.setAdSize(AdSize.BANNER);
        }

        mBannerAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (isDebug) Log.i("AdManager", "[" + TAG + " - BannerAd] onAdLoaded");

                isBannerReady = true;
                isBannerLoading = false;

                //已经设置要显示 则显示
                if (isTryShowBanner && mBannerAd.getVisibility() != View.VISIBLE) {
                    showBanner();
                }
            }

            @Override
            public void onAdFailedToLoad(int i) {
                if (isDebug) Log.i("AdManager", "[" + TAG + " - BannerAd] onAdFailedToLoad Code:" + i);

                isBannerReady = false;
                isBannerLoading = false;
            }

            @Override
            public void onAdOpened() {
                if (isDebug) Log.i("AdManager", "[" + TAG + " - BannerAd] onAdOpened");
            }

            @Override
            public void onAdLeftApplication() {
                if (isDebug) Log.i("AdManager", "[" + TAG + " - BannerAd] onAdLeftApplication");
            }

            @Override
            public void onAdClosed() {
                if (isDebug) Log.i("AdManager", "[" + TAG + " - BannerAd] onAdClosed");

                // A closed banner is replaced by a new request right away.
                isBannerReady = false;
                isBannerLoading = true;
                mBannerAd.loadAd(new AdRequest.Builder().build());
            }
        });

        // The banner stays hidden until showBanner adds it to the layout.
        mBannerAd.setVisibility(View.GONE);
        isBannerReady = false;
        isBannerLoading = true;
        mBannerAd.loadAd(new AdRequest.Builder().build());
    }

    /**
     * 加载插屏广告
     */
    @Override
    public void loadInterAds() {
        if (isInterLoading) return;

        if (isDebug) Log.i("AdManager", "[" + TAG + "] loadInterAds");

        if (mInterKey == null || mInterKey.isEmpty()) return;

        // The interstitial object is created once per call. Later loads reuse it from showInter
        // and onAdClosed.
        mInterstitialAd = new InterstitialAd(mActivity);
        mInterstitialAd.setAdUnitId(mInterKey);

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (isDebug) Log.i("AdManager", "[" + TAG + " - InterAd] onAdLoaded");

                isInterReady = true;
                isInterLoading = false;
            }

            @Override
            public void onAdFailedToLoad(int i) {
                if (isDebug) Log.i("AdManager", "[" + TAG + " - InterAd] onAdFailedToLoad Code:" + i);

                isInterReady = false;
                isInterLoading = false;
            }

            @Override
            public void onAdOpened() {
                if (isDebug) Log.i("AdManager", "[" + TAG + " - InterAd] onAdOpened");
                // onStart and onFinish for interstitials always receive an empty JSONObject.
                if (adCallBack != null) {
                    adCallBack.onStart(new JSONObject());
                }
            }

            @Override
            public void onAdLeftApplication() {
                if (isDebug) Log.i("AdManager", "[" + TAG + " - InterAd] onAdLeftApplication");
            }

            @Override
            public void onAdClosed() {
                if (isDebug) Log.i("AdManager", "[" + TAG + " - InterAd] onAdClosed");
                // The callback is cleared after onFinish, so it can fire for only one close.
                if (adCallBack != null) {
                    adCallBack.onFinish(new JSONObject());
                    adCallBack = null;
                }

                isInterReady = false;
                // The next interstitial is requested as soon as one closes.
                isInterLoading = true;
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });

        isInterLoading = true;
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /**
     * 加载激励视频
     */
    @Override
    public void loadRewardAds() {
        if (isVideoLoading) return;

        if (isDebug) Log.i("AdManager", "[" + TAG + "] loadRewardAds");

        if (mVideoKey == null || mVideoKey.isEmpty()) return;

        // The SDK gives back its shared rewarded instance, and each call replaces that instance's
        // listener with this one.
        mRewardVideoAd = MobileAds.getRewardedVideoAdInstance(mActivity);
        mRewardVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                if (isDebug) Log.i("AdManager", "[" + TAG + " - VideoAd] onRewardedVideoAdLoaded");

                isVideoReady = true;
                isVideoLoading = false;
            }

            @Override
            public void onRewardedVideoAdOpened() {
                if (isDebug) Log.i("AdManager", "[" + TAG + " - VideoAd] onRewardedVideoAdOpened");
            }

            @Override
            public void onRewardedVideoStarted() {
                if (isDebug) Log.i("AdManager", "[" + TAG + " - VideoAd] onRewardedVideoStarted");

                isVideoPlayFinish = false;
                if (adCallBack != null) {
                    adCallBack.onStart(new JSONObject());
                }
            }

            @Override
            public void onRewardedVideoAdClosed() {
                if (isDebug) Log.i("AdManager", "[" + TAG + " - VideoAd] onRewardedVideoAdClosed");

                if (adCallBack != null) {
                    JSONObject rJson = new JSONObject();
                    try {
                        // Status is true only if onRewarded or onRewardedVideoCompleted fired
                        // after the video started. The put is guarded because JSONObject.put
                        // declares JSONException.
                        rJson.put("Status", isVideoPlayFinish);
                    } catch (Exception e) {e.printStackTrace();}

                    adCallBack.onFinish(rJson);
                    adCallBack = null;
                }

                //自动load下个视频
                Message message = Message.obtain();
                message.what = MSG_AD_LOAD;
                mHandler.sendMessage(message);
            }

            @Override
            public void onRewarded(RewardItem rewardItem) {
                if (isDebug) Log.i("AdManager", "[" + TAG + " - VideoAd] onRewarded");

                isVideoPlayFinish = true;
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
                if (isDebug) Log.i("AdManager", "[" + TAG + " - VideoAd] onRewardedVideoAdLeftApplication");
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int i) {
                if (isDebug) Log.i("AdManager", "[" + TAG + " - VideoAd] onRewardedVideoAdFailedToLoad Code:" + i);

                isVideoReady = false;
                // A failed load clears all three flags, so the next isVideoReady call posts
                // another load.
                isVideoPlayFinish = false;
                isVideoLoading = false;
            }

            @Override
            public void onRewardedVideoCompleted() {
                if (isDebug) Log.i("AdManager", "[" + TAG + " - VideoAd] onRewardedVideoCompleted");

                isVideoPlayFinish = true;
            }
        });

        // If a load is already running, this call does nothing, because the check inside
        // loadRewardVideoAd fails.
        loadRewardVideoAd();
    }

    /**
     * 单次加载激励视频
     */
    private void loadRewardVideoAd() {
        // mRewardVideoAd is null until a non-empty key creates it, and again after onDestroy, when a
        // queued reload may still arrive. The loading check stops overlapping loads.
        if (mRewardVideoAd != null && mVideoKey != null && !mVideoKey.isEmpty() && !isVideoLoading) {
            isVideoReady = false;
            isVideoLoading = true;
            mRewardVideoAd.loadAd(mVideoKey, new AdRequest.Builder().build());
        }
    }

    /**
     * 加载原生广告
     */
    @Override
    public void loadNativeAds() {
        if (isNativeLoading) return;

        if (isDebug) Log.i("AdManager", "[" + TAG + "] loadNativeAds");

        if (mNativeKey == null || mNativeKey.isEmpty()) return;

        // The flags are set before the request, so repeated showNative or hideNative calls don't
        // start overlapping native loads.
        isNativeReady = false;
        isNativeLoading = true;

        AdLoader adLoader = new AdLoader.Builder(mActivity, mNativeKey).forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                if (isDebug) Log.i("AdManager", "[" + TAG + " - NativeAd] onUnifiedNativeAdLoaded");

                isNativeLoading = false;
                // A null ad counts as not ready, and mNativeAd becomes null too.
                isNativeReady = unifiedNativeAd != null;
                mNativeAd = unifiedNativeAd;

                // The ad renders only if showNative is still waiting on a parent. If hideNative
                // ran first, the ad is kept for the next showNative.
                if (isNativeReady && mNativeView != null) {
                    showNative(mNativeView);
                }
            }
        }).withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                if (isDebug) Log.i("AdManager", "[" + TAG + " - NativeAd] onAdFailedToLoad Code:" + i);

                isNativeLoading = false;
                // On failure nothing is retried here. The next showNative or hideNative call
                // starts another load.
                isNativeReady = false;
            }
        }).build();

        adLoader.loadAd(new AdRequest.Builder().build());
    }
}
