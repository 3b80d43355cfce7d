/*
 * Collects the new number and asks for an SMS code for it through SendVerifyCodeRequest, with the
 * request's errors shown in the page's error line. Next hands the number and code to the listener,
 * which does the binding. Back also goes to the listener. A single click handler serves all three
 * buttons. The listener is called without a null check, so it has to be set before any click.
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
 * 更换手机号第二步：输入新手机号及其短信验证码并绑定
 */
public class NewMobileFragment extends BaseFragment implements View.OnClickListener {

    public interface NewMobileListener {
        void bindNewMobile(String username, String code);

        void goBack();
    }

    private NewMobileListener listener;
    private EditText mobileEdit;
    private EditText codeEdit;
    private TextView errorText;

    public void setListener(NewMobileListener listener) {
        this.listener = listener;
    }

    /**
     * Needs the view, because errorText exists only after onCreateView. The error is hidden again
     * by the next send or next click made with a non-empty number.
     */
    public void showError(String message) {
        errorText.setText(message);
        errorText.setVisibility(View.VISIBLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Shares its layout with the old-mobile step. The two are told apart by the title set here
        // and by the back button, which stays visible in this step.
        View view = inflater.inflate(R.layout.fragment_change_mobile, container, false);
        ((TextView) view.findViewById(R.id.tv_title)).setText(R.string.change_mobile_new_title);
        mobileEdit = (EditText) view.findViewById(R.id.et_mobile);
        codeEdit = (EditText) view.findViewById(R.id.et_code);
        errorText = (TextView) view.findViewById(R.id.tv_error);
        view.findViewById(R.id.tv_send_code).setOnClickListener(this);
        view.findViewById(R.id.tv_next).setOnClickListener(this);
        view.findViewById(R.id.tv_back).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Back is handled before the number check, so it works even with an empty box.
        if (v.getId() == R.id.tv_back) {
            listener.goBack();
            return;
        }
        String mobile = mobileEdit.getText().toString().trim();
        // A blank or whitespace-only number makes the click do nothing, and the previous error
        // stays shown.
        if (mobile.length() == 0) {
            return;
        }
        errorText.setVisibility(View.GONE);
        if (v.getId() == R.id.tv_send_code) {
            // flag 0: a code for a number no account holds yet
            SendVerifyCodeRequest request = new SendVerifyCodeRequest(mobile, DeviceUtils.getDeviceId(ApplicationCn.getInstance()), "0");
            // Errors go to this page's error line. Success only shows a toast, and the code is not
            // checked here.
            request.setCallback(new ApiCallback() {
                @Override
                public void onError(int errorCode, String errorMsg) {
                    showError(errorMsg);
                }

                @Override
                public void onStringMapResult(Map<String, String> resultMap) {
                    ToastUtils.show("验证码已发送");
                }
            });
            ApiRequest.request(request);
        } else if (codeEdit.getText().length() > 0) {
            // Next with a non-empty code passes the trimmed number and code to the listener. With
            // an empty code the click does nothing.
            listener.bindNewMobile(mobile, codeEdit.getText().toString().trim());
        }
    }
}
