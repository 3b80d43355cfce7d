/*
 * Runs the network request layer against a local server that AppHarness starts fresh for each
 * test, signed in as a user from that server's store. Some tests reload the user info, once
 * encrypted and once plain. Others make the server reject a logout request, then check the error
 * code that reaches the callback and the local broadcast the rejection raises. The last reads the
 * billing config already held after start-up. logoutWithError registers its broadcast collector
 * before sending, and the main looper is idled before the broadcasts are counted.
 */
package com.jallelor.bluegogo.libcommon.network.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.jallelor.bluegogo.AppHarness;
import com.jallelor.bluegogo.account.request.LogoutRequest;
import com.jallelor.bluegogo.libcommon.CommonApplication;
import com.jallelor.bluegogo.libcommon.billing.BillingReceiver;
import com.jallelor.bluegogo.libcommon.bean.BGUserInfoBean;
import com.jallelor.bluegogo.libcommon.business.user.UserInfoManager;
import com.jallelor.bluegogo.libcommon.config.NetConfig;
import com.jallelor.bluegogo.stubserver.StubServer;
import com.jallelor.bluegogo.stubserver.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class RequestStackTest {

    private StubServer server;
    private Store.User user;

    @Before
    public void signIn() throws Exception {
        server = AppHarness.start();
        user = AppHarness.signIn();
    }

    /** Keeps only the token, then lets the user info request fill the rest in again. */
    private void refreshUserInfo() throws Exception {
        // Storing a bean that holds only the token drops the mobile number, so the wait below can
        // pass only once the refresh response has written the full user back.
        BGUserInfoBean tokenOnly = new BGUserInfoBean();
        tokenOnly.setToken(user.token);
        UserInfoManager.getInstance().updateUserInfo(tokenOnly);
        UserInfoManager.getInstance().refresh();
        AppHarness.await(() -> user.mobile.equals(UserInfoManager.getInstance().getUserInfo().getMobile()));
    }

    @Test
    public void encryptedRequestFillsTheUser() throws Exception {
        refreshUserInfo();
        assertEquals(user.token, UserInfoManager.getInstance().getUserInfo().getToken());
    }

    @Test
    public void plainRequestIsAnsweredToo() throws Exception {
        // The flag is static, so switching it here makes the same refresh go out and be answered
        // without encryption.
        NetConfig.encrypted = false;
        refreshUserInfo();
    }

    /** Sends the logout request and returns the code that reaches onError. */
    private int[] logoutWithError(List<Intent> broadcasts, String action) throws Exception {
        // Registered before the request is sent, so a broadcast raised by the error is caught;
        // each matching intent is appended to the caller's list.
        LocalBroadcastManager.getInstance(CommonApplication.getInstance()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, new IntentFilter(action));
        // A one-element array lets the anonymous callback write the code; the wait below ends only
        // once onError stores a nonzero code, and the array itself is returned.
        final int[] code = {0};
        LogoutRequest request = new LogoutRequest();
        request.setCallback(new ApiCallback() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                code[0] = errorCode;
            }
        });
        ApiRequest.request(request);
        AppHarness.await(() -> code[0] != 0);
        return code;
    }

    @Test
    public void expiredTokenSignsOutWithTheLogoutBroadcast() throws Exception {
        // Expiring the token on the server makes the logout request fail with code 5.
        server.getStore().expireToken(user.token);
        AppHarness.launchApp();
        List<Intent> broadcasts = new ArrayList<>();
        assertEquals(5, logoutWithError(broadcasts, "com.jallelor.bluegogo.logout")[0]);
        // Local broadcasts are delivered on the main looper, so it is idled before they are
        // counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, broadcasts.size());
        assertTrue(broadcasts.get(0).getBooleanExtra("token_timeout", false));
        assertEquals(user.mobile, broadcasts.get(0).getStringExtra("account"));
        // Signing out also clears the stored token.
        assertEquals("", UserInfoManager.getInstance().getUserInfo().getToken());
    }

    @Test
    public void frozenAccountSendsTheFreezeBroadcast() throws Exception {
        server.getStore().freezeUser(user.mobile, true);
        List<Intent> broadcasts = new ArrayList<>();
        // A frozen account fails the same request with code 7 and raises the freeze broadcast
        // instead of the logout one.
        assertEquals(7, logoutWithError(broadcasts, "com.jallelor.bluegogo.user.freeze")[0]);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, broadcasts.size());
    }

    @Test
    public void generalConfigIsKeptWithItsVersion() throws Exception {
        // No request is sent here: the config entry, its version and the billing model checked are
        // the ones already held after start and sign-in.
        assertNotNull(BillingReceiver.getInstance().getConfigMap("unlockTimeout").get("value"));
        assertEquals("1", BillingReceiver.getInstance().getConfigVersion("unlockTimeout"));
        // String concatenation turns the first bike's billingId into the string key that
        // getBillingModel takes.
        String modelId = server.getStore().getBikes().get(0).billingId + "";
        assertNotNull(BillingReceiver.getInstance().getBillingModel(modelId).getLoadedImg());
    }
}
