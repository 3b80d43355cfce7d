/*
 * Shows an app-update prompt as its own activity and, on the user's choice, starts
 * BGDownloadService with the version's download address. start gates the launch: it drops a null
 * or finishing caller, drops BGMainActivity when it is not on top, and opens the screen only if
 * DialogManager grants a freshly made DialogTag. onCreate reads that tag and the BGVersionBean
 * back from the intent extras and binds the views. bindVersion and onBackPressed both key off
 * isforce equal to 1 to hold the user on the prompt. onDestroy reports the same tag under
 * "action_dialog_dismiss", closing the cycle begun in start.
 */
package com.jallelor.bluegogo.businessservice.update;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.b.e;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallelor.bluegogo.R;
import com.jallelor.bluegogo.analytics.EventTracker;
import com.jallelor.bluegogo.base.BaseActivity;
import com.jallelor.bluegogo.libcommon.ui.dialog.DialogManager;
import com.jallelor.bluegogo.libcommon.ui.dialog.DialogTag;
import com.jallelor.bluegogo.libcommon.utils.ActivityUtils;
import com.jallelor.bluegogo.module.main.activity.BGMainActivity;
import com.jallelor.bluegogo.service.BGDownloadService;
import com.jallelor.bluegogo.utils.DownloadDirUtils;

import java.util.UUID;

public class BGUpdateDialogActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Read from the intent in onCreate; onClick uses its url and onBackPressed its isforce flag.
     */
    private BGVersionBean versionBean;

    private TextView needUpdateView;
    private TextView versionCodeView;
    private TextView updateSizeView;
    private TextView versionDescView;
    private TextView forceUpdateView;
    private TextView ignoreView;
    private TextView normalUpdateView;
    private LinearLayout normalUpdateLayout;
    
    /**
     * The same tag start handed to DialogManager, kept so onDestroy can report this particular
     * dialog as dismissed.
     */
    private DialogTag dialogTag;

    /**
     * When any check fails the prompt is silently dropped, with no retry here.
     */
    public static void start(Activity activity, BGVersionBean versionBean) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // The main screen raises the prompt only while it is the top activity, so a request made
        // while another screen covers it is dropped.
        if (activity instanceof BGMainActivity && !ActivityUtils.isTopActivity(activity, activity.getClass().getName())) {
            return;
        }
        // A random UUID makes every request a distinct tag, so two calls to start never share one.
        DialogTag dialogTag = new DialogTag(5, UUID.randomUUID().toString());
        if (DialogManager.getInstance(activity).requestShow(dialogTag)) {
            Intent intent = new Intent(activity, BGUpdateDialogActivity.class);
            intent.putExtra("extra_serializable_version", versionBean);
            intent.putExtra("dialog_tag", dialogTag);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_update);

        dialogTag = (DialogTag) getIntent().getSerializableExtra("dialog_tag");
        needUpdateView = (TextView) findViewById(R.id.tv_need_update);
        versionCodeView = (TextView) findViewById(R.id.tv_version_code);
        updateSizeView = (TextView) findViewById(R.id.tv_update_size);
        versionDescView = (TextView) findViewById(R.id.tv_version_desc);
        forceUpdateView = (TextView) findViewById(R.id.tv_force_update);
        ignoreView = (TextView) findViewById(R.id.tv_ignore);
        normalUpdateView = (TextView) findViewById(R.id.tv_normal_update);
        normalUpdateLayout = (LinearLayout) findViewById(R.id.ll_normal_update);

        versionBean = (BGVersionBean) getIntent().getSerializableExtra("extra_serializable_version");
        bindVersion(versionBean);

        forceUpdateView.setOnClickListener(this);
        ignoreView.setOnClickListener(this);
        normalUpdateView.setOnClickListener(this);
    }

    /**
     * Forced mode (isforce 1) shows the "need update" text and the single force button and hides
     * the normal layout; any other value, such as 0, does the reverse. The three text fields are
     * filled the same way in both modes.
     */
    private void bindVersion(BGVersionBean versionBean) {
        if (versionBean.getIsforce() == 1) {
            needUpdateView.setVisibility(View.VISIBLE);
            forceUpdateView.setVisibility(View.VISIBLE);
            normalUpdateLayout.setVisibility(View.GONE);
        } else {
            needUpdateView.setVisibility(View.GONE);
            forceUpdateView.setVisibility(View.GONE);
            normalUpdateLayout.setVisibility(View.VISIBLE);
        }
        versionCodeView.setText(versionBean.getVersion());
        updateSizeView.setText(versionBean.getVersion_size());
        versionDescView.setText(versionBean.getDetail());
    }

    @Override
    public void onBackPressed() {
        // Back closes the prompt only when there is no bean or the update is optional; with
        // isforce 1 the press is swallowed.
        if (versionBean == null || versionBean.getIsforce() != 1) {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_force_update:
                EventTracker.trackEvent("更新弹窗", "立即更新");
                // The forced path starts the download but does not call finish, so the prompt
                // stays on screen.
                BGDownloadService.start(BGUpdateDialogActivity.this, versionBean.getUrl(), DownloadDirUtils.getDownloadDir(BGUpdateDialogActivity.this));
                break;
            case R.id.tv_ignore:
                EventTracker.trackEvent("更新弹窗", "忽略");
                // Ignore closes the prompt without downloading anything.
                finish();
                break;
            case R.id.tv_normal_update:
                EventTracker.trackEvent("更新弹窗", "立即更新");
                BGDownloadService.start(BGUpdateDialogActivity.this, versionBean.getUrl(), DownloadDirUtils.getDownloadDir(BGUpdateDialogActivity.this));
                // The optional path closes the prompt once the download has been started.
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs however the screen closes (ignore, optional update or back) and passes an
        // "action_dialog_dismiss" intent carrying the tag read in onCreate to e.a(this).a(...).
        e.a(BGUpdateDialogActivity.this).a(new Intent("action_dialog_dismiss").putExtra("dialog_tag", dialogTag));
    }
}
