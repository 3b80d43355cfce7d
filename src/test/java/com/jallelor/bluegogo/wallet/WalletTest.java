/*
 * Tests the wallet: the voucher count and deposit state on the wallet screen, paying and refunding
 * the deposit, the deposit records, and the voucher, credit and score lists. Each test first puts
 * data into the Store from AppHarness and opens screens from the main screen's drawer. It then
 * waits with AppHarness.await for the server's answer to reach the views before it asserts.
 * Results that Robolectric does not pass between activities are handed back with receiveResult, as
 * confirmRefund does. push builds the message the push client delivers and is also used by
 * PushTest, and rowText reads one list row, with position 0 taken by the pull-to-refresh header.
 */
package com.jallelor.bluegogo.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.jallelor.bluegogo.AppHarness;
import com.jallelor.bluegogo.R;
import com.jallelor.bluegogo.activity.BGMainActivity;
import com.jallelor.bluegogo.activity.BGUserCreditDetailActivity;
import com.jallelor.bluegogo.activity.BGUserOrderUnpayActivity;
import com.jallelor.bluegogo.activity.BGUserWalletActivity;
import com.jallelor.bluegogo.activity.BGUserWalletDepositActivity;
import com.jallelor.bluegogo.activity.BGUserWalletDepositListActivity;
import com.jallelor.bluegogo.activity.BGUserWalletScoreActivity;
import com.jallelor.bluegogo.activity.BGUserWalletVoucherActivity;
import com.jallelor.bluegogo.libcommon.activity.dialog.BGCommonDialogActivity;
import com.jallelor.bluegogo.libcommon.widget.pulltorefresh.PullToRefreshListView;
import com.jallelor.bluegogo.stubserver.Store;
import com.xiaomi.mipush.sdk.MiPushClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class WalletTest {

    /**
     * Set in signIn before each test; user is the signed-in account that the store calls below
     * change.
     */
    private Store store;
    private Store.User user;

    @Before
    public void signIn() throws Exception {
        store = AppHarness.start().getStore();
        user = AppHarness.signIn();
    }

    static String text(Activity activity, int id) {
        // Also used by SettingsTest; a missing id ends in a NullPointerException.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Opens the wallet from the main screen's drawer and waits for its answer. */
    private BGUserWalletActivity openWallet() throws Exception {
        // A fresh main screen is launched on every call. The wallet counts as loaded once its
        // deposit row has a click listener, which the wait checks.
        BGMainActivity main = AppHarness.launchApp();
        main.findViewById(R.id.ll_wallet).performClick();
        BGUserWalletActivity wallet = AppHarness.launch(shadowOf(main).getNextStartedActivity());
        AppHarness.await(() -> wallet.findViewById(R.id.rl_deposit).hasOnClickListeners());
        return wallet;
    }

    /** Opens the deposit screen from the wallet. */
    private BGUserWalletDepositActivity openDeposit() throws Exception {
        BGUserWalletActivity wallet = openWallet();
        wallet.findViewById(R.id.rl_deposit).performClick();
        BGUserWalletDepositActivity deposit = AppHarness.launch(shadowOf(wallet).getNextStartedActivity());
        // The deposit screen shows a refund button when the deposit is paid and a payable amount
        // when it is not, so the wait ends on whichever view appears.
        AppHarness.await(() -> deposit.findViewById(R.id.tv_withdraw) != null || deposit.findViewById(R.id.tv_deposit_payable) != null);
        return deposit;
    }

    /** Presses the refund button and confirms its dialog, which hands its result back to the deposit screen. */
    private void confirmRefund(BGUserWalletDepositActivity deposit) throws Exception {
        deposit.findViewById(R.id.tv_withdraw).performClick();
        Intent dialogIntent = shadowOf(deposit).getNextStartedActivity();
        BGCommonDialogActivity dialog = AppHarness.launch(dialogIntent);
        dialog.findViewById(R.id.tv_confirm).performClick();
        // Robolectric does not route the dialog's result to the screen that started it, so its
        // result code and intent are handed back by hand.
        shadowOf(deposit).receiveResult(dialogIntent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
    }

    @Test
    public void walletShowsVouchersAndDepositAndOpensTheirScreens() throws Exception {
        // Amounts are stored in hundredths, so 300 is a 3 voucher; the wallet counts both vouchers
        // and shows 2.
        store.addVoucher(user, "Ride voucher", "Any ride", 300, 30);
        store.addVoucher(user, "Ride voucher", "Any ride", 150, 30);
        BGUserWalletActivity wallet = openWallet();
        assertEquals("2", text(wallet, R.id.tv_voucher));
        assertEquals(wallet.getResources().getColor(R.color.common_blue_0090FF),
                ((TextView) wallet.findViewById(R.id.tv_deposit)).getCurrentTextColor());

        wallet.findViewById(R.id.rl_voucher).performClick();
        assertEquals(BGUserWalletVoucherActivity.class.getName(), shadowOf(wallet).getNextStartedActivity().getComponent().getClassName());
        wallet.findViewById(R.id.rl_deposit).performClick();
        BGUserWalletDepositActivity deposit = AppHarness.launch(shadowOf(wallet).getNextStartedActivity());
        AppHarness.await(() -> deposit.findViewById(R.id.tv_deposit_payable) != null);
        // With no deposit paid, the deposit screen shows 299 as the amount payable.
        assertEquals("299", text(deposit, R.id.tv_deposit_payable));
    }

    @Test
    public void refundingThePaidDepositIsListedInTheDepositRecords() throws Exception {
        store.payDeposit(user, 4);
        BGUserWalletDepositActivity deposit = openDeposit();
        // With the deposit paid beforehand, the screen shows the paid amount and the refund button
        // that confirmRefund presses.
        assertEquals("299", text(deposit, R.id.tv_deposit_paid));

        confirmRefund(deposit);
        // The refund is done once its button has left the layout; by then the server has reset
        // depositStatus to 0.
        AppHarness.await(() -> deposit.findViewById(R.id.tv_withdraw) == null);
        assertEquals(0, user.depositStatus);

        deposit.findViewById(R.id.title_bar).findViewById(R.id.tb_right_text).performClick();
        BGUserWalletDepositListActivity records = AppHarness.launch(shadowOf(deposit).getNextStartedActivity());
        ListView list = ((PullToRefreshListView) records.findViewById(R.id.lv_deposit)).getRefreshableView();
        // Row 0 is the header, so more than 2 rows means both records are listed, the newest
        // first: the refund at 1 and the payment at 2.
        AppHarness.await(() -> list.getAdapter().getCount() > 2);
        assertEquals("Deposit refund: 299 yuan to WeChat Pay", rowText(list, 1, R.id.tv_amount));
        assertEquals("Refunding", rowText(list, 1, R.id.tv_status));
        assertEquals("WeChat Pay deposit paid: 299 yuan", rowText(list, 2, R.id.tv_amount));
        assertEquals("Paid", rowText(list, 2, R.id.tv_status));
    }

    @Test
    public void depositIsPaidFromTheDepositScreenOnlyWhenTheChannelSaysSo() throws Exception {
        BGUserWalletDepositActivity deposit = openDeposit();
        // The first payment goes through the launched channel activity, whose own result the
        // screen reads as a failure, so a toast shows and depositStatus stays 0.
        deposit.findViewById(R.id.iv_alipay_pay).performClick();
        Intent[] payment = new Intent[1];
        AppHarness.await(() -> (payment[0] = shadowOf(deposit).getNextStartedActivity()) != null);
        Activity channel = AppHarness.launch(payment[0]);
        shadowOf(deposit).receiveResult(payment[0], shadowOf(channel).getResultCode(), shadowOf(channel).getResultIntent());
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertEquals(0, user.depositStatus);

        // paid: the channel tells the stand-in and hands the app its success
        deposit.findViewById(R.id.iv_alipay_pay).performClick();
        AppHarness.await(() -> (payment[0] = shadowOf(deposit).getNextStartedActivity()) != null);
        // The store is marked paid before the success result is handed back, and the deposit
        // screen then finishes and shows its success toast.
        store.payDeposit(user, 0);
        shadowOf(deposit).receiveResult(payment[0], Activity.RESULT_OK, new Intent().putExtra("pay_result", "success"));
        AppHarness.await(deposit::isFinishing);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
    }

    /** The text of a view in the list row at position (the list's header holds the pull indicator). */
    static String rowText(ListView list, int position, int id) {
        // A null convertView makes the adapter build a fresh row, so the read does not depend on
        // which rows the list has laid out.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void refundIsRefusedWhileAnOrderIsUnpaidOrARideGoesOn() throws Exception {
        // With a paid deposit and a ride going on, the refund ends in a dialog whose content is
        // the server's message.
        store.payDeposit(user, 0);
        store.startRide(user, store.getBikes().get(0));
        BGUserWalletDepositActivity deposit = openDeposit();
        confirmRefund(deposit);
        Intent[] dialog = new Intent[1];
        AppHarness.await(() -> (dialog[0] = shadowOf(deposit).getNextStartedActivity()) != null);
        assertEquals("The deposit can't be refunded during a ride.", dialog[0].getCharSequenceExtra("content").toString());

        // Ending the ride leaves an unpaid order, so the next refund attempt starts a different
        // dialog.
        Store.Order order = store.endRide(user, 800);
        confirmRefund(deposit);
        AppHarness.await(() -> (dialog[0] = shadowOf(deposit).getNextStartedActivity()) != null);
        BGCommonDialogActivity unpaid = AppHarness.launch(dialog[0]);
        unpaid.findViewById(R.id.tv_confirm).performClick();
        // The result intent is null and the result code alone leads the screen to the unpaid-order
        // screen, which is given the order as extra "order"; the deposit and the order both keep
        // status 1.
        shadowOf(deposit).receiveResult(dialog[0], shadowOf(unpaid).getResultCode(), null);
        Intent next = shadowOf(deposit).getNextStartedActivity();
        assertEquals(BGUserOrderUnpayActivity.class.getName(), next.getComponent().getClassName());
        assertNotNull(next.getSerializableExtra("order"));
        assertEquals(1, user.depositStatus);
        assertEquals(1, order.status);
    }

    /** Hands a push message for the user to the push stand-in, as the push service does. */
    static void push(Store.User user, int code, int alertStatus, String extra) {
        // Builds the message JSON from tm, the code under "interface", alertStatus and the user's
        // token. extra is spliced in unchanged before the closing brace, so it must be empty or
        // begin with a comma; push(user, 8, 0, "") yields
        // {"tm":1,"interface":8,"alertStatus":0,"token":"…"} with that user's token.
        String content = "{\"tm\":1,\"interface\":" + code + ",\"alertStatus\":" + alertStatus
                + ",\"token\":\"" + user.token + "\"" + extra + "}";
        // The test fails at once if deliverMessage returns false.
        assertTrue(MiPushClient.deliverMessage(RuntimeEnvironment.getApplication(), "Notice", "Something changed", content, false));
    }

    @Test
    public void voucherListShowsTheVouchersAndReloadsOnTheirPush() throws Exception {
        store.addVoucher(user, "Ride voucher", "Any ride", 300, 30);
        BGUserWalletActivity wallet = openWallet();
        wallet.findViewById(R.id.rl_voucher).performClick();
        BGUserWalletVoucherActivity vouchers = AppHarness.launch(shadowOf(wallet).getNextStartedActivity());
        ListView list = ((PullToRefreshListView) vouchers.findViewById(R.id.lv_voucher)).getRefreshableView();
        // Three rows hold the header, one voucher at row 1 and one more row; the 300 voucher reads
        // "3".
        AppHarness.await(() -> list.getAdapter().getCount() == 3);
        assertEquals("Ride voucher", rowText(list, 1, R.id.tv_title));
        assertEquals("3", rowText(list, 1, R.id.tv_amount));

        store.addVoucher(user, "Welcome voucher", "First ride", 550, 30);
        push(user, 8, 0, "");
        // Code 8 with alertStatus 0 reloads the open list, which gains one row and puts the new
        // voucher first, 550 read as "5.5". Unlike on the main screen in PushTest, the push starts
        // no activity here.
        AppHarness.await(() -> list.getAdapter().getCount() == 4);
        assertEquals("5.5", rowText(list, 1, R.id.tv_amount));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // The title bar's button starts a screen with the promotion page's URL under the server's
        // base URL as extra "url".
        vouchers.findViewById(R.id.title_bar).findViewById(R.id.tb_right_btn_1).performClick();
        assertEquals(AppHarness.server.getBaseUrl() + "/static/html/bikerule/promotion.html",
                shadowOf(vouchers).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void creditDetailShowsTheTotalAndTheRecords() throws Exception {
        store.addPoints(user, true, 100, "Account opened");
        store.addPoints(user, true, -5, "Parked outside the area");
        BGMainActivity main = AppHarness.launchApp();
        main.findViewById(R.id.ll_credit).performClick();
        BGUserCreditDetailActivity credit = AppHarness.launch(shadowOf(main).getNextStartedActivity());
        ListView list = ((PullToRefreshListView) credit.findViewById(R.id.lv_credit)).getRefreshableView();
        // Five rows for two records: the header, the total at row 1 reading 100 - 5 = 95, then the
        // records newest first at rows 2 and 3 with their point signs.
        AppHarness.await(() -> list.getAdapter().getCount() == 5);
        assertEquals("95", rowText(list, 1, R.id.tv_credit));
        assertEquals("- 5分", rowText(list, 2, R.id.tv_amount));
        assertEquals("Parked outside the area", rowText(list, 2, R.id.tv_desc));
        assertEquals("+ 100分", rowText(list, 3, R.id.tv_amount));
    }

    @Test
    public void scoreListShowsTheScoreRecords() throws Exception {
        store.addPoints(user, false, 10, "Ride finished");
        store.addPoints(user, false, -2, "Report withdrawn");
        BGUserWalletScoreActivity score = AppHarness.launch(new Intent(RuntimeEnvironment.getApplication(), BGUserWalletScoreActivity.class));
        ListView list = ((PullToRefreshListView) score.findViewById(R.id.lv_score)).getRefreshableView();
        // Four rows for two score records; the newest, -2, is at row 1, and the +10 record with
        // its description is at row 2.
        AppHarness.await(() -> list.getAdapter().getCount() == 4);
        assertEquals("-2", rowText(list, 1, R.id.tv_amount));
        assertEquals("+10", rowText(list, 2, R.id.tv_amount));
        assertEquals("Ride finished", rowText(list, 2, R.id.tv_desc));
    }
}
