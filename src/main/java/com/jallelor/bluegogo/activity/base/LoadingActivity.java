/*
 * Gives its subclass activities one loading overlay, held in loadingView and centred over the
 * content: either a progress view with a text or a ring. Each show method inflates and adds a view
 * only when none is held; otherwise it just makes the held one visible again. hideLoading detaches
 * the overlay and clears the field, so the next show builds a fresh one. Stopping the activity
 * hides the overlay and cancels the request group named by this activity's hash code.
 */
package com.jallelor.bluegogo.activity.base;

import android.app.Activity;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jallelor.bluegogo.R;
import com.jallelor.bluegogo.libcommon.network.request.ApiRequest;

public abstract class LoadingActivity extends Activity {

    /**
     * The one overlay this activity shows; null means none is attached.
     */
    private View loadingView;

    public View showProgressWithText(Activity act, CharSequence txt) {
        // Inflates and adds a new view on every call and overwrites the field; showProgress calls
        // it only when no overlay is held.
        loadingView = LayoutInflater.from(act).inflate(R.layout.layout_loading_progress, null);
        TextView textView = (TextView) loadingView.findViewById(R.id.tv_text);
        textView.setText(txt);

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        act.addContentView(loadingView, lp);
        return loadingView;
    }

    public void showProgress(Activity act, String progressTxt) {
        if (loadingView == null) {
            loadingView = showProgressWithText(act, progressTxt);
        } else {
            // An overlay already held is reused as it is, so the new text is not applied to it.
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    public View addRingLoading(Activity act) {
        loadingView = LayoutInflater.from(act).inflate(R.layout.layout_loading_ring, null);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        act.addContentView(loadingView, lp);
        return loadingView;
    }

    public void hideLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
            ViewGroup parent = (ViewGroup) loadingView.getParent();
            // Removing the view and clearing the field means the next show call inflates a new
            // overlay instead of reusing this one.
            parent.removeView(loadingView);
            loadingView = null;
        }
    }

    public void showRingLoading(Activity act) {
        if (loadingView == null) {
            loadingView = addRingLoading(act);
        } else {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Scrolls the scroll view, each time its layout changes (as when the keyboard opens), so that
     * the focused input is in sight.
     */
    public void keepInputVisible(final EditText input, final ScrollView scrollView) {
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            if (input.hasFocus()) {
                Rect rect = new Rect();
                input.getDrawingRect(rect);
                // The drawing rect starts in the input's own coordinates; this shifts it into the
                // scroll view's content coordinates so it can be compared with the scroll offset.
                scrollView.offsetDescendantRectToMyCoords(input, rect);
                // Scrolls only when the input's bottom is below the visible part. With height 800
                // and scrollY 0, a bottom at 950 scrolls to 150, lining the input up with the
                // lower edge; it never scrolls up.
                if (rect.bottom > scrollView.getScrollY() + scrollView.getHeight()) {
                    scrollView.smoothScrollTo(0, rect.bottom - scrollView.getHeight());
                }
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        hideLoading();
        // Cancels the requests grouped under this activity's hash code, turned into a string.
        ApiRequest.cancelGroup(hashCode() + "");
    }
}
