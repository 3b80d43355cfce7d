/*
 * Wraps a ListView in the pull-to-refresh base and gives it a header row and a footer row whose
 * height follows how far the list is pulled at either end. The base asks isReadyForPullStart and
 * isReadyForPullEnd whether a drag may begin at each end, and calls showIndicator with the pull
 * distance and whether a refresh is running. This class also keeps the ListView's scroll listener
 * for itself, so that a scroll which comes to rest at the end can start a refresh from the end.
 * Outside scroll listeners are stored and forwarded to rather than installed on the list.
 */
package com.jallelor.bluegogo.libcommon.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jallelor.bluegogo.R;

/**
 * Pull-to-refresh list. The ListView's first header shows the pull-down indicator (so the list's
 * item positions start at 1) and its last footer the load-more indicator. A pull up at the end,
 * or a scroll that stops at the end, loads more when the mode is BOTH.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> implements AbsListView.OnScrollListener {

    private final TextView headerIndicator;
    private final TextView footerIndicator;
    private AbsListView.OnScrollListener onScrollListener;

    public PullToRefreshListView(Context context) {
        this(context, null);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ListView list = getRefreshableView();
        headerIndicator = createIndicator();
        // The row is added with isSelectable false, so it cannot be clicked. Being the first
        // header, it sits at adapter position 0.
        list.addHeaderView(headerIndicator, null, false);
        footerIndicator = createIndicator();
        list.addFooterView(footerIndicator, null, false);
        // Takes the list's only scroll listener slot. Outside listeners go through
        // setOnScrollListener below, which stores them instead of replacing this one.
        list.setOnScrollListener(this);
    }

    @Override
    protected ListView createRefreshableView(Context context) {
        ListView list = new ListView(context);
        list.setId(android.R.id.list);
        list.setHeaderDividersEnabled(false);
        list.setFooterDividersEnabled(false);
        return list;
    }

    private TextView createIndicator() {
        TextView indicator = new TextView(getContext());
        // The height starts at 0, so the row stays invisible until showIndicator sets it to the
        // pull distance.
        indicator.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
        indicator.setGravity(Gravity.CENTER);
        indicator.setTextColor(getResources().getColor(R.color.widget_hint_text));
        return indicator;
    }

    @Override
    protected void showIndicator(boolean fromStart, int distance, boolean refreshing) {
        TextView indicator = fromStart ? headerIndicator : footerIndicator;
        if (refreshing) {
            indicator.setText(R.string.widget_refreshing);
        } else if (distance >= refreshDistance) {
            indicator.setText(R.string.widget_release_to_refresh);
        } else {
            indicator.setText(R.string.widget_pull_to_refresh);
        }
        // The row height tracks the pull in pixels. A distance of 0 collapses the row again.
        ViewGroup.LayoutParams params = indicator.getLayoutParams();
        params.height = distance;
        indicator.setLayoutParams(params);
    }

    @Override
    protected boolean isReadyForPullStart() {
        ListView list = getRefreshableView();
        // A list with no laid-out children counts as being at the top, so a pull may start.
        if (list.getChildCount() == 0) {
            return true;
        }
        // The list is only at the top when position 0 (the header row) is visible and its top is
        // not above the top padding, that is, not even partly scrolled off.
        return list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop();
    }

    @Override
    protected boolean isReadyForPullEnd() {
        ListView list = getRefreshableView();
        int childCount = list.getChildCount();
        if (childCount == 0) {
            return true;
        }
        // getCount includes headers and footers. So this checks that the footer row is the last
        // one visible and that its bottom lies within the bottom padding.
        return list.getLastVisiblePosition() == list.getCount() - 1
                && list.getChildAt(childCount - 1).getBottom() <= list.getHeight() - list.getPaddingBottom();
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }

    /**
     * The listener is only stored. onScrollStateChanged and onScroll forward to it, whereas
     * calling the ListView's own setter would detach this class.
     */
    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        onScrollListener = listener;
    }

    /**
     * Shows emptyView over the list while the adapter is empty.
     */
    public void setEmptyView(View emptyView) {
        // The view is detached from any earlier parent first, because addView throws if the view
        // already has one.
        ViewParent parent = emptyView.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(emptyView);
        }
        // The view is added to this layout rather than to the list, because a ListView does not
        // accept children through addView. The list's setEmptyView then toggles its visibility.
        addView(emptyView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        getRefreshableView().setEmptyView(emptyView);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        ListView list = getRefreshableView();
        // A count above headers plus footers means the adapter has at least one real item. An
        // empty list still shows both indicator rows, so it looks scrolled to the end; without
        // this test, every idle scroll would start a refresh.
        if (scrollState == SCROLL_STATE_IDLE && canRefreshFromEnd()
                && list.getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount()
                && isReadyForPullEnd()) {
            startRefreshing(false);
        }
        // The outer listener is called after any refresh from the end has been started.
        if (onScrollListener != null) {
            onScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (onScrollListener != null) {
            onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
