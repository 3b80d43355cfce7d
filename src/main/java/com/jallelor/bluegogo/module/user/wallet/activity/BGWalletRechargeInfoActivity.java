/*
 * Shows recharge options fetched from the server as up to six amount tiles, lets the user pick one
 * and a payment type, submits the order, passes the returned charge to PayManager, and then polls
 * the server until the order is confirmed or the timer runs out. The views are gathered into four
 * parallel lists indexed by tile position. selectedIndex indexes both those lists and
 * rechargeList, and orderId carries the order from the submit response into the polling. On
 * confirmation the user may be asked once to enable auto pay, and the activity then finishes with
 * RESULT_OK. While PayManager reports a payment in progress, the back key is ignored and onResume
 * restarts polling.
 */
package com.jallelor.bluegogo.module.user.wallet.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallelor.bluegogo.R;
import com.jallelor.bluegogo.analytics.EventTracker;
import com.jallelor.bluegogo.activity.base.LoadingActivity;
import com.jallelor.bluegogo.libcommon.bean.BGUserInfoBean;
import com.jallelor.bluegogo.businessservice.ShareManager;
import com.jallelor.bluegogo.businessservice.openurl.UrlOpener;
import com.jallelor.bluegogo.businessservice.pay.PayCallback;
import com.jallelor.bluegogo.businessservice.pay.PayManager;
import com.jallelor.bluegogo.libcommon.activity.dialog.BGCommonDialogActivity;
import com.jallelor.bluegogo.libcommon.bean.BGBaseBean;
import com.jallelor.bluegogo.libcommon.config.NetConfig;
import com.jallelor.bluegogo.libcommon.network.request.ApiRequest;
import com.jallelor.bluegogo.libcommon.network.request.ApiCallback;
import com.jallelor.bluegogo.libcommon.business.user.UserInfoManager;
import com.jallelor.bluegogo.libcommon.utils.AppLogger;
import com.jallelor.bluegogo.libcommon.utils.ToastUtils;
import com.jallelor.bluegogo.libcommon.widget.BGTitleBar;
import com.jallelor.bluegogo.activity.BGWebPageActivity;
import com.jallelor.bluegogo.module.user.order.request.PaymentListRequest;
import com.jallelor.bluegogo.module.user.setting.request.AutoPayRequest;
import com.jallelor.bluegogo.bean.BGWalletInfoBean;
import com.jallelor.bluegogo.module.user.wallet.bean.BGWalletRechargeInfoBean;
import com.jallelor.bluegogo.module.user.wallet.request.RechargeResultRequest;
import com.jallelor.bluegogo.module.user.wallet.request.RechargeConfigRequest;
import com.jallelor.bluegogo.module.user.wallet.request.RechargeRequest;
import com.jallelor.bluegogo.account.request.WalletRequest;
import com.jallelor.bluegogo.common.PayTypeWindow;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as its own listener for view clicks, pay-SDK outcomes, the payment-type popup and the
 * title bar, so every user and payment event lands in a method of this class.
 */
public class BGWalletRechargeInfoActivity extends LoadingActivity implements View.OnClickListener, PayCallback,
        PayTypeWindow.OnPayMethodListener, BGTitleBar.OnTitleItemActionListener {

    /**
     * 标题栏
     */
    private BGTitleBar titleBar = null;
    /**
     * 充值界面的banner
     */
    private SimpleDraweeView banner;
    /**
     * 充值协议
     */
    private TextView mantouAgrement;
    /**
     * 立即充值按钮
     */
    private Button rechargeNow;

    /**
     * 关联选择充值金额的布局
     */
    private ArrayList<RelativeLayout> rllByAmounts = new ArrayList<RelativeLayout>();
    /**
     * 关联可以充值的金额
     */
    private ArrayList<TextView> tvAmounts = new ArrayList<TextView>();
    /**
     * 关联充值送的金额
     */
    private ArrayList<TextView> tvRetMoneys = new ArrayList<TextView>();
    /**
     * 关联充值金额的单位
     */
    private ArrayList<TextView> tvAmountRMB = new ArrayList<TextView>();
    /**
     * 选择的充值金额：0 - 5
     */
    private int selectedIndex = 0;
    /**
     * 充值选项（金额，服务器ID，赠送等）
     */
    private List<BGWalletRechargeInfoBean> rechargeList = new ArrayList<BGWalletRechargeInfoBean>();
    /**
     * banner图片的url
     */
    private String bannerImageUrl;
    /**
     * banner的跳转url
     */
    private String rechargeUrl;
    /**
     * 充值结果的Json结构体
     */
    private String chargeInfo;
    /**
     * 支付方式选择弹框
     */
    private PayTypeWindow paymentPopup;
    /**
     * 是否已开始轮询支付结果
     */
    private boolean waitingForPayResult = false;
    /**
     * 第一块金额控件
     */
    private RelativeLayout rl_rechange1;
    /**
     * 第二块金额控件
     */
    private RelativeLayout rl_rechange2;
    /**
     * 第三块金额控件
     */
    private RelativeLayout rl_rechange3;
    /**
     * 第四块金额控件
     */
    private RelativeLayout rl_rechange4;
    /**
     * 第五块金额控件
     */
    private RelativeLayout rl_rechange5;
    /**
     * 第六块金额控件
     */
    private RelativeLayout rl_rechange6;
    /**
     * 第一块金额数字
     */
    private TextView tv_money1;
    /**
     * 第二块金额数字
     */
    private TextView tv_money2;
    /**
     * 第三块金额数字
     */
    private TextView tv_money3;
    /**
     * 第四块金额数字
     */
    private TextView tv_money4;
    /**
     * 第五块金额数字
     */
    private TextView tv_money5;
    /**
     * 第六块金额数字
     */
    private TextView tv_money6;
    /**
     * 第一块赠送金额
     */
    private TextView money_sendTitle1;
    /**
     * 第二块赠送金额
     */
    private TextView money_sendTitle2;
    /**
     * 第三块赠送金额
     */
    private TextView money_sendTitle3;
    /**
     * 第四块赠送金额
     */
    private TextView money_sendTitle4;
    /**
     * 第五块赠送金额
     */
    private TextView money_sendTitle5;
    /**
     * 第六块赠送金额
     */
    private TextView money_sendTitle6;
    /**
     * Currency-symbol labels for the six tiles; initData adds them to tvAmountRMB in tile order.
     */
    private TextView tv_rmb1;
    private TextView tv_rmb2;
    private TextView tv_rmb3;
    private TextView tv_rmb4;
    private TextView tv_rmb5;
    private TextView tv_rmb6;
    /**
     * 钱包信息
     */
    private BGWalletInfoBean walletInfo;
    /**
     * 充值结果查询orderID
     */
    private String orderId = "";
    /**
     * Read from the "title" extra set by startForResult or start2 and shown in the title bar.
     */
    private String title_txt;
    /**
     * Polling timer; it is non-null only while a poll is running, because cancelCountdown nulls
     * it.
     */
    private CountDownTimer timer;
    /**
     * Tick counter used only in the log line. cancelCountdown resets it to 0, so each new poll
     * logs from 0.
     */
    private int count = 0;

    /**
     * The caller gets RESULT_OK in its onActivityResult once a recharge is confirmed and the
     * auto-pay step is done. Leaving through the title-bar back button sets no result.
     */
    public static void startForResult(Activity activity, String title, int requestCode) {
        Intent intent = new Intent(activity, BGWalletRechargeInfoActivity.class);
        intent.putExtra("title", title);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Sets the banner and fills the tiles from the config response. Entries map to tiles by
     * position, and the tile lists hold six views. A tile whose amount is not positive is left as
     * the layout defines it.
     */
    private void showRechargeInfo(List<BGWalletRechargeInfoBean> amountList, String imageUrl) {
        if (!TextUtils.isEmpty(imageUrl)) {
            BaseControllerListener<ImageInfo> controllerListener = new BaseControllerListener<ImageInfo>() {
                @Override
                public void onIntermediateImageSet(String id, ImageInfo imageInfo) {

                }

                @Override
                public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                    // Fresco may report a finished load without image info; the local fallback
                    // banner is shown in that case.
                    if (imageInfo == null) {
                        banner.setImageResource(R.drawable.user_wallet_prepaid_bg);
                    }
                }

                @Override
                public void onFailure(String id, Throwable throwable) {
                    // On a load error the local fallback drawable replaces the remote banner.
                    banner.setImageResource(R.drawable.user_wallet_prepaid_bg);
                }
            };
            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setControllerListener(controllerListener)
                    .setUri(Uri.parse(imageUrl))
                    .build();
            banner.setController(controller);
        } else {
            banner.setImageResource(R.drawable.user_wallet_prepaid_bg);
        }

        if (amountList != null && amountList.size() > 0) {
            for (int i = 0; i < amountList.size(); i++) {
                if (amountList.get(i).getAmount() > 0) {//实际金额
                    rllByAmounts.get(i).setVisibility(View.VISIBLE);
                    tvAmounts.get(i).getPaint().setFakeBoldText(true);
                    // Amounts arrive in cents and use integer division, so 1050 shows as "10" and
                    // any fraction is dropped.
                    tvAmounts.get(i).setText(String.valueOf(amountList.get(i).getAmount() / 100));
                    tvAmountRMB.get(i).getPaint().setFakeBoldText(true);
                    tvAmountRMB.get(i).setText("¥");
                }
                if (amountList.get(i).getBouns() > 0) {//赠送金额
                    tvRetMoneys.get(i).setVisibility(View.VISIBLE);
                    // The bonus is also in cents; a bonus of 500 shows as "得¥5". A bonus of 0
                    // leaves the label as the layout defines it.
                    tvRetMoneys.get(i).setText(String.valueOf("得¥" + amountList.get(i).getBouns() / 100));
                }
            }
        }
    }

    /**
     * Posts the selected option's server id with the pay type (0 or 4, as chosen in
     * onPayTypeSelected). On success it hands the returned charge to PayManager. The progress
     * dialog stays up until a pay callback, a poll result or the poll timeout hides it. Any other
     * pay type only stores the response.
     */
    private void submitRecharge(int payType) {
        showProgress(this, "正在充值中");
        RechargeRequest rechargeRequest = new RechargeRequest(
                rechargeList.get(selectedIndex).getId(),
                payType);
        ApiCallback responseCallback = new ApiCallback() {
            @Override
            public void onStringMapResult(Map<String, String> responseInfo) {
                super.onStringMapResult(responseInfo);
                // With a null response, chargeInfo and orderId keep their earlier values, and the
                // pay call below still runs with them.
                if (responseInfo != null) {
                    chargeInfo = responseInfo.get("charge");
                    orderId = responseInfo.get("orderId");
                }
                switch (payType) {
                    case 0: // 支付宝
                        PayManager.getInstance().pay(
                                BGWalletRechargeInfoActivity.this,
                                chargeInfo,
                                BGWalletRechargeInfoActivity.this);
                        // Marking the order as paying lets onResume resume polling through
                        // getOrderId() and makes onKeyDown ignore the back key until the state is
                        // cleared.
                        PayManager.getInstance().setPayingState(true, orderId, null);
                        break;
                    case 4: // 微信
                        PayManager.getInstance().payWithWechat(
                                BGWalletRechargeInfoActivity.this,
                                chargeInfo,
                                BGWalletRechargeInfoActivity.this);
                        PayManager.getInstance().setPayingState(true, orderId, null);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                super.onError(errorCode, errorMsg);
                hideLoading();
                ToastUtils.show(errorMsg);
            }
        };
        rechargeRequest.setCallback(responseCallback);
        // Every request from this activity uses the same tag string, the instance's hash code.
        ApiRequest.execute(rechargeRequest, String.valueOf(hashCode()));
    }

    /**
     * Same extra as startForResult but without a request code, so the caller gets no result back.
     */
    public static void start2(Activity from, String title) {
        Intent intent = new Intent(from, BGWalletRechargeInfoActivity.class);
        intent.putExtra("title", title);
        from.startActivity(intent);
    }

    /**
     * Runs on each timer tick. It swaps the loading view for a "fetching result" progress dialog.
     * Any map result counts as success, and its contents are not read. onError does nothing here,
     * so the timer keeps running and the next tick queries again.
     */
    private void queryPayResult(String orderId) {
        hideLoading();
        showProgress(this, "正在获取支付结果");
        RechargeResultRequest request = new RechargeResultRequest(orderId);
        ApiCallback responseCallback = new ApiCallback() {

            @Override
            public void onError(int errorCode, String errorMsg) {
                super.onError(errorCode, errorMsg);
            }

            @Override
            public void onStringMapResult(Map<String, String> responseInfo) {
                super.onStringMapResult(responseInfo);
                hideLoading();
                // Clearing the paying state first restores the back key and stops onResume from
                // restarting polling; cancelling the timer then stops further ticks before the
                // success path continues.
                PayManager.getInstance().setPayingState(false, "", null);
                cancelCountdown();
                ToastUtils.show("支付成功");
                checkAutoPayAndFinish();
            }

        };
        request.setCallback(responseCallback);
        ApiRequest.execute(request, String.valueOf(hashCode()));
    }

    /**
     * Must run before initData, which stores these view fields into the tile lists; a view not
     * found here would be stored as null.
     */
    private void initViews() {
        title_txt = getIntent().getStringExtra("title");
        titleBar = (BGTitleBar) findViewById(R.id.title_bar);
        titleBar.setItem("ID_LEFT_BTN_1", View.VISIBLE, null, R.drawable.common_titlebar_back);
        titleBar.setItem("ID_TITLE", View.VISIBLE, title_txt, 0xffffffff);
        banner = (SimpleDraweeView) findViewById(R.id.iv_banner);
        mantouAgrement = (TextView) findViewById(R.id.tv_prepaid_agreement);
        rechargeNow = (Button) findViewById(R.id.btn_prepaid);
        rl_rechange1 = (RelativeLayout) findViewById(R.id.rl_money_1);
        rl_rechange2 = (RelativeLayout) findViewById(R.id.rl_money_2);
        rl_rechange3 = (RelativeLayout) findViewById(R.id.rl_money_3);
        rl_rechange4 = (RelativeLayout) findViewById(R.id.rl_money_4);
        rl_rechange5 = (RelativeLayout) findViewById(R.id.rl_money_5);
        rl_rechange6 = (RelativeLayout) findViewById(R.id.rl_money_6);
        tv_rmb1 = (TextView) findViewById(R.id.tv_money_rmb_1);
        tv_rmb2 = (TextView) findViewById(R.id.tv_money_rmb_2);
        tv_rmb3 = (TextView) findViewById(R.id.tv_money_rmb_3);
        tv_rmb4 = (TextView) findViewById(R.id.tv_money_rmb_4);
        tv_rmb5 = (TextView) findViewById(R.id.tv_money_rmb_5);
        tv_rmb6 = (TextView) findViewById(R.id.tv_money_rmb_6);
        tv_money1 = (TextView) findViewById(R.id.tv_money_1);
        tv_money2 = (TextView) findViewById(R.id.tv_money_2);
        tv_money3 = (TextView) findViewById(R.id.tv_money_3);
        tv_money4 = (TextView) findViewById(R.id.tv_money_4);
        tv_money5 = (TextView) findViewById(R.id.tv_money_5);
        tv_money6 = (TextView) findViewById(R.id.tv_money_6);

        money_sendTitle1 = (TextView) findViewById(R.id.tv_back_money_1);
        money_sendTitle2 = (TextView) findViewById(R.id.tv_back_money_2);
        money_sendTitle3 = (TextView) findViewById(R.id.tv_back_money_3);
        money_sendTitle4 = (TextView) findViewById(R.id.tv_back_money_4);
        money_sendTitle5 = (TextView) findViewById(R.id.tv_back_money_5);
        money_sendTitle6 = (TextView) findViewById(R.id.tv_back_money_6);
    }

    /**
     * Fills the four lists in the same tile order 1 to 6, so index i names the same tile in each
     * of them. It also creates the popup that bindListeners wires, and highlights tile 0 as the
     * default selection.
     */
    private void initData() {
        rllByAmounts.add(rl_rechange1);
        rllByAmounts.add(rl_rechange2);
        rllByAmounts.add(rl_rechange3);
        rllByAmounts.add(rl_rechange4);
        rllByAmounts.add(rl_rechange5);
        rllByAmounts.add(rl_rechange6);

        tvAmountRMB.add(tv_rmb1);
        tvAmountRMB.add(tv_rmb2);
        tvAmountRMB.add(tv_rmb3);
        tvAmountRMB.add(tv_rmb4);
        tvAmountRMB.add(tv_rmb5);
        tvAmountRMB.add(tv_rmb6);

        tvAmounts.add(tv_money1);
        tvAmounts.add(tv_money2);
        tvAmounts.add(tv_money3);
        tvAmounts.add(tv_money4);
        tvAmounts.add(tv_money5);
        tvAmounts.add(tv_money6);

        tvRetMoneys.add(money_sendTitle1);
        tvRetMoneys.add(money_sendTitle2);
        tvRetMoneys.add(money_sendTitle3);
        tvRetMoneys.add(money_sendTitle4);
        tvRetMoneys.add(money_sendTitle5);
        tvRetMoneys.add(money_sendTitle6);

        paymentPopup = new PayTypeWindow(this, "rechargePayConfig", "cof_recharge_id");
        // Clearing all tiles before highlighting one is the pattern onClick also follows, so only
        // one tile looks selected.
        resetSelection();
        highlightSelected(selectedIndex);
    }

    /**
     * All tile, banner, agreement and button clicks go through onClick, and the popup's choice
     * goes to onPayTypeSelected. paymentPopup and rllByAmounts must already exist, so this runs
     * after initData.
     */
    private void bindListeners() {
        titleBar.setOnTitleItemActionListener(this);
        paymentPopup.setOnPayMethodListener(this);
        banner.setOnClickListener(this);
        mantouAgrement.setOnClickListener(this);
        rechargeNow.setOnClickListener(this);
        for (RelativeLayout layout : rllByAmounts) {
            layout.setOnClickListener(this);
        }
    }

    /**
     * Called from every onResume, so the options and banner are fetched again each time the page
     * returns to the foreground while selectedIndex is kept. An error closes the page.
     */
    private void loadRechargeConfig() {
        RechargeConfigRequest request = new RechargeConfigRequest();
        ApiCallback responseCallback = new ApiCallback() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                hideLoading();
                ToastUtils.show(errorMsg);
                finish();
            }

            @Override
            public void onMapResultWithMeta(Map<String, ?> response, Map<String, ?> transParams) {
                super.onMapResultWithMeta(response, transParams);
                hideLoading();
                if (response != null) {
                    // Replaces the list used by submitRecharge, loadPaymentMethods and the buy
                    // button; with a null response the previous list, empty at first, stays in
                    // place.
                    rechargeList = (List<BGWalletRechargeInfoBean>) response.get("list");
                    // The banner image and link come from the transport parameters, not the main
                    // response map.
                    bannerImageUrl = (String) transParams.get("image");
                    rechargeUrl = (String) transParams.get("url");
                    showRechargeInfo(rechargeList, bannerImageUrl);
                }
            }

        };
        request.setCallback(responseCallback);
        showProgress(this, "正在加载");
        ApiRequest.execute(request, String.valueOf(hashCode()));
    }

    /**
     * Asks for the payment methods allowed for a recharge of the selected amount, still in cents,
     * and passes the returned "list" to the popup. The onClick handler calls it only when the
     * selected option says it has its own payment list.
     */
    private void loadPaymentMethods() {
        PaymentListRequest request = new PaymentListRequest("recharge",
                rechargeList.get(selectedIndex).getAmount());
        ApiCallback responseCallback = new ApiCallback() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                super.onError(errorCode, errorMsg);
            }

            @Override
            public void onMapResult(Map<String, ?> response) {
                super.onMapResult(response);
                // An empty map leaves the popup with the list it already holds.
                if (response.size() > 0) {
                    ArrayList paymentList = (ArrayList) response.get("list");
                    paymentPopup.setPaymentList(paymentList);
                }
            }

        };
        request.setCallback(responseCallback);
        ApiRequest.execute(request, String.valueOf(hashCode()));
    }

    /**
     * Restores the unselected styling on every tile: black amount and symbol, blue bonus text and
     * the unselected background.
     */
    private void resetSelection() {
        for (TextView view : tvAmounts) {
            view.setTextColor(getResources().getColor(R.color.cmbkb_black));
        }
        for (TextView view : tvAmountRMB) {
            view.setTextColor(getResources().getColor(R.color.cmbkb_black));
        }
        for (RelativeLayout layout : rllByAmounts) {
            layout.setBackgroundResource(R.drawable.bg_prepaid_button_unselected);
        }
        for (TextView view : tvRetMoneys) {
            view.setTextColor(getResources().getColor(R.color.common_blue_0090FF));
        }
    }

    /**
     * Runs after a confirmed recharge. It reads the wallet and, if auto pay is off and the prompt
     * has not been shown, opens the prompt with request code 1, whose answer comes back through
     * onActivityResult. In every other case, including a failed wallet read, it finishes with
     * RESULT_OK because the recharge itself already succeeded.
     */
    private void checkAutoPayAndFinish() {
        WalletRequest request = new WalletRequest(0);
        ApiCallback responseCallback = new ApiCallback() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                super.onError(errorCode, errorMsg);
                setResult(Activity.RESULT_OK);
                finish();
            }

            @Override
            public void onBeanResult(BGBaseBean response) {
                super.onBeanResult(response);
                walletInfo = (BGWalletInfoBean) response;
                // Both conditions must hold: the wallet reports autoPay 0, and PayManager's prompt
                // flag is still 0.
                if (walletInfo != null && walletInfo.getAutoPay() == 0
                        && PayManager.getInstance().getAutoPayDialogShown() == 0) {
                    // 未开启自动支付且未提示过，弹框询问是否开启自动支付
                    BGCommonDialogActivity.startDialogSmall(BGWalletRechargeInfoActivity.this, "立即开启自动支付？", "开启自动支付后会自动选择优惠券使用", null, "取消", "确定", false, 1);
                } else {
                    setResult(Activity.RESULT_OK);
                    finish();
                }
            }
        };
        request.setCallback(responseCallback);
        ApiRequest.request(request);
    }

    /**
     * Asks the server to turn auto pay on. On success it copies the returned autoPay value into
     * the cached user info and saves it through UserInfoManager. Success and error both finish
     * with RESULT_OK because the recharge is already done.
     */
    private void enableAutoPay() {
        showProgress(this, "正在打开自动支付");
        AutoPayRequest request = new AutoPayRequest(1);
        ApiCallback responseCallback = new ApiCallback() {

            @Override
            public void onBeanResult(BGBaseBean response) {
                super.onBeanResult(response);
                hideLoading();
                BGUserInfoBean userInfo = (BGUserInfoBean) UserInfoManager.getInstance().getUserInfo();
                userInfo.setAutoPay(((BGUserInfoBean) response).getAutoPay());
                UserInfoManager.getInstance().updateUserInfo(userInfo);
                setResult(Activity.RESULT_OK);
                finish();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                super.onError(errorCode, errorMsg);
                hideLoading();
                ToastUtils.show(errorMsg);

                setResult(Activity.RESULT_OK);
                finish();
            }
        };
        request.setCallback(responseCallback);
        ApiRequest.execute(request, String.valueOf(hashCode()));
    }

    /**
     * Safe to call repeatedly; count is reset only when a timer existed.
     */
    private void cancelCountdown() {
        if (timer != null) {
            timer.cancel(); // 取消计时
            timer = null;
            count = 0;
        }
    }

    /**
     * Applies the selected styling to one tile: the selected background and white amount, bonus
     * and symbol text. Callers pass 0 to 5 and call resetSelection first.
     */
    public void highlightSelected(int selected) {
        if (selected <= rllByAmounts.size()) {
            rllByAmounts.get(selected).setBackgroundResource(R.drawable.bg_prepaid_button_selected);
            tvAmounts.get(selected).setTextColor(getResources().getColor(R.color.cmbkb_white));
            tvRetMoneys.get(selected).setTextColor(getResources().getColor(R.color.cmbkb_white));
            tvAmountRMB.get(selected).setTextColor(getResources().getColor(R.color.cmbkb_white));
        }
    }

    /**
     * Only the left back button is handled. finish() without setResult leaves the caller with the
     * default RESULT_CANCELED.
     */
    @Override
    public void onTitleItemAction(View titleBar, String resId,
                                 String topbarTitle, String selectItem) {
        switch (resId) {
            case "ID_LEFT_BTN_1":
                finish();
                break;
        }
    }

    /**
     * Maps the popup's "alipay" to pay type 0 and "weixin" to pay type 4, logs the choice and
     * submits. Any other string does nothing.
     */
    @Override
    public void onPayTypeSelected(String type) {
        switch (type) {
            case "alipay":
                EventTracker
                    .trackEvent(
                            "充值页",
                            "支付宝支付");
                paymentPopup.dismiss();
                submitRecharge(0);
                break;
            case "weixin":
                EventTracker
                    .trackEvent(
                            "充值页",
                            "微信支付");
                // If the app is missing or its API is unsupported, a notice is shown and the popup
                // stays open so another type can be picked.
                if (!ShareManager.getInstance().wxApi.isWXAppInstalled()
                        || !ShareManager.getInstance().wxApi.isWXAppSupportAPI()) {
                    BGCommonDialogActivity.startDialogSmall(this, null, "尚未安装微信", "知道了", null, null, false, -1);
                    return;
                }
                paymentPopup.dismiss();
                submitRecharge(4);
                break;
        }
    }

    /**
     * 每 10s 发送请求给服务器，查看支付结果，最多轮询6次。
     */
    public synchronized void startPayPolling(final String orderId) {
        // Stopping any earlier timer first keeps one poll running at most, even if this is reached
        // from both onPayProcessing and onResume.
        cancelCountdown();
        // An empty order id starts no timer, so the paying state set earlier stays until a pay
        // callback clears it.
        if (!TextUtils.isEmpty(orderId)) {
            // With a 60 s total and 10 s interval, the first tick fires right after start() and
            // later ticks about every 10 s; each tick sends a new query without waiting for the
            // previous one.
            timer = new CountDownTimer(60 * 1000, 10 * 1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                    AppLogger.log("BGWalletRechargeInfoAct", "CountDownTimer count: " + count++);
                    queryPayResult(orderId);
                }

                @Override
                public void onFinish() {
                    // The timer running out means no poll succeeded. The paying state is cleared
                    // so the back key works again, and the user is told to wait or pay again.
                    PayManager.getInstance().setPayingState(false, "", null);
                    hideLoading();
                    BGCommonDialogActivity.startDialogSmall(BGWalletRechargeInfoActivity.this, null, "未获取到支付结果，如已支付请耐心等待片刻，如未支付，请重新支付", "知道了", null, null, false, -1);
                    cancelCountdown();
                }
            };
            timer.start();
        }
    }

    /**
     * A cancelled payment hides the loading view and clears the paying state; no polling starts.
     */
    @Override
    public void onPayCancel() {
        hideLoading();
        PayManager.getInstance().setPayingState(false, "", null);
    }

    /**
     * The flag stops onResume from starting a second poll for this order. orderId is the one
     * stored by submitRecharge.
     */
    @Override
    public void onPayProcessing() {
        waitingForPayResult = true;
        startPayPolling(orderId);
    }

    /**
     * Same cleanup as a cancel: no polling, and the user can leave or retry.
     */
    @Override
    public void onPayFailed() {
        hideLoading();
        PayManager.getInstance().setPayingState(false, "", null);
    }

    /**
     * Request code 1 is the auto-pay prompt opened in checkAutoPayAndFinish. Result 1 (the right
     * button) enables auto pay, and result 2 (the left one) finishes with RESULT_OK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles only the auto-pay prompt; other request codes fall through to the superclass
        // alone.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == 1) {
                enableAutoPay();
            } else if (resultCode == 2) {
                setResult(Activity.RESULT_OK);
                finish();
            }
            // The flag is set whatever closed the prompt, so checkAutoPayAndFinish skips the
            // prompt while PayManager returns 1.
            PayManager.getInstance().setAutoPayDialogShown(1);// 开启自动支付弹框显示过
        }
    }

    /**
     * Tile cases update selectedIndex, which decides the option id in submitRecharge and the
     * amount sent to loadPaymentMethods and the popup.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_money_1:
                resetSelection();
                selectedIndex = 0;
                highlightSelected(0);
                break;
            case R.id.rl_money_2:
                resetSelection();
                selectedIndex = 1;
                highlightSelected(1);
                break;
            case R.id.rl_money_3:
                resetSelection();
                selectedIndex = 2;
                highlightSelected(2);
                break;
            case R.id.rl_money_4:
                resetSelection();
                selectedIndex = 3;
                highlightSelected(3);
                break;
            case R.id.rl_money_5:
                resetSelection();
                selectedIndex = 4;
                highlightSelected(4);
                break;
            case R.id.rl_money_6:
                resetSelection();
                selectedIndex = 5;
                highlightSelected(5);
                break;
            case R.id.tv_prepaid_agreement:
                // Opens the recharge rules page, built from the NetConfig base value plus a fixed
                // path.
                BGWebPageActivity.start(this, NetConfig.clientSecret + "/static/html/bikerule/rechangeRule.html", null, true);
                break;
            case R.id.btn_prepaid:
                EventTracker
                        .trackEvent(
                                "充值页",
                                "立即充值");
                // The payment list is fetched only when options are loaded and the selected one
                // flags it.
                if (rechargeList != null && rechargeList.size() > 0
                        && rechargeList.get(selectedIndex).isHasPaymentList()) {
                    loadPaymentMethods();
                }
                // The popup opens even when no options have loaded yet; the amount is set only
                // when there is a list.
                paymentPopup.showAtLocation(titleBar, Gravity.BOTTOM, 0, 0);
                if (rechargeList != null && rechargeList.size() > 0) {
                    paymentPopup.setAmount(rechargeList.get(selectedIndex).getAmount());
                }
                break;
            case R.id.iv_banner:
                Map<String, String> params = new HashMap<String, String>();
                // The banner link is logged even when empty; the page is opened only when it is
                // non-empty.
                params.put("bannerUrl", rechargeUrl);
                EventTracker
                        .trackEvent(
                                "充值页",
                                "banner", params);
                if (!TextUtils.isEmpty(rechargeUrl)) {
                    UrlOpener.open(rechargeUrl, this);
                }
                break;
        }
    }

    /**
     * The three init steps must run in this order: views, then the lists and popup built from
     * them, then the listeners that use both.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_prepaid);
        initViews();
        initData();
        bindListeners();
    }

    /**
     * Stops the polling timer so no tick queries or shows a dialog after the page is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelCountdown();
    }

    /**
     * Returning false without calling super leaves the back key unhandled, so the page stays open
     * while PayManager reports a payment in progress.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (PayManager.getInstance().isPaying()) {
                return false;
            } else {
                return super.onKeyDown(keyCode, event);
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * The config is reloaded on every resume. If PayManager still reports a payment and this
     * instance has not started polling through onPayProcessing, polling resumes with the order id
     * stored in PayManager.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadRechargeConfig();
        if (PayManager.getInstance().isPaying()) {
            if (!waitingForPayResult) {
                String reOrderId = PayManager.getInstance().getOrderId();
                startPayPolling(reOrderId);
            }
        }
    }
}
