/*
 * Keeps a list of scheduled local notifications, stores it as JSON in private shared preferences,
 * and posts notifications through the system notification manager. Init creates the single
 * instance and loads the stored entries into the static list held by PushService. The Add and
 * Clean methods change that same list and save it after each change, while the service's polling
 * thread reads it and fires matching entries. Init must run before SetOpenIntent or any instance
 * method, since they use the instance's context.
 */
package com.ixdaro.pushapi;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

public class LocalNotification {
    /**
     * Holds a date and time as int fields copied from a Calendar; month keeps Calendar's
     * zero-based numbering, so January is 0, and hour is the 24-hour HOUR_OF_DAY.
     */
    public static class MyTime{
        public int year;
        public int month;
        public int day;

        public int hour;
        public int minute;
        public int second;
        public MyTime(){

        }

        public MyTime(Calendar ca){
            year = ca.get(Calendar.YEAR);
            month = ca.get(Calendar.MONTH);
            day =ca.get(Calendar.DATE);
            hour = ca.get(Calendar.HOUR_OF_DAY);
            minute = ca.get(Calendar.MINUTE);
            second = ca.get(Calendar.SECOND);
        }
        /**
         * True only when all six fields match; NotifyTime.Equals relies on it to detect duplicate
         * entries.
         */
        public boolean Equals(MyTime time){
            if(time.year == year && time.month == month && time.day == day
                    && time.hour == hour && time.minute == minute && time.second == second)
                return true;
            return false;
        }

        @Override
        public String toString(){
            return year+" - " + month + " - "+ day + " - " + hour + " - " + minute + " - "+ second;
        }

        /**
         * Both comparisons are strict, so a time equal to start or end gives false, as does a null
         * bound.
         */
        public boolean isBetween(MyTime start,MyTime end){
            if(start == null || end == null)
                return false;
            return ToCalendar().before(end.ToCalendar()) && ToCalendar().after(start.ToCalendar());
        }
        public void Sub(int delta){
            Calendar ca = ToCalendar();
            ca.add(Calendar.SECOND,-delta);
            ToMyTime(ca);
        }
        /**
         * Calendar carries the shift into minutes, hours and the date, so 23:59:50 with Add(15)
         * becomes 00:00:05 of the next day; Sub does the same with the sign reversed.
         */
        public void Add(int delta){
            Calendar ca = ToCalendar();
            ca.add(Calendar.SECOND,delta);
            ToMyTime(ca);
        }

        public Calendar ToCalendar(){
            Calendar ca = Calendar.getInstance();
            ca.set(year,month,day,hour,minute,second);
            return ca;
        }

        public void ToMyTime(Calendar ca){
            year = ca.get(Calendar.YEAR);
            month = ca.get(Calendar.MONTH);
            day =ca.get(Calendar.DATE);
            hour = ca.get(Calendar.HOUR_OF_DAY);
            minute = ca.get(Calendar.MINUTE);
            second = ca.get(Calendar.SECOND);
        }

    }
    /**
     * One scheduled entry; type doubles as the notification id when it fires and as the key for
     * cleaning and checking.
     */
    public static class NotifyTime{
        public MyTime time;
        public boolean isRepateDay;
        public String content;

        public int type;
        public String title;

        public NotifyTime(){

        }
        public NotifyTime(Calendar ca, String _title,String _content, boolean _isRepeat, int _type){
            time = new MyTime(ca);
            isRepateDay = _isRepeat;
            content = _content;
            type = _type;
            title = _title;
        }
        /**
         * Title and content are ignored, so a second message with the same time, type and repeat
         * flag counts as a duplicate and is not added.
         */
        public boolean Equals(NotifyTime st){
            if(time.Equals(st.time) && type == st.type && isRepateDay == st.isRepateDay)
                return true;
            return false;
        }
    }
    private Context context;
    public static String LOCAL_TAG = "LocalNotification";
    private static LocalNotification ins;

    private NotificationManager notificationManager;
    private SharedPreferences sharedPreferences;

    /**
     * These keep their defaults when Init cannot load the activity class: empty title, icon 0 and
     * no open intent.
     */
    public static String TITLE = "";
    public static int ICON_ID;
    public static PendingIntent INTENT;
    public static int NOTIFICATION_DEFAULTS; //声音与震动

    /**
     * Does nothing once ins is set, so it runs once per process. The open intent, icon, title and
     * default flags are set only if the activity class loads by name.
     */
    public static void Init(Context context){
        if(ins == null){
            ins = new LocalNotification(context);
            // A fresh process starts from the stored entries, so a later save keeps them.
            PushService.notifyTimes.addAll(ins.ReadNotificationFromLocal());
            Class act = null;
            try {
                act = Class.forName("com.ixdaro.MainActivity");
            } catch (Exception e) {
                e.printStackTrace();
            }
            if(act != null){
                Intent defaultIntent = new Intent(context, act);
                // ins is assigned above, which SetOpenIntent needs because it builds the
                // PendingIntent from ins.context.
                SetOpenIntent(defaultIntent);
                SetIcon(context.getApplicationInfo().icon); // 获取应用图标
                SetTitle(context.getString(context.getApplicationInfo().labelRes)); // 获取应用名称
                SetNotificationDefaults(Notification.DEFAULT_ALL);
            }
        }
    }


    private LocalNotification(Context _context){
        context = _context;
        notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        sharedPreferences = context.getSharedPreferences(LOCAL_TAG,Context.MODE_PRIVATE); //设置为私有
    }
    /**
     * Read by PushService's polling thread on every pass, so a change applies from its next sleep.
     */
    public static int INTERVAL_TIME = 1000;//检查时间间隔, 时间越短,获取越准时
    public static void SetIcon(int id){
        ICON_ID = id;
    }
    public static void SetIntervalTime(int milliSec){
        INTERVAL_TIME = milliSec;
    }
    public static void SetTitle(String title){
        TITLE = title;
    }
    public static void SetOpenIntent(Intent intent){
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // Request code 0 with FLAG_UPDATE_CURRENT makes a later call update the same PendingIntent
        // rather than add another.
        INTENT = PendingIntent.getActivity(ins.context,0,intent,PendingIntent.FLAG_UPDATE_CURRENT);

    }
    public static void SetNotificationDefaults(int defaults){
        // Flags are OR-ed in, so they only accumulate; no call here clears a flag already set.
        NOTIFICATION_DEFAULTS |= defaults;
    }

    public static LocalNotification GetInstance(){
        return ins;
    }

    //一次性的通知
    public  void NotificationNow(String title,String message,int id){
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(ICON_ID)
                .setContentTitle(title)
                .setContentText(message)
                .setContentIntent(INTENT)
                .setDefaults(NOTIFICATION_DEFAULTS);
        Notification baseNotice = builder.build();
        // The tag is the id as text, so a later call with the same id replaces the notification
        // already shown.
        notificationManager.notify(id+"",id, baseNotice); //第一个参数与第二个参数联合确定Notification
    }
    //每天定时通知
    public void AddNotificationAtHour(String title,String message,int hour,boolean isRepeatDay,int pushType){
        // Year, month and date are fixed so that calls for the same hour on different days give
        // equal times, letting isNotifyExist catch the duplicate. The service matches only hour,
        // minute and second, so hour 9 fires at 09:00:00.
        final Calendar c= Calendar.getInstance();
        c.set(Calendar.YEAR,1);
        c.set(Calendar.MONTH,1);
        c.set(Calendar.DATE,1);
        c.set(Calendar.HOUR_OF_DAY,hour);
        c.set(Calendar.MINUTE,0);
        c.set(Calendar.SECOND,0);

        NotifyTime nt = new NotifyTime(c,title,message,isRepeatDay,pushType);
        if(!isNotifyExist(nt)){
            PushService.notifyTimes.add(nt);
            SaveNotificationToLocal(PushService.notifyTimes);
            Log.i("AndroidPush", "Add notification at hour "+hour);
        }else{
            Log.i("AndroidPush", "Notification at hour "+hour + " exist");
        }
    }
    //某个时间点定时通知
    public void AddNotificationAtSecond(String title,String message,int second,boolean isRepeatDay,int pushType){
        final Calendar c= Calendar.getInstance();
        // The entry stores now plus second, but the service compares only time of day: called at
        // 10:00:00 with second 90, it fires at 10:01:30.
        c.add(Calendar.SECOND,second);
        NotifyTime nt = new NotifyTime(c,title,message,isRepeatDay, pushType);
        if(!isNotifyExist(nt)){
            PushService.notifyTimes.add(nt);
            SaveNotificationToLocal(PushService.notifyTimes);
            Log.i("AndroidPush", "Add notification after second "+second);
        }else{
            Log.i("AndroidPush", "Notification after second "+second+ " exist");
        }
    }

    /**
     * Overwrites the whole stored list under the key LOCAL_TAG; commit writes synchronously.
     */
    public  void SaveNotificationToLocal(ArrayList<NotifyTime> list){
        String info = JSONHelper.toJSON(list);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putString(LOCAL_TAG,info);
        edit.commit();
    }

    public  ArrayList<NotifyTime> ReadNotificationFromLocal(){
        // An absent key reads as the empty string, which returns a new empty list instead of
        // parsing.
        String st = sharedPreferences.getString(LOCAL_TAG,"");
        if(!st.equals("")){
            return JSONHelper.parseCollection(st,ArrayList.class,NotifyTime.class);
        }
        return  new ArrayList<NotifyTime>();
    }
    /**
     * The id is the push type, so this drops the entries of that type and saves the list.
     */
    public  void RemoveNotification(int id){
        CleanNotification(id);
    }
    /**
     * Starts PushService, whose onCreate starts the polling thread.
     */
    public  void RegisterService(){
        Intent intent = new Intent(context,PushService.class);
        context.startService(intent);
    }
    public void UnregisterService(){
        Intent intent = new Intent(context,PushService.class);
        context.stopService(intent);
    }
    /**
     * Stores the empty list too, so a later Init loads nothing.
     */
    public void CleanAllNotification(){
        PushService.notifyTimes.clear();
        SaveNotificationToLocal(PushService.notifyTimes);
    }
    /**
     * Iterator.remove allows deleting during the loop; the list is saved even when no entry
     * matched.
     */
    public void CleanNotification(int pushType){
        Iterator<NotifyTime> it = PushService.notifyTimes.iterator();
        while (it.hasNext()){
            NotifyTime nt = it.next();
            if(nt.type == pushType){
                it.remove();
            }
        }
        SaveNotificationToLocal(PushService.notifyTimes);
    }

    /**
     * True when at least one entry has this type, repeating or not.
     */
    public boolean CheckNotification(int type){
        for (NotifyTime tm : PushService.notifyTimes) {
            if (tm.type == type)
                return true;
        }
        return false;
    }

    private boolean isNotifyExist(NotifyTime nt){
        for (NotifyTime tm :PushService.notifyTimes) {
            if(tm.Equals(nt))
                return true;
        }
        return false;
    }
}
