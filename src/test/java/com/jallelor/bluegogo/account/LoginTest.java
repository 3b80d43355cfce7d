/*
 * Drives the login dialog opened from the main screen's avatar through several flows: registration
 * by SMS code, password login, password reset by code, closing the dialog while a request is under
 * way, and the limit on resending a code. Each test takes its own mobile number from newMobile, so
 * no test finds its number already used. The store records the codes it sends, and the tests read
 * them from there. The dialog swaps its content between steps, so the tests wait for the next
 * step's views before typing into them.
 */
package com.jallelor.bluegogo.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.jallelor.bluegogo.AppHarness;
import com.jallelor.bluegogo.R;
import com.jallelor.bluegogo.activity.BGMainActivity;
import com.jallelor.bluegogo.activity.dialog.BGDialogActivity;
import com.jallelor.bluegogo.libcommon.business.user.UserInfoManager;
import com.jallelor.bluegogo.libcommon.utils.Md5Util;
import com.jallelor.bluegogo.stubserver.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class LoginTest {

    /**
     * Counter behind newMobile; it is static, so it keeps counting across the tests of a run.
     */
    private static int mobiles;

    private Store store;

    @Before
    public void setUp() throws Exception {
        store = AppHarness.start().getStore();
    }

    private static String newMobile() {
        // 137 followed by the counter padded to eight digits, so the first call gives 13700000001.
        return String.format("137%08d", ++mobiles);
    }

    /** Opens the login dialog from the main screen's avatar, as a signed-out user. */
    private BGDialogActivity openLoginDialog() throws Exception {
        BGMainActivity main = AppHarness.launchApp();
        main.findViewById(R.id.tb_left_fresco).performClick();
        BGDialogActivity dialog = Screens.follow(BGDialogActivity.class);
        // The login input may appear after the dialog starts, so the test waits for it.
        AppHarness.await(() -> dialog.findViewById(R.id.et_login_input) != null);
        return dialog;
    }

    /** Opens the login dialog and enters a registered number, which leads to the password step. */
    private BGDialogActivity openPasswordStep(String mobile) throws Exception {
        BGDialogActivity dialog = openLoginDialog();
        Screens.type(dialog, R.id.et_login_input, mobile);
        dialog.findViewById(R.id.btn_login_next).performClick();
        // The forgot-password link becomes visible only on the password step, which shows that the
        // number was found registered.
        AppHarness.await(() -> dialog.findViewById(R.id.tv_login_forget).getVisibility() == View.VISIBLE);
        return dialog;
    }

    @Test
    public void registerWithAnSmsCode() throws Exception {
        String mobile = newMobile();
        BGDialogActivity dialog = openLoginDialog();
        Screens.type(dialog, R.id.et_login_input, mobile);
        dialog.findViewById(R.id.btn_login_next).performClick();
        // An unregistered number leads to the code step. The test waits both for the store to hold
        // a sent code and for the code field to exist.
        AppHarness.await(() -> store.getSmsCode(mobile) != null && dialog.findViewById(R.id.edit_security_code) != null);
        String code = store.getSmsCode(mobile);

        // Picks a four-digit code that can't equal the real one.
        String wrong = code.equals("0000") ? "1111" : "0000";
        Screens.type(dialog, R.id.et_security_code, wrong);
        AppHarness.await(() -> dialog.findViewById(R.id.tv_login_error).getVisibility() == View.VISIBLE);
        assertEquals("The verification code is wrong.", Screens.text(dialog, R.id.tv_login_error));

        // Four delete key presses clear the four digits of the wrong code before the right one is
        // typed.
        for (int i = 0; i < 4; i++) {
            dialog.findViewById(R.id.et_security_code).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        }
        Screens.type(dialog, R.id.et_security_code, code);
        // After the right code, the dialog shows the input again, now for the new password.
        AppHarness.await(() -> dialog.findViewById(R.id.et_login_input) != null);
        Screens.type(dialog, R.id.et_login_input, "newpass1");
        dialog.findViewById(R.id.btn_login_next).performClick();

        AppHarness.await(() -> mobile.equals(UserInfoManager.getInstance().getUserInfo().getMobile()));
        assertTrue(dialog.isFinishing());
        // The store keeps the MD5 hex of the password, so the test compares against that.
        assertEquals(Md5Util.md5Hex("newpass1".getBytes()), store.getUser(mobile).password);
    }

    @Test
    public void logInWithAPassword() throws Exception {
        String mobile = newMobile();
        store.addUser(mobile, "secret1");
        BGDialogActivity dialog = openPasswordStep(mobile);

        Screens.type(dialog, R.id.et_login_input, "secret2");
        dialog.findViewById(R.id.btn_login_next).performClick();
        AppHarness.await(() -> dialog.findViewById(R.id.tv_login_error).getVisibility() == View.VISIBLE);
        assertEquals("The mobile number or password is wrong.", Screens.text(dialog, R.id.tv_login_error));

        ((TextView) dialog.findViewById(R.id.et_login_input)).setText("");
        // The field is cleared first, so only the right password is sent.
        Screens.type(dialog, R.id.et_login_input, "secret1");
        dialog.findViewById(R.id.btn_login_next).performClick();
        AppHarness.await(() -> mobile.equals(UserInfoManager.getInstance().getUserInfo().getMobile()));
        // The token the app keeps must be the one the store issued for this user.
        assertEquals(store.getUser(mobile).token, UserInfoManager.getInstance().getUserInfo().getToken());
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void logInWithAForgottenPasswordByAnSmsCode() throws Exception {
        String mobile = newMobile();
        store.addUser(mobile, "secret1");
        BGDialogActivity dialog = openPasswordStep(mobile);

        // The link sends a code to the registered number and leads to the code step.
        dialog.findViewById(R.id.tv_login_forget).performClick();
        AppHarness.await(() -> store.getSmsCode(mobile) != null && dialog.findViewById(R.id.edit_security_code) != null);
        Screens.type(dialog, R.id.et_security_code, store.getSmsCode(mobile));
        AppHarness.await(() -> dialog.findViewById(R.id.et_login_input) != null);
        Screens.type(dialog, R.id.et_login_input, "secret9");
        dialog.findViewById(R.id.btn_login_next).performClick();

        AppHarness.await(() -> mobile.equals(UserInfoManager.getInstance().getUserInfo().getMobile()));
        // The new password has replaced the old one in the store.
        assertEquals(Md5Util.md5Hex("secret9".getBytes()), store.getUser(mobile).password);
    }

    /** Closes the dialog at once, as a user who gives up does, and lets the answers still on their way come in. */
    private static void closeAndAwaitAnswers(BGDialogActivity dialog) throws Exception {
        // The dialog is destroyed right after the close click, so any answer still on its way
        // arrives for a destroyed screen. awaitAnswers lets those answers come in within the test.
        dialog.findViewById(R.id.ib_login_close).performClick();
        AppHarness.destroy(dialog);
        AppHarness.awaitAnswers();
    }

    @Test
    public void closingTheDialogWhileARequestIsOnItsWayKeepsTheAppRunning() throws Exception {
        String mobile = newMobile();
        store.addUser(mobile, "secret1");
        BGDialogActivity checking = openLoginDialog();
        Screens.type(checking, R.id.et_login_input, mobile);
        checking.findViewById(R.id.btn_login_next).performClick();
        // Closes while the number check is still on its way.
        closeAndAwaitAnswers(checking);

        BGDialogActivity sending = openPasswordStep(mobile);
        sending.findViewById(R.id.tv_login_forget).performClick();
        closeAndAwaitAnswers(sending);
        // The code request still reached the server after the dialog closed.
        assertNotNull(store.getSmsCode(mobile));

        BGDialogActivity verifying = openPasswordStep(mobile);
        verifying.findViewById(R.id.tv_login_forget).performClick();
        Screens.type(verifying, R.id.et_security_code, store.getSmsCode(mobile));
        // Closes while the code check is on its way.
        closeAndAwaitAnswers(verifying);

        BGDialogActivity loggingIn = openPasswordStep(mobile);
        Screens.type(loggingIn, R.id.et_login_input, "secret1");
        loggingIn.findViewById(R.id.btn_login_next).performClick();
        closeAndAwaitAnswers(loggingIn);
        // The login answer that arrived after closing still signs the user in.
        assertEquals(mobile, UserInfoManager.getInstance().getUserInfo().getMobile());
    }

    @Test
    public void aSecondCodeWithinAMinuteIsRefusedAndTheFirstStillServes() throws Exception {
        String mobile = newMobile();
        BGDialogActivity dialog = openLoginDialog();
        Screens.type(dialog, R.id.et_login_input, mobile);
        dialog.findViewById(R.id.btn_login_next).performClick();
        AppHarness.await(() -> store.getSmsCode(mobile) != null && dialog.findViewById(R.id.edit_security_code) != null);
        String code = store.getSmsCode(mobile);

        // Going back and pressing next again asks for a second code for the same number.
        dialog.findViewById(R.id.ib_login_back).performClick();
        dialog.findViewById(R.id.btn_login_next).performClick();
        AppHarness.await(() -> dialog.findViewById(R.id.edit_security_code) != null
                && dialog.findViewById(R.id.tv_login_error).getVisibility() == View.VISIBLE);
        // The server refuses the second code, the error is shown, and the send control below can't
        // be clicked.
        assertEquals("A code was sent less than a minute ago.", Screens.text(dialog, R.id.tv_login_error));
        assertFalse(dialog.findViewById(R.id.tv_sendverfiy).isClickable());

        // The code sent first still moves the dialog on to the password input.
        Screens.type(dialog, R.id.et_security_code, code);
        AppHarness.await(() -> dialog.findViewById(R.id.et_login_input) != null);
    }
}
