/*
 * Drives screens reached from the main screen's drawer and the settings: web pages fetched from
 * the test server, the update check with its download and install, the about and welcome screens,
 * invitations, and the debug network configuration. Each test signs in through signIn and then
 * opens its screen with openFromDrawer or a direct launch. loadedPage follows a click into the web
 * screen and returns the URL it loaded, and fetch reads that URL over HTTP. The update tests call
 * checkForUpdate and then download in that order, because download needs the service intent that
 * the dialog started.
 */
package com.jallelor.bluegogo.wallet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.jallelor.bluegogo.AppHarness;
import com.jallelor.bluegogo.R;
import com.jallelor.bluegogo.activity.BGDebugConfigActivity;
import com.jallelor.bluegogo.activity.BGMainActivity;
import com.jallelor.bluegogo.activity.BGUserInviteActivity;
import com.jallelor.bluegogo.activity.BGUserSettingAboutActivity;
import com.jallelor.bluegogo.activity.BGUserSettingActivity;
import com.jallelor.bluegogo.activity.BGWebPageActivity;
import com.jallelor.bluegogo.activity.dialog.BGUpdateDialogActivity;
import com.jallelor.bluegogo.libcommon.activity.dialog.BGCommonDialogActivity;
import com.jallelor.bluegogo.libcommon.config.NetConfig;
import com.jallelor.bluegogo.libcommon.utils.PrefsUtil;
import com.jallelor.bluegogo.module.other.activity.BGFeatureActivity;
import com.jallelor.bluegogo.service.BGDownloadService;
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

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class SettingsTest {

    /**
     * Set in signIn before each test; store is the server-side data the tests change, app the
     * Robolectric application whose shadow records started activities.
     */
    private Store store;
    private Application app;

    @Before
    public void signIn() throws Exception {
        store = AppHarness.start().getStore();
        AppHarness.signIn();
        app = RuntimeEnvironment.getApplication();
    }

    /** The stand-in offers the app's own version again, so no later main screen is asked to update. */
    static String text(Activity activity, int id) {
        // Casts the view found by id to TextView, so an id that is absent from the layout fails
        // with a NullPointerException rather than returning text.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Opens a screen from the main screen's drawer. */
    private static <T extends Activity> T openFromDrawer(int item) throws Exception {
        // Launches a fresh main screen on every call, clicks the drawer item and launches the
        // activity that click started; the returned type is inferred at the call site.
        BGMainActivity main = AppHarness.launchApp();
        main.findViewById(item).performClick();
        return AppHarness.launch(shadowOf(main).getNextStartedActivity());
    }

    /** Opens the page the view starts in the web screen and returns what that screen loads. */
    private static String loadedPage(Activity from, int view) throws Exception {
        from.findViewById(view).performClick();
        BGWebPageActivity web = AppHarness.launch(shadowOf(from).getNextStartedActivity());
        // Reads the WebView's last loaded URL from its Robolectric shadow, which reports what the
        // screen asked to load, not whether the page arrived.
        return shadowOf((WebView) web.findViewById(R.id.webView_content)).getLastLoadedUrl();
    }

    private static String fetch(String url) throws Exception {
        // Reads the whole response and decodes it as UTF-8; try-with-resources closes the stream
        // even when reading throws.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    @Test
    public void settingsOpenTheUserGuideAndTheAgreementServedByTheStandIn() throws Exception {
        BGUserSettingActivity settings = openFromDrawer(R.id.ll_setting);
        // Each page is checked twice: its URL must be the expected path under the server's base
        // URL, and fetching it must return a page with the expected title.
        String guide = loadedPage(settings, R.id.rl_guide);
        assertEquals(AppHarness.server.getBaseUrl() + "/static/html/bikerule/userGuide.html", guide);
        assertTrue(fetch(guide).contains("<title>User guide</title>"));
        String agreement = loadedPage(settings, R.id.rl_agreement);
        assertEquals(AppHarness.server.getBaseUrl() + "/static/html/bikerule/userread.html", agreement);
        assertTrue(fetch(agreement).contains("<title>User agreement</title>"));
    }

    /** Presses the update entry of the settings and returns the update dialog it opens. */
    private BGUpdateDialogActivity checkForUpdate(BGUserSettingActivity settings) throws Exception {
        // The update check answers asynchronously, so the wait polls until the settings screen has
        // started an activity; the one-element array lets the lambda hand that intent back.
        settings.findViewById(R.id.rl_update).performClick();
        Intent[] next = new Intent[1];
        AppHarness.await(() -> (next[0] = shadowOf(settings).getNextStartedActivity()) != null);
        return AppHarness.launch(next[0]);
    }

    /** Runs the download the dialog started and waits until the service has stopped. */
    private static BGDownloadService download(BGUpdateDialogActivity dialog) throws Exception {
        // Robolectric does not run started services, so the intent the dialog queued is built into
        // the service by hand and given start id 1. The main looper is then idled so that work the
        // service posted before stopping runs before the caller asserts.
        Intent start = shadowOf(dialog).getNextStartedService();
        BGDownloadService service = Robolectric.buildService(BGDownloadService.class, start).create().startCommand(0, 1).get();
        AppHarness.await(() -> shadowOf(service).isStoppedBySelf());
        shadowOf(Looper.getMainLooper()).idle();
        return service;
    }

    @Test
    public void updateCheckOffersTheNewVersionAndInstallsTheDownloadedFile() throws Exception {
        // Raising versionCode to 2 makes the server offer an update; with the default value the
        // check only shows the up-to-date toast, as the next test shows.
        store.getWalletTerms().update.versionCode = 2;
        store.getWalletTerms().update.version = "1.1";
        BGUpdateDialogActivity dialog = checkForUpdate(openFromDrawer(R.id.ll_setting));
        assertEquals("1.1", text(dialog, R.id.tv_version_code));
        assertEquals("Fixes and improvements.", text(dialog, R.id.tv_version_desc));
        assertEquals("2.0K", text(dialog, R.id.tv_update_size));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.rl_normal_update).getVisibility());

        // the platform reads the downloaded package as this app's, signed as the installed one
        File apk = new File(app.getExternalFilesDir("Download"), "bgg.apk");
        // The archive and the installed package get the same signature array so the downloaded
        // file passes the app's package check; the next test sets neither, and its download is
        // refused.
        Signature[] signatures = {new Signature("0123456789abcdef")};
        PackageInfo archive = new PackageInfo();
        archive.packageName = app.getPackageName();
        archive.signatures = signatures;
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getAbsolutePath(), archive);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = signatures;

        dialog.findViewById(R.id.btn_normal_update).performClick();
        // Pressing update finishes the dialog at once, and the download continues in the service
        // it started.
        assertTrue(dialog.isFinishing());
        download(dialog);
        // the main screen's own update check may have offered its dialog too
        Intent[] started = new Intent[1];
        // Each poll takes one started intent and keeps polling until an ACTION_VIEW intent turns
        // up; any other intent is discarded along the way.
        AppHarness.await(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null && Intent.ACTION_VIEW.equals(started[0].getAction()));
        Intent install = started[0];
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer must be handed the very bytes the server serves as download/bgg.apk,
        // compared byte for byte with the file at the intent's data path.
        assertArrayEquals(store.getStaticFile("download/bgg.apk"), Files.readAllBytes(new File(install.getData().getPath()).toPath()));
    }

    @Test
    public void updateCheckSaysTheAppIsCurrentAndRejectsAForeignDownload() throws Exception {
        BGUserSettingActivity settings = openFromDrawer(R.id.ll_setting);
        settings.findViewById(R.id.rl_update).performClick();
        // With no newer version offered, the check ends in a toast and starts no activity.
        AppHarness.await(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(settings).getNextStartedActivity());

        store.getWalletTerms().update.versionCode = 2;
        BGUpdateDialogActivity dialog = checkForUpdate(settings);
        dialog.findViewById(R.id.btn_normal_update).performClick();
        download(dialog);
        // the service stops itself before its worker reports the failure
        AppHarness.await(() -> "更新失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
        // The refused download leaves no bgg.apk behind and starts no install intent.
        assertFalse(new File(app.getExternalFilesDir("Download"), "bgg.apk").exists());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aboutShowsTheContactsFromTheConfigAndTheWelcomePages() throws Exception {
        BGUserSettingActivity settings = openFromDrawer(R.id.ll_setting);
        settings.findViewById(R.id.rl_about).performClick();
        BGUserSettingAboutActivity about = AppHarness.launch(shadowOf(settings).getNextStartedActivity());
        // The contact texts come from the server's config answer, and clicking the hotline row
        // starts an intent whose data is a tel: URI built from the same number.
        assertEquals("1.0", text(about, R.id.tv_version_name));
        assertEquals("bikeservice", text(about, R.id.tv_wechat));
        assertEquals("support@example.com", text(about, R.id.tv_feedback));
        assertEquals("partners@example.com", text(about, R.id.tv_business_cooperation));
        assertEquals("4000000000", text(about, R.id.tv_hotline));
        about.findViewById(R.id.rl_hotline).performClick();
        assertEquals("tel:4000000000", shadowOf(about).getNextStartedActivity().getData().toString());

        about.findViewById(R.id.rl_welcome).performClick();
        BGFeatureActivity welcome = AppHarness.launch(shadowOf(about).getNextStartedActivity());
        ViewPager pages = (ViewPager) welcome.findViewById(R.id.vp_new_feature);
        // The welcome pager holds three pages; after moving to the last one and idling so the
        // pager lays it out, clicking the pager's last child finishes the welcome screen.
        assertEquals(3, pages.getAdapter().getCount());
        pages.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        pages.getChildAt(pages.getChildCount() - 1).performClick();
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void inviteShowsTheVoucherAmountAndSaysWeChatIsMissing() throws Exception {
        BGUserInviteActivity invite = openFromDrawer(R.id.ll_invite);
        // The invite screen shows a voucher amount of 5, and tapping the WeChat friend share opens
        // a common dialog instead of sharing.
        assertEquals("5", text(invite, R.id.tv_invite_amount));
        invite.findViewById(R.id.iv_friend).performClick();
        Intent dialog = shadowOf(app).getNextStartedActivity();
        assertEquals(BGCommonDialogActivity.class.getName(), dialog.getComponent().getClassName());
        assertEquals("尚未安装微信", dialog.getStringExtra("title"));
        invite.findViewById(R.id.iv_weibo).performClick();
        // The Weibo share starts no activity at all.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void debugConfigurationSavesTheChosenPresets() throws Exception {
        // The save rewrites these static NetConfig values, so they are kept here and written back
        // right after the save.
        String standIn = NetConfig.clientSecret;
        boolean encrypted = NetConfig.encrypted;
        String mqtt = NetConfig.clientId;
        boolean[] relocated = new boolean[1];
        // The receiver only sets a flag, which shows whether the save sent action_change_location
        // through the local broadcast manager.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                relocated[0] = true;
            }
        }, new IntentFilter("action_change_location"));
        BGDebugConfigActivity debug = AppHarness.launch(new Intent(app, BGDebugConfigActivity.class));
        View save = debug.findViewById(R.id.title_bar).findViewById(R.id.tb_right_text);
        // Saving with no network and location preset picked only shows a toast and keeps the
        // screen open.
        save.performClick();
        assertEquals("您有尚未选择的项", ShadowToast.getTextOfLatestToast());

        ((ListView) debug.findViewById(R.id.lv_network)).performItemClick(null, 1, 1);
        ((ListView) debug.findViewById(R.id.lv_location)).performItemClick(null, 2, 2);
        ((Switch) debug.findViewById(R.id.s_encrypt)).setChecked(false);
        // After network preset 1 and location preset 2 are picked and encryption is turned off,
        // this save succeeds.
        save.performClick();
        String saved = NetConfig.clientSecret;
        // back to the stand-in before anything else runs: no request may reach the preset's host
        NetConfig.clientSecret = standIn;
        NetConfig.clientVersion = "/action";
        NetConfig.clientId = mqtt;
        NetConfig.encrypted = encrypted;
        // The chosen network preset sets the HTTP base, project path and MQTT URI in preferences,
        // along with the encryption flag and the entry of locationPresets at index 2.
        assertEquals("http://203.0.113.10:8080", saved);
        assertEquals("http://203.0.113.10:8080", PrefsUtil.getString(app, "HTTP_URL"));
        assertEquals("/backend_http", PrefsUtil.getString(app, "HTTP_PROJECT_NAME"));
        assertEquals("tcp://203.0.113.10:1883", PrefsUtil.getString(app, "MQTT_URI"));
        assertFalse(PrefsUtil.getBoolean(app, "IS_ENCRYPT"));
        assertEquals(BGDebugConfigActivity.locationPresets[2], PrefsUtil.getString(app, "LOCATION"));
        assertEquals("配置成功", ShadowToast.getTextOfLatestToast());
        assertTrue(debug.isFinishing());
        // The location broadcast arrives through work on the main looper, so the looper is
        // advanced by 100 ms before the flag is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(relocated[0]);
    }
}
