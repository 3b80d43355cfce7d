/*
 * Presents a screen for a frozen account that lets the user sign out or dial a support hotline,
 * coordinated with DialogManager through a DialogTag. The static starters register a new tag and
 * launch the activity only when the manager accepts it, passing the tag as the "dialog_tag" extra.
 * onCreate reads that tag back and onDestroy sends it out again with the "action_dialog_dismiss"
 * action. Sign-out always ends in the local logout, whether or not a server request is made, and
 * the back key needs two presses to end the whole process.
 */
package com.jallelor.bluegogo.module.other.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.b.e;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.jallelor.bluegogo.ApplicationCn;
import com.jallelor.bluegogo.R;
import com.jallelor.bluegogo.base.BaseActivity;
import com.jallelor.bluegogo.businessservice.BGUserInfoBean;
import com.jallelor.bluegogo.businessservice.login.request.LogoutRequest;
import com.jallelor.bluegogo.libcommon.manager.config.ConfigManager;
import com.jallelor.bluegogo.libcommon.manager.dialog.DialogManager;
import com.jallelor.bluegogo.libcommon.manager.dialog.DialogTag;
import com.jallelor.bluegogo.libcommon.manager.user.UserManager;
import com.jallelor.bluegogo.libcommon.network.request.RequestManager;
import com.jallelor.bluegogo.libcommon.network.request.ResponseCallback;
import com.jallelor.bluegogo.libcommon.utils.ToastUtils;
import com.jallelor.bluegogo.analytics.EventTracker;

import java.util.Map;
import java.util.UUID;

/**
 * 用户账号冻结页
 */

public class BGUserFreezeDialogActivity extends BaseActivity {

    private TextView tvUserFreezeCancel;
    private TextView tvUserFreezeOk;
    private DialogTag dialogTag;
    private long lastClickTime = 0;

    public static void start(Context context) {
        // Each call builds a tag with type 20 and a fresh random id; if addDialog returns false
        // nothing is started.
        DialogTag tag = new DialogTag(20, UUID.randomUUID().toString());
        if (DialogManager.getInstance(context).addDialog(tag)) {
            Intent intent = new Intent(context, BGUserFreezeDialogActivity.class);
            intent.putExtra("dialog_tag", tag);
            context.startActivity(intent);
        }
    }

    /**
     * Same as start, except the caller's flags are added to the intent before launching.
     */
    public static void startWithFlags(Context context, int flags) {
        DialogTag tag = new DialogTag(20, UUID.randomUUID().toString());
        if (DialogManager.getInstance(context).addDialog(tag)) {
            Intent intent = new Intent(context, BGUserFreezeDialogActivity.class);
            intent.addFlags(flags);
            intent.putExtra("dialog_tag", tag);
            context.startActivity(intent);
        }
    }

    /**
     * 清除用户信息并发送退出登录广播
     */
    private void logout() {
        Intent intent = new Intent("com.jallelor.bluegogo.logout");
        // The mobile number is read before clearUserInfo runs, and the "account" extra is added
        // only when it is non-empty.
        if (!TextUtils.isEmpty(((BGUserInfoBean) UserManager.getInstance().getUserInfo()).getMobile())) {
            intent.putExtra("account", ((BGUserInfoBean) UserManager.getInstance().getUserInfo()).getMobile());
        }

        UserManager.getInstance().clearUserInfo();
        e.a(ApplicationCn.getInstance()).a(intent);
    }

    public void pressAgainToExit() {
        // lastClickTime starts at 0, so the first press always shows the toast; a second press
        // within 2000 ms of it finishes the activity and kills the process, while a later press
        // restarts the window.
        if (System.currentTimeMillis() - lastClickTime > 2000) {
            ToastUtils.show("再按一次退出程序");
            lastClickTime = System.currentTimeMillis();
        } else {
            finish();
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        }
    }

    @Override
    public void onBackPressed() {
        pressAgainToExit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_freeze);

        dialogTag = (DialogTag) getIntent().getSerializableExtra("dialog_tag");

        tvUserFreezeCancel = findViewById(R.id.tv_cancel);
        tvUserFreezeOk = findViewById(R.id.tv_ok);
        tvUserFreezeCancel.setText("退出登录");
        tvUserFreezeCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.trackEvent("账号冻结", "退出登录");
                // With a token, the server logout request runs behind a loading dialog; both
                // callbacks dismiss the loading and call logout, so a failed request still signs
                // out locally. Without a token only the local logout runs.
                if (!TextUtils.isEmpty(UserManager.getInstance().getUserInfo().getToken())) {
                    LogoutRequest logoutRequest = new LogoutRequest();
                    logoutRequest.setCallback(new ResponseCallback() {
                        @Override
                        public void onSuccess(Map<String, String> resultMap) {
                            dismissLoading();
                            logout();
                        }

                        @Override
                        public void onFailure(int resultCode, String resultMsg) {
                            dismissLoading();
                            logout();
                        }
                    });
                    showLoading(BGUserFreezeDialogActivity.this, "正在退出登录");
                    RequestManager.send(logoutRequest, String.valueOf(hashCode()));
                } else {
                    logout();
                }
            }
        });
        tvUserFreezeOk.setText("电话申诉");
        tvUserFreezeOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.trackEvent("账号冻结", "打电话申诉");
                Map<String, String> aboutUs = ConfigManager.getInstance().getConfig("aboutUs");
                // If the "aboutUs" config is missing or empty the tap does nothing.
                if (aboutUs == null || aboutUs.size() == 0) {
                    return;
                }
                Intent intent = new Intent();
                // ACTION_DIAL opens the dialer with the hotline filled in and leaves placing the
                // call to the user.
                intent.setAction(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + aboutUs.get("hotline")));
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Sends the same tag that was read in onCreate, which is null if the activity was started
        // without the extra.
        Intent intent = new Intent("action_dialog_dismiss").putExtra("dialog_tag", dialogTag);
        e.a(this).a(intent);
    }
}
