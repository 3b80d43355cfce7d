/*
 * Runs the unlock progress dialog: it starts a fade-then-pulse signal animation and a circular
 * progress, then sends either a direct unlock request or an unlock-code request, chosen by
 * BikeTypeResolver's type for the bike number. A success response is stored and the progress is
 * fast-forwarded; when the progress completes, a BGUseBikeBean result is written to
 * OrderStateManager and the main screen opens. Errors and the timeout end the activity with a
 * result code and an errorMsg extra for the caller. onDestroy cancels the timer and the direct
 * request and broadcasts the dismissal with its DialogTag.
 */
package com.jallelor.bluegogo.module.main.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallelor.bluegogo.R;
import com.jallelor.bluegogo.analytics.EventTracker;
import com.jallelor.bluegogo.base.BaseActivity;
import com.jallelor.bluegogo.bike.BikeTypeResolver;
import com.jallelor.bluegogo.libcommon.bean.BGBaseBean;
import com.jallelor.bluegogo.libcommon.manager.config.ConfigManager;
import com.jallelor.bluegogo.libcommon.manager.dialog.DialogManager;
import com.jallelor.bluegogo.libcommon.manager.dialog.DialogTag;
import com.jallelor.bluegogo.libcommon.manager.order.OrderStateManager;
import com.jallelor.bluegogo.libcommon.network.http.RequestManager;
import com.jallelor.bluegogo.libcommon.network.http.ResponseCallback;
import com.jallelor.bluegogo.libcommon.network.rpc.RequestExecutor;
import com.jallelor.bluegogo.libcommon.network.rpc.UnlockCallback;
import com.jallelor.bluegogo.location.LocationManager;
import com.jallelor.bluegogo.module.main.bean.BGUseBikeBean;
import com.jallelor.bluegogo.module.main.request.UnlockCodeRequest;
import com.jallelor.bluegogo.module.main.request.UnlockRequest;
import com.jallelor.bluegogo.widget.CircleProgress;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.HashMap;
import java.util.UUID;

/**
 * 解锁进度弹框
 */
public class BGUnlockDialogActivity extends BaseActivity {
    private TextView statusText;
    private CircleProgress progressView;
    private CountDownTimer timeoutTimer;
    private ImageView bikeImage;
    private AnimatorSet animatorSet;
    private BGBaseBean unlockResult;
    /**
     * Tag granted by DialogManager in start, carried through the intent and sent back in the
     * dismiss broadcast.
     */
    private DialogTag dialogTag;
    // 为0时直接请求解锁，否则获取解锁码
    private int unlockType;

    /**
     * Does nothing unless DialogManager grants a new tag, and then the caller receives no result.
     * Otherwise it opens with startActivityForResult, so errors and timeouts reach the caller as
     * result codes.
     */
    public static void start(Activity activity, String no, int method, int requestCode, int considerEnclosure, int disableDistance, String channel) {
        DialogTag dialogTag = new DialogTag(10, UUID.randomUUID().toString());
        if (DialogManager.getInstance(activity).requestShow(dialogTag)) {
            Intent intent = new Intent(activity, BGUnlockDialogActivity.class);
            intent.putExtra("no", no);
            intent.putExtra("method", method);
            intent.putExtra("considerEnclosure", considerEnclosure);
            intent.putExtra("disableDistance", disableDistance);
            intent.putExtra("channel", channel);
            intent.putExtra("dialog_tag", dialogTag);
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * 终止倒计时，并保存解锁成功后需要的数据
     */
    private void finishUnlock(BGBaseBean bikeBean) {
        // Stops the timeout so it cannot set 1403 and close the dialog after a successful unlock.
        timeoutTimer.cancel();
        // The analytics event is sent only for launches that carried a channel.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("channel"))) {
            HashMap<String, String> map = new HashMap<>();
            map.put("channel", getIntent().getStringExtra("channel"));
            EventTracker.trackEvent("第三方跳转解锁", "解锁成功", map);
        }
        //取消找车倒计时闹钟
        Intent alarmIntent = new Intent("com.jallelor.bluegogo.findbike.countdown");
        // AlarmManager.cancel removes alarms whose PendingIntent matches this action with request
        // code 0.
        PendingIntent pi = PendingIntent.getBroadcast(this, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager manager = (AlarmManager) getSystemService(ALARM_SERVICE);
        manager.cancel(pi);


        // State 3 and the response are stored and saved before listeners are notified.
        OrderStateManager.getInstance().setState(3);
        OrderStateManager.getInstance().setData(bikeBean);
        OrderStateManager.getInstance().save();
        OrderStateManager.getInstance().notifyChanged();

        // Direct unlocks open the main screen's finish window, and code requests open its unlock
        // window.
        if (unlockType == 0) {
            BGMainActivity.startWithWindow(this, "SHOW_FINISH_WINDOW");
        } else {
            BGMainActivity.startWithWindow(this, "SHOW_UNLOCK_WINDOW");
        }
    }

    /**
     * 开始动画。
     * 请求解锁
     */
    private void startProgress() {
        bikeImage.setVisibility(View.VISIBLE);
        fadeInImage();
        progressView.startProgress();
        progressView.setListener(new CircleProgress.ProgressListener() {
            @Override
            public void onComplete() {
                //咱直接扔给主页处理
                if (unlockResult != null && unlockResult instanceof BGUseBikeBean) {
                    // The label follows the bike type in the response, not unlockType.
                    if (((BGUseBikeBean) unlockResult).getBike().getType() == 0) {
                        statusText.setText("解锁成功");
                    } else {
                        statusText.setText("获取成功");
                    }
                    finishUnlock(unlockResult);
                }
            }

            @Override
            public void onStop() {
                animatorSet.cancel();
                animatorSet.end();
                bikeImage.setVisibility(View.GONE);
            }
        });
        //请求数据
        requestUnlock();
    }

    /**
     * 请求解锁或解锁码
     */
    private void requestUnlock() {
        String no = getIntent().getStringExtra("no");
        int method = getIntent().getIntExtra("method", 0);
        // Defaults to 55 s. The config value is read as seconds in a String, so "30" gives 30000
        // ms, and any failure while reading or parsing it keeps the default.
        long unlockTimeout = 55000;
        try {
            unlockTimeout = Long.parseLong((String) ConfigManager.getInstance().getConfig("unlockTimeout").get("value")) * 1000;
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        // Created here but started only at the end, after the request is sent. When it finishes it
        // returns 1403, which the map unlock screen shows as an unlock failure prompt.
        timeoutTimer = new CountDownTimer(unlockTimeout, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                setResult(1403);
                finish();
            }
        };

        // The resolver's type for this number picks between the two request paths below.
        unlockType = BikeTypeResolver.getBikeType(no);

        if (unlockType == 0) {
            statusText.setText("解锁请求中");
            // Coordinates stay 0.0 when no location has been recorded.
            double latitude = 0.0;
            double longtitude = 0.0;
            if (LocationManager.getInstance().getLastLocation() != null) {
                latitude = LocationManager.getInstance().getLastLocation().getLatitude();
                longtitude = LocationManager.getInstance().getLastLocation().getLongitude();
            }

            int considerEnclosure = getIntent().getIntExtra("considerEnclosure", 0);
            int disableDistance = getIntent().getIntExtra("disableDistance", 0);
            // For method 1 the caller's distance override is dropped and 0 is sent.
            if (method == 1) {
                disableDistance = 0;
            }

            UnlockRequest req = new UnlockRequest(no, method, latitude, longtitude, considerEnclosure, disableDistance);
            req.setCallback(new UnlockCallback() {
                @Override
                public void onError(int errorCode, String errorMsg) {
                    // Errors return the server's code as the result code, with the message in
                    // errorMsg, so the caller can map codes such as 1401 to 1415 to its own
                    // dialogs.
                    timeoutTimer.cancel();
                    Intent intent = new Intent();
                    intent.putExtra("errorMsg", errorMsg);
                    setResult(errorCode, intent);
                    finish();
                }

                @Override
                public void onSuccess(BGBaseBean bikeBean) {
                    // The result is not handled here; it is kept for the progress listener's
                    // onComplete, and fastForward moves the progress toward that point.
                    unlockResult = bikeBean;
                    try {
                        if (false) {
                            throw (InterruptedException) null;
                        }
                        progressView.fastForward();
                    } catch (InterruptedException e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }
            });
            // Executed by RequestExecutor, and onDestroy cancels it under the name UnlockBike.
            RequestExecutor.execute(req);

        } else {
            statusText.setText("获取解锁码");
            double latitude = 0.0;
            double longtitude = 0.0;
            if (LocationManager.getInstance().getLastLocation() != null) {
                latitude = LocationManager.getInstance().getLastLocation().getLatitude();
                longtitude = LocationManager.getInstance().getLastLocation().getLongitude();
            }

            // The unlock-code request carries no enclosure or distance flags.
            UnlockCodeRequest req = new UnlockCodeRequest(no, method, latitude, longtitude);
            req.setCallback(new ResponseCallback() {
                @Override
                public void onError(int errorCode, String errorMsg) {
                    // Same error handling as the direct path: the server code becomes the result
                    // code, with errorMsg attached.
                    timeoutTimer.cancel();
                    Intent intent = new Intent();
                    intent.putExtra("errorMsg", errorMsg);
                    setResult(errorCode, intent);
                    finish();
                }

                @Override
                public void onSuccess(BGBaseBean bikeBean) {
                    unlockResult = bikeBean;
                    try {
                        if (false) {
                            throw (InterruptedException) null;
                        }
                        progressView.fastForward();
                    } catch (InterruptedException e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }
            });
            // Queued with this activity's hash code as its tag.
            RequestManager.enqueue(req, String.valueOf(hashCode()));
        }

        timeoutTimer.start();
    }

    /**
     * 慢慢显示信号图标
     */
    private void fadeInImage() {
        // Fades the icon in over 500 ms, then the end listener starts the repeating pulse; the
        // listener is added after start and still receives the end callback.
        ObjectAnimator animator = ObjectAnimator.ofFloat(bikeImage, "alpha", 0, 1);
        animator.setRepeatMode(ObjectAnimator.RESTART);
        animator.setDuration(500);
        animator.start();
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                pulseImage();
            }
        });
    }

    /**
     * 做信号图标扩散动画
     */
    private void pulseImage() {
        // Each 1500 ms cycle grows the icon to 1.5 times its size while fading it out, and the
        // cycles restart until the progress listener's onStop cancels the set.
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(bikeImage, "scaleX", 1, 1.5f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(bikeImage, "scaleY", 1, 1.5f);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(bikeImage, "alpha", 1, 0);
        scaleX.setRepeatCount(ValueAnimator.INFINITE);
        scaleX.setRepeatMode(ObjectAnimator.RESTART);
        scaleY.setRepeatCount(ValueAnimator.INFINITE);
        scaleY.setRepeatMode(ObjectAnimator.RESTART);
        alpha.setRepeatCount(ValueAnimator.INFINITE);
        alpha.setRepeatMode(ObjectAnimator.RESTART);
        animatorSet = new AnimatorSet();
        animatorSet.playTogether(scaleX, scaleY, alpha);
        animatorSet.setDuration(1500);
        animatorSet.start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_activity_unlock);
        // The views and the tag must be set before startProgress, which uses the views at once.
        progressView = (CircleProgress) findViewById(R.id.custom_progress);
        statusText = (TextView) findViewById(R.id.tv_unlock);
        bikeImage = (ImageView) findViewById(R.id.iv_anim);

        dialogTag = (DialogTag) getIntent().getSerializableExtra("dialog_tag");
        startProgress();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the timer created by requestUnlock and the direct request by its name, then
        // announces the dismissal with the tag that requestShow granted.
        timeoutTimer.cancel();
        RequestExecutor.cancel("UnlockBike");
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("action_dialog_dismiss").putExtra("dialog_tag", dialogTag));
    }
}
