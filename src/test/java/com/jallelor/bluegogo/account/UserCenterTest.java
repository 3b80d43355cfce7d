/*
 * Tests the drawer's user header and logging out from the settings screen. The first test opens
 * the drawer by pressing the title bar avatar. It then draws the window until the drawer is open
 * before reading the nickname. The logout test goes drawer, then settings, then the confirm
 * dialog. It launches the dialog by hand, presses confirm, and passes the dialog's result code
 * back to the settings screen. It then checks the local token, the server-side token and the main
 * screen's signed-out state.
 */
package com.jallelor.bluegogo.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;

import com.jallelor.bluegogo.AppHarness;
import com.jallelor.bluegogo.R;
import com.jallelor.bluegogo.activity.BGMainActivity;
import com.jallelor.bluegogo.activity.BGUserSettingActivity;
import com.jallelor.bluegogo.libcommon.activity.dialog.BGCommonDialogActivity;
import com.jallelor.bluegogo.libcommon.business.user.UserInfoManager;
import com.jallelor.bluegogo.stubserver.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class UserCenterTest {

    /**
     * Taken from a fresh harness before each test, so `isTokenValid` only sees tokens this test
     * created.
     */
    private Store store;

    @Before
    public void setUp() throws Exception {
        store = AppHarness.start().getStore();
    }

    @Test
    public void theDrawerShowsTheSignedInUser() throws Exception {
        Store.User user = AppHarness.signIn();
        // The nickname is set on the returned user record before the app launches; the test then
        // expects the drawer to show exactly this value.
        user.nick = "Rider";
        BGMainActivity main = AppHarness.launchApp();
        main.findViewById(R.id.tb_left_fresco).performClick();

        // The drawer's opening animation advances only while the window draws, so `awaitDrawn`
        // keeps drawing the decor view until `isDrawerOpen(Gravity.LEFT)` is true.
        Screens.awaitDrawn(main, () -> ((DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.LEFT));
        AppHarness.await(() -> "Rider".equals(Screens.text(main, R.id.tv_nick)));
        // The `tv_auth` view is expected to be visible for this signed-in user.
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_auth).getVisibility());
    }

    @Test
    public void logOutFromTheSettingsAfterConfirming() throws Exception {
        Store.User user = AppHarness.signIn();
        BGMainActivity main = AppHarness.launchApp();
        main.findViewById(R.id.tb_left_fresco).performClick();
        // A user info answer that came in after the logout would sign the app in again.
        AppHarness.awaitAnswers();
        main.findViewById(R.id.ll_setting).performClick();
        BGUserSettingActivity settings = Screens.follow(BGUserSettingActivity.class);

        settings.findViewById(R.id.tv_logout).performClick();
        // The confirm dialog is taken from the application's started list and launched by hand;
        // its intent is kept so the result can be matched to the same request.
        Intent confirm = Screens.started(BGCommonDialogActivity.class);
        BGCommonDialogActivity dialog = AppHarness.launch(confirm);
        dialog.findViewById(R.id.tv_confirm).performClick();
        // The dialog's result code is handed to the settings screen as a reply to the confirm
        // intent, as the system would deliver it; no data intent is passed.
        shadowOf(settings).receiveResult(confirm, shadowOf(dialog).getResultCode(), null);

        AppHarness.await(() -> UserInfoManager.getInstance().getUserInfo().getToken().isEmpty());
        // Besides the local token being emptied, the server must also have invalidated the token,
        // so logout reached the server.
        assertFalse(store.isTokenValid(user));
        AppHarness.await(() -> main.findViewById(R.id.fl_use_guide).getVisibility() == View.VISIBLE);
    }
}
