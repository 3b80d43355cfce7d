/*
 * Shows an unlocking animation while a single unlock request for a bike number runs, then reports
 * the outcome either by opening the main screen or by returning a result code to the caller.
 * onCreate picks one of two request paths from the code check and starts a countdown from a
 * configured timeout. Whichever finishes first wins: a callback cancels the timer, or the timer
 * ends the dialog with result 1403. Both success paths cancel a pending alarm broadcast and push
 * the new use state into the shared UseStateReceiver before starting BGMainActivity.
 */
package com.jallelor.bluegogo.activity.dialog;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;

import com.jallelor.bluegogo.R;
import com.jallelor.bluegogo.account.request.UnlockBikeBriefRequest;
import com.jallelor.bluegogo.account.request.UnlockBikeRequest;
import com.jallelor.bluegogo.activity.BGMainActivity;
import com.jallelor.bluegogo.activity.base.LoadingActivity;
import com.jallelor.bluegogo.businessservice.map.MapManager;
import com.jallelor.bluegogo.libcommon.bean.BGBaseBean;
import com.jallelor.bluegogo.libcommon.billing.BillingReceiver;
import com.jallelor.bluegogo.libcommon.business.usestate.UseStateReceiver;
import com.jallelor.bluegogo.libcommon.request.RequestProcessor;
import com.jallelor.bluegogo.libcommon.request.ResponseListener;
import com.jallelor.bluegogo.libcommon.network.request.ApiCallback;
import com.jallelor.bluegogo.libcommon.network.request.ApiRequest;
import com.jallelor.bluegogo.util.NumberRangeValidator;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * 开锁Dialog
 */

public class BGUnlockDialogActivity extends LoadingActivity
{
    /**
     * Fresco view that plays the unlock animation from a drawable resource.
     */
    private SimpleDraweeView unlockImage;

    /**
     * Timeout guard. It is started in onCreate and cancelled by every callback and in onDestroy,
     * so it cannot end the activity after a result has arrived or after destruction.
     */
    private CountDownTimer countDownTimer;

    /**
     * Result of NumberRangeValidator.validateCode: 0 selects the full unlock request, and any
     * other value selects the brief one.
     */
    private int unlockType;

    public BGUnlockDialogActivity()
    {
    }

    /**
     * The caller receives the outcome in onActivityResult under requestCode: 1403 on timeout, or
     * the server error code on failure. rental is stored under "method" and read back in onCreate.
     */
    public static void start(Activity activity, String bikeNo, int rental, int requestCode,
                             int enclosureType, int disableDistance)
    {
        Intent intent = new Intent(activity, BGUnlockDialogActivity.class);
        intent.putExtra("", bikeNo);
        intent.putExtra("method", rental);
        intent.putExtra("considerEnclosure", enclosureType);
        intent.putExtra("disableDistance", disableDistance);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_activity_unlock);

        unlockImage = (SimpleDraweeView) findViewById(R.id.sdv_unlock);
        PipelineDraweeControllerBuilder controller = (PipelineDraweeControllerBuilder) Fresco.newDraweeControllerBuilder().setAutoPlayAnimations(true);
        DraweeController dc = controller.setUri(Uri.parse("res://" + this.getPackageName() + "/" + R.drawable.map_unlock_anim)).build();
        unlockImage.setController(dc);

        String bikeNo = getIntent().getStringExtra("");
        int rental = getIntent().getIntExtra("method", 0);

        // The config value is a string of seconds, multiplied by 1000 to get milliseconds. For
        // example, "30" gives a 30000 ms timer ticking every 1000 ms. The value must parse as a
        // long, or onCreate throws.
        countDownTimer = new CountDownTimer(Long.parseLong((String) BillingReceiver.getInstance().getConfigMap("unlockTimeout").get("value")) * 1000, 1000)
        {

            public void onTick(long millisUntilFinished)
            {
            }

            // Reached only when no request callback has cancelled the timer first.
            public void onFinish()
            {
                setResult(1403);
                finish();
            }
        };

        unlockType = NumberRangeValidator.validateCode(bikeNo);
        if (unlockType == 0)
        {
            //开锁
            double currentLng = 0.0;
            double currentLat = 0.0;
            // The coordinates stay 0.0 when MapManager has no current point, so the request is
            // still sent without a real location.
            if (MapManager.getInstance().getCurrentPoint() != null)
            {
                currentLng = MapManager.getInstance().getCurrentPoint().getLongitude();
                currentLat = MapManager.getInstance().getCurrentPoint().getLatitude();
            }

            int enclosureType = getIntent().getIntExtra("considerEnclosure", 0);
            int disableDistance = getIntent().getIntExtra("disableDistance", 0);

            // 方式为1时禁用距离置0
            if (rental == 1)
            {
                disableDistance = 0;
            }
            UnlockBikeRequest request = new UnlockBikeRequest(bikeNo, rental, currentLng, currentLat, enclosureType, disableDistance);
            request.setListener(new ResponseListener()
            {
                public void onSuccess(BGBaseBean bean)
                {
                    countDownTimer.cancel();
                    Intent intent = new Intent("com.jallelor.bluegogo.findbike.countdown");
                    // getBroadcast with the same action and request code 0 yields a PendingIntent
                    // equal to one registered earlier for that action. AlarmManager.cancel needs
                    // that match to drop the pending alarm.
                    PendingIntent p = PendingIntent.getBroadcast(BGUnlockDialogActivity.this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
                    am.cancel(p);

                    // The state and bean are set before the refresh timer and upload start, so
                    // both begin with the new use info in place.
                    UseStateReceiver.getInstance().setState(3);
                    UseStateReceiver.getInstance().setInfo(bean);
                    UseStateReceiver.getInstance().startRefreshTimer();
                    UseStateReceiver.getInstance().sendUploadStart();

                    BGMainActivity.setPendingUseSync(true);
                    BGMainActivity.start(BGUnlockDialogActivity.this);
                }

                // The server error code becomes the activity result code, with the message under
                // "errorMsg", so the caller has to tell it apart from the 1403 timeout code.
                public void onError(int errorCode, String errorMsg)
                {
                    countDownTimer.cancel();
                    Intent intent = new Intent();
                    intent.putExtra("errorMsg", errorMsg);
                    setResult(errorCode, intent);
                    finish();
                }
            });
            RequestProcessor.submit(request);
        } else
        {
            // The brief path sends only the bike number, with no location, enclosure or distance,
            // and is tagged with this activity's hashCode.
            UnlockBikeBriefRequest request = new UnlockBikeBriefRequest(bikeNo);
            request.setCallback(new ApiCallback()
            {
                @Override
                public void onBeanResult(BGBaseBean bean)
                {
                    countDownTimer.cancel();
                    Intent intent = new Intent("com.jallelor.bluegogo.findbike.countdown");
                    PendingIntent p = PendingIntent.getBroadcast(BGUnlockDialogActivity.this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
                    am.cancel(p);

                    UseStateReceiver.getInstance().setState(3);
                    UseStateReceiver.getInstance().setInfo(bean);
                    UseStateReceiver.getInstance().startRefreshTimer();
                    UseStateReceiver.getInstance().sendUploadStart();

                    BGMainActivity.setPendingUseSync(true);
                    // Unlike the full path, the main activity is opened with the
                    // "SHOW_UNLOCK_WINDOW" argument.
                    BGMainActivity.startWithWindow(BGUnlockDialogActivity.this, "SHOW_UNLOCK_WINDOW");

                }

                @Override
                public void onError(int errorCode, String errorMsg)
                {
                    countDownTimer.cancel();
                    Intent intent = new Intent();
                    intent.putExtra("errorMsg", errorMsg);
                    setResult(errorCode, intent);
                    finish();
                }
            });
            ApiRequest.execute(request, String.valueOf(hashCode()));
        }
        // Started only after the request has been handed off, so the timeout counts from
        // submission.
        countDownTimer.start();

    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Cancelling stops a pending onFinish from calling setResult and finish on a destroyed
        // activity. The "UnlockBike" cancellation goes to RequestProcessor, while the brief
        // request was executed through ApiRequest.
        countDownTimer.cancel();
        RequestProcessor.cancelRequest("UnlockBike");
    }
}
