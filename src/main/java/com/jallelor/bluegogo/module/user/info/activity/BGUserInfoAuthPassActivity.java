/*
 * Shows the verified user's real name and ID number from UserManager, with a back button in the
 * title bar. The text is redrawn on every onStart and again whenever a local broadcast with the
 * userinfo update action arrives. The receiver is registered in onStart and unregistered in
 * onStop, so broadcasts sent while the screen is stopped are missed, but the next onStart redraws
 * from UserManager anyway.
 */
package com.jallelor.bluegogo.module.user.info.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import com.jallelor.bluegogo.R;
import com.jallelor.bluegogo.base.BGBaseActivity;
import com.jallelor.bluegogo.libcommon.manager.user.UserManager;
import com.jallelor.bluegogo.libcommon.widget.BGTitleBar;

public class BGUserInfoAuthPassActivity extends BGBaseActivity implements
        BGTitleBar.OnTitleItemActionListener {

    /**
     * Title bar.
     */
    private BGTitleBar titleBar = null;

    /**
     * 姓名.
     */
    private TextView nameText = null;

    /**
     * 身份证号.
     */
    private TextView idCardText = null;

    /**
     * One receiver per activity instance, reused across each start and stop pair so that
     * unregister removes exactly what was registered.
     */
    private UserInfoReceiver receiver = new UserInfoReceiver();

    public static void start(Context context) {
        context.startActivity(new Intent(context, BGUserInfoAuthPassActivity.class));
    }

    private class UserInfoReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast's contents are ignored; the latest values are read from UserManager
            // instead.
            updateUserInfo();
        }
    }

    private void updateUserInfo() {
        // The leading full-width space pads the shorter label.
        nameText.setText("　姓名：" + UserManager.getInstance().getUserInfo().getName());
        idCardText.setText("证件号：" + UserManager.getInstance().getUserInfo().getIdCard());
    }

    /**
     * Description: Bind view.
     */
    private void bindViews() {
        titleBar = (BGTitleBar) findViewById(R.id.title_bar);
        titleBar.setDividerVisible(true);
        titleBar.setItem("ID_TITLE", View.VISIBLE, "实名认证", -1);
        titleBar.setItem("ID_LEFT_BTN_1",
                0,
                null,
                R.drawable.common_titlebar_back);
        nameText = (TextView) findViewById(R.id.tv_name);
        idCardText = (TextView) findViewById(R.id.tv_id_card);
    }

    /**
     * Description: Bind listeners.
     */
    private void bindListeners() {
        titleBar.setOnTitleItemActionListener(this);
    }

    /**
     * Description: 处理title bar的item点击事件.
     *
     * @param innerId
     * @param outerId
     * @param itemId
     */
    @Override
    public void onTitleItemAction(View innerId, String outerId, String itemId, String pos) {
        switch (itemId) {
            case "ID_LEFT_BTN_1":   //返回键
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_auth_pass);
        bindViews();
        bindListeners();
    }

    @Override
    protected void onStart() {
        super.onStart();
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("com.jallelor.bluegogo.userinfo.update"));
        // Drawn right after registering, so values changed while the screen was stopped still
        // appear.
        updateUserInfo();
    }

    @Override
    protected void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }
}
