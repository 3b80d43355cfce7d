// Stand-in for the recycler-view adapter library's view holder (obfuscated names kept as called): views looked up by id and cached.
package com.c.a.a.a;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

public class c_2 extends RecyclerView.ViewHolder {
    private final SparseArray<View> views = new SparseArray<>();
    private final int viewType;

    public c_2(View itemView, int viewType) {
        super(itemView);
        this.viewType = viewType;
    }

    /** The view with this id in the row. */
    public <T extends View> T c(int id) {
        View view = views.get(id);
        if (view == null) {
            view = itemView.findViewById(id);
            views.put(id, view);
        }
        return (T) view;
    }

    /** The row's view type, as it was created. */
    public int h() {
        return viewType;
    }

    /** The row's view. */
    public View y() {
        return itemView;
    }

    public c_2 a(int id, String text) {
        ((TextView) c(id)).setText(text);
        return this;
    }

    /** Sets a button's label. */
    public c_2 b(int id, String text) {
        ((TextView) c(id)).setText(text);
        return this;
    }

    public c_2 b(int id, boolean visible) {
        c(id).setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public c_2 b(int id, int imageRes) {
        ((ImageView) c(id)).setImageResource(imageRes);
        return this;
    }

    public c_2 a(int id, int progress, int max) {
        ProgressBar bar = c(id);
        bar.setMax(max);
        bar.setProgress(progress);
        return this;
    }

    public c_2 a(int id, View.OnClickListener listener) {
        c(id).setOnClickListener(listener);
        return this;
    }
}
