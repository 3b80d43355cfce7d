/*
 * A screen where the user photographs a passport held in hand, enters a name and passport number,
 * and uploads them. onCreate loads the layout, then bindViews finds the views and attaches a text
 * watcher, and bindListeners wires the clicks. Tapping the preview starts the camera with request
 * code 2002, and onActivityResult shows the photo. updateSubmitEnabled turns the submit button on
 * only when the photo file exists and both fields are non-empty; the text watcher and the photo
 * result both call it. Submit scales the photo, sends an UploadIdCardPhotoRequest, and on success
 * finishes with result code 1.
 */
package com.jallelor.bluegogo.businessservice.authenticate.internal;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jallelor.bluegogo.R;
import com.jallelor.bluegogo.account.request.UploadIdCardPhotoRequest;
import com.jallelor.bluegogo.activity.base.LoadingActivity;
import com.jallelor.bluegogo.analytics.EventTracker;
import com.jallelor.bluegogo.libcommon.network.request.ApiCallback;
import com.jallelor.bluegogo.libcommon.network.request.ApiRequest;
import com.jallelor.bluegogo.libcommon.utils.BitmapUtil;
import com.jallelor.bluegogo.libcommon.utils.CameraUtils;
import com.jallelor.bluegogo.libcommon.utils.DensityUtils;
import com.jallelor.bluegogo.libcommon.utils.ImageUtils;
import com.jallelor.bluegogo.libcommon.utils.ToastUtils;
import com.jallelor.bluegogo.libcommon.widget.BGTitleBar;
import com.jallelor.bluegogo.popup.DemoPopupWindow;
import com.jallelor.bluegogo.util.DialogFactory;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BGUploadPassportActivity extends LoadingActivity implements
        View.OnClickListener, BGTitleBar.OnTitleItemActionListener {
    private BGTitleBar titleBar = null;
    private View contentView = null;
    private SimpleDraweeView previewImage = null;
    private TextView submitButton = null;
    private EditText nameInput = null;
    private EditText passportNoInput = null;

    private TextView demoButton = null;

    /**
     * Assigned as soon as the camera is launched, before any photo is written, so every later use
     * first checks that the file exists.
     */
    private File photoFile;

    /**
     * The caller gets result code 1 through onActivityResult only after a successful upload.
     */
    public static void start(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, BGUploadPassportActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    private void bindViews() {
        titleBar = (BGTitleBar) findViewById(R.id.title_bar);
        titleBar.setItem("ID_TITLE", View.VISIBLE, "拍摄手持证件照片", -1);
        titleBar.setItem("ID_LEFT_BTN_1", View.VISIBLE, null,
                R.drawable.common_titlebar_back);

        contentView = findViewById(R.id.rl_content);
        previewImage = (SimpleDraweeView) findViewById(R.id.sdv_upload);
        submitButton = (TextView) findViewById(R.id.tv_submit);
        demoButton = (TextView) findViewById(R.id.tv_show_demo);
        nameInput = (EditText) findViewById(R.id.et_name);
        passportNoInput = (EditText) findViewById(R.id.et_passport_no);

        // One watcher serves both fields, so an edit to either field re-evaluates the submit
        // button.
        nameInput.addTextChangedListener(textWatcher);
        passportNoInput.addTextChangedListener(textWatcher);
        EventTracker.trackEvent("认证", "海外用户认证");
    }

    private void bindListeners() {
        titleBar.setOnTitleItemActionListener(this);
        previewImage.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        // Starts disabled because no photo exists yet; updateSubmitEnabled is what turns it on
        // later.
        submitButton.setEnabled(false);
        demoButton.setOnClickListener(this);
    }

    /**
     * These checks do not trim, so a field of only spaces enables the button here; the submit
     * branch trims and then stops without doing anything.
     */
    private void updateSubmitEnabled() {
        if (photoFile != null && photoFile.exists()
                && !TextUtils.isEmpty(nameInput.getText())
                && !TextUtils.isEmpty(passportNoInput.getText())) {
            submitButton.setEnabled(true);
        } else {
            submitButton.setEnabled(false);
        }
    }

    @Override
    public void onTitleItemAction(View view, String tag, String itemId,
                                  String subid) {
        switch (itemId) {
            case "ID_LEFT_BTN_1":
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 2002 matches the request code passed to takePicture; a cancelled camera or any other
        // request leaves the current preview unchanged.
        if (resultCode == RESULT_OK && requestCode == 2002) {
            if (photoFile != null && photoFile.exists()) {
                // Decodes at the preview's current pixel size rather than the photo's full size.
                Bitmap bitmap = ImageUtils.decodeBitmap(photoFile.getAbsolutePath(),
                        previewImage.getWidth(), previewImage.getHeight());
                previewImage.setImageBitmap(bitmap);
                updateSubmitEnabled();
            } else {
                ToastUtils.show("获取照片失败，请您重试");
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sdv_upload:
                photoFile = CameraUtils.takePicture(this,
                        2002, "passport.jpg");
                break;
            case R.id.tv_show_demo:
                // Posting to contentView defers the popup until the view's queued work runs, so it
                // is shown against an attached view; the 32 dp vertical offset is converted to
                // pixels for this device.
                contentView.post(new Runnable() {
                    @Override
                    public void run() {
                        DemoPopupWindow demoPopupWindow = new DemoPopupWindow(BGUploadPassportActivity.this);
                        demoPopupWindow.showAtLocation(contentView, Gravity.CENTER, 0, DensityUtils
                                .dpToPx(getApplicationContext(), 32.0f));
                    }
                });
                break;
            case R.id.tv_submit:
                // Re-checks the inputs with trimming, since the button's enabled state only
                // reflects the untrimmed text.
                if (TextUtils.isEmpty(nameInput.getText().toString().trim())
                        || TextUtils
                        .isEmpty(passportNoInput.getText().toString().trim())) {
                    break;
                }

                if (photoFile == null || !photoFile.exists()) {
                    break;
                }
                // Scales the photo with the passport preset and encodes it to bytes; a null result
                // means that step failed and nothing is sent.
                byte[] uploadImageBytes = BitmapUtil.toByteArray(ImageUtils.loadScaledBitmap(
                        this, photoFile.getAbsolutePath(), ImageUtils.ImageType.PASSPORT));
                if (uploadImageBytes == null) {
                    ToastUtils.show("获取照片失败，请您重试");
                    break;
                }
                EventTracker.trackEvent("认证", "海外用户认证_提交认证");
                // The dialog cannot be cancelled, which blocks further taps until one of the
                // callbacks dismisses it.
                final ProgressDialog progressDialog = DialogFactory.newProgressDialog(this);
                progressDialog.setMessage("正在提交认证");
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
                // The values are sent untrimmed, as typed.
                String name = nameInput.getText().toString();
                String passportNo = passportNoInput.getText().toString();
                // The request takes a list of images; this screen always sends exactly one.
                List<byte[]> imageBytesList = new ArrayList<>(1);
                imageBytesList.add(uploadImageBytes);
                UploadIdCardPhotoRequest passportUploadRequest = new UploadIdCardPhotoRequest(name, passportNo,
                        imageBytesList);
                passportUploadRequest.setCallback(new ApiCallback() {
                    @Override
                    public void onError(int error, String resultMessage) {
                        // On failure the screen stays open with the photo and inputs kept, so the
                        // user can submit again.
                        progressDialog.dismiss();
                        ToastUtils.show("提交失败");
                    }

                    @Override
                    public void onStringMapResult(Map<String, String> responseMap) {
                        progressDialog.dismiss();
                        // Result code 1 is the success signal that callers of start receive.
                        setResult(1);
                        finish();
                    }
                });
                ApiRequest.request(passportUploadRequest);

                break;
        }
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Only afterTextChanged does anything, so the button state is recomputed once per edit
            // after the text has changed.
            updateSubmitEnabled();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before bindViews, because findViewById needs the inflated views,
        // and bindViews must run before bindListeners, which uses the fields it fills.
        setContentView(R.layout.activity_upload_passport);
        bindViews();
        bindListeners();
    }
}
