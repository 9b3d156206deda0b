/*
 * Exposes static entry points for the Unity side, each forwarding to the single LocalNotification
 * instance. Every method except InitNotification uses GetInstance() without a null check, so
 * initialization must come first, through InitNotification or the service's onCreate.
 */
package com.ixdaro.pushapi;

import android.content.Context;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class PushInterface {

    public static void InitNotification(){
        Context context = UnityPlayer.currentActivity.getApplicationContext();
	    if(LocalNotification.GetInstance() == null){
            LocalNotification.Init(context);
        }
	    // Starts the service even when the instance already existed; its polling thread is what
	    // posts the scheduled entries.
	    PushService.RegisterLocalNotification(context);
        Log.i("PushInterface", "PushInterface Inited! appname="+context.getString(context.getApplicationInfo().labelRes));
    }
    public static void RegisterNotification(){
        LocalNotification.GetInstance().RegisterService();
    }
    /**
     * Every entry uses the title set by Init; pushType becomes the entry's type and, when fired,
     * the notification id.
     */
    public static void NotificationMessage_Hour(String message,int pushType,int hour,boolean isRepeatDay){
        LocalNotification.GetInstance().AddNotificationAtHour(LocalNotification.TITLE,message,hour,isRepeatDay,pushType);
    }
    public static void NotificationMessage_Second(String message,int pushType,int second,boolean isRepeatDay){
        LocalNotification.GetInstance().AddNotificationAtSecond(LocalNotification.TITLE,message,second,isRepeatDay, pushType);
    }
    public static void NotificationMessage_Now(String message, int pushType){
        // pushType serves as the notification id, so a new message of the same type replaces the
        // one shown.
        LocalNotification.GetInstance().NotificationNow(LocalNotification.TITLE,message, pushType);
    }
    /**
     * Only stops the service. The stored entries stay, and they are reloaded when a fresh process
     * next initializes LocalNotification.
     */
    public static void UnregisterNotification(){
        LocalNotification.GetInstance().UnregisterService();
    }
    public static void CleanAllNotifications(){
        LocalNotification.GetInstance().CleanAllNotification();
    }
    public static void CleanNotification(int pushType){
        LocalNotification.GetInstance().CleanNotification(pushType);
    }
    public static boolean CheckNotification(int pushType){
        return LocalNotification.GetInstance().CheckNotification(pushType);
    }
}
