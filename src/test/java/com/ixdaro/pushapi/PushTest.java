/*
 * Robolectric tests of the local notification API, driven through the static PushInterface calls
 * and checked in three places: the shadow NotificationManager, the entries LocalNotification reads
 * back, and the static PushService.notifyTimes list. setUp runs InitNotification before every
 * test, and the tests expect that call to queue a PushService start; createService takes that
 * queued intent and builds the service from it. Notifications are looked up with a tag and an id
 * that both equal the type number passed in, and text joins title and content so one assertion
 * checks both. The LocalNotification instance, notifyTimes and the interval time are static, so
 * the tests that change them reset them.
 */
package com.ixdaro.pushapi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.ixdaro.MainActivity;
import com.ixdaro.R;
import com.ixdaro.TestSupport;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private Application app;
    private ShadowApplication shadowApp;
    private ShadowNotificationManager nm;

    @Before
    public void setUp() throws Exception {
        // setUp runs before every test, so every test begins with one PushService start already
        // queued on the shadow application.
        app = TestSupport.start().getApplication();
        shadowApp = shadowOf(app);
        nm = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        PushInterface.InitNotification();
    }

    /**
     * Entries as LocalNotification returns them; the tests check their count, their order and
     * their fields against the calls they made.
     */
    private static List<LocalNotification.NotifyTime> stored() {
        return LocalNotification.GetInstance().ReadNotificationFromLocal();
    }

    /**
     * Takes the next queued start intent, checks that it targets PushService, and creates the
     * service from that same intent so onCreate receives what the app sent; if nothing was
     * started, getNextStartedService gives null and the next line throws a NullPointerException.
     */
    private ServiceController<PushService> createService() {
        Intent started = shadowApp.getNextStartedService();
        assertEquals(PushService.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildService(PushService.class, started).create();
    }

    /**
     * Gives "title: content"; the title is expected to be the app label, for example "Racing Game:
     * Ready".
     */
    private static String text(Notification n) {
        return n.extras.getCharSequence(Notification.EXTRA_TITLE) + ": " + n.extras.getCharSequence(Notification.EXTRA_TEXT);
    }

    @Test
    public void initNotificationUsesAppLabelIconAndOpensMainActivity() {
        // This is the start that InitNotification queued in setUp.
        assertEquals(PushService.class.getName(), shadowApp.getNextStartedService().getComponent().getClassName());
        PushInterface.NotificationMessage_Now("Ready", 3);
        // Type 3 is both the tag "3" and the id 3.
        Notification n = nm.getNotification("3", 3);
        assertEquals("Racing Game: Ready", text(n));
        assertEquals(R.drawable.app_icon, n.getSmallIcon().getResId());
        // DEFAULT_ALL turns on default sound, vibration and lights together.
        assertEquals(Notification.DEFAULT_ALL, n.defaults);
        // The content intent is a PendingIntent, and its shadow exposes the Intent it wraps, which
        // must open MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void notificationNowPostsByTypeAndSameTypeReplaces() {
        // Types 1, 2, 1: the third post reuses tag "1" and id 1, so it replaces "a", and only two
        // notifications remain.
        PushInterface.NotificationMessage_Now("a", 1);
        PushInterface.NotificationMessage_Now("b", 2);
        PushInterface.NotificationMessage_Now("c", 1);
        assertEquals(2, nm.getAllNotifications().size());
        assertEquals("Racing Game: c", text(nm.getNotification("1", 1)));
        assertEquals("Racing Game: b", text(nm.getNotification("2", 2)));
    }

    @Test
    public void hourAndSecondEntriesAreStoredOnceAndSurviveReading() {
        PushInterface.NotificationMessage_Hour("h", 5, 9, true);
        // Type 5 a second time must not add an entry, and the stored entry keeps its first content
        // "h".
        PushInterface.NotificationMessage_Hour("again", 5, 9, true);
        PushInterface.NotificationMessage_Second("s", 6, 60, false);
        assertTrue(PushInterface.CheckNotification(5) && PushInterface.CheckNotification(6));
        assertFalse(PushInterface.CheckNotification(7));
        List<LocalNotification.NotifyTime> list = stored();
        assertEquals(2, list.size());
        LocalNotification.NotifyTime h = list.get(0);
        // Hour 9 is stored as 9:0:0 with the app label as title, and the list follows the order of
        // the calls.
        assertEquals("5 Racing Game h true 9:0:0", h.type + " " + h.title + " " + h.content + " " + h.isRepateDay
                + " " + h.time.hour + ":" + h.time.minute + ":" + h.time.second);
        assertEquals(6, list.get(1).type);
        assertFalse(list.get(1).isRepateDay);
    }

    @Test
    public void serviceFiresDueEntriesDroppingOnlyOneTimeOnes() throws Exception {
        // The interval is static, so the finally block puts back 1000 for the tests that follow.
        LocalNotification.SetIntervalTime(100);
        PushInterface.NotificationMessage_Second("once", 1, 2, false);
        PushInterface.NotificationMessage_Second("daily", 2, 2, true);
        ServiceController<PushService> service = createService();
        try {
            // Polls up to 100 times at 50 ms each (about 5 s) until both notifications are posted
            // and the one-time entry has left notifyTimes; the firing happens while this thread
            // sleeps, so the loop waits on its result instead of sleeping for a fixed time.
            for (int i = 0; i < 100 && (nm.size() < 2 || PushService.notifyTimes.size() > 1); i++)
                Thread.sleep(50);
            assertEquals("Racing Game: once", text(nm.getNotification("1", 1)));
            assertEquals("Racing Game: daily", text(nm.getNotification("2", 2)));
            // Only the daily type 2 remains, in memory and when read back; the one-time type 1 is
            // dropped after it fires.
            assertEquals(1, PushService.notifyTimes.size());
            assertFalse(PushInterface.CheckNotification(1));
            assertEquals(1, stored().size());
            assertEquals(2, stored().get(0).type);
        } finally {
            // Runs even when an assertion fails, so onDestroy is always called before the next
            // test.
            service.destroy();
            LocalNotification.SetIntervalTime(1000);
        }
    }

    @Test
    public void cleanAndRemoveDropOnlyTheirTypeAndCleanAllRemovesAll() {
        PushInterface.NotificationMessage_Hour("a", 1, 8, true);
        PushInterface.NotificationMessage_Hour("b", 2, 9, false);
        PushInterface.NotificationMessage_Hour("c", 1, 10, false);
        PushInterface.NotificationMessage_Hour("d", 3, 11, false);
        // Type 1 has two entries, "a" and "c", and both must go; types 2 and 3 stay.
        PushInterface.CleanNotification(1);
        assertFalse(PushInterface.CheckNotification(1));
        assertTrue(PushInterface.CheckNotification(2));
        assertEquals(2, stored().size());
        LocalNotification.GetInstance().RemoveNotification(3);
        assertFalse(PushInterface.CheckNotification(3));
        assertEquals(1, stored().size());
        PushInterface.CleanAllNotifications();
        assertFalse(PushInterface.CheckNotification(2));
        assertTrue(stored().isEmpty());
    }

    @Test
    public void freshProcessReloadsStoredEntriesWhetherInitOrServiceComesFirst() throws Exception {
        PushInterface.NotificationMessage_Hour("h", 4, 9, true);
        // Nulling the private static ins field and clearing notifyTimes drops the in-memory state,
        // as a new process would; only what LocalNotification reads back can bring type 4 back.
        Field ins = LocalNotification.class.getDeclaredField("ins");
        ins.setAccessible(true);
        ins.set(null, null);
        PushService.notifyTimes.clear();
        // InitNotification comes first here: type 4 from before the reset must still be found, and
        // adding type 5 must keep it, giving two entries.
        PushInterface.InitNotification();
        PushInterface.NotificationMessage_Hour("n", 5, 10, true);
        assertTrue(PushInterface.CheckNotification(4));
        assertEquals(2, stored().size());
        // A second reset, after which the service is created first: creating it alone must load
        // both entries, with the older "h" first.
        ins.set(null, null);
        PushService.notifyTimes.clear();
        ServiceController<PushService> service = createService();
        try {
            assertEquals(2, PushService.notifyTimes.size());
            assertEquals("h", PushService.notifyTimes.get(0).content);
        } finally {
            service.destroy();
        }
    }

    @Test
    public void registerAndUnregisterStartAndStopTheService() {
        // Drops the start queued by setUp, so the next started service can only come from
        // RegisterNotification.
        shadowApp.clearStartedServices();
        PushInterface.RegisterNotification();
        assertEquals(PushService.class.getName(), shadowApp.getNextStartedService().getComponent().getClassName());
        PushInterface.UnregisterNotification();
        assertEquals(PushService.class.getName(), shadowApp.getNextStoppedService().getComponent().getClassName());
    }
}
