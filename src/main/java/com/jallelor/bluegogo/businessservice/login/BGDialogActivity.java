/*
 * An activity that acts as a dialog whose content arrives later through a callback looked up by
 * uuid. show asks DialogManager for permission with a DialogTag of type 15 and, if granted, starts
 * the activity with the uuid and tag as extras. onCreate sets an empty FrameLayout root, records
 * the instance in the static map, and broadcasts an ActivityCreate intent carrying the uuid. Other
 * code can then call setCallback to supply the view. onDestroy removes the map entry, calls
 * onDismiss, and broadcasts action_dialog_dismiss with the same tag.
 */
package com.jallelor.bluegogo.businessservice.login;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.jallelor.bluegogo.base.BaseActivity;
import com.jallelor.bluegogo.libcommon.dialog.queue.DialogManager;
import com.jallelor.bluegogo.libcommon.dialog.queue.DialogTag;
import com.jallelor.bluegogo.libcommon.utils.DensityUtils;
import com.jallelor.bluegogo.libcommon.utils.DeviceUtils;

import java.util.HashMap;
import java.util.Map;

public class BGDialogActivity extends BaseActivity {

    /**
     * Maps each uuid to its live activity; entries are added in readIntentExtras and removed in
     * onDestroy, so a uuid is only found while its activity exists.
     */
    public static Map<String, BGDialogActivity> instances = new HashMap<>();
    private ViewCallback callback;
    private ReceiverHolder.ActivityCreateReceiver activityCreateReceiver;
    private FrameLayout rootLayout;
    private LinearLayout contentLayout;
    public String uuid;
    private DialogTag dialogTag;

    public interface ViewCallback {
        View getView();

        void onDismiss();
    }

    /**
     * Returns null if the activity for this uuid has not been created yet or has already been
     * destroyed.
     */
    public static BGDialogActivity getInstance(String uuid) {
        return instances != null ? instances.get(uuid) : null;
    }

    public static void show(Context context, String uuid) {
        DialogTag dialogTag = new DialogTag(15, uuid);
        // If the manager refuses the tag, nothing is started.
        if (DialogManager.getInstance(context).requestShow(dialogTag)) {
            Intent intent = new Intent(context, BGDialogActivity.class);
            intent.putExtra("EXTRA_UUID_KEY", uuid);
            intent.putExtra("dialog_tag", dialogTag);
            context.startActivity(intent);
        }
    }

    /**
     * Does nothing unless the activity is already in the map, so callers must wait until after
     * onCreate; the ActivityCreate broadcast marks that point.
     */
    public static void setCallback(String uuid, ViewCallback callback) {
        BGDialogActivity instance = instances.get(uuid);
        if (instance != null) {
            instance.callback = callback;
            instance.attachContent();
        }
    }

    private void initRootLayout() {
        rootLayout = new FrameLayout(this);
        BGDialogActivity.this.setContentView(rootLayout);
    }

    /**
     * Must run before registerReceiver, because the broadcast it sends carries this uuid.
     */
    private void readIntentExtras() {
        dialogTag = (DialogTag) getIntent().getSerializableExtra(
                "dialog_tag");
        uuid = getIntent().getStringExtra("EXTRA_UUID_KEY");
        instances.put(uuid, this);
    }

    private void registerReceiver() {
        activityCreateReceiver = new ReceiverHolder.ActivityCreateReceiver();
        LocalBroadcastManager.getInstance(this).registerReceiver(activityCreateReceiver,
                new IntentFilter("android.bluegogo.action.ActivityCreate"));
        Intent intent = new Intent("android.bluegogo.action.ActivityCreate");
        intent.putExtra("uuid", uuid);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void adjustWindowHeight() {
        if (DeviceUtils.isTablet()) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            // Tablets get a window half the screen height; for example, a 2048 px screen gives
            // 1024. This is reapplied on every resume.
            params.height = (int) ((double) DensityUtils.getScreenHeight(this) * 0.5d);
            getWindow().setAttributes(params);
        }
    }

    private void adjustWidth() {
        // The root is 73% of the screen width; for example, a 1080 px screen gives (int) 788.4,
        // which is 788.
        int width = (int) ((double) DensityUtils.getScreenWidth(this) * 0.73d);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width,
                FrameLayout.LayoutParams.MATCH_PARENT);
        rootLayout.setLayoutParams(params);
    }

    public void attachContent() {
        // Requires the callback to be set and its view to be a LinearLayout or null; a null view
        // leaves the current content in place.
        contentLayout = (LinearLayout) callback.getView();
        BGDialogActivity.this.adjustWidth();
        if (contentLayout != null) {
            // Clears the root first, so a later setCallback swaps out the content instead of
            // stacking a second view.
            rootLayout.removeAllViews();
            rootLayout.addView(contentLayout);
        }
    }

    public void closeDialog() {
        BGDialogActivity.this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initRootLayout();
        readIntentExtras();
        registerReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (activityCreateReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(activityCreateReceiver);
        }
        if (instances != null && uuid != null) {
            instances.remove(uuid);
        }
        // The callback is null if setCallback never reached this instance.
        if (callback != null) {
            callback.onDismiss();
        }
        // Carries the same tag that was passed to requestShow, so listeners can match this
        // dismissal to that request.
        Intent intent = new Intent("action_dialog_dismiss");
        intent.putExtra("dialog_tag", dialogTag);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        BGDialogActivity.this.adjustWindowHeight();
    }
}
