/*
 * Runs as a started foreground service that holds a partial wake lock from onCreate to onDestroy,
 * so the CPU keeps running. onCreate passes false and the callback to the object returned by
 * d.a_2.e(), and onDestroy calls r() on that object, bracketing the service's lifetime.
 * onStartCommand posts a notification that opens BGMainActivity.
 */
package com.jallelor.bluegogo.activity;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.support.v4.app.bl;

import com.jallelor.bluegogo.R;

public class BGUploadService extends Service {
    private PowerManager powerManager;

    private PowerManager.WakeLock wakeLock;

    public long a;


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service can only be started.
        return null;
    }

    @Override
    public void onCreate() {
        //保持CPU运行
        super.onCreate();
        powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "CPUKeepRunning");
        // Acquired without a timeout, so the lock is held until the release in onDestroy.
        wakeLock.acquire();

        com.jallelor.bluegogo.businessservice.d.a_2.e().a(false, callback);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopForeground(true);
        com.jallelor.bluegogo.businessservice.d.a_2.e().r();
        wakeLock.release();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Intent targetIntent = new Intent(this, BGMainActivity.class);
        targetIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent
                .FLAG_ACTIVITY_SINGLE_TOP);
        // CLEAR_TOP with SINGLE_TOP makes a tap reuse an existing BGMainActivity instead of
        // stacking another one.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, targetIntent, 0);

        bl builder = new bl(this);
        Notification notification = builder.a(R.mipmap.ic_launcher)
                .a("小蓝单车")
                .b("用车中")
                .a(pendingIntent)
                .a();

        // FLAG_NO_CLEAR stops a clear-all action from removing the notification.
        notification.flags |= Notification.FLAG_NO_CLEAR;
        // A repeated start posts with the same non-zero id, so the notification is replaced rather
        // than duplicated; startForeground rejects id 0.
        startForeground(0x7b, notification);
        // START_STICKY asks the system to recreate the service after it is killed; the intent
        // argument is never read, so a null intent on restart is not a problem here.
        return START_STICKY;
    }

    /**
     * Field initialisers run before onCreate, so this is already set when onCreate hands it over.
     */
    private com.jallelor.bluegogo.businessservice.d.ae callback = new y(this);

}
