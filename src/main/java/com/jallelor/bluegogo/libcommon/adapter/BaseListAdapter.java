/*
 * Base for list adapters whose rows live in one in-memory list. addItems appends to it and clear
 * empties it, and each then notifies the attached view. getCount, getItem and getItemId all read
 * that same list, using the position as the id.
 */
package com.jallelor.bluegogo.libcommon.adapter;

import android.app.Activity;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter {

	protected List<T> items = new ArrayList<T>();

	protected Activity activity;
	
	public void addItems(List<T> models) {
		// Null or empty input returns early and sends no change notification.
		if (models == null || models.isEmpty()) {
			return;
		}
		items.addAll(models);
		notifyDataSetChanged();
	}
	
	public void clear() {
		items.clear();
		notifyDataSetChanged();
	}

	/**
	 * Return the data list of the adapter
	 * 
	 * @return list of entries as user object
	 */
	public List<T> getItems() {
		// Returns the adapter's own list, so direct edits need a manual notifyDataSetChanged.
		return items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public T getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

}
