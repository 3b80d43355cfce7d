/*
 * Supplies one page per privilege card to a ViewPager. instantiateItem inflates a page, fills it
 * from the card at that position and adds it to the container. destroyItem removes the page again.
 * The page view itself serves as the key object, which isViewFromObject compares by identity. The
 * card list is kept by reference, so after changing it a caller has to call notifyDataSetChanged
 * for the pager to follow.
 */
package com.jallelor.bluegogo.module.user.wallet.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jallelor.bluegogo.R;
import com.jallelor.bluegogo.module.user.wallet.bean.BGPrivilegeCardBean;

import java.util.List;

/**
 * Pages of the privilege cards owned: image, name, number and days left, with a button to buy the
 * same card again.
 */
public class PrivilegeCardPagerAdapter extends PagerAdapter {

    public interface OnCardBuyListener {
        void onCardBuy(BGPrivilegeCardBean card);
    }

    /**
     * The same list the caller passed in. getCount and instantiateItem read it directly.
     */
    private final List<BGPrivilegeCardBean> cards;
    private OnCardBuyListener listener;

    public PrivilegeCardPagerAdapter(List<BGPrivilegeCardBean> cards) {
        this.cards = cards;
    }

    public void setOnCardBuyListener(OnCardBuyListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return cards.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // card is final, so the buy handler keeps the card this page was built for.
        final BGPrivilegeCardBean card = cards.get(position);
        View page = LayoutInflater.from(container.getContext()).inflate(R.layout.pager_item_privilege_card, container, false);
        ((SimpleDraweeView) page.findViewById(R.id.sdv_card)).setImageURI(card.getCardType().getImage());
        ((TextView) page.findViewById(R.id.tv_name)).setText(card.getCardType().getName());
        ((TextView) page.findViewById(R.id.tv_card_no)).setText(card.getCardNo());
        ((TextView) page.findViewById(R.id.tv_left_days)).setText("剩余" + card.getLeftdays() + "天");
        // The listener is read at click time, so one set after the page was built still gets
        // clicks. A click made while no listener is set is ignored.
        page.findViewById(R.id.tv_buy).setOnClickListener(v -> {
            if (listener != null) {
                listener.onCardBuy(card);
            }
        });
        // The adapter must add the page to the container itself; the pager only keeps the returned
        // object.
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // object is the view instantiateItem returned, so it can be cast and removed directly.
        container.removeView((View) object);
    }
}
