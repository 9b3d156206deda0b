/*
 * Drives the game the way Unity's script would, inside one Robolectric test. It starts
 * MainActivity and registers the three callback targets on the shared SDKManagerImpl. It then goes
 * through login, ordering, ads, quit and local notifications, draining the main looper after each
 * group so that posted work runs. Messages meant for Unity are read back from the "Unity" log tag,
 * and posted notifications from the shadow NotificationManager, and both are printed at the end.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.ixdaro.MainActivity;
import com.ixdaro.SDKManager;
import com.ixdaro.SDKManagerImpl;
import com.ixdaro.pushapi.PushInterface;
import com.ixdaro.pushapi.PushService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Plays Unity's C# part, and no more: starts the game's activity, then makes the calls Unity makes
 * and prints what Unity would receive and the notifications posted.
 * Run with: mvn -q test -Dtest=HostExample
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    @Test
    public void run() throws Exception {
        // setup() takes the activity through create, start and resume, as a launch would, before
        // any SDK call is made.
        Robolectric.buildActivity(MainActivity.class).setup();
        SDKManagerImpl sdk = SDKManager.getInstance();
        sdk.setUserCallback("SDKObject", "OnUserResult");
        sdk.setOrderCallback("SDKObject", "OnOrderResult");
        sdk.setAdsCallback("SDKObject", "OnAdsResult");
        // Runs whatever the start and the callback registration queued, since Robolectric's main
        // looper holds posted tasks until it is idled.
        idle();

        sdk.login();
        System.out.println("getProductInfo(\"68\") = " + sdk.getProductInfo("68"));
        sdk.order("{\"Product_Price\":\"68\"}");
        idle();

        sdk.initAds();
        // The config request runs on a worker thread; the adapters log once it is in.
        for (int i = 0; i < 100 && ShadowLog.getLogsForTag("AdManager").isEmpty(); i++) {
            // Up to 100 rounds of 100 ms, about ten seconds; each idle runs the runOnUiThread
            // block that the config callback posted, and that block is what produces the log
            // lines.
            Thread.sleep(100);
            idle();
        }
        idle();
        sdk.showBannerAds();
        sdk.showInterAds();
        idle();
        System.out.println("isVideoAdsReady() = " + sdk.isVideoAdsReady());
        sdk.showVideoAds();
        idle();
        // In SDKManagerTest quit opens an Exit dialog that only its positive button closes with a
        // finish; nothing clicks it here, so the activity keeps running for the push calls.
        sdk.quit();
        idle();

        PushInterface.InitNotification();
        PushInterface.NotificationMessage_Now("Your bike is ready!", 1);
        PushInterface.NotificationMessage_Second("Come back and race!", 2, 2, false);
        System.out.println("CheckNotification(2) = " + PushInterface.CheckNotification(2));
        // Android would create the service that InitNotification started; here we do it.
        Application app = RuntimeEnvironment.getApplication();
        PushService service = Robolectric.buildService(PushService.class,
                shadowOf(app).getNextStartedService()).create().get();
        // The created service runs for 3.5 s of real time before onDestroy, so the notifications
        // printed below are whatever had been posted by then.
        Thread.sleep(3500);
        service.onDestroy();

        // Each UnitySendMessage shows up as one log item under the tag "Unity", the same source
        // TestSupport.unity reads.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity"))
            System.out.println("UnitySendMessage " + item.msg);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(nm).getAllNotifications())
            System.out.println("Notification \"" + n.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + "\": " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    /**
     * Runs every task queued on the main looper, including those that worker threads posted
     * through runOnUiThread.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
