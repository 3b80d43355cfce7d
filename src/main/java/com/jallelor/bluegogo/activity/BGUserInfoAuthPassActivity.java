/*
 * Shows the verified user's name and ID card number from UserInfoManager and keeps them current
 * while the screen is visible. A local broadcast receiver for
 * "com.jallelor.bluegogo.userinfo.update" is registered in onStart and removed in onStop, so
 * profile updates redraw the fields only between those calls. onStart also redraws once, to pick
 * up any change made while the screen was stopped.
 */
package com.jallelor.bluegogo.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import com.jallelor.bluegogo.R;
import com.jallelor.bluegogo.activity.base.LoadingActivity;
import com.jallelor.bluegogo.libcommon.business.user.UserInfoManager;
import com.jallelor.bluegogo.libcommon.widget.BGTitleBar;

public class BGUserInfoAuthPassActivity extends LoadingActivity implements BGTitleBar.OnTitleItemActionListener {

    private BGTitleBar titleBar = null;
    private TextView nameText = null;
    private TextView idCardText = null;

    /**
     * Created with the activity and reused across every start/stop pair, so register and
     * unregister always see the same instance.
     */
    private UserInfoReceiver userInfoReceiver = new UserInfoReceiver();

    private void initViews() {
        titleBar = (BGTitleBar) findViewById(R.id.title_bar);
        titleBar.setDividerVisible(true);
        titleBar.setItem("ID_TITLE", View.VISIBLE, "", -1);
        titleBar.setItem("ID_LEFT_BTN_1", View.VISIBLE, null, R.mipmap.common_back);

        nameText = (TextView) findViewById(R.id.tv_name);
        idCardText = (TextView) findViewById(R.id.tv_id_card);
    }


    public static void start(Context context) {
        Intent starter = new Intent(context, BGUserInfoAuthPassActivity.class);
        context.startActivity(starter);
    }


    private void bindListeners() {
        titleBar.setOnTitleItemActionListener(this);
    }

    /* TitleItem Click Listener */
    @Override
    public void onTitleItemAction(View v, String action, String id, String extra) {
        switch (id) {
            case "ID_LEFT_BTN_1":
                finish();
                break;
            default:
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_auth_pass);
        initViews();
        bindListeners();
    }

    @Override
    protected void onStart() {
        super.onStart();
        LocalBroadcastManager.getInstance(this).registerReceiver(userInfoReceiver, new IntentFilter("com.jallelor.bluegogo.userinfo.update"));
        refreshUserInfo();
    }

    @Override
    protected void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(userInfoReceiver);
    }

    private void refreshUserInfo() {
        // Each call reads the bean fresh from UserInfoManager, so the fields show whatever the
        // manager currently holds.
        nameText.setText("" + UserInfoManager.getInstance().getUserInfo().getName());
        idCardText.setText("" + UserInfoManager.getInstance().getUserInfo().getIdCard());
    }

    /**
     * An inner, non-static class so it can call refreshUserInfo; the broadcast's contents are
     * ignored.
     */
    private class UserInfoReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshUserInfo();
        }
    }

}
