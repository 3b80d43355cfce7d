/*
 * Shows a caller-supplied list of feedback types and returns the chosen one as the activity's
 * result code. Incoming and outgoing indexes are offset by 5 from adapter positions: selectedIndex
 * 7 highlights position 2, and confirming position 2 returns result code 7. Cancel closes without
 * setting a result.
 */
package com.jallelor.bluegogo.activity.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.jallelor.bluegogo.R;
import com.jallelor.bluegogo.activity.base.LoadingActivity;
import com.jallelor.bluegogo.adapter.TypeAdapter;

import java.util.ArrayList;

/**
 * 反馈类型 Dialog
 */

public class BGUserFeedbackTypeDialogActivity extends LoadingActivity
    {
        private TypeAdapter typeAdapter;
        private ListView listView;
        private TextView cancelButton;
        private TextView confirmButton;

        public BGUserFeedbackTypeDialogActivity()
        {
        }

        /**
         * Must run before initAdapter and setListeners, which both use these views.
         */
        private void initViews()
        {
            listView = (ListView) findViewById(R.id.lv_type);
            cancelButton = (TextView) findViewById(R.id.tv_cancel);
            confirmButton = (TextView) findViewById(R.id.tv_confirm);

        }

        public static void start(Activity activity, ArrayList<String> types, int selectedIndex,  int requestCode)
        {
            Intent intent = new Intent(activity, BGUserFeedbackTypeDialogActivity.class);
            intent.putExtra("selectedIndex", selectedIndex);
            intent.putStringArrayListExtra("typeList", types);
            activity.startActivityForResult(intent, requestCode);
        }

        private void initAdapter()
        {
            typeAdapter = new TypeAdapter(this);
            // Subtracting 5 turns the caller's index into a list position, so the default index of
            // 0 becomes -5.
            typeAdapter.setSelected(getIntent().getIntExtra("selectedIndex", 0) - 5);
            typeAdapter.clear();
            typeAdapter.addItems(getIntent().getStringArrayListExtra("typeList"));
            listView.setAdapter(typeAdapter);
        }

        private void setListeners()
        {
            //item
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    // Tapping only moves the highlight; nothing is returned until confirm is
                    // pressed.
                    typeAdapter.setSelected(position);
                }
            });

            //取消
            cancelButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // No setResult is called, so the caller receives RESULT_CANCELED.
                    finish();
                }
            });

            //确定
            confirmButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Adds the 5 back, so position 0 returns result code 5.
                    setResult(typeAdapter.getSelected() + 5);
                    finish();
                }
            });
        }

        @Override
        protected void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.dialog_activity_type);

            // Runs views, then adapter, then listeners; the later steps read the fields that
            // initViews sets.
            initViews();

            initAdapter();

            setListeners();
        }
    }
