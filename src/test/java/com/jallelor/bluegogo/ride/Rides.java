package com.jallelor.bluegogo.ride;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.jallelor.bluegogo.AppHarness;
import com.jallelor.bluegogo.businessservice.map.MapManager;
import com.jallelor.bluegogo.libcommon.business.user.UserInfoManager;
import com.jallelor.bluegogo.libcommon.business.usestate.UseStateReceiver;
import com.jallelor.bluegogo.stubserver.Store;

/** What the ride tests share: riders, bikes of their own, and reading and driving the screens. */
class Rides {

    private static int bikes;

    /** Signs in a user who may unlock (identity authenticated, deposit paid). */
    static Store.User signInRider() throws Exception {
        Store.User user = AppHarness.signIn();
        user.authStatus = 1;
        user.depositStatus = 1;
        UserInfoManager.getInstance().refresh();
        AppHarness.await(() -> UserInfoManager.getInstance().getUserInfo().getDepositStatus() == 1);
        return user;
    }

    /** Signs the app out, so that later tests start with no ride. */
    static void signOut() throws Exception {
        UserInfoManager.getInstance().clearUserInfo();
        UseStateReceiver.getInstance().requestState();
        AppHarness.await(() -> UseStateReceiver.getInstance().getState() == 0);
    }

    /**
     * A new bike of the type (0 smart, 1 simple; numbered as the app tells them apart), 3 km from
     * the device, so that the bikes other tests see near it stay as they are.
     */
    static Store.Bike addBike(Store store, int type) {
        Store.Bike bike = new Store.Bike();
        do {
            bike.no = String.format("755%06d", (type == 0 ? 400000 : 600000) + ++bikes);
        } while (store.getBike(bike.no) != null);
        bike.type = type;
        bike.billingId = type == 0 ? 1 : 3;
        bike.latitude = 22.574323;
        bike.longitude = 114.060381;
        store.addBike(bike);
        return bike;
    }

    /** The next screen the app started, brought to the resumed state. */
    static <T extends Activity> T next(Activity activity) throws Exception {
        Intent[] intent = new Intent[1];
        AppHarness.await(() -> (intent[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return AppHarness.launch(intent[0]);
    }

    /** Destroys a finished screen and hands its result to the screen that started it, as the system does. */
    static void returnResult(Activity caller, Activity finished) {
        assertTrue(finished.isFinishing());
        AppHarness.destroy(finished);
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    /** The map marker of the bike, or null. */
    static Marker marker(Activity activity, String no) {
        MapView map = AppHarness.findViews(activity.getWindow().getDecorView(), MapView.class).get(0);
        for (Marker marker : map.getMap().getMapScreenMarkers()) {
            if (marker.getObject() instanceof MapManager.MarkerData && no.equals(((MapManager.MarkerData) marker.getObject()).getId())) {
                return marker;
            }
        }
        return null;
    }

    /** Taps the map where the bike's marker is. */
    static void tapMarker(Activity activity, String no) {
        MapView map = AppHarness.findViews(activity.getWindow().getDecorView(), MapView.class).get(0);
        Point at = map.getMap().getProjection().toScreenLocation(marker(activity, no).getPosition());
        long now = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at.x, at.y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, at.x, at.y, 0));
    }

    static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).isShown();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The text of a view inside a container. */
    static String text(Activity activity, int containerId, int id) {
        return ((TextView) activity.findViewById(containerId).findViewById(id)).getText().toString();
    }
}
