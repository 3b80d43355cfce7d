/*
 * Lets the user edit their nickname. start() opens the screen with the current nick as the "nick"
 * extra, and onCreate keeps that value as originalNick and puts it in the field. A TextWatcher
 * keeps the clear icon, the length cap and the save button colour in step with the text. Tapping
 * the right title text sends an UpdateNicknameRequest only when the trimmed text is non-empty and
 * differs from originalNick. On success the nick in UserInfoManager's cached user info is updated
 * and the screen closes; on error the progress is hidden and the screen stays open.
 */
package com.jallelor.bluegogo.module.user.info.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.jallelor.bluegogo.R;
import com.jallelor.bluegogo.account.request.UpdateNicknameRequest;
import com.jallelor.bluegogo.activity.base.LoadingActivity;
import com.jallelor.bluegogo.libcommon.bean.BGUserInfoBean;
import com.jallelor.bluegogo.libcommon.business.user.UserInfoManager;
import com.jallelor.bluegogo.libcommon.network.request.ApiCallback;
import com.jallelor.bluegogo.libcommon.network.request.ApiRequest;
import com.jallelor.bluegogo.libcommon.utils.TextUtil;
import com.jallelor.bluegogo.libcommon.widget.BGTitleBar;

import java.util.Map;

public class BGUserInfoUpdateNickActivity extends LoadingActivity implements BGTitleBar.OnTitleItemActionListener{
    private BGTitleBar titleBar = null;
    private EditText nickEdit = null;
    private String nick;
    private String originalNick;

    /**
     * Opens this screen. The nick passed here becomes originalNick and must not be null, because
     * onCreate reads its length.
     */
    public static void start(Context context, String nick) {
        Intent intent = new Intent(context,BGUserInfoUpdateNickActivity.class);
        intent.putExtra("nick",nick);
        context.startActivity(intent);

    }

    /**
     * 初始化控件
     */
    private void initViews() {
        titleBar = (BGTitleBar) findViewById(R.id.title_bar);
        // Title items are addressed by string keys, and the keys "ID_LEFT_BTN_1" and
        // "ID_RIGHT_TEXT" come back as the action value in onTitleItemAction.
        titleBar.setItem("ID_TITLE", View.VISIBLE, "昵称", -1);
        titleBar.setItem("ID_LEFT_BTN_1", View.VISIBLE, null, R.drawable.common_titlebar_back);
        titleBar.setItem("ID_RIGHT_TEXT", View.VISIBLE, "保存", -1);
        nickEdit = (EditText) findViewById(R.id.et_nick);

    }

    /**
     * 绑定监听器
     */
    private void bindListeners() {
        titleBar.setOnTitleItemActionListener(this);
        nickEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The clear icon shows only while there is text, and the touch listener treats a
                // tap within 80px of the right edge as a tap on it.
                if (editable.length() > 0) {
                    nickEdit.setCompoundDrawablesWithIntrinsicBounds(null, null,
                            getResources().getDrawable(R.drawable.common_edittext_clear), null);
                } else {
                    nickEdit.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
                            null);
                }
                // The cap depends on the whole current text: "abc" allows up to 20 characters, but
                // any Chinese character, as in "张三", lowers it to 10.
                if (TextUtil.containsChinese(editable.toString())) {
                    nickEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
                            10) });
                } else {
                    nickEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
                            20) });
                }
                // 判断是否需要修改昵称
                if (editable.toString().length() != 0 && !editable.toString().equals(originalNick) && !nickEdit.getText().toString().equals("")) {
                    // Save turns dark when the untrimmed text differs from originalNick. For
                    // example, original "Tom" with text "Tom " turns it dark, but a save then
                    // sends nothing because the trimmed value equals the original.
                    titleBar.setItemTextColor("ID_RIGHT_TEXT", getResources().getColor(R.color.common_grey_4B4B4B));
                } else {
                    titleBar.setItemTextColor("ID_RIGHT_TEXT",
                            getResources().getColor(R.color.common_grey_BBBBBB));
                }

            }
        });

        nickEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (getResources().getDrawable(R.drawable.common_edittext_clear) != null) {
                    // Only a finger lift on a field that already has focus counts, so the tap that
                    // first focuses the field never clears it.
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        if (view.isFocused()) {
                            int x = (int) motionEvent.getX(); //点击位置x坐标
                            if (view.getWidth() - x < 80 )  { //点击位置距离控件右边界80px之内
                                // Clearing fires afterTextChanged, which hides the icon and greys
                                // the save text. Returning true consumes the touch.
                                nickEdit.setText("");
                                return true;
                            }
                        }
                    }
                }
                // Any other touch goes on to the normal EditText handling.
                return false;
            }
        });
    }

    /**
     * 处理titleBar事件
     */
    @Override
    public void onTitleItemAction(View view,  String key, String action, String arg) {
        // Dispatches on the action argument, which is compared with the title item key strings.
        switch (action) {
            case "ID_LEFT_BTN_1":
                finish();
                break;
            case "ID_RIGHT_TEXT":
                // The value is stored in the nick field because the success callback later writes
                // that same value into the cached user info.
                nick = nickEdit.getText().toString().trim();
                if(TextUtils.isEmpty(nick))return;
                // An unchanged name is never sent: original "Tom" with text " Tom" trims to "Tom"
                // and stops here.
                if(nick.length() == 0 || nick.equals(originalNick)) { return; }
                UpdateNicknameRequest request = new UpdateNicknameRequest(nick);
                request.setCallback(new ApiCallback() {
                    @Override
                    public void onError(int code, String message) {
                        hideLoading();
                    }
                    @Override
                    public void onStringMapResult(Map<String, String> response) {
                        hideLoading();
                        // Writes the nick field, not the live text, into the cached user info, so
                        // the cache holds the value that was sent.
                        BGUserInfoBean userInfoBean = UserInfoManager.getInstance().getUserInfo();
                        userInfoBean.setNick(nick);
                        UserInfoManager.getInstance().updateUserInfo(userInfoBean);
                        finish();
                    }
                });
                // Progress shows before the request runs, and both callbacks hide it. The request
                // is tagged with this activity's hashCode.
                BGUserInfoUpdateNickActivity.this.showProgress(this,"正在保存");
                ApiRequest.execute(request, String.valueOf(hashCode()));
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_nick);
        initViews();
        bindListeners();
        // originalNick must be set before setText, because the TextWatcher is already bound and
        // compares against it. The initial text then shows the clear icon and a grey save text.
        originalNick = getIntent().getStringExtra("nick");
        nickEdit.setText(originalNick);
        // Puts the cursor after the last character. This reads the extra's length, so the "nick"
        // extra must be present.
        nickEdit.setSelection(originalNick.length());
    }

}
