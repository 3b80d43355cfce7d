/*
 * Displays one owned privilege card in a host that must be BGWalletCardDetailActivity, because
 * setCard casts getActivity to it. The host sets the listener first. onCreateView inflates the
 * layout and calls showCardDetail, and the host answers by calling setCard with the card. setCard
 * fills the views, sets the title bar, and wires the activate and reward buttons back to the
 * listener.
 */
package com.jallelor.bluegogo.module.user.wallet.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jallelor.bluegogo.R;
import com.jallelor.bluegogo.base.BaseFragment;
import com.jallelor.bluegogo.module.user.wallet.activity.BGWalletCardDetailActivity;
import com.jallelor.bluegogo.module.user.wallet.bean.BGPrivilegeCardBean;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * An owned privilege card: its image, number, validity and reward. A card not yet active
 * (status 0) offers activation; a card whose reward is reached offers to claim it. Once its views
 * exist it asks the host for the card (showCardDetail), and titles the host with the card's name,
 * with sharing when the card allows it.
 */
public class PrivilegeCardFragment extends BaseFragment {

    /**
     * Callbacks to the host. The activate and reward calls receive the card id, and the reward
     * call also receives the card type's type.
     */
    public interface OnCardActionListener {
        void showCardDetail();

        void showRewardConfirm(String pendingId, int rewardType);

        void showActivateConfirm(String pendingId);
    }

    /**
     * Set this before onCreateView, or showCardDetail is skipped. The button handlers call it
     * without a null check.
     */
    private OnCardActionListener listener;
    /**
     * Null until onCreateView runs, so a setCard call made earlier returns without doing anything.
     */
    private View view;

    public void setListener(OnCardActionListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_privilege_card, container, false);
        if (listener != null) {
            listener.showCardDetail();
        }
        return view;
    }

    public void setCard(final BGPrivilegeCardBean card) {
        if (view == null) {
            return;
        }
        ((BGWalletCardDetailActivity) getActivity()).setTitleBar(card.getCardType().getName(),
                card.getCardType().getAllowShare() == 1 ? "分享" : null);
        ((SimpleDraweeView) view.findViewById(R.id.sdv_card)).setImageURI(card.getCardType().getImage());
        ((TextView) view.findViewById(R.id.tv_card_no)).setText(card.getCardNo());
        // The validity dates are in seconds. The long cast before multiplying by 1000 prevents int
        // overflow, e.g. 1,500,000,000 × 1000 is far beyond the int range. The two dates are
        // joined with "-".
        SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd");
        ((TextView) view.findViewById(R.id.tv_valid_date)).setText(
                format.format(new Date((long) card.getValidStartDate() * 1000)) + "-"
                        + format.format(new Date((long) card.getValidEndDate() * 1000)));
        ((TextView) view.findViewById(R.id.tv_reward_desc)).setText(card.getRewardDesc() == null ? ""
                : TextUtils.join("\n", card.getRewardDesc()));
        TextView activate = (TextView) view.findViewById(R.id.tv_activate);
        // The activate button shows only for status 0, but its click handler is wired for every
        // status.
        activate.setVisibility(card.getStatus() == 0 ? View.VISIBLE : View.GONE);
        activate.setOnClickListener(v -> listener.showActivateConfirm(card.getCardId()));
        TextView reward = (TextView) view.findViewById(R.id.tv_reward);
        // A target of 0 or less never counts as reached, even though 0 >= 0 would hold. With a
        // target of 10, current 10 shows the button and current 9 hides it.
        boolean reached = card.getCardType().getRewardTarget() > 0
                && card.getRewardCurrent() >= card.getCardType().getRewardTarget();
        reward.setVisibility(reached ? View.VISIBLE : View.GONE);
        reward.setOnClickListener(v -> listener.showRewardConfirm(card.getCardId(), card.getCardType().getType()));
    }
}
