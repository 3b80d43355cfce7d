/*
 * Shows a privilege card, either as a card the user owns or as a card type on sale, and drives
 * buying, activating, claiming rewards and sharing from that one page. onCreate builds the views
 * and fragments, picks the first fragment from the cardSource extra, then binds listeners, so
 * initViews must run before the other two. A purchase runs from onPurchaseClicked through the pay
 * type window to startPay, which gets an order from the server and hands its charge to PayManager.
 * The result is then polled by startPollingPayResult and queryPayResult until a card comes back
 * and the owned card fragment replaces the sale page. Confirm dialogs return through
 * onActivityResult by request code, reading the shared pendingCardId and rewardType fields, while
 * PayManager's paying state lets onResume and onKeyDown see a payment that is still running.
 */
package com.jallelor.bluegogo.module.user.wallet.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;

import com.jallelor.bluegogo.R;
import com.jallelor.bluegogo.analytics.EventTracker;
import com.jallelor.bluegogo.activity.base.LoadingActivity;
import com.jallelor.bluegogo.businessservice.ShareManager;
import com.jallelor.bluegogo.businessservice.pay.PayCallback;
import com.jallelor.bluegogo.businessservice.pay.PayManager;
import com.jallelor.bluegogo.libcommon.activity.dialog.BGCommonDialogActivity;
import com.jallelor.bluegogo.libcommon.bean.BGBaseBean;
import com.jallelor.bluegogo.libcommon.network.request.ApiRequest;
import com.jallelor.bluegogo.libcommon.network.request.ApiCallback;
import com.jallelor.bluegogo.libcommon.utils.AppLogger;
import com.jallelor.bluegogo.libcommon.utils.ToastUtils;
import com.jallelor.bluegogo.libcommon.widget.BGTitleBar;
import com.jallelor.bluegogo.module.user.wallet.bean.BGPrivilegeCardBean;
import com.jallelor.bluegogo.module.user.wallet.bean.BGPrivilegeCardTypeBean;
import com.jallelor.bluegogo.fragment.DepositWithdrawFragment;
import com.jallelor.bluegogo.module.user.wallet.fragment.PrivilegeCardFragment;
import com.jallelor.bluegogo.module.user.wallet.fragment.PrivilegeCardTypeFragment;
import com.jallelor.bluegogo.module.user.wallet.request.ActivateCardRequest;
import com.jallelor.bluegogo.module.user.wallet.request.PayOrderRequest;
import com.jallelor.bluegogo.module.user.wallet.request.PayResultRequest;
import com.jallelor.bluegogo.module.user.wallet.request.RewardRequest;
import com.jallelor.bluegogo.common.PayTypeWindow;
import com.jallelor.bluegogo.popup.SharePopup;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.Map;

public class BGWalletCardDetailActivity extends LoadingActivity implements PayCallback, PayTypeWindow.OnPayMethodListener, SharePopup.ItemClickListener, BGTitleBar.OnTitleItemActionListener,
        PrivilegeCardTypeFragment.OnCardTypeListener, PrivilegeCardFragment.OnCardActionListener, DepositWithdrawFragment.OnDepositWithdrawListener {

    private BGTitleBar titleBar;

    private PrivilegeCardFragment cardListFragment;
    private PrivilegeCardTypeFragment cardTypeFragment;
    private DepositWithdrawFragment successFragment;
    private PayTypeWindow payDialog;
    private SharePopup sharePopup;

    /**
     * Payment payload from the last order response, passed to PayManager.pay as it came.
     */
    private String charge;
    /**
     * Order id from the last order response; while it is null or empty, startPollingPayResult
     * starts no timer.
     */
    private String orderId = null;
    /**
     * At most one poll timer exists, because startPollingPayResult cancels the old one before
     * creating a new one.
     */
    private CountDownTimer payTimer;
    /**
     * Used only in the tick log line and reset to zero when the timer is cancelled.
     */
    private int tickCount = 0;
    /**
     * Holds either a BGPrivilegeCardTypeBean for a card on sale or a BGPrivilegeCardBean for an
     * owned card; the intent sets it, and the activation and pay result responses replace it, so
     * methods branch on its runtime type.
     */
    private BGBaseBean card;
    /**
     * Taken from the intent, default 1, or from the pay result extras; only the value 0 together
     * with isShowDialog makes showCardDetail offer activation.
     */
    private int hasActiveCard;
    private boolean isShowDialog;
    /**
     * Set once PayManager reports the payment as processing, so that onResume does not start a
     * second round of polling.
     */
    private boolean payReturned = false;

    /**
     * Card id from the last activation or reward prompt, read when that dialog returns with
     * request code 2 or 5.
     */
    private String pendingCardId;
    /**
     * Reward kind from the last reward prompt: 1 and 2 choose the dialog text, the success title
     * and the success text.
     */
    private int rewardType;

    /**
     * Card chosen for purchase; startPay sends it with the order and records it as the paying
     * card.
     */
    private String cardId;

    /**
     * Gives the fields the values Java already gives them; all real setup happens in onCreate.
     */
    public BGWalletCardDetailActivity() {
        charge = null;
        sharePopup = null;
        payReturned = false;
    }

    /**
     * The caller receives result 100 when the card type page is visible on leaving, otherwise 200.
     */
    public static void startForResult(Activity activity, int cardSource, BGBaseBean bean, int requestCode) {
        Intent intent = new Intent(activity, BGWalletCardDetailActivity.class);
        intent.putExtra("PrivilegeCard", bean);
        intent.putExtra("cardSource", cardSource);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Starts without a result; showDialog true with activeCard 0 makes the owned card page offer
     * activation once it shows the card.
     */
    public static void startWithDialog(Activity activity, int cardSource, BGBaseBean bean, boolean showDialog, int activeCard) {
        Intent intent = new Intent(activity, BGWalletCardDetailActivity.class);
        intent.putExtra("PrivilegeCard", bean);
        intent.putExtra("cardSource", cardSource);
        intent.putExtra("isShowDialog", showDialog);
        intent.putExtra("hasActiveCard", activeCard);
        activity.startActivity(intent);
    }

    /**
     * Needs every object that initViews creates, so calling it before initViews throws a
     * NullPointerException.
     */
    private void bindListeners() {
        cardTypeFragment.setListener(this);
        cardListFragment.setListener(this);
        successFragment.setListener(this);
        titleBar.setOnTitleItemActionListener(this);
        payDialog.setOnPayMethodListener(this);
        sharePopup.setListener(this);
    }

    /**
     * cardSource 0 shows the owned card page and first clears any paying state; 1 shows the card
     * type page; any other value leaves the container empty. A missing hasActiveCard defaults to
     * 1, so no activation prompt is offered.
     */
    private void initFromIntent() {
        hasActiveCard = getIntent().getIntExtra("hasActiveCard", 1);
        isShowDialog = getIntent().getBooleanExtra("isShowDialog", false);
        card = (BGBaseBean) getIntent().getSerializableExtra("PrivilegeCard");
        switch (getIntent().getIntExtra("cardSource", 0)) {
            default:
                break;
            case 0:
                PayManager.getInstance().setPayingState(false, null, null);
                getFragmentManager().beginTransaction().replace(R.id.fragment_container, cardListFragment).commit();
                break;
            case 1:
                getFragmentManager().beginTransaction().replace(R.id.fragment_container, cardTypeFragment).commit();
                break;
        }
    }

    /**
     * The fragments and windows are created once here and reused; later steps only swap them into
     * the container or show them.
     */
    private void initViews() {
        titleBar = (BGTitleBar) findViewById(R.id.title_bar);
        cardListFragment = new PrivilegeCardFragment();
        cardTypeFragment = new PrivilegeCardTypeFragment();
        successFragment = new DepositWithdrawFragment();
        payDialog = new PayTypeWindow(this, "cardPayConfig", "cof_card_id");
        sharePopup = new SharePopup(this);
    }

    /**
     * Does nothing when no timer runs, so every end of a payment can call it without checking
     * first.
     */
    private void cancelPayTimer() {
        if (payTimer != null) {
            payTimer.cancel();
            payTimer = null;
            tickCount = 0;
        }
    }

    /**
     * The back button sets the same 100 or 200 result as the back key before closing; the right
     * text item opens the share popup at the bottom of the title bar's parent view.
     */
    @Override
    public void onTitleItemAction(View view, String itemName, String itemId, String itemTag) {
        switch (itemId) {
            default:
                break;
            case "ID_LEFT_BTN_1":
                setResult(cardTypeFragment.isVisible() ? 100 : 200);
                finish();
                break;
            case "ID_RIGHT_TEXT":
                sharePopup.showAtLocation((View) titleBar.getParent(), Gravity.BOTTOM, 0, 0);
                break;
        }
    }

    /**
     * Maps the channel to payType 0 for Alipay or 4 for WeChat; when the WeChat app is missing or
     * unsupported, the window stays open and only a notice appears. Any other channel does
     * nothing.
     */
    @Override
    public void onPayTypeSelected(String channel) {
        switch (channel) {
            case "alipay":
                payDialog.dismiss();
                startPay(0);
                break;
            case "weixin":
                if (ShareManager.getInstance().wxApi.isWXAppInstalled() && ShareManager.getInstance().wxApi.isWXAppSupportAPI()) {
                    payDialog.dismiss();
                    startPay(4);
                } else {
                    BGCommonDialogActivity.startDialogSmall(this, null, "尚未安装微信", "知道了", null, null, false, -1);
                }
                break;
        }
    }

    /**
     * Stores cardId first because startPay reads it. For example, price 1500 opens the pay window
     * with that amount, while a price of 0 or below skips the window and orders with payType 2.
     */
    @Override
    public void onPurchaseClicked(String cardId, int price) {
        this.cardId = cardId;
        if (price > 0) {
            EventTracker.trackEvent("特权卡详情", "立即购买");
            payDialog.showAtLocation(titleBar, Gravity.BOTTOM, 0, 0);
            payDialog.setAmount(price);
        } else {
            // Nothing to pay, the order goes through directly
            startPay(2);
        }
    }

    /**
     * Same cleanup as a cancel: it stops polling and clears the paying state, so the back key and
     * onResume no longer treat a payment as running.
     */
    @Override
    public void onPayFailed() {
        cancelPayTimer();
        PayManager.getInstance().setPayingState(false, null, null);
        hideLoading();
    }

    @Override
    public void onPayCancel() {
        cancelPayTimer();
        PayManager.getInstance().setPayingState(false, null, null);
        hideLoading();
    }

    /**
     * Despite its name, this sends an activation request; on success the returned bean replaces
     * card and refreshes the owned card page when it is a BGPrivilegeCardBean. Error 3506 shows
     * its message in a dialog, and any other error shows a toast.
     */
    private void loadCardDetail(String cardId) {
        showProgress(this, "激活中");
        ActivateCardRequest cardRequest = new ActivateCardRequest(cardId);
        cardRequest.setCallback(new ApiCallback() {
            @Override
            public void onError(int i, String s) {
                super.onError(i, s);
                hideLoading();
                if (i == 3506) {
                    BGCommonDialogActivity.startDialogSmall(BGWalletCardDetailActivity.this, null, s, "知道了", null, null, false, -1);
                } else {
                    ToastUtils.show(s);
                }
            }

            @Override
            public void onBeanResult(BGBaseBean bgBaseBean) {
                super.onBeanResult(bgBaseBean);
                hideLoading();
                card = bgBaseBean;
                if (card instanceof BGPrivilegeCardBean) {
                    cardListFragment.setCard((BGPrivilegeCardBean) card);
                }
            }
        });

        // Every request in this activity uses the same tag, taken from this instance's hash code.
        ApiRequest.execute(cardRequest, String.valueOf(hashCode()));
    }

    /**
     * Runs on each timer tick, and the new progress text replaces whatever loading was shown
     * before.
     */
    private void queryPayResult(String orderId) {
        hideLoading();
        showProgress(this, "正在获取支付结果");
        PayResultRequest payResultRequest = new PayResultRequest(orderId);

        payResultRequest.setCallback(new ApiCallback() {
            @Override
            public void onError(int i, String s) {
                // An error only logs code 3503 and leaves the progress and the timer running, so
                // the next tick tries again.
                super.onError(i, s);
                if (i == 3503) {
                    AppLogger.log(s);
                }
            }

            @Override
            public void onBeanResultWithMeta(BGBaseBean bean, Map<String, ?> extras) {
                super.onBeanResultWithMeta(bean, extras);
                cancelPayTimer();
                card = bean;
                hideLoading();
                PayManager.getInstance().setPayingState(false, null, null);
                // When the extras lack the key, the earlier hasActiveCard value stays.
                if (extras.containsKey("hasActiveCard")) {
                    hasActiveCard = ((Number) extras.get("hasActiveCard")).intValue();
                }
                // Allows state loss because the answer can arrive after the activity's state has
                // been saved, for example while the payment app is in front.
                getFragmentManager().beginTransaction().replace(R.id.fragment_container, cardListFragment).commitAllowingStateLoss();
                // Lets the card fragment offer activation once it shows the bought card
                isShowDialog = true;
            }
        });
        ApiRequest.execute(payResultRequest, String.valueOf(hashCode()));
    }

    /**
     * Orders the card in cardId and then starts the payment that payType names.
     */
    private void startPay(final int payType) {
        showProgress(this, "正在支付中");
        PayOrderRequest payOrderRequest = new PayOrderRequest(payType, cardId);
        payOrderRequest.setCallback(new ApiCallback() {
            @Override
            public void onError(int i, String s) {
                super.onError(i, s);
                hideLoading();
                if (i == 3501) {
                    BGCommonDialogActivity.startDialogSmall(BGWalletCardDetailActivity.this, null, s, "知道了", null, null, false, -1);
                } else if (i == 1029) {
                    startPollingPayResult(BGWalletCardDetailActivity.this, PayManager.getInstance().getOrderId());
                } else if (i == 3508) {
                    ToastUtils.showLong(s);
                    setResult(cardTypeFragment.isVisible() ? 100 : 200);
                    finish();
                } else {
                    ToastUtils.show(s);
                }
            }

            @Override
            public void onStringMapResult(Map<String, String> result) {
                super.onStringMapResult(result);
                // Missing keys keep the earlier values, so a response without orderId reuses the
                // previous order's id.
                if (result != null) {
                    if (result.containsKey("charge")) {
                        charge = result.get("charge");
                    }
                    if (result.containsKey("orderId")) {
                        orderId = result.get("orderId");
                    }
                }
                // 0: Alipay, 2: nothing to pay, 4: WeChat
                switch (payType) {
                    default:
                        break;
                    case 0:
                        PayManager.getInstance().pay(BGWalletCardDetailActivity.this, charge, BGWalletCardDetailActivity.this);
                        // Records the order and card after handing over the charge, so that
                        // onResume can match the card and resume polling when the user returns.
                        PayManager.getInstance().setPayingState(true, orderId, cardId);
                        break;
                    case 2:
                        // With nothing to pay, no payment app is involved and the result is polled
                        // right away.
                        startPollingPayResult(BGWalletCardDetailActivity.this, orderId);
                        break;
                    case 4:
                        PayManager.getInstance().pay(BGWalletCardDetailActivity.this, charge, BGWalletCardDetailActivity.this);
                        PayManager.getInstance().setPayingState(true, orderId, cardId);
                        break;
                }
            }
        });
        ApiRequest.execute(payOrderRequest, String.valueOf(hashCode()));
    }

    // Polls the payment result every 10 seconds for up to one minute
    public synchronized void startPollingPayResult(final Activity activity, final String orderId) {
        // Cancelling first keeps a single timer; an empty or null order id then ends with no timer
        // at all.
        cancelPayTimer();
        if (!TextUtils.isEmpty(orderId)) {

            // Android's CountDownTimer ticks once right after start() and then every 10 s, so one
            // minute gives about six queries. Each tick sends a new request even if the last one
            // has not answered yet. A successful result, or a payment that reports failure or
            // cancel, stops the ticks early.
            payTimer = new CountDownTimer(60000, 10000) {
                @Override
                public void onTick(long unused) {
                    AppLogger.log(BGWalletCardDetailActivity.class.getName(), "CountDownTimer count: " + tickCount++);
                    queryPayResult(orderId);
                }

                @Override
                public void onFinish() {
                    // Reached after the full minute without a result: it clears the progress,
                    // tells the user, and drops the timer and the paying state.
                    hideLoading();
                    BGCommonDialogActivity.startDialogSmall(activity, null, "未获取到支付结果，如已支付请耐心等待片刻，如未支付，请重新支付", "知道了", null, null, false, -1);
                    cancelPayTimer();
                    PayManager.getInstance().setPayingState(false, null, null);
                }

            }.start();
        }
    }

    /**
     * Fills the card type page only when the held bean is a card type.
     */
    @Override
    public void onCardTypeSelected() {
        if (card instanceof BGPrivilegeCardTypeBean) {
            cardTypeFragment.setCardType((BGPrivilegeCardTypeBean) card);
        }
    }

    /**
     * A card type is wrapped in a new BGPrivilegeCardBean so that every share path gets the same
     * bean type; WeChat friends use scene 1 and moments use scene 0. With no usable card, the
     * event is still tracked and the popup is still closed.
     */
    @Override
    public void onItemClick(String target) {
        try {
            BGPrivilegeCardBean card = null;
            if (this.card instanceof BGPrivilegeCardTypeBean) {
                card = new BGPrivilegeCardBean();
                card.setCardType((BGPrivilegeCardTypeBean) this.card);
            } else if (this.card instanceof BGPrivilegeCardBean) {
                card = (BGPrivilegeCardBean) this.card;
            }

            switch (target) {
                case "ID_FRIENDS":
                    EventTracker.trackEvent("特权卡详情", "分享微信好友");
                    sharePopup.dismiss();
                    if (card != null) {
                        ShareManager.getInstance().shareCardToWx(1, card);
                    }
                    break;
                case "ID_MOMENTS":
                    EventTracker.trackEvent("特权卡详情", "分享微信朋友圈");
                    sharePopup.dismiss();
                    if (card != null) {
                        ShareManager.getInstance().shareCardToWx(0, card);
                    }
                    break;
                case "ID_WEIBO":
                    EventTracker.trackEvent("特权卡详情", "分享微博");
                    sharePopup.dismiss();
                    if (card != null) {
                        ShareManager.getInstance().shareCardToWeibo(this, card);
                    }
                    break;
            }
        } catch (Exception e) {
            // Any exception from sharing is printed and swallowed, so the page stays open.
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * The activation prompt uses request code 1, and onActivityResult answers it with the held
     * card's id.
     */
    @Override
    public void showCardDetail() {
        if (card instanceof BGPrivilegeCardBean) {
            cardListFragment.setCard((BGPrivilegeCardBean) card);
            if (isShowDialog && hasActiveCard == 0) {
                BGCommonDialogActivity.startDialogSmall(this, null, "立即激活此卡？", null, "取消", "确定", true, 1);
            }
        }
    }

    /**
     * A rewardType other than 1 or 2 still stores both values but shows no dialog.
     */
    @Override
    public void showRewardConfirm(String pendingId, int rewardType) {
        pendingCardId = pendingId;
        this.rewardType = rewardType;
        EventTracker.trackEvent("特权卡详情", "申请返现");

        if (rewardType == 1) {
            BGCommonDialogActivity.startDialogSmall(this, null, "立即申请返现奖励？", null, "取消", "确定", true, 5);
        } else if (rewardType == 2) {
            BGCommonDialogActivity.startDialogSmall(this, null, "请确认要领取特权卡奖励", null, "取消", "确认", true, 5);
        }
    }

    /**
     * Request code 2 makes onActivityResult activate pendingCardId rather than the held card.
     */
    @Override
    public void showActivateConfirm(String pendingId) {
        pendingCardId = pendingId;
        EventTracker.trackEvent("特权卡详情", "立即激活");
        BGCommonDialogActivity.startDialogSmall(this, null, "立即激活此卡？", null, "取消", "确定", true, 2);
    }

    /**
     * Polls with the order id from this activity's last order response, not the one held by
     * PayManager.
     */
    @Override
    public void onPayProcessing() {
        payReturned = true;
        startPollingPayResult(this, orderId);
    }

    /**
     * On success the title changes by rewardType, the share item is hidden and the success page
     * replaces the card.
     */
    private void requestReward(String rewardId) {
        showProgress(this, "请求中");
        RewardRequest cardDetailRequest = new RewardRequest(rewardId);

        cardDetailRequest.setCallback(new ApiCallback() {

            @Override
            public void onError(int i, String s) {
                super.onError(i, s);
                hideLoading();
                ToastUtils.show(s);
            }

            @Override
            public void onStringMapResult(Map<String, String> data) {
                super.onStringMapResult(data);
                hideLoading();
                titleBar.setItem("ID_TITLE", View.VISIBLE, (rewardType == 2) ? "返现成功" : "申请成功", -1);
                titleBar.setItem("ID_RIGHT_TEXT", View.GONE, null, -1);
                getFragmentManager().beginTransaction().replace(R.id.fragment_container, successFragment).commitAllowingStateLoss();
            }
        });

        ApiRequest.execute(cardDetailRequest, String.valueOf(hashCode()));
    }

    /**
     * Text is set by rewardType; any other value leaves the success page unchanged.
     */
    @Override
    public void showRewardSuccess() {
        if (rewardType == 1) {
            successFragment.setContent(getString(R.string.tv_reward_success), getString(R.string.tv_reward_success_desc));
        } else if (rewardType == 2) {
            successFragment.setContent("领取成功", "奖励已存到您的赠送余额账户");
        }
    }

    /**
     * An empty rightText leaves the right item as it was rather than hiding it.
     */
    public void setTitleBar(String title, String rightText) {
        titleBar.setItem("ID_TITLE", View.VISIBLE, title, -1);
        if (!TextUtils.isEmpty(rightText)) {
            titleBar.setItem("ID_RIGHT_TEXT", View.VISIBLE, rightText, -1);
        }
        titleBar.setItem("ID_LEFT_BTN_1", View.VISIBLE, null, R.drawable.common_titlebar_back);
        titleBar.setDividerVisible(Boolean.valueOf(true));
    }

    // Request codes: 1 activate the bought card, 2 activate a chosen card, 5 claim a reward
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only result code 1, the confirm dialog's right button, acts. Any other result leaves
        // everything unchanged.
        if ((requestCode == 1) && (resultCode == 1)) {
            // The cast expects the held card to be an owned card bean, as it is when
            // showCardDetail showed this prompt.
            loadCardDetail(((BGPrivilegeCardBean) card).getCardId());
        }
        if ((requestCode == 2) && (resultCode == 1)) {
            loadCardDetail(pendingCardId);
        }
        if ((requestCode == 5) && (resultCode == 1)) {
            requestReward(pendingCardId);
        }
    }

    /**
     * The order matters: the layout must exist before initViews finds the title bar, and listeners
     * are bound only once the objects exist.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_privilage_card_detail);
        initViews();
        initFromIntent();
        bindListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the timer so that its ticks do not keep sending requests after the activity is
        // gone.
        cancelPayTimer();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // The result is always set on the back key, but while a payment runs the key is not
        // passed on, so the page stays open.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(cardTypeFragment.isVisible() ? 100 : 200);
            if (!PayManager.getInstance().isPaying()) {
                handled = super.onKeyDown(keyCode, event);
            }
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs only when polling was not already resumed through onPayProcessing, a payment is
        // marked running and the card type page is meant to be visible. The cast assumes the
        // intent carries a card type bean, as it does for cardSource 1.
        if ((!payReturned) && (PayManager.getInstance().isPaying()) && (cardTypeFragment.getUserVisibleHint())) {
            BGPrivilegeCardTypeBean cardType = (BGPrivilegeCardTypeBean) getIntent().getSerializableExtra("PrivilegeCard");
            // For example, a paying card id of "A" against a batch id of "A" resumes polling the
            // stored order; any other id clears the stale paying state.
            if (PayManager.getInstance().getCardId().equals(cardType.getBatchId())) {
                startPollingPayResult(this, PayManager.getInstance().getOrderId());
            } else {
                PayManager.getInstance().setPayingState(false, null, null);
            }
        }
    }
}
