/*
 * Checks sharing a paid order from its detail screen to WeChat and Weibo. The WeChat API object
 * held in ShareManager is saved before each test and put back after it, so RecordingWx can replace
 * it within one test and capture the requests the app builds. shareTo opens the share popup and
 * picks a target. The tests compare the scenes, titles, descriptions and links of two shares to
 * check that each one carries its own order's figures.
 */
package com.jallelor.bluegogo.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.widget.PopupWindow;

import com.jallelor.bluegogo.AppHarness;
import com.jallelor.bluegogo.R;
import com.jallelor.bluegogo.activity.BGUserOrderDetailActivity;
import com.jallelor.bluegogo.businessservice.ShareManager;
import com.jallelor.bluegogo.libcommon.activity.dialog.BGCommonDialogActivity;
import com.jallelor.bluegogo.stubserver.Store;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class OrderShareTest {

    /** Wraps the WeChat API the app holds and records the requests the app asks it to send. */
    private static class RecordingWx implements IWXAPI {
        /**
         * Each call is forwarded here, so the app gets the same answers as it would without the
         * wrapper, unless a subclass overrides them.
         */
        final IWXAPI wrapped;
        final List<BaseReq> sent = new ArrayList<>();

        RecordingWx(IWXAPI wrapped) {
            this.wrapped = wrapped;
        }

        public boolean registerApp(String appId) {
            return wrapped.registerApp(appId);
        }

        public boolean isWXAppInstalled() {
            return wrapped.isWXAppInstalled();
        }

        public boolean isWXAppSupportAPI() {
            return wrapped.isWXAppSupportAPI();
        }

        public boolean sendReq(BaseReq req) {
            // Recorded before forwarding, so the request is kept even if the wrapped API returns
            // false.
            sent.add(req);
            return wrapped.sendReq(req);
        }
    }

    private Store store;
    private Store.User user;
    private IWXAPI standIn;

    @Before
    public void signIn() throws Exception {
        store = AppHarness.start().getStore();
        user = AppHarness.signIn();
        // ShareManager hands out one shared instance, so the original API is saved here and
        // restored in restore; otherwise one test's replacement would stay in place for later
        // tests.
        standIn = ShareManager.getInstance().wxApi;
    }

    @After
    public void restore() {
        ShareManager.getInstance().wxApi = standIn;
    }

    private BGUserOrderDetailActivity openPaid(int minutes, double metres) throws Exception {
        Store.Order order = OrdersTest.finishedRide(store, user, minutes, metres);
        // Paid first, so the list opens the detail screen, which holds the share button.
        store.payOrder(order, null);
        return OrdersTest.openOrder(OrdersTest.openOrders(), order, BGUserOrderDetailActivity.class);
    }

    /** Presses share on the order's screen and picks a target in the share popup. */
    private static void shareTo(BGUserOrderDetailActivity detail, int target) {
        detail.findViewById(R.id.iv_share).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(target).performClick();
        // Picking a target must close the popup.
        assertFalse(popup.isShowing());
    }

    @Test
    public void sharingWithoutWechatSaysSoAndWeiboGoesThroughItsStandIn() throws Exception {
        BGUserOrderDetailActivity detail = openPaid(10, 800);
        Application app = RuntimeEnvironment.getApplication();

        shareTo(detail, R.id.tv_share_friends);
        BGCommonDialogActivity dialog = OrdersTest.launchNext(BGCommonDialogActivity.class);
        // The unwrapped API leads the app to open a dialog with this title instead of sharing.
        assertEquals("尚未安装微信", dialog.getIntent().getStringExtra("title"));

        // The Weibo stand-in reports the share not sent; the app shows nothing for that.
        shareTo(detail, R.id.tv_share_weibo);
        // After the Weibo pick, neither the application nor the detail screen starts anything.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(shadowOf(detail).getNextStartedActivity());
    }

    @Test
    public void eachSharedOrderCarriesItsOwnFigures() throws Exception {
        // Reports WeChat as installed and supported, so the app goes on to sendReq instead of
        // opening the dialog seen in the first test.
        RecordingWx wx = new RecordingWx(standIn) {
            public boolean isWXAppInstalled() {
                return true;
            }

            public boolean isWXAppSupportAPI() {
                return true;
            }
        };
        ShareManager.getInstance().wxApi = wx;
        shareTo(openPaid(40, 2500), R.id.tv_share_friends);
        // A second, shorter ride, opened after the first share; its figures must not come from the
        // first ride.
        BGUserOrderDetailActivity second = openPaid(10, 800);
        shareTo(second, R.id.tv_share_moments);

        assertEquals(2, wx.sent.size());
        SendMessageToWX.Req friends = (SendMessageToWX.Req) wx.sent.get(0);
        SendMessageToWX.Req moments = (SendMessageToWX.Req) wx.sent.get(1);
        assertEquals(SendMessageToWX.Req.WXSceneSession, friends.scene);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, moments.scene);
        // The 40-minute, 2500-metre ride shows 2.50 and 40; the 10-minute, 800-metre ride shows
        // 0.80 and 10.
        assertEquals("I rode 2.50千米 in 40分钟", friends.message.title);
        assertEquals("I rode 0.80千米 in 10分钟", moments.message.title);
        // The 1.00 paid is the fare for one started 30-minute period.
        assertEquals("32卡路里 burned, 80克 saved, 1.00元 paid.", moments.message.description);
        // The order id is read from the order bean the detail screen was started with, and it must
        // appear in the shared page's link.
        String orderId = ((com.jallelor.bluegogo.libcommon.bean.BGOrderBean) second.getIntent().getSerializableExtra("order")).getOrderId();
        assertTrue(((WXWebpageObject) moments.message.mediaObject).webpageUrl.contains("orderId=" + orderId));
    }
}
