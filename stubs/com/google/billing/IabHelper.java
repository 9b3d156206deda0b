// Stand-in for the Google Play in-app billing helper: Play billing can't be had here. Setup
// succeeds, results come on the main thread as Play's do, and every purchase answers unpaid
// unless a test's own call to setPaymentAllowed lets it pay.
package com.google.billing;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

    // Purchases the account owns until they are consumed; like Play's, they outlive the helper.
    private static final HashMap<String, Purchase> sOwned = new HashMap<String, Purchase>();
    private static boolean sPaymentAllowed = false;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private String mAsyncOperation = null;

    /**
     * Neither argument is used, so this stub checks no purchase signatures; the real helper
     * verifies each purchase with the given public key.
     */
    public IabHelper(Context context, String publicKey) {
    }

    /** Only tests call this: nothing in the program or the example lets a purchase be paid. */
    public static void setPaymentAllowed(boolean allowed) {
        sPaymentAllowed = allowed;
    }

    public void enableDebugLogging(boolean enable) {
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        mMainHandler.post(new Runnable() {
            public void run() {
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }
        });
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        // None of these methods checks that setup has finished, unlike the real helper, which
        // throws IllegalStateException when it is used before setup completes.
        flagStartAsync("queryInventory");
        final Inventory inventory = new Inventory();
        for (Purchase purchase : sOwned.values())
            inventory.addPurchase(purchase);
        mMainHandler.post(new Runnable() {
            public void run() {
                mAsyncOperation = null;
                listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
            }
        });
    }

    public void launchPurchaseFlow(Activity act, final String sku, int requestCode,
                                   final OnIabPurchaseFinishedListener listener) throws IabAsyncInProgressException {
        // The activity and request code go unused: no purchase screen opens, and the result is
        // posted here instead of arriving through handleActivityResult as it does in the real
        // helper.
        flagStartAsync("launchPurchaseFlow");
        final Purchase purchase = sPaymentAllowed ? new Purchase(sku) : null;
        if (purchase != null)
            sOwned.put(sku, purchase);
        mMainHandler.post(new Runnable() {
            public void run() {
                mAsyncOperation = null;
                if (purchase != null)
                    listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
                else
                    listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "Not paid: " + sku), null);
            }
        });
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) throws IabAsyncInProgressException {
        flagStartAsync("consume");
        final boolean owned = sOwned.remove(purchase.getSku()) != null;
        mMainHandler.post(new Runnable() {
            public void run() {
                mAsyncOperation = null;
                if (owned)
                    listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku()));
                else
                    listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Item not owned: " + purchase.getSku()));
            }
        });
    }

    private void flagStartAsync(String operation) throws IabAsyncInProgressException {
        if (mAsyncOperation != null)
            throw new IabAsyncInProgressException("Can't start async operation (" + operation
                    + ") because another async operation (" + mAsyncOperation + ") is in progress.");
        mAsyncOperation = operation;
    }

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }
}
