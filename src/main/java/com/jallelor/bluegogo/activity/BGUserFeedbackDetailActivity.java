/*
 * Shows the processing state of one submitted feedback and refreshes it from the server until
 * processing stops. onCreate takes the detail bean from the intent and renders it through three
 * inner view holders. It then starts a background timer that re-requests the detail by order id.
 * Each response is posted to the UI thread, re-rendered through the same showDetail path, and may
 * stop the timer depending on its status. The single refreshTimer is shared by polling, the
 * response handler and onDestroy, and cancelling it from any of these ends all further loads.
 */
package com.jallelor.bluegogo.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallelor.bluegogo.R;
import com.jallelor.bluegogo.account.request.FeedbackDetailRequest;
import com.jallelor.bluegogo.activity.base.LoadingActivity;
import com.jallelor.bluegogo.bean.BGFeedbackDetailBean;
import com.jallelor.bluegogo.libcommon.bean.BGBaseBean;
import com.jallelor.bluegogo.libcommon.billing.BillingReceiver;
import com.jallelor.bluegogo.libcommon.business.usestate.UseStateReceiver;
import com.jallelor.bluegogo.libcommon.network.request.ApiCallback;
import com.jallelor.bluegogo.libcommon.network.request.ApiRequest;
import com.jallelor.bluegogo.libcommon.widget.BGTitleBar;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class BGUserFeedbackDetailActivity extends LoadingActivity implements View.OnClickListener, BGTitleBar.OnTitleItemActionListener {

    /**
     * Daemon timer, so its thread does not keep the process alive; once cancelled it cannot
     * schedule tasks again.
     */
    private final Timer refreshTimer = new Timer("Timer", true);

    /**
     * Number of loads issued by the polling task; it is only read and written on the timer thread.
     */
    private int refreshCount = 0;

    private FeedbackDetailView detailView;

    private HandleResultView resultView;

    private LoadingStatusView loadingView;

    //    生成定时器
    private void startPolling(final long orderId) {
        // The first run comes after 15 s and then every 15 s, so loads go out at 15, 30, 45 and 60
        // s; at 75 s refreshCount is 4 and the task cancels itself, leaving at most four
        // refreshes.
        refreshTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                if (refreshCount < 4) {
                    refreshCount++;
                    loadDetail(orderId);
                } else {
                    // Cancels only this TimerTask, not refreshTimer itself.
                    cancel();
                }
            }
        }, 15 * 1000, 15 * 1000);
    }

    /**
     * The bean travels as a Serializable extra under the same key that onCreate reads back.
     */
    public static void start(Activity activity, BGFeedbackDetailBean feedbackDetail, long orderId) {
        Intent intent = new Intent(activity, BGUserFeedbackDetailActivity.class);
        intent.putExtra("BGFeedbackDetailBean", feedbackDetail);
        intent.putExtra("order_id", orderId);
        activity.startActivity(intent);
    }

    //    显示详情
    private void showDetail(BGFeedbackDetailBean detailBean) {
        // All three holders must already exist, which onCreate ensures before its first call here.
        detailView.updateView(detailBean);
        resultView.updateResult(detailBean);
        loadingView.updateStatus(detailBean);
    }

    private void loadDetail(long orderId) {
        // The second argument is passed unchanged as 1 on every poll.
        FeedbackDetailRequest request = new FeedbackDetailRequest(orderId, 1);
        request.setCallback(new ApiCallback() {
            @Override
            public void onBeanResult(final BGBaseBean result) {
                super.onBeanResult(result);
                // The callback may run off the main thread, so view updates are posted to the UI
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        BGFeedbackDetailBean detail = (BGFeedbackDetailBean) result;
                        showDetail(detail);
                        if (detail == null) {
                            return;
                        }
                        // Status 2 or 3 stops polling for good; any other status leaves the timer
                        // running until the task's own four-load limit.
                        switch (detail.getStatus()) {
                            case 2:
                                refreshTimer.cancel();
                                break;
                            case 3:
                                // Before polling stops on status 3, the shared use state is asked
                                // to refresh.
                                UseStateReceiver.getInstance().requestState();
                                refreshTimer.cancel();
                                break;
                        }
                    }
                });
            }
        });
        ApiRequest.request(request);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback_detail);
        BGFeedbackDetailBean feedbackDetail = null;
        // Reading the extra twice avoids a cast of a missing value; without a bean there is
        // nothing to show.
        if (getIntent().getSerializableExtra("BGFeedbackDetailBean") != null) {
            feedbackDetail = (BGFeedbackDetailBean) getIntent().getSerializableExtra("BGFeedbackDetailBean");
        }
        // Defaults to 0 when the caller passed no order id; that 0 is still polled.
        long orderId = getIntent().getLongExtra("order_id", 0);

        if (feedbackDetail == null) {
            finish();
            return;
        }
        final BGTitleBar titleBar = (BGTitleBar) findViewById(R.id.title_bar);
        titleBar.setItem("ID_TITLE", View.VISIBLE, this.getString(R.string.title_feedback_detail), -1);
        titleBar.setItem("ID_LEFT_BTN_1", View.VISIBLE, null, R.mipmap.common_back);
        titleBar.setOnTitleItemActionListener(this);
        findViewById(R.id.tv_contact_customer).setOnClickListener(this);
        // The holders look up their views, so they must be built after setContentView and before
        // showDetail.
        loadingView = new LoadingStatusView(R.id.ll_handle_result_loading);
        resultView = new HandleResultView(R.id.cv_handle_result);
        detailView = new FeedbackDetailView(R.id.cv_handle_result_detail);
        // The passed-in bean is shown immediately; polling only replaces it 15 s later.
        showDetail(feedbackDetail);
        startPolling(orderId);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops pending loads so no response arrives for a destroyed activity.
        refreshTimer.cancel();
    }

    @Override
    public void onTitleItemAction(View view, String btnTag, String titleId, String titleText) {
        switch (titleId) {
            case "ID_LEFT_BTN_1":
                finish();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_contact_customer:

                // The phone number is the "hotline" entry of the "aboutUs" config map,
                // concatenated into a tel: URI.
                Map<String, String> map = BillingReceiver.getInstance().getConfigMap("aboutUs");
                Intent intent = new Intent();
                // ACTION_DIAL only opens the dialer with the number filled in; the user still
                // places the call.
                intent.setAction(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + map.get("hotline")));
                startActivity(intent);
                break;
        }
    }

    class FeedbackDetailView {
        private View container;

        private TextView timeText;

        private TextView costText;

        private TextView detailText;

        FeedbackDetailView(int viewId) {
            container = findViewById(viewId);
            timeText = (TextView) container.findViewById(R.id.tv_feedback_time);
            costText = (TextView) container.findViewById(R.id.tv_feedback_use_bike_cost);
            detailText = (TextView) container.findViewById(R.id.tv_feedback_detail);
        }

        void updateView(BGFeedbackDetailBean detailBean) {
            // Formats with the device's default locale and time zone.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            // createDate is cast to long and treated as epoch milliseconds.
            timeText.setText(simpleDateFormat.format(new Date((long) detailBean.getCreateDate())));
            // The price is divided by 100, so 150 shows as 1.5 and 200 as 2, followed by the unit
            // string.
            costText.setText(MessageFormat.format("{0}{1}", detailBean.getUserPrice() / 100D,
                    getString(R.string.user_wallet_deposit_paid_unit)));
            detailText.setText(detailBean.getContent());
        }
    }

    class HandleResultView {
        private View container;

        private TextView resultText;

        HandleResultView(int viewId) {
            container = findViewById(viewId);
            resultText = (TextView) container.findViewById(R.id.tv_handle_result);
        }

        void updateResult(BGFeedbackDetailBean detailBean) {
            // Statuses 1 and 2 hide the result card and 3 shows the result text; any other status
            // leaves the card as it was.
            switch (detailBean.getStatus()) {
                case 1:
                case 2:
                    container.setVisibility(View.GONE);
                    break;

                case 3:
                    container.setVisibility(View.VISIBLE);
                    resultText.setText(detailBean.getResult());
                    break;
            }
        }
    }

    class LoadingStatusView {

        /**
         * Rotates from 0 to 359 degrees about the icon's own centre.
         */
        final Animation rotateAnim = new RotateAnimation(0, 359, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        LinearInterpolator interpolator = new LinearInterpolator();
        private View container;
        private TextView tipText;

        private TextView loadingText;

        private ImageView loadingIcon;

        LoadingStatusView(int viewId) {
            container = findViewById(viewId);
            tipText = (TextView) container.findViewById(R.id.tv_feedback_tip);
            loadingText = (TextView) container.findViewById(R.id.tv_feedback_loading);
            loadingIcon = (ImageView) container.findViewById(R.id.iv_feedback_loading);
            // Spins forever at one linear turn every 5 s until cleared.
            rotateAnim.setRepeatCount(Animation.INFINITE);
            rotateAnim.setInterpolator(interpolator);
            rotateAnim.setDuration(5 * 1000);
        }

        void updateStatus(BGFeedbackDetailBean detailBean) {
            loadingText.setText(detailBean.getTypeDes());
            // Any running spin is stopped first, so each refresh starts from a still icon and only
            // status 1 restarts it.
            loadingIcon.clearAnimation();
            if (loadingIcon.getAnimation() != null) {
                loadingIcon.getAnimation().cancel();
            }
            switch (detailBean.getStatus()) {
                // Only status 1 spins the icon; statuses 2 and 3 show the other icon still, and 3
                // also hides the tip.
                case 1:
                    tipText.setVisibility(View.VISIBLE);
                    tipText.setText(R.string.label_feedback_process_tip);
                    loadingIcon.setImageResource(R.mipmap.bg_waiting_enable);
                    loadingIcon.startAnimation(rotateAnim);
                    break;
                case 2:
                    tipText.setVisibility(View.VISIBLE);
                    tipText.setText(R.string.label_feedback_process_tip);
                    loadingIcon.setImageResource(R.mipmap.bg_waiting_disenable);
                    break;
                case 3:
                    tipText.setVisibility(View.GONE);
                    loadingIcon.setImageResource(R.mipmap.bg_waiting_disenable);
                    break;
            }
        }
    }
}
