/*
 * Provides the base bridge between a Unity game and a platform SDK. Unity-facing methods hop onto
 * the Android UI thread and call protected do* hooks, and results return through three SDKCallback
 * targets for user, order and ads events. Calls that depend on setup check the inited flag and
 * either report failure or do nothing when it is false. The default hooks only report NotSupport,
 * so a subclass overrides the ones it implements and fills supportMethod and configMap.
 * getInstance lazily creates the single SDKManagerImpl that all callers share.
 */
package com.ixdaro;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class SDKManager {
	
	/**
	 * Created on the first getInstance call and never replaced afterwards.
	 */
	private static SDKManager ins = null;
	
	protected static final String TDAppID = "YOUR_TD_APP_ID";
	
	/**
	 * Left null here, so isSupport throws until a subclass assigns a list.
	 */
	protected ArrayList<String> supportMethod = null;
	protected HashMap<String, String> configMap = new HashMap<String, String>();
	/**
	 * The default targets have null names, so messages are dropped until the matching set*Callback
	 * call replaces them.
	 */
	protected SDKCallback userCallback = new SDKCallback();
	protected SDKCallback orderCallback = new SDKCallback();
	protected SDKCallback adsCallback = new SDKCallback();
	
	protected boolean inited = false;
	protected boolean logined = false;
	
	/**
	 * The first call constructs SDKManagerImpl, whose constructor runs its setup, so
	 * UnityPlayer.currentActivity must already be available.
	 */
	public static SDKManagerImpl getInstance() {
		if (ins == null)
			ins = new SDKManagerImpl();
		return (SDKManagerImpl) ins;
	}
	
	public abstract int getChannelID();
	
	public abstract String getChannelName();
	
	public String getTDAppID() {
		return TDAppID;
	}
	
	public String getPackMD5() {
		return "";
	}
	
	/**
	 * Prefers the subscriber ID and falls back to the device ID only when that is missing or blank
	 * after removing spaces. Exceptions from either query are printed and treated as no value, and
	 * an empty string is returned when neither yields anything.
	 */
	public String getDeviceID() {
		TelephonyManager tm = (TelephonyManager) UnityPlayer.currentActivity.getSystemService(
				Context.TELEPHONY_SERVICE);
        String devID = null;
        try {
        	devID = tm.getSubscriberId();
		} catch (Exception e) {
			e.printStackTrace();
		}
        if (devID == null)
        	devID = "";
        devID = devID.replace(" ", "");
        if (devID.isEmpty()) {
        	try {
        		devID = tm.getDeviceId();
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
        }
        if (devID != null)
        	devID = devID.replace(" ", "");
        else
        	devID = "";
        return devID;
	}
	
	public String getUID() {
		return getDeviceID();
	}
	
	public String getNickname() {
		return "";
	}
	
	/**
	 * Returns defValue only when the lookup gives null, so a key stored with an empty string
	 * returns that empty string.
	 */
	public String getValue(String key, String defValue) {
		String val = configMap.get(key);
		if (val == null)
			return defValue;
		return val;
	}
	
	/**
	 * Each setter replaces the whole callback object, so later sends go to the new target, and a
	 * null name disables delivery.
	 */
	public void setUserCallback(String gameObject, String method) {
		userCallback = new SDKCallback(gameObject, method);
	}
	
	public void setOrderCallback(String gameObject, String method) {
		orderCallback = new SDKCallback(gameObject, method);
	}
	
	public void setAdsCallback(String gameObject, String method) {
		adsCallback = new SDKCallback(gameObject, method);
	}
	
	public boolean isSupport(String fun) {
		return supportMethod.contains(fun);
	}
	
	public boolean isInited() {
		return inited;
	}
	
	public boolean isLogined() {
		return logined;
	}
	
	/**
	 * inited is written only inside the posted runnable, so it can still read false right after
	 * this returns. onDone runs on the UI thread after doInit, or is posted directly when already
	 * initialized.
	 */
	public void init(final Runnable onDone) {
		if (!inited) {
			UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
				public void run() {
					inited = doInit();
					if (onDone != null)
						onDone.run();
				}
			});
		}
		else if (onDone != null)
			UnityPlayer.currentActivity.runOnUiThread(onDone);
	}
	
	/**
	 * Chains on init so the login attempt waits for setup. If doInit returned false, the user
	 * callback gets LoginFailed instead of doLogin running.
	 */
	public void login() {
		init(new Runnable() {
			public void run() {
				if (inited)
					doLogin();
				else
					userCallback.invokeWithMsg(SDKCallback.UserResultCode.LoginFailed, "Not inited!");
			}
		});
		
	}
	
	/**
	 * Unlike logout, quit, home and order, this method, moreGame and feedback silently do nothing
	 * before initialization.
	 */
	protected void reportInfo(final String infoStr) {
		if (inited) {
			UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
				public void run() {
					doReportInfo(infoStr);
				}
			});
		}
	}
	
	public void moreGame() {
		if (inited) {
			UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
				public void run() {
					doMoreGame();
				}
			});
		}
	}
	
	public void feedback() {
		if (inited) {
			UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
				public void run() {
					doFeedback();
				}
			});
		}
	}

	/**
	 * Lets the platform report a logout: it clears logined and sends LogoutSuccess on the calling
	 * thread.
	 */
	public void onLogout()
	{
		logined = false;
        userCallback.invokeWithMsg(SDKCallback.UserResultCode.LogoutSuccess, "");
	}
	
	public void logout() {
		if (inited) {
			UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
				public void run() {
					doLogout();
				}
			});
		}
		else
			userCallback.invokeWithMsg(SDKCallback.UserResultCode.LogoutFailed, "Not inited!");
	}

	
	public void quit() {
		if (inited) {
			UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
				public void run() {
					doQuit();
				}
			});
		}
		else
			userCallback.invokeWithMsg(SDKCallback.UserResultCode.LogoutFailed, "Not inited!");
	}
	
	public void home() {
		if (inited) {
			UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
				public void run() {
					doHome();
				}
			});
		}
		else
			userCallback.invokeWithMsg(SDKCallback.UserResultCode.LogoutFailed, "Not inited!");
	}
	
	/**
	 * Order failures go to orderCallback, not userCallback, so Unity must register an order target
	 * to see them.
	 */
	public void order(final String orderInfoStr) {
		if (inited) {
			UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
				public void run() {
					doOrder(orderInfoStr);
				}
			});
		}
		else
			orderCallback.invokeWithMsg(SDKCallback.OrderResultCode.OrderFailed, "Not inited!");
	}
	
	/**
	 * Runs the hook on the caller's thread and skips the inited check, unlike the posted methods
	 * around it.
	 */
	public String getProductInfo (String productID) {
		return doGetProductInfo(productID);
	}

	
	/**
	 * Ad and leaderboard calls skip the inited check and always post their hook to the UI thread.
	 */
	public void initAds() {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				doInitAds();
			}
		});
	}
	
	/**
	 * The base answer is always false; an override queries its ad provider.
	 */
	public boolean isVideoAdsReady() {
		return false;
	}

	public void showVideoAds() {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				doShowVideoAds();
			}
		});
	}
	
	public void showInterAds() {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				doShowInterAds();
			}
		});
	}
	
	public void showBannerAds() {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				doShowBannerAds();
			}
		});
	}
	
	public void hideBannerAds() {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				doHideBannerAds();
			}
		});
	}
	
	public void initLeaderboard() {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				doInitLeaderboard();
			}
		});
	}
	
	public void showLeaderboard(final String id) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				doShowLeaderboard(id);
			}
		});
	}
	
	public void reportLeaderboard(final String id, final String score) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				doReportLeaderboard(id, score);
			}
		});
	}
	
	/**
	 * The default setup succeeds at once, and init stores the returned value in inited.
	 */
	protected boolean doInit() {
		userCallback.invokeWithMsg(SDKCallback.UserResultCode.InitSuccess, "Init success!");
		return true;
	}
	
	/**
	 * Each default hook only reports NotSupport on the callback for its area (user, order or ads),
	 * so overriding one replaces that message with real behaviour.
	 */
	protected void doLogin() {
		userCallback.invokeWithMsg(SDKCallback.UserResultCode.NotSupport, "Not support Login!");
	}
	
	protected void doLogout() {
		userCallback.invokeWithMsg(SDKCallback.UserResultCode.NotSupport, "Not support Logout!");
	}
	
	protected void doReportInfo(String infoStr) {
		userCallback.invokeWithMsg(SDKCallback.UserResultCode.NotSupport, "Not support ReportInfo!");
	}
	
	protected void doMoreGame() {
		userCallback.invokeWithMsg(SDKCallback.UserResultCode.NotSupport, "Not support doMoreGame!");
	}
	
	protected void doFeedback() {
		userCallback.invokeWithMsg(SDKCallback.UserResultCode.NotSupport, "Not support doFeedback!");
	}
	
	protected void doQuit() {
		userCallback.invokeWithMsg(SDKCallback.UserResultCode.NotSupport, "Not support Quit!");
	}
	
	protected void doHome() {
		userCallback.invokeWithMsg(SDKCallback.UserResultCode.NotSupport, "Not support Home!");
	}
	
	protected void doOrder(String orderInfoStr) {
		orderCallback.invokeWithMsg(SDKCallback.OrderResultCode.NotSupport, "Not support Order!");
	}
	
	/**
	 * Returns an empty string after the message; an override's return value goes straight back to
	 * the caller of getProductInfo.
	 */
	protected String doGetProductInfo(String productID) {
		userCallback.invokeWithMsg(SDKCallback.UserResultCode.NotSupport, "Not support ReportInfo!");
		return "";
	}
	
	protected void doInitAds() {
		adsCallback.invokeWithMsg(SDKCallback.AdsResultCode.NotSupport, "Not support Ads!");
	}
	
	protected void doShowVideoAds() {
		adsCallback.invokeWithMsg(SDKCallback.AdsResultCode.NotSupport, "Not support Ads!");
	}
	
	protected void doShowInterAds() {
		adsCallback.invokeWithMsg(SDKCallback.AdsResultCode.NotSupport, "Not support Ads!");
	}
	
	protected void doShowBannerAds() {
		adsCallback.invokeWithMsg(SDKCallback.AdsResultCode.NotSupport, "Not support Ads!");
	}
	
	protected void doHideBannerAds() {
		adsCallback.invokeWithMsg(SDKCallback.AdsResultCode.NotSupport, "Not support Ads!");
	}
	
	/**
	 * Leaderboard hooks report through userCallback because there is no separate leaderboard
	 * target.
	 */
	protected void doInitLeaderboard() {
		userCallback.invokeWithMsg(SDKCallback.UserResultCode.NotSupport, "Not support Leaderboard!");
	}
	
	protected void doShowLeaderboard(String leaderboardId) {
		userCallback.invokeWithMsg(SDKCallback.UserResultCode.NotSupport, "Not support Leaderboard!");
	}
	
	protected void doReportLeaderboard(String id, String score) {
		userCallback.invokeWithMsg(SDKCallback.UserResultCode.NotSupport, "Not support Leaderboard!");
	}
}
