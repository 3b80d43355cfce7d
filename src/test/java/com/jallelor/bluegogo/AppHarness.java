package com.jallelor.bluegogo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.android.volley.Request;
import com.facebook.soloader.SoLoader;
import com.jallelor.bluegogo.activity.BGMainActivity;
import com.jallelor.bluegogo.businessservice.ad.AdManager;
import com.jallelor.bluegogo.businessservice.authenticate.AuthManager;
import com.jallelor.bluegogo.businessservice.login.LoginPresenter;
import com.jallelor.bluegogo.businessservice.map.MapManager;
import com.jallelor.bluegogo.libcommon.bean.BGUserInfoBean;
import com.jallelor.bluegogo.libcommon.billing.BillingReceiver;
import com.jallelor.bluegogo.libcommon.business.user.UserInfoManager;
import com.jallelor.bluegogo.libcommon.business.usestate.UseStateReceiver;
import com.jallelor.bluegogo.libcommon.config.NetConfig;
import com.jallelor.bluegogo.libcommon.network.request.RequestManager;
import com.jallelor.bluegogo.libcommon.utils.PrefsUtil;
import com.jallelor.bluegogo.libcommon.request.MqttManager;
import com.jallelor.bluegogo.stubserver.Store;
import com.jallelor.bluegogo.stubserver.StubServer;

import org.eclipse.paho.android.service.MqttService;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * Runs the app in Robolectric against the stand-in back end: starts the server, lets the
 * application start, points NetConfig at the server and launches activities the way the system
 * does. Test classes using it carry @LazyApplication(LazyLoad.ON) and call start() first.
 */
public class AppHarness {

    public static StubServer server;

    private static int users;

    /** The activities launch() started, in their order. */
    private static final Map<Activity, ActivityController<? extends Activity>> controllers = new LinkedHashMap<>();

    /**
     * The application's own start sends its first requests to the addresses it names, which this
     * machine can't reach; once NetConfig points here, the background broadcast makes the config
     * load again, as it does whenever the app goes to the background. The Paho client's
     * MqttService is registered for binding, as the system binds a declared service.
     */
    public static StubServer start() throws Exception {
        SoLoader.setInTestMode();
        // A new back end for each test, fresh from its seed, and a new MQTT client for its broker,
        // as a new process would make.
        if (server != null) {
            // Stopping takes a couple of seconds (the HTTP server and the broker wind down), so the
            // last test's back end goes down beside this one.
            new Thread(server::stop).start();
        }
        server = new StubServer().start();
        controllers.clear();
        // The app's singletons outlive a test in the sandbox, where a new process would start them
        // anew: the application makes its managers again (signed out, state unknown, config
        // loading), no login dialog is open, and receivers of the last test's application and
        // activities hear no broadcast of this one. Cleared before the application is created.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        ReflectionHelpers.setStaticField(UserInfoManager.class, "instance", null);
        ReflectionHelpers.setStaticField(BillingReceiver.class, "instance", null);
        ReflectionHelpers.setStaticField(AuthManager.class, "instance", null);
        LoginPresenter.instance = null;
        Application app = RuntimeEnvironment.getApplication();
        // MqttManager's class reads the application as it loads.
        ReflectionHelpers.setStaticField(MqttManager.class, "instance", null);
        // The stored user of the last test belongs to its back end. Today's activity pop-up was
        // seen already: only the title button fetches it.
        UserInfoManager.getInstance().clearUserInfo();
        PrefsUtil.putLong(app, "activity_time", System.currentTimeMillis());
        // Fresco keeps fetched images in native memory, which Robolectric lacks (a fetch never
        // ends); Java buffers let the image pipeline fetch for real.
        Fresco.initialize(app, ImagePipelineConfig.newBuilder(app).setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY).build());
        // The main screen's and the ad manager's flags of requests in flight are cleared too (a
        // reply the last test did not wait for never comes), showing smart bikes.
        ReflectionHelpers.setStaticField(BGMainActivity.class, "bikeTypeLoading", false);
        ReflectionHelpers.setStaticField(AdManager.class, "prefetching", false);
        ReflectionHelpers.setStaticField(AdManager.class, "activityChecked", false);
        BGMainActivity.bikeMode = BGMainActivity.MODE_INTELLIGENT;
        NetConfig.clientSecret = server.getBaseUrl();
        NetConfig.clientVersion = "/action";
        NetConfig.clientId = server.getMqttUri();
        Intent mqttIntent = new Intent(app, MqttService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(mqttIntent.getComponent(),
                Robolectric.buildService(MqttService.class, mqttIntent).create().get().onBind(mqttIntent));
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("com.jallelor.bluegogo.application.background"));
        await(() -> !BillingReceiver.getInstance().getConfigMap("uploadUsingLocationInterval").isEmpty());
        // The use state the last test left is asked for again: signed out, there is none.
        UseStateReceiver.getInstance().requestState();
        awaitAnswers();
        await(() -> UseStateReceiver.getInstance().getState() == 0);
        freshMap();
        return server;
    }

    /**
     * Adds a user to the stand-in and signs the app in as that user, as a login does: the token is
     * stored and the user's info fetched.
     */
    public static Store.User signIn() throws Exception {
        Store.User user = server.getStore().addUser(String.format("139%08d", ++users), "secret1");
        BGUserInfoBean signedIn = new BGUserInfoBean();
        signedIn.setToken(user.token);
        UserInfoManager.getInstance().updateUserInfo(signedIn);
        UserInfoManager.getInstance().refresh();
        await(() -> user.mobile.equals(UserInfoManager.getInstance().getUserInfo().getMobile()));
        return user;
    }

    /** Idles the main looper (and lets its clock run) until the condition holds. */
    public static void await(Callable<Boolean> condition) throws Exception {
        await(condition, 15000);
    }

    /** The same, for up to the given milliseconds of real time (for a screen's own timer). */
    public static void await(Callable<Boolean> condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    /** Starts the activity an intent names and brings it to the resumed state. */
    public static <T extends Activity> T launch(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.put(controller.get(), controller);
        return (T) controller.get();
    }

    /**
     * Pauses and stops a launched activity, as the system does once a screen it started covers it
     * (call it after launching that screen).
     */
    public static void cover(Activity activity) {
        controllers.get(activity).pause().stop();
    }

    /** Recreates a launched activity with its saved state, as the system does when the screen turns. */
    public static <T extends Activity> T recreate(Activity activity) {
        ActivityController<? extends Activity> controller = controllers.remove(activity).recreate();
        controllers.put(controller.get(), controller);
        return (T) controller.get();
    }

    /** Destroys a launched activity that finished, as the system does once it leaves the screen. */
    public static void destroy(Activity activity) {
        controllers.get(activity).pause().stop().destroy();
    }

    /**
     * Brings a covered activity to the front again, as the system does when an intent reaches a
     * running singleTask activity: the screens launched after it are destroyed, and it gets the
     * intent and is restarted and resumed.
     */
    public static void bringBack(Activity activity, Intent intent) {
        boolean above = false;
        for (Map.Entry<Activity, ActivityController<? extends Activity>> entry : new ArrayList<>(controllers.entrySet())) {
            if (above && !entry.getKey().isDestroyed()) {
                entry.getValue().pause().stop().destroy();
            }
            above |= entry.getKey() == activity;
        }
        controllers.get(activity).newIntent(intent).restart().resume();
    }

    /**
     * Idles the main looper until the app's requests in flight are answered and handled (the last
     * test's, cancelled, aside): an answer that comes in late would undo a later change.
     */
    public static void awaitAnswers() throws Exception {
        Set<Request<?>> inFlight = ReflectionHelpers.getField(ReflectionHelpers.getField(RequestManager.getInstance(), "requestQueue"), "mCurrentRequests");
        await(() -> {
            synchronized (inFlight) {
                return inFlight.stream().allMatch(Request::isCanceled);
            }
        });
    }

    /** Launches the manifest's launcher activity as the system does and follows it to the activity it hands over to. */
    public static <T extends Activity> T launchApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity splash = launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        return launch(next[0]);
    }

    /**
     * Gives the app a new MapManager, as a new process would. The singleton otherwise keeps an
     * earlier test's map view with its markers, selection and first fix, which the app never meets:
     * its main screen ends the process when destroyed. The old manager stops locating.
     */
    private static void freshMap() {
        MapManager.getInstance().pauseLocating();
        ReflectionHelpers.setStaticField(MapManager.class, "instance", ReflectionHelpers.callConstructor(MapManager.class));
    }

    public static <T extends View> List<T> findViews(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(findViews(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }
}
