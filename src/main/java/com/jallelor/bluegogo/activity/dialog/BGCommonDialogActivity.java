/*
 * Shows a screen with an optional title, content and up to three buttons, whose texts travel as
 * intent extras. The first a overload starts it for a result with a request code. The second
 * starts it from any Context with a listener extra and caller-chosen flags. onCreate makes each
 * view visible only when its extra is non-empty, then attaches the click handlers a_2, b_2 and c.
 */
package com.jallelor.bluegogo.activity.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.jallelor.bluegogo.R;

public class BGCommonDialogActivity extends com.jallelor.bluegogo.activity.a.a_2 {

    private TextView tvTitle;
    private TextView tvContent;
    private TextView tvOk;
    private TextView tvCancel;
    private TextView tvConfirm;

    /**
     * Read from the "listener" extra in onCreate; stays null when the screen was started by the
     * requestCode overload, which puts no such extra.
     */
    d listener;

    /**
     * Takes an Activity because the result returns to that Activity's onActivityResult under
     * requestCode.
     */
    public static void a(Activity activity, String title, CharSequence content, String ok, String cancel, String confirm, int requestCode) {
        Intent intent  = new Intent(activity, BGCommonDialogActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("content", content);
        intent.putExtra("ok", ok);
        intent.putExtra("cancel", cancel);
        intent.putExtra("confirm", confirm);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Because context may not be an Activity, the flags are added to the intent, so a caller can
     * supply FLAG_ACTIVITY_NEW_TASK; they are added to, not replacing, any flags already set.
     */
    public static void a(Context context, String title, CharSequence content, String ok, String cancel, String confirm, e listener, int flags) {
        Intent intent  = new Intent(context, BGCommonDialogActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("content", content);
        intent.putExtra("ok", ok);
        intent.putExtra("cancel", cancel);
        intent.putExtra("confirm", confirm);
        intent.putExtra("listener", listener);
        intent.addFlags(flags);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_activity_common);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvContent = (TextView) findViewById(R.id.tv_content);
        tvOk = (TextView) findViewById(R.id.tv_ok);
        tvCancel = (TextView) findViewById(R.id.tv_cancel);
        tvConfirm = (TextView) findViewById(R.id.tv_confirm);

        // Both launchers always put extras, so getExtras() is non-null here; starting the screen
        // another way without extras would fail at this line.
        if (!TextUtils.isEmpty(getIntent().getExtras().getString("title"))) {
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(getIntent().getExtras().getString("title"));
        }

        // Content is put and read as a CharSequence, while the other extras are Strings.
        if (!TextUtils.isEmpty(getIntent().getExtras().getCharSequence("content"))) {
            tvContent.setVisibility(View.VISIBLE);
            tvContent.setText(getIntent().getExtras().getCharSequence("content"));
        }

        // An empty or null text leaves the view at the visibility the layout gives it, so any mix
        // of the three buttons can appear.
        if (!TextUtils.isEmpty(getIntent().getExtras().getString("ok"))) {
            tvOk.setVisibility(View.VISIBLE);
            tvOk.setText(getIntent().getExtras().getString("ok"));
        }

        if (!TextUtils.isEmpty(getIntent().getExtras().getString("cancel"))) {
            tvCancel.setVisibility(View.VISIBLE);
            tvCancel.setText(getIntent().getExtras().getString("cancel"));
        }

        if (!TextUtils.isEmpty(getIntent().getExtras().getString("confirm"))) {
            tvConfirm.setVisibility(View.VISIBLE);
            tvConfirm.setText(getIntent().getExtras().getString("confirm"));
        }

        listener = (d) getIntent().getSerializableExtra("listener");

        // Click handlers are attached even to views that stay hidden.
        tvOk.setOnClickListener(new a_2(this));
        tvCancel.setOnClickListener(new b_2(this));
        tvConfirm.setOnClickListener(new c(this));
    }
}
