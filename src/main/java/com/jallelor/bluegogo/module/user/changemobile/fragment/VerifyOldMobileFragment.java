/*
 * Collects the current number, requests an SMS code for it, and passes number and code to the
 * listener for checking. It inflates the same layout as the new-mobile step, with its own title
 * and the back button hidden. A single click handler serves send code and next. Unlike that step,
 * it has no error line, so request errors are shown as toasts.
 */
package com.jallelor.bluegogo.module.user.changemobile.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.jallelor.bluegogo.ApplicationCn;
import com.jallelor.bluegogo.R;
import com.jallelor.bluegogo.account.request.SendVerifyCodeRequest;
import com.jallelor.bluegogo.base.BaseFragment;
import com.jallelor.bluegogo.libcommon.network.request.ApiCallback;
import com.jallelor.bluegogo.libcommon.network.request.ApiRequest;
import com.jallelor.bluegogo.libcommon.utils.DeviceUtils;
import com.jallelor.bluegogo.libcommon.utils.ToastUtils;

import java.util.Map;

/**
 * 更换手机号第一步：用短信验证码验证旧手机号
 */
public class VerifyOldMobileFragment extends BaseFragment implements View.OnClickListener {

    public interface OldMobileVerifyListener {
        void verifyOldMobile(String username, String code);
    }

    private OldMobileVerifyListener listener;
    private EditText mobileEdit;
    private EditText codeEdit;

    public void setListener(OldMobileVerifyListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_change_mobile, container, false);
        ((TextView) view.findViewById(R.id.tv_title)).setText(R.string.change_mobile_old_title);
        mobileEdit = (EditText) view.findViewById(R.id.et_mobile);
        codeEdit = (EditText) view.findViewById(R.id.et_code);
        // Back is hidden and never wired, so onClick below only sees send code and next.
        view.findViewById(R.id.tv_back).setVisibility(View.GONE);
        view.findViewById(R.id.tv_send_code).setOnClickListener(this);
        view.findViewById(R.id.tv_next).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        String mobile = mobileEdit.getText().toString().trim();
        // A blank or whitespace-only number makes both buttons do nothing.
        if (mobile.length() == 0) {
            return;
        }
        if (v.getId() == R.id.tv_send_code) {
            // flag 2: a code for a registered number
            SendVerifyCodeRequest request = new SendVerifyCodeRequest(mobile, DeviceUtils.getDeviceId(ApplicationCn.getInstance()), "2");
            // Failure text is shown as a toast. Success only confirms the send, and the code is
            // passed on only when next is pressed.
            request.setCallback(new ApiCallback() {
                @Override
                public void onError(int errorCode, String errorMsg) {
                    ToastUtils.show(errorMsg);
                }

                @Override
                public void onStringMapResult(Map<String, String> resultMap) {
                    ToastUtils.show("验证码已发送");
                }
            });
            ApiRequest.request(request);
        } else if (codeEdit.getText().length() > 0) {
            // Requires a non-empty code. The listener is called without a null check, so
            // setListener must come before the user can press next.
            listener.verifyOldMobile(mobile, codeEdit.getText().toString().trim());
        }
    }
}
