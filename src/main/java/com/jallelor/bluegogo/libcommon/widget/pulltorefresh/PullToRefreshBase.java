package com.jallelor.bluegogo.libcommon.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.jallelor.bluegogo.R;

/**
 * Base of the pull-to-refresh views: holds the refreshable view, follows vertical drags and starts
 * a refresh when the view is pulled down at its start, or up at its end when the mode is BOTH.
 */
public abstract class PullToRefreshBase<T extends View> extends FrameLayout {

    /**
     * Which pulls start a refresh: from the start only, or from the start and the end.
     */
    public enum Mode {
        PULL_FROM_START, BOTH
    }

    /**
     * Called for a refresh from either end.
     */
    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    /**
     * Called for a refresh from the start (pull down) or from the end (pull up / load more).
     */
    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private final T refreshableView;
    private final int touchSlop;
    /** Pull distance (half the finger's travel) that starts a refresh on release. */
    protected final int refreshDistance;
    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> onRefreshListener;
    private OnRefreshListener2<T> onRefreshListener2;
    private boolean refreshing;
    private boolean dragging;
    private boolean pullFromStart;
    private float startY;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        refreshDistance = getResources().getDimensionPixelSize(R.dimen.widget_pull_indicator_height);
        refreshableView = createRefreshableView(context);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context);

    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    /**
     * Shows the indicator at the pulled end: distance 0 hides it; refreshing shows it as loading.
     */
    protected abstract void showIndicator(boolean fromStart, int distance, boolean refreshing);

    public final T getRefreshableView() {
        return refreshableView;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        onRefreshListener = listener;
        onRefreshListener2 = null;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        onRefreshListener2 = listener;
        onRefreshListener = null;
    }

    /**
     * Ends the running refresh and hides its indicator.
     */
    public void onRefreshComplete() {
        if (refreshing) {
            refreshing = false;
            showIndicator(pullFromStart, 0, false);
        }
    }

    /**
     * True when a refresh from the end may start now.
     */
    protected boolean canRefreshFromEnd() {
        return !refreshing && mode == Mode.BOTH;
    }

    protected void startRefreshing(boolean fromStart) {
        refreshing = true;
        pullFromStart = fromStart;
        showIndicator(fromStart, refreshDistance, true);
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh(this);
        } else if (onRefreshListener2 != null) {
            if (fromStart) {
                onRefreshListener2.onPullDownToRefresh(this);
            } else {
                onRefreshListener2.onPullUpToRefresh(this);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    dragging = beginPull(event.getY());
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached when no child takes the touch, e.g. over the empty view.
                startY = event.getY();
                dragging = false;
                return !refreshing;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    dragging = beginPull(event.getY());
                }
                if (dragging) {
                    showIndicator(pullFromStart, pullDistance(event.getY()), false);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    if (event.getActionMasked() == MotionEvent.ACTION_UP
                            && pullDistance(event.getY()) >= refreshDistance) {
                        startRefreshing(pullFromStart);
                    } else {
                        showIndicator(pullFromStart, 0, false);
                    }
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * Starts following the drag when it goes down at the start or up at the end, as the mode
     * allows.
     */
    private boolean beginPull(float y) {
        if (refreshing) {
            return false;
        }
        float dy = y - startY;
        if (dy > touchSlop && isReadyForPullStart()) {
            pullFromStart = true;
            return true;
        }
        if (dy < -touchSlop && mode == Mode.BOTH && isReadyForPullEnd()) {
            pullFromStart = false;
            return true;
        }
        return false;
    }

    private int pullDistance(float y) {
        float dy = pullFromStart ? y - startY : startY - y;
        return Math.max(0, (int) (dy / 2));
    }
}
