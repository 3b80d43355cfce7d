/*
 * Hosts a web page in a bridge-enabled WebView and lets the page's script call native features:
 * sharing, inviting friends, reading the signed-in user's profile, starting a scan, and buying a
 * card. onCreate builds the views, wires listeners and script handlers, then loads the URL from
 * the intent. A purchase runs from the script's buyCard message through the channel popup to
 * requestPayOrder, then through PayManager callbacks to a CountDownTimer that polls queryPayResult
 * until a result arrives or a minute passes. The fields batchId, orderId, shareParams and
 * payInProgress carry state between these steps, and PayManager's paying state also decides
 * whether the back key works and whether onResume restarts polling.
 */
package com.jallelor.bluegogo.module.other.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jallelor.bluegogo.R;
import com.jallelor.bluegogo.base.BGBaseActivity;
import com.jallelor.bluegogo.businessservice.BGUserInfoBean;
import com.jallelor.bluegogo.businessservice.ServiceManager;
import com.jallelor.bluegogo.businessservice.openurl.OpenUrlHandler;
import com.jallelor.bluegogo.businessservice.pay.PayCallback;
import com.jallelor.bluegogo.businessservice.pay.PayManager;
import com.jallelor.bluegogo.libcommon.activity.dialog.BGCommonDialogActivity;
import com.jallelor.bluegogo.libcommon.bean.BGBaseBean;
import com.jallelor.bluegogo.libcommon.config.NetConfig;
import com.jallelor.bluegogo.libcommon.data.user.UserManager;
import com.jallelor.bluegogo.libcommon.jsbridge.BridgeWebView;
import com.jallelor.bluegogo.libcommon.jsbridge.MessageHandler;
import com.jallelor.bluegogo.libcommon.jsbridge.ResponseCallback;
import com.jallelor.bluegogo.libcommon.net.request.RequestCallback;
import com.jallelor.bluegogo.libcommon.net.request.RequestManager;
import com.jallelor.bluegogo.libcommon.utils.EncodeUtils;
import com.jallelor.bluegogo.libcommon.utils.AppLogger;
import com.jallelor.bluegogo.libcommon.utils.ToastUtils;
import com.jallelor.bluegogo.libcommon.widget.BGTitleBar;
import com.jallelor.bluegogo.module.main.activity.BGMapUnlockActivity;
import com.jallelor.bluegogo.module.user.wallet.activity.BGWalletCardDetailActivity;
import com.jallelor.bluegogo.module.user.wallet.request.BuyCardRequest;
import com.jallelor.bluegogo.module.user.wallet.request.QueryPayResultRequest;
import com.jallelor.bluegogo.popup.PayChannelPopupWindow;
import com.jallelor.bluegogo.popup.SharePopupWindow;
import com.jallelor.bluegogo.analytics.EventTracker;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Acts as its own listener for pay results, pay-channel choice, share-target choice and title-bar
 * clicks, so each popup and the title bar call back into the methods below.
 */
public class BGWebPageActivity extends BGBaseActivity implements PayCallback,
        PayChannelPopupWindow.OnPayChannelSelectedListener, SharePopupWindow.OnShareTargetSelectedListener,
        BGTitleBar.OnTitleItemActionListener {
    private BridgeWebView webView;
    private ProgressBar progressBar;
    /**
     * Two separate share popups are kept because the invite one gets its own listener that calls
     * invite instead of share.
     */
    private SharePopupWindow sharePopup, invitePopup;
    private PayChannelPopupWindow payPopup;
    private BGTitleBar titleBar;
    private LinearLayout errorLayout;
    private TextView retryText;
    /**
     * pageTitle is the last non-empty title reported by the page, used as the fallback share
     * title; batchId is set by the buyCard handler, sent with the order request and compared in
     * onResume.
     */
    private String pageTitle, batchId;
    /**
     * Replaced as a whole by the share and inviteFriend handlers and by the onShare reply, then
     * read when the user picks a share target, so whichever of these wrote last decides what is
     * shared.
     */
    private Map<String, String> shareParams = new HashMap<>();
    /**
     * At most one timer runs at a time, because startPayTimer cancels any previous one before
     * creating a new one.
     */
    private CountDownTimer payTimer;
    /**
     * Counts timer ticks only for the log line; it returns to 0 whenever a running timer is
     * cancelled.
     */
    private int retryCount = 0;
    /**
     * Set once this instance has launched a payment itself; after that, onResume leaves polling to
     * the timer started in onPayLaunched.
     */
    private boolean payInProgress = false;
    /**
     * Order id from the order response, handed to the timer when the payment is launched.
     */
    private String orderId;

    /**
     * Shows a loading message, creates the order for the chosen channel and the batchId from the
     * page, and launches payment when the response arrives. The request is sent with this
     * activity's hashCode as its tag.
     */
    private void requestPayOrder(final int payChannelType) {
        showLoading(this, "正在支付中");
        BuyCardRequest request = new BuyCardRequest(payChannelType, batchId);
        request.setCallback(new RequestCallback() {
            @Override
            public void onFailure(int code, String errorMsg) {
                super.onFailure(code, errorMsg);
                dismissLoading();
                // Each failure code is handled differently: 3501 shows the server message in a
                // dialog, 1029 starts polling with the order id PayManager already holds instead
                // of the field, and 3508 shows a toast and closes the page. Other codes only
                // dismiss the loading message.
                if (code == 3501) {
                    BGCommonDialogActivity.show(BGWebPageActivity.this, null, errorMsg, "知道了", false);
                } else if (code == 1029) {
                    startPayTimer(BGWebPageActivity.this, PayManager.getInstance().getOrderId());
                } else if (code == 3508) {
                    ToastUtils.showLong(errorMsg);
                    finish();
                }
            }

            @Override
            public void onMapSuccess(Map<String, String> response) {
                super.handleMapResult(response);

                // charge stays null when the response is null and is passed to PayManager as is.
                String charge = null;
                if (response != null) {
                    charge = response.get("charge");

                    orderId = response.get("orderId");
                }
                // Channels 0 and 4 make the same two calls; any other value creates the order but
                // launches nothing. setPayState runs after pay and records orderId and batchId, so
                // onKeyDown and onResume can see that a payment is under way.
                switch (payChannelType) {
                    case 0:
                        PayManager.getInstance().pay(BGWebPageActivity.this, charge, BGWebPageActivity.this);
                        PayManager.getInstance().setPayState(true, orderId, batchId);
                        break;
                    case 4:
                        PayManager.getInstance().pay((Context) BGWebPageActivity.this, charge, (PayCallback) BGWebPageActivity.this);
                        PayManager.getInstance().setPayState(true, orderId, batchId);
                        break;
                    default:
                        break;
                }

            }
        });
        RequestManager.send(request, String.valueOf(hashCode()));
    }

    /**
     * Static entry point. The showShare extra is read in loadUrlFromIntent, where it defaults to
     * true if absent.
     */
    public static void open(Context context, String url, boolean showShareBtn) {
        Intent intent = new Intent(context, BGWebPageActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("showShare", showShareBtn);
        context.startActivity(intent);
    }

    /**
     * Runs on each timer tick with the same chargeId. It replaces any current loading message with
     * the result-query one before sending.
     */
    private void queryPayResult(String chargeId) {
        dismissLoading();
        showLoading(this, "正在获取支付结果");
        QueryPayResultRequest r = new QueryPayResultRequest(chargeId);
        r.setCallback(new RequestCallback() {
            @Override
            public void onFailure(int code, String errorMsg) {
                super.onFailure(code, errorMsg);
                // Only code 3503 is logged; the timer keeps running, so a failed query is sent
                // again on the next tick until onFinish.
                if (code == 3503) {
                    AppLogger.log(errorMsg);
                }
            }

            @Override
            public void onSuccess(BGBaseBean response, Map<String, ?> map) {
                super.onSuccess(response, map);
                // The timer is cancelled first so no later tick sends another query after a result
                // has arrived; the pay state is then cleared.
                cancelPayTimer();
                dismissLoading();

                PayManager.getInstance().setPayState(false, null, null);
                // The value is read through Number so any numeric type works, for example 1.0
                // becomes 1; a missing key defaults to 1.
                int userStatus = map.containsKey("hasActiveCard") ? ((Number) map.get("hasActiveCard")).intValue() : 1;
                // The page finishes before the card detail screen opens, so back from that screen
                // does not return here.
                finish();
                BGWalletCardDetailActivity.startWithDialog(BGWebPageActivity.this, 0, response, true, userStatus);
            }
        });
        RequestManager.send(r, String.valueOf(hashCode()));
    }

    /**
     * Must run before bindListeners, which attaches listeners to the popups and views created
     * here.
     */
    private void initViews() {
        // 分享弹窗
        sharePopup = new SharePopupWindow(this);
        // 邀请好友弹窗
        invitePopup = new SharePopupWindow(this);
        // 充值弹窗
        payPopup = new PayChannelPopupWindow(this, "rechargePayConfig", "cof_recharge_id");

        // 标题栏
        titleBar = (BGTitleBar) findViewById(R.id.title_bar);
        titleBar.setDividerVisible(true);
        // Left button 1 is back; left button 2 (close) is shown or hidden later in
        // onProgressChanged.
        titleBar.setItem("ID_LEFT_BTN_1", View.VISIBLE, null, R.drawable.common_titlebar_back);

        webView = (BridgeWebView) findViewById(R.id.webView_content);
        progressBar = (ProgressBar) findViewById(R.id.pb_progress);
        // 出错布局
        errorLayout = (LinearLayout) findViewById(R.id.ll_error);
        // 重试按钮
        retryText = (TextView) findViewById(R.id.tv_common_error_retry);
    }

    /**
     * Connects popups, title bar and WebView callbacks, and registers every named handler the page
     * script can call.
     */
    private void bindListeners() {
        sharePopup.setOnShareTargetSelectedListener(this);
        // Invite targets map to invite with 0, 1 or no number, in the same pattern as
        // onShareTargetSelected uses for share.
        invitePopup.setOnShareTargetSelectedListener(new SharePopupWindow.OnShareTargetSelectedListener() {
            @Override
            public void onShareTargetSelected(String event) {
                switch (event) {
                    case "ID_MOMENTS":
                        invitePopup.dismiss();
                        ServiceManager.getInstance().invite(BGWebPageActivity.this, 0);
                        break;
                    case "ID_FRIENDS":
                        invitePopup.dismiss();
                        ServiceManager.getInstance().invite(BGWebPageActivity.this, 1);
                        break;
                    case "ID_WEIBO":
                        invitePopup.dismiss();
                        ServiceManager.getInstance().invite(BGWebPageActivity.this);
                        break;
                }
            }
        });
        payPopup.setOnPayChannelSelectedListener(this);
        titleBar.setOnTitleItemActionListener(this);
        // Download links are not fetched in the page; the URL goes to an ACTION_VIEW intent for
        // another app to handle.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Below 100 the bar shows the progress; at 100 it hides and the close button
                // appears only when there is history, so a single-page visit shows only back.
                if (newProgress != 100) {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                } else {
                    progressBar.setVisibility(View.GONE);
                    if (webView.canGoBack()) {
                        titleBar.setItem("ID_LEFT_BTN_2", View.VISIBLE, null, R.drawable.common_close);
                    } else {
                        titleBar.setItem("ID_LEFT_BTN_2", View.GONE, null, R.drawable.common_close);
                    }
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Empty titles are ignored, so the bar keeps the previous title.
                if (webView != null && !TextUtils.isEmpty(title)) {
                    pageTitle = title;
                    titleBar.setItem("ID_TITLE", View.VISIBLE, title, -1);
                }
            }
        });
        webView.setUrlInterceptDelegate(new BridgeWebView.UrlInterceptDelegate() {
            @Override
            public boolean shouldIntercept(String url) {
                boolean isIntercept = false;
                // URLs starting with bgginternal go to OpenUrlHandler and are not loaded; every
                // other URL returns false and loads normally.
                if (url.startsWith("bgginternal")) {
                    OpenUrlHandler.handle(url, BGWebPageActivity.this);
                    isIntercept = true;
                }
                return isIntercept;
            }
        });
        webView.setErrorDelegate(new BridgeWebView.ErrorDelegate() {
            @Override
            public void onError(final String url) {
                // The retry listener is rebound on each error so a click reloads the most recent
                // failing URL.
                errorLayout.setVisibility(View.VISIBLE);
                retryText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        errorLayout.setVisibility(View.GONE);
                        // 出错页面,点击时重新加载url
                        webView.loadUrl(url);
                    }
                });
            }
        });
        // Handler msg from js
        webView.registerHandler("share", new MessageHandler() {
            @Override
            public void handle(String data, ResponseCallback responseCallback) {
                try {
                    Gson gson = new Gson();
                    // The message body is parsed as a string map into shareParams; any parse or
                    // lookup failure is caught and printed, and then no reply is sent.
                    shareParams = gson.fromJson(data, new TypeToken<Map<String, String>>() {
                        // 防止泛型擦除
                    }.getType());
                    // Type "0" opens the share picker, while "1", "2" and "3" share directly; note
                    // that "1" passes 1 and "2" passes 0. A message without a type gets a code -1
                    // reply, though shareParams has already been replaced.
                    if (shareParams.containsKey("type")) {
                        switch (shareParams.get("type")) {
                            case "0":
                                sharePopup.showAtLocation((View) titleBar.getParent(), Gravity.BOTTOM, 0, 0);
                                break;
                            case "1":
                                ServiceManager.getInstance().share(BGWebPageActivity.this, 1, shareParams, null);
                                break;
                            case "2":
                                ServiceManager.getInstance().share(BGWebPageActivity.this, 0, shareParams, null);
                                break;
                            case "3":
                                ServiceManager.getInstance().share(BGWebPageActivity.this, shareParams, null);
                                break;
                            default:
                                break;
                        }
                    } else {
                        Map<String, Object> resultData = new HashMap<>();
                        resultData.put("code", -1);
                        resultData.put("msg", "参数错误");
                        responseCallback.onCallback(new JSONObject(resultData).toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Handler msg from js
        webView.registerHandler("inviteFriend", new MessageHandler() {
            @Override
            public void handle(String data, ResponseCallback responseCallback) {
                try {
                    Gson gson = new Gson();
                    shareParams = gson.fromJson(data, new TypeToken<Map<String, String>>() {
                        // 防止泛型擦除
                    }.getType());
                    // Same scheme as the share handler but calling invite: "0" opens the invite
                    // picker, "1" passes 1, "2" passes 0 and "3" uses the form with no number.
                    if (shareParams.containsKey("type")) {
                        switch (shareParams.get("type")) {
                            case "0":
                                invitePopup.showAtLocation((View) titleBar.getParent(), Gravity.BOTTOM, 0, 0);
                                break;
                            case "1":
                                ServiceManager.getInstance().invite(BGWebPageActivity.this, 1);
                                break;
                            case "2":
                                ServiceManager.getInstance().invite(BGWebPageActivity.this, 0);
                                break;
                            case "3":
                                ServiceManager.getInstance().invite(BGWebPageActivity.this);
                                break;
                            default:
                                break;
                        }
                    } else {
                        Map<String, Object> resultData = new HashMap<>();
                        resultData.put("code", -1);
                        resultData.put("msg", "参数错误");
                        responseCallback.onCallback(new JSONObject(resultData).toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Handler msg from js
        webView.registerHandler("hideShareButton", new MessageHandler() {
            @Override
            public void handle(String data, ResponseCallback responseCallback) {
                // Hides the title bar's share text; the message body is not used and no reply is
                // sent.
                titleBar.setItem("ID_RIGHT_TEXT", View.GONE, "分享", -1);
            }
        });
        // Handler msg from js
        webView.registerHandler("buyCard", new MessageHandler() {
            @Override
            public void handle(String data, ResponseCallback responseCallback) {
                try {
                    Gson gson = new Gson();
                    Map<String, String> params = gson.fromJson(data, new TypeToken<Map<String, String>>() {
                        // 防止泛型擦除
                    }.getType());
                    // A non-empty batchId is required and is stored before the channel popup
                    // opens, because requestPayOrder reads it after the user chooses a channel.
                    if (params.containsKey("batchId") && !TextUtils.isEmpty(params.get("batchId"))) {
                        batchId = params.get("batchId");
                        payPopup.showAtLocation(titleBar, Gravity.BOTTOM, 0, 0);
                    } else {
                        Map<String, Object> resultData = new HashMap<>();
                        resultData.put("code", -1);
                        resultData.put("msg", "参数错误");
                        responseCallback.onCallback(new JSONObject(resultData).toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Handler msg from js
        webView.registerHandler("userInfo", new MessageHandler() {
            @Override
            public void handle(String data, ResponseCallback responseCallback) {
                // Pages from other hosts get the signed-out answer.
                if (TextUtils.isEmpty(UserManager.getInstance().getUserInfo().getToken())
                        || !TextUtils.equals(Uri.parse(webView.getUrl()).getHost(), Uri.parse(NetConfig.clientSecret).getHost())) {
                    // The signed-out reply keeps all six keys with empty strings, so the page gets
                    // the same fields in both cases.
                    Map<String, Object> dataMap = new HashMap<>();
                    dataMap.put("mobile", "");
                    dataMap.put("t", "");
                    dataMap.put("nick", "");
                    dataMap.put("gender", "");
                    dataMap.put("avatarImg", "");
                    dataMap.put("ticket", "");
                    responseCallback.onCallback(new JSONObject(dataMap).toString());
                } else {
                    BGUserInfoBean userInfoBean = (BGUserInfoBean) UserManager.getInstance().getUserInfo();
                    Map<String, Object> dataMap = new HashMap<>();
                    dataMap.put("mobile", userInfoBean.getMobile());
                    // The token is passed through EncodeUtils.encode, not sent as stored.
                    dataMap.put("t", EncodeUtils.encode(userInfoBean.getToken()));
                    dataMap.put("nick", userInfoBean.getNick());
                    dataMap.put("gender", userInfoBean.getGender());
                    dataMap.put("avatarImg", userInfoBean.getAvatarImg());
                    dataMap.put("ticket", userInfoBean.getTicket());
                    responseCallback.onCallback(new JSONObject(dataMap).toString());
                }
            }
        });

        // 扫码开锁
        webView.registerHandler("startScan", new MessageHandler() {
            @Override
            public void handle(String data, ResponseCallback responseCallback) {
                // Ignores the message body and sends no reply.
                BGMapUnlockActivity.startBare(BGWebPageActivity.this);
            }
        });
    }

    /**
     * Trims the URL from the intent; a null or blank URL shows a toast and the activity stays open
     * with nothing loaded.
     */
    private void loadUrlFromIntent() {
        String url = getIntent().getStringExtra("url");
        if (url != null) {
            url = url.trim();
        }
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        } else {
            ToastUtils.show("网页地址出错");
        }
        // 设置是否显示"分享"
        if (getIntent().getBooleanExtra("showShare", true)) {
            titleBar.setItem("ID_RIGHT_TEXT", View.VISIBLE, "分享", -1);
        } else {
            titleBar.setItem("ID_RIGHT_TEXT", View.GONE, "分享", -1);
        }
    }

    /**
     * Does nothing when no timer is running; retryCount is reset only when a timer is actually
     * cancelled.
     */
    private void cancelPayTimer() {
        if (payTimer != null) {
            payTimer.cancel();
            payTimer = null;
            retryCount = 0;
        }
    }

    @Override
    public void onTitleItemAction(View view, String titleItemKey, String id, String tag) {
        // Left button 1 goes back in page history and closes only at the first page; left button 2
        // always closes.
        switch (id) {
            case "ID_LEFT_BTN_1":
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
                break;
            case "ID_LEFT_BTN_2":
                finish();
                break;
            case "ID_RIGHT_TEXT":
                // Asks the page for share data. If the reply has code "9999" or "9998", the page
                // title and current URL are used instead; for example, a reply of only code 9999
                // gives title and text from pageTitle and link from webView.getUrl(). Any other
                // reply map is used as is.
                webView.sendMessage("onShare", "", new ResponseCallback() {
                    @Override
                    public void onCallback(String data) {
                        try {
                            Gson gson = new Gson();
                            Map<String, String> params = gson.fromJson(data, new TypeToken<Map<String, String>>() {
                                // 防止泛型擦除
                            }.getType());
                            if (params.containsKey("code") && (params.get("code").equals("9999") || params.get("code").equals("9998"))) {
                                // Cleared first so no keys left from an earlier share or invite
                                // message are shared with the fallback values.
                                shareParams.clear();
                                shareParams.put("title", pageTitle);
                                shareParams.put("text", pageTitle);
                                shareParams.put("link", webView.getUrl());
                            } else {
                                shareParams = params;
                            }
                            sharePopup.showAtLocation((View) titleBar.getParent(), Gravity.BOTTOM, 0, 0);
                            // Logs a tracking event carrying the link that will be shared.
                            HashMap params1 = new HashMap();
                            params1.put("url", shareParams.get("link"));
                            EventTracker.trackEvent("客户端H5页", "分享", params1);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                break;
        }
    }

    @Override
    public void onPayChannelSelected(String event) {
        // The first event pays on channel 0 at once; the second pays on channel 4 only if the
        // required app is installed and supports the API, otherwise a dialog appears and the
        // channel popup stays open.
        switch (event) {
            case "alipay":
                payPopup.dismiss();
                requestPayOrder(0);
                break;
            case "weixin":
                if (ServiceManager.getInstance().wxApi.isWXAppInstalled()
                        && ServiceManager.getInstance().wxApi.isWXAppSupportAPI()) {
                    payPopup.dismiss();
                    requestPayOrder(4);
                } else {
                    BGCommonDialogActivity.show(this, null, "尚未安装微信", "知道了", false);
                }
                break;
        }
    }

    @Override
    public void onShareTargetSelected(String event) {
        switch (event) {
            case "ID_MOMENTS":
                sharePopup.dismiss();
                ServiceManager.getInstance().share(this, 0, shareParams, null);
                break;
            case "ID_FRIENDS":
                sharePopup.dismiss();
                ServiceManager.getInstance().share(this, 1, shareParams, null);
                break;
            case "ID_WEIBO":
                sharePopup.dismiss();
                ServiceManager.getInstance().share(this, shareParams, null);
                break;
        }
    }

    /**
     * Clears loading and the pay state; no polling timer is started.
     */
    @Override
    public void onPayFailed() {
        dismissLoading();
        PayManager.getInstance().setPayState(false, null, null);
    }

    /**
     * 10秒间隔查询支付结果，1分钟后取消
     */
    public synchronized void startPayTimer(final Activity activity, final String chargeId) {
        cancelPayTimer();
        if (!TextUtils.isEmpty(chargeId)) {
            payTimer = new CountDownTimer(60 * 1000, 10 * 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // The post-increment logs 0, 1, 2 and so on, one value per tick.
                    AppLogger.log(BGWalletCardDetailActivity.class.getName(), "CountDownTimer count: " + ((retryCount++)));
                    queryPayResult(chargeId);
                }

                @Override
                public void onFinish() {
                    dismissLoading();
                    // The dialog uses the activity passed in, then the timer and the pay state are
                    // cleared.
                    BGCommonDialogActivity.show(activity, null, "未获取到支付结果，如已支付请耐心等待片刻，如未支付，请重新支付", "知道了", false);
                    cancelPayTimer();
                    PayManager.getInstance().setPayState(false, null, null);
                }
            }.start();
        }
    }

    @Override
    public void onPayLaunched() {
        payInProgress = true;
        startPayTimer(this, orderId);
    }

    @Override
    public void onPayCancelled() {
        // Like onPayFailed, only clears loading and the pay state.
        dismissLoading();
        PayManager.getInstance().setPayState(false, null, null);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters: views must exist before listeners are bound, and handlers are
        // registered before the first URL loads.
        setContentView(R.layout.activity_web);
        initViews();
        bindListeners();
        loadUrlFromIntent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the timer stops ticks from querying and showing dialogs after the activity is
        // gone.
        cancelPayTimer();

        webView.removeAllViews();
        webView.destroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While PayManager reports a payment, every key returns false without reaching super, so
        // back cannot close the page. Other keys go to super; back goes through page history first
        // and reaches super only at the first page.
        if (keyCode != KeyEvent.KEYCODE_BACK || PayManager.getInstance().isPaying()) {
            if (PayManager.getInstance().isPaying()) {
                return false;
            } else {
                if (super.onKeyDown(keyCode, event)) {
                    return true;
                } else {
                    return false;
                }
            }
        } else {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                if (super.onKeyDown(keyCode, event)) {
                    return true;
                } else {
                    return false;
                }
            }
            return true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs only when this instance did not launch the payment itself. If a payment for the
        // same batchId is pending, polling resumes with PayManager's order id; a pending payment
        // for a different batch, or a null batchId here, has its state cleared.
        if (!payInProgress) {
            if (PayManager.getInstance().isPaying()) {
                if (PayManager.getInstance().getBatchId().equals(batchId)) {
                    startPayTimer(this, PayManager.getInstance().getOrderId());
                } else {
                    PayManager.getInstance().setPayState(false, null, null);
                }
            }
        }
    }
}
