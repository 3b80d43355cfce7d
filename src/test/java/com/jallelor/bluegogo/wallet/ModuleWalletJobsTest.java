/*
 * Drives the wallet module's screens under Robolectric: each test seeds the Store with
 * transactions, deposits, vouchers, points, cards, rides or clock steps, and starts a screen by
 * its static start method. It then follows the chain of screens that screen opens by polling the
 * application-wide started-activity queues. Helpers find the next started screen of a class,
 * launch it, press a dialog button and return that dialog's result, or walk the pay popup into the
 * payment channel screen. A payment counts only when the test marks its charge paid in the store,
 * using the id read from the charge JSON. Store amounts are in fen, so 1250 shows as ¥12.50.
 */
package com.jallelor.bluegogo.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jallelor.bluegogo.AppHarness;
import com.jallelor.bluegogo.R;
import com.jallelor.bluegogo.activity.BGWebPageActivity;
import com.jallelor.bluegogo.businessservice.pay.PayActivity;
import com.jallelor.bluegogo.businessservice.pay.PayManager;
import com.jallelor.bluegogo.libcommon.activity.dialog.BGCommonDialogActivity;
import com.jallelor.bluegogo.libcommon.bean.BGOrderBean;
import com.jallelor.bluegogo.libcommon.widget.pulltorefresh.PullToRefreshListView;
import com.jallelor.bluegogo.module.user.order.activity.BGOrderUnpayActivity;
import com.jallelor.bluegogo.module.user.wallet.activity.BGBalanceInfoActivity;
import com.jallelor.bluegogo.module.user.wallet.activity.BGCommonDialogWithImgActivity;
import com.jallelor.bluegogo.module.user.wallet.activity.BGWalletActivity;
import com.jallelor.bluegogo.module.user.wallet.activity.BGWalletBankCardWithdrawActivity;
import com.jallelor.bluegogo.module.user.wallet.activity.BGWalletBindBankCardActivity;
import com.jallelor.bluegogo.module.user.wallet.activity.BGWalletCardActivity;
import com.jallelor.bluegogo.module.user.wallet.activity.BGWalletCardDetailActivity;
import com.jallelor.bluegogo.module.user.wallet.activity.BGWalletCardDetailListActivity;
import com.jallelor.bluegogo.module.user.wallet.activity.BGWalletDepositActivity;
import com.jallelor.bluegogo.module.user.wallet.activity.BGWalletDepositListActivity;
import com.jallelor.bluegogo.module.user.wallet.activity.BGWalletScoreActivity;
import com.jallelor.bluegogo.module.user.wallet.activity.BGWalletTransactionListActivity;
import com.jallelor.bluegogo.module.user.wallet.activity.BGWalletRechargeInfoActivity;
import com.jallelor.bluegogo.module.user.wallet.activity.BGWalletVoucherListActivity;
import com.jallelor.bluegogo.module.user.wallet.activity.BGWalletVoucherRedeemDialogActivity;
import com.jallelor.bluegogo.module.user.wallet.activity.BGWalletWithdrawCauseListActivity;
import com.jallelor.bluegogo.module.user.wallet.activity.BGWalletWithdrawSuccessActivity;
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
        // Built and set up as a plain Activity, so each screen's start method has a context to
        // start from.
        host = Robolectric.setupActivity(Activity.class);
    }

    /** The intent of the next started screen of this type (passing over others). */
    static Intent started(Class<? extends Activity> type) throws Exception {
        // A one-element array lets the polling lambda keep the intent it last read.
        Intent[] found = new Intent[1];
        // Each poll removes one intent from the application's queue, and intents of other classes
        // are dropped for good, so a test cannot read them afterwards.
        AppHarness.await(() -> (found[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && found[0].getComponent().getClassName().equals(type.getName()));
        return found[0];
    }

    /** The next started screen of this type (passing over others), launched. */
    static <T extends Activity> T next(Class<T> type) throws Exception {
        // Launching the intent creates the screen, so the caller gets a live activity to click on.
        return AppHarness.launch(started(type));
    }

    /** The next screen of this type started for a result (passing over others), launched. */
    static <T extends Activity> T nextForResult(Class<T> type, ShadowActivity.IntentForResult[] started) throws Exception {
        // Screens started for a result sit in their own queue; the matching entry is left in
        // started[0] so the caller can later answer through its intent.
        AppHarness.await(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivityForResult()) != null
                && started[0].intent.getComponent().getClassName().equals(type.getName()));
        return AppHarness.launch(started[0].intent);
    }

    /**
     * Picks Alipay, the first of the pay popup's two channels, once the popup lists them, and
     * follows the payment into the stand-in channel's screen.
     */
    static PayActivity payThrough(ShadowActivity.IntentForResult[] started) throws Exception {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        LinearLayout rows = (LinearLayout) popup.getContentView();
        // The popup is ready once it holds three children; index 1 is Alipay, the first of the two
        // channels.
        AppHarness.await(() -> rows.getChildCount() == 3);
        rows.getChildAt(1).performClick();
        // PayActivity is started as a plain screen and then starts the channel's PaymentActivity
        // for a result, which lands in started[0].
        PayActivity pay = next(PayActivity.class);
        nextForResult(PaymentActivity.class, started);
        return pay;
    }

    static String chargeId(ShadowActivity.IntentForResult payment) throws Exception {
        // The charge extra is a JSON object; its "id" is what store.chargePaid matches to settle
        // the payment.
        return new JSONObject(payment.intent.getStringExtra("com.pingplusplus.android.PaymentActivity.CHARGE")).getString("id");
    }

    /** The module deposit screen of a user with a paid deposit, as the wallet row starts it. */
    private BGWalletDepositActivity paidDeposit() throws Exception {
        // Both amount arguments are user.depositPaid, the deposit the store recorded as paid.
        BGWalletDepositActivity.start(host, 1, user.depositPaid, user.depositPaid, 0, null, "");
        BGWalletDepositActivity deposit = next(BGWalletDepositActivity.class);
        // The withdraw button exists only after the deposit data has been bound, so the clicks in
        // the tests wait on it.
        AppHarness.await(() -> deposit.findViewById(R.id.tv_withdraw) != null);
        return deposit;
    }

    /** Presses the dialog's button and hands its answer to the screen that opened it. */
    static void answer(Activity opener, Class<? extends Activity> dialogType, int button) throws Exception {
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        // The dialog is looked up in the for-result queue, so its intent can go back to the opener
        // with the button's result.
        Activity dialog = nextForResult(dialogType, started);
        dialog.findViewById(button).performClick();
        // The dialog's own result code and data are passed on, so the opener sees whatever its
        // button set.
        shadowOf(opener).receiveResult(started[0].intent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    static ListView rows(Activity screen, int list) {
        // The pull-to-refresh widget wraps a ListView, whose adapter counts two rows beyond the
        // records, hence the "- 2" in the tests.
        return ((PullToRefreshListView) screen.findViewById(list)).getRefreshableView();
    }

    static View row(ListView list, int position) {
        // Passing a null convertView builds a fresh row from the adapter's current data, so a poll
        // sees new values even if the screen has not redrawn.
        return list.getAdapter().getView(position, null, list);
    }

    /** A finger drag over the view from one height to another. */
    static boolean dragged(View view, float fromY, float toY) {
        // Events share one down time and move 10 ms apart; with fromY 50 and toY 400 the first
        // move is at y 85 and the tenth at 400.
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 50, fromY, 0));
        for (int step = 1; step <= 10; step++) {
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 10, MotionEvent.ACTION_MOVE, 50, fromY + (toY - fromY) * step / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 120, MotionEvent.ACTION_UP, 50, toY, 0));
        // Always true, so a call can sit first in an await condition, which drags again on every
        // poll until the rest of the condition holds.
        return true;
    }

    @Test
    public void walletShowsTheServersRowsEachOpeningItsScreenAndRefreshesOnPull() throws Exception {
        // 1250 fen shows as ¥12.50; the paid deposit shows ¥299.00, one voucher shows with the
        // unit 张, and 30 points show as 30.
        store.addTransaction(user, "Recharge", 1250, 0);
        store.payDeposit(user, 0);
        store.addVoucher(user, "Ride voucher", "Any ride", 200, 7);
        store.addPoints(user, false, 30, "Ride");
        BGWalletActivity.start(host);
        BGWalletActivity wallet = next(BGWalletActivity.class);
        ListView list = rows(wallet, R.id.lv_wallet);
        AppHarness.await(() -> text(row(list, 1), R.id.tv_balance).equals("¥12.50"));
        // Row 1 of the wallet list is the info row that holds the balance, voucher, score and
        // deposit figures and the five clickable rows.
        View info = row(list, 1);
        assertEquals("1张", text(info, R.id.tv_voucher));
        assertEquals("30", text(info, R.id.tv_score));
        assertEquals("¥299.00", text(info, R.id.tv_deposit));

        int[] rows = {R.id.rl_balance, R.id.rl_voucher, R.id.rl_card, R.id.rl_deposit, R.id.rl_score};
        Class<?>[] screens = {BGBalanceInfoActivity.class, BGWalletVoucherListActivity.class, BGWalletCardActivity.class,
                BGWalletDepositActivity.class, BGWalletScoreActivity.class};
        // Each click's intent is read at once, so every screen in the array is matched with the
        // row at the same index.
        for (int i = 0; i < rows.length; i++) {
            info.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        }

        // A 250 fen ride takes 1250 to 1000, so the balance should read ¥10.00 after a downward
        // drag refreshes the list.
        store.addTransaction(user, "Ride", -250, 0);
        View pull = wallet.findViewById(R.id.lv_wallet);
        AppHarness.await(() -> dragged(pull, 50, 400) && text(row(list, 1), R.id.tv_balance).equals("¥10.00"));
    }

    @Test
    public void rechargeOffersTheServersSlotsAndAddsToTheBalanceOnlyOncePaid() throws Exception {
        PayManager.getInstance().setAutoPayDialogShown(0);
        BGWalletRechargeInfoActivity.startForResult(host, "充值", 2);
        BGWalletRechargeInfoActivity recharge = next(BGWalletRechargeInfoActivity.class);
        // The second slot shows 50 with a 10 bonus, and the fourth slot is hidden because fewer
        // slots came back.
        AppHarness.await(() -> text(recharge, R.id.tv_money_2).equals("50"));
        assertEquals("得¥10", text(recharge, R.id.tv_back_money_2));
        assertFalse(recharge.findViewById(R.id.rl_money_4).isShown());
        recharge.findViewById(R.id.rl_money_2).performClick();

        // The stand-in channel answers not paid: the balance stays.
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        recharge.findViewById(R.id.btn_prepaid).performClick();
        PayActivity pay = payThrough(started);
        PaymentActivity payment = AppHarness.launch(started[0].intent);
        // The channel screen's own answer goes back unchanged, and the store's balance stays at 0.
        shadowOf(pay).receiveResult(started[0].intent, shadowOf(payment).getResultCode(), shadowOf(payment).getResultIntent());
        assertEquals(0, user.balance);

        // Paid: the app polls for the result, the balance holds the amount and bonus, and the
        // auto-pay prompt turns auto-pay on.
        recharge.findViewById(R.id.btn_prepaid).performClick();
        pay = payThrough(started);
        // The charge is marked paid before the success answer arrives, so the app's check for the
        // result finds it paid.
        store.chargePaid(chargeId(started[0]));
        shadowOf(pay).receiveResult(started[0].intent, Activity.RESULT_OK, new Intent().putExtra("pay_result", "success"));
        ShadowActivity.IntentForResult[] prompt = new ShadowActivity.IntentForResult[1];
        nextForResult(BGCommonDialogActivity.class, prompt);
        // 6000 fen is the 50 paid plus the 10 bonus of the chosen slot.
        assertEquals(6000, user.balance);
        // Result code 1 from the auto-pay prompt turns auto-pay on, and then the screen finishes.
        shadowOf(recharge).receiveResult(prompt[0].intent, 1, null);
        AppHarness.await(recharge::isFinishing);
        assertEquals(1, user.autoPay);
    }

    @Test
    public void balanceShowsItsPartsAndItsTransactionsTwentyAtATime() throws Exception {
        // 6000 fen with 1000 of it as gift; after twenty rides of 100 the balance is 40.00, of
        // which 10.00 is gift and 30.00 cash.
        store.addTransaction(user, "Recharge", 6000, 1000);
        for (int i = 0; i < 20; i++) {
            // A one-second step before each ride gives every record its own time, so the newest
            // ride is row 1 and the recharge falls to row 21.
            store.advanceClock(1000);
            store.addTransaction(user, "Ride", -100, 0);
        }
        BGBalanceInfoActivity.start(host);
        BGBalanceInfoActivity balance = next(BGBalanceInfoActivity.class);
        ListView list = rows(balance, R.id.lv_balance);
        AppHarness.await(() -> text(row(list, 1), R.id.tv_balance).equals("40.00"));
        assertEquals("30.00", text(row(list, 1), R.id.tv_cash));
        assertEquals("10.00", text(row(list, 1), R.id.tv_gift));

        balance.findViewById(R.id.title_bar).findViewById(R.id.tb_right_text).performClick();
        BGWalletTransactionListActivity transactions = next(BGWalletTransactionListActivity.class);
        ListView records = rows(transactions, R.id.lv_fund);
        // A page holds twenty records, so only the rides show until more are loaded.
        AppHarness.await(() -> records.getAdapter().getCount() - 2 == 20);
        assertEquals("-1.00", text(row(records, 1), R.id.tv_amount));
        View pull = transactions.findViewById(R.id.lv_fund);
        // An upward drag from 400 to 50 reaches the end of the list and loads the second page,
        // which holds the 21st record.
        AppHarness.await(() -> dragged(pull, 400, 50) && records.getAdapter().getCount() - 2 == 21);
        assertEquals("+60.00", text(row(records, 21), R.id.tv_amount));
        assertEquals("Recharge", text(row(records, 21), R.id.tv_desc));
    }

    @Test
    public void withdrawingToABoundCardWithinTheLimitsLowersTheBalance() throws Exception {
        store.addTransaction(user, "Recharge", 5000, 0);
        BGWalletBankCardWithdrawActivity.start(host, 3);
        BGWalletBankCardWithdrawActivity withdraw = next(BGWalletBankCardWithdrawActivity.class);
        // 5000 fen shows as a withdrawable 50.0.
        AppHarness.await(() -> text(withdraw, R.id.tv_can_withdraw_money).contains("50.0"));

        withdraw.findViewById(R.id.tv_add_card).performClick();
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        BGWalletBindBankCardActivity bind = nextForResult(BGWalletBindBankCardActivity.class, started);
        ((EditText) bind.findViewById(R.id.et_card_no)).setText("6222020200112233445");
        bind.findViewById(R.id.btn_save).performClick();
        AppHarness.await(bind::isFinishing);
        shadowOf(withdraw).receiveResult(started[0].intent, shadowOf(bind).getResultCode(), shadowOf(bind).getResultIntent());
        // Only the last four digits of the bound card are shown.
        assertEquals("**** 3445", text(withdraw, R.id.tv_bank_card_no));

        // A lone point or below the least amount: refused before it is sent.
        EditText amount = withdraw.findViewById(R.id.et_money);
        // A lone point is refused as a malformed amount, and 0.5 as below the 1.00 minimum;
        // neither reaches the server.
        amount.setText(".");
        withdraw.findViewById(R.id.btn_confirm).performClick();
        assertEquals("请输入正确的提现金额", ShadowToast.getTextOfLatestToast());
        amount.setText("0.5");
        withdraw.findViewById(R.id.btn_confirm).performClick();
        assertEquals("最小提现金额为 1.00元", ShadowToast.getTextOfLatestToast());
        amount.setText("30");
        withdraw.findViewById(R.id.btn_confirm).performClick();
        BGWalletWithdrawSuccessActivity success = next(BGWalletWithdrawSuccessActivity.class);
        assertEquals("30.00元", text(success, R.id.tv_amount));
        // 5000 less the 3000 withdrawn leaves 2000.
        assertEquals(2000, user.balance);

        withdraw.findViewById(R.id.rl_bank_card_info).performClick();
        nextForResult(BGCommonDialogActivity.class, started);
        // Result code 1 from the confirm dialog unbinds the card, after which the add-card entry
        // shows again.
        shadowOf(withdraw).receiveResult(started[0].intent, 1, null);
        AppHarness.await(() -> withdraw.findViewById(R.id.tv_add_card).getVisibility() == View.VISIBLE);
        assertNull(store.getBankCard(user));
    }

    @Test
    public void depositRefundTakesTheServersStepsAndItsRecordsArePaged() throws Exception {
        // The clock steps give each deposit record its own time, and with this test's own refund
        // the history fills more than one page of twenty.
        for (int i = 0; i < 10; i++) {
            store.payDeposit(user, 0);
            store.advanceClock(1000);
            store.refundDeposit(user);
            store.advanceClock(1000);
        }
        store.payDeposit(user, 0);
        Store.CardType type = new Store.CardType();
        type.name = "Month card";
        // The active privilege card is what makes the refund start with the image dialog about its
        // cash back.
        store.addPrivilegeCard(user, type).status = 1;
        BGWalletDepositActivity deposit = paidDeposit();

        // The card's cash back ends: the image dialog, then the cause list, whose voucher offer is turned down.
        deposit.findViewById(R.id.tv_withdraw).performClick();
        answer(deposit, BGCommonDialogWithImgActivity.class, R.id.btn_confirm);
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        BGWalletWithdrawCauseListActivity causes = nextForResult(BGWalletWithdrawCauseListActivity.class, started);
        ListView list = causes.findViewById(R.id.lv_wallet_withdraw_cause);
        AppHarness.await(() -> list.getAdapter().getCount() == 4);
        // Position 1 of the four causes is chosen; the store records it as cause "2".
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        causes.findViewById(R.id.btn_submit).performClick();
        answer(causes, BGCommonDialogWithImgActivity.class, R.id.btn_confirm);
        // The cause list finishes once the voucher offer is answered, and its result then goes
        // back to the deposit screen.
        assertTrue(causes.isFinishing());
        shadowOf(deposit).receiveResult(started[0].intent, shadowOf(causes).getResultCode(), shadowOf(causes).getResultIntent());
        AppHarness.await(() -> deposit.findViewById(R.id.tv_status) != null);
        // The refund leaves the deposit status at 0.
        assertEquals(0, user.depositStatus);
        assertEquals("2", store.getRefundCause(user));

        deposit.findViewById(R.id.title_bar).findViewById(R.id.tb_right_text).performClick();
        BGWalletDepositListActivity records = next(BGWalletDepositListActivity.class);
        ListView rows = rows(records, R.id.lv_deposit);
        AppHarness.await(() -> rows.getAdapter().getCount() - 2 == 20);
        View pull = records.findViewById(R.id.lv_deposit);
        // The second page adds two records, so 22 are shown.
        AppHarness.await(() -> dragged(pull, 400, 50) && rows.getAdapter().getCount() - 2 == 22);
    }

    @Test
    public void aDepositPaidThroughItsChannelClosesTheScreen() throws Exception {
        BGWalletDepositActivity.start(host, 0, 29900, 0, 0, null, "");
        BGWalletDepositActivity deposit = next(BGWalletDepositActivity.class);
        AppHarness.await(() -> deposit.findViewById(R.id.iv_alipay_pay) != null);
        deposit.findViewById(R.id.iv_alipay_pay).performClick();
        // The payment screen's intent is only read and never answered; the store is then marked
        // paid on its own.
        started(PaymentActivity.class);
        store.payDeposit(user, 0);
        // Covering the screen and bringing it back makes it check the deposit again, and finding
        // it paid, it finishes.
        AppHarness.cover(deposit);
        AppHarness.bringBack(deposit, deposit.getIntent());
        AppHarness.await(deposit::isFinishing);
    }

    @Test
    public void depositRefundShowsTheServersRefusalsAsTheirCodesSay() throws Exception {
        store.payDeposit(user, 0);
        BGWalletDepositActivity deposit = paidDeposit();

        // An unpaid order: the prompt opens it.
        store.startRide(user, store.getBikes().get(0));
        // Ten minutes of ride leave an unpaid order once the ride ends.
        store.advanceClock(600000);
        Store.Order order = store.endRide(user, 1000);
        deposit.findViewById(R.id.tv_withdraw).performClick();
        answer(deposit, BGCommonDialogActivity.class, R.id.tv_confirm);
        // The order screen receives the order as a serializable "order" extra, and its id must
        // match the store's unpaid order.
        assertEquals(order.orderId, ((BGOrderBean) started(BGOrderUnpayActivity.class).getSerializableExtra("order")).getOrderId());
        // Paying the order clears that refusal, so the next press reaches the balance check.
        store.payOrder(order, null);

        // A balance owed: the balance screen.
        store.addTransaction(user, "Ride", -100, 0);
        deposit.findViewById(R.id.tv_withdraw).performClick();
        started(BGBalanceInfoActivity.class);
        store.addTransaction(user, "Recharge", 100, 0);

        // A ride going on: the server's message in an alert.
        store.startRide(user, store.getBikes().get(0));
        deposit.findViewById(R.id.tv_withdraw).performClick();
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        nextForResult(BGCommonDialogActivity.class, started);
        assertEquals("The deposit can't be refunded during a ride.", started[0].intent.getStringExtra("content"));
    }

    @Test
    public void redeemingAValidCodeAddsItsVouchersAndAWrongOneIsRefused() throws Exception {
        store.addVoucher(user, "Ride voucher", "Any ride", 200, 7);
        BGWalletVoucherListActivity.start(host);
        BGWalletVoucherListActivity vouchers = next(BGWalletVoucherListActivity.class);
        ListView list = rows(vouchers, R.id.lv_voucher);
        AppHarness.await(() -> list.getAdapter().getCount() - 2 == 1);

        EditText code = vouchers.findViewById(R.id.et_code);
        // This code adds two vouchers worth 10 yuan together, so the list grows from one to three.
        code.setText("WELCOME2");
        vouchers.findViewById(R.id.tv_exchange).performClick();
        BGWalletVoucherRedeemDialogActivity redeemed = next(BGWalletVoucherRedeemDialogActivity.class);
        assertEquals("共2张，价值10元", text(redeemed, R.id.tv_redeem_info_multiple_detail));
        AppHarness.await(() -> list.getAdapter().getCount() - 2 == 3);

        code.setText("WELCOME3");
        vouchers.findViewById(R.id.tv_exchange).performClick();
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        nextForResult(BGCommonDialogActivity.class, started);
        assertEquals("This code is not valid.", started[0].intent.getStringExtra("content"));
        // The refused code adds nothing, so the store still holds three vouchers.
        assertEquals(3, store.getVouchers(user).size());
    }

    @Test
    public void scoreShowsTheTotalClaimsAReachedTaskPagesTheRecordsAndOpensTheMall() throws Exception {
        // Twenty-four grants of 2 make the 48 shown; the ride that follows reaches a task whose
        // claim brings the total to 58.
        for (int i = 0; i < 24; i++) {
            store.addPoints(user, false, 2, "Ride");
        }
        store.startRide(user, store.getBikes().get(0));
        store.endRide(user, 1000);
        BGWalletScoreActivity.start(host);
        BGWalletScoreActivity score = next(BGWalletScoreActivity.class);
        RecyclerView list = score.findViewById(R.id.recyclerview);
        AppHarness.await(() -> list.findViewById(R.id.tv_score) != null && text(list, R.id.tv_score).equals("48"));

        // The reached task is claimed: its score is added (the tasks are in before the list scrolls).
        AppHarness.awaitAnswers();
        list.scrollToPosition(2);
        AppHarness.await(() -> AppHarness.findViews(list, Button.class).stream().anyMatch(button -> button.getText().toString().equals("领取")));
        // Clicks the first button labelled 领取.
        AppHarness.findViews(list, Button.class).stream().filter(button -> button.getText().toString().equals("领取")).findFirst().get().performClick();
        // the claim is answered before the header is bound again, which then shows the claimed total
        AppHarness.awaitAnswers();
        list.scrollToPosition(0);
        AppHarness.await(() -> list.findViewById(R.id.tv_score) != null && text(list, R.id.tv_score).equals("58"));

        // The records, 20 at a time: the next page loads at the end of the list.
        score.findViewById(R.id.frame_tag).findViewById(R.id.tv_score_log).performClick();
        // Two leading items plus the first twenty of the 25 records: 24 grants and the claimed
        // task.
        AppHarness.await(() -> list.getAdapter().getItemCount() == 2 + 20);
        list.smoothScrollToPosition(20);
        // Scrolling to position 20 adds one item before the next page comes in.
        AppHarness.await(() -> list.getAdapter().getItemCount() == 2 + 20 + 1);
        list.smoothScrollToPosition(22);
        // With the last page in, all 25 records show, alongside the two leading items and the
        // extra item.
        AppHarness.await(() -> list.getAdapter().getItemCount() == 2 + 25 + 1);

        list.scrollToPosition(0);
        AppHarness.await(() -> list.findViewById(R.id.rl_mall) != null);
        list.findViewById(R.id.rl_mall).performClick();
        // The mall opens as a web page whose url ends with the score mall path.
        assertTrue(started(BGWebPageActivity.class).getStringExtra("url").endsWith("/static/html/scoreMall.html"));
    }

    /** The privilege card screen with the server's cards for sale listed. */
    private BGWalletCardActivity cards() throws Exception {
        BGWalletCardActivity.start(host);
        BGWalletCardActivity cards = next(BGWalletCardActivity.class);
        ListView list = rows(cards, R.id.lv_card);
        // The list is ready at five rows, counting the two rows of the pull-to-refresh widget and
        // the two cards for sale.
        AppHarness.await(() -> list.getAdapter().getCount() == 2 + 2 + 1);
        return cards;
    }

    @Test
    public void aCardIsBoughtOnlyOncePaidAndThenActivated() throws Exception {
        BGWalletCardActivity cards = cards();
        ListView list = rows(cards, R.id.lv_card);
        // Position 2 is the first card for sale, priced ¥15.00.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        BGWalletCardDetailActivity detail = next(BGWalletCardDetailActivity.class);
        AppHarness.await(() -> detail.findViewById(R.id.tv_price) != null && text(detail, R.id.tv_price).equals("¥15.00"));

        // The stand-in channel answers not paid: no card.
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        detail.findViewById(R.id.tv_purchase).performClick();
        PayActivity pay = payThrough(started);
        PaymentActivity payment = AppHarness.launch(started[0].intent);
        shadowOf(pay).receiveResult(started[0].intent, shadowOf(payment).getResultCode(), shadowOf(payment).getResultIntent());
        // An unpaid charge leaves the store without any card.
        assertTrue(store.getPrivilegeCards(user).isEmpty());

        // Paid: the app polls for the card, shows it and offers to activate it.
        detail.findViewById(R.id.tv_purchase).performClick();
        pay = payThrough(started);
        store.chargePaid(chargeId(started[0]));
        shadowOf(pay).receiveResult(started[0].intent, Activity.RESULT_OK, new Intent().putExtra("pay_result", "success"));
        // The card exists in the store once its charge is paid, so it is read before the screen
        // shows it.
        Store.PrivilegeCard card = store.getPrivilegeCards(user).get(0);
        AppHarness.await(() -> detail.findViewById(R.id.tv_card_no) != null);
        answer(detail, BGCommonDialogActivity.class, R.id.tv_confirm);
        // Confirming the offer activates the card, setting its status to 1 and hiding the activate
        // button.
        AppHarness.await(() -> card.status == 1);
        AppHarness.await(() -> detail.findViewById(R.id.tv_activate).getVisibility() == View.GONE);
        assertEquals(card.cardNo, text(detail, R.id.tv_card_no));
    }

    @Test
    public void anActiveCardsRewardIsClaimedItsRidesListedAndItIsShared() throws Exception {
        // The first card type the store offers, made active before the rides so each ride counts
        // on it.
        Store.PrivilegeCard card = store.addPrivilegeCard(user, store.getModuleWalletTerms().cardTypes.get(0));
        store.activateCard(card);
        // Ten one-minute rides a minute apart give the card ten ride records.
        for (int i = 0; i < 10; i++) {
            store.advanceClock(60000);
            store.startRide(user, store.getBikes().get(0));
            store.advanceClock(60000);
            store.endRide(user, 500);
        }
        BGWalletCardActivity cards = cards();
        ViewPager own = cards.findViewById(R.id.pager_own_card);
        AppHarness.await(() -> own.findViewById(R.id.tv_buy) != null);
        own.findViewById(R.id.tv_buy).performClick();
        BGWalletCardDetailActivity detail = next(BGWalletCardDetailActivity.class);
        AppHarness.await(() -> detail.findViewById(R.id.tv_reward) != null && detail.findViewById(R.id.tv_reward).getVisibility() == View.VISIBLE);

        // Sharing: the stand-ins send nothing, and the app shows nothing for that.
        detail.findViewById(R.id.title_bar).findViewById(R.id.tb_right_text).performClick();
        PopupWindow share = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        share.getContentView().findViewById(R.id.tv_share_friends).performClick();
        // The share popup closes and no screen is started.
        assertFalse(share.isShowing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // The reward: the card's price goes to the gift balance.
        detail.findViewById(R.id.tv_reward).performClick();
        answer(detail, BGCommonDialogActivity.class, R.id.tv_confirm);
        // 1500 fen, the card's ¥15.00 price, goes to the gift balance.
        AppHarness.await(() -> store.getGift(user) == 1500);

        cards.findViewById(R.id.title_bar).findViewById(R.id.tb_right_text).performClick();
        BGWalletCardDetailListActivity records = next(BGWalletCardDetailListActivity.class);
        ListView rides = rows(records, R.id.lv_card_record);
        // One record per ride, each describing the card and the bike it was used on.
        AppHarness.await(() -> rides.getAdapter().getCount() - 2 == 10);
        assertEquals("Month card: ride on " + store.getBikes().get(0).no, text(row(rides, 1), R.id.tv_desc));
    }
}
