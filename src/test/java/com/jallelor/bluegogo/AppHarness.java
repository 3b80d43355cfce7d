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

import com.facebook.soloader.SoLoader;
import com.jallelor.bluegogo.libcommon.bean.BGUserInfoBean;
import com.jallelor.bluegogo.libcommon.billing.BillingReceiver;
import com.jallelor.bluegogo.libcommon.business.user.UserInfoManager;
import com.jallelor.bluegogo.libcommon.config.NetConfig;
import com.jallelor.bluegogo.stubserver.Store;
import com.jallelor.bluegogo.stubserver.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Runs the app in Robolectric against the stand-in back end: starts the server, lets the
 * application start, points NetConfig at the server and launches activities the way the system
 * does. Test classes using it carry @LazyApplication(LazyLoad.ON) and call start() first.
 */
public class AppHarness {

    public static StubServer server;

    private static int users;

    /**
     * The application's own start sends its first requests to the addresses it names, which this
     * machine can't reach; once NetConfig points here, the background broadcast makes the config
     * load again, as it does whenever the app goes to the background.
     */
    public static StubServer start() throws Exception {
        SoLoader.setInTestMode();
        if (server == null) {
            server = new StubServer().start();
        }
        Application app = RuntimeEnvironment.getApplication();
        NetConfig.clientSecret = server.getBaseUrl();
        NetConfig.clientVersion = "/action";
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("com.jallelor.bluegogo.application.background"));
        await(() -> !BillingReceiver.getInstance().getConfigMap("uploadUsingLocationInterval").isEmpty());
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
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    /** Starts the activity an intent names and brings it to the resumed state. */
    public static <T extends Activity> T launch(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return (T) Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Launches the manifest's launcher activity as the system does and follows it to the activity it hands over to. */
    public static <T extends Activity> T launchApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity splash = launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        return launch(next[0]);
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
