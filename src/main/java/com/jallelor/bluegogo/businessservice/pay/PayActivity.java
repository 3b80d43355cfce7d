/*
 * Starts the Ping++ payment for the "charge" extra, passes Ping++'s result string to PayManager
 * (which calls the stored callback), then finishes.
 */
package com.jallelor.bluegogo.businessservice.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.pingplusplus.android.Pingpp;

/**
 * Runs a Ping++ payment for PayManager and hands its answer back, then closes.
 */
public class PayActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs only on first creation, so a recreated activity does not start the payment a second
        // time.
        if (savedInstanceState == null) {
            Pingpp.createPayment(this, getIntent().getStringExtra("charge"));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
            // A missing result intent passes null, which PayManager reports as a failure.
            PayManager.getInstance().onPayResult(data == null ? null : data.getStringExtra("pay_result"));
            finish();
        }
    }
}
