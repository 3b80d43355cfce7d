/*
 * Hosts the identity-verification flow as a three-step screen. One container swaps among the
 * deposit, name entry, reviewing, rephotograph and finish fragments according to a status string.
 * The launch helpers pass that status, plus an optional deposit amount or fail reason, as extras.
 * onCreate builds every fragment up front and then shows the requested status. After that,
 * fragment callbacks, AuthManager's payment callback and activity results drive further showStatus
 * calls, and state changes are announced through local broadcasts.
 */
package com.jallelor.bluegogo.businessservice.authenticate.internal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.jallelor.bluegogo.ApplicationCn;
import com.jallelor.bluegogo.R;
import com.jallelor.bluegogo.activity.base.LoadingActivity;
import com.jallelor.bluegogo.businessservice.authenticate.AuthManager;
import com.jallelor.bluegogo.libcommon.billing.BillingReceiver;
import com.jallelor.bluegogo.libcommon.bean.BGVoucherBean;
import com.jallelor.bluegogo.libcommon.widget.BGTitleBar;
import com.jallelor.bluegogo.widget.BGStepView;
import com.pingplusplus.android.Pingpp;

import java.util.ArrayList;
import java.util.Map;

public class BGAuthActivity extends LoadingActivity
        implements AuthManager.AuthCallback, NameAuthFragment.AuthResultListener, RephotographFragment.RecaptureListener,
        BGTitleBar.OnTitleItemActionListener{

    private BGTitleBar titleBar = null;
    private BGStepView stepView = null;
    private DepositFragment depositFragment = null;
    private NameAuthFragment nameFragment = null;
    private ReviewingFragment reviewingFragment = null;
    private RephotographFragment rephotographFragment = null;
    private FinishFragment finishFragment = null;

    /**
     * Starts the flow at the given status. The status should be one that showStatus handles,
     * because onCreate passes it straight there.
     */
    public static void launch(Context context, String status) {
        Intent launchIntent = new Intent(context, BGAuthActivity.class);
        launchIntent.putExtra("status", status);
        context.startActivity(launchIntent);
    }

    /**
     * The deposit extra is in hundredths, since DepositFragment divides it by 100; a launch
     * without it shows 0.
     */
    public static void launchWithDeposit(Context context, String status, int mByanPrice) {
        Intent launchIntent = new Intent(context, BGAuthActivity.class);
        launchIntent.putExtra("status", status);
        launchIntent.putExtra("deposit", mByanPrice);
        context.startActivity(launchIntent);
    }

    /**
     * The reason extra becomes the rephotograph screen's fail text; without it that fragment shows
     * its built-in default.
     */
    public static void launchWithReason(Context context, String status, String reason) {
        Intent launchIntent = new Intent(context, BGAuthActivity.class);
        launchIntent.putExtra("status", status);
        launchIntent.putExtra("reason", reason);
        context.startActivity(launchIntent);
    }

    /**
     * Maps a status to a step index and a fragment: deposit is step 0; name input, reviewing and
     * rephotograph share step 1; success is step 2. replace() removes whatever fragment is in the
     * container, so it holds one fragment at a time. A null status throws NullPointerException
     * from the String switch, and an unrecognised status leaves the screen unchanged.
     */
    private void showStatus(String status) {
        switch (status) {
            case "STATUS_UNPAY_UNAUTH": {
                titleBar.setItem("ID_TITLE", View.VISIBLE, "", -1);
                stepView.setStepIndex(0);
                getFragmentManager().beginTransaction().replace(R.id.fragment_container, depositFragment).commit();
                break;
            }
            case "STATUS_UNAUTH_INPUT": {
                titleBar.setItem("ID_TITLE", View.VISIBLE, "", -1);
                stepView.setStepIndex(1);
                getFragmentManager().beginTransaction().replace(R.id.fragment_container, nameFragment).commit();
                break;
            }
            case "STATUS_UNAUTH_REVIEWING": {
                titleBar.setItem("ID_TITLE", View.VISIBLE, "", -1);
                stepView.setStepIndex(1);
                getFragmentManager().beginTransaction().replace(R.id.fragment_container, reviewingFragment).commit();
                break;
            }
            case "STATUS_UNAUTH_REPHOTOGRAPH": {
                titleBar.setItem("ID_TITLE", View.VISIBLE, "", -1);
                stepView.setStepIndex(1);
                getFragmentManager().beginTransaction().replace(R.id.fragment_container, rephotographFragment).commit();
                break;
            }
            case "STATUS_SUCCESS": {
                titleBar.setItem("ID_TITLE", View.VISIBLE, "", -1);
                stepView.setStepIndex(2);
                getFragmentManager().beginTransaction().replace(R.id.fragment_container, finishFragment).commit();
                break;
            }
        }
    }

    private void bindListeners() {
        titleBar.setOnTitleItemActionListener(this);
        // Registers this activity to receive onDepositPaid from the shared AuthManager instance.
        AuthManager.getInstance().setCallback(this);
    }

    @Override
    public void onDepositPaid() {
        // Announces the change on the local status.update broadcast, then advances to name input.
        Intent intent = new Intent("com.jallelor.bluegogo.businessservice.authenticate.status.update");
        LocalBroadcastManager.getInstance(ApplicationCn.getInstance()).sendBroadcast(intent);
        showStatus("STATUS_UNAUTH_INPUT");
    }

    @Override
    public void onTitleItemAction(View view, String text, String id, String tag) {
        // Only the left back button reacts; any other title item id is ignored.
        switch (id) {
            case "ID_LEFT_BTN_1":
                finish();
                break;
        }
    }

    @Override
    public void onAuthResult(String event, BGVoucherBean voucher) {
        switch (event) {
            // setVoucher runs after showStatus but still reaches the fragment in time. commit()
            // only schedules the transaction, so FinishFragment.onCreateView runs later, after the
            // voucher is set.
            case "AC_AUTH_NAME_OK": {
                Intent intent = new Intent("com.jallelor.bluegogo.businessservice.authenticate.status.update");
                LocalBroadcastManager.getInstance(ApplicationCn.getInstance()).sendBroadcast(intent);

                showStatus("STATUS_SUCCESS");
                finishFragment.setVoucher(voucher);
                break;
            }
        }
    }

    @Override
    public void onRecapture() {
        showStatus("STATUS_UNAUTH_INPUT");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Payment results are passed to AuthManager only on RESULT_OK; any other result code is
        // not forwarded.
        if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
            if (resultCode == Activity.RESULT_OK) {
                //支付页面返回处理
                AuthManager.getInstance().handlePayResult(this, data, BGAuthActivity.class.getName());
            }
        }

        // The cases below match codes used elsewhere in this flow: 0 is NameAuthFragment's confirm
        // dialog, 2 is its error-1015 dialog, and 1 is the value its oversea button passes to
        // BGUploadPassportActivity.start.
        switch (requestCode) {
            case 0: {
                // Result 1 from the confirm dialog submits whatever name and ID are currently in
                // nameFragment's fields.
                if (resultCode == 1) {
                    nameFragment.submitAuth();
                }
                break;
            }
            case 1: {
                if (resultCode == 1) {
                    // On result 1, sends the local close broadcast and then shows the reviewing
                    // step.
                    Intent intent = new Intent("com.jallelor.bluegogo.businessservice.authenticate.close");
                    LocalBroadcastManager.getInstance(ApplicationCn.getInstance()).sendBroadcast(intent);
                    showStatus("STATUS_UNAUTH_REVIEWING");
                }
                break;
            }
            case 2: {
                // Result 2 opens the dialer with the hotline from the aboutUs config. A null or
                // empty config map does nothing, and ACTION_DIAL only fills in the number without
                // placing the call.
                if (resultCode == 2) {
                    Map<String, String> map = BillingReceiver.getInstance().getConfigMap("aboutUs");
                    if (map != null && map.size() != 0) {
                        Intent mIntent = new Intent();
                        mIntent.setAction(Intent.ACTION_DIAL);
                        Uri data1 = Uri.parse("tel:" + map.get("hotline"));
                        mIntent.setData(data1);
                        startActivity(mIntent);
                    }
                }
                break;
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth);

        titleBar = (BGTitleBar) findViewById(R.id.title_bar);
        // The left slot shows the back icon, which onTitleItemAction turns into finish().
        titleBar.setItem("ID_LEFT_BTN_1", View.VISIBLE, null, R.mipmap.common_back);

        bindListeners();

        // Three entries, one for each step index 0 to 2 that showStatus sets.
        ArrayList<String> stepList = new ArrayList<>();
        stepList.add("");
        stepList.add("");
        stepList.add("");

        stepView = (BGStepView) findViewById(R.id.step_view);
        stepView.setStepList(stepList);

        // All fragments are created on every onCreate and configured from the launch extras before
        // any is shown, so showStatus can swap between them without rebuilding.
        depositFragment = new DepositFragment();
        depositFragment.setDeposit(getIntent().getIntExtra("deposit", 0));

        nameFragment = new NameAuthFragment();
        nameFragment.setAuthListener(this);

        reviewingFragment = new ReviewingFragment();

        rephotographFragment = new RephotographFragment();
        rephotographFragment.setFailReason(getIntent().getStringExtra("reason"));
        rephotographFragment.setRecaptureListener(this);

        finishFragment = new FinishFragment();

        // Runs last, because showStatus dereferences the title bar, step view and fragment fields
        // assigned above.
        showStatus(getIntent().getStringExtra("status"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When AuthManager reports a payment still in progress on returning here, it starts its
        // countdown, keyed by this activity's class name.
        if (AuthManager.getInstance().isPaying()) {
            AuthManager.getInstance().startCountdown(this, BGAuthActivity.class.getName());
        }
    }
}
