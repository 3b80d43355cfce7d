/*
 * Hosts a ScanFragment below a title bar, in a screen started for a result with the caller's
 * request code. The back item finishes the screen. A result with request code 1 and result code 2
 * opens a fixed web address through ACTION_VIEW, and all other results are ignored.
 */
package com.jallelor.bluegogo.module.user.feedback.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.jallelor.bluegogo.R;
import com.jallelor.bluegogo.activity.base.LoadingActivity;
import com.jallelor.bluegogo.libcommon.widget.BGTitleBar;

public class BGFeedbackScanActivity extends LoadingActivity implements BGTitleBar.OnTitleItemActionListener {

    private BGTitleBar titleBar = null;
    private com.jallelor.bluegogo.fragment.ScanFragment scanFragment = null;


    public static void start(Activity activity, int request) {
        activity.startActivityForResult(new Intent(activity, BGFeedbackScanActivity.class), request);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_feedback_scan);

        titleBar = (BGTitleBar) findViewById(R.id.title_bar);
        titleBar.setItem("ID_LEFT_BTN_1", View.VISIBLE, null, R.drawable.common_titlebar_back);
        titleBar.setItem("ID_TITLE", View.VISIBLE, "获取单车编号", -1);
        titleBar.setOnTitleItemActionListener(this);
        scanFragment = new com.jallelor.bluegogo.fragment.ScanFragment();
        // replace swaps out whatever fragment the container holds for a new ScanFragment each time
        // onCreate runs.
        getFragmentManager().beginTransaction().replace(R.id.scan_fragment_container, scanFragment).commit();

    }

    @Override
    public void onTitleItemAction(View view, String s, String actionId, String text) {
        switch (actionId) {
            case "ID_LEFT_BTN_1": {
                finish();
            }
            break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only this exact pair of codes reacts. Nothing in data is read, and the opened address is
        // fixed.
        if (requestCode == 1 && resultCode == 2) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://www.bikeshare.example/us/"));
            startActivity(intent);
        }
    }
}
