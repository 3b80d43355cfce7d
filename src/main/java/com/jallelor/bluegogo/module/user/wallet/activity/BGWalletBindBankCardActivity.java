/*
 * Screen for binding a bank card: it shows the signed-in user's name and takes a card number, then
 * sends it with BindBankCardRequest. On success it hands the returned BGBankCardBean back to the
 * caller under the "bankCard" extra with RESULT_OK and closes. The save button's background
 * follows whether the number field is empty. Starting it through start() is what lets the caller
 * receive that result under requestCode.
 */
package com.jallelor.bluegogo.module.user.wallet.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jallelor.bluegogo.R;
import com.jallelor.bluegogo.activity.base.LoadingActivity;
import com.jallelor.bluegogo.libcommon.business.user.UserInfoManager;
import com.jallelor.bluegogo.libcommon.bean.BGBaseBean;
import com.jallelor.bluegogo.libcommon.network.request.ApiRequest;
import com.jallelor.bluegogo.libcommon.network.request.ApiCallback;
import com.jallelor.bluegogo.libcommon.utils.ToastUtils;
import com.jallelor.bluegogo.libcommon.widget.BGTitleBar;
import com.jallelor.bluegogo.module.user.wallet.bean.BGBankCardBean;
import com.jallelor.bluegogo.module.user.wallet.request.BindBankCardRequest;

public class BGWalletBindBankCardActivity extends LoadingActivity implements BGTitleBar.OnTitleItemActionListener {

    private BGTitleBar titleBar;
    /**
     * Passed to startActivityForResult by start(), so a caller's onActivityResult must compare
     * against this value to pick out the bind result.
     */
    public static int requestCode = 147;

    private TextView nameText;
    private EditText cardNoEdit;
    private Button saveButton;

    /**
     * The "ID_LEFT_BTN_1" id set here must match the case in onTitleItemAction, or the back icon
     * does nothing.
     */
    private void initViews() {
        titleBar = (BGTitleBar) findViewById(R.id.title_bar);
        titleBar.setItem("ID_TITLE", View.VISIBLE, "添加银行卡", -1);
        titleBar.setItem("ID_LEFT_BTN_1", View.VISIBLE, null, R.drawable.common_titlebar_back);
        titleBar.setDividerVisible(true);

        nameText = (TextView) findViewById(R.id.tv_name);
        cardNoEdit = (EditText) findViewById(R.id.et_card_no);
        saveButton = (Button) findViewById(R.id.btn_save);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_bankcard_bind);

        // initViews must run first because setTitleListener and initListeners dereference the view
        // fields it assigns.
        initViews();
        setTitleListener();
        initListeners();
    }

    /**
     * A caller gets RESULT_OK plus the "bankCard" extra only on a successful bind; the back button
     * finishes without setResult, so the caller then sees Android's default RESULT_CANCELED.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, BGWalletBindBankCardActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    private void initListeners() {
        // The result of getUserInfo() is used without a null check, so this assumes user info is
        // already loaded when the screen opens.
        nameText.setText(UserInfoManager.getInstance().getUserInfo().getName());

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bindCard();
            }
        });

        cardNoEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Only the background changes here; the button stays clickable while empty, so
            // bindCard keeps its own empty-input guard.
            @Override
            public void afterTextChanged(Editable s) {
                if(s.length() > 0) {
                    saveButton.setBackgroundResource(R.drawable.user_wallet_common_btn);
                }
                else {
                    saveButton.setBackgroundResource(R.drawable.user_wallet_common_btn_grey);
                }
            }
        });
    }

    private void bindCard() {
        String cardNo = cardNoEdit.getText().toString();
        // Empty input returns before any progress is shown, so no loading dialog is left open.
        if(TextUtils.isEmpty(cardNo)) return;

        BindBankCardRequest request = new BindBankCardRequest(cardNo);
        request.setCallback(new ApiCallback()
        {
            @Override
            public void onError(int code, String message) {
                // Every failure path hides the progress dialog before showing the message, so the
                // screen never stays blocked.
                BGWalletBindBankCardActivity.this.hideLoading();

                ToastUtils.show(message);
            }

            @Override
            public void onBeanResult(BGBaseBean bgBaseBean) {
                super.onBeanResult(bgBaseBean);
                BGWalletBindBankCardActivity.this.hideLoading();

                // The cast assumes BindBankCardRequest always delivers a BGBankCardBean.
                BGBankCardBean bankCard = (BGBankCardBean) bgBaseBean;
                Intent intent = new Intent();
                intent.putExtra("bankCard", bankCard);
                BGWalletBindBankCardActivity.this.setResult(Activity.RESULT_OK, intent);

                BGWalletBindBankCardActivity.this.finish();
            }
        });
        // Progress is shown before execute, and both callbacks hide it.
        showProgress(BGWalletBindBankCardActivity.this, "正在加载");
        // The tag is this instance's hashCode, which marks the request as belonging to this
        // activity.
        ApiRequest.execute(request, String.valueOf(hashCode()));
    }

    private void setTitleListener() {
        titleBar.setOnTitleItemActionListener(this);
    }

    @Override
    public void onTitleItemAction(View view, String s, String itemId, String s2) {
        switch (itemId) {
            case "ID_LEFT_BTN_1":
                finish();
                break;
            default:
                break;
        }
    }
}
