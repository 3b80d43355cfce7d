/*
 * Reacts to any broadcast it receives by posting a fixed reminder notification that opens the main
 * activity when tapped. It always uses notification id 0, so a repeated broadcast replaces the
 * earlier notification instead of adding a second one.
 */
package com.jallelor.bluegogo.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.jallelor.bluegogo.R;
import com.jallelor.bluegogo.activity.BGMainActivity;

public class BGCountDownReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent i = new Intent(context, BGMainActivity.class);
        PendingIntent appIntent = PendingIntent.getActivity(context, 0, i, 0);
        Notification notification = new NotificationCompat.Builder(context)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setTicker("预约时间仅剩3分钟了，请赶快解锁单车使用")
                .setContentTitle("小蓝单车")
                .setContentText("预约时间仅剩3分钟了，请赶快解锁单车使用")
                .setContentIntent(appIntent)
                .build();
        // Set after build() so the notification is removed as soon as the user taps it and the
        // pending intent fires.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(0, notification);
    }
}
