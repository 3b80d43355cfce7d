/*
 * Shows the signed-in user's profile and lets them change the avatar or open the nickname,
 * identity-verification and password screens. The avatar flow runs through three activity results.
 * A gallery pick (2001) or a camera capture (2002) is passed to cropImage. The cropped bitmap
 * (2003) is JPEG-encoded, Base64-encoded and uploaded. On success the returned avatar URL is shown
 * and written back into the UserInfoManager profile. onResume reads that profile again each time
 * the screen comes to the front, so edits made in the child screens appear here on return.
 */
package com.jallelor.bluegogo.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallelor.bluegogo.R;
import com.jallelor.bluegogo.account.request.UpdateAvatarRequest;
import com.jallelor.bluegogo.activity.base.LoadingActivity;
import com.jallelor.bluegogo.analytics.EventTracker;
import com.jallelor.bluegogo.businessservice.authenticate.AuthManager;
import com.jallelor.bluegogo.popup.UploadPhotoPopup;
import com.jallelor.bluegogo.libcommon.business.user.UserInfoManager;
import com.jallelor.bluegogo.libcommon.bean.BGUserInfoBean;
import com.jallelor.bluegogo.libcommon.network.request.ApiCallback;
import com.jallelor.bluegogo.libcommon.network.request.ApiRequest;
import com.jallelor.bluegogo.libcommon.utils.ToastUtils;
import com.jallelor.bluegogo.libcommon.widget.BGTitleBar;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Map;

/**
 * Serves as the listener for its own row clicks, the photo popup's choices and the title bar, so
 * all user actions arrive in this one class.
 */
public class BGUserInfoActivity extends LoadingActivity
        implements View.OnClickListener, UploadPhotoPopup.ItemClickListener, BGTitleBar.OnTitleItemActionListener {

    private BGTitleBar titleBar = null;
    private UploadPhotoPopup avatarPopup = null;

    private SimpleDraweeView avatarView = null;
    private RelativeLayout nickLayout = null;
    private RelativeLayout picLayout = null;
    private TextView nickText = null;
    private TextView genderText = null;
    private TextView birthdayText = null;
    private RelativeLayout authLayout = null;
    private TextView authText = null;
    private RelativeLayout passwordLayout = null;

    /**
     * Finds the views and sets up the title bar with a back icon; listeners are attached
     * afterwards in bindListeners, which needs these fields to be non-null.
     */
    private void initViews() {
        titleBar = (BGTitleBar) findViewById(R.id.title_bar);
        titleBar.setItem("ID_TITLE", View.VISIBLE, "", -1);
        titleBar.setItem("ID_LEFT_BTN_1", View.VISIBLE, null, R.mipmap.common_back);
        // The popup is created once and reused; its choices come back through onItemClick.
        avatarPopup = new UploadPhotoPopup(this);

        avatarView = (SimpleDraweeView) findViewById(R.id.sdv_avatar);
        picLayout = (RelativeLayout) findViewById(R.id.rl_pic);
        nickLayout = (RelativeLayout) findViewById(R.id.rl_nick);
        nickText = (TextView) findViewById(R.id.tv_nick);
        genderText = (TextView) findViewById(R.id.tv_gender);
        birthdayText = (TextView) findViewById(R.id.tv_birthday);
        authLayout = (RelativeLayout) findViewById(R.id.rl_auth);
        authText = (TextView) findViewById(R.id.tv_auth);
        passwordLayout = (RelativeLayout) findViewById(R.id.rl_edit_password);
    }

    /**
     * Carries no extras, because this screen reads everything it shows from UserInfoManager.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, BGUserInfoActivity.class);
        context.startActivity(starter);
    }


    private void bindListeners() {
        titleBar.setOnTitleItemActionListener(this);
        avatarPopup.setListener(this);
        picLayout.setOnClickListener(this);
        nickLayout.setOnClickListener(this);
        authLayout.setOnClickListener(this);
        passwordLayout.setOnClickListener(this);
    }

    /**
     * Sends the image to a system crop activity and asks for the result inline as a bitmap; the
     * result arrives under request code 2003.
     */
    public void cropImage(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");

        intent.putExtra("crop", true);

        if (Build.MANUFACTURER.contains("")) {
            intent.putExtra("aspectX", 9998);
            intent.putExtra("aspectY", 9999);
            Log.e("super", "这个是华为手机----");
        } else {
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            Log.e("super", "");
        }

        // The crop output is scaled to 200x200, which keeps the returned bitmap and its Base64
        // upload small.
        intent.putExtra("outputX", 200);
        intent.putExtra("outputY", 200);

        intent.putExtra("scale", true);
        // With return-data set, the cropped bitmap comes back in the result extras under "data",
        // which is the key case 2003 reads.
        intent.putExtra("return-data", true);

        intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
        intent.putExtra("noFaceDetection", true);
        startActivityForResult(intent, 2003);
    }


    /* TitleItem Click Listener */
    @Override
    public void onTitleItemAction(View v, String action, String id, String extra) {
        // Only the back icon is handled; other title items are ignored.
        switch (id) {
            case "ID_LEFT_BTN_1":
                finish();
                break;
            default:
        }
    }

    /**
     * Each choice dismisses the popup before anything else runs, so it is not left showing over
     * the camera or gallery.
     */
    @Override
    public void onItemClick(String action) {
        switch (action) {
            case "ID_CANCEL":
                avatarPopup.dismiss();
                break;
            case "ID_PHOTOGRAPH": {
                avatarPopup.dismiss();
                Intent takePhoto = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera writes the full photo to a fixed file in the external cache. Case
                // 2002 rebuilds the same path, so both names must stay identical; each capture
                // overwrites the previous file.
                takePhoto.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(getExternalCacheDir(), "image.jpg")));
                startActivityForResult(takePhoto, 2002);
                break;
            }
            case "ID_PICTURE": {
                avatarPopup.dismiss();
                Intent pickPhoto = new Intent(Intent.ACTION_PICK, null);
                pickPhoto.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                // The gallery returns the chosen image's URI in the result Intent's data, which
                // case 2001 reads.
                startActivityForResult(pickPhoto, 2001);
                break;
            }
            default:
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK, such as a cancel, fall through each case without doing
        // anything.
        switch (requestCode) {
            case 2001:   // 从图库中选择照片结果处理
                if (resultCode == RESULT_OK) {
                    try {
                        Uri pickUri = data.getData();
                        cropImage(pickUri);

                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
                break;

            case 2002: {
                // 拍照
                if (resultCode == RESULT_OK) {

                    // The photo is read back from the file named in EXTRA_OUTPUT rather than from
                    // the result Intent.
                    File temp = new File(getExternalCacheDir(), "image.jpg");
                    Uri tempUri = Uri.fromFile(temp);
                    cropImage(tempUri);

                }
                break;
            }

            case 2003:
                // 裁切图片
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        Bundle extras = data.getExtras();
                        // Both the bundle and the bitmap are checked first. If either is missing,
                        // nothing is uploaded and no progress dialog is shown.
                        if (extras != null && extras.getParcelable("data") != null) {
                            Bitmap photo = extras.getParcelable("data");

                            ByteArrayOutputStream stream = new ByteArrayOutputStream();
                            // JPEG at quality 100 is used for the upload, although the crop was
                            // requested as PNG. Base64.DEFAULT also inserts line breaks into the
                            // encoded text.
                            photo.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                            byte[] imageData = stream.toByteArray();
                            String imageBase64 = Base64.encodeToString(imageData, Base64.DEFAULT);

                            UpdateAvatarRequest request = new UpdateAvatarRequest(imageBase64);
                            request.setCallback(new ApiCallback() {
                                @Override
                                public void onError(int errorCode, String errorMessage) {
                                    // On failure only the dialog is closed; the avatar view and
                                    // the stored profile keep their old values.
                                    hideLoading();
                                }

                                @Override
                                public void onStringMapResult(Map<String, String> resultMap) {
                                    hideLoading();
                                    // The server's "avatarImg" value is used both for the view and
                                    // for the cached profile, so a later onResume shows the same
                                    // image.
                                    Uri avatarUri = Uri.parse(resultMap.get("avatarImg"));
                                    avatarView.setImageURI(avatarUri);

                                    BGUserInfoBean userInfo = UserInfoManager.getInstance().getUserInfo();
                                    userInfo.setAvatarImg(resultMap.get("avatarImg"));
                                    // The same bean is changed and then passed back to
                                    // updateUserInfo so the new avatar is stored.
                                    UserInfoManager.getInstance().updateUserInfo(userInfo);

                                    ToastUtils.show("");
                                }
                            });
                            // The progress dialog is shown before execute, and each callback path
                            // closes it with hideLoading.
                            showProgress(BGUserInfoActivity.this, "正在上传头像");
                            // The request is tagged with this activity's hash code.
                            ApiRequest.execute(request, String.valueOf(hashCode()));
                        }
                    }
                }
                break;
            default:
        }
    }


    /* Button Click Listener */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_pic:
                // The popup is anchored to the title bar and shown at the bottom of the window.
                avatarPopup.showAtLocation(titleBar, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.rl_nick:
                // The current nickname goes along as an extra; the nick screen compares against it
                // to decide whether saving is possible.
                BGUserInfoNickActivity.start(this, UserInfoManager.getInstance().getUserInfo().getNick());
                break;
            case R.id.rl_auth:
                // Auth status 1 counts as verified and opens the details screen straight away.
                // Otherwise the status is fetched first, and only "STATUS_SUCCESS" reloads the
                // profile and opens the details; any other status just closes the dialog.
                if (UserInfoManager.getInstance().getUserInfo().getAuthStatus() == 1) {
                    BGUserInfoAuthPassActivity.start(BGUserInfoActivity.this);
                } else {
                    showProgress(BGUserInfoActivity.this, "");
                    AuthManager.getInstance().fetchAuthStatus(BGUserInfoActivity.this, new AuthManager.StatusCallback() {
                        @Override
                        public void onStatusResult(String status) {
                            hideLoading();
                            if ("STATUS_SUCCESS".equals(status)) {
                                // update user info
                                UserInfoManager.getInstance().refresh();
                                BGUserInfoAuthPassActivity.start(BGUserInfoActivity.this);
                            }
                        }
                    });
                }
                break;
            case R.id.rl_edit_password:
                BGUserInfoEditPasswordActivity.start(this);
                EventTracker.trackEvent("", "");
                break;
            default:
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, because findViewById searches it.
        setContentView(R.layout.activity_user);
        initViews();
        bindListeners();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The profile is read again on every resume, so changes saved by the nickname screen or by
        // the avatar upload appear here.
        BGUserInfoBean userInfo = UserInfoManager.getInstance().getUserInfo();
        Uri avatarUri = Uri.parse(userInfo.getAvatarImg());
        avatarView.setImageURI(avatarUri);

        // nick
        if (!TextUtils.isEmpty(userInfo.getNick())) {
            nickText.setText(userInfo.getNick());
        } else {
            nickText.setText(userInfo.getMobile());
        }

        // gender
        if (userInfo.getGender() == 1) {
            genderText.setText("");
        } else if (userInfo.getGender() == 2) {
            genderText.setText("");
        } else {
            genderText.setText("");
        }

        // birthday
        if (!TextUtils.isEmpty(userInfo.getBirthday())) {
            birthdayText.setText(userInfo.getBirthday());
        } else {
            birthdayText.setText("");
        }

        // auth status
        if (userInfo.getAuthStatus() == 1) {
            authText.setText("");
        } else {
            authText.setText("");
        }

    }

}
