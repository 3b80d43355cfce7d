package com.jallelor.bluegogo.wallet;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jallelor.bluegogo.AppHarness;
import com.jallelor.bluegogo.R;
import com.jallelor.bluegogo.libcommon.widget.pulltorefresh.PullToRefreshListView;
import com.jallelor.bluegogo.module.user.wallet.activity.BGBalanceInfoActivity;
import com.jallelor.bluegogo.module.user.wallet.activity.BGWalletActivity;
import com.jallelor.bluegogo.module.user.wallet.activity.BGWalletCardActivity;
import com.jallelor.bluegogo.module.user.wallet.activity.BGWalletDepositActivity;
import com.jallelor.bluegogo.module.user.wallet.activity.BGWalletScoreActivity;
import com.jallelor.bluegogo.module.user.wallet.activity.BGWalletVoucherListActivity;
import com.jallelor.bluegogo.stubserver.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

/** The module wallet screens' jobs, each started as its module caller starts it. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class ModuleWalletJobsTest {

    private Store store;
    private Store.User user;
    private Activity host;

    @Before
    public void signIn() throws Exception {
        store = AppHarness.start().getStore();
        user = AppHarness.signIn();
        host = Robolectric.setupActivity(Activity.class);
    }

    /** The next started screen of this type (passing over others), launched. */
    static <T extends Activity> T next(Class<T> type) throws Exception {
        Intent[] found = new Intent[1];
        AppHarness.await(() -> (found[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && found[0].getComponent().getClassName().equals(type.getName()));
        return AppHarness.launch(found[0]);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static ListView rows(Activity screen, int list) {
        return ((PullToRefreshListView) screen.findViewById(list)).getRefreshableView();
    }

    static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** A finger drag over the view from one height to another. */
    static boolean dragged(View view, float fromY, float toY) {
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 50, fromY, 0));
        for (int step = 1; step <= 10; step++) {
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 10, MotionEvent.ACTION_MOVE, 50, fromY + (toY - fromY) * step / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 120, MotionEvent.ACTION_UP, 50, toY, 0));
        return true;
    }

    @Test
    public void walletShowsTheServersRowsEachOpeningItsScreenAndRefreshesOnPull() throws Exception {
        store.addTransaction(user, "Recharge", 1250, 0);
        store.payDeposit(user, 0);
        store.addVoucher(user, "Ride voucher", "Any ride", 200, 7);
        store.addPoints(user, false, 30, "Ride");
        BGWalletActivity.start(host);
        BGWalletActivity wallet = next(BGWalletActivity.class);
        ListView list = rows(wallet, R.id.lv_wallet);
        AppHarness.await(() -> text(row(list, 1), R.id.tv_balance).equals("¥12.50"));
        View info = row(list, 1);
        assertEquals("1张", text(info, R.id.tv_voucher));
        assertEquals("30", text(info, R.id.tv_score));
        assertEquals("¥299.00", text(info, R.id.tv_deposit));

        int[] rows = {R.id.rl_balance, R.id.rl_voucher, R.id.rl_card, R.id.rl_deposit, R.id.rl_score};
        Class<?>[] screens = {BGBalanceInfoActivity.class, BGWalletVoucherListActivity.class, BGWalletCardActivity.class,
                BGWalletDepositActivity.class, BGWalletScoreActivity.class};
        for (int i = 0; i < rows.length; i++) {
            info.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        }

        store.addTransaction(user, "Ride", -250, 0);
        View pull = wallet.findViewById(R.id.lv_wallet);
        AppHarness.await(() -> dragged(pull, 50, 400) && text(row(list, 1), R.id.tv_balance).equals("¥10.00"));
    }
}
