/*
 * Shows a blocking dialog for a frozen account that offers two ways out: log out, or dial the
 * hotline from the "aboutUs" config. Logging out asks the server first when a token exists. In
 * every case it then clears local user info and sends a local logout broadcast carrying the
 * account. Back never simply closes the dialog: one press shows a toast, and a second press within
 * two seconds ends the whole process.
 */
package com.jallelor.bluegogo.activity.dialog;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.jallelor.bluegogo.ApplicationCn;
import com.jallelor.bluegogo.R;
import com.jallelor.bluegogo.account.request.LogoutRequest;
import com.jallelor.bluegogo.activity.BGMainActivity;
import com.jallelor.bluegogo.activity.base.LoadingActivity;
import com.jallelor.bluegogo.analytics.EventTracker;
import com.jallelor.bluegogo.libcommon.billing.BillingReceiver;
import com.jallelor.bluegogo.libcommon.business.user.UserInfoManager;
import com.jallelor.bluegogo.libcommon.network.request.ApiCallback;
import com.jallelor.bluegogo.libcommon.network.request.ApiRequest;
import com.jallelor.bluegogo.libcommon.utils.ToastUtils;

import java.util.Map;

/**
 * 账号冻结Dialog
 */
public class BGUserFreezeDialogActivity extends LoadingActivity {

    private TextView cancelView;
    private TextView okView;

    /**
     * Time of the last back press that showed the toast; the initial 0 makes the first press
     * always show it.
     */
    private long lastBackPressTime = 0;


    public BGUserFreezeDialogActivity() {
    }


    public static void start(Context context) {

        Intent intent = new Intent(context, BGUserFreezeDialogActivity.class);
        context.startActivity(intent);
    }

    /**
     * For callers that need extra launch flags, such as FLAG_ACTIVITY_NEW_TASK when the context is
     * not an activity.
     */
    public static void start(Context context,  int  flags) {

        Intent intent = new Intent(context, BGUserFreezeDialogActivity.class);
        intent.addFlags(flags);
        context.startActivity(intent);
    }

    /**
     * The account is read before clearUserInfo, which would erase it. Mobile takes precedence over
     * email, and if both are empty the broadcast carries no account. This method does not finish
     * the dialog.
     */
    private void logout(){
        Intent intentReceiver = new Intent("com.jallelor.bluegogo.logout");
        if (!TextUtils.isEmpty(UserInfoManager.getInstance().getUserInfo().getMobile())) {
            intentReceiver.putExtra("account", UserInfoManager.getInstance().getUserInfo().getMobile());
        } else if (!TextUtils.isEmpty(UserInfoManager.getInstance().getUserInfo().getEmail())) {
            intentReceiver.putExtra("account", UserInfoManager.getInstance().getUserInfo().getEmail());
        }
        UserInfoManager.getInstance().clearUserInfo();
        LocalBroadcastManager.getInstance(ApplicationCn.getInstance()).sendBroadcast(intentReceiver);
    }

    public  void exitApp(){
        // Example: a press more than 2000 ms after the last toast shows the toast and resets the
        // clock. The next press 1500 ms later exits, while one 2500 ms later would toast again.
        if ((System.currentTimeMillis()-lastBackPressTime)>2000){
            ToastUtils.show("再按一次退出程序");
            lastBackPressTime = System.currentTimeMillis();
        }else{
            finish();
            // Also finishes the main activity through its static instance, then kills the process
            // and exits the VM.
            BGMainActivity.getInstance().finish();
            Process.killProcess(Process.myPid());
            System.exit(0);
        }
    }

    @Override
    public void onBackPressed()
    {
        exitApp();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_freeze);

        cancelView = (TextView) findViewById(R.id.tv_cancel);
        okView = (TextView) findViewById(R.id.tv_ok);

        cancelView.setText(R.string.user2_logout);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventTracker.trackEvent("", "");
                // With no token the server request is skipped, and logout runs locally only.
                if (!TextUtils.isEmpty(UserInfoManager.getInstance().getUserInfo().getToken())) {
                    LogoutRequest request = new LogoutRequest();
                    request.setCallback(new ApiCallback() {
                        @Override
                        public void onStringMapResult(Map<String, String> data) {
                            hideLoading();
                            logout();
                        }

                        @Override
                        public void onError(int errorCode, String errorMsg) {
                            hideLoading();
                            logout();
                        }
                    });
                    // Progress is shown before the request runs, and each callback hides it.
                    showProgress(BGUserFreezeDialogActivity.this, "正在退出登录");
                    ApiRequest.execute(request, String.valueOf(hashCode()));
                } else {
                    logout();
                }

            }
        });

        okView.setText(R.string.user2_call_hotline);
        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventTracker.trackEvent("", "");
                Map map = BillingReceiver.getInstance().getConfigMap("aboutUs");
                // Dials only when the config map exists and is non-empty.
                if (null != map && map.size() != 0) {
                    Intent intent = new Intent();
                    // ACTION_DIAL opens the dialer with the number filled in; it does not place
                    // the call itself.
                    intent.setAction(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + (String) map.get("hotline")));
                    startActivity(intent);
                }
            }
        });

    }

}
