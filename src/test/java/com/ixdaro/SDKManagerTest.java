/*
 * Robolectric tests of SDKManagerImpl as Unity calls it. Each test starts MainActivity fresh and
 * points the user, order and ads callbacks at object Game. The checks cover Unity messages,
 * dialogs, activity state and billing. Purchases go through IabHelper, whose static payment switch
 * decides whether a purchase flow succeeds; TestSupport turns that switch off before each test.
 */
package com.ixdaro;

import static com.ixdaro.TestSupport.idle;
import static com.ixdaro.TestSupport.unity;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.google.billing.IabHelper;
import com.google.billing.IabResult;
import com.google.billing.Purchase;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SDKManagerTest {
    /**
     * Order JSON whose Product_Price is 68, the only product id getProductInfo answers for.
     */
    private static final String ORDER_68 = "{\"Product_Price\":\"68\"}";
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        activity = TestSupport.start();
    }

    /**
     * getInstance returns the one shared instance, so these callbacks stay set until TestSupport
     * clears the singleton.
     */
    private static SDKManagerImpl sdk() {
        SDKManagerImpl sdk = SDKManager.getInstance();
        sdk.setUserCallback("Game", "OnUser");
        sdk.setOrderCallback("Game", "OnOrder");
        sdk.setAdsCallback("Game", "OnAds");
        return sdk;
    }

    /**
     * The most recent Unity message; this throws an index error when there is none.
     */
    private static String last() {
        return unity().get(unity().size() - 1);
    }

    @Test
    public void channelFacts() {
        SDKManagerImpl sdk = SDKManager.getInstance();
        assertSame(sdk, SDKManager.getInstance());
        assertEquals(0, sdk.getChannelID());
        assertEquals("YOUR_TD_APP_ID", sdk.getTDAppID());
        assertEquals("2.2.10", sdk.getValue("Version", "x"));
        // An absent key gives back the supplied default.
        assertEquals("x", sdk.getValue("Missing", "x"));
        assertTrue(sdk.isSupport("Order"));
        assertFalse(sdk.isSupport("Login"));
        assertTrue(sdk.isInited());
    }

    @Test
    public void eachCallbackReceivesItsChannelAndANullNameSilencesIt() {
        SDKManagerImpl sdk = sdk();
        sdk.login();
        sdk.order(ORDER_68);
        // Without an idle before ordering, login answers code 1 and the order answers code 5,
        // "Google Pay Way Failed!".
        assertEquals(Arrays.asList("Game.OnUser {\"msg\":\"Not support Login!\",\"code\":\"1\"}",
                "Game.OnOrder {\"msg\":\"Google Pay Way Failed!\",\"code\":\"5\"}"), unity());
        // A null object name or a null method name silences that callback, so the count stays at
        // 2.
        sdk.setUserCallback(null, "OnUser");
        sdk.setOrderCallback("Game", null);
        sdk.login();
        sdk.order(ORDER_68);
        assertEquals(2, unity().size());
    }

    @Test
    public void initRunsOnDoneOnTheUiThreadAndUnsupportedCallsSayNotSupport() {
        SDKManagerImpl sdk = sdk();
        final AtomicBoolean onUi = new AtomicBoolean();
        Runnable onDone = new Runnable() {
            public void run() {
                onUi.set(Looper.myLooper() == Looper.getMainLooper());
            }
        };
        // Clearing inited makes init run again; onDone must already have run on the main thread
        // when init returns.
        sdk.inited = false;
        sdk.init(onDone);
        assertTrue(onUi.get() && sdk.isInited());
        // init's own message, with code 2, is the first Unity message.
        assertTrue(last().contains("\"code\":\"2\""));
        sdk.logout();
        sdk.home();
        sdk.moreGame();
        sdk.feedback();
        sdk.reportInfo("{}");
        sdk.initLeaderboard();
        sdk.showLeaderboard("a");
        sdk.reportLeaderboard("a", "1");
        // That message plus one code-1 OnUser message for each of the eight unsupported calls.
        assertEquals(9, unity().size());
        for (String message : unity().subList(1, 9))
            assertTrue(message, message.startsWith("Game.OnUser") && message.contains("\"code\":\"1\""));
        // onLogout clears logined and sends code 6.
        sdk.logined = true;
        sdk.onLogout();
        assertFalse(sdk.isLogined());
        assertTrue(last().contains("\"code\":\"6\""));
    }

    @Test
    public void beforeInitLogoutQuitAndHomeFailAndOrderFails() {
        SDKManagerImpl sdk = sdk();
        // With inited false, logout, quit and home each send "Not inited!" with code 7, order
        // sends code 5, and moreGame sends nothing.
        sdk.inited = false;
        sdk.logout();
        sdk.quit();
        sdk.home();
        sdk.order(ORDER_68);
        sdk.moreGame();
        String logoutFailed = "Game.OnUser {\"msg\":\"Not inited!\",\"code\":\"7\"}";
        assertEquals(Arrays.asList(logoutFailed, logoutFailed, logoutFailed,
                "Game.OnOrder {\"msg\":\"Not inited!\",\"code\":\"5\"}"), unity());
    }

    @Test
    public void quitAsksAndOnlySureFinishes() {
        SDKManagerImpl sdk = sdk();
        sdk.quit();
        // quit opens an Exit dialog; the negative button only dismisses it, and only the positive
        // button finishes the activity.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Exit", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
        sdk.quit();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unpaidOrderFails() {
        SDKManagerImpl sdk = sdk();
        // Unlike the first order test, the looper is idled before ordering; with payment off, the
        // order then reports "Purchase Failed Result:" and code 5.
        idle();
        sdk.order(ORDER_68);
        idle();
        assertTrue(last(), last().startsWith("Game.OnOrder {\"msg\":\"Purchase Failed Result:") && last().endsWith("\"code\":\"5\"}"));
    }

    @Test
    public void paidOrderIsConsumedAndSucceeds() {
        SDKManagerImpl sdk = sdk();
        idle();
        IabHelper.setPaymentAllowed(true);
        sdk.order(ORDER_68);
        idle();
        assertEquals("Game.OnOrder {\"msg\":\"Consume Success!\",\"code\":\"4\"}", last());
    }

    @Test
    public void anOwnedPurchaseIsConsumedInsteadOfBoughtAgain() throws Exception {
        // motor_order_4 is bought directly with payment allowed, and payment is then switched off.
        // The order for 68 still succeeds, so it must consume the item already owned.
        IabHelper.setPaymentAllowed(true);
        new IabHelper(activity, "key").launchPurchaseFlow(activity, "motor_order_4", 1,
                new IabHelper.OnIabPurchaseFinishedListener() {
                    public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                    }
                });
        idle();
        IabHelper.setPaymentAllowed(false);
        SDKManagerImpl sdk = sdk();
        idle();
        sdk.order(ORDER_68);
        idle();
        assertEquals("Game.OnOrder {\"msg\":\"Consume Success!\",\"code\":\"4\"}", last());
    }

    @Test
    public void productInfoIsThePriceShown() {
        // Only product 68 has a price; any other id gives null.
        assertEquals("$ 9.99", sdk().getProductInfo("68"));
        assertNull(sdk().getProductInfo("69"));
    }

    @Test
    public void deviceIdIsTheSubscriberIdElseTheDeviceIdWithoutSpaces() {
        SDKManagerImpl sdk = sdk();
        // Without READ_PHONE_STATE the UID is "". Once it is granted, both ids come back with
        // spaces removed, e.g. "35 1234 5678" becomes "3512345678", and the UID follows the
        // subscriber id.
        assertEquals("", sdk.getUID());
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setDeviceId("35 1234 5678");
        assertEquals("3512345678", sdk.getDeviceID());
        shadowOf(tm).setSubscriberId("460 01 99");
        assertEquals("4600199", sdk.getUID());
    }
}
