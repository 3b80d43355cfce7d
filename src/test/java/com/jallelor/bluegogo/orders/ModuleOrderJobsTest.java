/*
 * Drives the order screens against the local server's store. Each test sets up rides, vouchers,
 * raffles or a balance in the store, then opens the order list from a plain caller activity. It
 * taps an order row and follows the screens started from there. Screens started for a result are
 * picked up with nextForResult, and their result is handed back with receiveResult, using the
 * intent kept from the start. The status set on a stored order decides which screen its row opens.
 * The ride figures passed to OrdersTest.finishedRide come back on screen: 40 and 2500 show as
 * 00:40:00 and 2.50.
 */
package com.jallelor.bluegogo.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.jallelor.bluegogo.AppHarness;
import com.jallelor.bluegogo.R;
import com.jallelor.bluegogo.activity.BGWebPageActivity;
import com.jallelor.bluegogo.businessservice.pay.PayActivity;
import com.jallelor.bluegogo.libcommon.activity.dialog.BGCommonDialogActivity;
import com.jallelor.bluegogo.libcommon.bean.BGOrderBean;
import com.jallelor.bluegogo.libcommon.config.NetConfig;
import com.jallelor.bluegogo.libcommon.widget.pulltorefresh.PullToRefreshListView;
import com.jallelor.bluegogo.module.user.feedback.activity.BGFeedbackActivity;
import com.jallelor.bluegogo.module.user.order.activity.BGOrderCanceledActivity;
import com.jallelor.bluegogo.module.user.order.activity.BGOrderDetailActivity;
import com.jallelor.bluegogo.module.user.order.activity.BGOrderListActivity;
import com.jallelor.bluegogo.module.user.order.activity.BGOrderRaffleDialogActivity;
import com.jallelor.bluegogo.module.user.order.activity.BGOrderUnpayActivity;
import com.jallelor.bluegogo.module.user.order.activity.BGOrderUnpayVoucherListActivity;
import com.jallelor.bluegogo.module.user.wallet.activity.BGWalletCardActivity;
import com.jallelor.bluegogo.module.user.wallet.activity.BGWalletRechargeInfoActivity;
import com.jallelor.bluegogo.stubserver.Store;
import com.pingplusplus.android.PaymentActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The module order screens, each started as its module caller starts it, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class ModuleOrderJobsTest {

    private Store store;
    private Store.User user;
    /**
     * A bare activity, used only as the context the screens' launch helpers start from.
     */
    private Activity caller;

    @Before
    public void signIn() throws Exception {
        store = AppHarness.start().getStore();
        user = AppHarness.signIn();
        caller = Robolectric.setupActivity(Activity.class);
    }

    private static ListView rows(Activity orders) {
        // The list inside the pull-to-refresh wrapper. Its adapter holds one extra row before the
        // orders and one after them, so counts below subtract 2 and order positions run from 1 to
        // count - 2.
        return ((PullToRefreshListView) orders.findViewById(R.id.lv_order)).getRefreshableView();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private BGOrderListActivity openList() throws Exception {
        BGOrderListActivity.launch(caller);
        return OrdersTest.launchNext(BGOrderListActivity.class);
    }

    private <T extends Activity> T open(Store.Order order, Class<T> screen) throws Exception {
        return open(openList(), order, screen);
    }

    /** Opens the order from the list, as a tap on its row does. */
    private static <T extends Activity> T open(BGOrderListActivity orders, Store.Order order, Class<T> screen) throws Exception {
        ListView list = rows(orders);
        // More than two rows means at least one order has loaded besides the two extra rows.
        AppHarness.await(() -> list.getCount() > 2);
        // The row is found by order id, not by place, and is clicked with position and id both set
        // to its index, as a real tap passes them.
        for (int position = 1; position < list.getCount() - 1; position++) {
            if (((BGOrderBean) list.getAdapter().getItem(position)).getOrderId().equals(order.orderId)) {
                list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
                return OrdersTest.launchNext(screen);
            }
        }
        throw new AssertionError("order not listed");
    }

    private static <T extends Activity> T nextForResult(Activity from, Class<T> type, ShadowActivity.IntentForResult[] started) throws Exception {
        // Each poll takes the next intent started for a result, so intents aimed at other screens
        // are passed over and lost. The matching one is left in started[0] for the caller to hand
        // back with receiveResult.
        AppHarness.await(() -> (started[0] = shadowOf(from).getNextStartedActivityForResult()) != null
                && started[0].intent.getComponent().getClassName().equals(type.getName()));
        return AppHarness.launch(started[0].intent);
    }

    private static String nextStarted() throws Exception {
        Intent[] next = new Intent[1];
        // Waits until an activity is started through the application and returns only its class
        // name.
        AppHarness.await(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0].getComponent().getClassName();
    }

    @Test
    public void orderListPagesTwentyAtATimeAndOpensEachOrderByItsStatus() throws Exception {
        // Twenty-one orders in all, created in this order: one cancelled (status 4), one paid and
        // nineteen unpaid. A first page of twenty leaves the earliest one, the cancelled order,
        // for the next page.
        Store.Order cancelled = OrdersTest.finishedRide(store, user, 5, 0);
        cancelled.status = 4;
        Store.Order done = OrdersTest.finishedRide(store, user, 10, 1000);
        store.payOrder(done, null);
        Store.Order unpaid = null;
        for (int i = 0; i < 19; i++) {
            unpaid = OrdersTest.finishedRide(store, user, 10, 1000);
        }
        BGOrderListActivity orders = openList();
        ListView list = rows(orders);
        // The first page holds 20 of the 21 orders.
        AppHarness.await(() -> list.getCount() - 2 == 20);
        View pull = orders.findViewById(R.id.lv_order);
        // A drag on the list loads the next page, bringing it to all 21 orders.
        AppHarness.await(() -> OrdersTest.dragged(pull, 400, 50) && list.getCount() - 2 == 21);
        // The list runs newest first: the last unpaid order created sits at row 1, and the
        // cancelled one, created first, at row 21.
        assertEquals(unpaid.orderId, ((BGOrderBean) list.getAdapter().getItem(1)).getOrderId());
        assertEquals(cancelled.orderId, ((BGOrderBean) list.getAdapter().getItem(21)).getOrderId());
        // Toasts are reset, so the check below sees only the toast raised by this last drag, which
        // has no further orders to load.
        ShadowToast.reset();
        AppHarness.await(() -> OrdersTest.dragged(pull, 400, 50) && ShadowToast.showedToast("没有更多了"));

        // Each status opens its own screen: unpaid, paid and cancelled.
        open(orders, unpaid, BGOrderUnpayActivity.class);
        open(orders, done, BGOrderDetailActivity.class);
        open(orders, cancelled, BGOrderCanceledActivity.class);
    }

    @Test
    public void orderListOffersRetryAfterAFailedLoadAndShowsItsEmptyView() throws Exception {
        // Saves the base address the requests are built on, then points it at a loopback port, so
        // the first load fails and the error layout shows.
        String server = NetConfig.clientSecret;
        NetConfig.clientSecret = "http://127.0.0.1:1";
        BGOrderListActivity orders = openList();
        AppHarness.await(() -> orders.findViewById(R.id.ll_error).getVisibility() == View.VISIBLE);
        // Restored before the retry, so the second load reaches the server. The freshly signed-in
        // user has no orders, so the empty layout shows.
        NetConfig.clientSecret = server;
        orders.findViewById(R.id.tv_common_error_retry).performClick();
        AppHarness.await(() -> orders.findViewById(R.id.ll_empty).getVisibility() == View.VISIBLE);
    }

    @Test
    public void orderDetailShowsTheOrderItsRouteBreakdownShareFeedbackAndRaffle() throws Exception {
        // A 40-minute, 2500 ride, shown below as 00:40:00 and 2.50 and costing 2.00 once paid.
        Store.Order order = OrdersTest.finishedRide(store, user, 40, 2500);
        store.payOrder(order, null);
        // Three comma-separated coordinate pairs, joined by semicolons; the route map must draw
        // them as one polyline of 3 points.
        order.path = "114.0601,22.5471;114.0611,22.5481;114.0621,22.5491";
        // The raffle page and image are served from under the same base address as the requests.
        store.setRaffle(order, NetConfig.clientSecret + "/static/raffle.html", "", NetConfig.clientSecret + "/static/raffle.png");
        BGOrderDetailActivity detail = open(order, BGOrderDetailActivity.class);

        assertEquals("行程共花费2.00元", text(detail, R.id.tv_cost));
        assertEquals("00:40:00", text(detail, R.id.tv_time));
        assertEquals("2.50", text(detail, R.id.tv_distance));
        assertEquals("100", text(detail, R.id.tv_calorie));
        MapView route = AppHarness.findViews(detail.findViewById(R.id.fl_path), MapView.class).get(0);
        assertEquals(3, route.getMap().getPolylines().get(0).getPoints().size());

        // Tapping the cost card shows the fare breakdown in a popup, which must hold a row with
        // the 2.00 paid total.
        detail.findViewById(R.id.cv_detail).performClick();
        PopupWindow breakdown = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(AppHarness.findViews(breakdown.getContentView(), TextView.class).stream()
                .anyMatch(row -> row.getText().toString().equals("实付：2.00元")));
        breakdown.dismiss();

        // Sharing, offered as the config holds both share texts: the WeChat stand-in is not installed, the Weibo one sends nothing.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_share).getVisibility());
        detail.findViewById(R.id.ll_share).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_share_friends).performClick();
        assertEquals("尚未安装微信", OrdersTest.launchNext(BGCommonDialogActivity.class).getIntent().getStringExtra("title"));
        // The share popup is opened a second time for the Weibo choice, which is only tapped, with
        // nothing checked afterwards.
        detail.findViewById(R.id.ll_share).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_share_weibo).performClick();

        detail.findViewById(R.id.tb_right_text).performClick();
        BGFeedbackActivity feedback = OrdersTest.launchNext(BGFeedbackActivity.class);
        // The detail screen passes entrance 6 along with the order id; the cancelled screen below
        // passes 4.
        assertEquals("6", feedback.getIntent().getStringExtra("entrance"));
        assertEquals(order.orderId, feedback.getIntent().getStringExtra("orderId"));

        // The raffle: its overlay shows once, and its icon opens its page.
        AppHarness.await(() -> detail.findViewById(R.id.ll_raffle).getVisibility() == View.VISIBLE);
        // Tapping the icon opens the web page at the raffle URL the store holds for this order.
        detail.findViewById(R.id.sdv_raffle).performClick();
        assertEquals(store.getRaffle(order).raffleUrl, OrdersTest.launchNext(BGWebPageActivity.class).getIntent().getStringExtra("url"));
    }

    @Test
    public void aRaffleWithoutItsImageShowsTheBundledOne() throws Exception {
        Store.Order order = OrdersTest.finishedRide(store, user, 40, 2500);
        store.payOrder(order, null);
        // Only the null image differs from the detail test, and the raffle block must show anyway.
        store.setRaffle(order, NetConfig.clientSecret + "/static/raffle.html", "", null);
        BGOrderDetailActivity detail = open(order, BGOrderDetailActivity.class);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_raffle).getVisibility());
    }

    @Test
    public void cancelledOrderOffersFeedback() throws Exception {
        Store.Order order = OrdersTest.finishedRide(store, user, 5, 0);
        // Status 4 is the status the list routes to the cancelled screen.
        order.status = 4;
        BGOrderCanceledActivity cancelled = open(order, BGOrderCanceledActivity.class);
        cancelled.findViewById(R.id.tb_right_text).performClick();
        BGFeedbackActivity feedback = OrdersTest.launchNext(BGFeedbackActivity.class);
        assertEquals("4", feedback.getIntent().getStringExtra("entrance"));
        assertEquals(order.orderId, feedback.getIntent().getStringExtra("orderId"));
    }

    /** Picks a row of the voucher list and hands its result back to the unpaid order's screen. */
    private static void pickVoucher(BGOrderUnpayActivity unpay, int row) throws Exception {
        // The voucher row starts the voucher list for a result. Once a row is picked, the list's
        // result code and data are handed back to the unpaid screen together with the starting
        // intent.
        unpay.findViewById(R.id.ll_order_voucher).performClick();
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        BGOrderUnpayVoucherListActivity vouchers = nextForResult(unpay, BGOrderUnpayVoucherListActivity.class, started);
        ListView list = vouchers.findViewById(R.id.lv_voucher);
        AppHarness.await(() -> list.getCount() == 2);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        shadowOf(unpay).receiveResult(started[0].intent, shadowOf(vouchers).getResultCode(), shadowOf(vouchers).getResultIntent());
    }

    /** Picks a channel in the pay popup (row 0 holds the amount) and presses pay. */
    private static void payWith(BGOrderUnpayActivity unpay, int channel) {
        // Child 0 of the popup is the amount row, so channel n is child n + 1. In these tests,
        // channel 0 goes through PayActivity and Ping++, and channel 2 pays from the wallet.
        unpay.findViewById(R.id.ll_order_pay).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ViewGroup) popup.getContentView()).getChildAt(channel + 1).performClick();
        unpay.findViewById(R.id.tv_order_pay).performClick();
    }

    @Test
    public void unpaidOrderTakesAVoucherAndIsPaidOnceTheChargeIsRecordedPaid() throws Exception {
        // A voucher worth 50 against a ride costing 200. The screen opens with it already applied,
        // so it shows 2.00 - 0.50 = 1.50.
        store.addVoucher(user, "Ride voucher", "Any ride", 50, 7);
        Store.Order order = OrdersTest.finishedRide(store, user, 40, 2500);
        BGOrderUnpayActivity unpay = open(order, BGOrderUnpayActivity.class);
        AppHarness.await(() -> text(unpay, R.id.tv_order_pay_info).equals("支付宝"));
        assertEquals("1.50", text(unpay, R.id.tv_cost));
        // Row 0 clears the voucher (2.00), and row 1 applies it again (1.50).
        pickVoucher(unpay, 0);
        assertEquals("2.00", text(unpay, R.id.tv_cost));
        pickVoucher(unpay, 1);
        assertEquals("1.50", text(unpay, R.id.tv_cost));

        // The privilege-card row opens the cards screen.
        unpay.findViewById(R.id.tv_order_card_buy).performClick();
        assertEquals(BGWalletCardActivity.class.getName(), nextStarted());

        // Too little in the wallet (3511): the dialog's confirm offers the recharge screen.
        payWith(unpay, 2);
        ShadowActivity.IntentForResult[] dialog = new ShadowActivity.IntentForResult[1];
        BGCommonDialogActivity low = nextForResult(unpay, BGCommonDialogActivity.class, dialog);
        assertEquals("余额不足，请充值", low.getIntent().getStringExtra("content"));
        low.findViewById(R.id.tv_confirm).performClick();
        // The unpaid screen acts on the dialog's confirm only once the dialog's result is handed
        // back here.
        shadowOf(unpay).receiveResult(dialog[0].intent, shadowOf(low).getResultCode(), shadowOf(low).getResultIntent());
        assertEquals(BGWalletRechargeInfoActivity.class.getName(), nextStarted());

        // Ping++'s stand-in leaves the order unpaid; once the charge is recorded paid, coming back shows it paid.
        payWith(unpay, 0);
        PayActivity pay = OrdersTest.launchNext(PayActivity.class);
        AppHarness.cover(unpay);
        ShadowActivity.IntentForResult[] payment = new ShadowActivity.IntentForResult[1];
        PaymentActivity channel = nextForResult(pay, PaymentActivity.class, payment);
        // Handing back the payment channel's result finishes PayActivity, while the stored order
        // stays at status 1.
        shadowOf(pay).receiveResult(payment[0].intent, shadowOf(channel).getResultCode(), shadowOf(channel).getResultIntent());
        assertTrue(pay.isFinishing());
        assertEquals(1, order.status);
        JSONObject charge = new JSONObject(payment[0].intent.getStringExtra("com.pingplusplus.android.PaymentActivity.CHARGE"));
        // The charge carries 150: the 1.50 still due, in hundredths.
        assertEquals(150, charge.getInt("amount"));
        store.chargePaid(charge.getString("id"));
        // Once the charge is recorded paid, bringing the unpaid screen back opens the detail
        // screen and finishes the unpaid one, and the order is then at status 0.
        AppHarness.bringBack(unpay, unpay.getIntent());
        BGOrderDetailActivity detail = OrdersTest.launchNext(BGOrderDetailActivity.class);
        assertTrue(unpay.isFinishing());
        assertEquals(0, order.status);
        assertEquals("行程共花费1.50元", text(detail, R.id.tv_cost));
    }

    @Test
    public void orderIsPaidFromAWalletThatHoldsEnoughOrWithoutAChannelWhenAVoucherCoversIt() throws Exception {
        // A balance of 500 covers the 2.00 ride, so paying from the wallet goes straight to the
        // detail screen and leaves 300.
        user.balance = 500;
        BGOrderUnpayActivity unpay = open(OrdersTest.finishedRide(store, user, 40, 2500), BGOrderUnpayActivity.class);
        AppHarness.await(() -> text(unpay, R.id.tv_order_pay_info).equals("支付宝"));
        payWith(unpay, 2);
        OrdersTest.launchNext(BGOrderDetailActivity.class);
        assertEquals(300, user.balance);

        // A 200 voucher against a 10-minute, 800 ride brings the cost to 0.00. Pay is pressed
        // without choosing a channel, and the voucher is recorded as used on this order.
        Store.Voucher voucher = store.addVoucher(user, "Ride voucher", "Any ride", 200, 7);
        Store.Order order = OrdersTest.finishedRide(store, user, 10, 800);
        BGOrderUnpayActivity covered = open(order, BGOrderUnpayActivity.class);
        assertEquals("0.00", text(covered, R.id.tv_cost));
        covered.findViewById(R.id.tv_order_pay).performClick();
        OrdersTest.launchNext(BGOrderDetailActivity.class);
        assertEquals(voucher.usedOn, order);
    }

    @Test
    public void raffleDialogOpensItsPage() throws Exception {
        // Started straight from the caller rather than from an order. Tapping its image must open
        // the page URL it was given.
        BGOrderRaffleDialogActivity.launch(caller, "", "http://127.0.0.1/raffle.html");
        BGOrderRaffleDialogActivity raffle = OrdersTest.launchNext(BGOrderRaffleDialogActivity.class);
        raffle.findViewById(R.id.sdv_image).performClick();
        assertEquals("http://127.0.0.1/raffle.html", OrdersTest.launchNext(BGWebPageActivity.class).getIntent().getStringExtra("url"));
    }
}
