/*
 * Lists the user's vouchers and lets them redeem a code typed into a bar above the list.
 * loadVouchers fetches the whole list behind a progress dialog and rebuilds the adapter. It runs
 * on create, from the error panel's retry, after a successful redemption and when a push of
 * interface type 8 arrives. Pull-down refreshes into the current adapter, while scrolling slides
 * the code bar out of view by animating its top margin and brings it back once scrolling stops. A
 * successful redemption opens BGWalletVoucherRedeemDialogActivity with the returned bean.
 */
package com.jallelor.bluegogo.module.user.wallet.activity;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jallelor.bluegogo.ApplicationCn;
import com.jallelor.bluegogo.R;
import com.jallelor.bluegogo.analytics.EventTracker;
import com.jallelor.bluegogo.activity.base.LoadingActivity;
import com.jallelor.bluegogo.businessservice.push.BGPushBroadcastReceiver;
import com.jallelor.bluegogo.libcommon.activity.dialog.BGCommonDialogActivity;
import com.jallelor.bluegogo.libcommon.bean.BGBaseBean;
import com.jallelor.bluegogo.libcommon.config.NetConfig;
import com.jallelor.bluegogo.libcommon.network.request.ApiRequest;
import com.jallelor.bluegogo.libcommon.network.request.ApiCallback;
import com.jallelor.bluegogo.libcommon.utils.ToastUtils;
import com.jallelor.bluegogo.libcommon.widget.BGTitleBar;
import com.jallelor.bluegogo.libcommon.widget.pulltorefresh.PullToRefreshBase;
import com.jallelor.bluegogo.libcommon.widget.pulltorefresh.PullToRefreshListView;
import com.jallelor.bluegogo.activity.BGWebPageActivity;
import com.jallelor.bluegogo.adapter.VoucherAdapter;
import com.jallelor.bluegogo.module.user.wallet.bean.BGRedeemBean;
import com.jallelor.bluegogo.module.user.wallet.request.VoucherExchangeRequest;
import com.jallelor.bluegogo.account.request.VoucherListRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BGWalletVoucherListActivity extends LoadingActivity implements BGPushBroadcastReceiver.PushListener, BGTitleBar.OnTitleItemActionListener {
    private BGTitleBar titleBar = null;
    private PullToRefreshListView voucherList;
    private LinearLayout exchangeLayout;
    private EditText codeEdit;
    private TextView exchangeButton;

    /**
     * Every loadVouchers call recreates this adapter, and the pull-down path fills whichever
     * instance is current.
     */
    private VoucherAdapter adapter = null;

    /**
     * loadVouchers always shows or hides errorView and errorLayout together.
     */
    private View errorView;
    private LinearLayout errorLayout;
    private TextView retryButton;

    public static void start(Context context) {
        context.startActivity(new Intent(context, BGWalletVoucherListActivity.class));
    }

    /**
     * Works like start but adds the given Intent flags, which lets callers control task and
     * back-stack behaviour.
     */
    public static void startWithFlags(Context context, int flags) {
        Intent intent = new Intent(context, BGWalletVoucherListActivity.class);
        intent.addFlags(flags);
        context.startActivity(intent);
    }

    private void initViews() {
        titleBar = (BGTitleBar) findViewById(R.id.title_bar);
        titleBar.setItem("ID_TITLE", View.VISIBLE, "优惠券", -1);
        titleBar.setItem("ID_LEFT_BTN_1", View.VISIBLE, null, R.drawable.common_titlebar_back);
        // The right info button opens the promotion rules web page in onTitleItemAction.
        titleBar.setItem("ID_RIGHT_BTN_1", View.VISIBLE, null, R.drawable.common_info);
        titleBar.setDividerVisible(true);

        exchangeLayout = (LinearLayout) findViewById(R.id.ll_exchange);
        codeEdit = (EditText) findViewById(R.id.et_code);
        codeEdit.setTypeface(ApplicationCn.getTypeface());
        exchangeButton = (TextView) findViewById(R.id.tv_exchange);

        voucherList = (PullToRefreshListView) findViewById(R.id.lv_voucher);
        // Only pulling from the start is enabled, and onPullUpToRefresh below has an empty body.
        voucherList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        errorView = findViewById(R.id.v_error);
        errorLayout = (LinearLayout) findViewById(R.id.ll_error);
        retryButton = (TextView) findViewById(R.id.tv_common_error_retry);
    }

    private void loadVouchers() {
        adapter = new VoucherAdapter(this);
        voucherList.setAdapter(adapter);

        // Both the initial load and the pull-down refresh build the list request with a null
        // argument.
        VoucherListRequest request = new VoucherListRequest(null);
        request.setCallback(new ApiCallback() {
            @Override
            public void onError(int errorCode, String errorMessage) {
                // A failed load hides the list and shows the error panel, whose retry button calls
                // loadVouchers again. The progress dialog is closed on both outcomes.
                errorView.setVisibility(View.VISIBLE);
                errorLayout.setVisibility(View.VISIBLE);
                voucherList.setVisibility(View.GONE);
                hideLoading();
            }

            @Override
            public void onMapResult(Map<String, ?> params) {
                // The reply's voucherList entry replaces the adapter contents. There is no
                // empty-state view here, so an empty reply leaves the list visible but empty.
                List beans = (List) params.get("voucherList");
                errorView.setVisibility(View.GONE);
                errorLayout.setVisibility(View.GONE);
                voucherList.setVisibility(View.VISIBLE);
                adapter.clear();
                adapter.addItems(beans);
                hideLoading();
            }
        });
        showProgress(this, "正在加载");
        ApiRequest.execute(request, String.valueOf(hashCode()));
    }

    private void setListeners() {
        titleBar.setOnTitleItemActionListener(this);
        // Slide the exchange bar away while the list scrolls and back in once it stops
        voucherList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Touch scrolling and flinging both hide the bar, but only when its top margin is
                // 0, meaning it is fully shown. A touch scroll that turns into a fling therefore
                // starts one hide animation, not two. Going idle always runs the show animation,
                // which starts from the fully hidden position.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                    if (((FrameLayout.LayoutParams) exchangeLayout.getLayoutParams()).topMargin == 0) {
                        hideExchangeLayout();
                    }
                }else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    showExchangeLayout();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        voucherList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                VoucherListRequest request = new VoucherListRequest(null);
                request.setCallback(new ApiCallback() {
                    @Override
                    public void onError(int errorCode, final String errorMessage) {
                        // Ending the refresh and showing the error wait 1000 ms, which keeps the
                        // indicator visible for a second after the failure.
                        voucherList.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                voucherList.onRefreshComplete();
                                ToastUtils.show(errorMessage);
                            }
                        }, 1000);
                    }

                    @Override
                    public void onMapResult(Map<String, ?> params) {
                        List beans = (List) params.get("voucherList");
                        // The refreshed items replace the current adapter contents; the error
                        // panel's visibility is left as it is.
                        voucherList.setVisibility(View.VISIBLE);
                        adapter.clear();
                        adapter.addItems(beans);
                        voucherList.onRefreshComplete();
                    }
                });
                ApiRequest.execute(request, String.valueOf(hashCode()));
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            }
        });
        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The redeem button is blue and clickable only while the code field holds text.
                // Clearing the field greys it out and disables it again.
                if (!TextUtils.isEmpty(s.toString())) {
                    exchangeButton.setTextColor(getResources().getColor(R.color.common_blue_0090FF));
                    exchangeButton.setClickable(true);
                }else {
                    exchangeButton.setTextColor(getResources().getColor(R.color.common_grey_BBBBBB));
                    exchangeButton.setClickable(false);
                }
            }
        });

        codeEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning true reports Enter key events as handled. Every other editor action
                // returns false and gets the default handling.
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    return true;
                }
                return false;
            }
        });

        exchangeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.trackEvent("优惠券", "兑换");
                // The field's text is sent exactly as typed; the button is only clickable while
                // that text is non-empty.
                VoucherExchangeRequest request = new VoucherExchangeRequest(codeEdit.getText().toString());
                request.setCallback(new ApiCallback() {
                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        // Only these six error codes open a failure dialog with the server's
                        // message. Any other error produces no feedback on this path.
                        if (errorCode == 6501 || errorCode == 6502 || errorCode == 6503 || errorCode == 6504
                                || errorCode == 1648 || errorCode == 1649)
                            BGCommonDialogActivity.startDialogSmall(BGWalletVoucherListActivity.this, "兑换失败", errorMessage, "确定", null, null, false, -1);
                    }

                    @Override
                    public void onBeanResult(BGBaseBean bean) {
                        // On success the list reloads so the new vouchers appear. Clearing the
                        // field also disables the button through the TextWatcher. The returned
                        // bean, cast to BGRedeemBean, is then shown in the redeem dialog.
                        loadVouchers();
                        codeEdit.setText("");
                        BGWalletVoucherRedeemDialogActivity.start(BGWalletVoucherListActivity.this, (BGRedeemBean) bean);
                    }
                });
                ApiRequest.execute(request, "" + BGWalletVoucherListActivity.this.hashCode());
            }
        });
        // This line must follow setOnClickListener, because View.setOnClickListener makes a view
        // clickable. The field starts empty and the TextWatcher only reacts to changes, so the
        // button has to be disabled here.
        exchangeButton.setClickable(false);

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadVouchers();
            }
        });
    }

    private void showExchangeLayout() {
        // Animates the bar's top margin from minus its measured height up to 0 over 300 ms. For
        // example, a 120 px bar moves from -120 to 0 and slides down into view.
        ValueAnimator animator = ValueAnimator.ofInt(-exchangeLayout.getMeasuredHeight(), 0);
        animator.setDuration(300);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) exchangeLayout.getLayoutParams();
                layoutParams.setMargins(0, (int) animation.getAnimatedValue(), 0, 0);
                exchangeLayout.setLayoutParams(layoutParams);
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The end state is pinned to exactly 0 so that the scroll listener's topMargin ==
                // 0 check sees the bar as shown.
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) exchangeLayout.getLayoutParams();
                layoutParams.setMargins(0, 0, 0, 0);
                exchangeLayout.setLayoutParams(layoutParams);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }

    public void hideExchangeLayout() {
        // Runs the reverse of showExchangeLayout: the top margin goes from 0 to minus the measured
        // height, pushing the bar up out of view.
        ValueAnimator animator = ValueAnimator.ofInt(0, -exchangeLayout.getMeasuredHeight());
        animator.setDuration(300);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) exchangeLayout.getLayoutParams();
                layoutParams.setMargins(0, (int) animation.getAnimatedValue(), 0, 0);
                exchangeLayout.setLayoutParams(layoutParams);
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) exchangeLayout.getLayoutParams();
                // The animation ends at exactly minus the height, so the bar stays hidden and
                // further scroll-state changes short of idle do not restart it.
                layoutParams.setMargins(0, -exchangeLayout.getMeasuredHeight(), 0, 0);
                exchangeLayout.setLayoutParams(layoutParams);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }

    @Override
    public void onTitleItemAction(View source, String itemType, String itemId, String itemText) {
        switch (itemId) {
            case "ID_LEFT_BTN_1":
                finish();
                break;
            case "ID_RIGHT_BTN_1":
                // The info page URL is NetConfig.clientSecret followed by a fixed static path.
                BGWebPageActivity.start(this, NetConfig.clientSecret + "/static/html/bikerule/promotion.html", null, true);
                break;
        }
    }

    @Override
    public void onPushResult(HashMap<String, Long> keyValuePairs) {
        // Push payloads carry an "interface" number; only 8 reloads the vouchers, and any other
        // value is ignored.
        switch (keyValuePairs.get("interface").intValue()) {
            case 8:
                loadVouchers();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_voucher);
        // initViews must run before loadVouchers and setListeners, because both use its view
        // fields.
        initViews();
        loadVouchers();
        setListeners();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The matching removeListener call with 256 in onStop undoes this registration, so pushes
        // reach this screen only while it is started.
        BGPushBroadcastReceiver.addListener(this, 256);
    }

    @Override
    protected void onStop() {
        super.onStop();
        BGPushBroadcastReceiver.removeListener(this, 256);
    }
}
