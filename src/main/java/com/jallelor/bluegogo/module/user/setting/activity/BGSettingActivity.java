/*
 * Settings screen holding an auto-pay toggle, links to the guide, agreement and About pages, an
 * update check and logout. The auto-pay state is read from UserInfoManager's cached user info when
 * the views are built. It changes only through an AutoPayRequest, whose reply is written back to
 * that cache and then shown on the switch. Logout goes through a confirmation dialog started with
 * request code 1. Only result code 2 from that dialog sends the logout request, which clears the
 * cached user and sends a local "com.jallelor.bluegogo.logout" broadcast that carries the mobile
 * number when one is known.
 */
package com.jallelor.bluegogo.module.user.setting.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.jallelor.bluegogo.ApplicationCn;
import com.jallelor.bluegogo.R;
import com.jallelor.bluegogo.account.request.LogoutRequest;
import com.jallelor.bluegogo.activity.BGWebPageActivity;
import com.jallelor.bluegogo.activity.base.LoadingActivity;
import com.jallelor.bluegogo.businessservice.update.UpdateChecker;
import com.jallelor.bluegogo.libcommon.activity.dialog.BGCommonDialogActivity;
import com.jallelor.bluegogo.libcommon.bean.BGBaseBean;
import com.jallelor.bluegogo.libcommon.bean.BGUserInfoBean;
import com.jallelor.bluegogo.libcommon.business.user.UserInfoManager;
import com.jallelor.bluegogo.libcommon.config.NetConfig;
import com.jallelor.bluegogo.libcommon.network.request.ApiCallback;
import com.jallelor.bluegogo.libcommon.network.request.ApiRequest;
import com.jallelor.bluegogo.libcommon.utils.ToastUtils;
import com.jallelor.bluegogo.libcommon.widget.BGTitleBar;
import com.jallelor.bluegogo.module.user.setting.request.AutoPayRequest;
import com.jallelor.bluegogo.analytics.EventTracker;

import java.util.Map;

/**
 * 设置界面。功能：
 * <p> 1. 控件初始化，绑定监听器
 * <p> 2. 退出登录、自动支付开关
 */
public class BGSettingActivity extends LoadingActivity implements View.OnClickListener, BGTitleBar.OnTitleItemActionListener {

    /// UI ///

    // 界面控件
    private BGTitleBar titleBar = null;
    /**
     * The click listener is set on this container, not on autoPaySwitch, and toggleAutoPay reads
     * the switch as the current state.
     */
    private FrameLayout autoPayLayout = null;
    private Switch autoPaySwitch = null;
    private RelativeLayout guideLayout = null;
    private RelativeLayout agreementLayout = null;
    private RelativeLayout updateLayout = null;
    private RelativeLayout aboutLayout = null;
    private TextView logoutText = null;

    ///////////////////////////////// 启动界面 ///////////////////////////////////////////

    /**
     * 显示当前界面
     *
     * @param context 调用的上下文
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, BGSettingActivity.class);
        context.startActivity(intent);
    }

    ///////////////////////////////// 初始化控件 ///////////////////////////////////////////

    /*
     * 初始化控件
     */
    private void initViews() {
        titleBar = (BGTitleBar) findViewById(R.id.title_bar);
        titleBar.setItem("ID_TITLE", View.VISIBLE, "设置", -1);
        titleBar.setItem("ID_LEFT_BTN_1", View.VISIBLE, null, R.drawable.common_titlebar_back);

        autoPayLayout = (FrameLayout) findViewById(R.id.fl_auto_pay);
        autoPaySwitch = (Switch) findViewById(R.id.s_auto_pay);
        guideLayout = (RelativeLayout) findViewById(R.id.rl_guide);
        agreementLayout = (RelativeLayout) findViewById(R.id.rl_agreement);
        updateLayout = (RelativeLayout) findViewById(R.id.rl_update);
        aboutLayout = (RelativeLayout) findViewById(R.id.rl_about);
        logoutText = (TextView) findViewById(R.id.tv_logout);
        // The layout is shared with the main settings screen, which has no auto-pay row.
        autoPayLayout.setVisibility(View.VISIBLE);

        // Any autoPay value other than 1 shows the switch as off.
        if (UserInfoManager.getInstance().getUserInfo().getAutoPay() == 1) {
            autoPaySwitch.setChecked(true);
        } else {
            autoPaySwitch.setChecked(false);
        }
    }

    /*
     * 控件绑定监听器
     */
    private void bindListeners() {
        titleBar.setOnTitleItemActionListener(this);
        autoPayLayout.setOnClickListener(this);
        guideLayout.setOnClickListener(this);
        agreementLayout.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);
        logoutText.setOnClickListener(this);
        updateLayout.setOnClickListener(this);
    }

    ///////////////////////////////// TitleBar接口方法：点击监听器 ///////////////////////////////////////////

    @Override
    public void onTitleItemAction(View view, String viewType, String leftBtnType, String rightBtnType) {
        switch (leftBtnType) {
            case "ID_LEFT_BTN_1": // 返回
                finish();
                break;
        }
    }

    ///////////////////////////////// 处理Activity返回值 ///////////////////////////////////////////

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // 1 matches the request code passed to startDialogSmall for the logout dialog; results
            // for any other request code are ignored.
            case 1:
                // 询问退出登录对话框的返回：结果码2表示确认退出登录
                if (resultCode == 2) {
                    logout();
                }
                break;
        }
    }

    ///////////////////////////////// 点击监听器 ///////////////////////////////////////////

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fl_auto_pay:
                toggleAutoPay();
                break;
            case R.id.rl_guide: // 使用指南
                // The page URL is NetConfig.clientSecret with a fixed path appended; the guide and
                // agreement rows differ only in that path and in the event label they track.
                BGWebPageActivity.start(BGSettingActivity.this, NetConfig.clientSecret + "/static/html/bikerule/userGuide.html", null, true);
                EventTracker.trackEvent("设置", "用户指南");
                break;
            case R.id.rl_agreement: // 用户协议
                BGWebPageActivity.start(BGSettingActivity.this, NetConfig.clientSecret + "/static/html/bikerule/userread.html", null, true);
                EventTracker.trackEvent("设置", "用户协议");
                break;
            case R.id.rl_about: // 关于我们
                BGSettingAboutActivity.start(this);
                EventTracker.trackEvent("设置", "关于我们");
                break;
            case R.id.tv_logout: // 退出登录
                // No title and the message; "取消" labels the button that closes with no result,
                // "确定" the one that closes with result 2. The final 1 is the request code that
                // onActivityResult checks.
                BGCommonDialogActivity.startDialogSmall(BGSettingActivity.this, null, "确定退出登录？", "取消", "确定", null, false, 1);
                break;
            case R.id.rl_update:
                checkUpdate();
                break;
        }
    }

    ///////////////////////////////// Activity生命周期 ///////////////////////////////////////////

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_setting);
        initViews();
        bindListeners();
    }

    ///////////////////////////////// 业务流程 ///////////////////////////////////////////

    /**
     * 退出登录
     */
    private void logout() {
        // The event is tracked before the request is sent, so it is counted even when logout
        // fails.
        EventTracker.trackEvent("设置", "退出登录");
        // 调用退出登录接口
        LogoutRequest logoutRequest = new LogoutRequest();
        logoutRequest.setCallback(new ApiCallback() {
            @Override
            public void onStringMapResult(Map<String, String> result) {
                // Ends the progress dialog that showProgress opened just before execute.
                hideLoading();
                // 发送广播
                Intent intent = new Intent("com.jallelor.bluegogo.logout");
                // The mobile is read here, before clearUserInfo runs below. The "account" extra is
                // left out when the mobile is null or empty.
                if (!TextUtils.isEmpty(UserInfoManager.getInstance().getUserInfo().getMobile())) {
                    intent.putExtra("account", UserInfoManager.getInstance().getUserInfo().getMobile());
                }
                UserInfoManager.getInstance().clearUserInfo();
                // LocalBroadcastManager delivers only to receivers registered in this app's
                // process, and the broadcast goes out after the cached user has been cleared.
                LocalBroadcastManager.getInstance(ApplicationCn.getInstance()).sendBroadcast(intent);
            }

            @Override
            public void onError(int returnCode, String msg) {
                hideLoading();
                // On failure the cached user info is kept and only the server message is shown as
                // a toast.
                ToastUtils.show(msg);
            }
        });
        showProgress(this, "正在退出登录");
        ApiRequest.execute(logoutRequest, String.valueOf(BGSettingActivity.this.hashCode()));
    }

    /**
     * 自动支付开关
     */
    private void toggleAutoPay() {
        // The requested status is the opposite of what the switch shows: checked sends 0 (off),
        // unchecked sends 1 (on). The switch itself stays as it is until the server answers.
        final int status;// 自动支付状态，0关，1为开
        if (autoPaySwitch.isChecked()) {
            status = 0;
        } else {
            status = 1;
        }
        AutoPayRequest cardListRequest = new AutoPayRequest(status);
        cardListRequest.setCallback(new ApiCallback() {
            @Override
            public void onBeanResult(BGBaseBean result) {
                super.onBeanResult(result);
                hideLoading();
                // Both callbacks re-enable the row to undo the setClickable(false) set before the
                // request, so it can be tapped again.
                autoPayLayout.setClickable(true);
                BGUserInfoBean userInfo = UserInfoManager.getInstance().getUserInfo();
                // Only autoPay is copied from the reply into the cached user, which is then saved
                // with updateUserInfo. The switch follows the server's value, not the requested
                // one: if 1 was requested but the reply says 0, the switch turns off and the toast
                // says auto-pay was turned off.
                userInfo.setAutoPay(((BGUserInfoBean) result).getAutoPay());
                UserInfoManager.getInstance().updateUserInfo(userInfo);
                if (userInfo.getAutoPay() == 1) {
                    autoPaySwitch.setChecked(true);
                    ToastUtils.show("已打开自动支付");
                } else {
                    autoPaySwitch.setChecked(false);
                    ToastUtils.show("已关闭自动支付");
                }
            }

            @Override
            public void onError(int returnCode, String msg) {
                super.onError(returnCode, msg);
                hideLoading();
                autoPayLayout.setClickable(true);
                // The switch is unchanged on failure, so unchecked means the attempt was to turn
                // auto-pay on, and the toast names that attempt.
                if (!autoPaySwitch.isChecked()) {
                    ToastUtils.show("打开自动支付失败");
                } else {
                    ToastUtils.show("关闭自动支付失败");
                }
            }
        });
        if (status == 1) {
            showProgress(BGSettingActivity.this, "正在打开自动支付");
        } else {
            showProgress(BGSettingActivity.this, "正在关闭自动支付");
        }
        // Disabling the row before execute keeps a second tap from sending another request while
        // this one is pending.
        autoPayLayout.setClickable(false);
        ApiRequest.execute(cardListRequest, String.valueOf(BGSettingActivity.this.hashCode()));
    }

    private void checkUpdate() {
        // A new checker is built on each tap of the update row.
        UpdateChecker mChecker = new UpdateChecker(BGSettingActivity.this, true);
        mChecker.checkUpdate();
    }
}
