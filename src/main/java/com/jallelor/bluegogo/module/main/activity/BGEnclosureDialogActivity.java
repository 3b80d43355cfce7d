/*
 * A dialog-styled activity that shows a message, a link to the operating-area map, and cancel and
 * confirm buttons. start first asks DialogManager for permission with a fresh tag, then launches
 * for result with the texts, city and tag as extras. Confirm returns result 1 and cancel returns
 * result 2, and both close the activity. onDestroy broadcasts action_dialog_dismiss carrying the
 * same tag that start requested with.
 */
package com.jallelor.bluegogo.module.main.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.jallelor.bluegogo.R;
import com.jallelor.bluegogo.base.BaseActivity;
import com.jallelor.bluegogo.libcommon.manager.dialog.DialogManager;
import com.jallelor.bluegogo.libcommon.manager.dialog.DialogTag;

import java.util.UUID;

public class BGEnclosureDialogActivity extends BaseActivity {
    private TextView cancelButton;
    private TextView confirmButton;
    private TextView contentText;
    private DialogTag dialogTag;
    private TextView enclosureText;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.dialog_activity_enclosure);
        this.contentText = (TextView) findViewById(R.id.tv_content);
        this.enclosureText = (TextView) findViewById(R.id.tv_enclosure);
        this.cancelButton = (TextView) findViewById(R.id.tv_cancel);
        this.confirmButton = (TextView) findViewById(R.id.tv_confirm);
        // Kept only to send back in the dismissal broadcast.
        this.dialogTag = (DialogTag) getIntent().getSerializableExtra("dialog_tag");
        // When the content extra is empty, the layout's own text stays.
        if (!TextUtils.isEmpty(getIntent().getExtras().getCharSequence("content"))) {
            this.contentText.setText(getIntent().getExtras().getCharSequence("content"));
        }
        this.enclosureText.setText("查看运营区域");
        this.cancelButton.setText(getIntent().getExtras().getString("cancelText"));
        this.confirmButton.setText(getIntent().getExtras().getString("confirmText"));
        this.enclosureText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a city extra, the link does nothing.
                if (!TextUtils.isEmpty(BGEnclosureDialogActivity.this.getIntent().getExtras().getString("city"))) {
                    BGMapEnclosureActivity.start((Context) BGEnclosureDialogActivity.this, BGEnclosureDialogActivity.this.getIntent().getExtras().getString("city"));
                }
            }
        });
        this.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Result 2 means cancel and 1 means confirm. The caller tells them apart in
                // onActivityResult using the requestCode it passed to start.
                BGEnclosureDialogActivity.this.setResult(2);
                BGEnclosureDialogActivity.this.finish();
            }
        });
        this.confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BGEnclosureDialogActivity.this.setResult(1);
                BGEnclosureDialogActivity.this.finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Sent on every destroy, including back presses, so the tag is reported whichever way the
        // dialog closes.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("action_dialog_dismiss").putExtra("dialog_tag", this.dialogTag));
    }

    /**
     * If DialogManager refuses the request, nothing is launched and the caller receives no result.
     */
    public static void start(Activity activity, CharSequence content, String city, String cancelText, String confirmText, int requestCode) {
        // The random UUID makes each tag unique, so repeated calls never share a tag.
        DialogTag dialogTag = new DialogTag(10, UUID.randomUUID().toString());
        if (DialogManager.getInstance(activity).request(dialogTag)) {
            Intent intent = new Intent(activity, BGEnclosureDialogActivity.class);
            intent.putExtra("content", content);
            intent.putExtra("city", city);
            intent.putExtra("cancelText", cancelText);
            intent.putExtra("confirmText", confirmText);
            intent.putExtra("dialog_tag", dialogTag);
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
