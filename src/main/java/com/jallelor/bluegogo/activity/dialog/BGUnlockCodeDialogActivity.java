/*
 * Shows an unlock code, one character per text view in the code row, and closes itself on the
 * close button, on a tap outside the window or after 20 seconds.
 */
package com.jallelor.bluegogo.activity.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallelor.bluegogo.R;

public class BGUnlockCodeDialogActivity extends Activity implements View.OnClickListener {
    private View closeButton;
    private CountDownTimer countDownTimer;

    public static void start(Context context, String code) {
        Intent intent = new Intent(context, BGUnlockCodeDialogActivity.class);
        intent.putExtra("extra_string_unlock_code", code);
        context.startActivity(intent);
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

        String unlockCode = getIntent().getStringExtra("extra_string_unlock_code");
        LinearLayout codeContainer = (LinearLayout) findViewById(R.id.ll_code);
        int count = codeContainer.getChildCount();
        // Character i goes to child i after trimming, so " 1234 " in a row of four views shows 1,
        // 2, 3 and 4; the code needs at least as many characters as the row has children.
        char[] unlockCodes = unlockCode.trim().toCharArray();

        for (int i = 0; i < count; i++) {
            TextView textView = (TextView) codeContainer.getChildAt(i);
            textView.setText(String.valueOf(unlockCodes[i]));
        }

        // 20 * 1000 ms in total, with one-second ticks that do nothing; only onFinish acts.
        countDownTimer = new CountDownTimer(20 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                finish();
            }
        };

        countDownTimer.start();
    }

    @Override
    protected void onDestroy() {
        // Cancelling keeps onFinish from calling finish after the activity is gone, for example
        // when the button closed it earlier.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = null;
        super.onDestroy();
    }
}
