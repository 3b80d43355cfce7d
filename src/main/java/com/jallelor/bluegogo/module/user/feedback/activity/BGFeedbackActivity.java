/*
 * Collects a problem report made of a bike number, one problem type, a description of up to 140
 * characters and up to four photos, then sends it all in one multipart request. onCreate builds
 * the views, fetches the type list from the server (which decides how many of the six type buttons
 * appear) and routes every click to this activity. selectedType indexes into feedbackTypes, and
 * photoBytes and photoBitmaps are parallel lists kept in the order of the four upload slots.
 * Results come back through onActivityResult: request code 1 from the scan screen, 2 from the
 * overflow type picker, 3 from the gallery and 4 from the camera.
 */
package com.jallelor.bluegogo.module.user.feedback.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallelor.bluegogo.ApplicationCn;
import com.jallelor.bluegogo.R;
import com.jallelor.bluegogo.activity.base.LoadingActivity;
import com.jallelor.bluegogo.popup.UploadPhotoPopup;
import com.jallelor.bluegogo.analytics.EventTracker;
import com.jallelor.bluegogo.libcommon.network.request.ApiCallback;
import com.jallelor.bluegogo.libcommon.network.request.ApiRequest;
import com.jallelor.bluegogo.libcommon.utils.TextUtil;
import com.jallelor.bluegogo.libcommon.utils.StringUtils;
import com.jallelor.bluegogo.libcommon.utils.ToastUtils;
import com.jallelor.bluegogo.libcommon.widget.BGTitleBar;
import com.jallelor.bluegogo.account.request.BikeStatusRequest;
import com.jallelor.bluegogo.account.request.FeedbackTypesRequest;
import com.jallelor.bluegogo.account.request.FeedbackWithMultipartRequest;
import com.jallelor.bluegogo.bean.BGFeedbackTypeBean;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BGFeedbackActivity extends LoadingActivity implements View.OnClickListener, UploadPhotoPopup.ItemClickListener, BGTitleBar.OnTitleItemActionListener {

    private BGTitleBar titleBar = null;

    /**
     * Launches the screen. A non-empty bikeno locks the bike-number field, orderId is sent with
     * the submission, and entrance is passed both to the type-list request and to the submission.
     */
    public static void start(Context context, String bikeno, String orderid, String entrance) {
        Intent intent = new Intent(context, BGFeedbackActivity.class);
        intent.putExtra("bikeno", bikeno);
        intent.putExtra("orderId", orderid);
        intent.putExtra("entrance", entrance);
        context.startActivity(intent);
    }

    private UploadPhotoPopup photoPopup = null;
    private EditText bikeNoInput = null;
    private TextView statusText = null;
    private ImageView scanButton = null;
    private TextView typeLabel = null;
    private TextView typeButton1 = null;
    private TextView typeButton2 = null;
    private TextView typeButton3 = null;
    private TextView typeButton4 = null;
    private TextView typeButton5 = null;
    private TextView typeButton6 = null;
    private EditText contentInput = null;
    private TextView uploadText = null;
    private ImageView uploadImage1 = null;
    private ImageView uploadImage2 = null;
    private ImageView uploadImage3 = null;
    private ImageView uploadImage4 = null;
    private ImageView deleteImage1 = null;
    private ImageView deleteImage2 = null;
    private ImageView deleteImage3 = null;
    private ImageView deleteImage4 = null;
    private TextView submitButton = null;

    private LinearLayout typeRow1;
    private LinearLayout typeRow2;

    /**
     * Stays null unless the intent carries a non-empty orderId, and is passed as-is to the submit
     * request.
     */
    private String orderId = null;
    /**
     * Index into feedbackTypes of the chosen type, where -1 means none is chosen and blocks
     * submission. The first five buttons give 0 to 4. The sixth button gives 5 when exactly six
     * types exist, and the overflow picker gives larger values.
     */
    private int selectedType = -1;
    /**
     * JPEG bytes at quality 50 that are uploaded. Each entry sits at the same index as its bitmap
     * in photoBitmaps, so every add and remove changes both lists.
     */
    private List<byte[]> photoBytes = new ArrayList<>();
    /**
     * Bitmaps shown in the upload slots. Its size is both the number of filled slots and the index
     * of the next empty slot.
     */
    private List<Bitmap> photoBitmaps = new ArrayList<>();
    /**
     * Kept in on-screen order, so button i shows feedbackTypes entry i.
     */
    private List<TextView> typeButtons = new ArrayList<>();
    /**
     * Upload slots and their delete buttons, four each, paired by index with deleteImages.
     */
    private List<ImageView> uploadImages = new ArrayList<>();
    private List<ImageView> deleteImages = new ArrayList<>();
    /**
     * Null until the type-list response arrives with a non-null typeList.
     */
    private List<BGFeedbackTypeBean> feedbackTypes;

    /**
     * initViews must run first, because the type-list callback and bindClickListeners both use
     * views it looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 初始化视图
        initViews();

        // 加载问题类型
        loadFeedbackTypes();

        // 绑定事件处理
        bindClickListeners();
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        setContentView(R.layout.activity_user_feedback);

        titleBar = (BGTitleBar) findViewById(R.id.title_bar);
        titleBar.setItem("ID_TITLE", View.VISIBLE, "问题反馈", -1);
        titleBar.setItem("ID_LEFT_BTN_1", View.VISIBLE, null, R.drawable.common_titlebar_back);

        photoPopup = new UploadPhotoPopup(this);
        bikeNoInput = (EditText) findViewById(R.id.et_no);
        bikeNoInput.setTypeface(ApplicationCn.getTypeface());
        statusText = (TextView) findViewById(R.id.tv_status);
        scanButton = (ImageView) findViewById(R.id.iv_scan);
        // A preset bike number locks the field and hides the scan button and status line, so no
        // status-lookup watcher is attached in that case.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("bikeno"))) {
            bikeNoInput.setText(getIntent().getStringExtra("bikeno"));
            bikeNoInput.setEnabled(false);
            bikeNoInput.setTextColor(getResources().getColor(R.color.common_grey_9B9B9B));
            scanButton.setVisibility(View.GONE);
            statusText.setVisibility(View.GONE);
        } else {
            // Once the field holds exactly 9 characters, this queries the bike's status and shows
            // its description. When the length moves away from 9, it cancels the pending query and
            // clears the status.
            bikeNoInput.addTextChangedListener(new TextWatcher() {

                // Value returned by the last status request. A non-null value means there may
                // still be a reply to cancel.
                String lastRequestTag;

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Example: typing the ninth character fires one request. Deleting one
                    // character, leaving 8, cancels it and empties the status text.
                    if (bikeNoInput.getText().toString().length() == 9) {
                        BikeStatusRequest request = new BikeStatusRequest(bikeNoInput.getText().toString());
                        request.setCallback(new ApiCallback() {
                            @Override
                            public void onStringMapResult(Map<String, String> data) {
                                // A missing or empty desc leaves the previous status text in
                                // place.
                                if (!TextUtils.isEmpty(data.get("desc")))
                                    statusText.setText(StringUtils.format(data.get("desc"), 16));
                            }
                        });

                        // The result of execute is kept so that a later edit can pass it to
                        // cancelRequest.
                        lastRequestTag = ApiRequest.execute(request, String.valueOf(hashCode()));
                    } else if (!TextUtils.isEmpty(lastRequestTag)) {
                        ApiRequest.cancelRequest(lastRequestTag);
                        lastRequestTag = null;
                        statusText.setText("");
                    }
                }
            });
        }
        if (!TextUtils.isEmpty(getIntent().getStringExtra("orderId"))) {
            orderId = getIntent().getStringExtra("orderId");
        }

        // The 9 passed here matches the length that the watcher and the submit check test for.
        TextUtil.addInputFilter(bikeNoInput, 9, true, true);

        typeLabel = (TextView) findViewById(R.id.tv_type);

        // Row 1 holds type indexes 0 to 2 and row 2 holds 3 to 5. Buttons are added in that order
        // so list index equals type index.
        typeRow1 = (LinearLayout) findViewById(R.id.ll_type_row_1);
        typeButton1 = (TextView) findViewById(R.id.tv_type_1);
        typeButtons.add(typeButton1);
        typeButton2 = (TextView) findViewById(R.id.tv_type_2);
        typeButtons.add(typeButton2);
        typeButton3 = (TextView) findViewById(R.id.tv_type_3);
        typeButtons.add(typeButton3);

        typeRow2 = (LinearLayout) findViewById(R.id.ll_type_row_2);
        typeButton4 = (TextView) findViewById(R.id.tv_type_4);
        typeButtons.add(typeButton4);
        typeButton5 = (TextView) findViewById(R.id.tv_type_5);
        typeButtons.add(typeButton5);
        typeButton6 = (TextView) findViewById(R.id.tv_type_6);
        typeButtons.add(typeButton6);

        contentInput = (EditText) findViewById(R.id.et_content);
        TextUtil.addInputFilter(contentInput, 140, false, false);
        uploadText = (TextView) findViewById(R.id.tv_upload);
        uploadText.setTypeface(ApplicationCn.getTypeface());
        // Slots are added in on-screen order; the photo handlers fill slot size−1 and reveal slot
        // size.
        uploadImage1 = (ImageView) findViewById(R.id.iv_upload_1);
        uploadImages.add(uploadImage1);
        uploadImage2 = (ImageView) findViewById(R.id.iv_upload_2);
        uploadImages.add(uploadImage2);
        uploadImage3 = (ImageView) findViewById(R.id.iv_upload_3);
        uploadImages.add(uploadImage3);
        uploadImage4 = (ImageView) findViewById(R.id.iv_upload_4);
        uploadImages.add(uploadImage4);
        deleteImage1 = (ImageView) findViewById(R.id.iv_upload_d_1);
        deleteImages.add(deleteImage1);
        deleteImage2 = (ImageView) findViewById(R.id.iv_upload_d_2);
        deleteImages.add(deleteImage2);
        deleteImage3 = (ImageView) findViewById(R.id.iv_upload_d_3);
        deleteImages.add(deleteImage3);
        deleteImage4 = (ImageView) findViewById(R.id.iv_upload_d_4);
        deleteImages.add(deleteImage4);
        submitButton = (TextView) findViewById(R.id.tv_submit);
    }

    /**
     * 加载问题类型
     */
    private void loadFeedbackTypes() {
        // 加载问题类型
        FeedbackTypesRequest request = new FeedbackTypesRequest(getIntent().getStringExtra("entrance"));
        // Lays out up to six buttons. With six or fewer types, row 1 is always shown, row 2 only
        // when there are more than three, and each type gets its own button. With more than six,
        // buttons 0 to 4 show types 0 to 4 and the sixth becomes 更多问题, which opens a picker.
        // Example: 8 types show types 0 to 4, and the picker lists types 5, 6 and 7.
        request.setCallback(new ApiCallback() {
            @Override
            public void onMapResult(Map<String, ?> data) {
                hideLoading();
                typeLabel.setVisibility(View.VISIBLE);
                // If typeList is missing or null, feedbackTypes stays null and no type button
                // appears, so selectedType stays -1 and submit stops at the type check.
                if (data.containsKey("typeList")) {
                    if (data.get("typeList") != null) {
                        feedbackTypes = (List<BGFeedbackTypeBean>) data.get("typeList");
                        if (feedbackTypes.size() <= 6) {
                            typeRow1.setVisibility(View.VISIBLE);
                            if (feedbackTypes.size() > 3) {
                                typeRow2.setVisibility(View.VISIBLE);
                            }
                            for (int i = 0; i < feedbackTypes.size(); i++) {
                                typeButtons.get(i).setText(feedbackTypes.get(i).getTypeDes());
                                typeButtons.get(i).setVisibility(View.VISIBLE);
                            }
                        } else {
                            typeRow1.setVisibility(View.VISIBLE);
                            typeRow2.setVisibility(View.VISIBLE);
                            for (int i = 0; i < 5; i++) {
                                typeButtons.get(i).setText(feedbackTypes.get(i).getTypeDes());
                                typeButtons.get(i).setVisibility(View.VISIBLE);
                            }
                            typeButtons.get(5).setText("更多问题");
                            typeButtons.get(5).setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

            // On failure only the progress is hidden, and the type label stays in its layout state
            // because only the success path makes it visible.
            @Override
            public void onError(int code, String message) {
                hideLoading();
            }
        });
        // Progress is shown before execute, and both callbacks hide it.
        showProgress(this, "正在加载");
        ApiRequest.execute(request, String.valueOf(hashCode()));
    }

    /**
     * 绑定事件处理
     */
    private void bindClickListeners() {
        titleBar.setOnTitleItemActionListener(this);
        photoPopup.setListener(this);
        scanButton.setOnClickListener(this);
        typeButton1.setOnClickListener(this);
        typeButton2.setOnClickListener(this);
        typeButton3.setOnClickListener(this);
        typeButton4.setOnClickListener(this);
        typeButton5.setOnClickListener(this);
        typeButton6.setOnClickListener(this);
        uploadImage1.setOnClickListener(this);
        uploadImage2.setOnClickListener(this);
        uploadImage3.setOnClickListener(this);
        uploadImage4.setOnClickListener(this);
        deleteImage1.setOnClickListener(this);
        deleteImage2.setOnClickListener(this);
        deleteImage3.setOnClickListener(this);
        deleteImage4.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    /**
     * Clears every slot and delete button so the delete handlers can redraw from scratch.
     * INVISIBLE keeps the slots' layout space.
     */
    private void hideUploadImages() {
        for (ImageView item : uploadImages) {
            item.setVisibility(View.INVISIBLE);
        }
        for (ImageView item : deleteImages) {
            item.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Puts all six buttons in the unselected style. Every selection path calls this first, so at
     * most one button looks selected.
     */
    private void resetTypeButtons() {
        typeButton1.setTextColor(getResources().getColor(R.color.common_grey_9B9B9B));
        typeButton1.setBackgroundResource(R.drawable.user_feedback_type_unselected);
        typeButton2.setTextColor(getResources().getColor(R.color.common_grey_9B9B9B));
        typeButton2.setBackgroundResource(R.drawable.user_feedback_type_unselected);
        typeButton3.setTextColor(getResources().getColor(R.color.common_grey_9B9B9B));
        typeButton3.setBackgroundResource(R.drawable.user_feedback_type_unselected);
        typeButton4.setTextColor(getResources().getColor(R.color.common_grey_9B9B9B));
        typeButton4.setBackgroundResource(R.drawable.user_feedback_type_unselected);
        typeButton5.setTextColor(getResources().getColor(R.color.common_grey_9B9B9B));
        typeButton5.setBackgroundResource(R.drawable.user_feedback_type_unselected);
        typeButton6.setTextColor(getResources().getColor(R.color.common_grey_9B9B9B));
        typeButton6.setBackgroundResource(R.drawable.user_feedback_type_unselected);
    }

    /**
     * Only the left back button is handled, and it closes the screen.
     */
    @Override
    public void onTitleItemAction(View button, String serialNumber, String viewId, String data) {
        switch (viewId) {
            case "ID_LEFT_BTN_1":
                finish();

                break;
        }
    }

    /**
     * Handles the photo popup's three actions, each of which first dismisses the popup.
     */
    @Override
    public void onItemClick(String action) {
        switch (action) {
            case "ID_CANCEL":

                photoPopup.dismiss();

                break;
            case "ID_PHOTOGRAPH":

                photoPopup.dismiss();

                // The camera writes to a fixed image.jpg in the external cache directory, and case
                // 4 of onActivityResult reads the same path back, so the two must stay in step.
                // Each capture overwrites the file, which is fine because its bytes are copied out
                // at once.
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                File file = new File(getExternalCacheDir(), "image.jpg");
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
                startActivityForResult(intent, 4);

                break;

            case "ID_PICTURE":

                photoPopup.dismiss();

                // The gallery returns a content URI, handled under request code 3.
                Intent getImageIntent = new Intent(Intent.ACTION_PICK, null);
                getImageIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(getImageIntent, 3);

                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Codes 1 and 2 come from this app's own screens; 3 and 4 come from the gallery and camera
        // started in onItemClick.
        switch (requestCode) {
            case 1:

                // Result code 1 from the scan screen carries the number in "no". The cursor moves
                // to the end, and setting the text also runs the watcher, if attached, which
                // queries status at 9 characters.
                if (resultCode == 1) {
                    bikeNoInput.setText(data.getStringExtra("no"));
                    bikeNoInput.setSelection(bikeNoInput.getText().length());
                }

                break;

            case 2:
                // The picker's result code is used directly as an index into feedbackTypes. Only 5
                // up to size−1 is accepted, the range the sixth button stands for. Example: with 8
                // types, result 7 selects feedbackTypes[7] and highlights the sixth button.
                // RESULT_OK (-1) and RESULT_CANCELED (0) fall outside, so a cancelled picker
                // changes nothing.
                if (resultCode >= 5 && resultCode < feedbackTypes.size()) {
                    resetTypeButtons();
                    typeButton6.setTextColor(getResources().getColor(R.color.common_white));
                    typeButton6.setBackgroundResource(R.drawable.user_feedback_type_selected);
                    selectedType = resultCode;
                }
                break;

            case 3:

                if (resultCode == RESULT_OK) {

                    // try-with-resources closes the stream. Any exception is caught and printed,
                    // and a failure before the first add leaves both photo lists unchanged.
                    try (InputStream inputStream = getContentResolver().openInputStream(data.getData())) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inTempStorage = new byte[100 * 1024];
                        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                        options.inPurgeable = true;
                        // A sample size of 2 decodes at half width and half height, a quarter of
                        // the pixels. For example, 4000×3000 becomes 2000×1500.
                        options.inSampleSize = 2;
                        options.inInputShareable = true;
                        Bitmap uploadBitmap = BitmapFactory.decodeStream(inputStream, null, options);
                        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                        // The compressed bytes are what gets uploaded, and the decoded bitmap is
                        // kept only for display.
                        uploadBitmap.compress(Bitmap.CompressFormat.JPEG, 50, outputStream);
                        photoBytes.add(outputStream.toByteArray());

                        photoBitmaps.add(uploadBitmap);
                        uploadText.setText("上传照片(" + photoBitmaps.size() + "/4)");
                        // The new photo fills slot size−1. Example: with one photo already, the
                        // size becomes 2 and slot 1 is filled. The slot is made unclickable so
                        // tapping it does not reopen the popup, and its delete button is shown.
                        uploadImages.get(photoBitmaps.size() - 1).setImageBitmap(uploadBitmap);
                        uploadImages.get(photoBitmaps.size() - 1).setClickable(false);
                        deleteImages.get(photoBitmaps.size() - 1).setVisibility(View.VISIBLE);
                        uploadImages.get(photoBitmaps.size() - 1).setImageBitmap(uploadBitmap);
                        uploadImages.get(photoBitmaps.size() - 1).setClickable(false);
                        deleteImages.get(photoBitmaps.size() - 1).setVisibility(View.VISIBLE);
                        // The next slot appears as the add button only while fewer than four
                        // photos exist. Example: at 3 photos, slot 3 is revealed; at 4, nothing
                        // more is shown.
                        if (photoBitmaps.size() < uploadImages.size()) {
                            uploadImages.get(photoBitmaps.size()).setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }

                break;

            case 4:

                // Reads back the file the camera wrote at the path built in onItemClick, then
                // decodes, compresses and places it in the same way as a gallery pick.
                if (resultCode == RESULT_OK) {
                    File file = new File(getExternalCacheDir(), "image.jpg");
                    String path = file.getAbsolutePath();
                    try (FileInputStream inputStream = new FileInputStream(path)) {

                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inTempStorage = new byte[100 * 1024];
                        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                        options.inPurgeable = true;
                        options.inSampleSize = 2;
                        options.inInputShareable = true;
                        Bitmap uploadBitmap = BitmapFactory.decodeStream(inputStream, null, options);
                        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                        uploadBitmap.compress(Bitmap.CompressFormat.JPEG, 50, outputStream);
                        photoBytes.add(outputStream.toByteArray());

                        photoBitmaps.add(uploadBitmap);
                        uploadText.setText("上传照片(" + photoBitmaps.size() + "/4)");
                        uploadImages.get(photoBitmaps.size() - 1).setImageBitmap(uploadBitmap);
                        uploadImages.get(photoBitmaps.size() - 1).setClickable(false);
                        deleteImages.get(photoBitmaps.size() - 1).setVisibility(View.VISIBLE);
                        if (photoBitmaps.size() < uploadImages.size()) {
                            uploadImages.get(photoBitmaps.size()).setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }

                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_scan:

                // Opens the scan screen with request code 1, whose answer arrives in
                // onActivityResult case 1.
                BGFeedbackScanActivity.start(this, 1);

                break;

            // Filled slots are made unclickable, so normally only the next empty slot reaches here
            // and opens the popup.
            case R.id.iv_upload_1:
            case R.id.iv_upload_2:
            case R.id.iv_upload_3:
            case R.id.iv_upload_4:

                photoPopup.showAtLocation(titleBar, Gravity.BOTTOM, 0, 0);

                break;

            // Recycles and removes the photo at index 0 from both lists, then redraws the slots.
            // Everything is hidden, slots 0 to size−1 are refilled in order, and slot size becomes
            // the clickable add button. Example: with photos A, B, C, deleting the first puts B
            // and C in slots 0 and 1, slot 2 shows the add image, slot 3 stays hidden, and the
            // count reads 2/4.
            case R.id.iv_upload_d_1:
                hideUploadImages();

                // Recycling before removal frees the pixel memory, which is safe to do because the
                // redraw below no longer shows this bitmap.
                photoBitmaps.get(0).recycle();
                photoBitmaps.remove(0);
                photoBytes.remove(0);

                for (int i = 0; i < photoBitmaps.size(); i++) {
                    uploadImages.get(i).setImageBitmap(photoBitmaps.get(i));
                    uploadImages.get(i).setVisibility(View.VISIBLE);
                    deleteImages.get(i).setVisibility(View.VISIBLE);
                }

                uploadImages.get(photoBitmaps.size()).setImageResource(R.drawable.user_feedback_upload);
                uploadImages.get(photoBitmaps.size()).setVisibility(View.VISIBLE);
                uploadImages.get(photoBitmaps.size()).setClickable(true);
                uploadText.setText("上传照片(" + photoBitmaps.size() + "/4)");

                break;

            // Same redraw as the first delete button, removing index 1.
            case R.id.iv_upload_d_2:

                hideUploadImages();

                photoBitmaps.get(1).recycle();
                photoBitmaps.remove(1);
                photoBytes.remove(1);

                for (int i = 0; i < photoBitmaps.size(); i++) {
                    uploadImages.get(i).setImageBitmap(photoBitmaps.get(i));
                    uploadImages.get(i).setVisibility(View.VISIBLE);
                    deleteImages.get(i).setVisibility(View.VISIBLE);
                }

                uploadImages.get(photoBitmaps.size()).setImageResource(R.drawable.user_feedback_upload);
                uploadImages.get(photoBitmaps.size()).setVisibility(View.VISIBLE);
                uploadImages.get(photoBitmaps.size()).setClickable(true);
                uploadText.setText("上传照片(" + photoBitmaps.size() + "/4)");

                break;

            // Same redraw, removing index 2, which shifts a fourth photo, if any, down to slot 2.
            case R.id.iv_upload_d_3:

                hideUploadImages();

                photoBitmaps.get(2).recycle();
                photoBitmaps.remove(2);
                photoBytes.remove(2);

                for (int i = 0; i < photoBitmaps.size(); i++) {
                    uploadImages.get(i).setImageBitmap(photoBitmaps.get(i));
                    uploadImages.get(i).setVisibility(View.VISIBLE);
                    deleteImages.get(i).setVisibility(View.VISIBLE);
                }

                uploadImages.get(photoBitmaps.size()).setImageResource(R.drawable.user_feedback_upload);
                uploadImages.get(photoBitmaps.size()).setVisibility(View.VISIBLE);
                uploadImages.get(photoBitmaps.size()).setClickable(true);
                uploadText.setText("上传照片(" + photoBitmaps.size() + "/4)");

                break;

            // Deleting the fourth photo always leaves three, so slot 3 turns back into the add
            // button.
            case R.id.iv_upload_d_4:

                hideUploadImages();

                photoBitmaps.get(3).recycle();
                photoBitmaps.remove(3);
                photoBytes.remove(3);

                for (int i = 0; i < photoBitmaps.size(); i++) {
                    uploadImages.get(i).setImageBitmap(photoBitmaps.get(i));
                    uploadImages.get(i).setVisibility(View.VISIBLE);
                    deleteImages.get(i).setVisibility(View.VISIBLE);
                }

                uploadImages.get(photoBitmaps.size()).setImageResource(R.drawable.user_feedback_upload);
                uploadImages.get(photoBitmaps.size()).setVisibility(View.VISIBLE);
                uploadImages.get(photoBitmaps.size()).setClickable(true);
                uploadText.setText("上传照片(" + photoBitmaps.size() + "/4)");

                break;

            case R.id.tv_submit:

                // Checks run in order: a type is chosen, then the type's flags (value 1 means
                // required) for bike number, description and photo. The first failing check shows
                // a toast and stops submission.
                if (selectedType == -1) {
                    ToastUtils.show("请选择问题类型");
                    return;
                }

                // Only a complete 9-character number satisfies a required bike number.
                if (feedbackTypes.get(selectedType).getBikeRequired() == 1 && bikeNoInput.getText().toString().length() != 9) {
                    ToastUtils.show("单车编号不能为空");
                    return;
                }

                if (feedbackTypes.get(selectedType).getDescRequired() == 1 && TextUtils.isEmpty(contentInput.getText().toString())) {
                    ToastUtils.show("请添加问题描述");
                    return;
                }

                if (feedbackTypes.get(selectedType).getPhotoRequired() == 1 && photoBytes.size() == 0) {
                    ToastUtils.show("请添加问题照片");
                    return;
                }

                // 提交反馈
                FeedbackWithMultipartRequest request = new FeedbackWithMultipartRequest(
                        bikeNoInput.getText().toString(),
                        feedbackTypes.get(selectedType).getTypeId(),
                        contentInput.getText().toString(),
                        photoBytes,
                        orderId,
                        0,
                        getIntent().getStringExtra("entrance"));
                // On success this hides the progress, confirms, records the event and closes the
                // screen. On error only code 1 gets a message asking to re-add photos, and other
                // codes just hide the progress.
                request.setCallback(new ApiCallback() {
                    @Override
                    public void onStringMapResult(Map<String, String> data) {
                        hideLoading();
                        ToastUtils.show("提交成功");
                        EventTracker.trackEvent("问题反馈", "问题反馈");
                        finish();
                    }

                    @Override
                    public void onError(int code, String message) {
                        hideLoading();
                        if (code == 1) {
                            ToastUtils.show("提交失败，请重新添加问题照片");
                        }
                    }
                });
                // Progress is shown before execute, and both callbacks hide it.
                showProgress(this, "正在上传");
                ApiRequest.execute(request, String.valueOf(hashCode()));

                break;

            // Buttons one to five map to fixed type indexes 0 to 4.
            case R.id.tv_type_1:

                resetTypeButtons();
                typeButton1.setTextColor(getResources().getColor(R.color.common_white));
                typeButton1.setBackgroundResource(R.drawable.user_feedback_type_selected);
                selectedType = 0;

                break;
            case R.id.tv_type_2:

                resetTypeButtons();
                typeButton2.setTextColor(getResources().getColor(R.color.common_white));
                typeButton2.setBackgroundResource(R.drawable.user_feedback_type_selected);
                selectedType = 1;

                break;
            case R.id.tv_type_3:

                resetTypeButtons();
                typeButton3.setTextColor(getResources().getColor(R.color.common_white));
                typeButton3.setBackgroundResource(R.drawable.user_feedback_type_selected);
                selectedType = 2;

                break;
            case R.id.tv_type_4:

                resetTypeButtons();
                typeButton4.setTextColor(getResources().getColor(R.color.common_white));
                typeButton4.setBackgroundResource(R.drawable.user_feedback_type_selected);
                selectedType = 3;

                break;
            case R.id.tv_type_5:

                resetTypeButtons();
                typeButton5.setTextColor(getResources().getColor(R.color.common_white));
                typeButton5.setBackgroundResource(R.drawable.user_feedback_type_selected);
                selectedType = 4;

                break;
            case R.id.tv_type_6:

                // The sixth button is visible only when there are at least six types. With exactly
                // six it selects index 5 directly. With more, it opens the picker listing types
                // from index 5 onward, passing the current selection and request code 2, answered
                // in onActivityResult case 2. Example: 7 types make the picker list types 5 and 6.
                if (feedbackTypes.size() == 6) {
                    resetTypeButtons();
                    typeButton6.setTextColor(getResources().getColor(R.color.common_white));
                    typeButton6.setBackgroundResource(R.drawable.user_feedback_type_selected);
                    selectedType = 5;
                } else {
                    ArrayList<String> dialogList = new ArrayList<>();
                    for (int i = 5; i < feedbackTypes.size(); i++) {
                        dialogList.add(feedbackTypes.get(i).getTypeDes());
                    }
                    BGFeedbackTypeDialogActivity.start(this, dialogList, selectedType, 2);
                }

                break;
        }
    }
}
