/*
 * Feeds push messages through WalletTest.push and checks how the app reacts: a refreshed ride
 * state, the screen a push opens, and the dialog a notice starts. Before each test, openTheApp
 * signs a user in and launches the main screen. It then waits for the use state to settle at 0 and
 * drains every activity started so far. After that, nextStarted and getNextStartedActivity see
 * only what a push caused. The pushes carry the signed-in user's token, and one test shows that
 * another user's token starts nothing.
 */
package com.jallelor.bluegogo.wallet;

import static com.jallelor.bluegogo.wallet.WalletTest.push;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.jallelor.bluegogo.AppHarness;
import com.jallelor.bluegogo.R;
import com.jallelor.bluegogo.activity.BGUserWalletVoucherActivity;
import com.jallelor.bluegogo.activity.dialog.BGUserFreezeDialogActivity;
import com.jallelor.bluegogo.libcommon.activity.dialog.BGCommonDialogActivity;
import com.jallelor.bluegogo.libcommon.business.usestate.UseStateReceiver;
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
public class PushTest {

    /**
     * Set anew in openTheApp before each test; user is the signed-in account whose token every
     * push in these tests carries unless another user is made.
     */
    private Store store;
    private Store.User user;
    private Application app;

    @Before
    public void openTheApp() throws Exception {
        store = AppHarness.start().getStore();
        user = AppHarness.signIn();
        app = RuntimeEnvironment.getApplication();
        AppHarness.launchApp();
        // Waits for state 0 first, so the later wait for state 1 can only be met by the refresh
        // the push causes.
        AppHarness.await(() -> UseStateReceiver.getInstance().getState() == 0);
        // the main screen's own state requests are answered before a test changes the state
        AppHarness.awaitAnswers();
        // The loop body is empty because getNextStartedActivity itself removes one intent per
        // call; it stops at the first null.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // drops what the start opened
        }
    }

    /**
     * Idles the main looper first, since a push handler may post the activity start instead of
     * starting it at once, then returns the next started class name, or null when nothing was
     * started.
     */
    private String nextStarted() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(app).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void pushCodesRefreshTheRideStateOpenTheVouchersAndFreeze() throws Exception {
        // The reservation gives the code-3 refresh a state to report, 1 here; finally cancels it
        // so the later pushes run without a reservation even if the wait times out.
        store.reserve(user, store.getBikes().get(0));
        try {
            push(user, 3, 0, "");
            AppHarness.await(() -> UseStateReceiver.getInstance().getState() == 1);
        } finally {
            store.cancelReservation(user);
        }

        // With alertStatus 0 the push acts at once: code 8 opens the voucher screen and code 9 the
        // freeze dialog, with no dialog asked first.
        push(user, 8, 0, "");
        assertEquals(BGUserWalletVoucherActivity.class.getName(), nextStarted());
        push(user, 9, 0, "");
        assertEquals(BGUserFreezeDialogActivity.class.getName(), nextStarted());

        // The message is built with the new user's token, not the signed-in one, so the app
        // ignores it and nextStarted returns null.
        Store.User other = store.addUser("13900009999", "secret1");
        push(other, 8, 0, "");
        assertNull(nextStarted());
    }

    @Test
    public void noticesShowTheirDialogAndAskBeforeActing() throws Exception {
        // alertStatus 1 turns the push into a notice dialog whose content is read from
        // data.errorMsg, which the extra argument splices into the message JSON after a leading
        // comma.
        push(user, 1, 1, ",\"data\":{\"errorMsg\":\"Your ride was ended by the service.\"}");
        Intent notice = shadowOf(app).getNextStartedActivity();
        assertEquals(BGCommonDialogActivity.class.getName(), notice.getComponent().getClassName());
        assertEquals("Notice", notice.getStringExtra("title"));
        assertEquals("Your ride was ended by the service.", notice.getCharSequenceExtra("content").toString());
        assertEquals("知道了", notice.getStringExtra("ok"));

        // alertStatus 2 asks first: the push starts a dialog with a confirm button, the null from
        // nextStarted shows the voucher screen is not yet open, and only clicking confirm starts
        // it.
        push(user, 8, 2, "");
        Intent ask = shadowOf(app).getNextStartedActivity();
        assertEquals("去看看", ask.getStringExtra("confirm"));
        assertNull(nextStarted());
        BGCommonDialogActivity dialog = AppHarness.launch(ask);
        dialog.findViewById(R.id.tv_confirm).performClick();
        assertEquals(BGUserWalletVoucherActivity.class.getName(), nextStarted());
    }
}
