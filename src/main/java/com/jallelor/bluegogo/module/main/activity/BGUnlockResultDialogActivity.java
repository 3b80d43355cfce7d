/*
 * Shows an unlock result as a dialog-style screen whose image, title, body and button text come
 * from intent extras, and coordinates it with DialogManager through a DialogTag. show() asks the
 * manager with a fresh tag and starts the activity only when requestShow returns true. onCreate
 * reads that same tag back from the intent, and onDestroy sends it out with an
 * "action_dialog_dismiss" intent. The button only finishes the activity, which leads to that
 * dismiss notice.
 */
package com.jallelor.bluegogo.module.main.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.b.e;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallelor.bluegogo.R;
import com.jallelor.bluegogo.base.BaseActivity;
import com.jallelor.bluegogo.libcommon.dialog.manager.DialogManager;
import com.jallelor.bluegogo.libcommon.dialog.manager.DialogTag;

import java.util.UUID;

public class BGUnlockResultDialogActivity extends BaseActivity {

    /**
     * Tag received from show(), kept so onDestroy can report which dialog went away.
     */
    private DialogTag dialogTag;

    private ImageView imageView;
    private TextView titleView, contentView, okView;

    public static void show(Context context, int imageId, String title, String description, String buttonText) {
        // Each call gets a new random UUID, so two requests never share a tag; the 10 is passed to
        // DialogTag unchanged.
        DialogTag newDialogTag = new DialogTag(10, UUID.randomUUID().toString());

        // When the manager refuses, nothing is started and the call has no other effect.
        if (DialogManager.getInstance(context).requestShow(newDialogTag)) {
            Intent intent = new Intent(context, BGUnlockResultDialogActivity.class);
            intent.putExtra("imageId", imageId);
            intent.putExtra("title", title);
            intent.putExtra("content", description);
            intent.putExtra("ok", buttonText);
            intent.putExtra("dialog_tag", newDialogTag);

            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_activity_unlock_result);

        // getSerializableExtra gives null if the activity was started without going through
        // show().
        dialogTag = (DialogTag) getIntent().getSerializableExtra("dialog_tag");

        imageView = (ImageView) findViewById(R.id.iv_image);
        titleView = (TextView) findViewById(R.id.tv_title);
        contentView = (TextView) findViewById(R.id.tv_content);
        okView = (TextView) findViewById(R.id.tv_ok);

        imageView.setImageResource(getIntent().getIntExtra("imageId", -1));
        titleView.setText(getIntent().getStringExtra("title"));
        contentView.setText(getIntent().getStringExtra("content"));
        okView.setText(getIntent().getStringExtra("ok"));

        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Runs however the screen is closed, not only through the button, and passes the tag from
        // onCreate to e.a(...).a inside the "action_dialog_dismiss" intent.
        e.a(BGUnlockResultDialogActivity.this).a(new Intent("action_dialog_dismiss").putExtra("dialog_tag", dialogTag));
    }
}
