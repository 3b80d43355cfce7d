/*
 * Runs the main map screen. It shows bikes near the map centre, opens a bike's details, and
 * handles reserving, ringing, walking to and ending a ride; login, unlock, payment and account
 * work goes to other screens. The screen is driven by an integer page state from UseStateReceiver
 * (0 and 6 browse the map, 1 is a reservation, 3 is a ride, 6 is also an unpaid order), and
 * onStart plus the use-state broadcast feed it into setPageState, which calls applyStateLayout.
 * Map callbacks from MapManager start bike refreshes, which either draw markers from a full list
 * or show only a count, depending on the bikeMode chosen from the city's bike type. Requests go
 * through ApiRequest with callbacks that update the views, and request tags and UUID request ids
 * let a newer request win over an older one. Static fields pass flags between this screen and
 * others, and activity beans live in an access-ordered map that is saved to SharedPreferences on
 * exit.
 */
package com.jallelor.bluegogo.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallelor.bluegogo.ApplicationCn;
import com.jallelor.bluegogo.R;
import com.jallelor.bluegogo.account.request.BikesTypeRequest;
import com.jallelor.bluegogo.account.request.CancelReserveRequest;
import com.jallelor.bluegogo.account.request.LockBikeBriefRequest;
import com.jallelor.bluegogo.account.request.NearbyBikesBriefRequest;
import com.jallelor.bluegogo.account.request.NearbyBikesRequest;
import com.jallelor.bluegogo.account.request.ReserveBikeRequest;
import com.jallelor.bluegogo.account.request.RingBikeRequest;
import com.jallelor.bluegogo.activity.base.LoadingActivity;
import com.jallelor.bluegogo.activity.dialog.BGAdDialogActivity;
import com.jallelor.bluegogo.activity.dialog.BGEnclosureDialogActivity;
import com.jallelor.bluegogo.activity.dialog.BGMapHelpDialogActivity;
import com.jallelor.bluegogo.activity.dialog.BGUserFreezeDialogActivity;
import com.jallelor.bluegogo.analytics.EventTracker;
import com.jallelor.bluegogo.bean.BGActivityBean;
import com.jallelor.bluegogo.bean.BGAdInfoBean;
import com.jallelor.bluegogo.bean.BGBikeListBean;
import com.jallelor.bluegogo.businessservice.ad.AdManager;
import com.jallelor.bluegogo.businessservice.authenticate.AuthManager;
import com.jallelor.bluegogo.businessservice.login.LoginPresenter;
import com.jallelor.bluegogo.businessservice.map.MapManager;
import com.jallelor.bluegogo.businessservice.update.UpdateChecker;
import com.jallelor.bluegogo.fragment.BikeInfoFragment;
import com.jallelor.bluegogo.fragment.FindBikeFragment;
import com.jallelor.bluegogo.fragment.UseBikeFragment;
import com.jallelor.bluegogo.fragment.UserCenterFragment;
import com.jallelor.bluegogo.libcommon.activity.dialog.BGCommonDialogActivity;
import com.jallelor.bluegogo.libcommon.bean.BGBaseBean;
import com.jallelor.bluegogo.libcommon.bean.BGBikeBean;
import com.jallelor.bluegogo.libcommon.bean.BGBillingModelBean;
import com.jallelor.bluegogo.libcommon.bean.BGOrderBean;
import com.jallelor.bluegogo.libcommon.bean.BGReserveBean;
import com.jallelor.bluegogo.libcommon.bean.BGUseBikeBean;
import com.jallelor.bluegogo.libcommon.billing.BillingReceiver;
import com.jallelor.bluegogo.libcommon.business.user.UserInfoManager;
import com.jallelor.bluegogo.libcommon.business.usestate.UseStateReceiver;
import com.jallelor.bluegogo.libcommon.business.usestate.UseStateRequest;
import com.jallelor.bluegogo.libcommon.config.NetConfig;
import com.jallelor.bluegogo.libcommon.network.request.ApiCallback;
import com.jallelor.bluegogo.libcommon.network.request.ApiRequest;
import com.jallelor.bluegogo.libcommon.utils.DeviceUtils;
import com.jallelor.bluegogo.libcommon.utils.NetworkUtils;
import com.jallelor.bluegogo.libcommon.utils.StringUtils;
import com.jallelor.bluegogo.libcommon.utils.ToastUtils;
import com.jallelor.bluegogo.libcommon.widget.BGTitleBar;
import com.jallelor.bluegogo.module.main.activity.BGMapUnlockActivity;
import com.jallelor.bluegogo.popup.FindBikePopup;
import com.jallelor.bluegogo.popup.MainPopup;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.UUID;

/**
 * Receives callbacks from the drawer, the clickable views, the three fragments, both popups and
 * the title bar. onItemClick dismisses the more menu and onItemAction dismisses the help menu.
 */
public class BGMainActivity extends LoadingActivity
        implements DrawerLayout.DrawerListener, View.OnClickListener, BikeInfoFragment.OnReserveListener, FindBikeFragment.OnNaviClickListener, UserCenterFragment.UserCenterListener, FindBikePopup.ItemClickListener, MainPopup.ItemClickListener, BGTitleBar.OnTitleItemActionListener {

    /**
     * Set in onCreate to the most recently created screen and handed out by getInstance.
     */
    public static BGMainActivity instance;
    /**
     * The Bundle passed to the latest onCreate, which is null on a fresh start.
     */
    public static Bundle savedBundle;
    /**
     * Set when a ride starts (setPageState with state 3). The next location update in state 3
     * moves the camera onto the user and clears it, so this happens once per ride.
     */
    public static boolean pendingUseSync = false;
    /**
     * Checked and cleared in onResume.
     */
    public static boolean openDrawerOnResume = false;
    /**
     * Checked on location updates in states 0 and 6 so that bikes reload once around the user; the
     * flag is then cleared.
     */
    public static boolean endUseRequested = false;
    /**
     * Id of the unpaid order the user was last prompted about or sent to pay for. In setPageState,
     * state 6 with a different id prompts again, and the same id stays silent.
     */
    public static String orderId = "";

    public static BGMainActivity getInstance() {
        return instance;
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, BGMainActivity.class);
        context.startActivity(intent);
    }

    public static void startWithFlags(Context context, int flags) {
        Intent intent = new Intent(context, BGMainActivity.class);
        intent.addFlags(flags);
        context.startActivity(intent);
    }

    /**
     * The showWindow extra is read by handleIntent. Only SHOW_UNLOCK_WINDOW and SHOW_FREEZE_WINDOW
     * have an effect, and any other value is ignored.
     */
    public static void startWithWindow(Context context, String window) {
        Intent intent = new Intent(context, BGMainActivity.class);
        intent.putExtra("showWindow", window);
        context.startActivity(intent);
    }

    public static void startWithWindowAndFlags(Context context, String window, int flags) {
        Intent intent = new Intent(context, BGMainActivity.class);
        intent.putExtra("showWindow", window);
        intent.addFlags(flags);
        context.startActivity(intent);
    }

    /**
     * Opens the main screen from a service for a bike scanned elsewhere; the next location update
     * hands the bike number and channel on to the unlock screen.
     */
    public static void startForUnlock(Context context, String bikeNo, String channel) {
        // FLAG_ACTIVITY_NEW_TASK is required by Android when startActivity is called from a
        // Context that is not an Activity, such as a service.
        Intent intent = new Intent(context, BGMainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("bikeNo", bikeNo);
        intent.putExtra("channel", channel);
        context.startActivity(intent);
    }

    /**
     * These setters let other screens set the static flags that the location listener and onResume
     * consume later.
     */
    public static void setPendingUseSync(boolean pendingUseSync) {
        BGMainActivity.pendingUseSync = pendingUseSync;
    }

    public static void setOpenDrawerOnResume(boolean openDrawerOnResume) {
        BGMainActivity.openDrawerOnResume = openDrawerOnResume;
    }

    public static void setEndUseRequested(boolean endUseRequested) {
        BGMainActivity.endUseRequested = endUseRequested;
    }

    /**
     * Values held in bikeMode. MODE_NONE loads nothing, MODE_INTELLIGENT loads bike markers and
     * MODE_SIMPLE loads only a bike count.
     */
    public static int MODE_NONE = 0;
    public static int MODE_INTELLIGENT = 2;
    public static int MODE_SIMPLE = 3;
    /**
     * Static, so the mode outlives this screen. It starts as intelligent until loadBikeTypes or
     * the bike-type switch changes it.
     */
    public static int bikeMode = MODE_INTELLIGENT;
    /**
     * True while a bike-type request is pending, and reset in both of its callbacks. Being static,
     * it also blocks a second screen instance from sending a duplicate request.
     */
    private static boolean bikeTypeLoading = false;
    private Animation refreshAnim;
    /**
     * The last map centre, or the first location fix before bike types load. loadBikeTypes and the
     * bike-type switch refresh around this point.
     */
    private double lastLongitude;
    private double lastLatitude;
    /**
     * Set once the city offers both bike kinds. After that, applyStateLayout shows the switch
     * again whenever the page returns to state 0 or 6.
     */
    private boolean bikeTypeShown;
    private SharedPreferences prefs;
    /**
     * Name of the SharedPreferences file that holds the persisted activities.
     */
    private String activitiesPrefKey = "SP_ACTIVITIES";
    /**
     * Activities keyed by their id as a string. The third constructor argument makes the map
     * access-ordered: get and put move an entry to the end, so iteration runs from least to most
     * recently used. handleExit relies on this order to keep the five most recent activities.
     */
    private Map<String, BGActivityBean> activityMap = new LinkedHashMap<String, BGActivityBean>(16, 0.75F, true);
    /**
     * True after one bike-type fetch has returned a result. Until then, every location fix in
     * state 0 or 6 retries the fetch.
     */
    private boolean bikeTypeLoaded;
    /**
     * The use-state and connectivity receivers are registered in onStart and unregistered in
     * onStop, so they only act while the screen is visible.
     */
    private StateChangeReceiver useStateReceiver = new StateChangeReceiver();
    private ConnectivityReceiver connectivityReceiver = new ConnectivityReceiver();
    private LoginStateReceiver loginReceiver;
    private BroadcastReceiver locationReceiver;
    private BGTitleBar titleBar;
    private MainPopup moreMenu;
    private FindBikePopup helpMenu;
    private FrameLayout mapContainer;
    private TextView centerTipText;
    private RelativeLayout centerTipLayout;
    private ImageView centerPinIcon;
    private FrameLayout refreshLayout;
    private ImageView refreshIcon;
    private ImageView positionIcon;
    private LinearLayout scanLayout;
    private TextView finishHelpText;
    private TextView finishUseText;
    private ImageView ringIcon;
    private CardView bikeInfoCard;
    private FrameLayout findBikeContainer;
    private FrameLayout useBikeContainer;
    private UserCenterFragment leftMenuFragment;
    private BikeInfoFragment bikeInfoFragment;
    private FindBikeFragment findBikeFragment;
    private UseBikeFragment useBikeFragment;
    private DrawerLayout drawerLayout;
    private FrameLayout useGuideLayer;
    private RadioGroup bikeTypeGroup;
    private LinearLayout bikeCountLayout;
    private TextView bikeCountText;
    private RadioButton intelligentBikeButton;
    private RadioButton simpleBikeButton;
    private Animation centerPinAnim;
    /**
     * The last state applied by setPageState; -1 means no state has been applied yet.
     */
    private int currentState = -1;
    /**
     * Bean for currentState: a BGReserveBean in state 1, a BGUseBikeBean in state 3 and a
     * BGOrderBean in state 6.
     */
    private BGBaseBean currentBean;
    /**
     * Ids of the latest walking-route and reverse-geocode requests. Replies that carry any other
     * id are cached but not displayed.
     */
    private String routeRequestId;
    private String geocodeRequestId;
    /**
     * Addresses keyed by bike number, kept for the life of the screen.
     */
    private Map<String, String> addressCache = new HashMap<String, String>();
    /**
     * Walking routes keyed by origin and bike coordinates. Cleared when the bike card closes or
     * the map recentres.
     */
    private Map<String, MapManager.WalkRoute> routeCache = new HashMap<String, MapManager.WalkRoute>();
    /**
     * Bikes currently marked on the map, keyed by bike number, which is also the marker id.
     */
    private Map<String, BGBikeBean> bikesByNo = new HashMap<String, BGBikeBean>();
    /**
     * Map centre at the last camera-driven refresh, used to measure the 30.0 movement threshold.
     */
    private MapManager.GeoPoint lastLocation;
    /**
     * Start point of the drawn walking route. It is null when no route origin is fixed, and
     * showBikeRoute picks it again from the map centre or the user's position.
     */
    private MapManager.GeoPoint centerPoint;
    /**
     * The bike whose card was opened last. Reservation requests, including the enclosure retry,
     * use its number.
     */
    private BGBikeBean selectedBike;
    /**
     * Whether the map centre is 30.0 or more from the user, in the unit distanceBetween returns.
     * Recomputed on every location fix and every camera move.
     */
    private boolean farFromCenter = false;
    /**
     * Main map callbacks, passed to MapManager.initMap in onCreate.
     */
    private MapManager.MapListener mapListener = new MapManager.MapListener() {

        @Override
        public void onMapClick() {
            // Tapping the map outside a marker closes the bike card.
            dismissBikeInfo();
        }

        @Override
        public void onLocationUpdate(MapManager.GeoPoint point, String accuracy) {
            // Both extras must be non-empty; if either is missing, the location update only does
            // the work below.
            if (getIntent() != null && !TextUtils.isEmpty(getIntent().getStringExtra("bikeNo"))
                    && !TextUtils.isEmpty(getIntent().getStringExtra("channel"))) {
                BGMapUnlockActivity.start(BGMainActivity.this, getIntent().getStringExtra("bikeNo"), getIntent().getStringExtra("channel"));
                // consumed: later location updates must not reopen the unlock screen
                setIntent(null);
            }
            // The ad fetch waits until MapManager knows a city code, which loadAd passes to
            // AdManager. It is attempted on every fix that has a city code, and loadAd itself
            // limits automatic fetches to states 0 and 6.
            if (!TextUtils.isEmpty(MapManager.getInstance().getCityCode())) {
                loadAd(false);
            }
            // While browsing, the city's bike type is fetched on each fix until one fetch
            // succeeds. The fix is stored in lastLongitude and lastLatitude first, because a
            // bikeType of 3 refreshes around those coordinates.
            if (currentState == 0 || currentState == 6) {
                if (!bikeTypeLoaded) {
                    lastLongitude = point.getLongitude();
                    lastLatitude = point.getLatitude();
                    loadBikeTypes();
                }
            }
            if (currentState == 0 || currentState == 6) {
                // A ride ended elsewhere sets endUseRequested. The next fix in a browsing state
                // reloads bikes around the user, and clearing the flag makes this a one-time
                // reload.
                if (endUseRequested) {
                    refreshBikes(point.getLongitude(), point.getLatitude(), bikeMode);
                    endUseRequested = false;
                }
            }
            // In state 1, a null centerPoint means no route origin could be fixed yet, so every
            // fix retries the address and walking route until one exists. Both calls read the
            // reserved bike from bikesByNo, which addBikeMarker filled.
            if (currentState == 1 && centerPoint == null) {
                loadBikeAddress(((BGReserveBean) currentBean).getBike().getNo());
                showBikeRoute(((BGReserveBean) currentBean).getBike().getNo());
            }
            if (currentState == 1) {
                // The bike's coordinates come from the reservation bean, not from bikesByNo. The
                // user-to-bike distance lets the find-bike panel decide whether to show its
                // navigation control.
                MapManager.GeoPoint bikePoint = new MapManager.GeoPoint(((BGReserveBean) currentBean).getBike().getLongitude(), ((BGReserveBean) currentBean).getBike().getLatitude());
                findBikeFragment.updateNaviVisibility(MapManager.getInstance().distanceBetween(point, bikePoint));
            }
            if (currentState == 3) {
                if (pendingUseSync) {
                    // setPageState(3) set this flag, so only the first fix after a ride starts
                    // recentres the camera, leaving later camera moves to the user.
                    MapManager.getInstance().moveCameraTo(point);
                    pendingUseSync = false;
                }
            }
            // Example: a centre-to-user distance of 12.5 makes farFromCenter false and 45.0 makes
            // it true. relocate uses this to decide between recentring and toggling the camera
            // mode.
            if (MapManager.getInstance().getCurrentPoint() != null && MapManager.getInstance().getMapCenter() != null) {
                float distanceBetween = MapManager.getInstance().distanceBetween(MapManager.getInstance().getMapCenter(), MapManager.getInstance().getCurrentPoint());
                if (distanceBetween < 30.0f) {
                    farFromCenter = false;
                } else {
                    farFromCenter = true;
                }
            }
        }

        @Override
        public void onCameraChanged(MapManager.MapViewport viewport, MapManager.GeoPoint center) {
            // Every camera move records the new centre. Later bike-type and bike-switch refreshes
            // use this point.
            lastLongitude = center.getLongitude();
            lastLatitude = center.getLatitude();
            if (bikeInfoCard.getVisibility() != View.VISIBLE) {
                if (currentState == 0 || currentState == 6) {
                    // While browsing with no bike card open, bikes reload only when the centre has
                    // moved more than 30.0 from the last camera-driven refresh point, or on the
                    // first move (lastLocation null). Example: a 20.0 pan keeps the markers, while
                    // a 31.0 pan refetches and makes the new centre the reference point.
                    if (lastLocation == null || MapManager.getInstance().distanceBetween(lastLocation, center) > 30.0f) {
                        lastLocation = center;
                        refreshBikes(lastLocation.getLongitude(), lastLocation.getLatitude(), bikeMode);
                    }
                }
            }
            // Recomputes farFromCenter against the new centre with the same 30.0 threshold as
            // onLocationUpdate.
            if (MapManager.getInstance().getCurrentPoint() != null) {
                float distanceBetween = MapManager.getInstance().distanceBetween(MapManager.getInstance().getMapCenter(), MapManager.getInstance().getCurrentPoint());
                if (distanceBetween < 30.0f) {
                    farFromCenter = false;
                } else {
                    farFromCenter = true;
                }
            }
        }
    };
    /**
     * Attached to bike markers by addBikeMarker and updateBikeMarkers. Marker ids are bike
     * numbers, so the clicked id looks the bike up in bikesByNo. Clicks only act in browsing
     * states 0 and 6.
     */
    private MapManager.MapListener bikeMarkerListener = new MapManager.MapListener() {
        @Override
        public void onMarkerClick(String id) {
            if (currentState == 0 || currentState == 6) {
                selectedBike = bikesByNo.get(id);
                bikeInfoCard.setVisibility(View.VISIBLE);
                bikeInfoFragment.showLoading();
                // If the bike's activity is in activityMap, that activity's billing model is
                // shown. Its description replaces the model's own (with the display flag set to 1)
                // and its colour applies when each is non-empty; otherwise the bike's own billing
                // model is shown. These activityMap.get calls also mark the activity as recently
                // used, which decides what handleExit saves.
                if (selectedBike.getActivityId() != 0 && activityMap.containsKey(String.valueOf(selectedBike.getActivityId()))) {
                    BGBillingModelBean billingModel = BillingReceiver.getInstance().getBillingModel(String.valueOf(activityMap.get(String.valueOf(selectedBike.getActivityId())).getBillingModelId()));
                    if (!TextUtils.isEmpty(activityMap.get(String.valueOf(selectedBike.getActivityId())).getDesc())) {
                        billingModel.setDisplay("1");
                        billingModel.setDes(activityMap.get(String.valueOf(selectedBike.getActivityId())).getDesc());
                    }
                    if (!TextUtils.isEmpty(activityMap.get(String.valueOf(selectedBike.getActivityId())).getColor())) {
                        billingModel.setColor(activityMap.get(String.valueOf(selectedBike.getActivityId())).getColor());
                    }
                    bikeInfoFragment.showBillingModel(billingModel);
                } else {
                    bikeInfoFragment.showBillingModel(BillingReceiver.getInstance().getBillingModel(String.valueOf(selectedBike.getBillingId())));
                }
                // While the card is open, the scan and refresh controls step aside. They come back
                // when dismissBikeInfo, a recentre in relocate, a list error or a state change
                // closes the card.
                scanLayout.setVisibility(View.INVISIBLE);
                refreshLayout.setVisibility(View.GONE);
                // The address and the walking route are requested with the same bike number, and
                // both look the bike up in bikesByNo again.
                loadBikeAddress(id);
                showBikeRoute(id);
            }
        }
    };
    /**
     * Message 1 brings the refresh button back 3000 ms after a finished refresh hid it. It is
     * skipped when the bike card or the ring icon is visible.
     */
    Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (bikeInfoCard.getVisibility() != View.VISIBLE && ringIcon.getVisibility() != View.VISIBLE) {
                        refreshLayout.setVisibility(View.VISIBLE);
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Time of the last back press in milliseconds; a second press within 2000 ms exits.
     */
    private long lastBackPressTime = 0;
    /**
     * Tags returned by ApiRequest.request for the pending list request and count request. Each
     * loader cancels both, so only the newest request of either kind stays pending.
     */
    private String nearbyRequestTag = "";
    private String bikeCountRequestTag = "";
    /**
     * Makes checkUpdateOnce run the update check at most once per screen instance, and only once
     * the shared use state is 0.
     */
    private boolean updateChecked = false;

    /**
     * Count-only refresh used in simple mode: it asks how many bikes are near a point and shows
     * the number in the centre tip instead of drawing markers. A pending list request is cancelled
     * first, so a late list reply cannot draw markers over the count.
     */
    private void loadBikeCount(double lon, double lat) {
        if (!TextUtils.isEmpty(nearbyRequestTag)) {
            ApiRequest.cancelRequest(nearbyRequestTag);
        }
        NearbyBikesBriefRequest nearbyBikesBriefRequest = new NearbyBikesBriefRequest(lon, lat);
        nearbyBikesBriefRequest.setCallback(new ApiCallback() {

            @Override
            public void onError(int errorCode, String errorMessage) {
                super.onError(errorCode, errorMessage);
                // On failure the tip stays visible without a count, turns blue, and becomes a
                // retry button that reloads the count around the current map centre in simple
                // mode.
                centerTipLayout.setVisibility(View.VISIBLE);
                setBikeCountVisible(false);
                centerTipText.setText("");
                centerTipText.setTextColor(getResources().getColor(R.color.common_blue_0090FF));
                centerTipLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (MapManager.getInstance().getMapCenter() != null) {
                            refreshBikes(MapManager.getInstance().getMapCenter().getLongitude(), MapManager.getInstance().getMapCenter().getLatitude(), BGMainActivity.MODE_SIMPLE);
                        }
                    }
                });
                // A disabled refresh button means a refresh is running, because refreshBikes
                // disables it. Re-enabling it and stopping the spin ends that refresh on failure.
                if (!refreshLayout.isEnabled()) {
                    refreshIcon.clearAnimation();
                    refreshLayout.setEnabled(true);
                }
            }

            @Override
            public void onMapResult(Map<String, ?> result) {
                super.onMapResult(result);
                if (result != null) {
                    // bikeCount is read as any Number, so a JSON integer or double both work; for
                    // example, 7.0 becomes 7.
                    int bikeCount = ((Number) result.get("bikeCount")).intValue();
                    centerTipLayout.setVisibility(View.VISIBLE);
                    if (bikeCount > 0) {
                        centerTipText.setText("");
                        setBikeCountVisible(true);
                        // The count is placed inside markup and passed to StringUtils.format with
                        // 14, as the other formatted messages in this class are.
                        bikeCountText.setText(StringUtils.format("<xml><attr bold=\"0\" color=\"#ff4b4b4b\" font=\"1.26\" >" + bikeCount + "</attr></xml>", 14));
                    } else {
                        centerTipText.setText("");
                        setBikeCountVisible(false);
                    }
                    centerTipText.setTextColor(getResources().getColor(R.color.cmbkb_sbc_snippet_text));
                    // Removing the click listener stops the tip acting as a retry button once a
                    // count has arrived.
                    centerTipLayout.setOnClickListener(null);
                    // After a successful count the spin continues for 300 ms, then the button
                    // hides and message 1 shows it again 3000 ms later. removeMessages drops any
                    // earlier pending reshow, so only one timer runs.
                    if (!refreshLayout.isEnabled()) {
                        refreshLayout.setEnabled(true);
                        uiHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                refreshIcon.clearAnimation();
                                refreshLayout.setVisibility(View.INVISIBLE);
                                uiHandler.removeMessages(1);
                                uiHandler.sendEmptyMessageDelayed(1, 3000);
                            }
                        }, 300);
                    }
                }
            }
        });
        // Cancels the previous count request and keeps the new tag, so the next refresh of either
        // mode can cancel this one.
        ApiRequest.cancelRequest(bikeCountRequestTag);
        bikeCountRequestTag = ApiRequest.request(nearbyBikesBriefRequest);
    }

    /**
     * Central entry point for reloading bikes around a point. It starts the spin and disables the
     * refresh button only if no spin is running, bounces the centre pin, then takes the count path
     * for MODE_SIMPLE or the marker-list path for any other mode. The mode argument is used only
     * while the city's bikeMode is not MODE_NONE.
     */
    private void refreshBikes(double lon, double lat, int mode) {
        if (refreshIcon.getAnimation() == null || refreshIcon.getAnimation().hasEnded()) {
            refreshLayout.setEnabled(false);
            refreshIcon.startAnimation(refreshAnim);
        }
        centerPinIcon.startAnimation(centerPinAnim);
        if (bikeMode != MODE_NONE) {
            if (mode == MODE_SIMPLE) {
                loadBikeCount(lon, lat);
            } else {
                loadBikeList(lon, lat);
            }
        } else {
            // With MODE_NONE (city bike type 0) no request is sent. The fixed tip shows, its click
            // listener is removed, and any running refresh ends at once.
            centerTipText.setText("附近暂未发现车辆");
            centerTipText.setTextColor(getResources().getColor(R.color.cmbkb_sbc_snippet_text));
            centerTipLayout.setVisibility(View.VISIBLE);
            centerTipLayout.setOnClickListener(null);
            if (!refreshLayout.isEnabled()) {
                refreshIcon.clearAnimation();
                refreshLayout.setEnabled(true);
            }
        }
    }

    /**
     * Handles the showWindow extra set by the start helpers. SHOW_UNLOCK_WINDOW shows the current
     * ride's unlock code if the shared use-state info is a ride bean, and SHOW_FREEZE_WINDOW opens
     * the freeze dialog; a missing or empty value does nothing.
     */
    private void handleIntent(Intent intent) {
        if (intent != null && !TextUtils.isEmpty(intent.getStringExtra("showWindow"))) {
            if (intent.getStringExtra("showWindow").equals("SHOW_UNLOCK_WINDOW")) {
                if (UseStateReceiver.getInstance().getInfo() instanceof BGUseBikeBean) {
                    BGBikeBean bike = ((BGUseBikeBean) UseStateReceiver.getInstance().getInfo()).getBike();
                    useBikeFragment.showUnlockCode(bike.getUnlockCode());
                }
            } else if (intent.getStringExtra("showWindow").equals("SHOW_FREEZE_WINDOW")) {
                BGUserFreezeDialogActivity.start(this);
            }
        }
    }

    /**
     * Drawer state and slide changes need no handling; only opening and closing change the
     * drawer's lock mode.
     */
    @Override
    public void onDrawerStateChanged(int newState) {

    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {

    }

    /**
     * Handles title bar taps, keyed by the item id passed as type. The avatar opens the drawer or
     * the login dialog, the first right button depends on the page state, and the second right
     * button fetches the activity ad on demand.
     */
    @Override
    public void onTitleItemAction(View v, String titleId, String type, String data) {
        switch (type) {
            case "ID_LEFT_FRESCO":
                // A non-empty token counts as logged in here and in the other checks in this
                // class.
                if (!TextUtils.isEmpty(UserInfoManager.getInstance().getUserInfo().getToken())) {
                    // Marks the user-centre fragment as visible to the user before the drawer
                    // slides it in.
                    leftMenuFragment.setUserVisibleHint(true);
                    drawerLayout.openDrawer(Gravity.LEFT);
                    EventTracker.trackEvent("", "");
                } else {
                    EventTracker.trackEvent("", "");
                    LoginPresenter.getInstance().launchDialog(this);
                }
                break;
            case "ID_TITLE":
                if ("pp".equals("defaultFlavor")) {
                    BGDebugConfigActivity.start(this);
                }
                break;
            case "ID_RIGHT_BTN_1":
                // States 0 and 6, and any state not listed, open the more menu. State 1 opens the
                // reservation help menu and state 3 opens feedback for the ridden bike; in state
                // 2, applyStateLayout hides this button.
                switch (currentState) {
                    case 0:
                    case 6:
                        moreMenu.showAsDropDown(v);
                        break;
                    case 1:
                        helpMenu.showAsDropDown(v);
                        break;
                    case 3:
                        if (currentBean instanceof BGUseBikeBean) {
                            BGUseBikeBean bikeBean = (BGUseBikeBean) currentBean;
                            // Bike type 0 files feedback under category 3, and any other type
                            // under category 7.
                            if (bikeBean.getBike().getType() == 0) {
                                BGUserFeedbackActivity.start(this, bikeBean.getBike().getNo(), bikeBean.getOrderId(), "3");
                            } else {
                                BGUserFeedbackActivity.start(this, bikeBean.getBike().getNo(), bikeBean.getOrderId(), "7");
                            }
                            EventTracker.trackEvent("", "");
                        }
                        break;
                    default:
                        moreMenu.showAsDropDown(v);
                        break;
                }
                break;
            case "ID_RIGHT_BTN_2":
                // The on-demand ad needs a network connection. With one, a progress dialog shows
                // until loadAd's callback calls hideLoading, and showResult true lets the fetch
                // run in any state and toast when there is no ad.
                if (!NetworkUtils.isNetworkAvailable(this)) {
                    ToastUtils.show("");
                } else {
                    showProgress(this, "");
                    loadAd(true);
                    if (TextUtils.isEmpty(UserInfoManager.getInstance().getUserInfo().getToken())) {
                        EventTracker.trackEvent("", "");
                    } else {
                        EventTracker.trackEvent("", "");
                    }
                }
                break;
        }
    }

    @Override
    public void onItemClick(String id) {
        switch (id) {
            case "ID_GUIDE":
                moreMenu.dismiss();
                if (TextUtils.isEmpty(UserInfoManager.getInstance().getUserInfo().getToken())) {
                    EventTracker.trackEvent("", "");
                } else {
                    EventTracker.trackEvent("", "");
                }
                BGWebPageActivity.start(this, NetConfig.clientSecret + "/static/html/bikerule/userGuide.html", "", true);
                break;
            case "ID_FEEDBACK":
                moreMenu.dismiss();
                BGUserFeedbackActivity.start(this, null, null, "1");
                if (TextUtils.isEmpty(UserInfoManager.getInstance().getUserInfo().getMobile())) {
                    EventTracker.trackEvent("", "");
                } else {
                    EventTracker.trackEvent("", "");
                }
                break;
        }
    }

    /**
     * Handles back presses. The first press only shows a toast and records the time; a second
     * press within 2000 ms saves recent activities and ends the process. Example: presses at t=0
     * and t=1500 exit, while presses at t=0 and t=2500 just toast twice.
     */
    public void handleExit() {
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            ToastUtils.show("再按一次退出程序");
            lastBackPressTime = System.currentTimeMillis();
        } else {
            // Clearing first removes activities saved by an earlier run, so the file holds only
            // the entries written below.
            prefs.edit().clear().commit();
            // Persist the five most recently accessed activities
            ArrayList<Map.Entry<String, BGActivityBean>> entries = new ArrayList<Map.Entry<String, BGActivityBean>>(activityMap.entrySet());
            // Because the map is access-ordered, walking the entry list backwards from the end
            // visits the most recently used activities first. With seven entries, the last five
            // are written and the two oldest are dropped.
            ListIterator<Map.Entry<String, BGActivityBean>> iterator = entries.listIterator(activityMap.size());
            int i = 0;
            while (iterator.hasPrevious() && i < 5) {
                Map.Entry<String, BGActivityBean> previous = iterator.previous();
                Gson gson = new Gson();
                // Each entry is stored under its map key, the activity id, as Gson JSON, and each
                // put is committed on its own. onCreate parses these entries back.
                prefs.edit().putString(String.valueOf(previous.getKey()), gson.toJson(previous.getValue())).commit();
                i++;
            }
            // After finish, the process is killed and the VM exits, so nothing that would follow
            // runs.
            finish();
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        }
    }

    /**
     * Sets the title items and overlay visibility for a page state. It runs before setPageState
     * stores the new state, so this.currentState still holds the previous state here, and
     * comparing it with the parameter detects a transition. State 2 hides nearly everything, and
     * any other unlisted value, including -1, shows a blue tip.
     */
    public void applyStateLayout(int currentState) {
        switch (currentState) {
            case 0:
                titleBar.setItem("ID_TITLE", View.VISIBLE, null, R.mipmap.common_title_logo);
                titleBar.setItem("ID_LEFT_FRESCO", View.VISIBLE, Uri.parse(UserInfoManager.getInstance().getUserInfo().getAvatarImg()).toString(), -1);
                titleBar.setItem("ID_RIGHT_BTN_1", View.VISIBLE, null, R.mipmap.common_more);
                titleBar.setItem("ID_RIGHT_BTN_2", View.VISIBLE, null, R.mipmap.ic_activity);
                titleBar.setDividerVisible(false);
                // In simple mode the centre tip carries the bike count, so it stays visible while
                // browsing.
                if (bikeMode != MODE_SIMPLE) {
                    centerTipLayout.setVisibility(View.GONE);
                }
                positionIcon.setVisibility(View.VISIBLE);
                finishHelpText.setVisibility(View.GONE);
                finishUseText.setVisibility(View.GONE);
                ringIcon.setVisibility(View.GONE);
                findBikeContainer.setVisibility(View.GONE);
                useBikeContainer.setVisibility(View.GONE);
                // The bike-type switch reappears only after loadBikeTypes has enabled it for this
                // city.
                if (bikeTypeShown) {
                    bikeTypeGroup.setVisibility(View.VISIBLE);
                }
                // Entering state 0 from a different state resets the route origin, closes the card
                // and clears routes, so a finished reservation or ride leaves no route on the map.
                if (this.currentState != currentState) {
                    centerPoint = null;
                    bikeInfoCard.setVisibility(View.GONE);
                    MapManager.getInstance().clearRoutes(true);
                    centerPinIcon.setVisibility(View.VISIBLE);
                    scanLayout.setVisibility(View.VISIBLE);
                    refreshLayout.setVisibility(View.VISIBLE);
                }
                // Even when already in state 0, an absent card means routes are cleared and the
                // scan and refresh controls are shown.
                if (bikeInfoCard.getVisibility() != View.VISIBLE) {
                    MapManager.getInstance().clearRoutes(true);
                    scanLayout.setVisibility(View.VISIBLE);
                    refreshLayout.setVisibility(View.VISIBLE);
                }
                // relocate's toggle can set camera mode 1 outside the browsing states. Returning
                // here drops it to 0 and shows the grey position icon.
                if (MapManager.getInstance().getCameraMode() == 1) {
                    MapManager.getInstance().setCameraMode(0);
                    positionIcon.setImageResource(R.mipmap.map_position_grey);
                }
                break;
            // Reservation layout: the avatar and ad buttons hide, the ring icon and find-bike
            // panel show, and the bike card, centre pin and refresh button are removed.
            case 1:
                titleBar.setItem("ID_TITLE", View.VISIBLE, "", -1);
                titleBar.setItem("ID_LEFT_FRESCO", View.GONE, Uri.parse(UserInfoManager.getInstance().getUserInfo().getAvatarImg()).toString(), -1);
                titleBar.setItem("ID_RIGHT_BTN_1", View.VISIBLE, null, R.mipmap.common_more);
                titleBar.setItem("ID_RIGHT_BTN_2", View.GONE, null, R.mipmap.ic_activity);
                titleBar.setDividerVisible(true);
                centerTipLayout.setVisibility(View.GONE);
                centerPinIcon.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.GONE);
                positionIcon.setVisibility(View.VISIBLE);
                scanLayout.setVisibility(View.VISIBLE);
                finishHelpText.setVisibility(View.GONE);
                finishUseText.setVisibility(View.GONE);
                ringIcon.setVisibility(View.VISIBLE);
                findBikeContainer.setVisibility(View.VISIBLE);
                useBikeContainer.setVisibility(View.GONE);
                bikeInfoCard.setVisibility(View.GONE);
                if (bikeTypeGroup.getVisibility() == View.VISIBLE) {
                    bikeTypeGroup.setVisibility(View.GONE);
                }
                // The navigation panel resets only on a real switch into state 1 from another
                // applied state, not on the first layout (-1) or a repeat of state 1.
                if (this.currentState != -1 && this.currentState != currentState) {
                    findBikeFragment.resetNaviPanel();
                }
                break;
            // State 2 hides every overlay and every title item except the title.
            case 2:
                titleBar.setItem("ID_TITLE", View.VISIBLE, "", -1);
                titleBar.setItem("ID_LEFT_FRESCO", View.GONE, Uri.parse(UserInfoManager.getInstance().getUserInfo().getAvatarImg()).toString(), -1);
                titleBar.setItem("ID_RIGHT_BTN_1", View.GONE, null, R.mipmap.common_more);
                titleBar.setItem("ID_RIGHT_BTN_2", View.GONE, null, R.mipmap.ic_activity);
                titleBar.setDividerVisible(false);
                centerTipLayout.setVisibility(View.GONE);
                centerPinIcon.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.GONE);
                positionIcon.setVisibility(View.GONE);
                scanLayout.setVisibility(View.GONE);
                finishHelpText.setVisibility(View.GONE);
                finishUseText.setVisibility(View.GONE);
                ringIcon.setVisibility(View.GONE);
                findBikeContainer.setVisibility(View.GONE);
                useBikeContainer.setVisibility(View.GONE);
                bikeInfoCard.setVisibility(View.GONE);
                break;
            // Ride layout: the first right button becomes feedback, the use-bike panel shows, and
            // scanning and refreshing are hidden.
            case 3:
                titleBar.setItem("ID_TITLE", View.VISIBLE, "", -1);
                titleBar.setItem("ID_LEFT_FRESCO", View.GONE, Uri.parse(UserInfoManager.getInstance().getUserInfo().getAvatarImg()).toString(), -1);
                titleBar.setItem("ID_RIGHT_BTN_1", View.VISIBLE, null, R.mipmap.common_feedback);
                titleBar.setItem("ID_RIGHT_BTN_2", View.GONE, null, R.mipmap.ic_activity);
                titleBar.setDividerVisible(true);
                centerTipLayout.setVisibility(View.GONE);
                centerPinIcon.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.GONE);
                positionIcon.setVisibility(View.VISIBLE);
                scanLayout.setVisibility(View.GONE);
                if (bikeTypeGroup.getVisibility() == View.VISIBLE) {
                    bikeTypeGroup.setVisibility(View.GONE);
                }
                // Which end-of-ride control shows depends on the ride's bike type: type 0 gets the
                // help text and other types get the finish button. This reads currentBean, which
                // setPageState assigns before calling here; a non-ride bean shows neither control.
                if (currentBean instanceof BGUseBikeBean) {
                    if (((BGUseBikeBean) currentBean).getBike().getType() == 0) {
                        finishHelpText.setVisibility(View.VISIBLE);
                    } else {
                        finishUseText.setVisibility(View.VISIBLE);
                    }
                }
                ringIcon.setVisibility(View.GONE);
                findBikeContainer.setVisibility(View.GONE);
                useBikeContainer.setVisibility(View.VISIBLE);
                bikeInfoCard.setVisibility(View.GONE);
                if (MapManager.getInstance().getCameraMode() == 1) {
                    MapManager.getInstance().setCameraMode(0);
                    positionIcon.setImageResource(R.mipmap.map_position_grey);
                }
                break;
            // The unpaid-order state shares the browsing layout of state 0. On entering from
            // another state, the card closes and the pin and scan control come back; if a card
            // opened within state 6 is showing, scan and refresh are made invisible behind it.
            case 6:
                titleBar.setItem("ID_TITLE", View.VISIBLE, null, R.mipmap.common_title_logo);
                titleBar.setItem("ID_LEFT_FRESCO", View.VISIBLE, Uri.parse(UserInfoManager.getInstance().getUserInfo().getAvatarImg()).toString(), -1);
                titleBar.setItem("ID_RIGHT_BTN_1", View.VISIBLE, null, R.mipmap.common_more);
                titleBar.setItem("ID_RIGHT_BTN_2", View.VISIBLE, null, R.mipmap.ic_activity);
                titleBar.setDividerVisible(false);
                if (bikeMode != MODE_SIMPLE) {
                    centerTipLayout.setVisibility(View.GONE);
                }
                refreshLayout.setVisibility(View.VISIBLE);
                positionIcon.setVisibility(View.VISIBLE);
                finishHelpText.setVisibility(View.GONE);
                finishUseText.setVisibility(View.GONE);
                ringIcon.setVisibility(View.GONE);
                findBikeContainer.setVisibility(View.GONE);
                useBikeContainer.setVisibility(View.GONE);
                if (bikeTypeShown) {
                    bikeTypeGroup.setVisibility(View.VISIBLE);
                }
                if (this.currentState != currentState) {
                    bikeInfoCard.setVisibility(View.GONE);
                    centerPinIcon.setVisibility(View.VISIBLE);
                    scanLayout.setVisibility(View.VISIBLE);
                }
                if (bikeInfoCard.getVisibility() == View.VISIBLE) {
                    scanLayout.setVisibility(View.INVISIBLE);
                    refreshLayout.setVisibility(View.INVISIBLE);
                }
                if (MapManager.getInstance().getCameraMode() == 1) {
                    MapManager.getInstance().setCameraMode(0);
                    positionIcon.setImageResource(R.mipmap.map_position_grey);
                }
                break;
            // Unknown states, including the initial -1, show only the logo, the centre pin and a
            // blue tip, and hide the bike count. setPageState's default branch turns that tip into
            // a state request.
            default:
                titleBar.setItem("ID_TITLE", View.VISIBLE, null, R.mipmap.common_title_logo);
                titleBar.setItem("ID_LEFT_FRESCO", View.VISIBLE, Uri.parse(UserInfoManager.getInstance().getUserInfo().getAvatarImg()).toString(), -1);
                titleBar.setItem("ID_RIGHT_BTN_1", View.VISIBLE, null, R.mipmap.common_more);
                titleBar.setItem("ID_RIGHT_BTN_2", View.VISIBLE, null, R.mipmap.ic_activity);
                titleBar.setDividerVisible(false);
                setBikeCountVisible(false);
                centerTipText.setText("");
                centerTipText.setTextColor(getResources().getColor(R.color.common_blue_0090FF));
                centerTipLayout.setVisibility(View.VISIBLE);
                centerPinIcon.setVisibility(View.VISIBLE);
                refreshLayout.setVisibility(View.GONE);
                positionIcon.setVisibility(View.GONE);
                scanLayout.setVisibility(View.GONE);
                finishHelpText.setVisibility(View.GONE);
                finishUseText.setVisibility(View.GONE);
                ringIcon.setVisibility(View.GONE);
                findBikeContainer.setVisibility(View.GONE);
                useBikeContainer.setVisibility(View.GONE);
                bikeInfoCard.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Single entry point for switching pages, called from onStart, the use-state broadcast,
     * reservation success and checkUnpaidOrder. It stores the bean, lays out the views, runs
     * per-state work, and records the state last so that per-state code can still compare against
     * the previous value. The bean type must match the state: 1 needs a BGReserveBean, 3 a
     * BGUseBikeBean and 6 a BGOrderBean, or the casts fail.
     */
    public synchronized void setPageState(final int state, final BGBaseBean bean) {
        // Assigned before applyStateLayout, because the ride layout inspects the bean's bike type.
        currentBean = bean;
        applyStateLayout(state);
        switch (state) {
            case 0:
            case 2:
                break;
            case 1:
                BGReserveBean reserveBean = (BGReserveBean) this.currentBean;
                // The reserved bike must be added to bikesByNo by addBikeMarker before
                // loadBikeAddress and showBikeRoute look it up. The deadline is multiplied by 1000
                // because the countdown takes milliseconds; for example, 600 becomes 600000.
                addBikeMarker(reserveBean.getBike());
                findBikeFragment.startCountDown((long) reserveBean.getDeadline() * 1000L, reserveBean.getTimespan());
                findBikeFragment.setOrderNo(reserveBean.getBike().getNo());
                loadBikeAddress(reserveBean.getBike().getNo());
                showBikeRoute(reserveBean.getBike().getNo());
                break;
            case 3:
                // Starting a ride removes every bike marker and route and empties bikesByNo, so
                // the next browse refresh redraws all markers from scratch.
                bikesByNo.clear();
                BGUseBikeBean useBikeBean = (BGUseBikeBean) this.currentBean;
                MapManager.getInstance().clearRoutes(true);
                MapManager.getInstance().clearMarkers();
                pendingUseSync = true;
                useBikeFragment.showUseBike(useBikeBean);
                break;
            case 6:
                BGOrderBean orderBean = (BGOrderBean) this.currentBean;
                // Routes are cleared only on entering 6, so a repeated state-6 update keeps
                // whatever is drawn.
                if (this.currentState != 6) {
                    MapManager.getInstance().clearRoutes(true);
                }
                // Coming straight from a ride (state 3) means the ride ended with an unpaid order.
                // Bikes reload around the user, the camera recentres and the payment page opens at
                // once.
                if (this.currentState == 3) {
                    if (MapManager.getInstance().getCurrentPoint() != null) {
                        refreshBikes(MapManager.getInstance().getCurrentPoint().getLongitude(), MapManager.getInstance().getCurrentPoint().getLatitude(), bikeMode);
                        MapManager.getInstance().moveCamera(MapManager.getInstance().getCurrentPoint(), true);
                    }
                    orderId = orderBean.getOrderId();
                    BGUserOrderUnpayActivity.start(this, orderBean);
                } else {
                    // Otherwise the unpaid-order dialog appears once per order id, because the
                    // static orderId remembers the last order prompted. The dialog's trailing 2
                    // matches onActivityResult case 2, which opens the payment page.
                    if (!orderBean.getOrderId().equals(orderId)) {
                        orderId = orderBean.getOrderId();
                        BGCommonDialogActivity.startDialog(this, null, "您有未支付订单，支付完成后才能继续使用", null, "", "", 2);
                    }
                }
                break;
            default:
                // For unknown states the centre tip becomes a manual retry that bounces the pin
                // and asks UseStateReceiver for the state again.
                centerTipLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        centerPinIcon.startAnimation(centerPinAnim);
                        UseStateReceiver.getInstance().requestState();
                    }
                });
                break;
        }
        this.currentState = state;
    }

    /**
     * The drawer stays locked closed except while it is open. It opens through the avatar title
     * button, can be swiped shut while open, and closing it locks it again.
     */
    @Override
    public void onDrawerClosed(View drawerView) {
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    /**
     * Handles the reservation help menu: the help dialog, cancelling the reservation, and feedback
     * for the reserved bike (category 2).
     */
    @Override
    public void onItemAction(String id) {
        switch (id) {
            case "ID_HELP":
                EventTracker.trackEvent("", "");
                helpMenu.dismiss();
                BGMapHelpDialogActivity.start(this, 1);
                break;
            case "ID_CANCEL":
                EventTracker.trackEvent("", "");
                helpMenu.dismiss();
                if (currentBean instanceof BGReserveBean) {
                    // The help menu sends the cancel with flag 0, while onActivityResult case 1
                    // sends the same request with flag 1.
                    CancelReserveRequest cancelReserveRequest = new CancelReserveRequest(((BGReserveBean) currentBean).getReserveId(), 0);
                    cancelReserveRequest.setCallback(new ApiCallback() {
                        @Override
                        public void onError(int errorCode, String errorMessage) {
                            super.onError(errorCode, errorMessage);
                            // Error 1022 shows its message in a dialog whose trailing 1 matches
                            // onActivityResult case 1, which retries with flag 1. Error 1023
                            // refreshes the use state and toasts; other errors only toast a
                            // non-empty message.
                            if (errorCode == 1022) {
                                BGCommonDialogActivity.startDialog(BGMainActivity.this, "", StringUtils.format(errorMessage, 14), null, "", "", 1);
                            } else if (errorCode == 1023) {
                                UseStateReceiver.getInstance().requestState();
                                if (!TextUtils.isEmpty(errorMessage)) {
                                    ToastUtils.show(StringUtils.format(errorMessage, 14).toString());
                                }
                            } else {
                                if (!TextUtils.isEmpty(errorMessage)) {
                                    ToastUtils.show(StringUtils.format(errorMessage, 14).toString());
                                }
                            }
                        }

                        @Override
                        public void onBeanResult(BGBaseBean result) {
                            super.onBeanResult(result);
                            // Cancels the 12-minute countdown alarm. The PendingIntent is built
                            // exactly like the one set on reservation (same action, request code
                            // 0), so AlarmManager treats the two as equal and removes the
                            // scheduled one.
                            Intent intent = new Intent("com.jallelor.bluegogo.findbike.countdown");
                            PendingIntent pendingIntent = PendingIntent.getBroadcast(BGMainActivity.this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                            AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                            alarm.cancel(pendingIntent);
                            if (MapManager.getInstance().getCurrentPoint() != null) {
                                refreshBikes(MapManager.getInstance().getCurrentPoint().getLongitude(), MapManager.getInstance().getCurrentPoint().getLatitude(), bikeMode);
                                MapManager.getInstance().moveCamera(MapManager.getInstance().getCurrentPoint(), true);
                            }
                            MapManager.getInstance().clearRoutes(true);
                            if (bikeTypeShown) {
                                bikeTypeGroup.setVisibility(View.VISIBLE);
                            }
                            centerPinIcon.setVisibility(View.VISIBLE);
                            // The state request lets the use-state broadcast move the page back to
                            // browsing. The local view changes above happen first, so the map
                            // updates without waiting for it.
                            UseStateReceiver.getInstance().requestState();
                            ToastUtils.show("取消预约成功");
                        }
                    });
                    // Tagged with this screen's hashCode, like every ApiRequest.execute call in
                    // this class.
                    ApiRequest.execute(cancelReserveRequest, String.valueOf(hashCode()));
                }
                break;
            case "ID_FEEDBACK":
                helpMenu.dismiss();
                if (currentBean instanceof BGReserveBean) {
                    BGUserFeedbackActivity.start(this, ((BGReserveBean) currentBean).getBike().getNo(), null, "2");
                    EventTracker.trackEvent("", "");
                }
                break;
        }
    }

    /**
     * Reserves the bike whose card is open (selectedBike); without a token, the login dialog shows
     * instead. The request carries the user's position, or 0.0/0.0 when there is no fix, and a
     * last argument of 0; the retry after the enclosure dialog sends 1.
     */
    @Override
    public void onReserve(String action) {
        switch (action) {
            case "AC_RESERVE":
                if (!TextUtils.isEmpty(UserInfoManager.getInstance().getUserInfo().getToken())) {
                    EventTracker.trackEvent("", "");
                    double cLat = 0.0;
                    double cLon = 0.0;
                    if (MapManager.getInstance().getCurrentPoint() != null) {
                        cLon = MapManager.getInstance().getCurrentPoint().getLongitude();
                        cLat = MapManager.getInstance().getCurrentPoint().getLatitude();
                    }
                    ReserveBikeRequest reserveBikeRequest = new ReserveBikeRequest(selectedBike.getNo(), cLon, cLat, 0);
                    reserveBikeRequest.setCallback(new ApiCallback() {
                        @Override
                        public void onError(int errorCode, String errorMessage) {
                            hideLoading();
                            // Errors 1002, 1003 and 1025 to 1027 start the auth-status flow, and
                            // 1035 looks up the unpaid order. 1001 and 5 stay silent, 1048 opens
                            // the enclosure dialog with the first three characters of the bike
                            // number, and anything else toasts.
                            if (errorCode == 1002 || errorCode == 1003 || errorCode == 1025 || errorCode == 1026 || errorCode == 1027) {
                                AuthManager.getInstance().fetchAuthStatus(BGMainActivity.this, null);
                            } else if (errorCode == 1035) {
                                checkUnpaidOrder();
                            } else if (errorCode != 1001 && errorCode != 5) {
                                if (errorCode == 1048) {
                                    // The trailing 4 matches onActivityResult case 4, which
                                    // resends the reservation when the dialog returns 1.
                                    BGEnclosureDialogActivity.start(BGMainActivity.this, StringUtils.format(errorMessage, 14), selectedBike.getNo().substring(0, 3), "", "", 4);
                                } else {
                                    ToastUtils.show(errorMessage);
                                }
                            }
                        }

                        @Override
                        public void onBeanResult(BGBaseBean result) {
                            hideLoading();
                            // On success the page switches to state 1, and UseStateReceiver gets
                            // the new state and bean directly before being asked to confirm with
                            // the server.
                            setPageState(1, result);
                            UseStateReceiver.getInstance().setState(1);
                            UseStateReceiver.getInstance().setInfo(result);
                            UseStateReceiver.getInstance().requestState();
                            BGReserveBean reserveBean = (BGReserveBean) result;
                            addBikeMarker(reserveBean.getBike());
                            findBikeFragment.startCountDown((long) reserveBean.getDeadline() * 1000L, reserveBean.getTimespan());
                            findBikeFragment.setOrderNo(reserveBean.getBike().getNo());
                            loadBikeAddress(reserveBean.getBike().getNo());
                            showBikeRoute(reserveBean.getBike().getNo());
                            // Schedules the countdown broadcast 720000 ms (12 minutes) from now on
                            // the elapsed-realtime clock, waking the device if it sleeps.
                            // Cancelling removes it with an identical PendingIntent.
                            Intent intent = new Intent("com.jallelor.bluegogo.findbike.countdown");
                            PendingIntent pendingIntent = PendingIntent.getBroadcast(BGMainActivity.this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                            AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                            alarm.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 720000, pendingIntent);
                        }
                    });
                    // hideLoading in either callback closes this progress dialog.
                    showProgress(this, "");
                    ApiRequest.execute(reserveBikeRequest, String.valueOf(hashCode()));
                } else {
                    LoginPresenter.getInstance().launchDialog(this);
                }
                break;
        }
    }

    /**
     * Opens the navigation screen from the user's position to the reserved bike, using the address
     * the find-bike panel shows. Without a location fix it toasts and stays on this screen.
     */
    @Override
    public void onNaviClick(String action) {
        switch (action) {
            case "AC_NAVI":
                if (currentBean instanceof BGReserveBean) {
                    if (MapManager.getInstance().getCurrentPoint() == null) {
                        ToastUtils.show("无法获取位置信息,请到空旷位置重试");
                    } else {
                        EventTracker.trackEvent("", "");
                        findBikeFragment.resetNaviPanel();
                        BGMapNaviActivity.start(this, ((BGReserveBean) currentBean).getBike().getNo(),
                                findBikeFragment.getAddress(), MapManager.getInstance().getCurrentPoint().getLongitude(), MapManager.getInstance().getCurrentPoint().getLatitude(),
                                ((BGReserveBean) currentBean).getBike().getLongitude(), ((BGReserveBean) currentBean).getBike().getLatitude());
                    }
                }
                break;
        }
    }

    /**
     * Sends user-centre drawer actions to their screens. AC_AUTH runs the auth-status flow instead
     * of opening a page, and AC_FEEDBACK uses category 1.
     */
    @Override
    public void onAction(String action) {
        switch (action) {
            case "AC_USER":
                BGUserInfoActivity.start(this);
                break;
            case "AC_AUTH":
                AuthManager.getInstance().fetchAuthStatus(this, null);
                break;
            case "AC_ORDER":
                BGUserOrderActivity.start(this);
                break;
            case "AC_WALLET":
                BGUserWalletActivity.start(this);
                break;
            case "AC_CREDIT":
                BGUserCreditDetailActivity.start(this);
                break;
            case "AC_INVITE":
                BGUserInviteActivity.start(this);
                break;
            case "AC_FEEDBACK":
                BGUserFeedbackActivity.start(this, null, null, "1");
                EventTracker.trackEvent("", "");
                break;
            case "AC_SETTING":
                BGUserSettingActivity.start(this);
                break;
        }
    }

    /**
     * Continues flows started by dialogs in this class. The request codes match the trailing
     * numbers those dialogs were opened with: 1 for the cancel error, 2 for the unpaid order, 4
     * for the reservation enclosure, 5 for the end-ride confirmation, 6 for the lock enclosure and
     * 7 for the GPS prompt.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                if (resultCode == 1) {
                    if (currentBean instanceof BGReserveBean) {
                        // Result 1 retries the cancel with flag 1, and success runs the same
                        // cleanup as a cancel from the help menu.
                        CancelReserveRequest cancelReserveRequest = new CancelReserveRequest(((BGReserveBean) currentBean).getReserveId(), 1);
                        cancelReserveRequest.setCallback(new ApiCallback() {
                            @Override
                            public void onError(int errorCode, String errorMessage) {
                                if (!TextUtils.isEmpty(errorMessage)) {
                                    ToastUtils.show(StringUtils.format(errorMessage, 14).toString());
                                }
                            }

                            @Override
                            public void onBeanResult(BGBaseBean result) {
                                Intent intent = new Intent("com.jallelor.bluegogo.findbike.countdown");
                                PendingIntent pendingIntent = PendingIntent.getBroadcast(BGMainActivity.this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                                AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                                alarm.cancel(pendingIntent);
                                if (MapManager.getInstance().getCurrentPoint() != null) {
                                    refreshBikes(MapManager.getInstance().getCurrentPoint().getLongitude(), MapManager.getInstance().getCurrentPoint().getLatitude(), bikeMode);
                                    MapManager.getInstance().moveCamera(MapManager.getInstance().getCurrentPoint(), true);
                                }
                                MapManager.getInstance().clearRoutes(true);
                                centerPinIcon.setVisibility(View.VISIBLE);
                                UseStateReceiver.getInstance().requestState();
                                ToastUtils.show("取消预约成功");
                            }
                        });
                        ApiRequest.execute(cancelReserveRequest, String.valueOf(hashCode()));
                    }
                }
                break;
            case 2:
                if (resultCode == 1) {
                    // Result 1 from the unpaid-order dialog opens the payment page for the order
                    // bean in currentBean.
                    BGUserOrderUnpayActivity.start(this, (BGOrderBean) currentBean);
                }
                break;
            case 4:
                if (resultCode == 1) {
                    if (!TextUtils.isEmpty(UserInfoManager.getInstance().getUserInfo().getToken())) {
                        EventTracker.trackEvent("", "");
                    }
                    double cLat = 0.0;
                    double cLon = 0.0;
                    if (MapManager.getInstance().getCurrentPoint() != null) {
                        cLon = MapManager.getInstance().getCurrentPoint().getLongitude();
                        cLat = MapManager.getInstance().getCurrentPoint().getLatitude();
                    }

                    // Result 1 from the enclosure dialog resends the reservation for selectedBike
                    // with a last argument of 1. Unlike onReserve, a 1048 error on this path only
                    // toasts.
                    ReserveBikeRequest reserveBikeRequest = new ReserveBikeRequest(selectedBike.getNo(), cLon, cLat, 1);
                    reserveBikeRequest.setCallback(new ApiCallback() {
                        @Override
                        public void onError(int errorCode, String errorMessage) {
                            hideLoading();
                            if (errorCode == 1002 || errorCode == 1003 || errorCode == 1025 || errorCode == 1026 || errorCode == 1027) {
                                AuthManager.getInstance().fetchAuthStatus(BGMainActivity.this, null);
                            } else if (errorCode == 1035) {
                                checkUnpaidOrder();
                            } else if (errorCode != 1001 && errorCode != 5) {
                                ToastUtils.show(errorMessage);
                            }
                        }

                        @Override
                        public void onBeanResult(BGBaseBean result) {
                            hideLoading();
                            setPageState(1, result);
                            UseStateReceiver.getInstance().setState(1);
                            UseStateReceiver.getInstance().setInfo(result);
                            BGReserveBean reserveBean = (BGReserveBean) result;
                            addBikeMarker(reserveBean.getBike());
                            findBikeFragment.startCountDown((long) reserveBean.getDeadline() * 1000L, reserveBean.getTimespan());
                            findBikeFragment.setOrderNo(reserveBean.getBike().getNo());
                            loadBikeAddress(reserveBean.getBike().getNo());
                            showBikeRoute(reserveBean.getBike().getNo());
                            Intent intent = new Intent("com.jallelor.bluegogo.findbike.countdown");
                            PendingIntent pendingIntent = PendingIntent.getBroadcast(BGMainActivity.this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                            AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                            alarm.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 720000, pendingIntent);
                        }
                    });
                    showProgress(this, "");
                    ApiRequest.execute(reserveBikeRequest, String.valueOf(hashCode()));
                }
                // falls through
            case 5:
                // Result 1 from the end-ride confirmation ends the ride without force (0).
                if (resultCode == 1) {
                    if (currentBean instanceof BGUseBikeBean) {
                        endUse(0);
                    }
                }
                break;
            case 6:
                // The lock enclosure dialog answers with 2 to end the ride with force (1).
                if (resultCode == 2) {
                    if (currentBean instanceof BGUseBikeBean) {
                        endUse(1);
                    }
                }
                break;
            case 7:
                // Result 1 from the GPS prompt opens the system location settings.
                if (resultCode == 1) {
                    DeviceUtils.openGpsSettings(this);
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back presses always go through handleExit's two-press rule.
        handleExit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_position:
                relocate();
                break;
            case R.id.fl_refresh:
                // A refresh tap is ignored while the spin animation runs, so repeated taps do not
                // stack requests.
                if (refreshIcon.getAnimation() == null || refreshIcon.getAnimation().hasEnded()) {
                    if (MapManager.getInstance().getMapCenter() != null) {
                        refreshBikes(MapManager.getInstance().getMapCenter().getLongitude(), MapManager.getInstance().getMapCenter().getLatitude(), bikeMode);
                    } else {
                        ToastUtils.show("");
                    }
                    if (TextUtils.isEmpty(UserInfoManager.getInstance().getUserInfo().getToken())) {
                        EventTracker.trackEvent("", "");
                    } else {
                        EventTracker.trackEvent("", "");
                    }
                }
                break;
            case R.id.ll_scan:
                if (!TextUtils.isEmpty(UserInfoManager.getInstance().getUserInfo().getToken())) {
                    // Unlocking needs both auth status 1 and deposit status 1. Otherwise the auth
                    // flow runs, and the unlock screen opens only if that flow reports
                    // STATUS_SUCCESS.
                    if (UserInfoManager.getInstance().getUserInfo().getAuthStatus() == 1 && UserInfoManager.getInstance().getUserInfo().getDepositStatus() == 1) {
                        BGMapUnlockActivity.startBare(BGMainActivity.this);
                    } else {
                        AuthManager.getInstance().fetchAuthStatus(this, new AuthManager.StatusCallback() {
                            @Override
                            public void onStatusResult(String status) {
                                if ("STATUS_SUCCESS".equals(status)) {
                                    BGMapUnlockActivity.startBare(BGMainActivity.this);
                                }
                            }
                        });
                    }
                    EventTracker.trackEvent("", "");
                } else {
                    LoginPresenter.getInstance().launchDialog(this);
                    EventTracker.trackEvent("", "");
                }
                break;
            case R.id.fl_use_guide:
                BGWebPageActivity.start(this, NetConfig.clientSecret + "/static/html/bikerule/howToUse.html", "如何使用小蓝单车", true);
                EventTracker.trackEvent("", "");
                break;
            case R.id.tv_finish_help:
                EventTracker.trackEvent("", "");
                BGMapHelpDialogActivity.start(this, 2);
                break;
            case R.id.tv_finish_use:
                EventTracker.trackEvent("", "");
                double cLat = 0.0;
                double cLon = 0.0;
                if (MapManager.getInstance().getCurrentPoint() != null) {
                    cLon = MapManager.getInstance().getCurrentPoint().getLongitude();
                    cLat = MapManager.getInstance().getCurrentPoint().getLatitude();
                }

                // Ending a ride first needs a network connection and a location fix.
                if (!NetworkUtils.isNetworkAvailable(ApplicationCn.getInstance())) {
                    ToastUtils.show(R.string.tv_net_network_connection_failure);
                } else {
                    // A position of 0.0/0.0 stands for no fix, because both coordinates stay at
                    // 0.0 when MapManager has none. That case opens the GPS prompt (code 7);
                    // otherwise a confirmation dialog opens whose result with code 5 leads to
                    // endUse(0).
                    if (cLon == 0.0 && cLat == 0.0) {
                        BGCommonDialogActivity.startDialog(BGMainActivity.this, null, "请在设置中打开GPS定位后重试结束用车", null, "", "", 7);
                    } else {
                        BGCommonDialogActivity.startDialogSmall(BGMainActivity.this, null, "确认已手动落锁并已操作复位密码？", null, "", "", true, 5);
                    }
                }
                break;
            case R.id.iv_ring:
                EventTracker.trackEvent("", "");
                // Ringing works only during a reservation, and the icon stays disabled while the
                // request runs. After success it stays disabled for the minRingInterval config
                // value in seconds while the ring indicator shows; for example, a value of 30
                // re-enables it after 30000 ms.
                if (currentBean instanceof BGReserveBean) {
                    double lat = 0.0;
                    double lon = 0.0;
                    if (MapManager.getInstance().getCurrentPoint() != null) {
                        lon = MapManager.getInstance().getCurrentPoint().getLongitude();
                        lat = MapManager.getInstance().getCurrentPoint().getLatitude();
                    }
                    RingBikeRequest ringBikeRequest = new RingBikeRequest(((BGReserveBean) currentBean).getBike().getNo(), lon, lat);
                    ringBikeRequest.setCallback(new ApiCallback() {
                        @Override
                        public void onError(int errorCode, String errorMessage) {
                            // Any error closes the progress dialog and re-enables the ring icon
                            // straight away.
                            hideLoading();
                            ringIcon.setEnabled(true);
                        }


                        @Override
                        public void onStringMapResult(Map<String, String> result) {
                            hideLoading();
                            showRingLoading(BGMainActivity.this);
                            ringIcon.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    hideLoading();
                                    ringIcon.setEnabled(true);
                                }
                            }, Long.parseLong((String) BillingReceiver.getInstance().getConfigMap("minRingInterval").get("value")) * 1000);
                        }
                    });
                    showProgress(this, "");
                    ringIcon.setEnabled(false);
                    ApiRequest.execute(ringBikeRequest, String.valueOf(hashCode()));
                }
                break;
        }
    }

    /**
     * Asks the server to lock the ridden bike at the user's position. Force 0 is a normal end, and
     * 1 is the forced end chosen after a lock enclosure error. The network and no-fix checks are
     * repeated because this method also runs from onActivityResult.
     */
    private void endUse(int force) {
        double cLat = 0.0;
        double cLon = 0.0;
        if (MapManager.getInstance().getCurrentPoint() != null) {
            cLon = MapManager.getInstance().getCurrentPoint().getLongitude();
            cLat = MapManager.getInstance().getCurrentPoint().getLatitude();
        }

        if (!NetworkUtils.isNetworkAvailable(ApplicationCn.getInstance())) {
            ToastUtils.show(R.string.tv_net_network_connection_failure);
        } else {
            if (cLon == 0.0 && cLat == 0.0) {
                BGCommonDialogActivity.startDialog(BGMainActivity.this, null, "请在设置中打开GPS定位后重试结束用车", null, "", "", 7);
            } else {
                final BGUseBikeBean useBean = (BGUseBikeBean) currentBean;
                LockBikeBriefRequest lockBikeRequest = new LockBikeBriefRequest(useBean.getBike().getNo(), cLon, cLat, force);
                lockBikeRequest.setCallback(new ApiCallback() {
                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        hideLoading();
                        // Error 1011 opens the enclosure dialog; its answer of 2 comes back in
                        // onActivityResult case 6 and retries with force 1. Other errors only
                        // close the progress dialog.
                        if (errorCode == 1011) {
                            BGEnclosureDialogActivity.start(BGMainActivity.this, StringUtils.format(errorMessage, 14), useBean.getBike().getNo().substring(0, 3), "", "", 6);
                        }
                    }

                    @Override
                    public void onBeanResult(BGBaseBean result) {
                        hideLoading();
                        // The page does not change here. The state request makes the use-state
                        // broadcast switch to the next state, for example 6 for an unpaid order.
                        UseStateReceiver.getInstance().requestState();
                    }
                });
                showProgress(BGMainActivity.this, "正在结束用车");
                ApiRequest.execute(lockBikeRequest, String.valueOf(hashCode()));
            }
        }
    }

    /**
     * Handles the position button, and does nothing beyond tracking when there is no fix. In
     * states 0, 3 and 6 it recentres on the user when the map is 30.0 or more away and drops
     * camera mode 1. In other states it also recentres when far, but when already centred it
     * toggles camera mode between 0 and 1 and swaps the icon.
     */
    private void relocate() {
        if (TextUtils.isEmpty(UserInfoManager.getInstance().getUserInfo().getToken())) {
            EventTracker.trackEvent("", "");
        } else {
            EventTracker.trackEvent("", "");
        }
        if (currentState == 1) {
            EventTracker.trackEvent("", "");
        }
        if (currentState == 3 && currentBean instanceof BGUseBikeBean) {
            if (((BGUseBikeBean) currentBean).getBike().getType() == 0) {
                EventTracker.trackEvent("", "");
            } else {
                EventTracker.trackEvent("", "");
            }
        }
        if (MapManager.getInstance().getCurrentPoint() != null) {
            if (currentState != 0 && currentState != 6 && currentState != 3) {
                if (farFromCenter) {
                    MapManager.getInstance().moveCamera(MapManager.getInstance().getCurrentPoint(), true);
                    if (MapManager.getInstance().getCameraMode() == 1) {
                        positionIcon.setImageResource(R.mipmap.map_position_3d);
                    } else if (MapManager.getInstance().getCameraMode() == 0) {
                        positionIcon.setImageResource(R.mipmap.map_position_grey);
                    }
                    // A recentre also closes an open bike card and forgets the route origin and
                    // cached routes, since those routes were measured from the old centre.
                    if (bikeInfoCard.getVisibility() == View.VISIBLE) {
                        bikeInfoCard.setVisibility(View.GONE);
                        centerPinIcon.setVisibility(View.VISIBLE);
                        scanLayout.setVisibility(View.VISIBLE);
                        refreshLayout.setVisibility(View.VISIBLE);
                        routeCache.clear();
                        centerPoint = null;
                        MapManager.getInstance().clearRoutes(true);
                    }
                } else {
                    // Toggling needs the map already on the user (farFromCenter false); the icon
                    // shows 3d for mode 1 and grey for mode 0.
                    if (MapManager.getInstance().getCameraMode() == 0) {
                        MapManager.getInstance().setCameraMode(1);
                        positionIcon.setImageResource(R.mipmap.map_position_3d);
                    } else {
                        MapManager.getInstance().setCameraMode(0);
                        positionIcon.setImageResource(R.mipmap.map_position_grey);
                    }
                }
            } else {
                if (farFromCenter) {
                    MapManager.getInstance().moveCamera(MapManager.getInstance().getCurrentPoint(), true);
                    if (MapManager.getInstance().getCameraMode() == 1) {
                        MapManager.getInstance().setCameraMode(0);
                        positionIcon.setImageResource(R.mipmap.map_position_grey);
                    }
                    if (bikeInfoCard.getVisibility() == View.VISIBLE) {
                        bikeInfoCard.setVisibility(View.GONE);
                        centerPinIcon.setVisibility(View.VISIBLE);
                        scanLayout.setVisibility(View.VISIBLE);
                        refreshLayout.setVisibility(View.VISIBLE);
                        routeCache.clear();
                        centerPoint = null;
                        MapManager.getInstance().clearRoutes(true);
                    }
                }
            }
        }
    }

    /**
     * Fills in the address for a bike number: into the bike card in states 0 and 6, or the
     * find-bike panel in state 1. A cached address shows at once; otherwise the bike's position
     * from bikesByNo is reverse-geocoded, so the bike must be in bikesByNo.
     */
    private void loadBikeAddress(final String id) {
        if (addressCache.get(id) != null) {
            if (currentState == 0 || currentState == 6) {
                bikeInfoFragment.setAddress(addressCache.get(id));
            } else if (currentState == 1) {
                findBikeFragment.setAddress(addressCache.get(id));
            }
        } else {
            // A fresh UUID marks this as the latest geocode. An older reply for a bike tapped
            // earlier then no longer matches and cannot overwrite the shown address.
            geocodeRequestId = UUID.randomUUID().toString();
            MapManager.getInstance().reverseGeocode(geocodeRequestId, new MapManager.GeoPoint(bikesByNo.get(id).getLongitude(), bikesByNo.get(id).getLatitude()), new MapManager.MapListener() {
                @Override
                public void onGeocoded(String requestId, String formattedAddress) {
                    // The reply is cached even when it is stale, so tapping that bike again shows
                    // its address without a new request.
                    addressCache.put(id, formattedAddress);
                    if (requestId.equals(geocodeRequestId)) {
                        if (currentState == 1) {
                            findBikeFragment.setAddress(formattedAddress);
                        } else if (currentState == 0 || currentState == 6) {
                            bikeInfoFragment.setAddress(formattedAddress);
                        }
                    }
                }
            });
        }
    }

    /**
     * Called when a reservation fails with 1035. It fetches the use state and, if the type is 6
     * with order info, stores the order in UseStateReceiver, switches to state 6 and shows the
     * unpaid-order dialog. Any other reply only hides the progress dialog.
     */
    private void checkUnpaidOrder() {
        UseStateRequest useStateRequest = new UseStateRequest();
        useStateRequest.setCallback(new ApiCallback() {
            @Override
            public void onError(int errorCode, String errorMessage) {
                hideLoading();
            }
            @Override
            public void onMapResult(Map<String, ?> result) {
                hideLoading();
                // The type is accepted as any Number, so 6 and 6.0 both match case 6.
                if (result.containsKey("type") && result.get("type") instanceof Number) {
                    switch (((Number) result.get("type")).intValue()) {
                        case 6:
                            if (result.containsKey("info")) {
                                if (result.get("info") != null) {
                                    Gson gson = new Gson();
                                    UseStateReceiver.getInstance().setState(6);
                                    // The info value arrives as a generic map, so it is serialised
                                    // to JSON and parsed back into a BGOrderBean. Two separate
                                    // beans are built: one for UseStateReceiver and one for the
                                    // page.
                                    UseStateReceiver.getInstance().setInfo(gson.fromJson(gson.toJson(result.get("info")), BGOrderBean.class));
                                    setPageState(6, gson.fromJson(gson.toJson(result.get("info")), BGOrderBean.class));
                                    BGCommonDialogActivity.startDialog(BGMainActivity.this, null, "您有未支付订单，支付完成后才能继续使用", null, "", "", 2);
                                }
                            }
                            break;
                    }
                }
            }
        });
        showProgress(this, "正在加载订单");
        ApiRequest.request(useStateRequest);
    }

    /**
     * Shows the count box, or hides it only if it is not already gone.
     */
    private void setBikeCountVisible(boolean isVisible) {
        if (isVisible) {
            bikeCountLayout.setVisibility(View.VISIBLE);
        } else {
            if (bikeCountLayout.getVisibility() != View.GONE) {
                bikeCountLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Runs the update check at most once per screen instance, and only while the shared use state
     * is 0. Otherwise the next onStart or use-state broadcast tries again.
     */
    private void checkUpdateOnce() {
        if (!updateChecked) {
          if (UseStateReceiver.getInstance().getState() == 0) {
            updateChecked = true;
            UpdateChecker updateChecker = new UpdateChecker(this, false);
            updateChecker.checkUpdate();
          }
        }
    }

    /**
     * Fetches the city's activity ad through AdManager using the current city code. Automatic
     * calls (showResult false) run only in states 0 and 6, while the title button passes true so
     * the fetch runs in any state.
     */
    private void loadAd(final boolean showResult) {
        if (showResult || currentState == 0 || currentState == 6) {
            final AdManager adManager = new AdManager();
            adManager.fetchActivity(new AdManager.AdCallback() {
                @Override
                public void onAdResult(final BGAdInfoBean bean) {
                    // The result is handled on the UI thread before any view is touched.
                    // hideLoading closes the title button's progress dialog, and an empty result
                    // toasts only for that manual request.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                            if (bean == null) {
                                if (showResult) {
                                    ToastUtils.show(R.string.toast_activity_null);
                                }
                            } else {
                                BGAdDialogActivity.start(BGMainActivity.this, bean);
                            }
                        }
                    });
                }
            }, MapManager.getInstance().getCityCode(), showResult);
        }
    }

    /**
     * Fetches which bike kinds the current city offers and sets bikeMode from the answer. It needs
     * a city code and is skipped while another fetch is pending.
     */
    private void loadBikeTypes() {
        if (!TextUtils.isEmpty(MapManager.getInstance().getCityCode()) && !bikeTypeLoading) {
            BikesTypeRequest bikesTypeRequest = new BikesTypeRequest(MapManager.getInstance().getCityCode());
            bikesTypeRequest.setCallback(new ApiCallback() {
                @Override
                public void onError(int errorCode, String errorMessage) {
                    super.onError(errorCode, errorMessage);
                    bikeTypeLoading = false;
                    bikeTypeLoaded = false;
                }

                @Override
                public void onMapResult(Map<String, ?> result) {
                    super.onMapResult(result);
                    bikeTypeLoading = false;
                    try {
                        if (result != null) {
                            // bikeType is read as any Number, so a JSON 3.0 still selects case 3.
                            int bikeType = ((Number) result.get("bikeType")).intValue();
                            switch (bikeType) {
                                // Type 0 switches to MODE_NONE; if markers are drawn, they are
                                // removed and the fixed tip replaces them.
                                case 0:
                                    bikeMode = MODE_NONE;
                                    if (bikesByNo.size() > 0) {
                                        bikesByNo.clear();
                                        MapManager.getInstance().clearMarkers();
                                        centerTipText.setText("附近暂未发现车辆");
                                        centerTipText.setTextColor(getResources().getColor(R.color.cmbkb_sbc_snippet_text));
                                        centerTipLayout.setVisibility(View.VISIBLE);
                                        centerTipLayout.setOnClickListener(null);
                                    }
                                    break;
                                case 1:
                                    // Type 1 shows the intelligent/simple switch and leaves
                                    // bikeMode as it is.
                                    setupBikeTypeSwitch();
                                    break;
                                case 3:
                                    // Type 3 switches to simple mode and loads the count around
                                    // the point saved by the location listener.
                                    bikeMode = MODE_SIMPLE;
                                    refreshBikes(lastLongitude, lastLatitude, bikeMode);
                                    break;
                            }
                            // Any non-null result, even an unknown type, marks the types as
                            // loaded, so location updates stop asking.
                            bikeTypeLoaded = true;
                        }
                    } catch (Exception e) {
                        // A malformed result, such as a missing bikeType, resets both flags so the
                        // next location fix in a browsing state retries.
                        e.printStackTrace();
                        bikeTypeLoading = false;
                        bikeTypeLoaded = false;
                    }
                }
            });
            // Set before sending, so a second location update while this request is pending does
            // not send another.
            bikeTypeLoading = true;
            ApiRequest.request(bikesTypeRequest);
        }
    }

    /**
     * Replaces all markers with a single one for the given bike, used for the reserved bike.
     * bikesByNo is left holding only this bike, which loadBikeAddress and showBikeRoute read, so
     * this must run before them.
     */
    private void addBikeMarker(BGBikeBean bikeBean) {
        bikesByNo.clear();
        MapManager.getInstance().clearMarkers();
        MapManager.MarkerData markerData = new MapManager.MarkerData();
        markerData.setId(bikeBean.getNo());
        Bitmap loaded = null;
        Bitmap selected = null;
        BGBillingModelBean billingModel = BillingReceiver.getInstance().getBillingModel(String.valueOf(bikeBean.getBillingId()));
        if (billingModel != null) {
            loaded = billingModel.getLoadedImg();
            selected = billingModel.getSelectedImg();
        }
        // When the bike belongs to an activity in activityMap, the activity's images override the
        // billing model's; with neither, both bitmaps stay null.
        if (bikeBean.getActivityId() != 0 && activityMap.containsKey(String.valueOf(bikeBean.getActivityId()))) {
            loaded = activityMap.get(String.valueOf(bikeBean.getActivityId())).getLoadedImg();
            selected = activityMap.get(String.valueOf(bikeBean.getActivityId())).getSelectedImg();
        }
        markerData.setHighlightBitmap(loaded);
        markerData.setIconBitmap(selected);
        markerData.setPosition(new MapManager.GeoPoint(bikeBean.getLongitude(), bikeBean.getLatitude()));
        MapManager.getInstance().addMarker(markerData, bikeMarkerListener);
        bikesByNo.put(bikeBean.getNo(), bikeBean);
    }

    /**
     * Brings the map markers in line with a new bike list without redrawing unchanged ones. A bike
     * is unchanged when bikesByNo has it with the same billing id; it is dropped from bikesByNo
     * and its marker stays. Markers for what remains in bikesByNo are removed, new markers are
     * added, and bikesByNo is rebuilt. Example: with old A, B, C and new B, D plus C with a
     * changed billing id, B stays, A and C lose their markers, and C and D are added.
     */
    private void updateBikeMarkers(List<BGBikeBean> bikes) {
        ArrayList<MapManager.MarkerData> markers = new ArrayList<MapManager.MarkerData>();
        for (BGBikeBean bike : bikes) {
            if (!bikesByNo.containsKey(bike.getNo()) || bikesByNo.get(bike.getNo()).getBillingId() != bike.getBillingId()) {
                MapManager.MarkerData markerData = new MapManager.MarkerData();
                markerData.setId(bike.getNo());
                int billingModelId = bike.getBillingId();
                Bitmap loaded = null;
                Bitmap selected = null;
                BGBillingModelBean billingModel = BillingReceiver.getInstance().getBillingModel(String.valueOf(billingModelId));
                if (billingModel != null) {
                    loaded = billingModel.getLoadedImg();
                    selected = billingModel.getSelectedImg();
                }
                if (bike.getActivityId() != 0 && activityMap.containsKey(String.valueOf(bike.getActivityId()))) {
                    loaded = activityMap.get(String.valueOf(bike.getActivityId())).getLoadedImg();
                    selected = activityMap.get(String.valueOf(bike.getActivityId())).getSelectedImg();
                }
                // Marker priority is the billing model id.
                markerData.setPriority(billingModelId);
                markerData.setHighlightBitmap(loaded);
                markerData.setIconBitmap(selected);
                markerData.setPosition(new MapManager.GeoPoint(bike.getLongitude(), bike.getLatitude()));
                markers.add(markerData);
            } else {
                bikesByNo.remove(bike.getNo());
            }
        }
        // Whatever remains in the map is no longer nearby
        for (String bikeNo : bikesByNo.keySet()) {
            // Removal runs before addMarkers: a bike whose billing changed keeps its number as the
            // marker id, so its old marker must be gone before the new one is added.
            MapManager.getInstance().removeMarker(bikeNo);
        }
        MapManager.getInstance().addMarkers(markers, bikeMarkerListener);
        // Rebuilt from the full list, so unchanged bikes removed above are back and the map
        // matches what is drawn.
        bikesByNo.clear();
        for (BGBikeBean bike : bikes) {
            bikesByNo.put(bike.getNo(), bike);
        }
        // Ends the refresh the same way as a successful count: the spin continues 300 ms, the
        // button hides, and message 1 shows it again after 3000 ms.
        if (!refreshLayout.isEnabled()) {
            refreshLayout.setEnabled(true);
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshIcon.clearAnimation();
                    refreshLayout.setVisibility(View.INVISIBLE);
                    uiHandler.removeMessages(1);
                    uiHandler.sendEmptyMessageDelayed(1, 3000);
                }
            }, 300);
        }
    }

    /**
     * Marker refresh for intelligent mode. It cancels any pending count request, sends the point
     * with the ids of all known activities, and on success merges the returned activities and
     * updates the markers.
     */
    private void loadBikeList(double lon, double lat) {
        if (!TextUtils.isEmpty(bikeCountRequestTag)) {
            ApiRequest.cancelRequest(bikeCountRequestTag);
        }
        // Ids are joined with commas in activityMap's access order; for example, keys 12 then 7
        // give 12,7. Iterating the keys does not change that order.
        String bikeActivities = "";
        if (!activityMap.isEmpty()) {
            for (String key : activityMap.keySet()) {
                if (TextUtils.isEmpty(bikeActivities)) {
                    bikeActivities += key;
                } else {
                    bikeActivities += ("," + key);
                }
            }
        }
        NearbyBikesRequest nearbyBikesRequest = new NearbyBikesRequest(lon, lat, bikeActivities);
        nearbyBikesRequest.setCallback(new ApiCallback() {

            @Override
            public void onError(int errorCode, String errorMessage) {
                // A failure while browsing closes the bike card, removes every marker and turns
                // the blue tip into a retry in intelligent mode. In other states only the running
                // refresh ends.
                if (currentState == 0 || currentState == 6) {
                    if (bikeInfoCard.getVisibility() == View.VISIBLE) {
                        bikeInfoCard.setVisibility(View.GONE);
                        centerPinIcon.setVisibility(View.VISIBLE);
                        scanLayout.setVisibility(View.VISIBLE);
                        refreshLayout.setVisibility(View.VISIBLE);
                        routeCache.clear();
                        centerPoint = null;
                        MapManager.getInstance().clearRoutes(true);
                    }
                    bikesByNo.clear();
                    MapManager.getInstance().clearMarkers();
                    centerTipText.setText("");
                    centerTipLayout.setVisibility(View.VISIBLE);
                    centerTipText.setTextColor(getResources().getColor(R.color.common_blue_0090FF));
                    centerTipLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (MapManager.getInstance().getMapCenter() != null) {
                                refreshBikes(MapManager.getInstance().getMapCenter().getLongitude(), MapManager.getInstance().getMapCenter().getLatitude(), MODE_INTELLIGENT);
                            }
                        }
                    });
                }
                if (!refreshLayout.isEnabled()) {
                    refreshIcon.clearAnimation();
                    refreshLayout.setEnabled(true);
                }
            }

            @Override
            public void onBeanResultWithMeta(BGBaseBean result, Map<String, ?> meta) {
                // If the city switched to MODE_NONE while the request was pending, the bike list
                // is ignored and the fixed tip shows.
                if (bikeMode != MODE_NONE) {
                    if (meta.containsKey("activities")) {
                        // Each returned activity is put into activityMap under its id, replacing
                        // any older bean and moving it to the most recently used end.
                        for (BGActivityBean activityBean : (List<BGActivityBean>) meta.get("activities")) {
                            activityMap.put(String.valueOf(activityBean.getId()), activityBean);
                        }
                    }
                    if (((BGBikeListBean) result).getBikes().size() == 0) {
                        centerTipText.setText("附近暂未发现车辆");
                        centerTipText.setTextColor(getResources().getColor(R.color.cmbkb_sbc_snippet_text));
                        centerTipLayout.setVisibility(View.VISIBLE);
                        centerTipLayout.setOnClickListener(null);
                    } else {
                        centerTipLayout.setVisibility(View.INVISIBLE);
                    }
                    // updateBikeMarkers also ends the refresh animation on this path.
                    updateBikeMarkers(((BGBikeListBean) result).getBikes());
                } else {
                    centerTipText.setText("附近暂未发现车辆");
                    centerTipText.setTextColor(getResources().getColor(R.color.cmbkb_sbc_snippet_text));
                    centerTipLayout.setVisibility(View.VISIBLE);
                    centerTipLayout.setOnClickListener(null);
                    if (!refreshLayout.isEnabled()) {
                        refreshIcon.clearAnimation();
                        refreshLayout.setEnabled(true);
                    }
                }
            }
        });
        // Cancels the previous list request and keeps this tag, so the next refresh of either mode
        // can cancel it.
        ApiRequest.cancelRequest(nearbyRequestTag);
        nearbyRequestTag = ApiRequest.request(nearbyBikesRequest);
    }

    /**
     * Draws the walking route from a fixed origin to a bike and shows its distance and time, in
     * the card for states 0 and 6 or the find-bike panel for state 1. The origin, centerPoint, is
     * taken once from the map centre, or else the user's position, and kept until it is reset, so
     * panning does not move the route's start. With neither point available, nothing is drawn.
     */
    private void showBikeRoute(String id) {
        // Existing routes are cleared first, so at most the one requested here remains.
        MapManager.getInstance().clearRoutes(true);
        if (centerPoint == null) {
            if (MapManager.getInstance().getMapCenter() != null) {
                centerPoint = MapManager.getInstance().getMapCenter();
            } else if (MapManager.getInstance().getCurrentPoint() != null) {
                centerPoint = MapManager.getInstance().getCurrentPoint();
            } else {
                return;
            }
        }
        // Routes are cached under origin and bike coordinates joined with underscores; for
        // example, origin 31.2/121.4 and bike 31.21/121.41 give 31.2_121.4_31.21_121.41.
        final String key = centerPoint.getLatitude() + "_" + centerPoint.getLongitude() + "_" + bikesByNo.get(id).getLatitude() + "_" + bikesByNo.get(id).getLongitude();
        if (routeCache.get(key) != null) {
            if (currentState == 0 || currentState == 6) {
                bikeInfoFragment.showDistanceAndTime(routeCache.get(key));
            } else if (currentState == 1) {
                findBikeFragment.showRouteInfo(routeCache.get(key));
            }
            // The centre pin is hidden whenever a route is drawn; dismissBikeInfo and the state
            // layouts show it again.
            centerPinIcon.setVisibility(View.INVISIBLE);
            MapManager.getInstance().drawTrack(routeCache.get(key).getSteps(), true);
        } else {
            routeRequestId = UUID.randomUUID().toString();
            MapManager.getInstance().searchWalkRoute(routeRequestId, centerPoint, new MapManager.GeoPoint(bikesByNo.get(id).getLongitude(), bikesByNo.get(id).getLatitude()), new MapManager.MapListener() {
                @Override
                public void onRouteFound(String requestId, MapManager.WalkRoute route) {
                    // The route is cached even when stale, but drawn only if it answers the latest
                    // request, which newer taps and dismissBikeInfo replace.
                    routeCache.put(key, route);
                    if (requestId.equals(routeRequestId)) {
                        if (currentState == 0 || currentState == 6) {
                            bikeInfoFragment.showDistanceAndTime(route);
                        } else if (currentState == 1) {
                            findBikeFragment.showRouteInfo(route);
                        }
                        centerPinIcon.setVisibility(View.INVISIBLE);
                        MapManager.getInstance().drawTrack(route.getSteps(), true);
                    }
                }
            });
        }
    }

    /**
     * Shown when the city offers both bike kinds: it makes the radio group visible, bolds the
     * selected option, and reloads bikes around the last centre whenever the choice changes.
     */
    private void setupBikeTypeSwitch() {
        bikeTypeGroup.setVisibility(View.VISIBLE);
        intelligentBikeButton.getPaint().setFakeBoldText(true);
        bikeTypeShown = true;
        bikeTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The tip is hidden at once, and the refresh below shows it again with the new
                // result.
                centerTipLayout.setVisibility(View.INVISIBLE);
                switch (group.getCheckedRadioButtonId()) {
                    case R.id.rb_intelligent_bike:
                        bikeMode = MODE_INTELLIGENT;
                        setBikeCountVisible(false);
                        intelligentBikeButton.getPaint().setFakeBoldText(true);
                        simpleBikeButton.getPaint().setFakeBoldText(false);
                        refreshBikes(lastLongitude, lastLatitude, MODE_INTELLIGENT);
                        if (!TextUtils.isEmpty(UserInfoManager.getInstance().getUserInfo().getToken())) {
                            EventTracker.trackEvent("", "");
                        } else {
                            EventTracker.trackEvent("", "");
                        }
                        break;
                    case R.id.rb_simple_bike:
                        intelligentBikeButton.getPaint().setFakeBoldText(false);
                        simpleBikeButton.getPaint().setFakeBoldText(true);
                        bikeMode = MODE_SIMPLE;
                        // Simple mode shows only a count, so every marker and any open card are
                        // removed before the count loads.
                        bikesByNo.clear();
                        MapManager.getInstance().clearMarkers();
                        dismissBikeInfo();
                        refreshBikes(lastLongitude, lastLatitude, MODE_SIMPLE);
                        if (!TextUtils.isEmpty(UserInfoManager.getInstance().getUserInfo().getToken())) {
                            EventTracker.trackEvent("", "");
                        } else {
                            EventTracker.trackEvent("", "");
                        }
                        break;
                    // Any other checked id falls back to intelligent mode.
                    default:
                        setBikeCountVisible(false);
                        intelligentBikeButton.getPaint().setFakeBoldText(true);
                        simpleBikeButton.getPaint().setFakeBoldText(false);
                        bikeMode = MODE_INTELLIGENT;
                        refreshBikes(lastLongitude, lastLatitude, MODE_INTELLIGENT);
                        break;
                }
            }
        });
    }

    /**
     * Closes the bike card. routeRequestId is replaced even when no card is open, so a route
     * search still pending is not drawn afterwards.
     */
    private void dismissBikeInfo() {
        routeRequestId = "";
        if (bikeInfoCard.getVisibility() == View.VISIBLE) {
            bikeInfoCard.setVisibility(View.GONE);
            centerPinIcon.setVisibility(View.VISIBLE);
            scanLayout.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.VISIBLE);
            routeCache.clear();
            // The camera returns to the route origin, where the map was centred when the route was
            // requested, before centerPoint is cleared.
            MapManager.getInstance().moveCameraTo(centerPoint);
            centerPoint = null;
            MapManager.getInstance().clearRoutes(true);
        }
    }

    /**
     * Publishes the instance, restores saved activities, initialises the map, builds the views and
     * listeners, and registers the login receiver. Acting on the launch intent comes last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BGMainActivity.savedBundle = savedInstanceState;
        BGMainActivity.instance = this;
        prefs = getSharedPreferences(activitiesPrefKey, Context.MODE_PRIVATE);
        // Every stored value is a JSON BGActivityBean written by handleExit, and each is keyed
        // again by its own id.
        Map<String, ?> keys = prefs.getAll();
        for (String key : keys.keySet()) {
            Gson gson = new Gson();
            BGActivityBean activityBean = gson.fromJson((String) keys.get(key), BGActivityBean.class);
            activityMap.put(String.valueOf(activityBean.getId()), activityBean);
        }
        // The map is initialised with mapListener before initViews attaches its view into the
        // container.
        MapManager.getInstance().initMap(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT), 0, mapListener);
        initViews();
        bindListeners();
        // A single receiver instance is registered for both the login and logout actions and tells
        // them apart by action.
        loginReceiver = new LoginStateReceiver();
        IntentFilter intentFilter = new IntentFilter("com.jallelor.bluegogo.loginsuccess");
        LocalBroadcastManager.getInstance(this).registerReceiver(loginReceiver, intentFilter);
        IntentFilter logoutIntentFilter = new IntentFilter("com.jallelor.bluegogo.logout");
        LocalBroadcastManager.getInstance(this).registerReceiver(loginReceiver, logoutIntentFilter);
        if ("pp".equals("defaultFlavor")) {
            locationReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            relocate();
                        }
                    }, 2000);
                }
            };
            IntentFilter filter = new IntentFilter("action_change_location");
            LocalBroadcastManager.getInstance(this).registerReceiver(locationReceiver, filter);
        }
        // Runs last, because SHOW_UNLOCK_WINDOW needs the useBikeFragment created in initViews.
        handleIntent(getIntent());
    }

    /**
     * Must run after initViews, which creates the views, popups and fragments wired here. Clicks
     * on these views arrive in onClick, which switches on their ids.
     */
    private void bindListeners() {
        drawerLayout.addDrawerListener(this);
        titleBar.setOnTitleItemActionListener(this);
        moreMenu.setListener(this);
        helpMenu.setListener(this);
        centerTipLayout.setOnClickListener(this);
        refreshLayout.setOnClickListener(this);
        positionIcon.setOnClickListener(this);
        scanLayout.setOnClickListener(this);
        finishHelpText.setOnClickListener(this);
        finishUseText.setOnClickListener(this);
        ringIcon.setOnClickListener(this);
        useGuideLayer.setOnClickListener(this);
        bikeInfoFragment.setListener(this);
        findBikeFragment.setListener(this);
        leftMenuFragment.setListener(this);
    }

    /**
     * Inflates the layout, looks up every view, attaches the map view and adds the four fragments;
     * the fields set here are used by the rest of the class.
     */
    private void initViews() {
        setContentView(R.layout.activity_main);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The drawer starts locked closed; onDrawerOpened and onDrawerClosed then toggle the lock.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        titleBar = (BGTitleBar) findViewById(R.id.title_bar);
        moreMenu = new MainPopup(this);
        helpMenu = new FindBikePopup(this);
        mapContainer = (FrameLayout) findViewById(R.id.mapview_container);
        MapManager.getInstance().attachMapView(mapContainer, 0);
        centerTipText = (TextView)findViewById(R.id.tv_center_tip);
        centerPinIcon = (ImageView) findViewById(R.id.iv_center_pin);
        refreshLayout = (FrameLayout) findViewById(R.id.fl_refresh);
        refreshIcon = (ImageView) findViewById(R.id.iv_refresh);
        positionIcon = (ImageView) findViewById(R.id.iv_position);
        scanLayout = (LinearLayout) findViewById(R.id.ll_scan);
        finishHelpText = (TextView) findViewById(R.id.tv_finish_help);
        finishUseText = (TextView) findViewById(R.id.tv_finish_use);
        ringIcon = (ImageView) findViewById(R.id.iv_ring);
        useGuideLayer = (FrameLayout) findViewById(R.id.fl_use_guide);
        bikeTypeGroup = (RadioGroup) findViewById(R.id.rg_bikes_type);
        centerTipLayout = (RelativeLayout) findViewById(R.id.rl_center_tip);
        bikeCountLayout = (LinearLayout) findViewById(R.id.ll_bike_count);
        bikeCountText = (TextView) findViewById(R.id.tv_bike_count);
        intelligentBikeButton = (RadioButton) findViewById(R.id.rb_intelligent_bike);
        simpleBikeButton = (RadioButton) findViewById(R.id.rb_simple_bike);
        bikeInfoCard = (CardView) findViewById(R.id.bikeinfo_fragment_container);
        findBikeContainer = (FrameLayout) findViewById(R.id.findbike_fragment_container);
        useBikeContainer = (FrameLayout) findViewById(R.id.usebike_fragment_container);
        leftMenuFragment = new UserCenterFragment();
        bikeInfoFragment = new BikeInfoFragment();
        findBikeFragment = new FindBikeFragment();
        useBikeFragment = new UseBikeFragment();
        // Each fragment goes into its container through its own replace transaction.
        getFragmentManager().beginTransaction().replace(R.id.left_fragment_container, leftMenuFragment).commit();
        getFragmentManager().beginTransaction().replace(R.id.bikeinfo_fragment_container, bikeInfoFragment).commit();
        getFragmentManager().beginTransaction().replace(R.id.findbike_fragment_container, findBikeFragment).commit();
        getFragmentManager().beginTransaction().replace(R.id.usebike_fragment_container, useBikeFragment).commit();
        centerPinAnim = AnimationUtils.loadAnimation(this, R.anim.map_center_pin_anim);
        refreshAnim = AnimationUtils.loadAnimation(this, R.anim.main_location_refresh);
        // The use-guide overlay shows only to users without a token, and LoginStateReceiver keeps
        // it in step afterwards.
        if (!TextUtils.isEmpty(UserInfoManager.getInstance().getUserInfo().getToken())) {
            useGuideLayer.setVisibility(View.GONE);
        } else {
            useGuideLayer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Unregisters the receivers, drops pending handler work and destroys the map, then ends the
     * whole process.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if ("pp".equals("defaultFlavor") && locationReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(locationReceiver);
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(loginReceiver);
        uiHandler.removeCallbacksAndMessages(null);
        MapManager.getInstance().onMapDestroy();
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    /**
     * Stores the new intent so that getIntent in the location listener sees its bikeNo and
     * channel, then handles its showWindow extra.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MapManager.getInstance().onMapPause();
    }

    /**
     * Resumes the map. When openDrawerOnResume is set, the left drawer is closed without animation
     * and the flag is cleared.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MapManager.getInstance().onMapResume();
        if (openDrawerOnResume) {
            drawerLayout.closeDrawer(Gravity.LEFT, false);
            openDrawerOnResume = false;
        }
    }

    /**
     * Lets MapManager save the map state into the outgoing bundle.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        MapManager.getInstance().onSaveMapState(outState);
    }

    /**
     * Registers the connectivity and use-state receivers only while the screen is visible. Reading
     * UseStateReceiver directly here catches up on any state broadcast missed while stopped.
     */
    @Override
    protected void onStart() {
        super.onStart();
        LocalBroadcastManager.getInstance(this).registerReceiver(connectivityReceiver, new IntentFilter("com.jallelor.bluegogo.connectivity.connect"));
        LocalBroadcastManager.getInstance(this).registerReceiver(useStateReceiver, new IntentFilter("com.jallelor.bluegogo.businessservice.usestate"));
        setPageState(UseStateReceiver.getInstance().getState(), UseStateReceiver.getInstance().getInfo());
        checkUpdateOnce();
    }

    /**
     * Unregisters the two receivers registered in onStart, so no refresh or page switch runs while
     * the screen is hidden.
     */
    @Override
    protected void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(useStateReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(connectivityReceiver);
    }

    /**
     * When connectivity returns while browsing with no card open, bikes reload around the map
     * centre.
     */
    private class ConnectivityReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (currentState == 0 || currentState == 6) {
                if (bikeInfoCard.getVisibility() != View.VISIBLE) {
                    if (MapManager.getInstance().getMapCenter() != null) {
                        refreshBikes(MapManager.getInstance().getMapCenter().getLongitude(), MapManager.getInstance().getMapCenter().getLatitude(), bikeMode);
                    }
                }
            }
        }
    }

    /**
     * Hides the use-guide overlay on login and shows it again on logout.
     */
    private class LoginStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.jallelor.bluegogo.loginsuccess")) {
                useGuideLayer.setVisibility(View.GONE);
            } else if (intent.getAction().equals("com.jallelor.bluegogo.logout")) {
                useGuideLayer.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Each use-state broadcast re-reads the state and bean from UseStateReceiver and applies them,
     * then retries the once-only update check.
     */
    private class StateChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            setPageState(UseStateReceiver.getInstance().getState(), UseStateReceiver.getInstance().getInfo());
            checkUpdateOnce();
        }
    }
}
