/*
 * Shows a list of feedback type names as a dialog-style activity and hands the chosen one back to
 * the caller as the result code. start() first enqueues a fresh dialog tag with BGDialogManger and
 * launches only if that succeeds; the same tag travels in the intent and is broadcast back when
 * the activity is destroyed. Type values from the caller are offset by 5 from list positions: 5 is
 * subtracted on entry and added back on confirm. The confirm button is grey and unclickable until
 * some row is selected.
 */
package com.jallelor.bluegogo.module.user.feedback.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.jallelor.bluegogo.R;
import com.jallelor.bluegogo.activity.base.LoadingActivity;
import com.jallelor.bluegogo.adapter.TypeAdapter;
import com.jallelor.bluegogo.libcommon.businessservice.dialog.BGBaseDialog;
import com.jallelor.bluegogo.libcommon.businessservice.dialog.BGDialogManger;

import java.util.ArrayList;
import java.util.UUID;

public class BGFeedbackTypeDialogActivity extends LoadingActivity {

    private ListView typeListView;
    private TextView cancelView, confirmView;
    private TypeAdapter typeAdapter;
    private BGBaseDialog dialogTag;

    public static void start(Activity activity, ArrayList<String> typeList, int selectedType, int requestCode) {
        // A random UUID gives each launch its own tag.
        BGBaseDialog dialogTag = new BGBaseDialog(10, UUID.randomUUID().toString());
        // If the manager refuses the tag, nothing is launched and the caller never gets a result
        // for requestCode.
        if (BGDialogManger.getInstance(activity).enqueue(dialogTag)) {
            Intent intent = new Intent(activity, BGFeedbackTypeDialogActivity.class);
            intent.putExtra("selectedIndex", selectedType);
            intent.putStringArrayListExtra("typeList", typeList);
            intent.putExtra("dialog_tag", dialogTag);
            activity.startActivityForResult(intent, requestCode);
        }
    }

    private void bindViews() {
        typeListView = (ListView) findViewById(R.id.lv_type);
        cancelView = (TextView) findViewById(R.id.tv_cancel);
        confirmView = (TextView) findViewById(R.id.tv_confirm);
    }

    private void initData() {
        dialogTag = (BGBaseDialog) getIntent().getSerializableExtra("dialog_tag");
        // Example: selectedType 7 preselects row 2, while the default 0 gives -1, which
        // bindListeners treats as no selection.
        typeAdapter = new TypeAdapter(this);
        // 传入的类型值比列表下标大5
        typeAdapter.setSelected(getIntent().getIntExtra("selectedIndex", 0) - 5);
        // Cleared before adding, so only the passed-in list is shown.
        typeAdapter.clear();
        typeAdapter.addItems(getIntent().getStringArrayListExtra("typeList"));
        typeListView.setAdapter(typeAdapter);
    }

    private void bindListeners() {
        typeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                typeAdapter.setSelected(position);
                confirmView.setClickable(true);
                confirmView.setTextColor(getResources().getColor(R.color.common_blue_0090FF));
            }
        });
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The type goes back as the result code itself, not in a data intent; row 2
                // returns 7. Cancel and back never call setResult, so the caller then gets
                // RESULT_CANCELED.
                setResult(typeAdapter.getSelected() + 5);
                finish();
            }
        });
        // Sets confirm's initial state from any preselection made in initData; clicking a row
        // later enables it.
        if (typeAdapter.getSelected() >= 0) {
            confirmView.setClickable(true);
            confirmView.setTextColor(getResources().getColor(R.color.common_blue_0090FF));
        } else {
            confirmView.setClickable(false);
            confirmView.setTextColor(getResources().getColor(R.color.common_grey_BBBBBB));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_activity_type);
        bindViews();
        initData();
        // Must follow initData, because it reads the adapter's selection.
        bindListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs however the activity closes (confirm, cancel or back), telling listeners that the
        // dialog with this tag is gone.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("action_dialog_dismiss").putExtra("dialog_tag", dialogTag));
    }

}
