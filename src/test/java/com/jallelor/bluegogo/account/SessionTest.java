/*
 * Covers ways a signed-in session ends or gets blocked. An expired token, a frozen account or a
 * push message each lead to a dialog: the login dialog or the freeze dialog. Each test changes the
 * user's state in the store only after `AppHarness.signIn()`, so the app holds a token that the
 * server then treats differently. The freeze test also checks both of the freeze dialog's buttons:
 * one starts a dial intent, the other clears the local token.
 */
package com.jallelor.bluegogo.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.jallelor.bluegogo.AppHarness;
import com.jallelor.bluegogo.R;
import com.jallelor.bluegogo.activity.BGMainActivity;
import com.jallelor.bluegogo.activity.dialog.BGDialogActivity;
import com.jallelor.bluegogo.activity.dialog.BGUserFreezeDialogActivity;
import com.jallelor.bluegogo.libcommon.business.user.UserInfoManager;
import com.jallelor.bluegogo.stubserver.Store;
import com.xiaomi.mipush.sdk.MiPushClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class SessionTest {

    /**
     * Replaced before each test by the store of a freshly started harness, so users and tokens
     * from one test do not carry into the next.
     */
    private Store store;

    @Before
    public void setUp() throws Exception {
        store = AppHarness.start().getStore();
    }

    @Test
    public void anExpiredTokenSignsOutAndOpensTheLoginDialog() throws Exception {
        Store.User user = AppHarness.signIn();
        // The token is expired before the app launches, so the first request needing it, triggered
        // by the scan button, gets the expired answer.
        store.expireToken(user.token);
        BGMainActivity main = AppHarness.launchApp();

        main.findViewById(R.id.ll_scan).performClick();

        BGDialogActivity dialog = Screens.follow(BGDialogActivity.class);
        // Both conditions are awaited together: the login dialog must show its input field, and
        // the local token must have been cleared to empty.
        AppHarness.await(() -> dialog.findViewById(R.id.et_login_input) != null
                && UserInfoManager.getInstance().getUserInfo().getToken().isEmpty());
    }

    @Test
    public void aFrozenAccountShowsTheFreezeDialogWhichDialsTheHotlineOrLogsOut() throws Exception {
        Store.User user = AppHarness.signIn();
        BGMainActivity main = AppHarness.launchApp();
        // The account is frozen after launch, so the main screen is already up and only the scan
        // press meets the frozen state.
        store.freezeUser(user.mobile, true);

        main.findViewById(R.id.ll_scan).performClick();
        // The scan press makes the app start its main screen again. The test takes that intent
        // from the application's started list and hands it to the running main screen via
        // `onNewIntent`, which is what leads on to the freeze dialog.
        Screens.bringToFront(main, Screens.started(BGMainActivity.class));
        BGUserFreezeDialogActivity freeze = Screens.follow(BGUserFreezeDialogActivity.class);

        freeze.findViewById(R.id.tv_ok).performClick();
        // The dial intent is taken from the freeze dialog's own started list, since the dialog
        // started it.
        Intent dial = shadowOf(freeze).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4000000000", dial.getData().toString());

        freeze.findViewById(R.id.tv_cancel).performClick();
        AppHarness.await(() -> UserInfoManager.getInstance().getUserInfo().getToken().isEmpty());
        // The use guide showing again is how the test checks the main screen has switched to the
        // signed-out state after the token was cleared.
        AppHarness.await(() -> main.findViewById(R.id.fl_use_guide).getVisibility() == View.VISIBLE);
    }

    @Test
    public void pushCode9ShowsTheFreezeDialog() throws Exception {
        Store.User user = AppHarness.signIn();
        AppHarness.launchApp();
        // The payload carries the signed-in user's token and `"interface":9`; the test expects
        // this alone to open the freeze dialog, with no button pressed.
        MiPushClient.deliverMessage(RuntimeEnvironment.getApplication(), "", "",
                "{\"token\":\"" + user.token + "\",\"tm\":1,\"interface\":9,\"alertStatus\":0}", false);
        Screens.follow(BGUserFreezeDialogActivity.class);
    }
}
