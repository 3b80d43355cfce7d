/*
 * Shows a progress view with a message on top of an activity's content, either centered at its
 * natural size or filling the content area. A single loadingView is shared by both show methods:
 * while it exists, either call only makes it visible again and ignores the new activity and text.
 * dismiss() removes it and clears the field, so the next show call inflates a fresh view with the
 * new message.
 */
package com.jallelor.bluegogo.widget;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jallelor.bluegogo.R;

public class LoadingOverlay {
    /**
     * Holds whichever layout was inflated first, the centered or the full-screen one, until
     * dismiss() is called.
     */
    private View loadingView;

    /**
     * Inflates the loading layout with the given message
     * and adds it centered on top of the activity content.
     */
    private View inflateProgress(Activity activity, CharSequence message) {
        // Inflated without a parent; the layout params passed to addContentView decide its size
        // and position.
        loadingView = LayoutInflater.from(activity).inflate(R.layout.layout_loading_progress, null);
        TextView tvText = (TextView) loadingView.findViewById(R.id.tv_text);
        tvText.setText(message);
        FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        param.gravity = Gravity.CENTER;
        activity.addContentView(loadingView, param);
        return loadingView;
    }

    /**
     * Hide the progress view and remove it
     * from the activity view.
     */
    public void dismiss() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
            ((ViewGroup) loadingView.getParent()).removeView(loadingView);
            // Cleared so the next show call inflates a new view instead of trying to re-show a
            // detached one.
            loadingView = null;
        }
    }

    public void show(Activity activity, String text) {
        if (loadingView == null) {
            inflateProgress(activity, (CharSequence) text);
        } else {
            loadingView.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Same as inflateProgress but uses the second layout and fills the content area.
     */
    private View inflateFullProgress(Activity activity, CharSequence message) {
        loadingView = LayoutInflater.from(activity).inflate(R.layout.layout_loading_progress2, null);
        TextView tvText = (TextView) loadingView.findViewById(R.id.tv_text);
        tvText.setText(message);
        FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        param.gravity = Gravity.CENTER;
        activity.addContentView(loadingView, param);
        return loadingView;
    }

    public void showFullScreen(Activity activity, String text) {
        if (loadingView == null) {
            inflateFullProgress(activity, (CharSequence) text);
        } else {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

}
