/*
 * Shows a back-button title bar over a ScanFragment that fills the scan container. Callers open it
 * for a result with their own request code, and any result set on this activity reaches them
 * through onActivityResult.
 */
package com.jallelor.bluegogo.activity;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.jallelor.bluegogo.R;
import com.jallelor.bluegogo.activity.base.LoadingActivity;
import com.jallelor.bluegogo.fragment.ScanFragment;
import com.jallelor.bluegogo.libcommon.widget.BGTitleBar;

public class BGUserFeedbackScanActivity extends LoadingActivity implements
        BGTitleBar.OnTitleItemActionListener {

    private BGTitleBar titleBar = null;

    private ScanFragment scanFragment = null;

    /**
     * Uses the caller's requestCode, so the result comes back to that activity's onActivityResult.
     */
    public static void start(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity,
                BGUserFeedbackScanActivity.class), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_feedback_scan);

        titleBar = (BGTitleBar) findViewById(R.id.title_bar);
        titleBar.setItem("ID_LEFT_BTN_1", View.VISIBLE, null, R.mipmap.common_back);
        titleBar.setItem("ID_TITLE", View.VISIBLE, "获取单车编号", -1);
        titleBar.setOnTitleItemActionListener(this);

        scanFragment = new ScanFragment();

        FragmentManager fragmentManager = getFragmentManager();
        // replace drops any fragment already in the container before adding the new ScanFragment.
        fragmentManager.beginTransaction().replace(R.id.scan_fragment_container, scanFragment).commit();
    }

    @Override
    public void onTitleItemAction(View v, String btnTag, String titleId, String titleName) {
        switch (titleId) {
            case "ID_LEFT_BTN_1":
                finish();
                break;
        }
    }
}
