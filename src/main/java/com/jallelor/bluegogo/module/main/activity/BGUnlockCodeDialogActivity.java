/*
 * Shows an unlock code one character per child TextView of a row and closes on the close icon, a
 * touch outside, or after 20 seconds. show() launches it only when DialogManager grants a fresh
 * DialogTag. The tag travels in the intent so that onDestroy can broadcast action_dialog_dismiss
 * with the same tag, however the dialog was closed.
 */
package com.jallelor.bluegogo.module.main.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallelor.bluegogo.ApplicationCn;
import com.jallelor.bluegogo.R;
import com.jallelor.bluegogo.libcommon.manager.dialog.DialogManager;
import com.jallelor.bluegogo.libcommon.manager.dialog.DialogTag;

import java.util.UUID;

/**
 * 显示解锁码，20秒后自动关闭
 */
public class BGUnlockCodeDialogActivity extends Activity implements View.OnClickListener {

    private View closeButton;
    private CountDownTimer dismissTimer;
    private DialogTag dialogTag;

    public static void show(Context activity, String unlockCode) {
        DialogTag dialogTag = new DialogTag(10, UUID.randomUUID().toString());
        // If requestShow refuses the tag, nothing is started.
        if (DialogManager.getInstance(activity).requestShow(dialogTag)) {
            Intent intent = new Intent(activity, BGUnlockCodeDialogActivity.class);
            intent.putExtra("extra_string_unlock_code", unlockCode);
            intent.putExtra("dialog_tag", dialogTag);
            activity.startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_activity_unlock_code);
        setFinishOnTouchOutside(true);

        closeButton = findViewById(R.id.iv_close);
        closeButton.setOnClickListener(this);

        dialogTag = (DialogTag) getIntent().getSerializableExtra("dialog_tag");
        String unlockCode = getIntent().getStringExtra("extra_string_unlock_code");

        LinearLayout ll = (LinearLayout) findViewById(R.id.ll_code);
        // The number of child views sets how many characters are shown, so the trimmed code must
        // be at least that long. For example, four children and the code " 1234 " show 1, 2, 3 and
        // 4, and any extra characters are dropped.
        int count = ll.getChildCount();
        char[] chars = unlockCode.trim().toCharArray();
        for (int j = 0; j < count; j++) {
            ((TextView) ll.getChildAt(j)).setText(String.valueOf(chars[j]));
            ((TextView) ll.getChildAt(j)).setTypeface(ApplicationCn.getTypeface());
        }

        // Ticks are ignored; only the finish at 20000 ms matters, and it closes the dialog.
        dismissTimer = new CountDownTimer(20000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                finish();
            }
        };
        dismissTimer.start();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling keeps a pending finish from firing after the activity is gone.
        if (dismissTimer != null) {
            dismissTimer.cancel();
        }
        dismissTimer = null;
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("action_dialog_dismiss").putExtra("dialog_tag", dialogTag));
    }
}
