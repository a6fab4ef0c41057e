/*
 * Posts one notification whose tap fires the given PendingIntent; all the work happens in the
 * constructor, and the object keeps no state.
 */
package com.weldarix.vshop.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

import com.weldarix.vshop.R;

/**
 * 上传视频时的通知, 点击打开我的视频.
 */
public class uploadNotification {
    private static final String CHANNEL_ID = "upload";

    public uploadNotification(Context context, PendingIntent intent, int id) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        // API 26 and later require a channel; creating the same channel id again does not add a
        // second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "视频上传",
                    NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            // Older versions have no channels and use the builder constructor without a channel
            // id.
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle("正在上传视频")
                .setContentText("点击查看上传进度")
                .setContentIntent(intent)
                .setAutoCancel(true);
        // Posting again with the same id replaces the earlier notification instead of adding
        // another.
        manager.notify(id, builder.build());
    }
}
