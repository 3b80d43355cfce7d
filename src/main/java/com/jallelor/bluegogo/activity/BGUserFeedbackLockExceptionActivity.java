/*
 * Collects a lock-exception feedback and submits it, then moves to the feedback detail screen. The
 * user picks an amount from a three-column grid, where the zero entry opens a dialog for a custom
 * amount under request code 16. The user may also attach photos through a PhotoPickerView and add
 * text. submitFeedback compresses the photos and sends one multipart request with the order id and
 * "no" value taken from the intent. On success it builds a first detail bean locally rather than
 * from the response and hands it to BGUserFeedbackDetailActivity, which then polls the server with
 * the same order id.
 */
package com.jallelor.bluegogo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallelor.bluegogo.ApplicationCn;
import com.jallelor.bluegogo.R;
import com.jallelor.bluegogo.account.request.FeedbackWithMultipartRequest;
import com.jallelor.bluegogo.activity.base.LoadingActivity;
import com.jallelor.bluegogo.activity.dialog.BGUserFeedbackAmountDialogActivity;
import com.jallelor.bluegogo.adapter.AmountAdapter;
import com.jallelor.bluegogo.bean.BGFeedbackDetailBean;
import com.jallelor.bluegogo.libcommon.business.usestate.UseStateReceiver;
import com.jallelor.bluegogo.libcommon.network.request.ApiCallback;
import com.jallelor.bluegogo.libcommon.network.request.ApiRequest;
import com.jallelor.bluegogo.libcommon.utils.BitmapUtil;
import com.jallelor.bluegogo.libcommon.utils.DensityUtils;
import com.jallelor.bluegogo.libcommon.utils.ToastUtils;
import com.jallelor.bluegogo.libcommon.widget.BGTitleBar;
import com.jallelor.bluegogo.widget.GridSpacingDecoration;
import com.jallelor.bluegogo.widget.PhotoPickerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BGUserFeedbackLockExceptionActivity extends LoadingActivity
        implements View.OnClickListener, BGTitleBar.OnTitleItemActionListener {

    /**
     * 13 dp converted to pixels once for the activity's life; it spaces the amount grid cells.
     */
    private final int pictureSpacing = DensityUtils.dpToPx(ApplicationCn.getInstance(), 13);

    private TextView submitButton;

    private PhotoPickerView pictureView;

    private TextView countLabel;

    private AmountAdapter amountAdapter;

    private EditText contentEdit;

    /**
     * The chosen amount; 0 means none is chosen, and the submit button is enabled only while it is
     * above 0.
     */
    private int selectedAmount;

    private long orderId;

    private String noValue = null;

    private void submitFeedback() {
        List<String> selectedPictures = pictureView.getSelectedFiles();
        // Stays null, not empty, when no photo is selected.
        List<byte[]> bytes = null;
        if (!selectedPictures.isEmpty()) {
            bytes = new ArrayList<>();
            for (int i = 0; i < selectedPictures.size(); i++) {
                // Each selected file path is compressed to bytes in selection order, on the
                // calling thread.
                bytes.add(BitmapUtil.compressImageToBytes(selectedPictures.get(i)));
            }
        }
        // The constant "22" and selectedAmount are passed as is, and the order id is sent as a
        // string.
        FeedbackWithMultipartRequest request = new FeedbackWithMultipartRequest(noValue, "22"
                , contentEdit.getText().toString(), bytes, String.valueOf(orderId), selectedAmount);
        request.setCallback(new ApiCallback() {
            @Override
            public void onError(int errorCode, String errorMessage) {
                hideLoading();
                // Error 1053 closes this screen and refreshes the shared use state; every other
                // error only dismisses the progress dialog.
                if (errorCode == 1053) {
                    finish();
                    UseStateReceiver.getInstance().requestState();
                }
            }

            @Override
            public void onStringMapResult(Map<String, String> result) {
                hideLoading();
                ToastUtils.show(R.string.toast_submit_success);
                // The detail screen's first render comes from this local bean, with status 1, the
                // current time and the chosen amount, until its first poll 15 s later.
                BGFeedbackDetailBean feedbackDetailBean = new BGFeedbackDetailBean();
                feedbackDetailBean.setStatus(1);
                feedbackDetailBean.setTypeDes(getString(R.string.label_feedback_system_processing));
                feedbackDetailBean.setCreateDate(System.currentTimeMillis());
                feedbackDetailBean.setUserPrice(selectedAmount);
                // Content is set only when text was entered, so an empty field leaves the bean's
                // content unset.
                if (!TextUtils.isEmpty(contentEdit.getText())) {
                    feedbackDetailBean.setContent(contentEdit.getText().toString());
                }
                BGUserFeedbackDetailActivity.start(BGUserFeedbackLockExceptionActivity.this, feedbackDetailBean, orderId);
                // Finishing after start keeps this form off the back stack.
                finish();
            }
        });
        // The progress dialog is shown before the request, and each callback above hides it again.
        showProgress(this, getString(R.string.msg_uploading));
        // This activity's hash code, as a string, is passed as the request's second argument.
        ApiRequest.execute(request, String.valueOf(this.hashCode()));
    }

    private void updatePictureCount(int totalCount, int selectedCount) {
        // The string resource gets a "selected/total" text, e.g. 2 of 4 gives "2/4".
        String pictureCountText = String.format(getString(R.string.label_feedback_upload_picture), selectedCount + "/"
                + totalCount);
        countLabel.setText(pictureCountText);
    }

    public static void start(Activity activity, String no, long orderId) {

        Intent intent = new Intent(activity, BGUserFeedbackLockExceptionActivity.class);
        intent.putExtra("no", no);
        intent.putExtra("order_id", orderId);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback_unlock_exception);
        // Defaults to 0 if the caller passed no order id.
        orderId = getIntent().getLongExtra("order_id", 0);
        noValue = getIntent().getStringExtra("no");
        LinearLayout rootContainer = (LinearLayout) findViewById(R.id.ll_container);
        final BGTitleBar titleBar = (BGTitleBar) findViewById(R.id.title_bar);
        titleBar.setDividerVisible(true);
        titleBar.setItem("ID_TITLE", View.VISIBLE, this.getString(R.string.title_feedback_lock_exception), -1);
        titleBar.setItem("ID_LEFT_BTN_1", View.VISIBLE, null, R.mipmap.common_back);
        titleBar.setOnTitleItemActionListener(this);
        countLabel = (TextView) findViewById(R.id.tv_upload_picture_label);
        // Starts at 0/4 until the picker reports its first selection change.
        updatePictureCount(4, 0);

        submitButton = (TextView) findViewById(R.id.tv_feedback_submit);
        contentEdit = (EditText) findViewById(R.id.et_content);
        submitButton.setOnClickListener(this);
        RecyclerView amountSelectView = (RecyclerView) findViewById(R.id.rv_feedback_amount_select);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        amountSelectView.setLayoutManager(gridLayoutManager);
        // The 0.5 argument is passed to AmountAdapter unchanged.
        amountAdapter = new AmountAdapter(this, 0.5, new AmountAdapter.OnAmountSelectedListener() {
            @Override
            public void onAmountSelected(int amount) {
                // 0 means the user wants to enter another amount
                if (amount == 0) {
                    Log.e("AmountSelectAdapter", "amount =" + selectedAmount);
                    // The current amount is handed to the dialog, and its answer arrives in
                    // onActivityResult under code 16.
                    BGUserFeedbackAmountDialogActivity.start(BGUserFeedbackLockExceptionActivity.this, selectedAmount,
                            16);
                } else {
                    selectedAmount = amount;
                }
                // On the dialog path selectedAmount is unchanged here, so the button reflects the
                // previous choice until the dialog returns.
                submitButton.setEnabled(selectedAmount > 0);
            }
        });
        amountSelectView.setAdapter(amountAdapter);
        amountSelectView.addItemDecoration(new GridSpacingDecoration(pictureSpacing, 3));
        pictureView = new PhotoPickerView(this, new PhotoPickerView.SelectionListener() {
            @Override
            public void onSelectionChanged(int totalCount, int selectedCount) {
                updatePictureCount(totalCount, selectedCount);
            }
        });
        // The picker is added last, at the end of the root container.
        rootContainer.addView(pictureView);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the picked photo files when the screen is destroyed, whether or not it was
        // submitted.
        pictureView.deleteSelectedFiles();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_feedback_submit:
                submitFeedback();
                break;
        }
    }

    @Override
    public void onTitleItemAction(View view, String btnTag, String titleId, String titleText) {
        switch (titleId) {
            case "ID_LEFT_BTN_1":
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 16) {
            // A dialog closed without data clears both the grid highlight and the amount.
            if (data == null) {
                amountAdapter.clearSelection();
                selectedAmount = 0;
            } else {
                selectedAmount = data.getIntExtra("current_amount", 0);
            }
            // A returned 0, including a missing "current_amount" extra, also clears the highlight.
            if (selectedAmount == 0) {
                amountAdapter.clearSelection();
            }
            submitButton.setEnabled(selectedAmount > 0);
        } else {
            // Every result other than code 16 is routed to the photo picker; the null check skips
            // it if the picker was never created.
            if (pictureView != null) {
                pictureView.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
