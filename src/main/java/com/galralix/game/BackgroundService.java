/*
 * Schedules and cancels a single wake-up alarm through Android's AlarmManager, using the
 * PendingIntent handed to the constructor. startService sets the alarm 10 seconds from now, using
 * the most exact alarm call the running SDK level offers. stopService cancels that same
 * PendingIntent, and resume only logs.
 */
package com.galralix.game;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import java.util.Calendar;

public class BackgroundService implements AndroidPushNotificationServiceCallback {
    private AlarmManager manager;
    private Intent alarmIntent;
    private PendingIntent pendingIntent;
    private AlarmReceiver recevier;



    public BackgroundService(AlarmManager manager, Intent alarmIntent, PendingIntent pendingIntent) {
        this.manager = manager;
        this.alarmIntent = alarmIntent;
        this.pendingIntent = pendingIntent;
    }

    @Override
    public void startService() {
        System.out.println("BackgroundService.startService() called");
        Log.i("warmage", "start service");
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // Adds 10,000 ms, so the alarm fires ten seconds after the call.
        calendar.add(Calendar.MILLISECOND, 10 * 1000);

        // Check order matters: M and later can fire during Doze idle, KitKat and later get an
        // exact alarm, and older levels use plain set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            scheduleNextLollipop(manager, calendar, pendingIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            scheduleNextKitKat(manager, calendar, pendingIntent);
        } else {
            scheduleNext(manager, calendar, pendingIntent);
        }
        System.out.println("Alarm set");
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void scheduleNextLollipop(AlarmManager manager, Calendar calendar,
                                      PendingIntent pendingIntent) {
        // RTC_WAKEUP uses wall-clock time and wakes the device when the alarm fires.
        manager
                .setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void scheduleNextKitKat(AlarmManager manager, Calendar calendar,
                                    PendingIntent pendingIntent) {
        manager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
    }

    private void scheduleNext(AlarmManager manager, Calendar calendar, PendingIntent pendingIntent) {
        manager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
    }

    @Override
    public void stopService() {
        Log.v( "warmage", "BackgroundService.stopService() called");
        if (manager != null) {
            // Cancelling needs a PendingIntent matching the one that was scheduled, which is why
            // both calls use the stored instance.
            manager.cancel(pendingIntent);
            Log.v( "warmage", "Alarm cancelled");
        }
    }

    @Override
    public void resume() {
        System.out.println("BackgroundService.resume() called");
    }
}
