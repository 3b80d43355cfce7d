/*
 * Shows an update prompt for a BGVersionBean passed in the intent, in one of two modes chosen by
 * its force flag. In forced mode only the force button is shown and back is ignored; tapping
 * update starts the download but keeps the dialog open. In normal mode the user may ignore the
 * update or start the download, and either choice closes the dialog. Downloads go through
 * BGDownloadService into the cache directory given by VersionCheckHelper.
 */
package com.jallelor.bluegogo.activity.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallelor.bluegogo.R;
import com.jallelor.bluegogo.activity.base.LoadingActivity;
import com.jallelor.bluegogo.analytics.EventTracker;
import com.jallelor.bluegogo.bean.BGVersionBean;
import com.jallelor.bluegogo.service.BGDownloadService;
import com.jallelor.bluegogo.util.VersionCheckHelper;

/**
 * 更新提示Dialog
 */

public class BGUpdateDialogActivity extends LoadingActivity implements View.OnClickListener
{
    private TextView needUpdateView;
    private TextView versionView;
    private TextView sizeView;
    private TextView descView;
    private Button forceUpdateButton;
    private Button ignoreButton;
    private Button normalUpdateButton;
    private RelativeLayout normalUpdateLayout;

    /**
     * Read in onCreate and used again by onBackPressed and onClick. bindVersion dereferences it at
     * once, so start must be given a non-null version.
     */
    private BGVersionBean versionInfo;

    public static void start(Activity activity, BGVersionBean version)
    {
        // Skips the launch when there is no caller or the caller is already finishing, so no
        // dialog appears over a closing screen.
        if (activity != null && !activity.isFinishing())
        {
            Intent intent = new Intent(activity, BGUpdateDialogActivity.class);

            intent.putExtra("", version);
            activity.startActivity(intent);
        }
    }

    private void bindVersion(BGVersionBean version)
    {
        // Only an isforce of exactly 1 means forced. Any other value, including 0, shows the
        // normal layout with the ignore and update buttons.
        if (version.getIsforce() == 1)
        {
            needUpdateView.setVisibility(View.VISIBLE);
            forceUpdateButton.setVisibility(View.VISIBLE);
            normalUpdateLayout.setVisibility(View.GONE);
        }
        else
        {
            needUpdateView.setVisibility(View.GONE);
            forceUpdateButton.setVisibility(View.GONE);
            normalUpdateLayout.setVisibility(View.VISIBLE);
        }

        versionView.setText(version.getVersion());
        sizeView.setText(version.getVersion_size());

        descView.setText(version.getDetail());
    }

    @Override
    public void onBackPressed()
    {
        // Back closes the dialog only when there is no version or the version is not forced.
        if (versionInfo == null || versionInfo.getIsforce() != 1)
        {
            super.onBackPressed();
        }
        // 如果是强制升级，不响应返回键
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_update);

        needUpdateView = (TextView) findViewById(R.id.tv_need_update);
        versionView = (TextView) findViewById(R.id.tv_version_code);
        sizeView = (TextView) findViewById(R.id.tv_update_size);
        descView = (TextView) findViewById(R.id.tv_version_desc);
        forceUpdateButton = (Button) findViewById(R.id.btn_force_update);
        ignoreButton = (Button) findViewById(R.id.btn_ignore);
        normalUpdateButton = (Button) findViewById(R.id.btn_normal_update);
        normalUpdateLayout = (RelativeLayout) findViewById(R.id.rl_normal_update);

        versionInfo = (BGVersionBean) getIntent().getSerializableExtra("");
        bindVersion(versionInfo);

        forceUpdateButton.setOnClickListener(this);
        ignoreButton.setOnClickListener(this);
        normalUpdateButton.setOnClickListener(this);
    }


    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btn_force_update:
                EventTracker.trackEvent("", "");
                // A forced update leaves the dialog open after the download starts, so the user
                // cannot get past it.
                BGDownloadService.start(this, versionInfo.getUrl(), VersionCheckHelper.getCacheDirPath(this));
                break;
            case R.id.btn_ignore:
                EventTracker.trackEvent("", "");
                finish();
                break;
            case R.id.btn_normal_update:
                EventTracker.trackEvent("", "");
                // A normal update starts the same download and then closes the dialog.
                BGDownloadService.start(this, versionInfo.getUrl(), VersionCheckHelper.getCacheDirPath(this));
                finish();
                break;
            default:
                break;
        }
    }
}
