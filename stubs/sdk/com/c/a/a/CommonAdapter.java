// Stand-in for the recycler-view adapter library's common adapter: one row layout, bound by convert(holder, item, position).
package com.c.a.a;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.c.a.a.a.ViewHolder;

import java.util.List;

public abstract class CommonAdapter<T> extends RecyclerView.Adapter<ViewHolder> {
    protected Context context;
    /** The row layout. */
    protected int layoutId;
    protected List<T> data;

    public CommonAdapter(Context context, int layoutId, List<T> items) {
        this.context = context;
        this.layoutId = layoutId;
        this.data = items;
    }

    /** Binds a row. */
    protected abstract void convert(ViewHolder holder, T item, int position);

    /** Called once for each holder made, with its view type; the header wrapper calls it for its headers each time they are bound. */
    protected void onViewHolderCreated(ViewHolder holder, int viewType) {
    }

    /** Lets the header wrapper hand its header holders to onViewHolderCreated(holder, viewType). */
    public void passHeaderToOnViewHolderCreated(ViewHolder holder, int viewType) {
        onViewHolderCreated(holder, viewType);
    }

    /** Swaps the row layout and the items, and redraws. */
    public void setLayoutAndItems(int layoutId, List<T> items) {
        this.layoutId = layoutId;
        this.data = items;
        notifyDataSetChanged();
    }

    /** The row layout in use. */
    public int getLayoutId() {
        return layoutId;
    }

    public void redrawItem(int position) {
        notifyItemChanged(position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder holder = new ViewHolder(LayoutInflater.from(context).inflate(layoutId, parent, false), viewType);
        onViewHolderCreated(holder, viewType);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        convert(holder, data.get(position), position);
    }

    @Override
    public int getItemViewType(int position) {
        // The layout is the view type, so rows made with another layout are not reused.
        return layoutId;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
