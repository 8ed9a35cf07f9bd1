/*
 * Stand-in for the KeepLive keep-alive library, which no registry here serves. It keeps nothing
 * alive: it posts the ongoing notification, reports the work as running once, and hands a tap on
 * the notification to the click listener.
 */
package com.fanjun.keeplive;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.fanjun.keeplive.config.ForegroundNotification;
import com.fanjun.keeplive.config.KeepLiveService;

public final class KeepLive {
    public static final int NOTIFICATION_ID = 13691;
    private static final String CHANNEL_ID = "keep_live";
    private static final String ACTION_CLICK = "com.fanjun.keeplive.CLICK";

    public enum RunMode {
        ENERGY,
        ROGUE
    }

    /**
     * In this stub the runMode argument is ignored and onStop is never called, whereas the library
     * applies the chosen mode and reports a stop through onStop.
     */
    public static void startWork(Application application, RunMode runMode,
                                 final ForegroundNotification notification, KeepLiveService service) {
        application.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                notification.getClickListener().foregroundNotificationClick(context, intent);
            }
        }, new IntentFilter(ACTION_CLICK));
        NotificationManager manager = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, CHANNEL_ID, NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(application, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(application);
        }
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0);
        Intent click = new Intent(ACTION_CLICK).setPackage(application.getPackageName());
        builder.setContentTitle(notification.getTitle())
                .setContentText(notification.getDescription())
                .setSmallIcon(notification.getIconRes())
                .setOngoing(true)
                .setContentIntent(PendingIntent.getBroadcast(application, 0, click, flags));
        manager.notify(NOTIFICATION_ID, builder.build());
        service.onWorking();
    }
}
