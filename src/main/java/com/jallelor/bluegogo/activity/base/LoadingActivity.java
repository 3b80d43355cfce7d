package com.jallelor.bluegogo.activity.base;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jallelor.bluegogo.R;
import com.jallelor.bluegogo.libcommon.network.request.ApiRequest;

public abstract class LoadingActivity extends Activity {

    private View loadingView;

    public View showProgressWithText(Activity act, CharSequence txt) {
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

    @Override
    protected void onStop() {
        super.onStop();
        hideLoading();
        ApiRequest.cancelGroup(hashCode() + "");
    }
}
