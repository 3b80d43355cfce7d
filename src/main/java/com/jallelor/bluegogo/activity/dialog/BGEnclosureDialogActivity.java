/*
 * A confirmation dialog started for a result. It shows the passed text, optional button labels and
 * a link that opens the operating-area map for the given city. Confirm finishes with result code 1
 * and cancel with 2; leaving any other way, such as with the back key, returns the default
 * RESULT_CANCELED.
 */
package com.jallelor.bluegogo.activity.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.jallelor.bluegogo.R;
import com.jallelor.bluegogo.activity.BGMapEnclosureActivity;
import com.jallelor.bluegogo.activity.base.LoadingActivity;

public class BGEnclosureDialogActivity extends LoadingActivity {
    private TextView contentText;
    private TextView enclosureText;
    private TextView cancelButton;
    private TextView confirmButton;

    public static void start(Activity context, CharSequence content, String city, String cancel, String confirmText, int requestCode) {
        Intent intent = new Intent(context, BGEnclosureDialogActivity.class);
        intent.putExtra("content", content);
        intent.putExtra("city", city);
        intent.putExtra("cancelText", cancel);
        intent.putExtra("confirmText", confirmText);
        // These extra keys are the ones onCreate reads, and requestCode comes back to the caller's
        // onActivityResult.
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_activity_enclosure);
        contentText = (TextView) findViewById(R.id.tv_content);
        enclosureText = (TextView) findViewById(R.id.tv_enclosure);
        cancelButton = (TextView) findViewById(R.id.tv_cancel);
        confirmButton = (TextView) findViewById(R.id.tv_confirm);

        // getExtras is read without a null check, so the activity must be started with extras, as
        // start does; an empty text keeps the layout's own text.
        if (!TextUtils.isEmpty(getIntent().getExtras().getCharSequence("content"))) {
            contentText.setText(getIntent().getExtras().getCharSequence("content"));
        }
        // The link text is fixed here, whatever the intent holds.
        enclosureText.setText("查看运营区域");
        // A blank label keeps the layout's plain word, so both buttons can be pressed.
        if (!TextUtils.isEmpty(getIntent().getExtras().getString("cancelText"))) {
            cancelButton.setText(getIntent().getExtras().getString("cancelText"));
        }
        if (!TextUtils.isEmpty(getIntent().getExtras().getString("confirmText"))) {
            confirmButton.setText(getIntent().getExtras().getString("confirmText"));
        }

        enclosureText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With an empty city the link does nothing.
                if (!TextUtils.isEmpty(getIntent().getExtras().getString("city")))
                    BGMapEnclosureActivity.start(BGEnclosureDialogActivity.this, getIntent().getExtras().getString("city"));
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(2);
                finish();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(1);
                finish();
            }
        });
    }
}
