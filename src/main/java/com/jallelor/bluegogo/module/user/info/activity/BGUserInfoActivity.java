/*
 * Profile screen that shows the current user's avatar, nickname, mobile, gender, birthday and
 * verification state, all read from UserManager in onResume so edits made on other screens appear
 * on return. Tapping the avatar opens a photo popup; the camera (request 2002) and gallery (2001)
 * paths both go through startCrop (2003), whose returned bitmap is JPEG-encoded, Base64-encoded
 * and uploaded, after which the view and the cached user info are updated. The nickname,
 * verification and change-mobile rows open their own screens, with unverified users first run
 * through AuthManager.
 */
package com.jallelor.bluegogo.module.user.info.activity;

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
import com.jallelor.bluegogo.base.BGBaseActivity;
import com.jallelor.bluegogo.businessservice.BGUserInfoBean;
import com.jallelor.bluegogo.businessservice.authenticate.AuthManager;
import com.jallelor.bluegogo.view.BGPhotoPopupWindow;
import com.jallelor.bluegogo.analytics.EventTracker;
import com.jallelor.bluegogo.libcommon.manager.user.UserManager;
import com.jallelor.bluegogo.libcommon.net.request.RequestManager;
import com.jallelor.bluegogo.libcommon.net.request.ResponseCallback;
import com.jallelor.bluegogo.libcommon.utils.ToastUtils;
import com.jallelor.bluegogo.libcommon.widget.BGTitleBar;
import com.jallelor.bluegogo.module.user.changemobile.BGChangeMobileActivity;
import com.jallelor.bluegogo.module.user.info.request.AvatarUploadRequest;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Map;

/**
 * Description: 个人资料页面.
 */
public class BGUserInfoActivity extends BGBaseActivity implements
        View.OnClickListener, BGPhotoPopupWindow.OnItemSelectedListener, BGTitleBar.OnTitleItemActionListener {

    /**
     * Title bar.
     */
    private BGTitleBar titleBar = null;

    /**
     * 底部弹出的popupwindow.
     */
    private BGPhotoPopupWindow photoPopupWindow = null;

    /**
     * 头像.
     */
    private SimpleDraweeView avatarView = null;

    /**
     * 昵称的容器.
     */
    private RelativeLayout nickLayout = null;

    /**
     * 昵称.
     */
    private TextView nickText = null;

    /**
     * 性别.
     */
    private TextView genderText = null;

    /**
     * 生日.
     */
    private TextView birthdayText = null;

    /**
     * 认证按钮的容器.
     */
    private RelativeLayout authLayout = null;

    /**
     * 认证状态.
     */
    private TextView authText = null;

    /**
     * 头像的容器.
     */
    private RelativeLayout avatarLayout;

    /**
     * 更换手机号.
     */
    private RelativeLayout changeMobileLayout;


    /**
     * Snapshot taken in each onResume; onClick relies on it for the change-mobile row.
     */
    private BGUserInfoBean userInfo;

    /**
     * 手机号.
     */
    private TextView mobileText;

    public static void start(Context context) {
        context.startActivity(new Intent(context, BGUserInfoActivity.class));
    }


    /**
     * Description: 绑定view.
     */
    private void bindViews() {
        titleBar = (BGTitleBar) findViewById(R.id.title_bar);
        titleBar.setItem("ID_TITLE", View.VISIBLE, "个人资料", -1);
        titleBar.setItem("ID_LEFT_BTN_1",
                0,
                null,
                R.drawable.common_titlebar_back);
        // Listener is attached in bindListeners, so bindViews must run first.
        photoPopupWindow = new BGPhotoPopupWindow(this);
        avatarView = (SimpleDraweeView) findViewById(R.id.sdv_avatar);
        avatarLayout = (RelativeLayout) findViewById(R.id.rl_pic);
        nickLayout = (RelativeLayout) findViewById(R.id.rl_nick);
        nickText = (TextView) findViewById(R.id.tv_nick);
        mobileText = (TextView) findViewById(R.id.tv_mobile);
        genderText = (TextView) findViewById(R.id.tv_gender);
        birthdayText = (TextView) findViewById(R.id.tv_birthday);
        authLayout = (RelativeLayout) findViewById(R.id.rl_auth);
        authText = (TextView) findViewById(R.id.tv_auth);
        changeMobileLayout = (RelativeLayout) findViewById(R.id.rl_change_mobile);
    }

    /**
     * Description: 绑定listeners.
     */
    private void bindListeners() {
        titleBar.setOnTitleItemActionListener(this);
        photoPopupWindow.setOnItemSelectedListener(this);
        avatarLayout.setOnClickListener(this);
        nickLayout.setOnClickListener(this);
        authLayout.setOnClickListener(this);
        changeMobileLayout.setOnClickListener(this);
    }

    /**
     * Description: 裁剪图片.
     */
    public void startCrop(Uri imageUri) {
        // Sends the image to the system crop action with a 200x200 PNG output and asks for the
        // result as a bitmap in the returned extras.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(imageUri, "image/*");
        intent.putExtra("crop", true);
        String manufacturer = Build.MANUFACTURER;
        // The check is case sensitive; matching devices get a 9998:9999 ratio instead of 1:1.
        if (manufacturer.contains("HUAWEI")) {
            intent.putExtra("aspectX", 9998);
            intent.putExtra("aspectY", 9999);
            Log.e("super", "这个是华为手机----");
        } else {
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            Log.e("super", "这个是LowB手机---");
        }
        intent.putExtra("outputX", 200);
        intent.putExtra("outputY", 200);
        intent.putExtra("scale", true);
        // Makes the cropper return the bitmap under the "data" extra, which is what the 2003
        // branch of onActivityResult reads.
        intent.putExtra("return-data", true);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
        intent.putExtra("noFaceDetection", true);
        startActivityForResult(intent, 2003);
    }


    /**
     * Description: 处理title bar的item点击事件.
     *
     * @param innerId
     * @param outerId
     * @param itemId
     */
    @Override
    public void onTitleItemAction(View innerId, String outerId, String itemId, String pos) {
        // Only the back button is handled; other title items are ignored.
        switch (itemId) {
            case "ID_LEFT_BTN_1":   //返回键
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    public void onItemSelected(String id) {
        // Each choice dismisses the popup first; an unknown id does nothing.
        switch (id) {
            case "ID_CANCEL":   //取消
                photoPopupWindow.dismiss();
                break;
            case "ID_PHOTOGRAPH":    //拍照上传
                photoPopupWindow.dismiss();
                // The photo is written to a fixed file image.jpg in the external cache dir, so
                // each capture overwrites the previous one, and the 2002 branch rebuilds that same
                // path instead of reading the returned intent.
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // 指定开启系统相机的Action
                // 把文件地址转换成Uri格式
                intent.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(new File(getExternalCacheDir(), "image.jpg")));
                startActivityForResult(intent, 2002);
                break;
            case "ID_PICTURE":   //图片
                photoPopupWindow.dismiss();
                Intent intent2 = new Intent(Intent.ACTION_PICK, null);
                intent2.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                // The picked image's Uri comes back in the result intent's data.
                startActivityForResult(intent2, 2001);
                break;
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 2001:
                if (resultCode == RESULT_OK) {
                    try {
                        // A null result intent throws here and is caught, so the pick is dropped
                        // without a message.
                        Uri imageUri = data.getData();
                        startCrop(imageUri);
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 2002:
                if (resultCode == RESULT_OK) {
                    // Same path the camera was told to write to in onItemSelected.
                    File temp = new File(getExternalCacheDir(), "image.jpg");
                    Uri imageUri = Uri.fromFile(temp);
                    startCrop(imageUri);
                }

                break;
            case 2003:
                if (resultCode == RESULT_OK && data != null) {
                    Bundle b = data.getExtras();
                    // Without a "data" bitmap nothing is uploaded and no message is shown.
                    if (b != null && b.getParcelable("data") != null) {
                        Bitmap photo = b.getParcelable("data");
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        // The cropper was asked for PNG, but the bitmap is re-encoded here as JPEG
                        // at quality 100 before upload.
                        photo.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                        byte[] bytes = baos.toByteArray();
                        // Base64.DEFAULT inserts line breaks into the encoded string.
                        String base64Image = Base64.encodeToString(bytes, Base64.DEFAULT);
                        AvatarUploadRequest avatarUploadRequest = new AvatarUploadRequest(base64Image);
                        avatarUploadRequest.setCallback(new ResponseCallback() {
                            @Override
                            public void onSuccess(Map<String, String> result) {
                                // The server's "avatarImg" URL is shown at once and also stored in
                                // the cached user info, so the next onResume shows it too.
                                dismissLoadingDialog();
                                Uri imageUri = Uri.parse(result.get("avatarImg"));
                                avatarView.setImageURI(imageUri);

                                // The cast assumes UserManager holds a BGUserInfoBean.
                                BGUserInfoBean bean = (BGUserInfoBean) UserManager.getInstance().getUserInfo();
                                bean.setAvatarImg(result.get("avatarImg"));
                                UserManager.getInstance().setUserInfo(bean);

                                ToastUtils.show("上传成功");
                            }

                            @Override
                            public void onFailure(int code, String msg) {
                                // On failure only the loading dialog closes; the old avatar stays
                                // and no message is shown.
                                dismissLoadingDialog();
                            }
                        });

                        // Shown before execute so that both callbacks have a dialog to dismiss.
                        BGUserInfoActivity.this.showLoadingDialog(this, "正在上传头像");
                        // The request is tagged with this activity's hashCode as a string.
                        RequestManager.execute(avatarUploadRequest, String.valueOf(hashCode()));
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_pic:   //点击头像容器
                // Shown at the bottom of the window, using the title bar only as the anchor view.
                photoPopupWindow.showAtLocation(titleBar, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.rl_nick:
                BGUserInfoUpdateNickActivity.start(this, UserManager.getInstance().getUserInfo().getNick());
                break;
            case R.id.rl_auth:
                // For unverified users a loading dialog covers the AuthManager call; only
                // "STATUS_SUCCESS" refreshes the cached user info and opens the pass screen, and
                // any other status just closes the dialog.
                if (UserManager.getInstance().getUserInfo().getAuthStatus() == 1) { //已经认证
                    BGUserInfoAuthPassActivity.start(this);
                } else {    //未认证
                    showLoadingDialog(this, "加载中");
                    AuthManager.getInstance().authenticate(BGUserInfoActivity.this,
                            new AuthManager.AuthenticateCallback() {
                                @Override
                                public void onResult(String status) {
                                    dismissLoadingDialog();
                                    if ("STATUS_SUCCESS".equals(status)) {
                                        UserManager.getInstance().refreshUserInfo();
                                        BGUserInfoAuthPassActivity.start(BGUserInfoActivity.this);
                                    }
                                }
                            });
                }

                break;
            case R.id.rl_change_mobile:
                EventTracker.trackEvent("个人资料", "修改手机号");
                // Uses the onResume snapshot rather than reading UserManager again; onResume
                // always runs before a click can arrive.
                BGChangeMobileActivity.start(this, (userInfo.getAuthStatus() == 1));
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user);
        // Views must be bound before listeners are attached to them.
        bindViews();
        bindListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every resume so changes from the nickname, verification or upload flows show
        // up.
        userInfo = (BGUserInfoBean) UserManager.getInstance().getUserInfo();

        //头像
        if (TextUtils.isEmpty(userInfo.getAvatarImg())) {
            // With no avatar URL, gender 2 gets the girl default and every other value, unknown
            // included, gets the boy default.
            if (userInfo.getGender() == 2) {
                avatarView.setImageResource(R.drawable.user_center_avatar_girl);
            } else {
                avatarView.setImageResource(R.drawable.user_center_avatar_boy);
            }

        } else {
            Uri imageUri = Uri.parse(userInfo.getAvatarImg());
            avatarView.setImageURI(imageUri);
        }
        //昵称
        if (!TextUtils.isEmpty(userInfo.getNick())) {
            // An empty nickname falls back to the mobile number.
            nickText.setText(userInfo.getNick());
        } else {
            nickText.setText(userInfo.getMobile());
        }

        //性别
        if (userInfo.getGender() == 1) {
            genderText.setText("男");
        } else if (userInfo.getGender() == 2) {
            genderText.setText("女");
        } else {
            genderText.setText("");
        }

        //生日
        if (!TextUtils.isEmpty(userInfo.getBirthday())) {
            birthdayText.setText(userInfo.getBirthday());
        } else {
            birthdayText.setText("");
        }
        //认证状态
        if (userInfo.getAuthStatus() == 1) {
            authText.setText("已认证");
        } else {
            authText.setText("未认证");
        }

        mobileText.setText(userInfo.getMobile());
    }
}
