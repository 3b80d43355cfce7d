/*
 * A singleton presenter runs the phone-number sign-in flow inside a BGDialogActivity, switching
 * between two views and tracking its step in a static state code. launchDialog starts the activity
 * with a random UUID. When a broadcast brings the same UUID back to UuidReceiver, the presenter
 * moves to phone entry and registers itself as the dialog's content. From phone entry, a
 * registered number goes to password login, while a new number goes to verification-code entry. A
 * verified code leads to a password screen for registration or reset. Each submit hashes the
 * input, sends the matching request and, on success, stores the user, closes the dialog, notifies
 * the listener and broadcasts locally. close clears the flow so it can be launched again.
 */
package com.jallelor.bluegogo.businessservice.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;

import com.jallelor.bluegogo.ApplicationCn;
import com.jallelor.bluegogo.activity.BGWebPageActivity;
import com.jallelor.bluegogo.activity.dialog.BGDialogActivity;
import com.jallelor.bluegogo.account.request.ForgotPasswordLoginRequest;
import com.jallelor.bluegogo.account.request.LoginRequest;
import com.jallelor.bluegogo.account.request.RegisterRequest;
import com.jallelor.bluegogo.account.request.SendVerifyCodeRequest;
import com.jallelor.bluegogo.account.request.CheckMobileRequest;
import com.jallelor.bluegogo.account.request.CheckVerifyCodeRequest;
import com.jallelor.bluegogo.analytics.EventTracker;
import com.jallelor.bluegogo.libcommon.business.user.UserInfoManager;
import com.jallelor.bluegogo.libcommon.bean.BGBaseBean;
import com.jallelor.bluegogo.libcommon.bean.BGUserInfoBean;
import com.jallelor.bluegogo.libcommon.config.NetConfig;
import com.jallelor.bluegogo.libcommon.network.request.ApiCallback;
import com.jallelor.bluegogo.libcommon.network.request.ApiRequest;
import com.jallelor.bluegogo.libcommon.utils.AppLogger;
import com.jallelor.bluegogo.libcommon.utils.DeviceUtils;
import com.jallelor.bluegogo.libcommon.utils.Md5Util;
import com.jallelor.bluegogo.libcommon.utils.TextUtil;
import com.jallelor.bluegogo.libcommon.utils.ToastUtils;
import com.jallelor.bluegogo.widget.LoadingOverlay;
import com.jallelor.bluegogo.widget.view.LoginInputView;
import com.jallelor.bluegogo.widget.view.VerifyCodeView;

import java.util.Map;
import java.util.UUID;

public class LoginPresenter implements BGDialogActivity.DialogContent, LoginInputView.Listener, VerifyCodeView.Listener {

    /**
     * Created lazily by getInstance; UuidReceiver and every callback reach the same object through
     * it.
     */
    public static LoginPresenter instance;
    private static final String TAG = LoginPresenter.class.getName();
    /**
     * Step code shared by all callbacks, as the code sets it: 0 after close, 1 phone entry, 2
     * registration code entry, 3 registration password, 4 reset password, 5 reset code entry, 6
     * password login. Each error callback writes back the step it came from, so the same button
     * retries it.
     */
    private static int state;
    /**
     * Current input with spaces removed. It is replaced by its MD5 hex just before an account
     * request and restored from rawInput if that request fails.
     */
    private String inputText = "";
    private String phoneNumber = "";

    private String verifyCode = "";
    /**
     * Input exactly as typed. It is restored into inputText after a failed submit, so the restored
     * value keeps any spaces.
     */
    private String rawInput = "";

    /**
     * UUID received back through UuidReceiver. getDialogActivity looks the dialog up with it.
     */
    private String dialogKey;
    /**
     * UUID generated by launchDialog and sent as an intent extra. A received key is accepted only
     * if it equals this value.
     */
    private String dialogUuid;

    private LoadingOverlay loadingDialog;
    private LoginInputView inputView;
    private VerifyCodeView verifyView;
    private LoginListener callback;

    private LoginPresenter() {

    }

    /**
     * Double-checked creation: the lock is taken only while no instance exists yet.
     */
    public static LoginPresenter getInstance() {
        if (instance == null) {
            synchronized (LoginPresenter.class) {
                if (instance == null) {
                    instance = new LoginPresenter();
                }
            }
        }
        return instance;
    }

    /**
     * Reads the "uuid" extra from the intent and hands it to the singleton presenter.
     */
    public static class UuidReceiver extends BroadcastReceiver {

        private String uuid;

        @Override
        public void onReceive(Context context, Intent intent) {

            AppLogger.log(TAG, "onReceive: ActivityCreatedReceiver");
            uuid = intent.getStringExtra("uuid");
            LoginPresenter.getInstance().onDialogDismissed(uuid);
        }
    }

    /**
     * Stores any received key, but only a key equal to dialogUuid resets the flow: state goes 0
     * then 1, and the presenter becomes the content for that dialog. Nothing happens if
     * launchDialog has not set dialogUuid.
     */
    private void onDialogDismissed(String dialogKey) {
        if (dialogUuid != null) {
            this.dialogKey = dialogKey;

            if (dialogUuid.equals(dialogKey)) {
                state = 0;
                advanceVerifyState();
                BGDialogActivity.setContent(dialogKey, this);
            }
        }
    }

    /**
     * Shows the shared overlay, which is created once and reused, while the server is asked about
     * the number. An error returns to state 1 with the message shown. Otherwise the "registered"
     * flag picks password login (state 6) or code entry (state 2), and code entry also sends a
     * code.
     */
    private void checkMobileRegistered(final String phoneNumber) {

        if (loadingDialog == null) {
            loadingDialog = new LoadingOverlay();
            loadingDialog.show(getDialogActivity(), "");
        } else {
            loadingDialog.show(getDialogActivity(), "");
        }
        CheckMobileRequest request = new CheckMobileRequest(phoneNumber);
        request.setCallback(new ApiCallback() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                super.onError(errorCode, errorMsg);
                AppLogger.log(TAG, "BGCheckMobileRequestModel: 失败--->errorCode-->" + errorCode + "errorMsg--->" + errorMsg);
                loadingDialog.dismiss();
                state = 1;
                if (null != inputView) {
                    inputView.showError(true, errorMsg);
                }
            }

            @Override
            public void onMapResult(Map<String, ?> resultMap) {
                super.onMapResult(resultMap);
                loadingDialog.dismiss();
                if (null == inputView) {
                    return;
                }
                boolean isRegistered = (Boolean) resultMap.get("registered");

                AppLogger.log(TAG, "BGCheckMobileRequestModel: 成功" + "registered --->" + isRegistered);

                if (isRegistered) {
                    state = 6;
                    showForgetPasswordView();
                } else {
                    state = 2;
                    showVerifyCodeView();
                }
            }

        });
        ApiRequest.request(request);
    }

    /**
     * status is the state at submit time, 2 or 5. On error that state is kept and the message
     * appears in the code view. On success 2 becomes 3 and 5 becomes 4, then the password view is
     * shown.
     */
    private void requestVerifyCode(final int status) {
        AppLogger.log(TAG, "checkVerfiyCodeRequest:status_check_flag = " + status);
        CheckVerifyCodeRequest request = new CheckVerifyCodeRequest(phoneNumber, DeviceUtils.getDeviceId(ApplicationCn.getInstance()), verifyCode);
        request.setCallback(new ApiCallback() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                super.onError(errorCode, errorMsg);
                if (status == 2) {
                    state = 2;
                } else if (status == 5) {
                    state = 5;
                }
                if (null != verifyView) {
                    verifyView.showError(true, errorMsg);
                }
                AppLogger.log(TAG, "BGCheckVerifyCodeRequestModel: 失败--->errorCode-->" + errorCode + "errorMsg--->" + errorMsg);
            }

            @Override
            public void onStringMapResult(Map<String, String> resultMap) {
                super.onStringMapResult(resultMap);
                if (status == 2) {
                    state = 3;
                } else if (status == 5) {
                    state = 4;
                }
                if (null != inputView) {
                    showPasswordView();
                }
                AppLogger.log(TAG, "BGCheckVerifyCodeRequestModel: 成功");
            }

        });
        ApiRequest.request(request);
    }

    /*
    * 登录
    * */
    private void submitAccountRequest(final String name) {

        // The request carries the MD5 hex of the default-charset bytes of inputText, not the typed
        // password. Each error branch below puts rawInput back so the user can edit and resubmit.
        inputText = Md5Util.md5Hex(inputText.getBytes());

        AppLogger.log(TAG, "loginRequest");

        if (loadingDialog == null) {
            loadingDialog = new LoadingOverlay();
            loadingDialog.show(getDialogActivity(), "");
        } else {
            loadingDialog.show(getDialogActivity(), "");
        }
        // name picks one of three requests. Any other name sends nothing and leaves the overlay
        // shown.
        if ("login".equals(name)) {
            LoginRequest request = new LoginRequest(phoneNumber, inputText, DeviceUtils.getDeviceId(ApplicationCn.getInstance()));
            request.setCallback(new ApiCallback() {
                @Override
                public void onError(int errorCode, String errorMsg) {
                    super.onError(errorCode, errorMsg);
                    // Back to password login so the next click retries the login.
                    state = 6;
                    inputText = rawInput;
                    //错误回调
                    loadingDialog.dismiss();

                    if (null != inputView) {
                        inputView.showError(true, errorMsg);
                    }
                    AppLogger.log(TAG, "BGLoginRequestModel: 失败--->errorCode-->" + errorCode + "errorMsg--->" + errorMsg);
                }

                @Override
                public void onBeanResult(BGBaseBean bean) {
                    super.onBeanResult(bean);
                    // All three success paths run the same order: store the returned user info,
                    // close the dialog if it is still found, notify the listener if one is set,
                    // broadcast, then dismiss the overlay.
                    UserInfoManager.getInstance().updateUserInfo((BGUserInfoBean) bean);
                    if (null != getDialogActivity()) {
                        getDialogActivity().closeDialog();
                    }
                    if (callback != null) {
                        callback.onSuccess();
                    }
                    sendLoginSuccessBroadcast();
                    loadingDialog.dismiss();
                    ToastUtils.show("");
                    AppLogger.log(TAG, "BGLoginRequestModel: 成功");
                }

            });
            ApiRequest.request(request);

        } else if ("register".equals(name)) {
            RegisterRequest request = new RegisterRequest(phoneNumber, inputText, DeviceUtils.getDeviceId(ApplicationCn.getInstance()));
            request.setCallback(new ApiCallback() {
                @Override
                public void onError(int errorCode, String errorMsg) {
                    super.onError(errorCode, errorMsg);
                    // Stays on the registration password step.
                    state = 3;
                    inputText = rawInput;
                    //错误回调
                    loadingDialog.dismiss();
                    if (null != inputView) {
                        inputView.showError(true, errorMsg);
                    }
                    AppLogger.log(TAG, "BGRegisterRequestModel: 失败--->errorCode-->" + errorCode + "errorMsg--->" + errorMsg);
                }

                @Override
                public void onBeanResult(BGBaseBean bean) {
                    super.onBeanResult(bean);
                    UserInfoManager.getInstance().updateUserInfo((BGUserInfoBean) bean);
                    if (null != getDialogActivity()) {
                        getDialogActivity().closeDialog();
                    }
                    if (callback != null) {
                        callback.onSuccess();
                    }
                    sendLoginSuccessBroadcast();
                    loadingDialog.dismiss();
                    ToastUtils.show("");
                    AppLogger.log(TAG, "BGRegisterRequestModel: 成功");
                }

            });
            ApiRequest.request(request);
        } else if ("forget".equals(name)) {

            ForgotPasswordLoginRequest request = new ForgotPasswordLoginRequest(phoneNumber, inputText, DeviceUtils.getDeviceId(ApplicationCn.getInstance()));
            request.setCallback(new ApiCallback() {
                @Override
                public void onError(int errorCode, String errorMsg) {
                    super.onError(errorCode, errorMsg);
                    // Stays on the reset password step.
                    state = 4;
                    inputText = rawInput;
                    loadingDialog.dismiss();
                    if (null != inputView) {
                        inputView.showError(true, errorMsg);
                    }
                    AppLogger.log(TAG, "BGLoginForgetRequestModel: 失败--->errorCode-->" + errorCode + "errorMsg--->" + errorMsg);
                }

                @Override
                public void onBeanResult(BGBaseBean bean) {
                    super.onBeanResult(bean);
                    AppLogger.log(TAG, "BGLoginForgetRequestModel: 成功");
                    UserInfoManager.getInstance().updateUserInfo((BGUserInfoBean) bean);
                    if (null != getDialogActivity()) {
                        getDialogActivity().closeDialog();
                    }
                    if (callback != null) {
                        callback.onSuccess();
                    }
                    sendLoginSuccessBroadcast();
                    loadingDialog.dismiss();
                    ToastUtils.show("");
                }

            });
            ApiRequest.request(request);
        }
    }

    /**
     * Finds the dialog registered under dialogKey and may return null. showVerifyCodeView,
     * showPasswordView, onCloseClick and onBackClick use the result directly, so they need
     * onDialogDismissed to have stored a key for a live dialog.
     */
    private BGDialogActivity getDialogActivity() {

        BGDialogActivity activity = BGDialogActivity.findByUuid(dialogKey);

        return activity == null ? null : activity;
    }

    /**
     * Sent through LocalBroadcastManager, so only receivers in this app process get it.
     */
    private void sendLoginSuccessBroadcast() {
        Intent intent = new Intent("com.jallelor.bluegogo.loginsuccess");
        LocalBroadcastManager.getInstance(ApplicationCn.getInstance()).sendBroadcast(intent);
    }

    /**
     * Builds inputView on first use and reconfigures it for phone entry in state 1. States 2 and 5
     * get verifyView, which is created here and nowhere else. Every other state gets inputView,
     * and any running code countdown is stopped first.
     */
    @Override
    public View getView() {

        if (inputView == null) {
            inputView = new LoginInputView(ApplicationCn.getInstance(), LoginPresenter.this);
        }

        if (state == 1) {
            showPhoneInputView();
        }

        //用户输入手机号后，显示验证码输入界面
        if (state == 2 || state == 5) {

            if (verifyView == null) {
                verifyView = new VerifyCodeView(ApplicationCn.getInstance(), LoginPresenter.this);
            }
            return verifyView;

        } else {
            if (null != verifyView) {
                verifyView.stopCountdown();
            }
            return inputView;
        }
    }

    /**
     * Only moves state 0 to 1. Any other value is left unchanged.
     */
    private void advanceVerifyState() {
        switch (state) {
            case 0:
                state++;
                break;

        }
    }

    /**
     * The server flag depends on the step: "0" in state 2 and "2" in state 5. Any other state
     * sends an empty flag.
     */
    private void sendVerifyCodeRequest() {

        String flag = "";
        if (state == 2) {
            //注册验证码
            flag = "0";
        } else if (state == 5) {
            //忘记密码验证码
            flag = "2";
        }
        SendVerifyCodeRequest request = new SendVerifyCodeRequest(phoneNumber, DeviceUtils.getDeviceId(ApplicationCn.getInstance()), flag);
        // flag is reassigned after it is declared, so it is not effectively final. The anonymous
        // callback can only capture this copy.
        String flagValue = flag;
        request.setCallback(new ApiCallback() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                super.onError(errorCode, errorMsg);

                if (flagValue.equals("0")) {
                    state = 2;
                } else if (flagValue.equals("2")) {
                    state = 5;
                }
                if (null != verifyView) {
                    // Error code 1303 starts the countdown and keeps the send button disabled. Any
                    // other error enables it again for an immediate retry.
                    if (errorCode == 1303) {
                        verifyView.startCountdown();
                        verifyView.setSendCodeTextClick(false);
                    } else {
                        verifyView.setSendCodeTextClick(true);
                    }
                    verifyView.showError(true, errorMsg);
                }
                AppLogger.log(TAG, "BGSendVerifyCodeRequestModel: 失败--->errorCode-->" + errorCode + "errorMsg--->" + errorMsg);
            }

            @Override
            public void onStringMapResult(Map<String, String> resultMap) {
                super.onStringMapResult(resultMap);
                AppLogger.log(TAG, "BGSendVerifyCodeRequestModel: 成功");

                ToastUtils.show("验证码已发送");
                if (null != verifyView) {
                    verifyView.startCountdown();
                }
            }

        });
        ApiRequest.request(request);

    }

    /**
     * Both callers set state to 2 or 5 before calling, and inflateContent runs before the setters.
     * The setters need verifyView, which getView only creates in those states.
     */
    private void showVerifyCodeView() {

        getDialogActivity().inflateContent();
        verifyView.setTitle("");
        verifyView.setSendCodeText("");
        verifyView.setSendCodeTextClick(false);
        verifyView.setLeftText(phoneNumber);
        verifyView.showKeyboard();
        inputView.setImageClose(false);

        // A code is requested as soon as this view opens. The send button stays disabled until the
        // response handlers enable it or start the countdown.
        sendVerifyCodeRequest();

        // The agreement link is shown only in the reset flow.
        if (state == 5) {
            verifyView.setAgreementVisible(true);
        }
    }

    /**
     * Reuses inputView as the password field for both registration (state 3) and reset (state 4),
     * with the eye toggle on and the forget link hidden.
     */
    private void showPasswordView() {

        inputView.setView3(false);

        getDialogActivity().inflateContent();
        inputView.setEditTextType(16);
        inputView.setPasswordMode(true);
        inputView.setTitle("");
        inputView.setImageClose(false);
        inputView.showKeyboard();
        inputView.setImageEye(true);
        inputView.setEditTextHint("");
        inputView.setForgetText(false);
        inputView.setConfirmButton("");
        inputView.setConfirmButtonBackground(false);
    }

    /**
     * Refills the field with the number entered earlier, so going back from code entry keeps the
     * number.
     */
    private void showPhoneInputView() {
        inputView.setView3(false);
        inputView.setEditTextType(13);
        inputView.setPasswordMode(false);
        inputView.setEditTextHint("");
        inputView.setEditTextContent(phoneNumber);
        inputView.showKeyboard();
    }

    /**
     * Same input view set up for password login, with the forget link shown. It is reached from a
     * registered number or by going back from reset code entry.
     */
    private void showForgetPasswordView() {
        inputView.setView3(true);
        inputView.setPasswordMode(true);
        inputView.setEditTextType(16);
        inputView.setTitle("");
        inputView.setImageClose(false);
        inputView.setImageEye(true);
        inputView.setEditTextHint("");
        inputView.setForgetText(true);
        inputView.setConfirmButton("");
        inputView.showKeyboard();
        inputView.setImageEyeBackground(false);
        inputView.setEditTextBackground(false);
        inputView.setConfirmButtonBackground(false);

    }

    /**
     * Does nothing while a UUID is pending. close clears dialogUuid, which allows a new launch.
     */
    public void launchDialog(Context context) {
        if (dialogUuid == null) {
            Intent intent = new Intent(context, BGDialogActivity.class);
            dialogUuid = UUID.randomUUID().toString();
            intent.putExtra("EXTRA_UUID_KEY", dialogUuid);
            context.startActivity(intent);
        }
    }

    public interface LoginListener {
        void onSuccess();

        void onCancel();
    }

    /**
     * Validation uses the stripped text. For example, "138 0000 0000" becomes "13800000000": 11
     * digits, which passes the phone check.
     */
    @Override
    public void onInputChanged(String input) {

        rawInput = input;

        inputText = input.replaceAll(" ", "");

    }

    /**
     * Only a change to valid acts. It clears the code error and shows the agreement only in state
     * 5.
     */
    @Override
    public void onInputValidChanged(boolean isValide) {
        if (isValide) {

            if (verifyView != null) {
                verifyView.showError(false, "");
                verifyView.setAgreementVisible(state == 5 ? true : false);
            }

        }
    }

    /**
     * Resets state and nulls the inputs, the UUID and both views, so the next getView builds fresh
     * views. dialogKey and the overlay are kept.
     */
    @Override
    public void close() {
        state = 0;
        if (inputText != null) {
            inputText = null;
        }

        if (rawInput != null) {
            rawInput = null;
        }

        if (phoneNumber != null) {
            phoneNumber = null;
        }

        if (verifyCode != null) {
            verifyCode = null;
        }
        if (dialogUuid != null) {
            dialogUuid = null;
        }

        if (inputView != null) {
            inputView = null;
        }

        if (verifyView != null) {
            verifyView.stopCountdown();
            verifyView = null;
        }

    }

    /**
     * Empty codes are ignored, and so is any state other than 2 or 5, so a stray submit sends no
     * request.
     */
    @Override
    public void onSubmit(String verifyCode) {

        this.verifyCode = verifyCode;

        AppLogger.log(TAG, "commonView2VerfiyCodeOnClickListener: " + state);
        if (!TextUtils.isEmpty(this.verifyCode)) {
            if (state == 2 || state == 5) {
                requestVerifyCode(state);
            }
        }
    }

    /**
     * Each state has its own check before any request is sent. States 0, 2 and 5 do nothing here.
     */
    @Override
    public void onNextClick() {
        AppLogger.log(TAG, "commonView1ConfirmOn:status " + state);
        switch (state) {
            case 1:
                // The number must be exactly 11 digits. "1380000000" has only 10, so it shows the
                // error and sends no request.
                if (TextUtils.isEmpty(inputText) || !TextUtils.isDigitsOnly(inputText) || inputText.length() != 11) {
                    inputView.showError(true, "请输入正确手机号");
                } else {
                    phoneNumber = inputText;
                    inputView.showError(false, "");
                    checkMobileRegistered(phoneNumber);
                }
                break;

            case 3:
//                注册密码判断
                if (TextUtils.isEmpty(inputText) || !TextUtil.isValidPassword(inputText)) {
                    inputView.showError(true, "");
                } else {
                    AppLogger.log(TAG, "commonView1ConfirmOnClickListener: " + "mPhoneNumber" + phoneNumber);
                    inputView.showError(false, "");
                    submitAccountRequest("register");
                }
                break;

            case 4:
//                忘记密码判断
                if (TextUtils.isEmpty(inputText) || !TextUtil.isValidPassword(inputText)) {
                    inputView.showError(true, "");
                } else {
                    AppLogger.log(TAG, "commonView1ConfirmOnClickListener: " + "mPhoneNumber" + phoneNumber);
                    inputView.showError(false, "");
                    submitAccountRequest("forget");
                }

                break;

            case 6:
//                登录
                AppLogger.log(TAG, "Utils2PhoneFormat: " + TextUtil.isValidPassword(inputText));
                // Unlike states 3 and 4, an invalid password here returns without showing an
                // error.
                if (TextUtils.isEmpty(inputText) || !TextUtil.isValidPassword(inputText)) {
                    return;
                } else {
                    AppLogger.log(TAG, "commonView1Confirm: " + "mPhoneNumber" + phoneNumber);
                    inputView.showError(false, "");
                    submitAccountRequest("login");
                }
                break;
        }
    }

    /**
     * Switches to the reset flow. The verify view sends a code with flag "2".
     */
    @Override
    public void onForgetClick() {
        state = 5;
        showVerifyCodeView();
        EventTracker.trackEvent("", "");
    }

    /**
     * Stops the countdown before closing so it does not keep running, then reports a cancel to the
     * listener if one is set.
     */
    @Override
    public void onCloseClick() {
        if (null != verifyView) {
            verifyView.stopCountdown();
        }

        getDialogActivity().closeDialog();
        if (callback != null) {
            callback.onCancel();
        }
        EventTracker.trackEvent("", "");
    }

    /**
     * Code entry leads back to where it came from: state 2 returns to phone entry (1) and state 5
     * returns to password login (6). The typed code is then cleared. verifyView must exist.
     */
    @Override
    public void onBackClick() {

        verifyView.showError(false, "");
        if (state == 2) {
            state = 1;
            showPhoneInputView();
        } else if (state == 5) {
            state = 6;
            showForgetPasswordView();
        }
        verifyView.clearCode();
        getDialogActivity().inflateContent();
    }

    @Override
    public void onSendCodeClick() {
        AppLogger.log(TAG, "commonView2VerfiyConfirmOnClickListener:" + "status = " + state);
        // Resending is only allowed on the two code-entry steps.
        if (state == 2 || state == 5) {
            sendVerifyCodeRequest();
        }
    }

    @Override
    public void onAgreementClick() {
        // Opens the user agreement page from the dialog activity.
        BGWebPageActivity.start(getDialogActivity(), NetConfig.clientSecret + "/static/html/bikerule/userread.html", "", true);
    }

    /**
     * When the countdown ends, the old error is cleared and the agreement link is shown again in
     * the reset flow.
     */
    @Override
    public void onCountdownEnd() {
        if (verifyView != null) {
            verifyView.showError(false, "");
            if (state == 5) {
                verifyView.setAgreementVisible(true);
            }
        }
    }
}
