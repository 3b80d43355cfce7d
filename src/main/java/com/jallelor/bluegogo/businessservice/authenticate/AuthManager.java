/*
 * Singleton that drives deposit payment and routes users by auth status. startPay asks the server
 * for a charge and launches Pingpp or WeChat payment. On a reported success, or server code 1029,
 * startCountdown polls the wallet through queryPayResult every 10 seconds for up to 60 seconds,
 * until the deposit status is 1. A confirmed payment finishes deposit screens or notifies the
 * registered AuthCallback and marks the cached user as paid; a timeout shows an explanatory dialog
 * instead. The loading overlay, timer, tick count, last status and callback live on the single
 * instance, and the paying flag is saved through PrefsUtil under "payState".
 */
package com.jallelor.bluegogo.businessservice.authenticate;

import android.app.Activity;
import android.content.Intent;
import android.os.CountDownTimer;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.jallelor.bluegogo.ApplicationCn;
import com.jallelor.bluegogo.account.request.AuthStatusRequest;
import com.jallelor.bluegogo.account.request.DepositRequest;
import com.jallelor.bluegogo.account.request.WalletRequest;
import com.jallelor.bluegogo.activity.BGUserWalletDepositActivity;
import com.jallelor.bluegogo.activity.base.LoadingActivity;
import com.jallelor.bluegogo.bean.BGAuthStatusBean;
import com.jallelor.bluegogo.bean.BGWalletInfoBean;
import com.jallelor.bluegogo.businessservice.authenticate.internal.BGAuthActivity;
import com.jallelor.bluegogo.businessservice.payment.PayService;
import com.jallelor.bluegogo.libcommon.activity.dialog.BGCommonDialogActivity;
import com.jallelor.bluegogo.libcommon.bean.BGBaseBean;
import com.jallelor.bluegogo.libcommon.bean.BGUserInfoBean;
import com.jallelor.bluegogo.libcommon.business.user.UserInfoManager;
import com.jallelor.bluegogo.libcommon.network.request.ApiCallback;
import com.jallelor.bluegogo.libcommon.network.request.ApiRequest;
import com.jallelor.bluegogo.libcommon.utils.AppLogger;
import com.jallelor.bluegogo.libcommon.utils.PrefsUtil;
import com.jallelor.bluegogo.libcommon.utils.ToastUtils;
import com.jallelor.bluegogo.module.user.wallet.activity.BGWalletDepositActivity;
import com.jallelor.bluegogo.widget.LoadingOverlay;
import com.pingplusplus.android.Pingpp;

import java.util.Map;

public class AuthManager {
  /**
   * The status may be null if the server's codes match no case and no earlier call has set one.
   */
  public interface StatusCallback {
    void onStatusResult(String status);
  }

  public interface AuthCallback {
    void onDepositPaid();
  }

  private static AuthManager instance;

  private AuthCallback callback;

  private LoadingOverlay loadingDialog;
  private CountDownTimer countDownTimer;
  /**
   * Kept as a field rather than a local, so codes matching no case leave the previous value in
   * place, and onError reports whatever the last successful call set.
   */
  private String status;

  public static synchronized AuthManager getInstance() {
    if (instance == null) {
      instance = new AuthManager();
    }
    return instance;
  }

  private AuthManager() {
  }

  /**
   * The force status set here makes queryPayResult send 1 to the wallet request later.
   */
  private void launchPingxxPay(Activity activity, String chargeJson) {
    setPayState(true);
    PayService.getInstance().setForceStatus(true);
    Pingpp.createPayment(activity, chargeJson);
    AppLogger.log("requestPingxxPay");
  }

  private void queryPayResult(final Activity activity, final String clsname) {
    showLoadingDialog(activity, "获取支付结果");
    // Sends 1 when the last payment went through Pingpp (PayService force status), otherwise 0.
    int fromActivity = PayService.getInstance().isForceStatus() ? 1 : 0;
    WalletRequest getWalletRequest = new WalletRequest(fromActivity);
    getWalletRequest.setCallback(new ApiCallback() {
      @Override public void onError(int code, String errorMessage) {
        super.onError(code, errorMessage);
      }

      @Override public void onBeanResult(BGBaseBean bean) {
        super.onBeanResult(bean);
        BGWalletInfoBean walletInfoBean = (BGWalletInfoBean) bean;
        // Any other deposit status does nothing, so the overlay stays up and the next timer tick
        // queries again. onError only calls super, so polling also continues after errors.
        if (walletInfoBean.getDepositStatus() == 1) {
          dismissDialog();
          setPayState(false);
          cancelCountdown();
          // The caller class decides the follow-up: a deposit screen is finished, and the auth
          // screen is told through the registered callback.
          if (clsname.equals(BGUserWalletDepositActivity.class.getName())
              || clsname.equals(BGWalletDepositActivity.class.getName())) {
            activity.finish();
          } else if (clsname.equals(BGAuthActivity.class.getName()) && callback != null) {
            callback.onDepositPaid();
          }
          BGUserInfoBean userInfo = UserInfoManager.getInstance().getUserInfo();
          userInfo.setDepositStatus(1);
          UserInfoManager.getInstance().updateUserInfo(userInfo);
          ToastUtils.show("支付成功");
        }
      }
    });
    ApiRequest.request(getWalletRequest);
  }

  /**
   * Used only for the tick log; reset to 0 by cancelCountdown.
   */
  private int tickCount = 0;

  private void cancelCountdown() {
    if (countDownTimer != null) {
      countDownTimer.cancel();
      countDownTimer = null;
      tickCount = 0;
    }
  }

  /**
   * One overlay is reused for the singleton's lifetime and shown again on whichever activity is
   * passed in.
   */
  private void showLoadingDialog(Activity activity, String text) {
    if (loadingDialog == null) {
      loadingDialog = new LoadingOverlay();
      loadingDialog.showFullScreen(activity, text);
    } else {
      loadingDialog.showFullScreen(activity, text);
    }
  }

  public void startPay(final Activity activity, final int payType) {
    showLoadingDialog(activity, "支付中");
    DepositRequest depositRequest = new DepositRequest(payType);
    depositRequest.setCallback(new ApiCallback() {
      @Override public void onStringMapResult(Map<String, String> modelMap) {
        super.onStringMapResult(modelMap);
        final String chargeJson = modelMap.get("charge");

        // A missing or empty charge does nothing further, and the "支付中" overlay stays shown.
        if (!TextUtils.isEmpty(chargeJson)) {
          // Types 0 and 1 both go through Pingpp. Type 4 sets PayService.paySource from the
          // calling activity (1 for BGUserWalletDepositActivity, 2 for BGAuthActivity) and uses
          // startWechatPay. Any other type is ignored.
          switch (payType) {
            case 0:
              launchPingxxPay(activity, chargeJson);
              break;
            case 1:
              launchPingxxPay(activity, chargeJson);
              break;
            case 4:
              if (activity.getClass().getName().equals(BGUserWalletDepositActivity.class.getName())) {
                PayService.paySource = 1;
              } else if (activity.getClass().getName().equals(BGAuthActivity.class.getName())) {
                PayService.paySource = 2;
              }
              setPayState(true);
              PayService.getInstance().startWechatPay(activity, null, chargeJson);
              break;
            default:
              break;
          }
        }
      }

      @Override public void onError(int code, String errorMessage) {
        super.onError(code, errorMessage);
        dismissDialog();
        AppLogger.log("onFailure: " + errorMessage);
        // Code 1029 starts the same polling as a paid result, using the calling activity's class
        // name to choose the follow-up.
        if (code == 1029) {
          startCountdown(activity, activity.getClass().getName());
        }
      }
    });
    ApiRequest.request(depositRequest);
  }

  /**
   * A "success" result is not trusted alone: it starts wallet polling. The three failure outcomes
   * clear the overlay and the paying flag and show a toast. Any other value leaves everything as
   * it is.
   */
  public void handlePayResult(Activity activity, Intent data, String activityClsName) {
    String result = data.getExtras().getString("pay_result");
    String errorMsg = data.getExtras().getString("error_msg");
    AppLogger.log("onActivityResult", "result: " + result);
    AppLogger.log("onActivityResult", "errorMsg: " + errorMsg);
    if (result.equals("success")) {
      startCountdown(activity, activityClsName);
    } else if (result.equals("fail")) {
      dismissDialog();
      setPayState(false);
      ToastUtils.show("支付失败");
    } else if (result.equals("cancel")) {
      dismissDialog();
      setPayState(false);
      ToastUtils.show("支付取消");
    } else if (result.equals("invalid")) { // 微信未安装
      dismissDialog();
      setPayState(false);
      ToastUtils.show("未安装微信客户端");
    }
  }

  /**
   * Synchronized, and it cancels any running timer first, so only one poll loop runs at a time.
   * With 60 000 ms total and a 10 000 ms interval, the wallet is queried roughly every 10 seconds
   * until onFinish fires after about a minute.
   */
  public synchronized void startCountdown(final Activity activity, final String activityClsName) {
    cancelCountdown();
    countDownTimer = new CountDownTimer(60 * 1000L, 10 * 1000L) {
      // Timeout path: the paying flag and overlay are cleared, a dialog opens with request code
      // 987, and the timer and tick count are reset.
      @Override public void onFinish() {
        setPayState(false);
        dismissDialog();
        BGCommonDialogActivity.startDialog(activity, null, "未获取到支付结果，如已支付请耐心等待片刻，如未支付，请重新支付",
            "知道了", null, null, 987);
        cancelCountdown();
      }

      @Override public void onTick(long millisUntilFinished) {
        // Goes through getInstance, which is this same singleton, so the shared overlay and
        // callback are used.
        AuthManager.getInstance().queryPayResult(activity, activityClsName);
        AppLogger.log("BGAuthManager", "CountDownTimer count---" + tickCount++);
      }
    }.start();
  }

  public void fetchAuthStatus(final LoadingActivity activity,
      final StatusCallback statusCallback) {
    AuthStatusRequest statusRequest = new AuthStatusRequest(0);
    statusRequest.setCallback(new ApiCallback() {
      @Override public void onBeanResult(BGBaseBean bean) {
        BGAuthStatusBean authStatus = (BGAuthStatusBean) bean;
        // With no deposit paid, auth status 1 yields STATUS_UNPAY_ONLY and anything else yields
        // STATUS_UNPAY_UNAUTH. With a deposit, auth 0, 1, 3 and 4 map to their own statuses; for
        // example, deposit 1 with auth 3 gives STATUS_UNAUTH_REVIEWING, which opens
        // BGAuthActivity.launch.
        if (authStatus.getDepositStatus() == 0) {
          // 未缴押金
          if (authStatus.getAuthStatus() != 1) {
            status = "STATUS_UNPAY_UNAUTH";
          } else {
            status = "STATUS_UNPAY_ONLY";
          }
        } else {
          switch (authStatus.getAuthStatus()) {
            case 0:
              status = "STATUS_UNAUTH_INPUT";
              break;
            case 1:
              status = "STATUS_SUCCESS";
              break;
            case 3:
              status = "STATUS_UNAUTH_REVIEWING";
              break;
            case 4:
              status = "STATUS_UNAUTH_REPHOTOGRAPH";
              break;
            default:
              break;
          }
        }

        // Switching on a null String would throw, so null is turned into "" and falls to default.
        switch (status == null ? "" : status) {
          case "STATUS_UNPAY_UNAUTH":
          case "STATUS_UNAUTH_INPUT":
            BGAuthActivity.launchWithDeposit(activity, status, authStatus.getDepositPayable());
            break;
          case "STATUS_UNPAY_ONLY":
            BGUserWalletDepositActivity.start(activity, authStatus.getDepositStatus(),
                authStatus.getDepositPayable(), authStatus.getDepositPaid());
            break;
          case "STATUS_UNAUTH_REVIEWING":
            BGAuthActivity.launch(activity, status);
            break;
          case "STATUS_UNAUTH_REPHOTOGRAPH":
            BGAuthActivity.launchWithReason(activity, status, authStatus.getReason());
            break;
          case "STATUS_SUCCESS":
            // Tells local receivers of this action that authentication is complete, since no
            // screen needs launching.
            Intent finishIntent =
                new Intent("com.jallelor.bluegogo.businessservice.authenticate.close");
            LocalBroadcastManager.getInstance(ApplicationCn.getInstance()).sendBroadcast(finishIntent);
            break;
          default:
            break;
        }
        if (statusCallback != null) {
          statusCallback.onStatusResult(status);
        }
      }

      // Reports the last stored status, which may be stale or null, and sends the same close
      // broadcast as the success case.
      @Override public void onError(int code, String errorMessage) {
        if (statusCallback != null) {
          statusCallback.onStatusResult(status);
        }

        Intent finishIntent =
            new Intent("com.jallelor.bluegogo.businessservice.authenticate.close");
        LocalBroadcastManager.getInstance(ApplicationCn.getInstance()).sendBroadcast(finishIntent);
      }
    });

    ApiRequest.request(statusRequest);
  }

  public void setCallback(AuthCallback callback) {
    this.callback = callback;
  }

  /**
   * Saved through PrefsUtil rather than a field, so isPaying reads it back from the application's
   * preferences.
   */
  public void setPayState(boolean isPaying) {
    PrefsUtil.putBoolean(ApplicationCn.getInstance(), "payState", isPaying);
  }

  public void dismissDialog() {
    if (loadingDialog != null) {
      loadingDialog.dismiss();
    }
  }

  public boolean isPaying() {
    return PrefsUtil.getBoolean(ApplicationCn.getInstance(), "payState");
  }
}
