/*
 * Collects a name and an ID number and enables the submit button only when both look complete.
 * Submitting opens a confirmation dialog, whose result returns through BGAuthActivity, which then
 * calls submitAuth. A successful response hands the voucher to the registered listener and marks
 * the cached user as verified. A separate button leads to the oversea passport path.
 */
package com.jallelor.bluegogo.businessservice.authenticate.internal;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.jallelor.bluegogo.R;
import com.jallelor.bluegogo.base.BaseFragment;
import com.jallelor.bluegogo.account.request.AuthRequest;
import com.jallelor.bluegogo.analytics.EventTracker;
import com.jallelor.bluegogo.libcommon.activity.dialog.BGCommonDialogActivity;
import com.jallelor.bluegogo.libcommon.business.user.UserInfoManager;
import com.jallelor.bluegogo.libcommon.bean.BGBaseBean;
import com.jallelor.bluegogo.libcommon.bean.BGUserInfoBean;
import com.jallelor.bluegogo.libcommon.bean.BGVoucherBean;
import com.jallelor.bluegogo.libcommon.network.request.ApiCallback;
import com.jallelor.bluegogo.libcommon.network.request.ApiRequest;
import com.jallelor.bluegogo.libcommon.utils.StringUtils;
import com.jallelor.bluegogo.libcommon.utils.ToastUtils;
import com.jallelor.bluegogo.widget.LoadingOverlay;

public class NameAuthFragment extends BaseFragment {

    private TextView overseaButton;

    /**
     * BGAuthActivity implements this and moves to the success step on AC_AUTH_NAME_OK.
     */
    public interface AuthResultListener {
        void onAuthResult(String event, BGVoucherBean voucher);
    }

    private EditText nameEdit = null;
    private EditText idEdit = null;
    private TextView authButton = null;
    private LoadingOverlay loadingDialog;
    private AuthResultListener authListener;
    /**
     * Reads the live text of both fields when called, not a copy taken when the dialog was
     * confirmed, so the view must still exist.
     */
    public void submitAuth() {
        EventTracker.trackEvent("", "");
        AuthRequest request = new AuthRequest(
                nameEdit.getText().toString(),
                idEdit.getText().toString());

        request.setCallback(new ApiCallback() {
            @Override
            public void onError(int errorCode, String errorMessage) {
                loadingDialog.dismiss();
                // Error 1015 opens a dialog with Call and OK buttons and code 2, which the
                // activity turns into a hotline dial; any other error is shown as a toast.
                if (errorCode == 1015) {
                    BGCommonDialogActivity.startDialog(getActivity(),"",errorMessage,null
                    ,"Call","OK",2);
                } else {
                    ToastUtils.show(errorMessage);
                }

            }

            @Override
            public void onBeanResult(BGBaseBean result) {
                super.onBeanResult(result);
                loadingDialog.dismiss();
                // The result is cast to BGVoucherBean without a check, so this request's success
                // bean must be a voucher.
                if (authListener != null)
                    authListener.onAuthResult("AC_AUTH_NAME_OK", (BGVoucherBean) result);

                // The cached user is updated after the listener runs, setting auth status 1 and
                // the name and ID card from the fields' text at response time.
                BGUserInfoBean userInfo = UserInfoManager.getInstance().getUserInfo();
                userInfo.setAuthStatus(1);
                userInfo.setName(nameEdit.getText().toString());
                userInfo.setIdCard(idEdit.getText().toString());
                UserInfoManager.getInstance().updateUserInfo(userInfo);
            }
        });

        // The overlay is created once and reused for later submissions; it is dismissed in both
        // callbacks.
        if (loadingDialog == null) {
            loadingDialog = new LoadingOverlay();
            loadingDialog.show(getActivity(), "正在提交认证");
        } else {
            loadingDialog.show(getActivity(), "正在提交认证");
        }

        // The host activity's hash code is used as the request tag.
        ApiRequest.execute(request, String.valueOf(getActivity().hashCode()));
    }

    public void setAuthListener(AuthResultListener listener) {
        this.authListener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup contaner, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_auth_name, null);

        nameEdit = (EditText) view.findViewById(R.id.et_name);
        idEdit = (EditText) view.findViewById(R.id.et_no);
        authButton = (TextView) view.findViewById(R.id.tv_auth);
        overseaButton = (TextView) view.findViewById(R.id.tv_auth_oversea);


        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimming with setText fires this watcher again. On that second pass the text has
                // no surrounding whitespace, so the button state updates; for example, "Li "
                // becomes "Li" with the cursor moved to the end.
                if (!nameEdit.getText().toString().equals(nameEdit.getText().toString().trim())) {
                    nameEdit.setText(nameEdit.getText().toString().trim());
                    nameEdit.setSelection(nameEdit.getText().length());
                } else {
                    // The button turns blue only when the name is non-empty and the ID is exactly
                    // 15 or 18 characters; a 16-character ID leaves it grey.
                    if ((nameEdit.getText().toString().length() == 0) || (idEdit.getText().toString().length() != 15 && idEdit.getText().toString().length() != 18)) {
                        authButton.setBackgroundResource(R.mipmap.user_auth_button_grey);
                    } else {
                        authButton.setBackgroundResource(R.mipmap.user_auth_button_blue);
                    }
                }
            }
        });
        idEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trims the ID field the same way as the name field, and the re-fired watcher then
                // evaluates the same button rule.
                if (!idEdit.getText().toString().equals(idEdit.getText().toString().trim())) {
                    idEdit.setText(idEdit.getText().toString().trim());
                    idEdit.setSelection(idEdit.getText().length());
                } else {
                    if ((nameEdit.getText().toString().length() == 0) || (idEdit.getText().toString().length() != 15 && idEdit.getText().toString().length() != 18)) {
                        authButton.setBackgroundResource(R.mipmap.user_auth_button_grey);
                    } else {
                        authButton.setBackgroundResource(R.mipmap.user_auth_button_blue);
                    }
                }
            }
        });
        // Both fields are capped at 18 characters, the longer of the two ID lengths accepted.
        nameEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(18)});
        idEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(18)});

        authButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Repeats the button rule so a grey button does nothing. The dialog uses code 0,
                // which the activity answers with submitAuth when the result is 1.
                if ((nameEdit.getText().toString().length() != 0) && (idEdit.getText().toString().length() == 15 || idEdit.getText().toString().length() == 18)) {
                    BGCommonDialogActivity.startDialog(getActivity(), "", StringUtils.format("<xml>" +
                            nameEdit.getText().toString() + "\n" +
                            idEdit.getText().toString() + ""
                            , 14), null, "Cancel", "Confirm",0);
                }
            }
        });

        overseaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes 1, the code for which BGAuthActivity handles result 1 by broadcasting
                // close and showing the reviewing step.
                BGUploadPassportActivity.start(getActivity(), 1);

            }
        });
        return view;
    }
}
