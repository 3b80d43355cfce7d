/*
 * Downloads an update APK on a background thread, shows its progress in an ongoing notification,
 * checks that the file carries this app's package name and signatures, and then opens the system
 * installer. Callers use the static start() helper, which passes the URL and target folder as
 * extras; onStartCommand records the URL, creates the folder and spawns the worker thread. The
 * worker reaches the main thread only through the handler field: message 1 carries a percentage, 0
 * means success and 2 means failure. Notification id 9 is shared by the create, update and cancel
 * calls.
 */
package com.jallelor.bluegogo.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.jallelor.bluegogo.R;
import com.jallelor.bluegogo.activity.BGMainActivity;
import com.jallelor.bluegogo.libcommon.utils.IoUtils;
import com.jallelor.bluegogo.libcommon.utils.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

public class BGDownloadService extends Service {
    private NotificationManager notificationManager;
    /**
     * URL of the download in progress; a repeated start with the same URL only shows a toast.
     */
    private String downloadUrl;
    private Notification notification;
    private String progressText = "正在下载";
    private String savePath = null;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The default sticky return value can bring a restarted service a null intent, so a
        // missing intent is treated like a missing URL.
        String url = intent == null ? null : intent.getStringExtra("extra_download_url");
        if (url == null) {
            // Stops for this start only when nothing is downloading, so a start without a URL
            // cannot end a running download.
            if (downloadUrl == null) {
                stopSelf(startId);
            }
            return super.onStartCommand(intent, flags, startId);
        }
        if (url.equals(downloadUrl)) {
            ToastUtils.show("当前任务正在下载中");
        } else {
            downloadUrl = url;
            savePath = intent.getStringExtra("extra_savefile_path");
            final File file1 = new File(savePath);
            if (!file1.exists()) {
                file1.mkdirs();
            }
            // The file name is fixed, so each download overwrites the same file in the given
            // folder.
            final File file = new File(savePath, "bgg.apk");
            showNotification();
            // Any exception from downloadFile, including its 404 and signature failures, becomes
            // handler message 2.
            new Thread() {
                @Override
                public void run() {
                    try {
                        downloadFile(downloadUrl, file);
                    } catch (Exception e) {
                        handler.sendEmptyMessage(2);
                        e.printStackTrace();
                    }
                }
            }.start();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Streams the URL into saveFile in 2 KB chunks and returns the bytes written. It throws on a
     * 404 response, or when the saved file fails the signature check, in which case it deletes the
     * file first. On success it sends message 0. The finally block disconnects, closes both
     * streams and stops the whole service on success and failure alike.
     */
    private long downloadFile(String uri, File saveFile) throws Exception {
        HttpURLConnection connection = null;
        InputStream is = null;
        FileOutputStream fos = null;
        long length = 0;
        try {
            URL url = new URL(uri);
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(20000);
            int total = connection.getContentLength();
            if (connection.getResponseCode() == 404) {
                throw new Exception("fail!");
            }
            is = connection.getInputStream();
            fos = new FileOutputStream(saveFile, false);
            byte[] buffer = new byte[2048];
            int len = 0;
            int i = 0;
            while ((len = is.read(buffer)) > 0) {
                fos.write(buffer, 0, len);
                length += len;
                int progress = (int) (length * 100 / total);
                // report progress in steps of 4 percent
                if (i == 0 || progress - 4 > i) {
                    // i rises by only 4 per chunk, so the report can trail real progress: the
                    // first chunk always reports 4 because i == 0, the next report comes once
                    // progress passes 8 and reports 8, and so on.
                    i += 4;
                    Message message = handler.obtainMessage();
                    message.what = 1;
                    message.arg1 = i;
                    handler.sendMessage(message);
                }
            }
            fos.flush();
            if (!hasOwnSignature(saveFile)) {
                saveFile.delete();
                throw new Exception("fail!");
            }
            handler.sendEmptyMessage(0);
        } finally {
            if (connection != null)
                connection.disconnect();
            IoUtils.closeQuietly(is, fos);
            stopSelf();
        }
        return length;
    }

    /**
     * True only when the archive parses, names this app's package and has a signature array equal
     * to the installed app's. A parse failure, another package name, an empty installed signature
     * list or a failed lookup all give false.
     */
    private boolean hasOwnSignature(File apk) {
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || !getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return installed.signatures != null && installed.signatures.length > 0
                    && Arrays.equals(installed.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Opens the saved APK through a file URI with the package-archive MIME type. NEW_TASK is set
     * because a service has no activity task to start into. Does nothing when the file is absent.
     */
    private void installApk() {
        File answerFile = new File(savePath, "bgg.apk");
        if (answerFile.exists()) {
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(android.content.Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(answerFile), "application/vnd.android.package-archive");
            startActivity(intent);
        }
    }

    /**
     * Built on the main thread with the service, so messages sent from the worker are handled
     * there, where the notification and toast calls run.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    notificationManager.cancel(9);
                    installApk();
                    break;
                case 1:
                    int i = msg.arg1;
                    // Below 100 the custom layout's text and bar are updated; at 100 or more the
                    // notification becomes auto-cancel and loses its custom view.
                    if (i < 100) {
                        RemoteViews views = notification.contentView;
                        views.setTextViewText(R.id.tv_download_progress, progressText
                                + "(" + i + "%)");
                        views.setProgressBar(R.id.pb_progress, 100, i, false);
                    } else {
                        notification.flags = Notification.FLAG_AUTO_CANCEL;
                        notification.contentView = null;
                    }
                    notificationManager.notify(9, notification);
                    break;
                case 2:
                    ToastUtils.show("更新失败，请稍后再试");
                    notificationManager.cancel(9);
                    break;
            }
        }
    };

    /**
     * An empty or null path shows a toast and starts nothing; otherwise the URL and folder go into
     * the two extras that onStartCommand reads.
     */
    public static void start(Context context, String downloadUrl, String savePath) {
        if (TextUtils.isEmpty(savePath)) {
            ToastUtils.show("无法下载安装文件，请检查SD卡是否挂载");
        } else {
            Intent intent = new Intent(context, BGDownloadService.class);
            intent.putExtra("extra_download_url", downloadUrl);
            intent.putExtra("extra_savefile_path", savePath);
            context.startService(intent);
        }
    }

    private void showNotification() {
        long when = System.currentTimeMillis();
        notification = new Notification(R.mipmap.ic_launcher, "开始下载", when);
        // Ongoing, so the user cannot swipe it away; the success and failure branches cancel it by
        // id.
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        RemoteViews views = new RemoteViews(getPackageName(), R.layout.layout_notification_view);
        views.setTextViewText(R.id.tv_download_progress, progressText);
        notification.contentView = views;
        Intent intentItem = new Intent(this, BGMainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                intentItem, PendingIntent.FLAG_UPDATE_CURRENT);
        notification.contentIntent = pendingIntent;
        notificationManager.notify(9, notification);
    }
}
