/*
 * Builds and posts an auto-cancelling notification whose tap reopens the caller's activity intent,
 * tagged as coming from a notification and carrying a campaign index under the caller's key. On
 * Android O and later it also registers the channel before posting.
 */
package com.rsa.th.mynotification.mynotification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

public class NotificationCreator {
    public static void createNotification(Intent launchIntent, Context mainContext, String title, String message, String channelID, int icon, int notificationId, int indexCampaign, String keyPushCampaign){
        launchIntent.putExtra("from_notify", true);
        launchIntent.putExtra(keyPushCampaign, indexCampaign);
        // setFlags replaces any flags already on the intent; single-top reuses an activity already
        // on top.
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // notificationId doubles as the request code, so each id gets its own PendingIntent;
        // reusing an id overwrites that intent's extras.
        PendingIntent mPendingIntent = PendingIntent.getActivity(mainContext, notificationId, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager mNotifyMgr = (NotificationManager) mainContext.getSystemService(Context.NOTIFICATION_SERVICE);
        Resources res = mainContext.getResources();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mainContext, channelID);
        builder
                .setContentIntent(mPendingIntent)
                .setSmallIcon(icon)
                .setLargeIcon(BitmapFactory.decodeResource(res, icon))
                .setTicker(message)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setContentTitle(title)
                .setContentText(message)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
        Notification n = builder.build();
        // From Android O a notification on an unregistered channel is not shown, so the channel is
        // created before notify.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel mChannel = new NotificationChannel(channelID, "FCM Channel", importance);
            mNotifyMgr.createNotificationChannel(mChannel);
        }

        // Posting again with the same id replaces the earlier notification.
        mNotifyMgr.notify(notificationId, n);
    }
}
