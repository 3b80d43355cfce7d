/*
 * Tests how an unlock begins and how it ends. The unlock screen is reached from the main screen's
 * scan button, from walking navigation, or from another app through BGCooperationService, and it
 * takes either a scanned code or a typed number. A smart bike (type 0) goes back to the main
 * screen with a running ride, while a simple bike (type 1) goes on to a dialog showing its unlock
 * code. Failures (the bike in use, an unknown number, no answer in time) come back to the unlock
 * screen. typeAndUnlock and awaitResult drive the number input and hand the unlock dialog's result
 * back, and the results are checked both on the screens and in the Store.
 */
package com.jallelor.bluegogo.ride;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.jallelor.bluegogo.AppHarness;
import com.jallelor.bluegogo.R;
import com.jallelor.bluegogo.activity.BGMainActivity;
import com.jallelor.bluegogo.activity.BGMapNaviActivity;
import com.jallelor.bluegogo.activity.dialog.BGUnlockCodeDialogActivity;
import com.jallelor.bluegogo.activity.dialog.BGUnlockDialogActivity;
import com.jallelor.bluegogo.activity.dialog.BGUnlockResultDialogActivity;
import com.jallelor.bluegogo.libcommon.activity.dialog.BGCommonDialogActivity;
import com.jallelor.bluegogo.libcommon.billing.BillingReceiver;
import com.jallelor.bluegogo.module.main.activity.BGMapUnlockActivity;
import com.jallelor.bluegogo.module.main.fragment.UnlockScanFragment;
import com.jallelor.bluegogo.service.BGCooperationService;
import com.jallelor.bluegogo.stubserver.Store;
import com.journeyapps.barcodescanner.BarcodeResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import java.net.URLEncoder;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class UnlockTest {

    private Store store;

    @Before
    public void startServer() throws Exception {
        store = AppHarness.start().getStore();
    }

    /** Types the number on the unlock screen's input half and presses unlock; the unlock dialog it starts. */
    static BGUnlockDialogActivity typeAndUnlock(BGMapUnlockActivity unlock, String no) throws Exception {
        // Switches the unlock screen to its input half; the number field and confirm are used only
        // after this.
        unlock.findViewById(R.id.tv_input).performClick();
        ((EditText) unlock.findViewById(R.id.et_no)).setText(no);
        unlock.findViewById(R.id.tv_confirm).performClick();
        // Returns the dialog that confirm started, already resumed, so the caller can wait on it
        // or read it.
        return Rides.next(unlock);
    }

    /** Waits for the unlock dialog to finish and hands its result back to the unlock screen. */
    static void awaitResult(BGMapUnlockActivity unlock, BGUnlockDialogActivity dialog) throws Exception {
        // The dialog closes by itself when the unlock request ends, so the test waits for that
        // rather than pressing a button.
        AppHarness.await(dialog::isFinishing);
        Rides.returnResult(unlock, dialog);
    }

    @Test
    public void theScanButtonAndNavigationOpenTheUnlockScreenWhereACodeOrNumberStartsTheUnlock() throws Exception {
        Store.User user = Rides.signInRider();
        Store.Bike bike = Rides.addBike(store, 0);
        store.reserve(user, bike);
        BGMainActivity main = AppHarness.launchApp();
        AppHarness.await(() -> Rides.shown(main, R.id.findbike_fragment_container));
        main.findViewById(R.id.ll_scan).performClick();
        BGMapUnlockActivity unlock = Rides.next(main);
        AppHarness.cover(main);

        // a scanned bike code starts the unlock of its bike
        UnlockScanFragment scan = (UnlockScanFragment) unlock.getFragmentManager().findFragmentById(R.id.scan_fragment_container);
        // The scanned text is a URL whose no parameter is the bike number. The dialog that starts
        // is checked only as an intent and is not launched.
        scan.barcodeResult(new BarcodeResult(new Result("https://www.rideshare.example/app?no=" + bike.no, null, null, BarcodeFormat.QR_CODE), null));
        Intent dialog = shadowOf(unlock).getNextStartedActivity();
        assertEquals(BGUnlockDialogActivity.class.getName(), dialog.getComponent().getClassName());
        assertEquals(bike.no, dialog.getStringExtra(""));

        // a typed number: unlock waits for all nine digits
        unlock.findViewById(R.id.tv_input).performClick();
        assertTrue(Rides.shown(unlock, R.id.et_no));
        assertFalse(unlock.findViewById(R.id.tv_confirm).isEnabled());
        ((EditText) unlock.findViewById(R.id.et_no)).setText(bike.no.substring(1));
        assertFalse(unlock.findViewById(R.id.tv_confirm).isEnabled());
        ((EditText) unlock.findViewById(R.id.et_no)).setText(bike.no);
        unlock.findViewById(R.id.tv_confirm).performClick();
        dialog = shadowOf(unlock).getNextStartedActivity();
        assertEquals(BGUnlockDialogActivity.class.getName(), dialog.getComponent().getClassName());
        assertEquals(bike.no, dialog.getStringExtra(""));

        // the walking navigation to the reserved bike has the same entry
        AppHarness.bringBack(main, new Intent(main, BGMainActivity.class));
        main.findViewById(R.id.findbike_fragment_container).findViewById(R.id.tv_navi).performClick();
        BGMapNaviActivity navi = Rides.next(main);
        AppHarness.cover(main);
        navi.findViewById(R.id.ll_scan).performClick();
        // The navigation screen's scan button opens the same unlock screen as the main screen's
        // button.
        assertEquals(BGMapUnlockActivity.class.getName(), shadowOf(navi).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aSmartBikeUnlocksOverMqttAndTheMainScreenShowsTheRide() throws Exception {
        Store.User user = Rides.signInRider();
        Store.Bike bike = Rides.addBike(store, 0);
        BGMainActivity main = AppHarness.launchApp();
        main.findViewById(R.id.ll_scan).performClick();
        BGMapUnlockActivity unlock = Rides.next(main);
        AppHarness.cover(main);
        BGUnlockDialogActivity dialog = typeAndUnlock(unlock, bike.no);
        Intent[] back = new Intent[1];
        // When a smart bike unlocks, the dialog starts a screen. The test captures that intent and
        // hands it to the main screen through bringBack; by then the ride exists in the store.
        AppHarness.await(() -> (back[0] = shadowOf(dialog).getNextStartedActivity()) != null);
        assertEquals(bike.no, store.getRide(user).bike.no);
        AppHarness.bringBack(main, back[0]);
        assertTrue(Rides.shown(main, R.id.usebike_fragment_container));
        // The number field shows the bike number after a "NO." prefix.
        assertEquals("NO." + bike.no, Rides.text(main, R.id.usebike_fragment_container, R.id.tv_no));
        assertTrue(Rides.shown(main, R.id.tv_finish_help));
        assertFalse(Rides.shown(main, R.id.ll_scan));
    }

    @Test
    public void unlockFailuresComeBackToTheUnlockScreen() throws Exception {
        Store.User user = Rides.signInRider();
        Store.Bike taken = Rides.addBike(store, 0);
        // A second user is riding this bike, so the rider's unlock of it is refused with the
        // in-use dialog.
        store.startRide(store.addUser("13700000601", "secret1"), taken);
        BGMainActivity main = AppHarness.launchApp();
        main.findViewById(R.id.ll_scan).performClick();
        BGMapUnlockActivity unlock = Rides.next(main);
        AppHarness.cover(main);

        // someone else rides the bike
        awaitResult(unlock, typeAndUnlock(unlock, taken.no));
        BGUnlockResultDialogActivity inUse = Rides.next(unlock);
        assertEquals("此单车正被使用", Rides.text(inUse, R.id.tv_title));
        assertEquals("知道了", Rides.text(inUse, R.id.tv_ok));

        // a typed number of no bike is refused on the screen
        awaitResult(unlock, typeAndUnlock(unlock, "755499999"));
        assertTrue(Rides.shown(unlock, R.id.tv_error));
        assertEquals("此单车不存在，请检查单车编号", Rides.text(unlock, R.id.tv_error));

        // no answer before the configured unlockTimeout
        Store.Bike free = Rides.addBike(store, 0);
        // unlockTimeout comes from the billing config in seconds, and is multiplied by 1000 below
        // to compare with uptimeMillis.
        long timeout = Long.parseLong(BillingReceiver.getInstance().getConfigMap("unlockTimeout").get("value"));
        BGUnlockDialogActivity dialog;
        // Everything in this block runs while the test thread holds the store's monitor, so any
        // store code synchronized on the same object waits until the block ends.
        synchronized (store) {
            dialog = typeAndUnlock(unlock, free.no);
            long sent = SystemClock.uptimeMillis();
            AppHarness.await(dialog::isFinishing);
            // The dialog must close through the timeout and not through an answer, so at least
            // timeout seconds must have passed.
            assertTrue(SystemClock.uptimeMillis() - sent >= timeout * 1000);
            Rides.returnResult(unlock, dialog);
            // meanwhile someone else took the bike, so the late request finds it in use
            store.startRide(store.addUser("13700000602", "secret1"), free);
        }
        // The late answer returns as a common dialog titled as a failure. Pressing its ok button
        // closes it, and the unlock screen closes as well.
        BGCommonDialogActivity failed = Rides.next(unlock);
        assertEquals("解锁失败", Rides.text(failed, R.id.tv_title));
        Rides.returnResult(unlock, pressed(failed, R.id.tv_ok));
        assertTrue(unlock.isFinishing());

        // the rider tries again, and the next bike unlocks
        AppHarness.bringBack(main, new Intent(main, BGMainActivity.class));
        main.findViewById(R.id.ll_scan).performClick();
        Store.Bike next = Rides.addBike(store, 0);
        typeAndUnlock(Rides.next(main), next.no);
        // No dialog is followed here, so success is read from the store once the ride appears.
        AppHarness.await(() -> store.getRide(user) != null);
        assertEquals(next.no, store.getRide(user).bike.no);
    }

    /**
     * Clicks the button and returns the same dialog, so it can be passed straight to returnResult.
     */
    private static Activity pressed(Activity dialog, int button) {
        dialog.findViewById(button).performClick();
        return dialog;
    }

    @Test
    public void aSimpleBikeUnlockShowsItsUnlockCode() throws Exception {
        Store.User user = Rides.signInRider();
        Store.Bike bike = Rides.addBike(store, 1);
        BGMainActivity main = AppHarness.launchApp();
        main.findViewById(R.id.ll_scan).performClick();
        BGMapUnlockActivity unlock = Rides.next(main);
        AppHarness.cover(main);
        BGUnlockDialogActivity dialog = typeAndUnlock(unlock, bike.no);
        Intent[] back = new Intent[1];
        AppHarness.await(() -> (back[0] = shadowOf(dialog).getNextStartedActivity()) != null);
        // For a simple bike, the main screen is brought back first; it then opens the code dialog.
        AppHarness.bringBack(main, back[0]);
        String code = store.getRide(user).unlockCode;
        BGUnlockCodeDialogActivity codeDialog = Rides.next(main);
        LinearLayout digits = codeDialog.findViewById(R.id.ll_code);
        StringBuilder shown = new StringBuilder();
        // Each digit of the code is a TextView of its own, so joining their texts in order
        // rebuilds the code to compare with the store's unlockCode.
        for (int i = 0; i < digits.getChildCount(); i++) {
            shown.append(((TextView) digits.getChildAt(i)).getText());
        }
        assertEquals(code, shown.toString());
        assertTrue(Rides.shown(main, R.id.tv_finish_use));
        assertEquals(code, Rides.text(main, R.id.usebike_fragment_container, R.id.tv_unlock_code));
    }

    @Test
    public void anotherAppStartsTheUnlockThroughTheMainScreen() throws Exception {
        Rides.signInRider();
        BGMainActivity main = AppHarness.launchApp();
        // Waits until the scan button shows, which means the main screen is in its idle state
        // before the other app calls in.
        AppHarness.await(() -> Rides.shown(main, R.id.ll_scan));
        // the user is in the other app
        AppHarness.cover(main);
        // The other app's intent names the scan method and a channel, and carries a URL-encoded
        // data_url whose no parameter is the bike number.
        Intent scan = new Intent(RuntimeEnvironment.getApplication(), BGCooperationService.class)
                .putExtra("method", "scan").putExtra("channel", "partner")
                .putExtra("data_url", URLEncoder.encode("https://www.bikeshare.example/app?no=755000103", "UTF-8"));
        // The service answers by starting the main screen, not the unlock screen. Since it starts
        // it from the application, the intent is read from the application's shadow.
        Robolectric.buildService(BGCooperationService.class, scan).create().startCommand(0, 1);
        Intent toMain = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BGMainActivity.class.getName(), toMain.getComponent().getClassName());
        AppHarness.bringBack(main, toMain);
        BGMapUnlockActivity unlock = Rides.next(main);
        // The unlock screen opens on its input half with the number filled in and confirm enabled,
        // so one more tap would unlock.
        assertTrue(Rides.shown(unlock, R.id.et_no));
        assertEquals("755000103", Rides.text(unlock, R.id.et_no));
        assertTrue(unlock.findViewById(R.id.tv_confirm).isEnabled());
    }
}
