/*
 * Lets the user pick one feedback amount from a fixed resource list shown in a two-column grid,
 * and returns it to the caller under "current_amount". The adapter builds its items from a string
 * array and marks the one equal to the incoming amount. It tracks the current choice in two fields
 * shared by all its view holders, and the activity's onClick reads that choice when confirm is
 * pressed.
 */
package com.jallelor.bluegogo.activity.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.jallelor.bluegogo.libcommon.utils.DensityUtils;
import com.jallelor.bluegogo.widget.GridSpacingDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * 反馈金额选择Dialog
 */

public class BGUserFeedbackAmountDialogActivity extends LoadingActivity implements View.OnClickListener
{
    /**
     * Created in onCreate; onClick reads its selection, so it must exist before any button is
     * tapped.
     */
    private AmountAdapter adapter;

    /**
     * 49 dp converted to pixels through the application context when the activity is constructed,
     * then used as the grid spacing.
     */
    private final int spacing = DensityUtils.dpToPx(ApplicationCn.getInstance(), 49f);

    /**
     * Holds one BGAmountBean per resource entry; selectedHolder and selected record the chosen
     * item across all holders.
     */
    public class AmountAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
    {
        private List<BGAmountBean> amounts = new ArrayList<>();
        private LayoutInflater inflater;

        AmountAdapter(Context context, double amount)
        {
            Log.e("AmountSelectAdapter", "amount =" + amount);
            inflater = LayoutInflater.from(context);
            // Each entry must be "title,amount" with an integer after the first comma; for
            // example, "A,5" gives title "A" and amount 5. An entry without a comma, or with a
            // non-numeric second part, throws here.
            String[] amountsAll = context.getResources().getStringArray(R.array.amounts_all_array);
            String[] ss;
            for (int i = 0; i < amountsAll.length; i++)
            {
                String cr = amountsAll[i];
                ss = cr.split(",");
                BGAmountBean a = new BGAmountBean(ss[0], Integer.parseInt(ss[1]));
                // The int amount is compared with the double passed in, so an incoming 5 selects
                // the entry whose amount is 5. If no entry matches, nothing starts selected.
                a.setSelected(a.getMount() == amount);
                amounts.add(a);
            }
        }

        @Override
        public int getItemCount()
        {
            return amounts.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View itemView = inflater.inflate(R.layout.rv_item_amount_all, parent, false);
            return new AmountViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
        {
            BGAmountBean amount = amounts.get(position);
            ((AmountViewHolder) holder).bind(amount);
        }

        /**
         * Shared by all holders, so a click in one holder can clear the check mark shown by
         * another.
         */
        private AmountViewHolder selectedHolder = null;
        private BGAmountBean selected = null;

        BGAmountBean getSelectedAmount()
        {
            return selected;
        }

        class AmountViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
        {
            private TextView titleView;
            private ImageView checkBox;
            private BGAmountBean amount;

            AmountViewHolder(View itemView)
            {
                super(itemView);
                titleView = (TextView) itemView.findViewById(R.id.tv_amount);
                checkBox = (ImageView) itemView.findViewById(R.id.iv_amount_cb);
                titleView.setOnClickListener(this);
                checkBox.setOnClickListener(this);
            }

            /**
             * Holders are recycled, so bind re-points selectedHolder at whichever holder now shows
             * the selected bean and drops it when that holder is rebound to an unselected one.
             * This keeps onClick from clearing the wrong view.
             */
            void bind(BGAmountBean amount)
            {
                this.amount = amount;
                titleView.setText(amount.getTitle());
                checkBox.setSelected(amount.isSelected());
                if (amount.isSelected())
                {
                    selectedHolder = this;
                    selected = amount;
                }
                else if (selectedHolder == this)
                {
                    selectedHolder = null;
                }
            }

            @Override
            public void onClick(View v)
            {
                // Clears the previous view and bean first, then toggles this bean. Because the
                // previous bean is reset to false before the toggle, tapping the already chosen
                // item turns it false and then true, so it stays selected; tapping another item
                // moves the choice there.
                if (selectedHolder != null)
                {
                    selectedHolder.checkBox.setSelected(false);
                }
                if (selected != null)
                {
                    selected.setSelected(false);
                }
                selectedHolder = this;
                selected = amount;
                amount.setSelected(!amount.isSelected());
                checkBox.setSelected(amount.isSelected());
            }

            BGAmountBean getAmount()
            {
                return amount;
            }
        }

    }

    public static void start(Activity caller, int amount, int requestCode)
    {
        Intent starter = new Intent(caller, BGUserFeedbackAmountDialogActivity.class);
        starter.putExtra("current_amount", amount);
        caller.startActivityForResult(starter, requestCode);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.tv_cancel:
                // With a choice, cancel returns RESULT_OK and the unchanged launching intent,
                // whose "current_amount" is still the amount passed in. With no choice, no result
                // is set, so the caller sees RESULT_CANCELED.
                if (adapter.getSelectedAmount() != null)
                {
                    setResult(RESULT_OK, getIntent());
                }
                finish();
                break;
            case R.id.tv_confirm:
                if (adapter.getSelectedAmount() != null)
                {
                    // Confirm writes the chosen amount over the incoming extra in the launching
                    // intent and returns that intent.
                    Intent intent = getIntent();
                    intent.putExtra("current_amount", adapter.getSelectedAmount().getMount());
                    setResult(RESULT_OK, intent);
                }
                finish();
                break;
            default:
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_activity_feedback_amount);

        int currentAmount = getIntent().getIntExtra("current_amount", 0);
        RecyclerView amountSelectView = (RecyclerView) findViewById(R.id.rv_feedback_amount_select);
        // The span count 2 is also passed to GridSpacingDecoration, so change both together.
        amountSelectView.setLayoutManager(new GridLayoutManager(this, 2));
        adapter = new AmountAdapter(this, currentAmount);
        amountSelectView.setAdapter(adapter);
        amountSelectView.addItemDecoration(new GridSpacingDecoration(spacing, 2));

        findViewById(R.id.tv_confirm).setOnClickListener(this);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
    }

}
