/*
 * Settings screen with rows for the user guide and agreement web pages, an update check, the About
 * screen and logout. Logout takes two steps. Tapping it opens BGCommonDialogActivity with request
 * code 1, and onActivityResult calls logout() only when that dialog returns result code 1.
 * logout() sends a LogoutRequest behind a progress dialog, which either callback hides. On success
 * it builds a logout broadcast carrying the account that was signed in, clears the stored user
 * info and then sends the broadcast locally.
 */
package com.jallelor.bluegogo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallelor.bluegogo.ApplicationCn;
import com.jallelor.bluegogo.R;
import com.jallelor.bluegogo.account.request.LogoutRequest;
import com.jallelor.bluegogo.activity.base.LoadingActivity;
import com.jallelor.bluegogo.analytics.EventTracker;
import com.jallelor.bluegogo.businessservice.update.UpdateChecker;
import com.jallelor.bluegogo.libcommon.activity.dialog.BGCommonDialogActivity;
import com.jallelor.bluegogo.libcommon.business.user.UserInfoManager;
import com.jallelor.bluegogo.libcommon.config.NetConfig;
import com.jallelor.bluegogo.libcommon.network.request.ApiCallback;
import com.jallelor.bluegogo.libcommon.network.request.ApiRequest;
import com.jallelor.bluegogo.libcommon.utils.ToastUtils;
import com.jallelor.bluegogo.libcommon.widget.BGTitleBar;

import java.util.Map;

/**
 * <p/>
 * CN: 设置
 */
public class BGUserSettingActivity extends LoadingActivity implements View.OnClickListener, BGTitleBar.OnTitleItemActionListener {

    private BGTitleBar titleBar = null;

    private RelativeLayout guideLayout = null;
    private RelativeLayout agreementLayout = null;
    private RelativeLayout updateLayout = null;
    private RelativeLayout aboutLayout = null;
    private TextView logoutText = null;

    private void initViews() {
        titleBar = (BGTitleBar) findViewById(R.id.title_bar);
        // Same title setup as the other settings screens; the left button finishes the activity.
        titleBar.setItem("ID_TITLE", View.VISIBLE, "", -1);
        titleBar.setItem("ID_LEFT_BTN_1", View.VISIBLE, null, R.mipmap.common_back);

        guideLayout = (RelativeLayout) findViewById(R.id.rl_guide);
        agreementLayout = (RelativeLayout) findViewById(R.id.rl_agreement);
        updateLayout = (RelativeLayout) findViewById(R.id.rl_update);
        aboutLayout = (RelativeLayout) findViewById(R.id.rl_about);
        logoutText = (TextView) findViewById(R.id.tv_logout);
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, BGUserSettingActivity.class);
        context.startActivity(intent);
    }

    private void setListeners() {
        titleBar.setOnTitleItemActionListener(this);
        guideLayout.setOnClickListener(this);
        agreementLayout.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);
        logoutText.setOnClickListener(this);

        // The update row is routed through onClick to checkUpdate like the other rows.
        updateLayout.setOnClickListener(this);
    }

    private void logout() {
        EventTracker.trackEvent("", "");
        LogoutRequest request = new LogoutRequest();
        // The callback is attached before execute, so it is in place whenever the response
        // arrives.
        request.setCallback(new ApiCallback() {
            @Override
            public void onError(int code, String message) {
                hideLoading();
                ToastUtils.show(message);
            }

            @Override
            public void onStringMapResult(Map<String, String> resultMap) {
                hideLoading();
                // Broadcast the logout together with the account that was signed in
                Intent intent = new Intent("com.jallelor.bluegogo.logout");
                // Mobile takes priority over email; if both are empty, the intent carries no
                // "account" extra. The account must be read before clearUserInfo below, otherwise
                // it would already be gone.
                if (!TextUtils.isEmpty(UserInfoManager.getInstance().getUserInfo().getMobile())) {
                    intent.putExtra("account", UserInfoManager.getInstance().getUserInfo().getMobile());
                } else if (!TextUtils.isEmpty(UserInfoManager.getInstance().getUserInfo().getEmail())) {
                    intent.putExtra("account", UserInfoManager.getInstance().getUserInfo().getEmail());
                }
                // Clearing happens before sending, so receivers of the broadcast already see no
                // stored user.
                UserInfoManager.getInstance().clearUserInfo();
                // LocalBroadcastManager delivers only to receivers registered with it inside this
                // app's process for this action.
                LocalBroadcastManager.getInstance(ApplicationCn.getInstance()).sendBroadcast(intent);
            }
        });

        // Progress is shown before execute, and both onError and onStringMapResult call
        // hideLoading.
        showProgress(BGUserSettingActivity.this, "正在退出登录");
        ApiRequest.execute(request, String.valueOf(hashCode()));
    }

    private void checkUpdate() {
        // A new checker is created for each tap, with this activity as its context.
        UpdateChecker checker = new UpdateChecker(BGUserSettingActivity.this, true);
        checker.checkUpdate();
    }

    @Override
    public void onTitleItemAction(View view, String str, String itemId, String extra) {
        switch (itemId) {
            case "ID_LEFT_BTN_1":
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches the last argument of startDialog in onClick. Only result code 1
        // triggers logout; any other result leaves the user signed in.
        switch (requestCode) {
            case 1:
                if (resultCode == 1) {
                    logout();
                }
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_guide:
                // Both pages are paths appended to NetConfig.clientSecret and opened in
                // BGWebPageActivity with true as the last argument.
                BGWebPageActivity.start(BGUserSettingActivity.this, NetConfig.clientSecret + "/static/html/bikerule/userGuide.html", "", true);
                EventTracker.trackEvent("", "");
                break;
            case R.id.rl_agreement:
                BGWebPageActivity.start(BGUserSettingActivity.this, NetConfig.clientSecret + "/static/html/bikerule/userread.html", "", true);
                EventTracker.trackEvent("", "");
                break;
            case R.id.rl_update:
                checkUpdate();
                break;
            case R.id.rl_about:
                BGUserSettingAboutActivity.start(BGUserSettingActivity.this);
                EventTracker.trackEvent("", "");
                break;
            case R.id.tv_logout:
                // The final 1 is the request code that onActivityResult checks before calling
                // logout().
                BGCommonDialogActivity.startDialog(BGUserSettingActivity.this, "确定退出登录？", null, null, "", "", 1);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_setting);
        initViews();
        setListeners();
    }
}
