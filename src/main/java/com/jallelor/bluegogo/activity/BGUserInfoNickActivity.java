/*
 * Edits the user's nickname. It receives the current nickname as the "nick" extra and saves
 * through UpdateNicknameRequest when the title bar's save text is tapped. A TextWatcher keeps the
 * clear icon, the length cap and the save color in step with the text, and a touch listener treats
 * taps near the right edge as taps on the clear icon. On success the new nickname is written into
 * the UserInfoManager profile and the screen closes, so the profile screen shows it on resume.
 */
package com.jallelor.bluegogo.activity;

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
import com.jallelor.bluegogo.libcommon.business.user.UserInfoManager;
import com.jallelor.bluegogo.libcommon.bean.BGUserInfoBean;
import com.jallelor.bluegogo.libcommon.network.request.ApiCallback;
import com.jallelor.bluegogo.libcommon.network.request.ApiRequest;
import com.jallelor.bluegogo.libcommon.utils.TextUtil;
import com.jallelor.bluegogo.libcommon.widget.BGTitleBar;

import java.util.Map;

public class BGUserInfoNickActivity extends LoadingActivity implements BGTitleBar.OnTitleItemActionListener {

    private BGTitleBar titleBar = null;
    private EditText nickEdit = null;

    /**
     * originalNick is set in onCreate; newNick is set when save is tapped and read later in the
     * success callback.
     */
    private String originalNick;
    private String newNick;

    private void initViews() {
        titleBar = (BGTitleBar) findViewById(R.id.title_bar);
        titleBar.setItem("ID_TITLE", View.VISIBLE, "", -1);
        titleBar.setItem("ID_LEFT_BTN_1", View.VISIBLE, null, R.mipmap.common_back);
        titleBar.setItem("ID_RIGHT_TEXT", View.VISIBLE, getString(R.string.user2_save), -1);
        nickEdit = (EditText) findViewById(R.id.et_nick);
    }


    public static void start(Context context, String nick) {
        Intent starter = new Intent(context, BGUserInfoNickActivity.class);
        starter.putExtra("nick", nick);
        context.startActivity(starter);
    }


    private void bindListeners() {
        titleBar.setOnTitleItemActionListener(this);
        nickEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon is drawn at the right end only while the field has text.
                if (s.length() > 0) {
                    nickEdit.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources()
                            .getDrawable(R.mipmap.bg_clear), null);
                } else {
                    nickEdit.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                }

                // 判断昵称中是否含有汉字
                if (TextUtil.containsChinese(s.toString())) {
                    nickEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
                } else {
                    nickEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
                }

                // Save turns dark only when the text is non-empty and differs from originalNick.
                if (s.toString().length() == 0 || s.toString().equals(originalNick) ||
                        nickEdit.getText().toString().equals("")) {
                    titleBar.setItemTextColor("ID_RIGHT_TEXT",
                            getResources().getColor(R.color.common_grey_BBBBBB));
                } else {
                    titleBar.setItemTextColor("ID_RIGHT_TEXT",
                            getResources().getColor(R.color.common_grey_4B4B4B));
                }
            }
        });

        nickEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // When the finger lifts on the focused field, a tap within 80 pixels of the right
                // edge clears the text and consumes the event. For example, with a width of 600, a
                // tap at x=540 gives 60 and clears, while x=500 gives 100 and is passed on.
                if (getResources().getDrawable(R.mipmap.bg_clear) != null && event.getAction() == MotionEvent.ACTION_UP) {
                    if (v.isFocused()) {
                        int eventX = (int) event.getX();
                        int delPos = v.getWidth() - eventX;
                        int delCancel = 80;
                        if (delPos < delCancel) {
                            nickEdit.setText("");
                            return true;
                        }
                    }
                }
                return false;
            }
        });
    }

    /* TitleItem Click Listener */
    @Override
    public void onTitleItemAction(View v, String action, String id, String extra) {
        switch (id) {
            case "ID_LEFT_BTN_1":
                finish();
                break;
            case "ID_RIGHT_TEXT":
                // The text is trimmed before comparing, so " Bob " against an original "Bob" sends
                // no request.
                newNick = nickEdit.getText().toString().trim();
                if (TextUtils.isEmpty(newNick) || newNick.length() == 0 || newNick.equals(originalNick)) {
                    return;
                }

                UpdateNicknameRequest request = new UpdateNicknameRequest(newNick);
                request.setCallback(new ApiCallback() {
                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        hideLoading();
                    }

                    @Override
                    public void onStringMapResult(Map<String, String> resultMap) {
                        hideLoading();

                        BGUserInfoBean userInfo = UserInfoManager.getInstance().getUserInfo();
                        // The newNick field is read here because the callback runs after the tap
                        // handler has returned.
                        userInfo.setNick(newNick);
                        UserInfoManager.getInstance().updateUserInfo(userInfo);

                        finish();
                    }
                });
                showProgress(this, "");
                ApiRequest.execute(request, String.valueOf(hashCode()));

                break;
            default:
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_nick);
        initViews();
        // Listeners are bound before the initial setText, so the watcher runs for the starting
        // text. It already sees originalNick at that point, which leaves save grey.
        bindListeners();

        originalNick = getIntent().getStringExtra("nick");
        nickEdit.setText(originalNick);
        // Puts the cursor at the end of the text; a missing extra gives position 0.
        nickEdit.setSelection(originalNick == null ? 0 : originalNick.length());
    }

}
