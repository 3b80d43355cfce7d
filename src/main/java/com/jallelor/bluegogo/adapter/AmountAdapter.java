/*
 * Feeds a RecyclerView of preset amounts read from a string-array resource and keeps one row
 * selected. The constructor marks the entry equal to the given balance, bind records the holder of
 * a selected row, and a tap clears the previous selection, selects the tapped row and passes its
 * integer amount to the listener. The selection lives both in each bean's flag and in the shared
 * selectedHolder field.
 */
package com.jallelor.bluegogo.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jallelor.bluegogo.R;
import com.jallelor.bluegogo.bean.BGAmountBean;

import java.util.ArrayList;
import java.util.List;

public class AmountAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LayoutInflater inflater;

    private Context context;

    private List<BGAmountBean> amounts = new ArrayList<>();

    /**
     * Holder of the row last bound as selected or last tapped; clearSelection uses it to find the
     * view it must reset.
     */
    private AmountViewHolder selectedHolder = null;

    private OnAmountSelectedListener listener;

    public AmountAdapter(Context context, double balance, OnAmountSelectedListener listener) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.listener = listener;

        String[] data = this.context.getResources().getStringArray(R.array.amounts_array);
        for (String amount : data) {
            // Each array item is "title,amount". For example, "A,10" yields title "A" and amount
            // 10, and a second part that is not an integer throws NumberFormatException.
            String[] temp = amount.split(",");
            BGAmountBean bean = new BGAmountBean(temp[0], Integer.parseInt(temp[1]));
            // The int amount is compared with the double balance, so a balance of 10.0 selects
            // amount 10 and a balance of 10.5 selects none.
            bean.setSelected(bean.getMount() == balance);
            amounts.add(bean);
        }
    }

    @Override
    public int getItemCount() {
        return amounts.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.rv_item_amount, parent, false);
        return new AmountViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BGAmountBean amount = amounts.get(position);
        ((AmountViewHolder) holder).bind(amount, position);
    }

    class AmountViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private BGAmountBean amount;

        private TextView amountText;

        AmountViewHolder(View itemView) {
            super(itemView);
            amountText = (TextView) itemView.findViewById(R.id.tv_amount);
            amountText.setOnClickListener(this);
        }

        /**
         * A recycled holder whose new bean is selected becomes selectedHolder, so clearSelection
         * reaches the view that is actually shown.
         */
        void bind(BGAmountBean amount, int position) {
            this.amount = amount;
            amountText.setText(amount.getTitle());
            amountText.setTag(position);
            amountText.setSelected(amount.isSelected());
            if (amount.isSelected()) {
                selectedHolder = this;
            }
        }

        @Override
        public void onClick(View v) {
            // When a previous selection exists, clearSelection has just reset every bean, so the
            // toggle below always leaves this row selected, even on a repeat tap.
            clearSelection();
            selectedHolder = this;
            amount.setSelected(!amount.isSelected());
            amountText.setSelected(amount.isSelected());
            if (listener != null) {
                listener.onAmountSelected(amount.getMount());
            }
        }
    }

    /**
     * Clears every bean and the view state of the last selected row; selectedHolder itself keeps
     * pointing at it.
     */
    public void clearSelection() {
        if (selectedHolder != null) {
            for (BGAmountBean bean : amounts) {
                bean.setSelected(false);
            }
            selectedHolder.amountText.setSelected(false);
        }
    }

    public interface OnAmountSelectedListener {
        void onAmountSelected(int amount);
    }
}
