// Stand-in for the recycler-view adapter library's header wrapper: header views (types 100000 on) above the wrapped adapter's rows.
package com.c.a.a.c;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.c.a.a.a.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Puts the header views at the first positions, each with view type 100000 plus its index, and
 * hands all later positions, shifted down by the header count, to the wrapped adapter. Its change
 * notices pass on with the same shift.
 */
public class HeaderWrapper extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_HEADER = 100000;
    private final RecyclerView.Adapter inner;
    private final List<View> headers = new ArrayList<>();

    public HeaderWrapper(RecyclerView.Adapter inner) {
        this.inner = inner;
        inner.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(positionStart + headers.size(), itemCount);
            }
        });
    }

    /** Adds a header below those added before. */
    public void addHeaderView(View header) {
        headers.add(header);
    }

    @Override
    public int getItemViewType(int position) {
        return position < headers.size() ? TYPE_HEADER + position : inner.getItemViewType(position - headers.size());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType >= TYPE_HEADER && viewType < TYPE_HEADER + headers.size()) {
            View header = headers.get(viewType - TYPE_HEADER);
            header.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new ViewHolder(header, viewType);
        }
        return inner.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position >= headers.size()) {
            inner.onBindViewHolder(holder, position - headers.size());
        } else if (inner instanceof com.c.a.a.CommonAdapter) {
            // A header is handed to the wrapped adapter each time it is bound, so a change of the
            // data redraws it.
            ((com.c.a.a.CommonAdapter) inner).passHeaderToOnViewHolderCreated((ViewHolder) holder, holder.getItemViewType());
        }
    }

    @Override
    public int getItemCount() {
        return headers.size() + inner.getItemCount();
    }
}
