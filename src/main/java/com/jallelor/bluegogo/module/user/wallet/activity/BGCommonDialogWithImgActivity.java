/*
 * Shows a dialog-style activity with an optional banner image, an optional title, body text and
 * two buttons, launched only if a shared dialog queue accepts it. show creates a tag with a random
 * UUID and starts the activity only when the dialog manager's enqueue returns true. The tag
 * travels in the intent as a serializable extra. onCreate reads every extra back and fills the
 * views, and keeps the layout's own text wherever an extra is empty. Each button sets its own
 * result code and finishes. onDestroy sends the tag in a local broadcast under
 * action_dialog_dismiss, so listeners for that action learn which tagged dialog closed.
 */
package com.jallelor.bluegogo.module.user.wallet.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jallelor.bluegogo.R;
import com.jallelor.bluegogo.libcommon.businessservice.dialog.BGDialogManger;
import com.jallelor.bluegogo.libcommon.businessservice.dialog.BGBaseDialog;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.UUID;

/**
 * 一般的弹窗带图
 */
public class BGCommonDialogWithImgActivity extends Activity {

    private SimpleDraweeView bannerImage;

    private TextView contentText;

    private TextView titleText;

    private Button confirmButton, cancelButton;

    /**
     * Read back from the intent in onCreate and sent again in onDestroy's broadcast.
     * getSerializableExtra gives null if the intent carried no such extra.
     */
    private BGBaseDialog dialogTag;

    /**
     * 展示一般的弹窗
     *
     * @param activity
     * @param drawableId         弹窗默认的图片
     * @param title
     * @param content            文字
     * @param confirmButtonText  确认按钮的文字
     * @param cancelButtonText   取消按钮的文字
     * @param requestCode        requestCode
     */
    public static void show(Activity activity, int drawableId, CharSequence title, CharSequence content, String confirmButtonText, String cancelButtonText, int requestCode) {
        // A fresh random UUID makes every call's tag distinct, even when two dialogs have
        // identical content.
        BGBaseDialog dialogTag = new BGBaseDialog(10, UUID.randomUUID().toString());
        // When enqueue returns false, nothing is started and the caller never gets a result for
        // requestCode.
        if (BGDialogManger.getInstance(activity).enqueue(dialogTag)) {
            Intent intent = new Intent(activity, BGCommonDialogWithImgActivity.class);
            intent.putExtra("drawableId", drawableId);
            intent.putExtra("title", title);
            intent.putExtra("content", content);
            intent.putExtra("confirmButtonText", confirmButtonText);
            intent.putExtra("cancelButtonText", cancelButtonText);
            intent.putExtra("dialog_tag", dialogTag);
            // The caller receives 115 for confirm or 116 for cancel in its onActivityResult. A
            // back press without setResult yields RESULT_CANCELED.
            activity.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_activity_common_img);
        dialogTag = (BGBaseDialog) getIntent().getSerializableExtra("dialog_tag");
        bannerImage = (SimpleDraweeView) findViewById(R.id.iv_banner);
        contentText = (TextView) findViewById(R.id.tv_content);
        titleText = (TextView) findViewById(R.id.tv_title);
        confirmButton = (Button) findViewById(R.id.btn_confirm);
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        // -1 is the default when the extra is missing. Passing -1 as drawableId therefore also
        // leaves the banner without a background.
        if(-1 != getIntent().getExtras().getInt("drawableId", -1)) {
            bannerImage.setBackgroundResource(getIntent().getExtras().getInt("drawableId"));
        }
        if (!TextUtils.isEmpty(getIntent().getExtras().getCharSequence("content"))) {
            contentText.setText(getIntent().getExtras().getCharSequence("content"));
        }
        // With a title, the body is left-aligned beneath it. Without one, the body is centered at
        // 16 sp with 1 pixel of extra line spacing.
        if (!TextUtils.isEmpty(getIntent().getExtras().getCharSequence("title"))) {
            titleText.setVisibility(View.VISIBLE);
            titleText.setText(getIntent().getExtras().getCharSequence("title"));
            contentText.setGravity(Gravity.LEFT);
        } else {
            contentText.setGravity(Gravity.CENTER);
            contentText.setTextSize(16);
            contentText.setLineSpacing(1, 1);
        }
        // Button texts are read with getString, matching the String parameters of show. A missing
        // or empty text keeps the layout's default label.
        if (!TextUtils.isEmpty(getIntent().getExtras().getString("confirmButtonText"))) {
            confirmButton.setText(getIntent().getExtras().getString("confirmButtonText"));
        }
        if (!TextUtils.isEmpty(getIntent().getExtras().getString("cancelButtonText"))) {
            cancelButton.setText(getIntent().getExtras().getString("cancelButtonText"));
        }
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(115);
                finish();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(116);
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // onDestroy runs however the activity ends, whether by a button, a back press or
        // recreation on a configuration change. So the broadcast with the tag goes out in each of
        // those cases.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("action_dialog_dismiss").putExtra("dialog_tag", dialogTag));
    }
}
