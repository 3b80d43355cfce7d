/*
 * Lets the user change their password by entering the old password and the new one twice, then
 * tapping the title bar's save text. Each field reports validity changes to onValidityChanged,
 * which turns the save text grey or dark as a hint. Saving checks length and
 * TextUtil.isValidPassword again, requires the new and confirm fields to match, and then sends MD5
 * hex digests in a ChangePasswordRequest. Success closes the screen.
 */
package com.jallelor.bluegogo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.jallelor.bluegogo.R;
import com.jallelor.bluegogo.account.request.ChangePasswordRequest;
import com.jallelor.bluegogo.activity.base.LoadingActivity;
import com.jallelor.bluegogo.analytics.EventTracker;
import com.jallelor.bluegogo.libcommon.network.request.ApiCallback;
import com.jallelor.bluegogo.libcommon.network.request.ApiRequest;
import com.jallelor.bluegogo.libcommon.utils.Md5Util;
import com.jallelor.bluegogo.libcommon.utils.TextUtil;
import com.jallelor.bluegogo.libcommon.utils.ToastUtils;
import com.jallelor.bluegogo.libcommon.widget.BGTitleBar;
import com.jallelor.bluegogo.widget.CustomEditTextWithDel;

import java.util.ArrayList;
import java.util.Map;

public class BGUserInfoEditPasswordActivity extends LoadingActivity implements BGTitleBar.OnTitleItemActionListener,
        CustomEditTextWithDel.TextListener {

    private BGTitleBar titleBar = null;
    private CustomEditTextWithDel oldPasswordEdit = null;
    private CustomEditTextWithDel newPasswordEdit = null;
    private CustomEditTextWithDel confirmPasswordEdit = null;

    /**
     * Holds the three fields in a fixed order (old, new, confirm). It is filled in initViews and
     * walked in bindListeners, so initViews must run first.
     */
    private ArrayList<CustomEditTextWithDel> passwordFields;

    private void initViews() {
        passwordFields = new ArrayList<>();
        titleBar = (BGTitleBar) findViewById(R.id.title_bar);
        titleBar.setItem("ID_TITLE", View.VISIBLE, "", -1);
        titleBar.setItem("ID_LEFT_BTN_1", View.VISIBLE, null, R.mipmap.common_back);
        titleBar.setItem("ID_RIGHT_TEXT", View.VISIBLE, getString(R.string.user2_save), -1);
        // The save text starts grey because all three fields start empty.
        titleBar.setItemTextColor("ID_RIGHT_TEXT", getResources().getColor(R.color.common_grey_BBBBBB));
        oldPasswordEdit = (CustomEditTextWithDel) findViewById(R.id.et_old);
        newPasswordEdit = (CustomEditTextWithDel) findViewById(R.id.et_new);
        confirmPasswordEdit = (CustomEditTextWithDel) findViewById(R.id.et_confirm);

        passwordFields.add(0, oldPasswordEdit);
        passwordFields.add(1, newPasswordEdit);
        passwordFields.add(2, confirmPasswordEdit);

        // All three fields get the same TextUtil filter with the same arguments, so their input
        // rules stay identical.
        TextUtil.addInputFilter(oldPasswordEdit, 16, true, true);
        TextUtil.addInputFilter(newPasswordEdit, 16, true, true);
        TextUtil.addInputFilter(confirmPasswordEdit, 16, true, true);
    }


    public static void start(Context context) {
        Intent starter = new Intent(context, BGUserInfoEditPasswordActivity.class);
        context.startActivity(starter);
    }


    private void bindListeners() {
        titleBar.setOnTitleItemActionListener(this);
        if (passwordFields.size() > 0) {
            for (CustomEditTextWithDel pTextWatcher : passwordFields) {
                // Each field reports validity changes back to this activity.
                pTextWatcher.setShowTitleBarListener(this);
            }
        }
    }


    /* TitleItem Click Listener */
    @Override
    public void onTitleItemAction(View v, String action, String id, String extra) {
        switch (id) {
            case "ID_LEFT_BTN_1":
                finish();
                break;
            case "ID_RIGHT_TEXT":
                // Any field shorter than 6 characters makes save do nothing, with no message; this
                // matches the grey state set in onValidityChanged.
                if (oldPasswordEdit.getText().length() < 6 || newPasswordEdit.getText().length() < 6
                        || confirmPasswordEdit.getText().length() < 6) return;

                // The old password is held to the same TextUtil rule as the new one.
                if (!TextUtil.isValidPassword(oldPasswordEdit.getText().toString()) ||
                        !TextUtil.isValidPassword(newPasswordEdit.getText().toString()) ||
                        !TextUtil.isValidPassword(confirmPasswordEdit.getText().toString())) {
                    ToastUtils.show("");
                    return;
                }

                // For example, new "abc123" and confirm "abc124" show the mismatch toast, and no
                // request is sent.
                if (!newPasswordEdit.getText().toString().equals(confirmPasswordEdit.getText().toString())) {
                    ToastUtils.show("两次密码输入不一致");
                    return;
                }
                EventTracker.trackEvent("", "");

                // The confirm field's digest is sent as the new password; after the match check it
                // equals the new field. getBytes uses the platform default charset.
                ChangePasswordRequest request = new ChangePasswordRequest(Md5Util.md5Hex(oldPasswordEdit.getText().toString().getBytes()),
                        Md5Util.md5Hex(confirmPasswordEdit.getText().toString().getBytes()));
                request.setCallback(new ApiCallback() {
                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        hideLoading();
                        // Error code 1310 gets its own fixed toast; any other error shows the
                        // server's message.
                        if (errorCode == 1310) {
                            ToastUtils.show("");
                        } else {
                            ToastUtils.show(errorMessage);
                        }

                    }

                    @Override
                    public void onStringMapResult(Map<String, String> resultMap) {
                        hideLoading();
                        ToastUtils.show("");
                        finish();
                    }
                });
                // The dialog is shown before execute, and both callback paths close it.
                showProgress(this, "");
                ApiRequest.execute(request, String.valueOf(hashCode()));
                break;
            default:
        }
    }


    /* TextWatcher Validity Changed Listener */
    @Override
    public void onValidityChanged(boolean validity) {
        // The validity flag comes from whichever field changed, and the lengths of all three
        // fields are checked as well. For example, lengths 8, 6 and 5 keep save grey even when the
        // flag is true.
        if (!validity || oldPasswordEdit.getText().length() < 6 ||
                newPasswordEdit.getText().length() < 6 ||
                confirmPasswordEdit.getText().length() < 6) {
            titleBar.setItemTextColor("ID_RIGHT_TEXT", getResources().getColor(R.color.common_grey_BBBBBB));
        } else {
            titleBar.setItemTextColor("ID_RIGHT_TEXT", getResources().getColor(R.color.common_grey_4B4B4B));
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_edit_password);
        initViews();
        bindListeners();
    }

}
