/*
 * Tests the user info screen: changing the nickname, changing the password, uploading an avatar
 * and showing identity details. Every test signs a user in first, and `openUserInfo` then reaches
 * the screen through the drawer. It waits for pending answers so a late drawer refresh cannot
 * overwrite a change the test makes. The avatar test registers `MediaProvider` under the media
 * store authority, then drives the camera and gallery paths. It feeds activity results back one by
 * one until the cropped picture is uploaded to the store.
 */
package com.jallelor.bluegogo.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.TextView;

import com.jallelor.bluegogo.AppHarness;
import com.jallelor.bluegogo.R;
import com.jallelor.bluegogo.activity.BGMainActivity;
import com.jallelor.bluegogo.activity.BGUserInfoActivity;
import com.jallelor.bluegogo.activity.BGUserInfoAuthPassActivity;
import com.jallelor.bluegogo.activity.BGUserInfoEditPasswordActivity;
import com.jallelor.bluegogo.activity.BGUserInfoNickActivity;
import com.jallelor.bluegogo.libcommon.business.user.UserInfoManager;
import com.jallelor.bluegogo.libcommon.utils.Md5Util;
import com.jallelor.bluegogo.stubserver.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class UserInfoTest {

    private Store store;
    /**
     * The user signed in by `setUp`; the tests compare the store's record for this user's mobile
     * against what the screens did.
     */
    private Store.User user;

    @Before
    public void setUp() throws Exception {
        store = AppHarness.start().getStore();
        // Signing in happens before any screen opens, so the drawer and user info screen load this
        // user's data.
        user = AppHarness.signIn();
    }

    /** The user info screen, opened from the drawer's avatar. */
    private BGUserInfoActivity openUserInfo() throws Exception {
        // The app is launched anew each time, so each test opening the screen gets its own main
        // activity.
        BGMainActivity main = AppHarness.launchApp();
        main.findViewById(R.id.tb_left_fresco).performClick();
        // The drawer's avatar is clicked right after the title bar avatar, without waiting for the
        // drawer to finish opening.
        main.findViewById(R.id.sdv_avatar).performClick();
        BGUserInfoActivity info = Screens.follow(BGUserInfoActivity.class);
        // the drawer's user info refresh is answered first, so a late answer can't undo a change
        AppHarness.awaitAnswers();
        return info;
    }

    @Test
    public void changeTheNickname() throws Exception {
        BGUserInfoActivity info = openUserInfo();
        info.findViewById(R.id.rl_nick).performClick();
        BGUserInfoNickActivity nick = Screens.follow(BGUserInfoNickActivity.class);

        ((TextView) nick.findViewById(R.id.et_nick)).setText("Speedy");
        nick.findViewById(R.id.tb_right_text).performClick();

        // The nickname screen finishing is the signal that the save answer came back. After it,
        // both the server record and the local user info must hold the new nickname.
        AppHarness.await(nick::isFinishing);
        assertEquals("Speedy", store.getUser(user.mobile).nick);
        assertEquals("Speedy", UserInfoManager.getInstance().getUserInfo().getNick());
    }

    @Test
    public void changeThePasswordOnlyWithTheRightOldOne() throws Exception {
        BGUserInfoActivity info = openUserInfo();
        info.findViewById(R.id.rl_edit_password).performClick();
        BGUserInfoEditPasswordActivity edit = Screens.follow(BGUserInfoEditPasswordActivity.class);

        Screens.type(edit, R.id.et_old, "wrong12");
        Screens.type(edit, R.id.et_new, "newpw12");
        Screens.type(edit, R.id.et_confirm, "newpw12");
        // The toast count is read before the press, so only a toast shown by this save attempt
        // makes the wait below succeed.
        int toasts = ShadowToast.shownToastCount();
        edit.findViewById(R.id.tb_right_text).performClick();
        AppHarness.await(() -> ShadowToast.shownToastCount() > toasts);
        // With a wrong old password the screen stays open and the stored password is still the MD5
        // hex of the sign-in password "secret1".
        assertFalse(edit.isFinishing());
        assertEquals(Md5Util.md5Hex("secret1".getBytes()), store.getUser(user.mobile).password);

        ((TextView) edit.findViewById(R.id.et_old)).setText("secret1");
        edit.findViewById(R.id.tb_right_text).performClick();
        AppHarness.await(edit::isFinishing);
        // After the right old password the screen finishes, and the store holds the MD5 hex of the
        // new password.
        assertEquals(Md5Util.md5Hex("newpw12".getBytes()), store.getUser(user.mobile).password);
    }

    /** Picks the upload-photo popup's item and returns the request the screen starts for it. */
    private ShadowActivity.IntentForResult choosePhoto(Activity info, int item) {
        // Clicking the photo row opens a popup. The item is looked up in the content view of the
        // latest popup window, and the request for the result is then read from the screen's
        // started-for-result list.
        info.findViewById(R.id.rl_pic).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
        return shadowOf(info).getNextStartedActivityForResult();
    }

    /**
     * The device's media provider, as far as a camera request needs it: the platform turns the
     * file the picture goes to into a media Uri by scanning it.
     */
    public static class MediaProvider extends ContentProvider {
        /**
         * Every `call` gets the same Bundle, whatever the method, holding one media Uri under
         * `Intent.EXTRA_STREAM`.
         */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
            return out;
        }

        @Override
        public boolean onCreate() {
            // Returning true reports the provider as created; the remaining operations return null
            // or 0.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Test
    public void uploadAnAvatarFromATakenOrPickedPhoto() throws Exception {
        // The provider must be registered before the screen opens, so a camera request can already
        // resolve the media Uri.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        BGUserInfoActivity info = openUserInfo();

        ShadowActivity.IntentForResult camera = choosePhoto(info, R.id.tv_photograph);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera result carries an empty intent, so the picture is expected in the file given
        // to the camera. The next crop request must point at `image.jpg` in the external cache
        // directory.
        shadowOf(info).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        ShadowActivity.IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(Uri.fromFile(new File(info.getExternalCacheDir(), "image.jpg")), crop.intent.getData());

        ShadowActivity.IntentForResult gallery = choosePhoto(info, R.id.tv_picture);
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // The gallery result carries the picked Uri as its data; the crop request that follows
        // must use that Uri unchanged.
        shadowOf(info).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
        crop = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(picked, crop.intent.getData());
        // The first crop result has extras but no "data" bitmap. A second result then carries a
        // 200×200 bitmap under "data", and only then is the avatar upload awaited.
        shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtras(new Bundle()));
        Intent cropped = new Intent().putExtra("data", Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
        shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK, cropped);

        // The avatar URL is set once the upload answer arrives. With base URL B it must look like
        // B + "/static/avatar/…". Cutting off B + "/static/" leaves a key like "avatar/…", which
        // must name a non-empty file in the store.
        AppHarness.await(() -> !UserInfoManager.getInstance().getUserInfo().getAvatarImg().isEmpty());
        String avatar = UserInfoManager.getInstance().getUserInfo().getAvatarImg();
        assertTrue(avatar.startsWith(AppHarness.server.getBaseUrl() + "/static/avatar/"));
        assertTrue(store.getStaticFile(avatar.substring((AppHarness.server.getBaseUrl() + "/static/").length())).length > 0);
    }

    @Test
    public void anAuthenticatedUserSeesTheirNameAndIdNumber() throws Exception {
        // The identity fields are set before the screen opens, so the drawer's user info answer
        // carries them; the wait below confirms that the local copy has `authStatus` 1.
        user.authStatus = 1;
        user.name = "Li Lei";
        user.idCard = "110101199001015678";
        BGUserInfoActivity info = openUserInfo();
        AppHarness.await(() -> UserInfoManager.getInstance().getUserInfo().getAuthStatus() == 1);

        // Opening the identity row of an authenticated user leads to the pass screen, which must
        // show the stored name and ID number exactly as set.
        info.findViewById(R.id.rl_auth).performClick();
        BGUserInfoAuthPassActivity pass = Screens.follow(BGUserInfoAuthPassActivity.class);
        assertEquals("Li Lei", Screens.text(pass, R.id.tv_name));
        assertEquals("110101199001015678", Screens.text(pass, R.id.tv_id_card));
    }
}
