/*
 * Exercises a ride from start to end under Robolectric against the Store behind AppHarness:
 * polling a running ride and uploading its positions, ending it by confirmation, ending it outside
 * the area only when forced, ending it from the lock, and the reservation countdown alarm. Each
 * test takes its store in @Before and signs a rider in through Rides. Most tests enter the riding
 * state through riding(), which creates the ride in the store before the app launches. Dialogs
 * that the main screen starts are resumed with Rides.next and closed through press. The device
 * position comes from the LocationSetting system property, which cleanUp clears after each test.
 */
package com.jallelor.bluegogo.ride;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.Settings;

import com.amap.api.location.LocationSetting;
import com.jallelor.bluegogo.AppHarness;
import com.jallelor.bluegogo.R;
import com.jallelor.bluegogo.activity.BGMainActivity;
import com.jallelor.bluegogo.activity.BGUserOrderUnpayActivity;
import com.jallelor.bluegogo.activity.dialog.BGEnclosureDialogActivity;
import com.jallelor.bluegogo.businessservice.map.MapManager;
import com.jallelor.bluegogo.libcommon.bean.BGOrderBean;
import com.jallelor.bluegogo.libcommon.activity.dialog.BGCommonDialogActivity;
import com.jallelor.bluegogo.service.BGUploadService;
import com.jallelor.bluegogo.stubserver.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowAlarmManager;


@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class RideTest {

    /**
     * The store the app talks to in the running test; tests seed bikes and rides in it and read
     * back rides, tracks and orders.
     */
    private Store store;

    @Before
    public void startServer() throws Exception {
        // Runs before every test, so each test uses the store that this call returns.
        store = AppHarness.start().getStore();
    }

    @After
    public void cleanUp() throws Exception {
        // A system property lives as long as the JVM, so without this a position or the OFF
        // setting from one test would carry into the next.
        System.clearProperty(LocationSetting.PROPERTY);
    }

    /** Signs in a rider who rides a new bike of the type and opens the main screen, which shows the ride. */
    private BGMainActivity riding(Store.User user, int type) throws Exception {
        // The ride exists in the store before launch, so the main screen opens on a running ride
        // and the test needs no unlock flow.
        store.startRide(user, Rides.addBike(store, type));
        BGMainActivity main = AppHarness.launchApp();
        // Callers read the riding panel's views right away, so this waits until the panel is
        // visible.
        AppHarness.await(() -> Rides.shown(main, R.id.usebike_fragment_container));
        return main;
    }

    /** Presses the button of a dialog that main started and hands its result back. */
    private static void press(BGMainActivity main, Activity dialog, int button) {
        // Clicks before returnResult, which asserts that the dialog is finishing; the button must
        // therefore be one that closes the dialog.
        dialog.findViewById(button).performClick();
        Rides.returnResult(main, dialog);
    }

    @Test
    public void theRideInProgressIsPolledAndItsPositionsUploaded() throws Exception {
        Store.User user = Rides.signInRider();
        BGMainActivity main = riding(user, 1);
        int panel = R.id.usebike_fragment_container;
        // A new simple bike (type 1) shows 0.50 at the start of its ride.
        assertEquals("0.50", Rides.text(main, panel, R.id.tv_cost));

        // the next poll shows the time ridden and its price
        store.advanceClock(31 * 60 * 1000);
        // Moving the store's clock 31 minutes ahead changes what the next poll reports: the cost
        // goes from 0.50 to 1.00, and the minutes ridden then read at least 31.
        AppHarness.await(() -> Rides.text(main, panel, R.id.tv_cost).equals("1.00"));
        assertTrue(Integer.parseInt(Rides.text(main, panel, R.id.tv_use_time)) >= 31);

        // the ride started the upload service, which sends each new position
        Application app = RuntimeEnvironment.getApplication();
        Intent upload;
        // Started services come out in the order the app started them, so this loop discards the
        // others until it reaches the intent for BGUploadService.
        do {
            upload = shadowOf(app).getNextStartedService();
        } while (!upload.getComponent().getClassName().equals(BGUploadService.class.getName()));
        // Robolectric records a started service but does not run it, so the test builds the
        // service from the captured intent and sends it one start command.
        ServiceController<BGUploadService> service = Robolectric.buildService(BGUploadService.class, upload).create().startCommand(0, 1);
        Store.Ride ride = store.getRide(user);
        // The first upload gives the ride one track point. Setting the property then moves the
        // device, and the next upload adds a second point.
        AppHarness.await(() -> store.getTrack(ride).size() == 1);
        System.setProperty(LocationSetting.PROPERTY, "22.548323,114.061381,0755");
        AppHarness.await(() -> store.getTrack(ride).size() == 2);
        // Each track point holds the longitude at index 0 and the latitude at index 1, while the
        // property string gives the latitude first.
        assertEquals(22.548323, store.getTrack(ride).get(1)[1], 1e-6);
        assertEquals(114.061381, store.getTrack(ride).get(1)[0], 1e-6);
        // Destroying the service stops it before the next test begins.
        service.destroy();
    }

    @Test
    public void endingASimpleRideAfterConfirmingOpensItsUnpaidOrder() throws Exception {
        Store.User user = Rides.signInRider();
        BGMainActivity main = riding(user, 1);
        // On a simple ride, finish first shows a confirmation dialog; only confirming ends the
        // ride in the store.
        main.findViewById(R.id.tv_finish_use).performClick();
        BGCommonDialogActivity confirm = Rides.next(main);
        assertEquals("确认已手动落锁并已操作复位密码？", Rides.text(confirm, R.id.tv_content));
        press(main, confirm, R.id.tv_confirm);
        BGUserOrderUnpayActivity unpaid = Rides.next(main);
        Store.Order order = store.getUnpaidOrder(user);
        assertNull(store.getRide(user));
        assertEquals("0.50", Rides.text(unpaid, R.id.tv_cost));
        // The order screen gets the order as a serialized BGOrderBean under the "order" extra, and
        // its id must match the store's unpaid order.
        assertEquals(order.orderId, ((BGOrderBean) unpaid.getIntent().getSerializableExtra("order")).getOrderId());
        // Once the ride has ended, the main screen returns to its idle state: scan is shown and
        // finish is hidden.
        assertTrue(Rides.shown(main, R.id.ll_scan));
        assertFalse(Rides.shown(main, R.id.tv_finish_use));
    }

    @Test
    public void aRideEndsOnlyWithTheLocationOnAndOutsideTheAreaOnlyWhenForced() throws Exception {
        Store.User user = Rides.signInRider();
        BGMainActivity main = riding(user, 1);

        // location off: the dialog leads to the location settings
        System.setProperty(LocationSetting.PROPERTY, LocationSetting.OFF);
        // Waits until the map manager has no current point, so the finish tap finds no location.
        AppHarness.await(() -> MapManager.getInstance().getCurrentPoint() == null);
        main.findViewById(R.id.tv_finish_use).performClick();
        BGCommonDialogActivity gpsOff = Rides.next(main);
        assertEquals("请在设置中打开GPS定位后重试结束用车", Rides.text(gpsOff, R.id.tv_content));
        press(main, gpsOff, R.id.tv_confirm);
        // Confirming the GPS dialog opens the system location settings and leaves the ride
        // running.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
        assertNotNull(store.getRide(user));

        // outside the operating area: the answer's dialog, whose other button ends the ride anyway
        System.setProperty(LocationSetting.PROPERTY, "22.560323,114.060381,0755");
        // The finish tap must see the new position, so this waits until the map manager has a
        // point again.
        AppHarness.await(() -> MapManager.getInstance().getCurrentPoint() != null);
        main.findViewById(R.id.tv_finish_use).performClick();
        // The first dialog is the same confirmation as on any simple ride; the enclosure dialog
        // comes after it.
        press(main, Rides.next(main), R.id.tv_confirm);
        BGEnclosureDialogActivity outside = Rides.next(main);
        // The enclosure dialog carries the server's message, and the ride still exists while the
        // rider has not chosen.
        assertTrue(Rides.text(outside, R.id.tv_content).startsWith("You are outside the operating area."));
        assertNotNull(store.getRide(user));
        // Its cancel button ends the ride anyway, and the order screen then shows its alert.
        press(main, outside, R.id.tv_cancel);
        BGUserOrderUnpayActivity unpaid = Rides.next(main);
        assertNull(store.getRide(user));
        assertTrue(Rides.shown(unpaid, R.id.tv_alert));
    }

    @Test
    public void aSmartRideEndedByTheLockOpensTheUnpaidOrder() throws Exception {
        Store.User user = Rides.signInRider();
        // Type 0 is a smart bike, whose panel shows the finish help rather than the finish button.
        BGMainActivity main = riding(user, 0);
        assertTrue(Rides.shown(main, R.id.tv_finish_help));
        // the rider closes the lock
        Store.Order order = store.endRide(user, 800);
        BGUserOrderUnpayActivity unpaid = Rides.next(main);
        assertEquals("1.00", Rides.text(unpaid, R.id.tv_cost));
        assertEquals(order.orderId, ((BGOrderBean) unpaid.getIntent().getSerializableExtra("order")).getOrderId());
        assertTrue(Rides.shown(main, R.id.ll_scan));
    }

    @Test
    public void reservingSetsTheCountdownNotification() throws Exception {
        Store.User user = Rides.signInRider();
        BGMainActivity main = AppHarness.launchApp();
        // The marker of bike 755000104 must be on the map before tapMarker can find it and tap its
        // position.
        AppHarness.await(() -> Rides.marker(main, "755000104") != null);
        Rides.tapMarker(main, "755000104");
        // The finally block cancels the reservation even when an assertion fails.
        try {
            AppHarness.await(() -> Rides.shown(main, R.id.bikeinfo_fragment_container));
            main.findViewById(R.id.bikeinfo_fragment_container).findViewById(R.id.ll_reserve).performClick();
            AppHarness.await(() -> Rides.shown(main, R.id.findbike_fragment_container));
            assertEquals("755000104", store.getReservation(user).bike.no);

            // three minutes before the reservation runs out the alarm goes off
            ShadowAlarmManager alarms = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE));
            ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
            // The alarm must fall 12 minutes after now, with 5 s of slack. Since it fires three
            // minutes before the end, the reservation is 15 minutes long.
            assertEquals(12 * 60 * 1000, alarm.getTriggerAtMs() - SystemClock.elapsedRealtime(), 5000);
            // Fires the alarm's PendingIntent directly rather than advancing the clock to its
            // trigger time.
            alarm.operation.send();
            NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
            AppHarness.await(() -> shadowOf(notifications).size() == 1);
            Notification notification = shadowOf(notifications).getAllNotifications().get(0);
            assertEquals("预约时间仅剩3分钟了，请赶快解锁单车使用", shadowOf(notification).getContentText());
            // Tapping the notification starts the main screen.
            notification.contentIntent.send();
            assertEquals(BGMainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        } finally {
            store.cancelReservation(user);
        }
    }
}
