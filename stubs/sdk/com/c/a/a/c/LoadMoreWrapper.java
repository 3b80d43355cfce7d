// Stand-in for the recycler-view adapter library's load-more wrapper: with a footer layout set, a last row that asks for more when shown.
package com.c.a.a.c;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.c.a.a.a.ViewHolder;

/**
 * With a nonzero footer layout set, adds one row after the wrapped adapter's rows; the listener is
 * called each time that row is bound. Other positions, types and change notices pass to the
 * wrapped adapter unchanged.
 */
public class LoadMoreWrapper extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_LOAD_MORE = Integer.MAX_VALUE - 2;

    /** Asked for more rows when the footer shows. */
    public interface OnLoadMoreListener {
        void onLoadMoreRequested();
    }

    private final RecyclerView.Adapter inner;
    private int loadMoreLayout;
    private OnLoadMoreListener listener;

    public LoadMoreWrapper(RecyclerView.Adapter inner) {
        this.inner = inner;
        inner.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(positionStart, itemCount);
            }
        });
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.listener = listener;
    }

    /** The footer layout; 0 shows no footer. */
    public void setLoadMoreView(int layoutId) {
        loadMoreLayout = layoutId;
    }

    public void redrawAll() {
        notifyDataSetChanged();
    }

    private boolean hasFooter() {
        return loadMoreLayout != 0;
    }

    @Override
    public int getItemViewType(int position) {
        return hasFooter() && position == inner.getItemCount() ? TYPE_LOAD_MORE : inner.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_LOAD_MORE) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(loadMoreLayout, parent, false), viewType);
        }
        return inner.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_LOAD_MORE) {
            if (listener != null) {
                listener.onLoadMoreRequested();
            }
        } else {
            inner.onBindViewHolder(holder, position);
        }
    }

    @Override
    public int getItemCount() {
        return inner.getItemCount() + (hasFooter() ? 1 : 0);
    }
}
