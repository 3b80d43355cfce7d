/*
 * Shows a fixed list of prebuilt views as pager pages. instantiateItem attaches a page view and
 * returns that view itself as the page key, so isViewFromObject can match by identity, and
 * destroyItem detaches it again.
 */
package com.jallelor.bluegogo.libcommon.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {

    protected List<View> views;

    public ViewPagerAdapter(List<View> views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
    	// addView throws IllegalStateException for a child that already has a parent, so the
    	// view's current parent is emptied first. This also removes any siblings in that parent.
    	if (views.get(position).getParent() != null) {
    		((ViewGroup) views.get(position).getParent()).removeAllViews();
    	}
        container.addView(views.get(position));
        return views.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(views.get(position));
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

}
