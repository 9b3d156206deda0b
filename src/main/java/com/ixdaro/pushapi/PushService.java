/*
 * Runs a started service whose background thread polls the shared entry list and posts a
 * notification when an entry's hour, minute and second match the current clock. The list is
 * static, so LocalNotification adds, removes and saves entries in the same list the thread reads.
 * Repeating entries stay and fire again each day; one-shot entries are removed after firing and
 * the list is saved. onDestroy clears the flag that ends the loop.
 */
package com.ixdaro.pushapi;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

public class PushService extends Service {
    private boolean isRunning = true;
    private Thread thread = null;
    /**
     * Filled by LocalNotification.Init from storage and edited by LocalNotification's add and
     * clean methods.
     */
    public static ArrayList<LocalNotification.NotifyTime> notifyTimes = new ArrayList<LocalNotification.NotifyTime>();
    public static void RegisterLocalNotification(Context context){

        Intent intent = new Intent(context,PushService.class);
        context.startService(intent);
    }

    /**
     * Called from onCreate; the thread field belongs to this service instance.
     */
    private void handleCrashService(){
        //保证检查通知的线程只启动一次
        if(thread == null){
            thread = new Thread(new LocalNotify());
            thread.start();
            Log.i("AndroidPush", "handle crash service thread started ");

        }

    }
    @Override
    public void onCreate() {
        super.onCreate();
        Log.i("AndroidPush", "push service created");
        // Init reads the stored entries, whether it runs here or InitNotification ran it first.
        if(LocalNotification.GetInstance() == null){
            LocalNotification.Init(this.getApplicationContext());
        }
        handleCrashService();
    }

    class LocalNotify implements Runnable{
        @Override
        public void run() {
            Log.i("AndroidPush", "new thread");
            while (isRunning){
                try {
                    // One reading of the clock per pass, so all entries are compared against the
                    // same instant.
                    Calendar c = Calendar.getInstance();
                    Iterator<LocalNotification.NotifyTime> it = notifyTimes.iterator();
                    while (it.hasNext()){
                        LocalNotification.NotifyTime nt = it.next();
                        LocalNotification.MyTime cur = new LocalNotification.MyTime(c);
                        if(nt.isRepateDay){
                            if(nt.time.hour == cur.hour
                                    && nt.time.minute == cur.minute
                                    && nt.time.second == cur.second){
                                SendNotification(nt.title,nt.content,nt.type);
                            }
                        }else{
                            if(nt.time.hour == cur.hour
                                    && nt.time.minute == cur.minute
                                    && nt.time.second == cur.second){
                                SendNotification(nt.title,nt.content,nt.type);
                                // Removal goes through the iterator so the loop can continue, then
                                // the shortened list is stored so a later Init does not reload the
                                // entry.
                                it.remove();
                                LocalNotification.GetInstance().SaveNotificationToLocal(notifyTimes);
                            }
                        }
                    }
                    Thread.sleep(LocalNotification.INTERVAL_TIME);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        Log.i("AndroidPush", "service destory");
        // The thread sees isRunning cleared and stops after its current sleep.
        isRunning = false;
        super.onDestroy();
    }
    @Override
    public IBinder onBind(Intent intent) {

        // Returning null means clients cannot bind; the service is only started and stopped.
        return null;
    }
    /**
     * Builds the same notification as LocalNotification.NotificationNow from this service's
     * context; the entry type is the id, so a new firing replaces a shown notification of that
     * type.
     */
    private void SendNotification(String title,String message,int id){
        NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext())
                .setSmallIcon(LocalNotification.ICON_ID)
                .setContentTitle(title)
                .setContentText(message)
                .setContentIntent(LocalNotification.INTENT)
                .setDefaults(LocalNotification.NOTIFICATION_DEFAULTS);
        Notification baseNotice = builder.build();
        notificationManager.notify(id+"",id, baseNotice); //第一个参数与第二个参数联合确定Notification
    }
}
