// Stand-in for the Ping++ payment screen: no payment channel runs here, so it finishes at once as not paid.
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentActivity extends Activity {
    static final String EXTRA_CHARGE = "com.pingplusplus.android.PaymentActivity.CHARGE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String charge = getIntent().getStringExtra(EXTRA_CHARGE);
        String errorMsg = "invalid_charge";
        if (charge != null) {
            try {
                String channel = new JSONObject(charge).optString("channel");
                errorMsg = "channel_unavailable" + (channel.isEmpty() ? "" : ": " + channel);
            } catch (JSONException e) {
                // not a charge object: stays invalid_charge
            }
        }
        Intent data = new Intent();
        data.putExtra("pay_result", "fail");
        data.putExtra("error_msg", errorMsg);
        setResult(RESULT_OK, data);
        finish();
    }
}
