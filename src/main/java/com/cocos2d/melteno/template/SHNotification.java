package com.cocos2d.melteno.template;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.ixnotia.android.Res;

/**
 * The game's local notifications: the default channel, and the switch that the main activity
 * turns on when the app is paused and off when it comes back.
 */
public class SHNotification {
    public static void createNotificationDefaultChannel(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel channel = new NotificationChannel(
                context.getString(Res.string.default_notification_channel_id),
                context.getString(Res.string.default_notification_channel_name),
                NotificationManager.IMPORTANCE_DEFAULT);
        manager.createNotificationChannel(channel);
    }

    /**
     * On while the app is away, so the game's notifications may show; off clears the ones shown
     * meanwhile.
     */
    public static void switchNotification(boolean enable) {
        Context context = Utils.getContext();
        if (!enable && context != null) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.cancelAll();
        }
    }
}
