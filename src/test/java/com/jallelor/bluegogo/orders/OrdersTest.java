/*
 * Tests the order list and the screens it opens, and holds helpers that the other order tests
 * share. finishedRide creates an ended ride in the Store, openOrders opens the list from the main
 * screen's drawer, openOrder clicks an order's row, and launchNext launches the screen the app
 * started. openOrder relies on the rows that openOrders waited for. dragged feeds touch events
 * that drive pull-to-refresh paging.
 */
package com.jallelor.bluegogo.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.jallelor.bluegogo.AppHarness;
import com.jallelor.bluegogo.R;
import com.jallelor.bluegogo.activity.BGMainActivity;
import com.jallelor.bluegogo.activity.BGUserFeedbackActivity;
import com.jallelor.bluegogo.activity.BGUserOrderActivity;
import com.jallelor.bluegogo.activity.BGUserOrderCanceledActivity;
import com.jallelor.bluegogo.activity.BGUserOrderDetailActivity;
import com.jallelor.bluegogo.libcommon.bean.BGOrderBean;
import com.jallelor.bluegogo.libcommon.config.NetConfig;
import com.jallelor.bluegogo.libcommon.widget.pulltorefresh.PullToRefreshListView;
import com.jallelor.bluegogo.stubserver.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class OrdersTest {

    private Store store;
    private Store.User user;

    @Before
    public void signIn() throws Exception {
        store = AppHarness.start().getStore();
        user = AppHarness.signIn();
    }

    /** A ride of the given minutes and metres on the first seeded bike (1.00 per started 30 minutes), ended. */
    static Store.Order finishedRide(Store store, Store.User user, int minutes, double metres) {
        store.startRide(user, store.getBikes().get(0));
        // Moves the Store's clock forward instead of waiting; the long multiplier keeps minutes *
        // 60000 from int overflow, so 10 minutes gives 600000 ms.
        store.advanceClock(minutes * 60000L);
        return store.endRide(user, metres);
    }

    /** Opens the order list from the main screen's drawer and waits for its first page. */
    static BGUserOrderActivity openOrders() throws Exception {
        BGMainActivity main = AppHarness.launchApp();
        main.findViewById(R.id.ll_order).performClick();
        BGUserOrderActivity orders = launchNext(BGUserOrderActivity.class);
        // A count above 2 means at least one order row besides the header and footer.
        AppHarness.await(() -> rows(orders).getCount() > 2);
        return orders;
    }

    /**
     * Waits until the app starts a screen of this type, passing over the others it starts
     * meanwhile (such as the main screen's dialogs), and launches it.
     */
    static <T extends Activity> T launchNext(Class<T> type) throws Exception {
        Intent[] next = new Intent[1];
        // Each poll takes the next started intent, so intents for other screens are consumed and
        // dropped until one matches type; the array carries the match out of the lambda.
        AppHarness.await(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && next[0].getComponent().getClassName().equals(type.getName()));
        return AppHarness.launch(next[0]);
    }

    /** The list inside the pull-to-refresh view (its header and footer hold the pull indicators). */
    static ListView rows(BGUserOrderActivity orders) {
        return ((PullToRefreshListView) orders.findViewById(R.id.lv_order)).getRefreshableView();
    }

    /** Clicks the order list's row of this order and opens the screen of this type that the app starts for it. */
    static <T extends Activity> T openOrder(BGUserOrderActivity orders, Store.Order order, Class<T> screen) throws Exception {
        ListView list = rows(orders);
        // Positions 1 to getCount() - 2 are the order rows; position 0 and the last position are
        // the pull header and footer.
        for (int position = 1; position < list.getCount() - 1; position++) {
            if (((BGOrderBean) list.getAdapter().getItem(position)).getOrderId().equals(order.orderId)) {
                // The position is passed as both the position and the row id; the app then starts
                // the screen that fits the order's state.
                list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
                return launchNext(screen);
            }
        }
        // Reached when no loaded row carries the order id.
        throw new AssertionError("order not listed");
    }

    /** A finger drag over the view from one height to another. */
    static boolean dragged(View view, float fromY, float toY) {
        long time = SystemClock.uptimeMillis();
        // x stays at 50. The down event is at fromY, then 10 moves 10 ms apart each cover a tenth
        // of the way: from 400 to 50 that is 35 per step, reaching 50 at step 10.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 50, fromY, 0));
        for (int step = 1; step <= 10; step++) {
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 10, MotionEvent.ACTION_MOVE, 50, fromY + (toY - fromY) * step / 10, 0));
        }
        // The up event comes 20 ms after the last move, at toY.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 120, MotionEvent.ACTION_UP, 50, toY, 0));
        // Always true, so it can lead an await condition with &&, dragging again on every poll
        // until the list count changes.
        return true;
    }

    @Test
    public void orderListShowsTwentyAtATimeAndLoadsMoreOnPullUp() throws Exception {
        Store.Order oldest = finishedRide(store, user, 10, 1000);
        Store.Order newest = null;
        // 21 rides in all, one more than a page of 20.
        for (int i = 0; i < 20; i++) {
            newest = finishedRide(store, user, 10, 1000);
        }
        BGUserOrderActivity orders = openOrders();
        ListView list = rows(orders);
        // Minus 2 for the header and footer: the first page holds 20 of the 21 orders, with the
        // newest first at position 1.
        assertEquals(20, list.getAdapter().getCount() - 2);
        assertEquals(newest.orderId, ((BGOrderBean) list.getAdapter().getItem(1)).getOrderId());
        View first = list.getAdapter().getView(1, null, list);
        assertEquals("NO." + newest.bikeNo, ((TextView) first.findViewById(R.id.tv_no)).getText().toString());
        assertEquals("待支付", ((TextView) first.findViewById(R.id.tv_status)).getText().toString());

        // Dragging up scrolls to the end of the list, where it loads the next page.
        View pull = orders.findViewById(R.id.lv_order);
        AppHarness.await(() -> dragged(pull, 400, 50) && list.getAdapter().getCount() - 2 == 21);
        // Item 21 is the oldest order, so the second page appended it.
        assertEquals(oldest.orderId, ((BGOrderBean) list.getAdapter().getItem(21)).getOrderId());
        // Dragging down scrolls back to the top, where it loads the first page again.
        AppHarness.await(() -> dragged(pull, 50, 400) && list.getAdapter().getCount() - 2 == 20);
    }

    @Test
    public void orderListHidesItsLoadErrorOnceAReloadSucceeds() throws Exception {
        finishedRide(store, user, 10, 1000);
        BGUserOrderActivity orders = openOrders();
        // Saved so it can be put back after the failing load; this test breaks the next request by
        // swapping NetConfig.clientSecret.
        String server = NetConfig.clientSecret;
        NetConfig.clientSecret = "http://127.0.0.1:1";
        // Covering the screen and bringing it back makes it load again: first against the broken
        // value, so the error view shows, then against the restored value.
        AppHarness.cover(orders);
        AppHarness.bringBack(orders, new Intent());
        AppHarness.await(() -> orders.findViewById(R.id.ll_error).getVisibility() == View.VISIBLE);
        NetConfig.clientSecret = server;
        AppHarness.cover(orders);
        AppHarness.bringBack(orders, new Intent());
        AppHarness.await(() -> orders.findViewById(R.id.lv_order).getVisibility() == View.VISIBLE);
        // A successful reload must hide the error view, not just show the list again.
        assertEquals(View.GONE, orders.findViewById(R.id.ll_error).getVisibility());
    }

    @Test
    public void finishedOrderShowsItsRouteTimeAndCost() throws Exception {
        Store.Order order = finishedRide(store, user, 40, 2500);
        store.payOrder(order, null);
        // Three longitude,latitude pairs separated by ';' give a route of three points.
        order.path = "114.0601,22.5471;114.0611,22.5481;114.0621,22.5491";
        BGUserOrderDetailActivity detail = openOrder(openOrders(), order, BGUserOrderDetailActivity.class);

        // 40 minutes span two started 30-minute periods, so the cost is 2.00; 2500 metres shows as
        // 2.50.
        assertEquals("2.00", ((TextView) detail.findViewById(R.id.tv_cost)).getText().toString());
        assertEquals("2.50", ((TextView) detail.findViewById(R.id.tv_distance)).getText().toString());
        assertEquals("40", ((TextView) detail.findViewById(R.id.tv_time)).getText().toString());
        assertEquals("100", ((TextView) detail.findViewById(R.id.tv_calorie)).getText().toString());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.iv_share).getVisibility());
        // The map is found inside fl_path; its first polyline is the drawn route.
        MapView route = AppHarness.findViews(detail.findViewById(R.id.fl_path), MapView.class).get(0);
        assertEquals(3, route.getMap().getPolylines().get(0).getPoints().size());
    }

    @Test
    public void cancelledOrderOpensTheCancelledScreen() throws Exception {
        Store.Order order = finishedRide(store, user, 5, 0);
        // Status 4 is set directly on the Store's order, and with it the list opens the cancelled
        // screen.
        order.status = 4;
        Activity cancelled = openOrder(openOrders(), order, BGUserOrderCanceledActivity.class);
        // Passes if any shown text view carries the user1_canceled string.
        assertTrue(AppHarness.findViews(cancelled.getWindow().getDecorView(), TextView.class).stream()
                .anyMatch(text -> text.isShown() && text.getText().toString().equals(cancelled.getString(R.string.user1_canceled))));
    }

    @Test
    public void feedbackFromAnOrderOpensTheFeedbackScreenWithItsBike() throws Exception {
        Store.Order order = finishedRide(store, user, 5, 300);
        store.payOrder(order, null);
        BGUserOrderDetailActivity detail = openOrder(openOrders(), order, BGUserOrderDetailActivity.class);
        // The title bar's right button on the detail screen opens feedback.
        detail.findViewById(R.id.tb_right_btn_1).performClick();
        BGUserFeedbackActivity feedback = launchNext(BGUserFeedbackActivity.class);
        assertEquals("6", feedback.getIntent().getStringExtra("entrance"));
        assertEquals(order.orderId, feedback.getIntent().getStringExtra("orderId"));
        // The bike number field is prefilled with the order's bike.
        assertEquals(order.bikeNo, ((TextView) feedback.findViewById(R.id.et_no)).getText().toString());
    }
}
