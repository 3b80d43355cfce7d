/*
 * Collects a user feedback report and submits it as one multipart request: a bike number, a
 * feedback type from a server-supplied list, free text, and up to four photos. onCreate builds the
 * views, requests the type list, then binds listeners, and nearly every click arrives in onClick.
 * The type list held in feedbackTypes drives both the six on-screen type slots and an overflow
 * dialog for any types past the fifth. Camera and gallery photos return through onActivityResult
 * and are downscaled. They are then kept in two parallel lists whose positions match the four
 * upload slots. Typing a complete nine-character bike number triggers a status lookup shown beside
 * the field.
 */
package com.jallelor.bluegogo.activity;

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

import com.jallelor.bluegogo.R;
import com.jallelor.bluegogo.account.request.BikeStatusRequest;
import com.jallelor.bluegogo.account.request.FeedbackTypesRequest;
import com.jallelor.bluegogo.account.request.FeedbackWithMultipartRequest;
import com.jallelor.bluegogo.activity.base.LoadingActivity;
import com.jallelor.bluegogo.activity.dialog.BGUserFeedbackTypeDialogActivity;
import com.jallelor.bluegogo.analytics.EventTracker;
import com.jallelor.bluegogo.bean.BGFeedbackTypeBean;
import com.jallelor.bluegogo.popup.UploadPhotoPopup;
import com.jallelor.bluegogo.libcommon.network.request.ApiCallback;
import com.jallelor.bluegogo.libcommon.network.request.ApiRequest;
import com.jallelor.bluegogo.libcommon.utils.StringUtils;
import com.jallelor.bluegogo.libcommon.utils.TextUtil;
import com.jallelor.bluegogo.libcommon.utils.ToastUtils;
import com.jallelor.bluegogo.libcommon.widget.BGTitleBar;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * BGUserFeedbackActivity
 * 用户反馈
 */
public class BGUserFeedbackActivity extends LoadingActivity implements View.OnClickListener, UploadPhotoPopup.ItemClickListener,
        BGTitleBar.OnTitleItemActionListener {

    /**
     * Filled from the "orderId" intent extra only when that extra is non-empty, otherwise stays
     * null; it is passed unchanged into the feedback request on submit.
     */
    private String appKey = null;
    /**
     * Popup offering camera, gallery and cancel; its choice comes back through onItemClick as an
     * action string.
     */
    private UploadPhotoPopup photoPicker = null;
    private BGTitleBar titleBar = null;

    private EditText bikeNoEdit = null;
    private TextView statusText = null;
    private ImageView scanIcon = null;

    private TextView typeLabel = null;
    private LinearLayout typeRowOne = null;
    private TextView typeText1 = null;
    private TextView typeText2 = null;
    private TextView typeText3 = null;
    private LinearLayout typeRowTwo = null;
    private TextView typeText4 = null;
    private TextView typeText5 = null;
    private TextView typeText6 = null;
    private EditText contentEdit = null;

    private TextView uploadCountText = null;
    private ImageView uploadImage1 = null;
    private ImageView uploadImage2 = null;
    private ImageView uploadImage3 = null;
    private ImageView uploadImage4 = null;
    private ImageView deleteIcon1 = null;
    private ImageView deleteIcon2 = null;
    private ImageView deleteIcon3 = null;
    private ImageView deleteIcon4 = null;

    private TextView submitText = null;

    /**
     * Index into feedbackTypes of the chosen type, or -1 until one is picked. Slots one to five
     * map to 0 to 4, the sixth slot to 5, and the overflow dialog can set any index of 5 or more.
     */
    private int selectedType = -1;
    /**
     * photoBytes and photoBitmaps are always added to and removed from at the same index, so entry
     * i in each is the same photo: JPEG bytes for upload and a bitmap for preview, shown in upload
     * slot i.
     */
    private List<byte[]> photoBytes = new ArrayList<>();
    private List<Bitmap> photoBitmaps = new ArrayList<>();
    /**
     * These three lists are filled in layout order in initViews, so list index equals slot
     * position; the photo and type handlers index them by count and rely on that order.
     */
    private List<TextView> typeTexts = new ArrayList<>();
    private List<ImageView> uploadImages = new ArrayList<>();
    private List<ImageView> uploadDeleteIcons = new ArrayList<>();
    /**
     * Stays null until the type list response arrives and is never reset afterwards.
     */
    private List<BGFeedbackTypeBean> feedbackTypes;

    /**
     * Inflates the layout, sets up the title bar, wires the bike number watcher, applies the
     * intent extras and collects the slot views into lists. It must run before loadFeedbackTypes
     * and bindListeners, which both use the fields set here.
     */
    private void initViews() {

        setContentView(R.layout.activity_user_feedback);

        titleBar = (BGTitleBar)findViewById(R.id.title_bar);
        titleBar.setDividerVisible(Boolean.valueOf(true));
        titleBar.setItem("ID_TITLE", View.VISIBLE, "", -1);
        titleBar.setItem("ID_LEFT_BTN_1", View.VISIBLE, null, R.mipmap.common_back);

        photoPicker = new UploadPhotoPopup(this);

        bikeNoEdit = (EditText)findViewById(R.id.et_no);
        statusText = (TextView)findViewById(R.id.tv_status);
        bikeNoEdit.addTextChangedListener(new TextWatcher() {

            // Id of the latest status lookup, kept so a later edit that shortens the number can
            // cancel it; null when no lookup has been recorded or after a cancel.
            String requestId;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // a complete bike number triggers a status lookup; otherwise any pending lookup is cancelled
                if (bikeNoEdit.getText().toString().length() == 9) {
                    // A new lookup is issued on every change that leaves exactly nine characters,
                    // and requestId is overwritten with the newest id, so only the latest one can
                    // be cancelled later.
                    BikeStatusRequest request = new BikeStatusRequest(bikeNoEdit.getText().toString());
                    request.setCallback(new ApiCallback() {
                        @Override
                        public void onStringMapResult(Map<String, String> result) {
                            // An empty or missing "desc" leaves the previous status text in place.
                            if (!TextUtils.isEmpty(result.get("desc"))) {
                                statusText.setText(StringUtils.format(result.get("desc"), 16));
                            }
                        }
                    });
                    // Inside the anonymous watcher, this is the watcher itself, so the tag is the
                    // watcher's hash code, not the activity's hash code as used by the other
                    // requests.
                    requestId = ApiRequest.execute(request, String.valueOf(this.hashCode()));
                } else if (!TextUtils.isEmpty(requestId)) {
                    // Clearing only happens when a lookup was recorded. For example, deleting one
                    // character from a nine-character number cancels that lookup and blanks the
                    // status, while typing the first eight characters of a fresh number does
                    // nothing here.
                    ApiRequest.cancelRequest(requestId);
                    requestId = null;
                    statusText.setText("");
                }
            }
        });
        // setText fires the watcher above, so a nine-character "bikeno" extra starts a status
        // lookup immediately; the cursor is then moved to the end of the prefilled text.
        if(!TextUtils.isEmpty(getIntent().getStringExtra("bikeno"))) {
            bikeNoEdit.setText(getIntent().getStringExtra("bikeno"));
            bikeNoEdit.setSelection(getIntent().getStringExtra("bikeno").length());
        }

        if (!TextUtils.isEmpty(getIntent().getStringExtra("orderId"))) {
            appKey = getIntent().getStringExtra("orderId");
        }

        // Passes 9, the same length that the watcher and the submit check compare against.
        TextUtil.addInputFilter(bikeNoEdit, 9, true, true);
        scanIcon = (ImageView)findViewById(R.id.iv_scan);

        typeLabel = (TextView)findViewById(R.id.tv_type);
        typeRowOne = (LinearLayout)findViewById(R.id.ll_type_row_1);
        typeText1 = (TextView)findViewById(R.id.tv_type_1);
        typeTexts.add(typeText1);
        typeText2 = (TextView)findViewById(R.id.tv_type_2);
        typeTexts.add(typeText2);
        typeText3 = (TextView)findViewById(R.id.tv_type_3);
        typeTexts.add(typeText3);
        typeRowTwo = (LinearLayout)findViewById(R.id.ll_type_row_2);
        typeText4 = (TextView)findViewById(R.id.tv_type_4);
        typeTexts.add(typeText4);
        typeText5 = (TextView)findViewById(R.id.tv_type_5);
        typeTexts.add(typeText5);
        typeText6 = (TextView)findViewById(R.id.tv_type_6);
        typeTexts.add(typeText6);

        contentEdit = (EditText)findViewById(R.id.et_content);
        // The content field gets its own filter with a limit of 140 and both flags off.
        TextUtil.addInputFilter(contentEdit, 140, false, false);

        uploadCountText = (TextView)findViewById(R.id.tv_upload);
        uploadImage1 = (ImageView)findViewById(R.id.iv_upload_1);
        uploadImages.add(uploadImage1);
        uploadImage2 = (ImageView)findViewById(R.id.iv_upload_2);
        uploadImages.add(uploadImage2);
        uploadImage3 = (ImageView)findViewById(R.id.iv_upload_3);
        uploadImages.add(uploadImage3);
        uploadImage4 = (ImageView)findViewById(R.id.iv_upload_4);
        uploadImages.add(uploadImage4);
        deleteIcon1 = (ImageView)findViewById(R.id.iv_upload_d_1);
        uploadDeleteIcons.add(deleteIcon1);
        deleteIcon2 = (ImageView)findViewById(R.id.iv_upload_d_2);
        uploadDeleteIcons.add(deleteIcon2);
        deleteIcon3 = (ImageView)findViewById(R.id.iv_upload_d_3);
        uploadDeleteIcons.add(deleteIcon3);
        deleteIcon4 = (ImageView)findViewById(R.id.iv_upload_d_4);
        uploadDeleteIcons.add(deleteIcon4);

        submitText = (TextView)findViewById(R.id.tv_submit);
    }

    /**
     * Packs the three extras this screen reads back: "bikeno" prefills the field, "orderId"
     * becomes appKey, and "entrance" is sent with the type list request. A null bikeNo or orderId
     * is treated as empty by the TextUtils.isEmpty checks.
     */
    public static void start(Context context, String bikeNo, String orderId, String entrance) {
        Intent intent = new Intent(context, BGUserFeedbackActivity.class);
        intent.putExtra("bikeno", bikeNo);
        intent.putExtra("orderId", orderId);
        intent.putExtra("entrance",entrance);
        context.startActivity(intent);
    }

    /**
     * Shows a progress indicator, fetches the feedback types for the "entrance" extra, and lays
     * the result out across the six type slots.
     */
    private void loadFeedbackTypes() {

        FeedbackTypesRequest request = new FeedbackTypesRequest(getIntent().getStringExtra("entrance"));
        request.setCallback(new ApiCallback() {
            @Override
            public void onMapResult(Map<String, ?> result) {
                hideLoading();
                typeLabel.setVisibility(View.VISIBLE);
                if (result.containsKey("typeList") && result.get("typeList") != null) {
                    // Unchecked cast: the elements are used as BGFeedbackTypeBean, since
                    // getTypeDes, getBikeRequired and getTypeId are called on them later.
                    feedbackTypes = (List)result.get("typeList");
                    // Up to three types fill only row one; four to six also open row two. For
                    // example, with 4 types, slots one to four show text and row two is visible.
                    if (feedbackTypes.size() <= 6) {
                        typeRowOne.setVisibility(View.VISIBLE);
                        if (feedbackTypes.size() > 3) {
                            typeRowTwo.setVisibility(View.VISIBLE);
                        }
                        for (int i = 0; i < feedbackTypes.size(); i++) {
                            typeTexts.get(i).setText(feedbackTypes.get(i).getTypeDes());
                            typeTexts.get(i).setVisibility(View.VISIBLE);
                        }
                    } else {
                        // more than six types: the sixth slot opens a dialog with the remaining ones
                        typeRowOne.setVisibility(View.VISIBLE);
                        typeRowTwo.setVisibility(View.VISIBLE);
                        // With more than six, only the first five types get their own slot. For
                        // example, with 9 types, slots one to five show types 0 to 4, and the
                        // blank sixth slot later lists types 5 to 8 in the dialog.
                        for (int i = 0; i < 5; i++) {
                            typeTexts.get(i).setText(feedbackTypes.get(i).getTypeDes());
                            typeTexts.get(i).setVisibility(View.VISIBLE);
                        }
                        typeTexts.get(5).setText("");
                        typeTexts.get(5).setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onError(int errCode, String errMsg) {
                // On failure only the loading state is cleared; feedbackTypes stays null and the
                // type rows keep their layout visibility.
                hideLoading();
            }
        });
        // Progress is shown before the request is executed, so that both callbacks' hideLoading
        // always follows it.
        showProgress(this, "");
        ApiRequest.execute(request, String.valueOf(this.hashCode()));
    }

    /**
     * The activity handles every click itself and dispatches on view id in onClick; title bar
     * actions go to onTitleItemAction and popup choices to onItemClick.
     */
    private void bindListeners() {
        titleBar.setOnTitleItemActionListener(this);
        photoPicker.setListener(this);
        scanIcon.setOnClickListener(this);
        typeText1.setOnClickListener(this);
        typeText2.setOnClickListener(this);
        typeText3.setOnClickListener(this);
        typeText4.setOnClickListener(this);
        typeText5.setOnClickListener(this);
        typeText6.setOnClickListener(this);
        uploadImage1.setOnClickListener(this);
        uploadImage2.setOnClickListener(this);
        uploadImage3.setOnClickListener(this);
        uploadImage4.setOnClickListener(this);
        deleteIcon1.setOnClickListener(this);
        deleteIcon2.setOnClickListener(this);
        deleteIcon3.setOnClickListener(this);
        deleteIcon4.setOnClickListener(this);
        submitText.setOnClickListener(this);
    }

    /**
     * Sets every upload slot and delete icon to INVISIBLE, which keeps their layout space, so the
     * delete handlers can redraw the slots from a blank state.
     */
    private void hideUploadDeleteIcons() {
        for (ImageView image : uploadImages) {
            image.setVisibility(View.INVISIBLE);
        }
        for (ImageView image : uploadDeleteIcons) {
            image.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Puts all six type slots back to grey text and the unselected background; each selection path
     * calls this first so that only one slot looks selected.
     */
    private void resetTypeSelection() {
        typeText1.setTextColor(getResources().getColor(R.color.common_grey_9B9B9B));
        typeText1.setBackgroundResource(R.mipmap.user_feedback_type_unselected);
        typeText2.setTextColor(getResources().getColor(R.color.common_grey_9B9B9B));
        typeText2.setBackgroundResource(R.mipmap.user_feedback_type_unselected);
        typeText3.setTextColor(getResources().getColor(R.color.common_grey_9B9B9B));
        typeText3.setBackgroundResource(R.mipmap.user_feedback_type_unselected);
        typeText4.setTextColor(getResources().getColor(R.color.common_grey_9B9B9B));
        typeText4.setBackgroundResource(R.mipmap.user_feedback_type_unselected);
        typeText5.setTextColor(getResources().getColor(R.color.common_grey_9B9B9B));
        typeText5.setBackgroundResource(R.mipmap.user_feedback_type_unselected);
        typeText6.setTextColor(getResources().getColor(R.color.common_grey_9B9B9B));
        typeText6.setBackgroundResource(R.mipmap.user_feedback_type_unselected);
    }

    @Override
    public void onTitleItemAction(View v, String action, String value, String extra) {
        // The item id arrives in value, and only the back button is acted on.
        switch (value) {
            case "ID_LEFT_BTN_1":
                finish();
            default:
                break;
        }
    }

    @Override
    public void onItemClick(String action) {
        switch (action) {
            case "ID_PHOTOGRAPH":
                photoPicker.dismiss();
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera writes its full image to this fixed file in the external cache dir,
                // and the camera branch of onActivityResult reads the same name back. Each capture
                // overwrites the previous file.
                File file = new File(getExternalCacheDir(), "image.jpg");
                Uri uri = Uri.fromFile(file);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                // Request codes route results in onActivityResult: 1 is the scanner, 2 the type
                // dialog, 3 the gallery, and 4 the camera.
                startActivityForResult(takePictureIntent, 4);
                break;
            case "ID_PICTURE":
                photoPicker.dismiss();
                Intent photoIntent = new Intent(Intent.ACTION_PICK, null);
                // Picks from the external images collection, limited to image MIME types; the
                // chosen item's URI comes back in data.getData().
                photoIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(photoIntent, 3);
                break;
            case "ID_CANCEL":
                photoPicker.dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // scanned bike number
            case 1:
                // The scan screen reports success with result code 1 and the number in the "no"
                // extra. Setting the text runs the watcher, so a nine-character scan also starts a
                // status lookup.
                if (resultCode == 1) {
                    bikeNoEdit.setText(data.getStringExtra("no"));
                    bikeNoEdit.setSelection(bikeNoEdit.getText().length());
                }

                break;
            // type chosen in the dialog; the result code is the type index
            case 2:
                // The range check drops codes below 5, including the standard RESULT_OK (-1) and
                // RESULT_CANCELED (0), and any index past the list. For example, with 8 types,
                // only codes 5, 6 and 7 change the selection, and each marks the sixth slot as
                // selected.
                if (resultCode >= 5 && resultCode < feedbackTypes.size()) {
                    resetTypeSelection();
                    typeText6.setTextColor(getResources().getColor(R.color.common_white));
                    typeText6.setBackgroundResource(R.mipmap.user_feedback_type_selected);
                    selectedType = resultCode;
                }
                break;
            // picture picked from the gallery
            case 3:
                if (resultCode == RESULT_OK) {
                    // The stream is closed by try-with-resources; any exception is printed and
                    // swallowed, and no photo is added if decoding or compressing throws before
                    // the two adds.
                    try (InputStream is = getContentResolver().openInputStream(data.getData())) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // Gives the decoder a 100 KB scratch buffer.
                        options.inTempStorage = new byte[100 * 1024];
                        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                        options.inPurgeable = true;
                        // A sample size of 2 halves each dimension. For example, a 4000x3000 image
                        // decodes to 2000x1500, a quarter of the pixels.
                        options.inSampleSize = 2;
                        options.inInputShareable = true;
                        Bitmap thumbnail = BitmapFactory.decodeStream(is, null, options);

                        ByteArrayOutputStream os = new ByteArrayOutputStream();
                        // The upload copy is re-encoded as JPEG at quality 50, while the decoded
                        // bitmap itself is kept for the preview.
                        thumbnail.compress(Bitmap.CompressFormat.JPEG, 50, os);
                        photoBytes.add(os.toByteArray());
                        photoBitmaps.add(thumbnail);
                        // The count label is rebuilt from the number of bitmaps held.
                        uploadCountText.setText("" + photoBitmaps.size() + "/4)");
                        // Photos fill slots in order, so the new one goes to slot size - 1, the
                        // first free slot. Making it unclickable stops a filled slot from
                        // reopening the picker.
                        uploadImages.get(photoBitmaps.size() - 1).setImageBitmap(thumbnail);
                        uploadImages.get(photoBitmaps.size() - 1).setClickable(false);
                        uploadDeleteIcons.get(photoBitmaps.size() - 1).setVisibility(View.VISIBLE);

                        uploadImages.get(photoBitmaps.size() - 1).setImageBitmap(thumbnail);
                        uploadImages.get(photoBitmaps.size() - 1).setClickable(false);
                        uploadDeleteIcons.get(photoBitmaps.size() - 1).setVisibility(View.VISIBLE);
                        // The next slot is revealed as the next add target only while fewer than
                        // four photos are held; uploadImages has exactly four entries, so a fifth
                        // slot never exists.
                        if (photoBitmaps.size() < uploadImages.size()) {
                            uploadImages.get(photoBitmaps.size()).setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            // photo taken with the camera
            case 4:
                if (resultCode == RESULT_OK) {
                    // Reads back the file whose URI was passed as EXTRA_OUTPUT when the camera was
                    // launched; the returned intent is not used here.
                    File file = new File(getExternalCacheDir(), "image.jpg");
                    String path = file.getAbsolutePath();
                    try (FileInputStream fis = new FileInputStream(path)) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inTempStorage = new byte[100 * 1024];
                        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                        options.inPurgeable = true;
                        options.inSampleSize = 2;
                        options.inInputShareable = true;
                        // Decoding and compression use the same options and quality as the gallery
                        // branch, so photos from either source end up at the same scale.
                        Bitmap thumbnail = BitmapFactory.decodeStream(fis, null, options);

                        ByteArrayOutputStream os = new ByteArrayOutputStream();
                        thumbnail.compress(Bitmap.CompressFormat.JPEG, 50, os);
                        photoBytes.add(os.toByteArray());
                        photoBitmaps.add(thumbnail);
                        uploadCountText.setText("" + photoBitmaps.size() + "/4)");

                        uploadImages.get(photoBitmaps.size() - 1).setImageBitmap(thumbnail);
                        uploadImages.get(photoBitmaps.size() - 1).setClickable(false);
                        uploadDeleteIcons.get(photoBitmaps.size() - 1).setVisibility(View.VISIBLE);
                        // The following slot is revealed as the next add target only while fewer
                        // than four photos are held.
                        if (photoBitmaps.size() < uploadImages.size()) {
                            uploadImages.get(photoBitmaps.size()).setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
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
            case R.id.iv_scan:
                // Starts the scanner with request code 1, so its result lands in the first case of
                // onActivityResult.
                BGUserFeedbackScanActivity.start(this, 1);
                break;
            case R.id.tv_type_1:
                resetTypeSelection();
                typeText1.setTextColor(getResources().getColor(R.color.common_white));
                typeText1.setBackgroundResource(R.mipmap.user_feedback_type_selected);
                selectedType = 0;
                break;
            case R.id.tv_type_2:
                resetTypeSelection();
                typeText2.setTextColor(getResources().getColor(R.color.common_white));
                typeText2.setBackgroundResource(R.mipmap.user_feedback_type_selected);
                selectedType = 1;
                break;
            case R.id.tv_type_3:
                resetTypeSelection();
                typeText3.setTextColor(getResources().getColor(R.color.common_white));
                typeText3.setBackgroundResource(R.mipmap.user_feedback_type_selected);
                selectedType = 2;
                break;
            case R.id.tv_type_4:
                resetTypeSelection();
                typeText4.setTextColor(getResources().getColor(R.color.common_white));
                typeText4.setBackgroundResource(R.mipmap.user_feedback_type_selected);
                selectedType = 3;
                break;
            case R.id.tv_type_5:
                resetTypeSelection();
                typeText5.setTextColor(getResources().getColor(R.color.common_white));
                typeText5.setBackgroundResource(R.mipmap.user_feedback_type_selected);
                selectedType = 4;
                break;
            case R.id.tv_type_6:
                // With exactly six types, the sixth slot is an ordinary type at index 5. With any
                // other count, it opens the overflow dialog instead.
                if (feedbackTypes.size() == 6) {
                    resetTypeSelection();
                    typeText6.setTextColor(getResources().getColor(R.color.common_white));
                    typeText6.setBackgroundResource(R.mipmap.user_feedback_type_selected);
                    selectedType = 5;
                } else {
                    // Collects descriptions from index 5 onward; the dialog also receives the
                    // current selectedType and answers under request code 2.
                    ArrayList<String> moreTypes = new ArrayList<>();
                    for (int i = 5; i < feedbackTypes.size(); i++) {
                        moreTypes.add(feedbackTypes.get(i).getTypeDes());
                    }
                    BGUserFeedbackTypeDialogActivity.start(this, moreTypes, selectedType, 2);
                }
                break;
            case R.id.iv_upload_1:
            case R.id.iv_upload_2:
            case R.id.iv_upload_3:
            case R.id.iv_upload_4:
                // Every clickable upload slot opens the same picker at the bottom of the window,
                // anchored on the title bar view; filled slots were made unclickable when their
                // photo was added.
                photoPicker.showAtLocation(titleBar, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.iv_upload_d_1:
                // Each delete case differs only in the index removed. It blanks all slots,
                // recycles and removes that photo from both lists, repacks the rest into slots
                // 0..n-1, and shows the add placeholder in slot n. For example, deleting the
                // second of three photos moves the third into slot two and puts the placeholder in
                // slot three.
                hideUploadDeleteIcons();
                // The bitmap is recycled before removal; the slot still pointing at it is given a
                // different bitmap or the placeholder just below.
                photoBitmaps.get(0).recycle();
                photoBitmaps.remove(0);
                photoBytes.remove(0);
                for (int i = 0; i < photoBitmaps.size(); i++) {
                    uploadImages.get(i).setImageBitmap(photoBitmaps.get(i));
                    uploadImages.get(i).setVisibility(View.VISIBLE);
                    uploadDeleteIcons.get(i).setVisibility(View.VISIBLE);
                }
                // A delete leaves at most three photos, so the slot at index photoBitmaps.size()
                // always exists here.
                uploadImages.get(photoBitmaps.size()).setImageResource(R.mipmap.user_feedback_upload);
                uploadImages.get(photoBitmaps.size()).setVisibility(View.VISIBLE);
                // Restores clickability so that the placeholder slot opens the picker again.
                uploadImages.get(photoBitmaps.size()).setClickable(true);
                uploadCountText.setText("" + photoBitmaps.size() + "/4)");
                break;
            case R.id.iv_upload_d_2:
                // Same as the first delete, removing the photo at index 1.
                hideUploadDeleteIcons();
                photoBitmaps.get(1).recycle();
                photoBitmaps.remove(1);
                photoBytes.remove(1);
                for (int i = 0; i < photoBitmaps.size(); i++) {
                    uploadImages.get(i).setImageBitmap(photoBitmaps.get(i));
                    uploadImages.get(i).setVisibility(View.VISIBLE);
                    uploadDeleteIcons.get(i).setVisibility(View.VISIBLE);
                }
                uploadImages.get(photoBitmaps.size()).setImageResource(R.mipmap.user_feedback_upload);
                uploadImages.get(photoBitmaps.size()).setVisibility(View.VISIBLE);
                uploadImages.get(photoBitmaps.size()).setClickable(true);
                uploadCountText.setText("" + photoBitmaps.size() + "/4)");
                break;
            case R.id.iv_upload_d_3:
                // Same as the first delete, removing the photo at index 2.
                hideUploadDeleteIcons();
                photoBitmaps.get(2).recycle();
                photoBitmaps.remove(2);
                photoBytes.remove(2);
                for (int i = 0; i < photoBitmaps.size(); i++) {
                    uploadImages.get(i).setImageBitmap(photoBitmaps.get(i));
                    uploadImages.get(i).setVisibility(View.VISIBLE);
                    uploadDeleteIcons.get(i).setVisibility(View.VISIBLE);
                }
                uploadImages.get(photoBitmaps.size()).setImageResource(R.mipmap.user_feedback_upload);
                uploadImages.get(photoBitmaps.size()).setVisibility(View.VISIBLE);
                uploadImages.get(photoBitmaps.size()).setClickable(true);
                uploadCountText.setText("" + photoBitmaps.size() + "/4)");
                break;
            case R.id.iv_upload_d_4:
                // Same as the first delete, removing the last of four photos at index 3; the
                // placeholder then returns to slot four.
                hideUploadDeleteIcons();
                photoBitmaps.get(3).recycle();
                photoBitmaps.remove(3);
                photoBytes.remove(3);
                for (int i = 0; i < photoBitmaps.size(); i++) {
                    uploadImages.get(i).setImageBitmap(photoBitmaps.get(i));
                    uploadImages.get(i).setVisibility(View.VISIBLE);
                    uploadDeleteIcons.get(i).setVisibility(View.VISIBLE);
                }
                uploadImages.get(photoBitmaps.size()).setImageResource(R.mipmap.user_feedback_upload);
                uploadImages.get(photoBitmaps.size()).setVisibility(View.VISIBLE);
                uploadImages.get(photoBitmaps.size()).setClickable(true);
                uploadCountText.setText("" + photoBitmaps.size() + "/4)");
                break;
            case R.id.tv_submit:
                // A type must be chosen; otherwise a toast is shown and nothing is sent.
                if (selectedType == -1) {
                    ToastUtils.show("");
                    break;
                }
                // Only types whose getBikeRequired() is 1 demand a full nine-character bike
                // number; other types are sent with whatever the field holds, including an empty
                // string.
                if (feedbackTypes.get(selectedType).getBikeRequired() == 1 && bikeNoEdit.getText().toString().length() != 9) {
                    ToastUtils.show("单车编号不能为空");
                    break;
                }
                // Sends the field text, the chosen type's id, the free text, every stored JPEG in
                // slot order, appKey (possibly null), and 0 as the last argument.
                FeedbackWithMultipartRequest request = new FeedbackWithMultipartRequest(bikeNoEdit.getText().toString(),
                        feedbackTypes.get(selectedType).getTypeId(),
                        contentEdit.getText().toString(),
                        photoBytes,
                        appKey,
                        0);
                request.setCallback(new ApiCallback() {
                    @Override
                    public void onStringMapResult(Map<String, String> result) {
                        hideLoading();
                        ToastUtils.show("");
                        EventTracker.trackEvent("", "");
                        finish();
                    }

                    @Override
                    public void onError(int errCode, String errMsg) {
                        // On failure, only the loading state is cleared; the entered data stays so
                        // the user can submit again.
                        hideLoading();
                    }
                });
                showProgress(this, "");
                ApiRequest.execute(request, String.valueOf(this.hashCode()));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views are built first, then the type list is requested asynchronously, then listeners
        // are bound to the fields initViews set.
        super.onCreate(savedInstanceState);
        initViews();
        loadFeedbackTypes();
        bindListeners();
    }
}
