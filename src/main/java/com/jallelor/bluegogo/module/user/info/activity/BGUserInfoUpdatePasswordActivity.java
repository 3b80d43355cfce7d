/*
 * Lets the user change their password using three fields: old, new and confirmation. Each field
 * reports to onValidityChanged, which darkens the save text only when the flag it receives is true
 * and every field holds at least six characters. On save, a short field makes the tap do nothing.
 * A bad format or a mismatch between new and confirmation shows a toast. Otherwise the MD5 hex of
 * the old and confirmation values is sent in a ChangePasswordRequest. Success shows a toast and
 * closes the screen; an error hides progress and shows either a fixed message for code 1310 or the
 * message from the callback.
 */
package com.jallelor.bluegogo.module.user.info.activity;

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

public class BGUserInfoUpdatePasswordActivity extends LoadingActivity implements BGTitleBar.OnTitleItemActionListener, CustomEditTextWithDel.TextListener{

    /**
     * Holds the fields in the order old, new, confirm so that bindListeners can register the same
     * listener on each one.
     */
    private ArrayList<CustomEditTextWithDel> editTexts;
    private BGTitleBar titleBar = null;
    private CustomEditTextWithDel oldPasswordEdit = null;
    private CustomEditTextWithDel newPasswordEdit = null;
    private CustomEditTextWithDel confirmPasswordEdit = null;

    /**
     * 初始化控件
     */
    private void initViews() {
        editTexts = new ArrayList<>();
        titleBar = (BGTitleBar) findViewById(R.id.title_bar);
        titleBar.setItem("ID_TITLE", View.VISIBLE, "修改密码", -1);
        titleBar.setItem("ID_LEFT_BTN_1", View.VISIBLE, null, R.drawable.common_titlebar_back);
        titleBar.setItem("ID_RIGHT_TEXT", View.VISIBLE, "保存", -1);
        // Save starts grey because all three fields start empty.
        titleBar.setItemTextColor("ID_RIGHT_TEXT", getResources().getColor(R.color.common_grey_BBBBBB));
        oldPasswordEdit = (CustomEditTextWithDel) findViewById(R.id.et_old);
        newPasswordEdit = (CustomEditTextWithDel) findViewById(R.id.et_new);
        confirmPasswordEdit = (CustomEditTextWithDel) findViewById(R.id.et_confirm);
        editTexts.add(0,oldPasswordEdit);
        editTexts.add(1,newPasswordEdit);
        editTexts.add(2,confirmPasswordEdit);
        // All three fields get the same TextUtil.addInputFilter setup.
        TextUtil.addInputFilter(oldPasswordEdit, 16, true, true);
        TextUtil.addInputFilter(newPasswordEdit, 16, true, true);
        TextUtil.addInputFilter(confirmPasswordEdit, 16, true, true);
    }

    /**
     * 绑定监听器
     */
    private void bindListeners() {
        titleBar.setOnTitleItemActionListener(this);
        if(editTexts.size() > 0) {
            for(CustomEditTextWithDel text : editTexts) {
                // The activity becomes each field's TextListener, so onValidityChanged runs when
                // any of the three changes.
                text.setShowTitleBarListener(this);
            }
        }
    }

    /**
     * 处理titleBar点击事件
     */
    @Override
    public void onTitleItemAction(View view,  String key, String action, String arg) {
        switch (action) {
            case "ID_LEFT_BTN_1":
                finish();
                break;
            case "ID_RIGHT_TEXT":
                // If any field is under six characters, the tap does nothing and shows no message,
                // which matches the grey state from onValidityChanged.
                if(oldPasswordEdit.getText().length()<6 || newPasswordEdit.getText().length()<6 || confirmPasswordEdit.getText().length()<6) {
                    return;
                }
                if (!TextUtil.isValidPassword(oldPasswordEdit.getText().toString()) || !TextUtil.isValidPassword(newPasswordEdit.getText().toString() )|| !TextUtil.isValidPassword(confirmPasswordEdit.getText().toString())) {
                    ToastUtils.show("密码格式错误");
                    return;
                }
                // Example: new "abc123" with confirm "abc124" stops here with the mismatch toast.
                if (!newPasswordEdit.getText().toString().equals(confirmPasswordEdit.getText().toString())) {
                    ToastUtils.show("两次密码输入不一致");
                    return;
                }
                EventTracker.trackEvent("修改密码","保存");
                // The confirmation text is hashed as the new password; after the check above it
                // equals the new text. getBytes uses the platform default charset.
                ChangePasswordRequest request = new ChangePasswordRequest(Md5Util.md5Hex(oldPasswordEdit.getText().toString().getBytes()), Md5Util.md5Hex(confirmPasswordEdit.getText().toString().getBytes()));
                request.setCallback(new ApiCallback() {

                    @Override
                    public void onError(int code, String message) {
                        hideLoading();
                        // Code 1310 gets its own message saying the old password is wrong. Any
                        // other code shows the message passed to the callback.
                        if (code == 1310) {
                            ToastUtils.show("旧密码输入错误");
                        } else {
                            ToastUtils.show(message);
                        }
                    }

                    @Override
                    public void onStringMapResult(Map<String, String> response) {
                        hideLoading();
                        ToastUtils.show("修改成功");
                        finish();
                    }

                });
                // Progress shows before the request runs, and both callbacks hide it. The request
                // is tagged with this activity's hashCode.
                BGUserInfoUpdatePasswordActivity.this.showProgress(this,"正在保存");
                ApiRequest.execute(request, String.valueOf(hashCode()));
            default:
                break;
        }
    }


    /**
     * Called by the fields with their own flag. With a false flag the save text stays grey even
     * when all three fields hold six or more characters.
     */
    @Override
    public void onValidityChanged(boolean isFirst) {
        // 参数为true且三个密码框长度都不小于6时右按钮颜色变深，否则变浅
        if(isFirst && oldPasswordEdit.getText().length()>=6 && newPasswordEdit.getText().length()>=6 && confirmPasswordEdit.getText().length()>=6) {
            titleBar.setItemTextColor("ID_RIGHT_TEXT", getResources().getColor(R.color.common_grey_4B4B4B));
        } else {
            titleBar.setItemTextColor("ID_RIGHT_TEXT", getResources().getColor(R.color.common_grey_BBBBBB));
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_edit_password);
        // initViews must run first, because bindListeners walks the list that initViews fills.
        initViews();
        bindListeners();
    }
}
