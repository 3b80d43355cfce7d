/*
 * Three static launchers pack the title, content, button labels and either a layout flag or a
 * listener into Intent extras and start this activity. onCreate reads those extras back, so it
 * expects the Intent to carry an extras bundle, which every launcher here supplies. onCreate picks
 * the layout, fills the views and wires the three buttons. The result goes back in one of two
 * ways: the result-code launchers report through setResult, and the listener launcher runs the
 * listener's onConfirm instead, because its caller receives no result.
 */
package com.jallelor.bluegogo.libcommon.activity.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.jallelor.bluegogo.R;

/**
 * Generic dialog screen. Title and content are filled in only when their extra is non-empty; a
 * button shows when its label is given, with a plain word where the label is empty. An omitted
 * extra leaves that view as the layout defines it.
 */
public class BGCommonDialogActivity extends Activity {

	/**
	 * Callback run when the confirm button is pressed. It only reaches this activity through the
	 * "listener" extra, so implementations must also be Serializable.
	 */
	public interface ConfirmListener {

		public void onConfirm();

	}

	private TextView titleView = null;

	private TextView contentView = null;

	private TextView okView = null;

	private TextView cancelView = null;

	private TextView confirmView = null;

	/**
	 * Stays null unless the activity was opened through startDialogWithListener. While it is null,
	 * the confirm button reports its choice as a result code.
	 */
	private ConfirmListener listener = null;

	/**
	 * The caller's onActivityResult sees 1 for confirm and 2 for cancel. For ok it sees the
	 * default result, because that button sets none.
	 */
	public static void startDialog(Activity activity, String title, CharSequence content, String ok, String cancel,
			String confirm, int requestCode) {
		Intent intent = new Intent(activity, BGCommonDialogActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("content", content);
		intent.putExtra("ok", ok);
		intent.putExtra("cancel", cancel);
		intent.putExtra("confirm", confirm);
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * Same result codes as startDialog. Passing small as true selects the compact layout in
	 * onCreate.
	 */
	public static void startDialogSmall(Activity activity, String title, CharSequence content, String ok, String cancel,
			String confirm, boolean small, int requestCode) {
		Intent intent = new Intent(activity, BGCommonDialogActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("content", content);
		intent.putExtra("ok", ok);
		intent.putExtra("cancel", cancel);
		intent.putExtra("confirm", confirm);
		intent.putExtra("small", small);
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * Uses startActivity, so no result code comes back and confirm reaches the caller only through
	 * listener.onConfirm. When the Context is not an Activity, Android requires
	 * Intent.FLAG_ACTIVITY_NEW_TASK, which is why the flag is a parameter.
	 */
	public static void startDialogWithListener(Context activity, String title, CharSequence content, String ok,
			String cancel, String confirm, SerializableConfirmListener listener, int intentFlag) {
		Intent intent = new Intent(activity, BGCommonDialogActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("content", content);
		intent.putExtra("ok", ok);
		intent.putExtra("cancel", cancel);
		intent.putExtra("confirm", confirm);
		intent.putExtra("listener", listener);
		intent.addFlags(intentFlag);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only startDialogSmall writes this extra, so the other launchers fall back to false and
		// get the standard layout.
		if (getIntent().getExtras().getBoolean("small", false)) {
			setContentView(R.layout.dialog_activity_common_small);
		} else {
			setContentView(R.layout.dialog_activity_common);
		}
		titleView = (TextView) findViewById(R.id.tv_title);
		contentView = (TextView) findViewById(R.id.tv_content);
		okView = (TextView) findViewById(R.id.tv_ok);
		cancelView = (TextView) findViewById(R.id.tv_cancel);
		confirmView = (TextView) findViewById(R.id.tv_confirm);

		if (!TextUtils.isEmpty(getIntent().getExtras().getString("title"))) {
			titleView.setVisibility(View.VISIBLE);
			titleView.setText(getIntent().getExtras().getString("title"));
		}

		if (!TextUtils.isEmpty(getIntent().getExtras().getCharSequence("content"))) {
			contentView.setVisibility(View.VISIBLE);
			contentView.setText(getIntent().getExtras().getCharSequence("content"));
		}

		if (getIntent().getExtras().getString("ok") != null) {
			okView.setVisibility(View.VISIBLE);
			okView.setText(TextUtils.isEmpty(getIntent().getExtras().getString("ok")) ? getString(R.string.core_dialog_ok) : getIntent().getExtras().getString("ok"));
		}

		if (getIntent().getExtras().getString("cancel") != null) {
			cancelView.setVisibility(View.VISIBLE);
			cancelView.setText(TextUtils.isEmpty(getIntent().getExtras().getString("cancel")) ? getString(R.string.core_dialog_cancel) : getIntent().getExtras().getString("cancel"));
		}

		if (getIntent().getExtras().getString("confirm") != null) {
			confirmView.setVisibility(View.VISIBLE);
			confirmView.setText(TextUtils.isEmpty(getIntent().getExtras().getString("confirm")) ? getString(R.string.core_dialog_confirm) : getIntent().getExtras().getString("confirm"));
		}

		// Casting null is allowed, so a missing extra simply leaves listener null.
		listener = (ConfirmListener) getIntent().getSerializableExtra("listener");

		// All three buttons get click handlers whether or not their extra made them visible.
		okView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Finishes without setResult, so the caller receives Activity.RESULT_CANCELED (0).
				finish();
			}

		});

		cancelView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setResult(2);
				finish();
			}

		});

		confirmView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// When a listener is present, no result code is set, which matches the
				// startActivity launch that expects none.
				if (listener != null) {
					listener.onConfirm();
				} else {
					setResult(1);
				}
				finish();
			}

		});
	}

}
