/*
 * Checks how the deposit step of the authentication screen reacts to payment results. setUp signs
 * in a user without a deposit and takes them there through a scan. The payment screen is opened
 * for a result, so each test hands that result back to the authentication screen itself. In the
 * two tests that reach the name step, the store marks the deposit paid through payDeposit before
 * the app checks it. In the failing test, the store is left unpaid.
 */
package com.jallelor.bluegogo.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.jallelor.bluegogo.AppHarness;
import com.jallelor.bluegogo.R;
import com.jallelor.bluegogo.activity.BGMainActivity;
import com.jallelor.bluegogo.businessservice.authenticate.AuthManager;
import com.jallelor.bluegogo.businessservice.authenticate.internal.BGAuthActivity;
import com.jallelor.bluegogo.businessservice.authenticate.internal.DepositFragment;
import com.jallelor.bluegogo.businessservice.authenticate.internal.NameAuthFragment;
import com.jallelor.bluegogo.libcommon.activity.dialog.BGCommonDialogActivity;
import com.jallelor.bluegogo.libcommon.business.user.UserInfoManager;
import com.jallelor.bluegogo.stubserver.Store;
import com.pingplusplus.android.PaymentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class DepositTest {

    private Store store;
    private Store.User user;
    private BGAuthActivity auth;

    /** A signed-in user without deposit on the authentication screen's deposit step. */
    @Before
    public void setUp() throws Exception {
        store = AppHarness.start().getStore();
        user = AppHarness.signIn();
        BGMainActivity main = AppHarness.launchApp();
        main.findViewById(R.id.ll_scan).performClick();
        auth = Screens.follow(BGAuthActivity.class);
        AuthTest.awaitStep(auth, DepositFragment.class);
    }

    @Test
    public void anUnpaidDepositStaysUnpaid() throws Exception {
        // This payment button only opens a common dialog here; the test checks just that it was
        // started.
        auth.findViewById(R.id.iv_wechat_pay).performClick();
        Screens.started(BGCommonDialogActivity.class);

        auth.findViewById(R.id.iv_alipay_pay).performClick();
        Intent payment = Screens.started(PaymentActivity.class);
        // The payment screen is launched as it is, and its own result code and data are returned,
        // which leaves the store's deposit unpaid.
        PaymentActivity channel = AppHarness.launch(payment);
        shadowOf(auth).receiveResult(payment, shadowOf(channel).getResultCode(), shadowOf(channel).getResultIntent());

        Screens.awaitToast("支付失败");
        // After the failure the manager no longer reports a payment in progress.
        assertFalse(AuthManager.getInstance().isPaying());
        assertEquals(0, user.depositStatus);
        // The screen stays on the deposit step.
        AuthTest.awaitStep(auth, DepositFragment.class);
    }

    @Test
    public void aDepositThePaymentChannelReportsPaidIsMarkedPaid() throws Exception {
        auth.findViewById(R.id.iv_alipay_pay).performClick();
        Intent payment = Screens.started(PaymentActivity.class);
        // The deposit is marked paid in the store before the success result arrives, so the app's
        // follow-up check finds it paid.
        store.payDeposit(user, 0);
        // The result data carries pay_result set to success, in the form a payment channel's
        // result takes.
        shadowOf(auth).receiveResult(payment, Activity.RESULT_OK, new Intent().putExtra("pay_result", "success"));

        AuthTest.awaitStep(auth, NameAuthFragment.class);
        Screens.awaitToast("支付成功");
        // The app's cached user info picks up deposit status 1 from the server.
        assertEquals(1, UserInfoManager.getInstance().getUserInfo().getDepositStatus());
    }

    @Test
    public void aDepositPaidMeanwhileIsFoundPaid() throws Exception {
        // The deposit is paid before the button is pressed, so the screen moves on to the name
        // step without any payment result being handed back.
        store.payDeposit(user, 0);
        auth.findViewById(R.id.iv_alipay_pay).performClick();

        AuthTest.awaitStep(auth, NameAuthFragment.class);
        // The cached user info shows deposit status 1 even though no payment screen returned.
        assertEquals(1, UserInfoManager.getInstance().getUserInfo().getDepositStatus());
    }
}
