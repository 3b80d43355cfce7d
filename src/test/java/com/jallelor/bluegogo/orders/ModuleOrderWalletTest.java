/*
 * Checks that the order list and wallet screens load the signed-in user's data from the Store,
 * each started through its own static start method from a plain host activity. The test seeds a
 * paid ride, an unpaid ride, a voucher and 30 points, then reads the rows the adapters build. Each
 * screen is launched with OrdersTest.launchNext, which picks up the intent that the start method
 * fired.
 */
package com.jallelor.bluegogo.orders;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jallelor.bluegogo.AppHarness;
import com.jallelor.bluegogo.R;
import com.jallelor.bluegogo.libcommon.widget.pulltorefresh.PullToRefreshListView;
import com.jallelor.bluegogo.module.user.order.activity.BGOrderListActivity;
import com.jallelor.bluegogo.module.user.wallet.activity.BGWalletActivity;
import com.jallelor.bluegogo.stubserver.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

/** The module order list and wallet, started through their own starts as their module caller does. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class ModuleOrderWalletTest {

    /**
     * The list the pull-to-refresh view wraps; its adapter adds a header at position 0 and a
     * footer at the end, so order rows start at position 1.
     */
    private static ListView rows(Activity screen, int list) {
        return ((PullToRefreshListView) screen.findViewById(list)).getRefreshableView();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void orderListAndWalletShowTheUsersOrdersAndWallet() throws Exception {
        Store store = AppHarness.start().getStore();
        Store.User user = AppHarness.signIn();
        Store.Order done = OrdersTest.finishedRide(store, user, 10, 1000);
        // Paid at once, so this order should be listed with the finished status, below the newer
        // unpaid order.
        store.payOrder(done, null);
        Store.Order unpaid = OrdersTest.finishedRide(store, user, 10, 1000);
        store.addVoucher(user, "Ride voucher", "Any ride", 200, 7);
        store.addPoints(user, false, 30, "Ride");
        Activity host = Robolectric.setupActivity(Activity.class);

        BGOrderListActivity.launch(host);
        BGOrderListActivity orders = OrdersTest.launchNext(BGOrderListActivity.class);
        ListView list = rows(orders, R.id.lv_order);
        // Two orders plus the header and footer rows make a count of 4.
        AppHarness.await(() -> list.getAdapter().getCount() == 4);
        // Position 1 holds the newest order, which is the unpaid one created second; position 2
        // holds the paid one.
        View newest = list.getAdapter().getView(1, null, list);
        assertEquals("NO." + unpaid.bikeNo, text(newest, R.id.tv_no));
        assertEquals("待支付", text(newest, R.id.tv_status));
        assertEquals("已完成", text(list.getAdapter().getView(2, null, list), R.id.tv_status));

        BGWalletActivity.start(host);
        BGWalletActivity wallet = OrdersTest.launchNext(BGWalletActivity.class);
        ListView walletRows = rows(wallet, R.id.lv_wallet);
        // Waits until the info row shows the single voucher, so the wallet data has arrived before
        // the points are read.
        AppHarness.await(() -> text(walletRows.getAdapter().getView(1, null, walletRows), R.id.tv_voucher).equals("1张"));
        View info = walletRows.getAdapter().getView(1, null, walletRows);
        assertEquals("30", text(info, R.id.tv_score));
        assertEquals("充值返现", ((TextView) wallet.findViewById(R.id.tv_prepaid)).getText().toString());
    }
}
