/*
 * Holds a partial wake lock and runs in the foreground while a bike is in use, uploading the
 * latest accurate location whenever the map manager reports a fix newer than the last successful
 * upload. The wake lock and location updates begin in onCreate and end in onDestroy; each start
 * command re-posts the foreground notification. Some server error codes make it call
 * UseStateReceiver.sendUploadStop().
 */
package com.jallelor.bluegogo.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

import com.jallelor.bluegogo.R;
import com.jallelor.bluegogo.account.request.UploadLocationRequest;
import com.jallelor.bluegogo.activity.BGMainActivity;
import com.jallelor.bluegogo.businessservice.map.MapManager;
import com.jallelor.bluegogo.libcommon.business.usestate.UseStateReceiver;
import com.jallelor.bluegogo.libcommon.network.request.ApiCallback;
import com.jallelor.bluegogo.libcommon.network.request.ApiRequest;

import java.util.Map;

public class BGUploadService extends Service {

    private PowerManager powerManager;
    private PowerManager.WakeLock wakeLock;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        // Acquired without a timeout, so it is held until onDestroy releases it.
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                "CPUKeepRunning");
        wakeLock.acquire();
        MapManager.getInstance().startLocating(false, uploadListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopForeground(true);
        MapManager.getInstance().stopSingleLocation();
        wakeLock.release();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Intent intent1 = new Intent(this, BGMainActivity.class);
        intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent1, 0);

        Notification notification = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle("小蓝单车")
                .setContentText("用车中")
                .setContentIntent(pIntent)
                .build();
        notification.flags |= Notification.FLAG_NO_CLEAR;
        // START_STICKY asks the system to recreate the service if it is killed while still
        // started.
        startForeground(123, notification);
        return START_STICKY;
    }

    private MapManager.MapListener uploadListener = new MapManager.MapListener() {
        @Override
        public void onSingleLocation(MapManager.GeoPoint geoPoint, String cityName) {
            // Captured before the request, so the success callback stores this value rather than
            // whatever time is current when the reply arrives.
            final long fixTime = MapManager.getInstance().getLastFixTime();
            // upload only when a newer fix than the last uploaded one exists
            if (fixTime > lastUploadMark) {
                // Uploads the manager's last accurate point, not the geoPoint passed to this
                // callback.
                MapManager.GeoPoint point = MapManager.getInstance().getLastAccuratePoint();
                UploadLocationRequest request = new UploadLocationRequest(point.getLongitude(), point.getLatitude());
                request.setCallback(new ApiCallback() {
                    @Override
                    public void onError(int innerCode, final String msg) {
                        // These three codes stop the upload; other errors leave lastUploadMark
                        // unchanged, so a later fix newer than it is uploaded again.
                        if (innerCode == 3801
                                || innerCode == 5
                                || innerCode == 7) {
                            UseStateReceiver.getInstance().sendUploadStop();
                        }
                    }

                    @Override
                    public void onStringMapResult(Map<String, String> result) {
                        lastUploadMark = fixTime;
                    }
                });
                ApiRequest.request(request);
            }
        }
    };

    /**
     * Fix time of the last successful upload; it starts at 0, so the first fix with a positive
     * time is uploaded.
     */
    public long lastUploadMark;
}
