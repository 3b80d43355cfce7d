/*
 * Hosts content supplied from outside through a uuid. Started with the uuid extra, the activity
 * registers itself in a static map under it and announces its creation with a local broadcast
 * carrying the uuid. Code holding the uuid calls setContent, which stores the provider and puts
 * its view into a plain FrameLayout. On tablets each resume sets the window to half the screen
 * height. Destroying it unregisters the receiver, drops the map entry and calls the provider's
 * close.
 */
package com.jallelor.bluegogo.activity.dialog;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.jallelor.bluegogo.activity.base.LoadingActivity;
import com.jallelor.bluegogo.businessservice.login.LoginPresenter;
import com.jallelor.bluegogo.libcommon.utils.DeviceUtils;
import com.jallelor.bluegogo.libcommon.utils.DensityUtils;

import java.util.HashMap;
import java.util.Map;

public class BGDialogActivity extends LoadingActivity {
    
    // Activity列表
    public static Map<String, BGDialogActivity> activities = new HashMap<>();
    
    // Activity对应的uuid
    public String uuid;
    
    // Activity显示内容的Provider
    private DialogContent contentProvider;
    
    // Activity的容器
    private FrameLayout container;
    
    // Activity显示的内容
    private LinearLayout contentView;

    private LoginPresenter.UuidReceiver receiver;
    
    public static interface DialogContent {
        View getView();
        void close();
    }
    
    public static BGDialogActivity findByUuid(String uuid) {
        return activities != null ? activities.get(uuid) : null;
    }
    
    /**
     * Does nothing when no activity is registered under the uuid, that is before its onCreate or
     * after its onDestroy.
     */
    public static void setContent(String uuid, DialogContent content) {
        BGDialogActivity activity = activities.get(uuid);
        
        if (activity != null) {
            activity.contentProvider = content;
            activity.inflateContent();
        }
    } 

    private void initContainer() {
        container = new FrameLayout(this);
        setContentView(container);
    }
    
    private void registerUuid() {
        uuid = getIntent().getStringExtra("EXTRA_UUID_KEY");
        activities.put(uuid, this);
    }
    
    private void registerReceiver() {
        receiver = new LoginPresenter.UuidReceiver();
        // The receiver is registered before the broadcast is sent, so it is among the receivers of
        // this activity's own announcement.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("android.bluegogo.action.ActivityCreate"));
        
        Intent intent = new Intent("android.bluegogo.action.ActivityCreate");
        intent.putExtra("uuid", uuid);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
    
    private void adjustHeight() {
        if (DeviceUtils.isTablet()) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.height = (int) (DensityUtils.getScreenHeight(this) * 0.5);
            getWindow().setAttributes(lp);
        }
    }
    
    private void adjustWidth() {
        // The container takes 70% of the screen width, so 1080 pixels give 756; the height fills
        // the parent.
        int width = (int) (DensityUtils.getScreenWidth(this) * 0.7);
        FrameLayout.LayoutParams lp = 
                new FrameLayout.LayoutParams(width, WindowManager.LayoutParams.MATCH_PARENT);
        container.setLayoutParams(lp);
    }
    
    public void inflateContent() {
        // The provider's view must be a LinearLayout or null; null keeps whatever the container
        // already shows.
        contentView = (LinearLayout) contentProvider.getView();
        
        adjustWidth();
        
        if (contentView != null) {
            container.removeAllViews();
            container.addView(contentView);
        }
    }

    public void closeDialog() {
        // Lets holders found through findByUuid close the dialog; onDestroy then calls the
        // provider's close.
        finish();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The container is built before the uuid is registered, since once registered setContent
        // can reach inflateContent, which uses it.
        initContainer();
        registerUuid();
        registerReceiver();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        }

        if (activities != null && uuid != null) {
            activities.remove(uuid);
        }

        if (contentProvider != null) {
            contentProvider.close();
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        adjustHeight();
    }
}
