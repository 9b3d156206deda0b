/*
 * Every test calls start first. It nulls the singleton fields by reflection so the next
 * getInstance or ins builds them anew, clears PushService's notify times and IabHelper's owned
 * purchases, turns payment off, and only then builds MainActivity. idle and unity are used
 * afterwards to run posted work and read the messages.
 */
package com.ixdaro;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

/** What the tests share: a fresh start of the game, the main looper, and what Unity received. */
public class TestSupport {
    /**
     * Pairs of class name and static field name; a renamed field makes start throw
     * NoSuchFieldException.
     */
    private static final String[][] SINGLETONS = {
            {"com.ixdaro.SDKManager", "ins"}, {"com.ixdaro.AdViewSDK.AdManager", "_ins"},
            {"com.ixdaro.AdViewSDK.AdConfig", "ins"}, {"com.ixdaro.AdViewSDK.Adapter.AdMobAdapter", "_ins"},
            {"com.ixdaro.AdViewSDK.Adapter.FacebookAdapter", "_ins"}, {"com.ixdaro.pushapi.LocalNotification", "ins"}};

    /** Starts MainActivity as Android does, after dropping what an earlier test left in static state. */
    public static MainActivity start() throws Exception {
        for (String[] singleton : SINGLETONS) {
            Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        com.ixdaro.pushapi.PushService.notifyTimes.clear();
        // sOwned outlives IabHelper instances, so a purchase left over from one test would
        // otherwise be consumed in the next.
        Field owned = com.google.billing.IabHelper.class.getDeclaredField("sOwned");
        owned.setAccessible(true);
        ((java.util.Map<?, ?>) owned.get(null)).clear();
        com.google.billing.IabHelper.setPaymentAllowed(false);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Each message UnitySendMessage delivered, as "gameObject.method message". */
    public static List<String> unity() {
        // Robolectric's log holds every item since this test began, so the list runs oldest first
        // from start.
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity"))
            messages.add(item.msg);
        return messages;
    }
}
