/*
 * Collects a feedback report made of free text, picked photos and an amount chosen from a
 * three-column grid, and submits it with the bike number and order id from the launching intent.
 * Picking the grid entry that reports 0 opens BGFeedbackAmountDialogActivity with request code 16,
 * and onActivityResult reads the amount back. Every other result goes to the photo picker. The
 * submit button is enabled only while the shared amount field is positive. On success the screen
 * builds a local detail bean, opens BGFeedbackLockDetailActivity for the same order and closes,
 * and onDestroy deletes the picked files.
 */
package com.jallelor.bluegogo.module.user.feedback.activity;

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
import com.jallelor.bluegogo.activity.base.LoadingActivity;
import com.jallelor.bluegogo.account.request.FeedbackWithMultipartRequest;
import com.jallelor.bluegogo.adapter.AmountAdapter;
import com.jallelor.bluegogo.bean.BGFeedbackDetailBean;
import com.jallelor.bluegogo.libcommon.business.usestate.UseStateReceiver;
import com.jallelor.bluegogo.libcommon.network.request.ApiCallback;
import com.jallelor.bluegogo.libcommon.network.request.ApiRequest;
import com.jallelor.bluegogo.libcommon.utils.DensityUtils;
import com.jallelor.bluegogo.libcommon.utils.FileUtils;
import com.jallelor.bluegogo.libcommon.utils.ToastUtils;
import com.jallelor.bluegogo.libcommon.widget.BGTitleBar;
import com.jallelor.bluegogo.widget.GridSpacingDecoration;
import com.jallelor.bluegogo.widget.PhotoPickerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BGFeedbackLockActivity extends LoadingActivity implements View.OnClickListener, BGTitleBar.OnTitleItemActionListener {

    private EditText contentEdit;
    private TextView uploadLabel;
    private TextView submitButton;
    private AmountAdapter amountAdapter;

    /**
     * Chosen amount, with 0 meaning none yet. It is written by the grid callback and by
     * onActivityResult, and read at submit time.
     */
    private int amount;
    private long orderId;
    private PhotoPickerView pictureSelector;
    private String bikeNo = null;
    /**
     * 13 dp in pixels, used as the spacing between cells of the three-column grid.
     */
    private final int spacing = DensityUtils.dpToPx(ApplicationCn.getInstance(), 13);

    /**
     * Builds "count/limit" and substitutes it into the upload label's format string. For example,
     * count 2 and limit 4 give "2/4".
     */
    private void updateUploadLabel(int limit, int count) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(count);
        buffer.append("/");
        buffer.append(limit);
        String tips = String.format(getString(R.string.label_feedback_upload_picture), buffer.toString());
        uploadLabel.setText(tips);
    }

    public static void start(Activity activity, String mBikeNo, long orderId) {
        Intent intent = new Intent(activity, BGFeedbackLockActivity.class);
        intent.putExtra("no", mBikeNo);
        intent.putExtra("order_id", orderId);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback_unlock_exception);
        // Missing extras give order id 0 and a null bike number. Both are passed as they are into
        // the submit request.
        this.orderId = getIntent().getLongExtra("order_id", 0L);
        bikeNo = getIntent().getStringExtra("no");
        LinearLayout container = (LinearLayout) findViewById(R.id.ll_container);
        BGTitleBar titleBar = (BGTitleBar) findViewById(R.id.title_bar);
        titleBar.setDividerVisible(Boolean.valueOf(true));
        titleBar.setItem("ID_TITLE", View.VISIBLE, getString(R.string.title_feedback_lock_exception), -1);
        titleBar.setItem("ID_LEFT_BTN_1", View.VISIBLE, null, R.drawable.common_titlebar_back);
        titleBar.setOnTitleItemActionListener(this);

        uploadLabel = (TextView) findViewById(R.id.tv_upload_picture_label);
        uploadLabel.setTypeface(ApplicationCn.getTypeface());
        // Shows 0 of 4 until the picker reports its own limit and count through the listener
        // below.
        updateUploadLabel(4, 0);

        submitButton = (TextView) findViewById(R.id.tv_feedback_submit);
        contentEdit = (EditText) findViewById(R.id.et_content);
        submitButton.setOnClickListener(this);

        final RecyclerView amountList = (RecyclerView) findViewById(R.id.rv_feedback_amount_select);
        amountList.setLayoutManager(new GridLayoutManager(this, 3));
        // 0.5 is passed to the adapter as given. This activity's amount field is still 0 until the
        // callback reports a row.
        amountAdapter = new AmountAdapter(this, 0.5, new AmountAdapter.OnAmountSelectedListener() {
            @Override
            public void onAmountSelected(int mount) {
                // 0 means "other amount": let the user pick it in a dialog
                if (mount == 0) {
                    Log.e("AmountAdapter", "amount =" + amount);
                    // Passes the last chosen amount so the dialog can preselect it. The field
                    // itself is left unchanged here, so the submit state reflects the previous
                    // choice until the dialog returns.
                    BGFeedbackAmountDialogActivity.start(BGFeedbackLockActivity.this, amount, 16);
                } else {
                    amount = mount;
                }
                submitButton.setEnabled(amount > 0);
            }
        });
        amountList.setAdapter(amountAdapter);
        amountList.addItemDecoration(new GridSpacingDecoration(spacing, 3));

        pictureSelector = new PhotoPickerView(this, new PhotoPickerView.SelectionListener() {
            @Override
            public void onSelectionChanged(int limit, int count) {
                updateUploadLabel(limit, count);
            }
        });
        container.addView(pictureSelector);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // No data means the dialog finished without a result: the grid is cleared and the amount
        // zeroed. Returned data sets the amount, and a returned 0 also clears the grid. resultCode
        // is not checked, so a cancel with a selection yields the dialog's original amount.
        if (requestCode == 16) {
            if (data == null) {
                amountAdapter.clearSelection();
                amount = 0;
            } else {
                amount = data.getIntExtra("current_amount", 0);
            }
            if (amount == 0) {
                amountAdapter.clearSelection();
            }
            submitButton.setEnabled(amount > 0);
        } else if (pictureSelector != null) {
            pictureSelector.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_feedback_submit: {
                submitFeedback();
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void onTitleItemAction(View view, String s, String actionId, String text) {
        switch (actionId) {
            case "ID_LEFT_BTN_1": {
                finish();
            }
            break;
            default:
                break;
        }
    }

    private void submitFeedback() {
        List<String> paths = pictureSelector.getSelectedFiles();
        // Each picked path is encoded with FileUtils.encodeFile, one entry per file in the same
        // order. With no photos the request gets null instead of an empty list.
        List<String> pictures = null;
        if (!paths.isEmpty()) {
            pictures = new ArrayList<>();
            for (int i = 0; i < paths.size(); i++) {
                pictures.add(FileUtils.encodeFile(paths.get(i)));
            }
        }
        // Reads the text and amount at the moment of submit. The fixed "22" and "3" and the order
        // id as a string are sent as they are.
        FeedbackWithMultipartRequest request = new FeedbackWithMultipartRequest(bikeNo, "22",
                contentEdit.getText().toString(), pictures, String.valueOf(orderId), amount, "3");

        request.setCallback(new ApiCallback() {
            @Override
            public void onError(int code, String msg) {
                hideLoading();
                // Error code 1053 closes the form and asks UseStateReceiver for a fresh state. All
                // other errors only remove the progress view, leaving the form filled in for
                // another try.
                if (code == 1053) {
                    finish();
                    UseStateReceiver.getInstance().requestState();
                }
            }

            @Override
            public void onStringMapResult(Map<String, String> headers) {
                hideLoading();
                ToastUtils.show(R.string.toast_submit_success);
                // The detail screen starts from a locally built bean: status 1, which it shows
                // with the spinning icon, the current time, the submitted amount and the text if
                // any. It then polls the server for updates.
                BGFeedbackDetailBean bean = new BGFeedbackDetailBean();
                bean.setStatus(1);
                bean.setTypeDes(getString(R.string.label_feedback_system_processing));
                bean.setCreateDate(System.currentTimeMillis());
                bean.setUserPrice(amount);
                if (!TextUtils.isEmpty(contentEdit.getText())) {
                    bean.setContent(contentEdit.getText().toString());
                }
                BGFeedbackLockDetailActivity.start(BGFeedbackLockActivity.this, bean, orderId);
                finish();
            }
        });
        // Progress is shown before the request runs and hidden in both callbacks. The request is
        // tagged with this activity's hash code.
        showProgress(this, getString(R.string.msg_uploading));
        ApiRequest.execute(request, String.valueOf(hashCode()));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Asks the picker to delete its selected files whenever the screen is destroyed, after a
        // submit or a back press alike.
        pictureSelector.deleteSelectedFiles();
    }
}
