/*
 * Tells the user why the ID photo was rejected and lets them retake it. Tapping the button asks
 * the listener, the hosting activity, to return to the name input step. The reason text must be
 * set before the view is created, because it is read only in onCreateView.
 */
package com.jallelor.bluegogo.businessservice.authenticate.internal;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jallelor.bluegogo.R;
import com.jallelor.bluegogo.base.BaseFragment;
import com.jallelor.bluegogo.libcommon.utils.StringUtils;

public class RephotographFragment extends BaseFragment implements View.OnClickListener {
    public interface RecaptureListener {
        void onRecapture();
    }

    private TextView failDetailText = null;
    private TextView recaptureButton = null;
    private RecaptureListener recaptureListener = null;
    private String failReason = null;

    public void setRecaptureListener(RecaptureListener listener) {
        this.recaptureListener = listener;
    }

    public void setFailReason(String reason) {
        this.failReason = reason;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_recapture_photo:
                // With no listener registered, the tap does nothing.
                if (recaptureListener != null) {
                    recaptureListener.onRecapture();
                }
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup contaner, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_auth_rephotograph, null);
        failDetailText = (TextView) view.findViewById(R.id.tv_fail_detail);
        recaptureButton = (TextView) view.findViewById(R.id.tv_recapture_photo);
        recaptureButton.setOnClickListener(this);
        // A null or empty reason falls back to a built-in styled default, which then stays in the
        // field for any later view creation.
        if (TextUtils.isEmpty(failReason)) {
            failReason = "<xml><attr bold=\"1\" color=\"#fe3824\" font=\"0.75\">照片不清晰</attr></xml>";
        }
        SpannableStringBuilder sb = new SpannableStringBuilder();
        sb.append("");
        // The reason is markup rendered by StringUtils.format, using the same 14 argument as the
        // name confirm dialog.
        sb.append(StringUtils.format(failReason,14));
        sb.append("");
        failDetailText.setText(sb);
        return view;
    }
}
