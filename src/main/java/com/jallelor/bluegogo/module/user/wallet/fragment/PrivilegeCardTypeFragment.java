/*
 * Displays one privilege card type on sale in a BGWalletCardDetailActivity host. Once onCreateView
 * has inflated the layout, it calls onCardTypeSelected so the host can fetch the type and pass it
 * to setCardType. setCardType fills the views, sets the title bar (with sharing when allowShare is
 * 1), and wires the purchase button to onPurchaseClicked.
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
import com.jallelor.bluegogo.module.user.wallet.bean.BGPrivilegeCardTypeBean;
import com.jallelor.bluegogo.util.MoneyFormatter;

/**
 * A privilege card on sale: image, name, what it gives and its price, with the purchase button.
 * Once its views exist it asks the host for the card type (onCardTypeSelected).
 */
public class PrivilegeCardTypeFragment extends BaseFragment {

    /**
     * Host callbacks: one requests the card type, the other starts a purchase.
     */
    public interface OnCardTypeListener {
        void onCardTypeSelected();

        void onPurchaseClicked(String cardId, int price);
    }

    /**
     * Must be set before onCreateView so onCardTypeSelected runs. The purchase handler uses it
     * without a null check.
     */
    private OnCardTypeListener listener;
    /**
     * Null until onCreateView, and until then setCardType does nothing.
     */
    private View view;

    public void setListener(OnCardTypeListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_privilege_card_type, container, false);
        if (listener != null) {
            listener.onCardTypeSelected();
        }
        return view;
    }

    /**
     * desc is a list joined one entry per line, and a null desc shows empty text.
     */
    public void setCardType(final BGPrivilegeCardTypeBean cardType) {
        if (view == null) {
            return;
        }
        ((BGWalletCardDetailActivity) getActivity()).setTitleBar(cardType.getName(),
                cardType.getAllowShare() == 1 ? "分享" : null);
        ((SimpleDraweeView) view.findViewById(R.id.sdv_card)).setImageURI(cardType.getImage());
        ((TextView) view.findViewById(R.id.tv_sub_title)).setText(cardType.getSubTitle());
        ((TextView) view.findViewById(R.id.tv_desc)).setText(cardType.getDesc() == null ? ""
                : TextUtils.join("\n", cardType.getDesc()));
        ((TextView) view.findViewById(R.id.tv_price)).setText("¥" + MoneyFormatter.format(cardType.getPrice()));
        // The batch id is passed as the cardId argument, along with the price used for the
        // displayed amount.
        view.findViewById(R.id.tv_purchase).setOnClickListener(v ->
                listener.onPurchaseClicked(cardType.getBatchId(), cardType.getPrice()));
    }
}
