/*
 * Displays one feedback record and keeps it current by polling the server. onCreate reads the bean
 * and order id from the intent and closes at once if the bean is missing. Otherwise it builds
 * three view holders, renders the bean and starts a daemon Timer that requests the record for the
 * order every 15 seconds. Each response is rendered on the UI thread through refreshViews, and
 * status 2 or 3 cancels the timer, as does onDestroy. The holders split the screen into a status
 * area with a rotating icon, a result card shown for status 3, and a detail card with time, amount
 * and text.
 */
package com.jallelor.bluegogo.module.user.feedback.activity;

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
import com.jallelor.bluegogo.activity.base.LoadingActivity;
import com.jallelor.bluegogo.libcommon.bean.BGBaseBean;
import com.jallelor.bluegogo.libcommon.billing.BillingReceiver;
import com.jallelor.bluegogo.libcommon.business.usestate.UseStateReceiver;
import com.jallelor.bluegogo.libcommon.network.request.ApiCallback;
import com.jallelor.bluegogo.libcommon.network.request.ApiRequest;
import com.jallelor.bluegogo.libcommon.widget.BGTitleBar;
import com.jallelor.bluegogo.account.request.FeedbackDetailRequest;
import com.jallelor.bluegogo.bean.BGFeedbackDetailBean;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class BGFeedbackLockDetailActivity extends LoadingActivity implements View.OnClickListener, BGTitleBar.OnTitleItemActionListener {

    private LoadingViewHolder loadingHolder;
    private ResultViewHolder resultHolder;
    private DetailViewHolder detailHolder;

    /**
     * Runs on a daemon thread, so it never keeps the process alive. Once cancelled, a
     * java.util.Timer accepts no new tasks, so polling cannot restart on this instance.
     */
    private final Timer refreshTimer = new Timer("Timer", true);
    /**
     * Number of requests sent so far. It is only read and changed on the timer thread.
     */
    private int refreshCount = 0;

    public static void start(Activity activity, BGFeedbackDetailBean bean, long orderId) {
        Intent intent = new Intent(activity, BGFeedbackLockDetailActivity.class);
        intent.putExtra("BGFeedbackDetailBean", bean);
        intent.putExtra("order_id", orderId);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback_detail);
        // Null when the extra is absent; otherwise the stored Serializable is cast to the detail
        // bean.
        final BGFeedbackDetailBean bean = getIntent().getSerializableExtra("BGFeedbackDetailBean") != null ?
                (BGFeedbackDetailBean) getIntent().getSerializableExtra("BGFeedbackDetailBean") : null;
        long orderId = getIntent().getLongExtra("order_id", 0L);
        // Without a bean nothing is set up, not even the holders, so refreshViews never runs.
        // onDestroy still cancels the timer, which has nothing scheduled.
        if (bean == null) {
            finish();
        } else {
            BGTitleBar titleBar = (BGTitleBar) findViewById(R.id.title_bar);
            titleBar.setItem("ID_TITLE", View.VISIBLE, getString(R.string.title_feedback_detail), -1);
            titleBar.setItem("ID_LEFT_BTN_1", View.VISIBLE, null, R.drawable.common_titlebar_back);
            titleBar.setOnTitleItemActionListener(this);

            findViewById(R.id.tv_contact_customer).setOnClickListener(this);

            loadingHolder = new LoadingViewHolder(R.id.ll_handle_result_loading);
            resultHolder = new ResultViewHolder(R.id.cv_handle_result);
            detailHolder = new DetailViewHolder(R.id.cv_handle_result_detail);
            refreshViews(bean);

            startPolling(orderId);
        }
    }

    // Polls the feedback status every 15 seconds, at most 4 times
    private void startPolling(final long orderId) {
        // The first run comes after 15 s. Runs one to four each send a request at 15, 30, 45 and
        // 60 s, and the fifth run, near 75 s, cancels only this task and leaves the Timer thread
        // idle until refreshTimer.cancel.
        refreshTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                if (refreshCount < 4) {
                    refreshCount++;
                    requestStatus(orderId);
                } else {
                    cancel();
                }
            }
        }, 15000L, 15000L);
    }

    private void requestStatus(long id) {
        final FeedbackDetailRequest request = new FeedbackDetailRequest(id, 1);
        // The request is started from the Timer thread, and views may only be touched on the UI
        // thread, so rendering and the status checks are posted with runOnUiThread.
        request.setCallback(new ApiCallback() {
            @Override
            public void onBeanResult(final BGBaseBean baseBean) {
                super.onBeanResult(baseBean);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        final BGFeedbackDetailBean bean = (BGFeedbackDetailBean) baseBean;
                        refreshViews(bean);
                        if (bean != null) {
                            // Status 2 stops polling. Status 3 first asks UseStateReceiver to
                            // refresh state and then stops. Any other status keeps the timer going
                            // until its four requests are used up.
                            switch (bean.getStatus()) {
                                case 2: {
                                    refreshTimer.cancel();
                                }
                                break;
                                case 3: {
                                    UseStateReceiver.getInstance().requestState();
                                    refreshTimer.cancel();
                                }
                                break;
                                default:
                                    break;
                            }
                        }
                    }
                });
            }
        });

        ApiRequest.request(request);
    }

    /**
     * All three holders are updated from the same bean, in the order detail, result, status.
     */
    private void refreshViews(BGFeedbackDetailBean bean) {
        detailHolder.updateDetail(bean);
        resultHolder.updateResult(bean);
        loadingHolder.updateStatus(bean);
    }

    @Override
    public void onTitleItemAction(View view, String s, String actionId, String text) {
        switch (actionId) {
            case "ID_LEFT_BTN_1": {
                finish();
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_contact_customer: {
                // Opens the dialer with the hotline number from the "aboutUs" config map.
                // ACTION_DIAL only fills in the number; the user still has to place the call.
                Map<String, String> settings = BillingReceiver.getInstance().getConfigMap("aboutUs");
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + settings.get("hotline")));
                startActivity(intent);
            }
            break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any further scheduled status requests once the screen is gone.
        refreshTimer.cancel();
    }

    /**
     * Result card: hidden for statuses 1 and 2, shown with the server's result text for 3. Any
     * other status leaves its visibility as it was.
     */
    class ResultViewHolder {

        private View container;
        private TextView resultText;

        ResultViewHolder(int containerId) {
            container = findViewById(containerId);
            resultText = (TextView) container.findViewById(R.id.tv_handle_result);
        }

        void updateResult(BGFeedbackDetailBean bean) {
            switch (bean.getStatus()) {
                case 1:
                case 2: {
                    container.setVisibility(View.GONE);
                }
                break;
                case 3: {
                    container.setVisibility(View.VISIBLE);
                    resultText.setText(bean.getResult());
                }
                break;
                default:
                    break;
            }
        }
    }

    class LoadingViewHolder {

        private View container;
        private ImageView loadingIcon;
        private TextView loadingText;
        private TextView tipText;
        /**
         * A full turn about the icon's centre. The constructor sets it to repeat forever, with
         * linear timing and 5 s per turn.
         */
        final Animation rotateAnimation = new RotateAnimation(0, 359,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        LinearInterpolator interpolator = new LinearInterpolator();

        LoadingViewHolder(int containerId) {
            container = findViewById(containerId);
            tipText = (TextView) container.findViewById(R.id.tv_feedback_tip);
            loadingText = (TextView) container.findViewById(R.id.tv_feedback_loading);
            loadingIcon = (ImageView) container.findViewById(R.id.iv_feedback_loading);
            rotateAnimation.setRepeatCount(-1);
            rotateAnimation.setInterpolator(interpolator);
            rotateAnimation.setDuration(5000);
        }

        void updateStatus(BGFeedbackDetailBean bean) {
            loadingText.setText(bean.getTypeDes());
            //注意要清除动画
            loadingIcon.clearAnimation();
            if (loadingIcon.getAnimation() != null) {
                loadingIcon.getAnimation().cancel();
            }
            // Only status 1 rotates the icon. Statuses 2 and 3 switch to the other drawable and
            // stay still because the animation was cleared above. Status 3 also hides the tip, and
            // any other status keeps the old icon and tip with the new text.
            switch (bean.getStatus()) {
                case 1: {
                    tipText.setVisibility(View.VISIBLE);
                    tipText.setText(R.string.label_feedback_process_tip);
                    loadingIcon.setImageResource(R.drawable.user_feedback_waiting_enable);
                    loadingIcon.startAnimation(rotateAnimation);
                }
                break;
                case 2: {
                    tipText.setVisibility(View.VISIBLE);
                    tipText.setText(R.string.label_feedback_process_tip);
                    loadingIcon.setImageResource(R.drawable.user_feedback_waiting_disenable);
                }
                break;
                case 3: {
                    tipText.setVisibility(View.GONE);
                    loadingIcon.setImageResource(R.drawable.user_feedback_waiting_disenable);
                }
                break;
                default:
                    break;
            }
        }
    }

    class DetailViewHolder {

        private View container;
        private TextView timeText;
        private TextView costText;
        private TextView detailText;

        DetailViewHolder(int containerId) {
            container = findViewById(containerId);
            timeText = (TextView) container.findViewById(R.id.tv_feedback_time);
            costText = (TextView) container.findViewById(R.id.tv_feedback_use_bike_cost);
            detailText = (TextView) container.findViewById(R.id.tv_feedback_detail);
        }

        /**
         * Shows the creation time to the minute in the device's default time zone. The price in
         * cents is divided by 100, so 250 shows as 2.5 followed by the unit string, using
         * MessageFormat's locale number formatting.
         */
        void updateDetail(BGFeedbackDetailBean bean) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            timeText.setText(format.format(new Date((long) bean.getCreateDate())));
            // Price is stored in cents
            costText.setText(MessageFormat.format("{0}{1}", (double) bean.getUserPrice() / 100,
                    getString(R.string.user_wallet_deposit_paid_unit)));
            detailText.setText(bean.getContent());
        }
    }
}
