// Stand-in for the recycler-view adapter library's common adapter (obfuscated names kept as called): one row layout, bound by a(holder, item, position).
package com.c.a.a;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.c.a.a.a.c_2;

import java.util.List;

public abstract class a_2<T> extends RecyclerView.Adapter<c_2> {
    protected Context a;
    /** The row layout. */
    protected int b;
    protected List<T> e;

    public a_2(Context context, int layoutId, List<T> items) {
        this.a = context;
        this.b = layoutId;
        this.e = items;
    }

    /** Binds a row. */
    protected abstract void a(c_2 holder, T item, int position);

    /** Called once for each holder made, with its view type; the header wrapper calls it for its headers each time they are bound. */
    protected void a(c_2 holder, int viewType) {
    }

    /** Lets the header wrapper hand its header holders to a(holder, viewType). */
    public void f(c_2 holder, int viewType) {
        a(holder, viewType);
    }

    /** Swaps the row layout and the items, and redraws. */
    public void a(int layoutId, List<T> items) {
        this.b = layoutId;
        this.e = items;
        notifyDataSetChanged();
    }

    /** The row layout in use. */
    public int d() {
        return b;
    }

    public void c(int position) {
        notifyItemChanged(position);
    }

    @Override
    public c_2 onCreateViewHolder(ViewGroup parent, int viewType) {
        c_2 holder = new c_2(LayoutInflater.from(a).inflate(b, parent, false), viewType);
        a(holder, viewType);
        return holder;
    }

    @Override
    public void onBindViewHolder(c_2 holder, int position) {
        a(holder, e.get(position), position);
    }

    @Override
    public int getItemViewType(int position) {
        // The layout is the view type, so rows made with another layout are not reused.
        return b;
    }

    @Override
    public int getItemCount() {
        return e.size();
    }
}
