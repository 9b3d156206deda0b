/*
 * Binds the manager to Google Play in-app billing and an ad SDK. Construction runs doInit, which
 * starts billing setup; the IAPListener then queries inventory. doOrder and the purchase and
 * consume callbacks share mInventory and mHelper to buy a product and report through
 * orderCallback. An order names a product by its price key, which WARESIDS maps to a store SKU and
 * WARESPRICES to a display price. Ad hooks forward to AdManager, and only rewarded video sends a
 * result back to Unity.
 */
package com.ixdaro;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import com.google.billing.IabHelper;
import com.google.billing.IabResult;
import com.google.billing.Inventory;
import com.google.billing.Purchase;
import com.unity3d.player.UnityPlayer;
import com.ixdaro.AdViewSDK.AdManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class SDKManagerImpl extends SDKManager {
	
	private static final String TAG = "SDKMangerImpl";
	
	/**
	 * Both maps are keyed by the order's Product_Price string. WARESIDS gives the store SKU and
	 * WARESPRICES gives the display price. For example, "68" maps to "motor_order_4", shown as "$
	 * 9.99". Keys must stay the same in both maps.
	 */
	private static final HashMap<String, String> WARESIDS = new HashMap<String, String>();
	private static final HashMap<String, String> WARESPRICES = new HashMap<String, String>();
	
	protected static final int CHANNEL_ID = 0;
	protected static final String CHANNEL_NAME = "谷歌";
	protected static final String CHANNEL_SDK = "google";
	
	protected static final String AD_APP_KEY = "YOUR_AD_APP_KEY";
	
	private static final String PUBLIC_KEY = "YOUR_GOOGLE_PLAY_PUBLIC_KEY";
	
	static {
		WARESIDS.put("12", "motor_order_1");
		WARESIDS.put("25", "motor_order_2");
		WARESIDS.put("30", "motor_order_3");
		WARESIDS.put("68", "motor_order_4");

		
		WARESIDS.put("128", "motor_order_5");
		WARESIDS.put("198", "motor_order_6");
		WARESIDS.put("648", "motor_order_7");
		WARESIDS.put("348", "motor_order_8");
		WARESIDS.put("168", "motor_order_9");
		WARESIDS.put("98", "motor_order_10");
		WARESIDS.put("50", "motor_order_11");
		WARESIDS.put("18", "motor_order_12");
		WARESIDS.put("6", "motor_order_13");

		
		
		WARESPRICES.put("12", "$ 1.99");
		WARESPRICES.put("25", "$ 3.99");
		WARESPRICES.put("30", "$ 4.99");
		WARESPRICES.put("68", "$ 9.99");
		
		WARESPRICES.put("128", "$ 19.99");
		WARESPRICES.put("198", "$ 29.99");
		WARESPRICES.put("648", "$ 99.99");
		WARESPRICES.put("348", "$ 49.99");
		WARESPRICES.put("168", "$ 25.99");
		WARESPRICES.put("98", "$ 14.99");
		WARESPRICES.put("50", "$ 7.99");
		WARESPRICES.put("18", "$ 2.99");
		WARESPRICES.put("6", "$ 0.99");
		
	}

	/**
	 * One listener object serves setup, inventory query, purchase and consume, so each billing
	 * call in this class passes mListener.
	 */
	private class IAPListener implements IabHelper.OnIabSetupFinishedListener, IabHelper.QueryInventoryFinishedListener, IabHelper.OnIabPurchaseFinishedListener, IabHelper.OnConsumeFinishedListener {
		/**
		 * Setup success chains straight into an inventory query. On failure only a log line is
		 * written and mInventory stays null, so later orders fail.
		 */
		public void onIabSetupFinished(IabResult result){
			if (result.isSuccess()) {
				Log.d(TAG, "Setup successful. Querying inventory.");
				try {
					mHelper.queryInventoryAsync(mListener);
				} catch (IabHelper.IabAsyncInProgressException e) {
					e.printStackTrace();
				}
			} else {
				Log.e(TAG, "Problem setting up in-app billing: " + result);
			}
		}
		
		public void onQueryInventoryFinished(IabResult result, Inventory inventory){
			if (result.isSuccess()) {
				Log.d(TAG, "Query inventory was successful.");
				// doOrder reads this stored inventory to find a pending purchase and rejects every
				// order until it is set.
				mInventory = inventory;
			}
			else {
				Log.e(TAG, "Failed to query inventory: " + result);
			}
		}
		
		/**
		 * A successful purchase is recorded in the inventory and consumed at once, and
		 * OrderSuccess is sent only after consumption finishes.
		 */
		public void onIabPurchaseFinished(IabResult result, Purchase purchase){
			if (result.isSuccess()) {
				mInventory.addPurchase(purchase);
				try {
					mHelper.consumeAsync(purchase, mListener);
				} catch (IabHelper.IabAsyncInProgressException e) {
					e.printStackTrace();
					orderCallback.invokeWithMsg(SDKCallback.OrderResultCode.OrderFailed, "Purchase Failed By Consume Exception");
				}
			}
			else {
				orderCallback.invokeWithMsg(SDKCallback.OrderResultCode.OrderFailed, 
						"Purchase Failed Result:" + result);
			}
		}
		
		public void onConsumeFinished(Purchase purchase, IabResult result){
			if (result.isSuccess()) {
				// Erasing the SKU keeps doOrder from consuming the same purchase a second time.
				mInventory.erasePurchase(purchase.getSku());
				orderCallback.invokeWithMsg(SDKCallback.OrderResultCode.OrderSuccess, "Consume Success!");
			} else
				orderCallback.invokeWithMsg(SDKCallback.OrderResultCode.OrderFailed, 
						"Consume Failed Result:" + result);
		}
	}
	
	public IabHelper mHelper;
	private IAPListener mListener;
	
	private Inventory mInventory;
	
	/**
	 * Runs while the inherited callbacks still have no target, so the InitSuccess message from
	 * doInit here is not delivered. inited becomes true whatever the billing setup result.
	 */
	public SDKManagerImpl () {
		configMap.put("VersionCode", "20210");
		configMap.put("Version", "2.2.10");
		
		// These are the names isSupport reports as available.
		supportMethod = new ArrayList<String>();
		supportMethod.add("IsLogined");
		supportMethod.add("Order");
		supportMethod.add("Quit");
		supportMethod.add("Ads");
		inited = doInit();
	}
	
	@Override
	public int getChannelID() {
		return CHANNEL_ID;
	}
	
	@Override
	public String getChannelName() {
		return CHANNEL_NAME;
	}

	/**
	 * Billing setup is asynchronous, so InitSuccess is sent and true returned before it finishes.
	 */
	@Override
	protected boolean doInit() {
		mListener = new IAPListener();
		mHelper = new IabHelper(UnityPlayer.currentActivity, PUBLIC_KEY);
		mHelper.enableDebugLogging(false);
		
		mHelper.startSetup(mListener);
		userCallback.invokeWithMsg(SDKCallback.UserResultCode.InitSuccess, "Init success!");
		return true;
	}
	
	/**
	 * Looks up by price key, not SKU, and returns null for an unknown key; for example, "6" gives
	 * "$ 0.99".
	 */
	@Override
	protected String doGetProductInfo(String productID) {
		return WARESPRICES.get(productID);
	}
	
	@Override
	protected void doOrder(String orderInfoStr) {
		// mInventory stays null until the inventory query succeeds.
		if (mInventory == null) {
			orderCallback.invokeWithMsg(SDKCallback.OrderResultCode.OrderFailed, "Google Pay Way Failed!");
			return;
		}
		HashMap<String, String> orderInfo = SDKUtil.strToMap(orderInfoStr);
		// The order string must carry Product_Price; for example, "68" selects "motor_order_4".
		String waresId = WARESIDS.get(orderInfo.get("Product_Price"));
		
		// An owned purchase that has not been consumed is consumed instead of buying again, and
		// its consume callback then reports OrderSuccess for this order.
		Purchase purchase = mInventory.getPurchase(waresId);
		if (purchase != null) {
			try {
				mHelper.consumeAsync(purchase, mListener);
			} catch (IabHelper.IabAsyncInProgressException e) {
				e.printStackTrace();
				orderCallback.invokeWithMsg(SDKCallback.OrderResultCode.OrderFailed, 
						"Pay Failed By Consume Exception");
			}
		}
		else {
			try {
				// The purchase result comes back asynchronously through onIabPurchaseFinished.
				mHelper.launchPurchaseFlow(UnityPlayer.currentActivity, waresId, RC_REQUEST, mListener);
			} catch (IabHelper.IabAsyncInProgressException e) {
				e.printStackTrace();
				orderCallback.invokeWithMsg(SDKCallback.OrderResultCode.OrderFailed, 
						"Pay Failed By Purchase Exception");
			}
		}
    }
	
	/**
	 * Request code that identifies the activity result of this purchase flow.
	 */
	private static final int RC_REQUEST = 10001;
	
	@Override
	protected void doQuit() {
		// Only Sure finishes the activity, and Cancel just closes the dialog. Neither choice sends
		// a message to Unity.
		new AlertDialog.Builder(UnityPlayer.currentActivity)
		.setTitle("Exit")
		.setMessage("Are you sure exit the game?")
		.setPositiveButton("Sure",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// 终止当前活动
						UnityPlayer.currentActivity.finish();
					}
				}).setNegativeButton("Cancel", null).show();
	}
	
	@Override
	protected void doInitAds() {
		// No ads callback is sent here, so the NotSupport default is replaced by no message at
		// all.
		AdManager.ins().initAd(AD_APP_KEY);
	}
	
	/**
	 * Both flags are volatile so the polling thread sees the values written on the UI thread.
	 */
	private volatile boolean isVideoReady = false;
	private volatile boolean isVideoChecked = false;
	
	/**
	 * Blocks the caller, polling every 10 ms until the UI thread has run the check. It must not be
	 * called on the UI thread, where the posted runnable could never run.
	 */
	@Override
	public boolean isVideoAdsReady() {
		isVideoReady = false;
		isVideoChecked = false;
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				isVideoReady = AdManager.ins().isVideoReady();
				isVideoChecked = true;
			}
		});
		while (!isVideoChecked) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		return isVideoReady;
	}
	
	@Override
	protected void doShowInterAds() {
		// Both callbacks are empty, so Unity gets no result for interstitials.
		AdManager.ins().showInter("inter", new AdManager.AdCallBack() {
			public void onStart(JSONObject object) {
				//开始显示回调
			}		
			public void onFinish(JSONObject object) {
				//关闭显示回调
			}		
		});
	}
	
	@Override
	protected void doShowVideoAds() {
		AdManager.ins().showVideo("video", new AdManager.AdCallBack() {
			public void onStart(JSONObject object) {
				
			}		
			public void onFinish(JSONObject object) {
				try {
					// Only a finish with Status true is reported, and a missing Status counts as
					// false. Any other outcome sends nothing.
					if (object != null && object.optBoolean("Status", false)) {
						SDKManagerImpl.getInstance().adsCallback.invokeWithMsg(
								SDKCallback.AdsResultCode.AdsVideoSuccess, "Ads Videos Success");	
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}			
		});
	}
	
	@Override
	protected void doShowBannerAds() {
		// Banner show and hide call AdManager directly and send no ads callback.
		AdManager.ins().showBanner();
	}
	
	@Override
	protected void doHideBannerAds() {
		AdManager.ins().hideBanner();
	}
}
