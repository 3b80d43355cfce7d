/*
 * Tests the main map screen's bike finding and reserving. Covers bike markers and counts, the
 * selected bike's card, reserving with its confirmations and refusals, cancelling, ringing,
 * walking navigation, the operating area, the activity ad, place search and recentring. The device
 * position comes from the system property `LocationSetting.PROPERTY`; a test may set it, and
 * `cleanUp` clears it after each test. Helpers find bike markers by number, tap them with touch
 * events, and take intents from an activity's started list while skipping other screens. They also
 * hand a dialog's result back to the screen that asked for it. Tests change the store (bikes,
 * users, reservations, cancellations) and then wait for the screens to reflect it.
 */
package com.jallelor.bluegogo.findbike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.LocationSetting;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polygon;
import com.jallelor.bluegogo.AppHarness;
import com.jallelor.bluegogo.R;
import com.jallelor.bluegogo.activity.BGMainActivity;
import com.jallelor.bluegogo.activity.BGMapEnclosureActivity;
import com.jallelor.bluegogo.activity.BGMapNaviActivity;
import com.jallelor.bluegogo.activity.BGMapSearchActivity;
import com.jallelor.bluegogo.activity.BGUserFeedbackActivity;
import com.jallelor.bluegogo.activity.BGUserOrderUnpayActivity;
import com.jallelor.bluegogo.activity.BGUserWalletDepositActivity;
import com.jallelor.bluegogo.activity.BGWebPageActivity;
import com.jallelor.bluegogo.activity.dialog.BGAdDialogActivity;
import com.jallelor.bluegogo.activity.dialog.BGEnclosureDialogActivity;
import com.jallelor.bluegogo.activity.dialog.BGMapHelpDialogActivity;
import com.jallelor.bluegogo.businessservice.authenticate.internal.BGAuthActivity;
import com.jallelor.bluegogo.businessservice.map.MapManager;
import com.jallelor.bluegogo.libcommon.activity.dialog.BGCommonDialogActivity;
import com.jallelor.bluegogo.libcommon.business.user.UserInfoManager;
import com.jallelor.bluegogo.stubserver.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class FindBikeTest {

    /** Where the location stand-in puts the device by default. */
    static final double LAT = 22.547323;
    /**
     * Pairs with `LAT`. Other tests measure offsets from this point: the area's first vertex sits
     * at `LNG` − 0.01 = 114.050381, and the position test moves 0.01 away from it.
     */
    static final double LNG = 114.060381;

    /** A bike that bikeOutsideTheArea() puts just north of the operating area. */
    static final String OUTSIDE = "755000301";
    /** A simple bike in a city with no smart bikes. */
    static final String SIMPLE_ONLY = "020000201";

    /**
     * Set before each test from a freshly started harness, so bikes and users added by one test do
     * not leak into another.
     */
    private Store store;
    /**
     * Users signed in or added by the test, in order. Tests that call `reserved` read the rider
     * back as `users.get(0)`.
     */
    private final List<Store.User> users = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        store = AppHarness.start().getStore();
    }

    @After
    public void cleanUp() {
        // The location property is cleared so the next test starts at the default position, not at
        // one set by `bikeOutsideTheArea` or a city test.
        System.clearProperty(LocationSetting.PROPERTY);
    }

    // ---- reading and driving the screens

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The text of a view inside a container (the main screen's two bike panels use the same ids). */
    static String text(Activity activity, int containerId, int id) {
        // The lookup is scoped to the container, because the main screen's two bike panels reuse
        // the same ids and a plain `findViewById` would return the first match.
        return ((TextView) activity.findViewById(containerId).findViewById(id)).getText().toString();
    }

    static boolean shown(Activity activity, int id) {
        // `isShown` is true only when the view and all its ancestors are visible, so a view inside
        // a hidden panel counts as not shown.
        return activity.findViewById(id).isShown();
    }

    static MapView map(Activity activity) {
        // Takes the first `MapView` found in the window's view tree; the screens tested here are
        // expected to hold one.
        return AppHarness.findViews(activity.getWindow().getDecorView(), MapView.class).get(0);
    }

    static Marker marker(Activity activity, String no) {
        // Only markers whose object is a `MarkerData` count as bike markers; returns null when no
        // such marker has the number, for example before the bikes have loaded.
        for (Marker marker : map(activity).getMap().getMapScreenMarkers()) {
            if (marker.getObject() instanceof MapManager.MarkerData && no.equals(((MapManager.MarkerData) marker.getObject()).getId())) {
                return marker;
            }
        }
        return null;
    }

    /** The bike numbers of the map's bike markers. */
    static Set<String> markerIds(Activity activity) {
        // A `TreeSet` drops duplicates and sorts the numbers, so the result can be compared with
        // `equals` against a set such as `Collections.singleton(...)`.
        Set<String> ids = new TreeSet<>();
        for (Marker marker : map(activity).getMap().getMapScreenMarkers()) {
            if (marker.getObject() instanceof MapManager.MarkerData) {
                ids.add(((MapManager.MarkerData) marker.getObject()).getId());
            }
        }
        return ids;
    }

    /** Taps the map where the bike's marker is. */
    static void tapMarker(Activity activity, String no) throws Exception {
        // Waits for the marker first, because `marker` returns null until the map has loaded it.
        AppHarness.await(() -> marker(activity, no) != null);
        MapView map = map(activity);
        // The marker's position is projected to screen pixels with the map's current camera, so
        // the tap lands on the marker wherever the map is scrolled.
        Point at = map.getMap().getProjection().toScreenLocation(marker(activity, no).getPosition());
        long now = SystemClock.uptimeMillis();
        // A down and an up event at the same point and time make a tap rather than a drag; the
        // marker is looked up again at tap time.
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at.x, at.y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, at.x, at.y, 0));
    }

    /** Clicks a title bar item (R.id.tb_...). */
    static void clickTitle(Activity activity, int itemId) {
        activity.findViewById(itemId).performClick();
    }

    /** Clicks an item of the drop-down menu last shown. */
    static void clickMenu(int itemId) {
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(itemId).performClick();
    }

    /** The time the countdown ring draws. */
    static String countdown(View view) {
        String[] drawn = new String[1];
        // The canvas subclass records the text of the last `drawText` call instead of painting, so
        // the result is the ring's time string, or null if the view drew no text.
        view.draw(new Canvas() {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                drawn[0] = text;
            }
        });
        return drawn[0];
    }

    /**
     * The next screen of the type that the activity started, brought to the resumed state; screens
     * of other types it started meanwhile (the day's activity pop-up of the map) are passed over.
     */
    static <T extends Activity> T next(Activity activity, Class<T> type) throws Exception {
        return AppHarness.launch(started(activity, type));
    }

    /** The next intent for a screen of the type that the activity started. */
    static Intent started(Activity activity, Class<? extends Activity> type) throws Exception {
        Intent[] intent = new Intent[1];
        // Each poll takes one intent off the activity's started list. An intent for another screen
        // is consumed and passed over, and the wait ends at the first one for the wanted type.
        AppHarness.await(() -> (intent[0] = shadowOf(activity).getNextStartedActivity()) != null
                && intent[0].getComponent().getClassName().equals(type.getName()));
        return intent[0];
    }

    /** Presses a button of a dialog started for a result and hands the result back, as the system does. */
    static void answer(Activity activity, Activity dialog, int buttonId) {
        dialog.findViewById(buttonId).performClick();
        // Asserts the button closed the dialog before any result is handed on; a button that
        // leaves the dialog open fails here.
        assertTrue(dialog.isFinishing());
        // The dialog's own intent is used as the request, so the activity matches the result to
        // the start-for-result call that opened the dialog.
        shadowOf(activity).receiveResult(dialog.getIntent(), shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
    }

    /** Signs in a user who may reserve (identity authenticated, deposit paid). */
    Store.User signInRider() throws Exception {
        Store.User user = AppHarness.signIn();
        users.add(user);
        // Authenticated and deposit paid are both set on the user record after sign-in; with
        // either left unset, a reserve press leads to another screen instead.
        user.authStatus = 1;
        user.depositStatus = 1;
        return user;
    }

    /** On the main screen: selects the bike and presses reserve. */
    static void reserve(BGMainActivity main, String no) throws Exception {
        tapMarker(main, no);
        // Reserve is pressed inside the bike info card only after the card shows, because the card
        // appears only after the marker tap is handled.
        int card = R.id.bikeinfo_fragment_container;
        AppHarness.await(() -> shown(main, card));
        main.findViewById(card).findViewById(R.id.ll_reserve).performClick();
    }

    /**
     * Puts the device just inside the north edge of the operating area (config "enclosure"), with a
     * free bike a few hundred metres away outside it.
     */
    void bikeOutsideTheArea() {
        // The device is placed at 22.5560, 0.001323 south of the area's north edge at 22.557323,
        // the first vertex `theOperatingAreaShowsTheConfiguredArea` checks. The bike at 22.5590
        // lies 0.0017° (about 190 m) north of that edge and 0.003° (about 330 m) from the device.
        System.setProperty(LocationSetting.PROPERTY, "22.5560,114.060381,0755");
        Store.Bike bike = new Store.Bike();
        bike.no = OUTSIDE;
        bike.latitude = 22.5590;
        bike.longitude = 114.0604;
        bike.billingId = 1;
        store.addBike(bike);
    }

    /**
     * Reserves the bike from the main screen and waits for the reservation to show and for the
     * requests it sends (the state among them) to be answered.
     */
    static void reserveAndWait(BGMainActivity main, String no) throws Exception {
        reserve(main, no);
        // The reservation panel and the ring button must both show before waiting for pending
        // answers, so later steps start from a settled reservation.
        AppHarness.await(() -> shown(main, R.id.findbike_fragment_container) && shown(main, R.id.iv_ring));
        AppHarness.awaitAnswers();
    }

    /** Signs in a rider, opens the main screen and reserves the bike. */
    BGMainActivity reserved(String no) throws Exception {
        // A fresh rider is signed in and recorded in `users` before launch, so the app opens
        // already signed in with a user allowed to reserve.
        signInRider();
        BGMainActivity main = AppHarness.launchApp();
        reserveAndWait(main, no);
        return main;
    }

    // ---- the jobs

    @Test
    public void theKindSwitchShowsWhenTheCityHasBothKinds() throws Exception {
        BGMainActivity main = AppHarness.launchApp();
        // At the default position the city has both bike kinds, so the kind switch is expected to
        // appear.
        AppHarness.await(() -> shown(main, R.id.rg_bikes_type));
    }

    @Test
    public void aCityWithOnlySimpleBikesShowsTheirCountWithoutTheSwitch() throws Exception {
        // Moves the device to another city and adds a single bike of type 1 there, so the expected
        // count below is exactly "1".
        System.setProperty(LocationSetting.PROPERTY, "23.129110,113.264385,020");
        Store.Bike bike = new Store.Bike();
        bike.no = SIMPLE_ONLY;
        bike.latitude = 23.1300;
        bike.longitude = 113.2650;
        bike.type = 1;
        bike.billingId = 3;
        store.addBike(bike);
        BGMainActivity main = AppHarness.launchApp();
        AppHarness.await(() -> shown(main, R.id.ll_bike_count));
        assertEquals("1", text(main, R.id.tv_bike_count));
        assertFalse(shown(main, R.id.rg_bikes_type));
        // No bike markers show for this city; the count panel stands in for them and the kind
        // switch stays hidden.
        assertTrue(markerIds(main).isEmpty());
    }

    @Test
    public void nearbySmartBikesFollowTheMapAndTheRefreshButton() throws Exception {
        BGMainActivity main = AppHarness.launchApp();
        AppHarness.await(() -> markerIds(main).contains("755000102"));
        Store.Bike far = store.getBike("755000105");
        // Centering at zoom 16 on the far bike must leave exactly its marker, so the marker set
        // follows the camera, not just the device position.
        map(main).getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(far.latitude, far.longitude), 16));
        AppHarness.await(() -> markerIds(main).equals(java.util.Collections.singleton(far.no)));
        map(main).getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(LAT, LNG), 16));
        AppHarness.await(() -> markerIds(main).contains("755000102"));

        // Another user reserves bike 755000102 directly in the store, so the app learns of it only
        // through the refresh button, which must appear and then drop that marker.
        Store.User other = store.addUser("13800000102", "secret1");
        users.add(other);
        store.reserve(other, store.getBike("755000102"));
        AppHarness.await(() -> shown(main, R.id.fl_refresh));
        main.findViewById(R.id.fl_refresh).performClick();
        AppHarness.await(() -> !markerIds(main).contains("755000102"));

        // an activity bike offers its activity's price
        tapMarker(main, "755000103");
        AppHarness.await(() -> shown(main, R.id.bikeinfo_fragment_container));
        // The card's description for the activity bike must equal the description of the store's
        // activity 1.
        assertEquals(store.getActivity(1).desc, text(main, R.id.bikeinfo_fragment_container, R.id.tv_des));
    }

    @Test
    public void theSimpleBikeKindShowsTheCountOfNearbySimpleBikes() throws Exception {
        BGMainActivity main = AppHarness.launchApp();
        AppHarness.await(() -> shown(main, R.id.rg_bikes_type) && !markerIds(main).isEmpty());
        main.findViewById(R.id.rb_simple_bike).performClick();
        // After switching to the simple kind, the count shows 3 nearby simple bikes and all smart
        // bike markers are cleared; switching back hides the count and brings markers back.
        AppHarness.await(() -> shown(main, R.id.ll_bike_count));
        assertEquals("3", text(main, R.id.tv_bike_count));
        assertTrue(markerIds(main).isEmpty());
        main.findViewById(R.id.rb_intelligent_bike).performClick();
        AppHarness.await(() -> !shown(main, R.id.ll_bike_count) && !markerIds(main).isEmpty());
    }

    @Test
    public void selectingABikeShowsItsDistanceWalkingTimeAddressAndPrice() throws Exception {
        BGMainActivity main = AppHarness.launchApp();
        tapMarker(main, "755000101");
        int card = R.id.bikeinfo_fragment_container;
        // Waits until the card's distance is no longer "--" and the address no longer shows its
        // loading text, so both values have arrived.
        AppHarness.await(() -> shown(main, card) && !text(main, card, R.id.tv_distance).equals("--")
                && !text(main, card, R.id.tv_adress).equals("正在加载地址信息"));
        Store.Bike bike = store.getBike("755000101");
        float[] metres = new float[1];
        Location.distanceBetween(LAT, LNG, bike.latitude, bike.longitude, metres);
        int distance = Integer.parseInt(text(main, card, R.id.tv_distance));
        // The displayed whole-metre distance may differ from the platform's `distanceBetween` by
        // up to 10 m.
        assertEquals(metres[0], distance, 10);
        // The expected walking time is the distance at 1.2 m/s, in minutes rounded up. For
        // example, 250 m gives 250 / 1.2 / 60 = 3.47, shown as "4".
        assertEquals(String.valueOf((int) Math.ceil(distance / 1.2 / 60)), text(main, card, R.id.tv_time_minute));
        assertEquals(LocationSetting.formatAddress(bike.latitude, bike.longitude), text(main, card, R.id.tv_adress));
        assertEquals("1.00 per 30 minutes", text(main, card, R.id.tv_des));
    }

    @Test
    public void reservingShowsTheReservationWithItsCountdownAndRoute() throws Exception {
        Store.User user = signInRider();
        BGMainActivity main = AppHarness.launchApp();
        reserve(main, "755000101");
        int panel = R.id.findbike_fragment_container;
        // The panel's address is awaited until it contains a comma, after which the store must
        // hold the reservation for this bike.
        AppHarness.await(() -> shown(main, panel) && text(main, panel, R.id.tv_adress).contains(","));
        assertEquals("755000101", store.getReservation(user).bike.no);
        assertEquals("NO.755000101", text(main, panel, R.id.tv_no));
        ListView steps = main.findViewById(panel).findViewById(R.id.lv_static_navi);
        // The static route list is expected to hold 3 steps.
        assertEquals(3, steps.getAdapter().getCount());
        View ring = main.findViewById(panel).findViewById(R.id.count_down_view);
        // The drawn time is passed as the failure message. Right after reserving it reads "14:5x";
        // the wait below then needs the ring to run down to "13:5x".
        assertTrue(countdown(ring), countdown(ring).startsWith("14:5"));
        AppHarness.await(() -> countdown(ring).startsWith("13:5"));
    }

    @Test
    public void aBikeOutsideTheOperatingAreaIsReservedOnlyAfterConfirming() throws Exception {
        Store.User user = signInRider();
        bikeOutsideTheArea();
        BGMainActivity main = AppHarness.launchApp();
        reserve(main, OUTSIDE);
        Activity dialog = next(main, BGEnclosureDialogActivity.class);
        assertTrue(text(dialog, R.id.tv_content).startsWith("This bike is outside the operating area."));
        // While the area dialog is open nothing is reserved; only confirming it creates the
        // reservation and shows the panel with the bike's number.
        assertNull(store.getReservation(user));
        answer(main, dialog, R.id.tv_confirm);
        AppHarness.await(() -> store.getReservation(user) != null && shown(main, R.id.findbike_fragment_container));
        assertEquals("NO." + OUTSIDE, text(main, R.id.findbike_fragment_container, R.id.tv_no));
    }

    @Test
    public void anAccountNotReadyToRideIsSentToAuthenticationOrToTheDeposit() throws Exception {
        Store.User user = AppHarness.signIn();
        users.add(user);
        BGMainActivity main = AppHarness.launchApp();
        reserve(main, "755000101");
        // A signed-in user who is not yet authenticated is sent to authentication. After
        // `authStatus` is set, pressing reserve on the still-open card leads to the deposit screen
        // instead. No reservation is ever made.
        started(main, BGAuthActivity.class);
        user.authStatus = 1;
        main.findViewById(R.id.bikeinfo_fragment_container).findViewById(R.id.ll_reserve).performClick();
        started(main, BGUserWalletDepositActivity.class);
        assertNull(store.getReservation(user));
    }

    @Test
    public void anUnpaidOrderIsShownInsteadOfReserving() throws Exception {
        Store.User user = signInRider();
        BGMainActivity main = AppHarness.launchApp();
        // The marker is awaited before the unpaid order is created, so the app's first load cannot
        // already have seen it. The ride on bike 755500201 is ended in the store, leaving the
        // order unpaid.
        AppHarness.await(() -> marker(main, "755000101") != null);
        // a ride ended on another phone left an unpaid order
        store.startRide(user, store.getBike("755500201"));
        store.endRide(user, 800);
        reserve(main, "755000101");
        Activity dialog = next(main, BGCommonDialogActivity.class);
        assertEquals("您有未支付订单，支付完成后才能继续使用", text(dialog, R.id.tv_content));
        answer(main, dialog, R.id.tv_confirm);
        // Confirming the unpaid-order dialog leads to the unpaid order screen, and still no
        // reservation exists.
        started(main, BGUserOrderUnpayActivity.class);
        assertNull(store.getReservation(user));
    }

    @Test
    public void cancellingFromTheTitleMenuEndsTheReservation() throws Exception {
        BGMainActivity main = reserved("755000101");
        Store.User user = users.get(0);
        clickTitle(main, R.id.tb_right_btn_1);
        clickMenu(R.id.tv_cancel);
        // Cancelling from the title menu is expected to show its success toast, remove the
        // reservation from the store, and bring the scan button back in place of the panel.
        AppHarness.await(() -> "取消预约成功".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(store.getReservation(user));
        AppHarness.await(() -> !shown(main, R.id.findbike_fragment_container) && shown(main, R.id.ll_scan));
    }

    @Test
    public void anotherCancellationTheSameDayIsConfirmedFirstAndAnEndedReservationRefreshesTheState() throws Exception {
        BGMainActivity main = reserved("755000101");
        Store.User user = users.get(0);
        // One earlier cancellation today is recorded, so the confirm dialog quotes a count of 1.
        // The reservation stays in the store until the dialog is confirmed.
        store.addCancellation(user);
        clickTitle(main, R.id.tb_right_btn_1);
        clickMenu(R.id.tv_cancel);
        Activity dialog = next(main, BGCommonDialogActivity.class);
        assertEquals("You have cancelled 1 reservation(s) today. Cancel this one too?", text(dialog, R.id.tv_content));
        assertEquals("755000101", store.getReservation(user).bike.no);
        answer(main, dialog, R.id.tv_confirm);
        AppHarness.await(() -> store.getReservation(user) == null && !shown(main, R.id.findbike_fragment_container));

        reserveAndWait(main, "755000102");
        // The second reservation is cancelled in the store behind the app's back. The menu cancel
        // then gets the "already ended" answer, shows it as a toast and hides the panel.
        store.cancelReservation(user);
        clickTitle(main, R.id.tb_right_btn_1);
        clickMenu(R.id.tv_cancel);
        AppHarness.await(() -> "This reservation has already ended.".equals(ShadowToast.getTextOfLatestToast())
                && !shown(main, R.id.findbike_fragment_container));
    }

    @Test
    public void theOperatingAreaShowsTheConfiguredArea() throws Exception {
        signInRider();
        bikeOutsideTheArea();
        BGMainActivity main = AppHarness.launchApp();
        reserve(main, OUTSIDE);
        Activity dialog = next(main, BGEnclosureDialogActivity.class);
        dialog.findViewById(R.id.tv_enclosure).performClick();
        // The area screen is opened from the area dialog, not from the main screen, so it is taken
        // from the dialog's started list.
        Activity area = next(dialog, BGMapEnclosureActivity.class);
        assertEquals("运营区域", text(area, R.id.tb_title));
        List<Polygon> polygons = map(area).getMap().getPolygons();
        assertEquals(1, polygons.size());
        // The area is one polygon of 4 points. Its first vertex is 0.01 north and 0.01 west of the
        // default position: 22.547323 + 0.01 = 22.557323 and 114.060381 − 0.01 = 114.050381.
        assertEquals(22.557323, polygons.get(0).getPoints().get(0).latitude, 1e-9);
        assertEquals(114.050381, polygons.get(0).getPoints().get(0).longitude, 1e-9);
        assertEquals(4, polygons.get(0).getPoints().size());
    }

    @Test
    public void ringingTheReservedBikeComesBackAfterTheConfiguredInterval() throws Exception {
        BGMainActivity main = reserved("755000101");
        // The time is taken before the press, so the measured span covers the whole time the ring
        // button was disabled.
        long pressed = SystemClock.uptimeMillis();
        main.findViewById(R.id.iv_ring).performClick();
        AppHarness.await(() -> store.getRings(store.getBike("755000101")) == 1);
        assertFalse(main.findViewById(R.id.iv_ring).isEnabled());
        // After one ring reaches the store the button is disabled. The test waits until it is
        // enabled again and asserts at least 10000 ms of uptime passed.
        AppHarness.await(() -> main.findViewById(R.id.iv_ring).isEnabled());
        assertTrue("enabled again after " + (SystemClock.uptimeMillis() - pressed) + " ms", SystemClock.uptimeMillis() - pressed >= 10000);
    }

    @Test
    public void walkingNavigationGuidesToTheReservedBikeUntilFinished() throws Exception {
        BGMainActivity main = reserved("755000101");
        int panel = R.id.findbike_fragment_container;
        // The navigation button and the panel's address must both be ready, because the navigation
        // screen is expected to copy that address.
        AppHarness.await(() -> main.findViewById(panel).findViewById(R.id.tv_navi).isShown() && text(main, panel, R.id.tv_adress).contains(","));
        main.findViewById(panel).findViewById(R.id.tv_navi).performClick();
        Activity navi = next(main, BGMapNaviActivity.class);
        assertEquals("755000101", text(navi, R.id.tv_no));
        assertEquals(text(main, panel, R.id.tv_adress), text(navi, R.id.tv_adress));
        // The navigation info shows the formatted address of the default device position once that
        // position is resolved.
        AppHarness.await(() -> text(navi, R.id.tv_navi_info).equals(LocationSetting.formatAddress(LAT, LNG)));
        assertFalse(text(navi, R.id.tv_navi_time).isEmpty());
        navi.findViewById(R.id.tv_navi_finish).performClick();
        // Finishing asks for confirmation first; confirming that dialog and handing back its
        // result must finish the navigation screen.
        answer(navi, next(navi, BGCommonDialogActivity.class), R.id.tv_confirm);
        assertTrue(navi.isFinishing());
    }

    @Test
    public void theNavigationMenuOffersHelpFeedbackAndCancelling() throws Exception {
        BGMainActivity main = reserved("755000101");
        Store.User user = users.get(0);
        main.findViewById(R.id.findbike_fragment_container).findViewById(R.id.tv_navi).performClick();
        Activity navi = next(main, BGMapNaviActivity.class);
        clickTitle(navi, R.id.tb_right_btn_1);
        clickMenu(R.id.tv_help);
        // The help dialog is started with the int extra "type" set to 1; reading it with default 0
        // makes a missing extra fail.
        assertEquals(1, started(navi, BGMapHelpDialogActivity.class).getIntExtra("type", 0));
        clickTitle(navi, R.id.tb_right_btn_1);
        clickMenu(R.id.tv_feedback);
        Intent feedback = started(navi, BGUserFeedbackActivity.class);
        // Feedback is started with the reserved bike's number as the "bikeno" extra.
        assertEquals("755000101", feedback.getStringExtra("bikeno"));
        clickTitle(navi, R.id.tb_right_btn_1);
        clickMenu(R.id.tv_cancel);
        // Cancelling from the navigation menu finishes the navigation screen and removes the
        // reservation in the store.
        AppHarness.await(navi::isFinishing);
        assertNull(store.getReservation(user));
    }

    @Test
    public void theHelpDialogOfTheMenuShowsTheFindingHelp() throws Exception {
        BGMainActivity main = reserved("755000101");
        clickTitle(main, R.id.tb_right_btn_1);
        clickMenu(R.id.tv_help);
        Activity help = next(main, BGMapHelpDialogActivity.class);
        // The help pager holds three pages, with one indicator child for each page.
        assertEquals(3, ((android.support.v4.view.ViewPager) help.findViewById(R.id.vp_help)).getAdapter().getCount());
        assertEquals(3, ((android.view.ViewGroup) help.findViewById(R.id.vp_indicator)).getChildCount());
    }

    @Test
    public void theActivityAdOpensItsPage() throws Exception {
        BGMainActivity main = AppHarness.launchApp();
        // Ads are looked up by city, so the ad button is pressed only once the map has resolved a
        // city code.
        AppHarness.await(() -> MapManager.getInstance().getCityCode() != null);
        clickTitle(main, R.id.tb_right_btn_2);
        Activity ad = next(main, BGAdDialogActivity.class);
        Store.Ad offered = store.getAds("0755").get(0);
        ad.findViewById(R.id.sdv_ad_image).performClick();
        Intent page = started(ad, BGWebPageActivity.class);
        // The store's ad URL holds "${base}", which the page URL must carry replaced by the test
        // server's base URL; the ad dialog finishes after the tap.
        assertEquals(offered.url.replace("${base}", AppHarness.server.getBaseUrl()), page.getStringExtra("url"));
        assertEquals(offered.title, page.getStringExtra("titleName"));
        assertTrue(ad.isFinishing());
    }

    @Test
    public void searchingAPlaceListsTheMapsInputTips() throws Exception {
        AppHarness.launchApp();
        // The search screen is launched directly by intent, after the app launch has set up the
        // map.
        Activity search = AppHarness.launch(new Intent(RuntimeEnvironment.getApplication(), BGMapSearchActivity.class));
        ((TextView) search.findViewById(R.id.et_key)).setText("Park");
        ListView tips = search.findViewById(R.id.lv_tips);
        // Typing "Park" is expected to fill the tips list with 5 entries; the first row is built
        // through the adapter to read its name.
        AppHarness.await(() -> tips.getAdapter().getCount() == 5);
        View first = tips.getAdapter().getView(0, null, tips);
        assertEquals("Park 1", ((TextView) first.findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void thePositionButtonRecentresTheMapOnTheUser() throws Exception {
        BGMainActivity main = AppHarness.launchApp();
        AppHarness.await(() -> MapManager.getInstance().getCurrentPoint() != null && !markerIds(main).isEmpty());
        // The camera is moved 0.01 north and east of the device. The map centre must first move
        // more than 0.005 away; after the position button it must come back within 0.0005 of the
        // default point.
        map(main).getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(LAT + 0.01, LNG + 0.01), 16));
        AppHarness.await(() -> Math.abs(MapManager.getInstance().getMapCenter().getLatitude() - LAT) > 0.005);
        main.findViewById(R.id.iv_position).performClick();
        AppHarness.await(() -> Math.abs(MapManager.getInstance().getMapCenter().getLatitude() - LAT) < 0.0005
                && Math.abs(MapManager.getInstance().getMapCenter().getLongitude() - LNG) < 0.0005);
    }
}
