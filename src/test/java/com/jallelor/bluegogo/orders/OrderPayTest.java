/*
 * Drives the unpaid-order screen, reached from the order list, through choosing a voucher and
 * paying. Each test seeds a ten-minute ride costing 1.00, opens it with the OrdersTest helpers and
 * then plays the user's clicks. Screens started for a result are launched by nextForResult, and
 * their results are handed back by hand with receiveResult, because the test runner does not
 * deliver them itself. Outcomes are checked both on the screen and on the Store's order status and
 * voucher.
 */
package com.jallelor.bluegogo.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jallelor.bluegogo.AppHarness;
import com.jallelor.bluegogo.R;
import com.jallelor.bluegogo.activity.BGUserOrderDetailActivity;
import com.jallelor.bluegogo.activity.BGUserOrderUnpayActivity;
import com.jallelor.bluegogo.activity.BGUserOrderUnpayVoucherActivity;
import com.jallelor.bluegogo.libcommon.activity.dialog.BGCommonDialogActivity;
import com.jallelor.bluegogo.stubserver.Store;
import com.pingplusplus.android.PaymentActivity;
import com.pingplusplus.android.Pingpp;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class OrderPayTest {

    /**
     * Set in signIn before each test from AppHarness.
     */
    private Store store;
    private Store.User user;

    @Before
    public void signIn() throws Exception {
        store = AppHarness.start().getStore();
        user = AppHarness.signIn();
    }

    /** Opens the unpaid order's screen from the order list. */
    private BGUserOrderUnpayActivity openUnpaid(Store.Order order) throws Exception {
        return OrdersTest.openOrder(OrdersTest.openOrders(), order, BGUserOrderUnpayActivity.class);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Waits until the app starts a screen of this type for a result (passing over others) and launches it. */
    private static <T extends Activity> T nextForResult(Class<T> type, ShadowActivity.IntentForResult[] started) throws Exception {
        // A lambda can't assign a local variable, so the match is written into started[0] for the
        // caller to read its intent and request code. Each poll takes one started entry, so
        // entries for other screens are consumed and skipped.
        AppHarness.await(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivityForResult()) != null
                && started[0].intent.getComponent().getClassName().equals(type.getName()));
        return AppHarness.launch(started[0].intent);
    }

    /** Picks the voucher list row and hands its result back to the unpaid screen. */
    private static void pickVoucher(BGUserOrderUnpayActivity unpay, int row) throws Exception {
        unpay.findViewById(R.id.rl_order_voucher).performClick();
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        BGUserOrderUnpayVoucherActivity vouchers = nextForResult(BGUserOrderUnpayVoucherActivity.class, started);
        ListView list = vouchers.findViewById(R.id.lv_voucher);
        // Two rows: row 0 uses no voucher and row 1 picks the single seeded voucher, as the test
        // below shows.
        AppHarness.await(() -> list.getCount() == 2);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        // Picking a row must finish the voucher screen; its result code and intent are then fed to
        // the unpaid screen's onActivityResult along with the original request intent.
        assertTrue(vouchers.isFinishing());
        shadowOf(unpay).receiveResult(started[0].intent, shadowOf(vouchers).getResultCode(), shadowOf(vouchers).getResultIntent());
    }

    /** Presses pay and picks a channel in the pay popup. */
    private static void payWith(BGUserOrderUnpayActivity unpay, int channelView) {
        unpay.findViewById(R.id.tv_order_pay).performClick();
        // The pay button shows a popup of payment channels; the latest popup window is the one
        // just shown.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(channelView).performClick();
    }

    @Test
    public void choosingAVoucherChangesWhatIsLeftToPay() throws Exception {
        store.addVoucher(user, "Ride voucher", "Any ride", 50, 7);
        BGUserOrderUnpayActivity unpay = openUnpaid(OrdersTest.finishedRide(store, user, 10, 800));
        // The voucher is already applied when the screen opens. A voucher of 50 shows as 0.5, so
        // amounts are in hundredths: the 1.00 fare minus 0.50 leaves 0.50.
        assertEquals("0.50", text(unpay, R.id.tv_cost));
        assertEquals("Ride voucher0.5", text(unpay, R.id.tv_order_voucher_info));

        pickVoucher(unpay, 0);
        assertEquals("1.00", text(unpay, R.id.tv_cost));
        assertEquals("不使用优惠券", text(unpay, R.id.tv_order_voucher_info));

        pickVoucher(unpay, 1);
        assertEquals("0.50", text(unpay, R.id.tv_cost));
    }

    @Test
    public void payingThroughPingppStaysUnpaidUntilTheChannelReportsTheChargePaid() throws Exception {
        Store.Order order = OrdersTest.finishedRide(store, user, 10, 800);
        BGUserOrderUnpayActivity unpay = openUnpaid(order);

        // The stand-in's payment screen answers not paid: the app says so and the order stays unpaid.
        ShadowToast.reset();
        payWith(unpay, R.id.tv_pay_alipay);
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        PaymentActivity payment = nextForResult(PaymentActivity.class, started);
        // Checks that the payment screen was started under Pingpp.REQUEST_CODE_PAYMENT, the code
        // its result is delivered under.
        assertEquals(Pingpp.REQUEST_CODE_PAYMENT, started[0].requestCode);
        // The launched payment screen's own result is handed back; it reports not paid, so one
        // toast shows, the screen stays open and the order keeps status 1.
        shadowOf(unpay).receiveResult(started[0].intent, shadowOf(payment).getResultCode(), shadowOf(payment).getResultIntent());
        assertEquals(1, ShadowToast.shownToastCount());
        assertFalse(unpay.isFinishing());
        assertEquals(1, order.status);

        // Paid: the channel tells the server and the app, and the app shows the paid order.
        payWith(unpay, R.id.tv_pay_alipay);
        nextForResult(PaymentActivity.class, started);
        // The app passes the charge to the payment screen as JSON; amount 100 is the 1.00 fare in
        // hundredths.
        JSONObject charge = new JSONObject(started[0].intent.getStringExtra("com.pingplusplus.android.PaymentActivity.CHARGE"));
        assertEquals(100, charge.getInt("amount"));
        // Marks the charge paid on the Store side and confirms that it belongs to this order,
        // before the app hears anything back.
        assertSame(order, store.chargePaid(charge.getString("id")));
        // The success result is delivered by hand; the app then opens the paid order's detail
        // screen, finishes the unpaid one, and the order's status becomes 0.
        shadowOf(unpay).receiveResult(started[0].intent, Activity.RESULT_OK, new Intent().putExtra("pay_result", "success"));
        OrdersTest.launchNext(BGUserOrderDetailActivity.class);
        assertTrue(unpay.isFinishing());
        assertEquals(0, order.status);
    }

    @Test
    public void anOrderTheVoucherCoversIsPaidWithoutAChannel() throws Exception {
        Store.Voucher voucher = store.addVoucher(user, "Ride voucher", "Any ride", 200, 7);
        Store.Order order = OrdersTest.finishedRide(store, user, 10, 800);
        BGUserOrderUnpayActivity unpay = openUnpaid(order);
        // A voucher of 200 exceeds the 1.00 fare, so nothing is left to pay and pressing pay goes
        // straight to the detail screen with no channel popup.
        assertEquals("0.00", text(unpay, R.id.tv_cost));

        unpay.findViewById(R.id.tv_order_pay).performClick();
        OrdersTest.launchNext(BGUserOrderDetailActivity.class);
        assertEquals(0, order.status);
        // The Store records the voucher as spent on this order.
        assertSame(order, voucher.usedOn);
    }

    @Test
    public void payingWithoutWechatOrForAnOrderPaidMeanwhile() throws Exception {
        Store.Order order = OrdersTest.finishedRide(store, user, 10, 800);
        BGUserOrderUnpayActivity unpay = openUnpaid(order);

        // The WeChat stand-in reports no app: the app says so in a dialog.
        payWith(unpay, R.id.tv_pay_wechat);
        ShadowActivity.IntentForResult[] dialog = new ShadowActivity.IntentForResult[1];
        // Read from the unpaid screen's own shadow because that activity starts the dialog for a
        // result; request code 100001 tells it apart from other starts.
        AppHarness.await(() -> (dialog[0] = shadowOf(unpay).getNextStartedActivityForResult()) != null && dialog[0].requestCode == 100001);
        assertEquals(BGCommonDialogActivity.class.getName(), dialog[0].intent.getComponent().getClassName());

        // Paid meanwhile (1032): the server's message is shown and the paid order opens.
        store.payOrder(order, null);
        ShadowToast.reset();
        // The channel popup from the WeChat attempt is still the latest one, so Alipay is picked
        // from it without pressing pay again.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_pay_alipay).performClick();
        OrdersTest.launchNext(BGUserOrderDetailActivity.class);
        assertTrue(ShadowToast.showedToast("This order is already paid."));
    }
}
