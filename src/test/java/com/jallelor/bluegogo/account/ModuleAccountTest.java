/*
 * Exercises the account and settings screens through the static start methods their module callers
 * use, with a signed-in user whose record lives in the store the server serves. setUp starts the
 * server, signs the user in and sets up a plain Activity as the host for those starts. Screens
 * without such a method are launched directly with open. Each test drives one screen and checks
 * the store's copy of the user, and, where the screen updates it, the app's cached user info too.
 */
package com.jallelor.bluegogo.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.jallelor.bluegogo.AppHarness;
import com.jallelor.bluegogo.R;
import com.jallelor.bluegogo.libcommon.activity.dialog.BGCommonDialogActivity;
import com.jallelor.bluegogo.libcommon.business.user.UserInfoManager;
import com.jallelor.bluegogo.libcommon.utils.Md5Util;
import com.jallelor.bluegogo.libcommon.widget.pulltorefresh.PullToRefreshListView;
import com.jallelor.bluegogo.module.other.activity.BGFeatureActivity;
import com.jallelor.bluegogo.module.user.changemobile.BGChangeMobileActivity;
import com.jallelor.bluegogo.module.user.credit.activity.BGCreditListActivity;
import com.jallelor.bluegogo.module.user.info.activity.BGUserInfoUpdateNickActivity;
import com.jallelor.bluegogo.module.user.info.activity.BGUserInfoUpdatePasswordActivity;
import com.jallelor.bluegogo.module.user.invite.activity.BGInviteActivity;
import com.jallelor.bluegogo.module.user.setting.activity.BGSettingAboutActivity;
import com.jallelor.bluegogo.module.user.setting.activity.BGSettingActivity;
import com.jallelor.bluegogo.stubserver.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowToast;

/** The module account and settings screens, each reached through its own start as its module caller does. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class ModuleAccountTest {

    private Store store;
    private Store.User user;
    /** The screen the module callers start these screens from. */
    private Activity host;

    @Before
    public void setUp() throws Exception {
        store = AppHarness.start().getStore();
        user = AppHarness.signIn();
        // A bare Activity is enough as host, because each started screen is then followed and
        // launched on its own.
        host = Robolectric.setupActivity(Activity.class);
    }

    private static <T extends Activity> T open(Class<T> type) throws Exception {
        // Launches a screen by class from the application context, with no host.
        return AppHarness.launch(new Intent(RuntimeEnvironment.getApplication(), type));
    }

    private String startedUrl(Activity from, int view) {
        from.findViewById(view).performClick();
        // Pages open with their address in the url extra; the address is read from the activity
        // the click started.
        return shadowOf(from).getNextStartedActivity().getStringExtra("url");
    }

    @Test
    public void changeTheMobileAfterVerifyingTheOldOneByCode() throws Exception {
        user.authStatus = 1;
        BGChangeMobileActivity.start(host, true);
        BGChangeMobileActivity change = Screens.follow(BGChangeMobileActivity.class);
        Screens.type(change, R.id.et_mobile, user.mobile);
        change.findViewById(R.id.tv_send_code).performClick();
        // the code is sent (and its answer shown) before the wrong one is answered
        AppHarness.awaitAnswers();
        // The code sent to the current number is read from the store, and the wrong try is built
        // so it can't match it.
        String code = store.getSmsCode(user.mobile);
        Screens.type(change, R.id.et_code, code.equals("0000") ? "1111" : "0000");
        change.findViewById(R.id.tv_next).performClick();
        Screens.awaitToast("The verification code is wrong.");
        ((TextView) change.findViewById(R.id.et_code)).setText(code);
        change.findViewById(R.id.tv_next).performClick();
        // Once the old number is verified, the title changes to the new-mobile text.
        AppHarness.await(() -> change.getString(R.string.change_mobile_new_title).equals(Screens.text(change, R.id.tv_title)));

        String mobile = "13700000001";
        Screens.type(change, R.id.et_mobile, mobile);
        change.findViewById(R.id.tv_send_code).performClick();
        AppHarness.await(() -> store.getSmsCode(mobile) != null);
        Screens.type(change, R.id.et_code, store.getSmsCode(mobile));
        change.findViewById(R.id.tv_next).performClick();
        AppHarness.await(() -> change.findViewById(R.id.tv_done) != null);
        // The store holds the same user object under the new number, so the account moved rather
        // than a new one being made.
        assertSame(user, store.getUser(mobile));
        change.findViewById(R.id.tv_done).performClick();
        assertTrue(change.isFinishing());
        // The app's cached user info gets the new mobile after the screen is done.
        AppHarness.await(() -> mobile.equals(UserInfoManager.getInstance().getUserInfo().getMobile()));
    }

    private static String rowText(ListView list, int position, int id) {
        // Builds a row straight from the adapter, so rows that are not laid out on screen can
        // still be read.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void creditListShowsTheTotalPagesTwentyAtATimeAndOpensTheRules() throws Exception {
        // 25 records of 2 points each: 50 points in all, more than one page of 20.
        for (int i = 1; i <= 25; i++) {
            store.addPoints(user, true, 2, "Ride " + i);
        }
        BGCreditListActivity.start(host);
        BGCreditListActivity credit = Screens.follow(BGCreditListActivity.class);
        PullToRefreshListView refresh = (PullToRefreshListView) credit.findViewById(R.id.lv_credit);
        ListView list = refresh.getRefreshableView();
        // the list's own header and footer, the total row, then the records
        AppHarness.await(() -> list.getAdapter().getCount() == 23);
        // Row 1 is the total row: 25 records times 2 points gives 50.
        assertEquals("50", rowText(list, 1, R.id.tv_credit));
        // the last record (the footer can't be selected)
        list.setSelection(list.getCount() - 2);
        // Scrolling to the end and then reporting the idle state makes the list load the next
        // page.
        AppHarness.await(() -> list.getLastVisiblePosition() == list.getCount() - 1);
        refresh.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // The second page brings the other 5 records: 23 plus 5 gives 28.
        AppHarness.await(() -> list.getAdapter().getCount() == 28);

        // The right toolbar button opens the credit rules page under the server's base address.
        assertEquals(AppHarness.server.getBaseUrl() + "/static/html/bikerule/credit.html",
                startedUrl(credit, R.id.tb_right_btn_1));
    }

    @Test
    public void changeTheNickname() throws Exception {
        // Starts with an empty current nickname.
        BGUserInfoUpdateNickActivity.start(host, "");
        BGUserInfoUpdateNickActivity nick = Screens.follow(BGUserInfoUpdateNickActivity.class);
        Screens.type(nick, R.id.et_nick, "Speedy");
        nick.findViewById(R.id.tb_right_text).performClick();
        // The screen closes once the server accepts the nickname, and both the store and the
        // cached info then hold it.
        AppHarness.await(nick::isFinishing);
        assertEquals("Speedy", store.getUser(user.mobile).nick);
        assertEquals("Speedy", UserInfoManager.getInstance().getUserInfo().getNick());
    }

    @Test
    public void changeThePasswordOnlyWithTheRightOldOne() throws Exception {
        BGUserInfoUpdatePasswordActivity edit = open(BGUserInfoUpdatePasswordActivity.class);
        Screens.type(edit, R.id.et_old, "wrong12");
        Screens.type(edit, R.id.et_new, "newpw12");
        Screens.type(edit, R.id.et_confirm, "newpw12");
        edit.findViewById(R.id.tb_right_text).performClick();
        // A wrong old password brings up the error toast and keeps the screen open.
        Screens.awaitToast("旧密码输入错误");
        assertFalse(edit.isFinishing());

        ((TextView) edit.findViewById(R.id.et_old)).setText("secret1");
        // Only the old password is corrected; the new and confirm fields keep their text.
        edit.findViewById(R.id.tb_right_text).performClick();
        AppHarness.await(edit::isFinishing);
        assertEquals(Md5Util.md5Hex("newpw12".getBytes()), store.getUser(user.mobile).password);
    }

    @Test
    public void inviteShowsTheVoucherFromTheConfigAndSharesTheInvite() throws Exception {
        BGInviteActivity invite = open(BGInviteActivity.class);
        // Expects the voucher text built from the config the server sends.
        assertEquals("5元优惠券奖励", Screens.text(invite, R.id.tv_invite_amount));
        invite.findViewById(R.id.iv_moments).performClick();
        // The share click starts a common dialog through the application context, so the intent is
        // read from the application rather than from the screen.
        Intent dialog = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BGCommonDialogActivity.class.getName(), dialog.getComponent().getClassName());
        assertEquals("尚未安装微信", dialog.getStringExtra("title"));
    }

    @Test
    public void autoPayIsSavedOnTheServerAndShownAsSaved() throws Exception {
        BGSettingActivity.start(host);
        BGSettingActivity settings = Screens.follow(BGSettingActivity.class);
        Switch autoPay = (Switch) settings.findViewById(R.id.s_auto_pay);
        // Auto pay starts off for this user. One click saves it on the server, which the toast
        // confirms, and turns the switch on.
        assertFalse(autoPay.isChecked());
        settings.findViewById(R.id.fl_auto_pay).performClick();
        Screens.awaitToast("已打开自动支付");
        assertTrue(autoPay.isChecked());
        assertEquals(1, user.autoPay);
        assertEquals(1, UserInfoManager.getInstance().getUserInfo().getAutoPay());
    }

    @Test
    public void settingsOpenTheGuidesCheckForUpdatesAndLogOutAfterConfirming() throws Exception {
        BGSettingActivity.start(AppHarness.launchApp());
        BGSettingActivity settings = Screens.follow(BGSettingActivity.class);
        String base = AppHarness.server.getBaseUrl() + "/static/html/bikerule/";
        assertEquals(base + "userGuide.html", startedUrl(settings, R.id.rl_guide));
        assertEquals(base + "userread.html", startedUrl(settings, R.id.rl_agreement));
        // The update check is answered with the toast awaited below.
        settings.findViewById(R.id.rl_update).performClick();
        Screens.awaitToast("已是最新版本");

        settings.findViewById(R.id.tv_logout).performClick();
        Intent ask = shadowOf(settings).getNextStartedActivity();
        BGCommonDialogActivity dialog = AppHarness.launch(ask);
        // The check pins the label on the tv_cancel view, which is the button that goes on with
        // the logout.
        assertEquals("确定", Screens.text(dialog, R.id.tv_cancel));
        dialog.findViewById(R.id.tv_cancel).performClick();
        // The dialog's result is handed back to the settings screen. Logging out then empties the
        // cached token, and the store no longer accepts the old one.
        shadowOf(settings).receiveResult(ask, shadowOf(dialog).getResultCode(), null);
        AppHarness.await(() -> UserInfoManager.getInstance().getUserInfo().getToken().isEmpty());
        assertFalse(store.isTokenValid(user));
    }

    @Test
    public void aboutShowsTheContactsFromTheConfigAndTheWelcomePages() throws Exception {
        BGSettingActivity.start(host);
        BGSettingActivity settings = Screens.follow(BGSettingActivity.class);
        settings.findViewById(R.id.rl_about).performClick();
        BGSettingAboutActivity about = Screens.follow(BGSettingAboutActivity.class);
        about.findViewById(R.id.rl_hotline).performClick();
        // Each contact row starts an intent whose data comes from the config; the hotline, mail
        // and website rows are checked in turn.
        assertEquals("tel:4000000000", shadowOf(about).getNextStartedActivity().getDataString());
        about.findViewById(R.id.rl_feedback).performClick();
        assertEquals("mailto:support@example.com", shadowOf(about).getNextStartedActivity().getDataString());
        about.findViewById(R.id.rl_website).performClick();
        assertEquals("https://www.example.com", shadowOf(about).getNextStartedActivity().getDataString());

        about.findViewById(R.id.rl_welcome).performClick();
        BGFeatureActivity welcome = Screens.follow(BGFeatureActivity.class);
        // The welcome screen's pager holds 3 pages.
        assertEquals(3, ((ViewPager) welcome.findViewById(R.id.vp_new_feature)).getAdapter().getCount());
    }
}
