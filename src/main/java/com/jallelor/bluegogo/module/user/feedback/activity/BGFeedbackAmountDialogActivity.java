/*
 * Presents a two-column grid of preset amounts in a screen started for a result, and hands back
 * the chosen amount under "current_amount". The static start method enqueues a new dialog tag with
 * the dialog manager and opens the screen only when enqueue returns true. onDestroy later
 * broadcasts that same tag locally under "action_dialog_dismiss". The inner adapter builds its
 * rows from a string-array resource and marks the row whose amount equals the incoming value. It
 * keeps the current selection in fields that the confirm and cancel handlers read, and it turns
 * the confirm button on once a row is bound as selected or tapped.
 */
package com.jallelor.bluegogo.module.user.feedback.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallelor.bluegogo.ApplicationCn;
import com.jallelor.bluegogo.R;
import com.jallelor.bluegogo.activity.base.LoadingActivity;
import com.jallelor.bluegogo.bean.BGAmountBean;
import com.jallelor.bluegogo.libcommon.businessservice.dialog.BGBaseDialog;
import com.jallelor.bluegogo.libcommon.businessservice.dialog.BGDialogManger;
import com.jallelor.bluegogo.libcommon.utils.DensityUtils;
import com.jallelor.bluegogo.widget.GridSpacingDecoration;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class BGFeedbackAmountDialogActivity extends LoadingActivity implements View.OnClickListener {

    private AmountAdapter mAdapter;

    /**
     * 49 dp converted to pixels once per instance through the application-wide context, then
     * handed to the grid decoration together with the column count of 2.
     */
    private final int SPACING = DensityUtils.dpToPx(ApplicationCn.getInstance(), 49);
    private TextView mConfirm;
    /**
     * Tag read from the launching intent and sent back in the dismiss broadcast from onDestroy. It
     * is null if the screen was started without going through start.
     */
    private BGBaseDialog dialogTag;

    public static void start(Activity activity, int amount, int requestCode) {
        // A random UUID string makes each launch's tag distinct, so the enqueue check and the
        // later dismiss broadcast refer to this one request.
        final BGBaseDialog tag = new BGBaseDialog(10, UUID.randomUUID().toString());
        // Only open the dialog when the dialog manager accepts the tag
        boolean first = BGDialogManger.getInstance(activity).enqueue(tag);
        if (first) {
            Intent intent = new Intent(activity, BGFeedbackAmountDialogActivity.class);
            // The caller's amount both preselects a grid row and is what cancel returns, because
            // cancel hands back this same intent unchanged.
            intent.putExtra("current_amount", amount);
            intent.putExtra("dialog_tag", tag);
            activity.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_activity_feedback_amount);
        dialogTag = (BGBaseDialog) getIntent().getSerializableExtra("dialog_tag");
        // Defaults to 0 when the extra is missing. A row starts selected only if some preset's
        // amount equals this value.
        int mAmount = getIntent().getIntExtra("current_amount", 0);

        final RecyclerView amountRv = (RecyclerView) findViewById(R.id.rv_feedback_amount_select);
        amountRv.setLayoutManager(new GridLayoutManager(this, 2));
        mAdapter = new AmountAdapter(this, mAmount);
        amountRv.setAdapter(mAdapter);
        amountRv.addItemDecoration(new GridSpacingDecoration(SPACING, 2));
        mConfirm = (TextView) findViewById(R.id.tv_confirm);
        mConfirm.setOnClickListener(this);
        // setOnClickListener makes a view clickable, so this call must come after it to leave
        // confirm disabled until bind or a tap turns it back on.
        mConfirm.setClickable(false);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        final Intent intent = new Intent("action_dialog_dismiss").putExtra("dialog_tag", dialogTag);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_confirm: {
                // Confirm writes the chosen amount into the launch intent and returns RESULT_OK.
                // With nothing selected it finishes without setting a result, so the caller gets
                // null data.
                if (mAdapter.selectedBean() != null) {
                    Intent intent = getIntent();
                    intent.putExtra("current_amount", mAdapter.selectedBean().getMount());
                    setResult(RESULT_OK, intent);
                }
                finish();
            }
            break;
            case R.id.tv_cancel: {
                // Cancel with a selection returns the untouched launch intent, whose
                // "current_amount" is still the value given to start, so the caller keeps its
                // earlier amount. With no selection it finishes without a result.
                if (mAdapter.selectedBean() != null) {
                    setResult(RESULT_OK, getIntent());
                }
                finish();
            }
            break;
            default:
                break;
        }
    }

    /**
     * Non-static inner class: its holders read and enable the enclosing activity's confirm button
     * and use its resources, so the selection fields below are shared by every holder.
     */
    public class AmountAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private LayoutInflater inflater;
        /**
         * Holder currently showing the checked row, and the bean behind it. Both are updated by
         * bind and by taps, and selected is read through selectedBean.
         */
        private AmountViewHolder selectedHolder = null;
        private BGAmountBean selected = null;

        private List<BGAmountBean> amounts = new ArrayList<>();


        /**
         * Integer.parseInt throws on a non-numeric amount, and an entry without a comma fails on
         * value[1]. The int passed in from onCreate is widened to double, so an incoming 5 is
         * compared as 5.0.
         */
        AmountAdapter(Context context, double amount) {
            super();
            Log.e("AmountSelectAdapter", "amount =" + amount);

            inflater = LayoutInflater.from(context);
            String[] array = context.getResources().getStringArray(R.array.amounts_all_array);
            // Each entry is "title,amount"
            for (String item : array) {
                String[] value = item.split(",");
                BGAmountBean bean = new BGAmountBean(value[0], Integer.parseInt(value[1]));
                // Every entry whose amount equals the incoming value gets flagged. If none
                // matches, no row starts checked.
                bean.setSelected(bean.getMount() == amount);
                amounts.add(bean);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            final View itemView = inflater.inflate(R.layout.rv_item_amount_all, parent, false);
            return new AmountViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            // Delegates to the holder, whose bind also takes over the shared selection when this
            // bean is flagged.
            final BGAmountBean bean = amounts.get(position);
            ((AmountViewHolder) holder).bind(bean);
        }

        @Override
        public int getItemCount() {
            return amounts.size();
        }

        /**
         * Null until a flagged row has been bound or any row has been tapped.
         */
        BGAmountBean selectedBean() {
            return selected;
        }

        class AmountViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            private TextView amountText;
            private ImageView checkBox;
            private BGAmountBean bean;

            /**
             * Both the label and the check icon take taps, so tapping either one selects the row.
             */
            AmountViewHolder(View itemView) {
                super(itemView);
                amountText = (TextView) itemView.findViewById(R.id.tv_amount);
                amountText.setTypeface(ApplicationCn.getTypeface());
                checkBox = (ImageView) itemView.findViewById(R.id.iv_amount_cb);
                amountText.setOnClickListener(this);
                checkBox.setOnClickListener(this);
            }

            /**
             * Holders are recycled. A holder rebound to an unflagged bean drops itself as
             * selectedHolder, so a later tap does not uncheck a view that now shows another row;
             * selected still points at the chosen bean.
             */
            void bind(BGAmountBean amount) {
                bean = amount;
                amountText.setText(amount.getTitle());
                checkBox.setSelected(amount.isSelected());
                if (amount.isSelected()) {
                    selectedHolder = this;
                    selected = amount;
                    mConfirm.setClickable(true);
                    mConfirm.setTextColor(getResources().getColor(R.color.common_blue_0090FF));
                } else if (selectedHolder == this) {
                    selectedHolder = null;
                }
            }

            @Override
            public void onClick(View v) {

                // The old checkmark and bean flag are cleared before toggling. Because of that,
                // re-tapping the chosen row resets its flag to false, and the toggle turns it back
                // to true, so the row stays checked.
                if (selectedHolder != null) {
                    selectedHolder.checkBox.setSelected(false);
                }
                if (selected != null) {
                    selected.setSelected(false);
                }
                selectedHolder = this;
                selected = bean;
                bean.setSelected(!bean.isSelected());
                checkBox.setSelected(bean.isSelected());

                // Any tap enables confirm and gives it the active colour.
                mConfirm.setClickable(true);
                mConfirm.setTextColor(getResources().getColor(R.color.common_blue_0090FF));
            }

            BGAmountBean getBean() {
                return bean;
            }
        }
    }
}
