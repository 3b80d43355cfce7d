/*
 * Withdraws cash balance to a bound bank card. onCreate builds the views, routes every control's
 * clicks to one onClick, and loads the card. The load also returns metadata: desc, minAmount,
 * maxAmount and cashableAmount. The last three are integers that the code divides by 100 to
 * compare with the typed amount. submitWithdraw checks the typed amount against those limits,
 * sends it multiplied by 100, and opens the success screen with the response. Results from the
 * bind-card screen, the delete-confirmation dialog and request 1010 come back through
 * onActivityResult. The bankCard field is shared by all these paths: null means no card is bound,
 * and submitWithdraw refuses to send while it is null.
 */
package com.jallelor.bluegogo.module.user.wallet.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jallelor.bluegogo.ApplicationCn;
import com.jallelor.bluegogo.R;
import com.jallelor.bluegogo.activity.base.LoadingActivity;
import com.jallelor.bluegogo.analytics.EventTracker;
import com.jallelor.bluegogo.util.MoneyFormatter;
import com.jallelor.bluegogo.libcommon.activity.dialog.BGCommonDialogActivity;
import com.jallelor.bluegogo.libcommon.bean.BGBaseBean;
import com.jallelor.bluegogo.libcommon.network.request.ApiCallback;
import com.jallelor.bluegogo.libcommon.network.request.ApiRequest;
import com.jallelor.bluegogo.libcommon.utils.ToastUtils;
import com.jallelor.bluegogo.libcommon.widget.BGTitleBar;
import com.jallelor.bluegogo.module.user.wallet.bean.BGBankCardBean;
import com.jallelor.bluegogo.module.user.wallet.request.BankCardInfoRequest;
import com.jallelor.bluegogo.module.user.wallet.request.WithdrawRequest;
import com.jallelor.bluegogo.module.user.wallet.request.UnbindBankCardRequest;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.Map;

/**
 * 银行卡余额提现页面
 */
public class BGWalletBankCardWithdrawActivity extends LoadingActivity implements View.OnClickListener, BGTitleBar.OnTitleItemActionListener {

    private BGTitleBar titleBar;
    private ScrollView scrollView;

    // input
    private EditText amountEdit;

    // can withdraw money text
    private TextView cashableText;

    // button for all withdraw
    private TextView allWithdrawText;

    // text for add bank card
    private TextView addCardText;

    // withdraw button
    private Button confirmButton;

    /**
     * Holds the current card, or null before the load, after an unbind, or when none is bound. It
     * is replaced by the load response, the bind-card result and the withdraw response.
     */
    private BGBankCardBean bankCard;

    // simple drawee view
    private SimpleDraweeView cardIconView;

    private TextView bankNameText;
    private TextView bankCardNoText;

    //show bank card info relativeLayout
    private RelativeLayout bankCardInfoLayout;

    // min, max and cashable amount
    private int minAmount;
    /**
     * These stay 0 until a response contains the key. With maxAmount still 0, every positive
     * amount fails the maximum check, because it exceeds 0 / 100.0f.
     */
    private int maxAmount;
    private int cashableAmount;

    /**
     * The text taken from the field at the moment confirm is pressed; only submitWithdraw reads
     * it.
     */
    private String amountInput;
    private String descText;

    /**
     * transferDesc and withdrawAmount keep their previous values if a later withdraw response
     * lacks the key.
     */
    private String transferDesc;
    private int withdrawAmount;

    /**
     * Entrance of wallet bank card withdraw activity
     *
     * @param activity
     * @param requestCode
     */
    public static void start(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, BGWalletBankCardWithdrawActivity.class), requestCode);
    }

    /**
     * A card counts as bound only if it is non-null and has a non-empty number; otherwise the
     * add-card link replaces the card block. An empty icon URL leaves whatever icon was shown
     * before. descText is written in both cases and is null until the load response sets it.
     */
    private void showBankCard(BGBankCardBean bankCard) {
        if (bankCard == null || TextUtils.isEmpty(bankCard.getNo())) {
            addCardText.setVisibility(View.VISIBLE);
            bankCardInfoLayout.setVisibility(View.GONE);
        } else {
            addCardText.setVisibility(View.GONE);
            bankCardInfoLayout.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(bankCard.getBankIconUrl())) {
                cardIconView.setImageURI(Uri.parse(bankCard.getBankIconUrl()));
            }
            bankNameText.setText(bankCard.getBankName());
            bankCardNoText.setText(bankCard.getNo());
        }
        cashableText.setText(descText);
    }

    private void requestBankCardInfo() {
        BankCardInfoRequest request = new BankCardInfoRequest();
        request.setCallback(new ApiCallback() {
            @Override
            public void onError(int code, String message) {
                hideLoading();
                ToastUtils.show(message);
            }

            @Override
            public void onBeanResultWithMeta(BGBaseBean bean, Map<String, ?> map) {
                super.onBeanResultWithMeta(bean, map);
                hideLoading();
                bankCard = (BGBankCardBean) bean;

                // Each key is read only if present, so missing keys keep earlier values. The
                // Integer casts expect the server to send integral numbers for the three amounts.
                if (map.containsKey("desc")) {
                    descText = (String) map.get("desc");
                }
                if (map.containsKey("minAmount")) {
                    minAmount = (Integer) map.get("minAmount");
                }
                if (map.containsKey("maxAmount")) {
                    maxAmount = (Integer) map.get("maxAmount");
                }
                if (map.containsKey("cashableAmount")) {
                    cashableAmount = (Integer) map.get("cashableAmount");
                }
                // Called after the fields are set, so the desc text shown is the one from this
                // response.
                showBankCard(bankCard);
            }
        });
        showProgress(this, "正在加载");
        ApiRequest.execute(request, String.valueOf(hashCode()));
    }

    private void bindListeners() {
        titleBar.setOnTitleItemActionListener(this);
        confirmButton.setOnClickListener(this);
        bankCardInfoLayout.setOnClickListener(this);
        allWithdrawText.setOnClickListener(this);
        addCardText.setOnClickListener(this);
    }

    private void initViews() {
        titleBar = (BGTitleBar) findViewById(R.id.title_bar);
        titleBar.setItem("ID_TITLE", View.VISIBLE, "现金余额提现", -1);
        titleBar.setItem("ID_LEFT_BTN_1", View.VISIBLE, null, R.drawable.common_titlebar_back);
        titleBar.setDividerVisible(true);
        scrollView = (ScrollView) findViewById(R.id.sl_center);

        // add card
        addCardText = (TextView) findViewById(R.id.tv_add_card);

        // bank card info
        bankCardInfoLayout = (RelativeLayout) findViewById(R.id.rl_bank_card_info);
        cardIconView = (SimpleDraweeView) findViewById(R.id.iv_card_icon);
        bankNameText = (TextView) findViewById(R.id.tv_bank_card_name);
        bankCardNoText = (TextView) findViewById(R.id.tv_bank_card_no);

        cashableText = (TextView) findViewById(R.id.tv_can_withdraw_money);
        allWithdrawText = (TextView) findViewById(R.id.tv_all_withdraw);

        // input area
        amountEdit = (EditText) findViewById(R.id.et_money);
        amountEdit.setTypeface(ApplicationCn.getTypeface());

        // withdraw button
        confirmButton = (Button) findViewById(R.id.btn_confirm);

        keepInputVisible(amountEdit, scrollView);

        amountEdit.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            public void afterTextChanged(Editable s) {
                // Only the background changes; the click listener stays active. Empty input is
                // stopped inside submitWithdraw, which returns without any message.
                if (s.length() > 0) {
                    confirmButton
                            .setBackgroundResource(R.drawable.user_wallet_common_btn);
                } else {
                    confirmButton
                            .setBackgroundResource(R.drawable.user_wallet_common_btn_grey);
                }
                // For amounts below one yuan, input stops at 4 characters, such as "0.05", which
                // limits it to two decimals. Any other length while the text starts with "0."
                // lifts the limit again, as does any text without that prefix. setFilters replaces
                // all previous filters.
                if (s.toString().startsWith("0.") && s.length() == 4) {
                    amountEdit.setFilters(new InputFilter[] {new InputFilter.LengthFilter(4)});
                } else {
                    amountEdit.setFilters(new InputFilter[] {new InputFilter.LengthFilter(Integer.MAX_VALUE)});
                }
            }
        });

    }

    private void unbindBankCard() {
        // Needs a non-null bankCard. It is reached only from the delete dialog, which onClick
        // opens only while the card block is visible.
        UnbindBankCardRequest request = new UnbindBankCardRequest(bankCard.getId());
        request.setCallback(new ApiCallback() {
            @Override
            public void onError(int code, String message) {
                hideLoading();
                ToastUtils.show(message);
            }

            @Override
            public void onStringMapResult(Map<String, String> map) {
                super.onStringMapResult(map);
                hideLoading();
                // On success the screen switches to the add-card state. Setting bankCard to null
                // blocks withdrawing until a new card is bound.
                bankCardInfoLayout.setVisibility(View.GONE);
                addCardText.setVisibility(View.VISIBLE);
                bankCard = null;
                ToastUtils.show("解绑成功");
            }
        });
        showProgress(this, "正在加载");
        ApiRequest.execute(request, String.valueOf(hashCode()));
    }

    private void submitWithdraw() {
        amountInput = amountEdit.getText().toString();
        if (TextUtils.isEmpty(amountInput)) {
            return;
        }
        // The checks run in a fixed order: empty input returns silently, then a missing card, then
        // an unparsable number, then the maximum, then the minimum.
        if (bankCard == null) {
            ToastUtils.show("请添加银行卡后提现");
            return;
        }
        float amount;
        try {
            amount = Float.parseFloat(amountInput);
        } catch (NumberFormatException e) {
            ToastUtils.show("请输入正确的提现金额");
            return;
        }
        // Limits are converted to the input's unit by dividing by 100. With maxAmount 50000, an
        // input of 600 exceeds 500.0 and is rejected. The message formats the same integer through
        // MoneyFormatter.
        if ((amount > (maxAmount / 100.0f))) {
            ToastUtils.show(String.format("最大提现金额为 %s元", MoneyFormatter.format(maxAmount)));
            return;
        }
        // With minAmount 100, the limit is 1.0, so an input of 0.5 is rejected. The input 1
        // passes, because the comparison is strict.
        if (amount < minAmount / 100.0f) {
            ToastUtils.show(String.format("最小提现金额为 %s元", MoneyFormatter.format(minAmount)));
            return;
        }
        // The amount is multiplied back by 100 before sending, as a float: an input of 12.5
        // becomes 1250.0.
        WithdrawRequest request = new WithdrawRequest(amount * 100f, bankCard.getId());
        request.setCallback(new ApiCallback() {
            @Override
            public void onError(int code, String message) {
                hideLoading();
                ToastUtils.show(message);
            }

            @Override
            public void onBeanResultWithMeta(BGBaseBean bean, Map<String, ?> map) {
                super.onBeanResultWithMeta(bean, map);
                hideLoading();
                // The response bean replaces the stored card before it is passed to the success
                // screen.
                bankCard = (BGBankCardBean) bean;

                if (map.containsKey("transferDesc")) {
                    transferDesc = (String) map.get("transferDesc");
                }
                if (map.containsKey("amount")) {
                    withdrawAmount = (Integer) map.get("amount");
                }
                BGWalletWithdrawSuccessActivity.start(BGWalletBankCardWithdrawActivity.this, bankCard, transferDesc, withdrawAmount);
            }
        });
        showProgress(this, "正在加载");
        ApiRequest.execute(request, String.valueOf(hashCode()));
    }

    @Override
    public void onTitleItemAction(View view, String title, String id, String extra) {
        switch (id) {
            case "ID_LEFT_BTN_1":
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The bind screen returns the new card in the bankCard extra. The intent data is read only
        // on RESULT_OK.
        if (requestCode == BGWalletBindBankCardActivity.requestCode && resultCode == Activity.RESULT_OK) {
            bankCard = (BGBankCardBean) data.getSerializableExtra("bankCard");
            showBankCard(bankCard);
        }
        // Result code 1 (the right button) from the delete dialog (request 10122) starts the
        // unbind request.
        if (requestCode == 10122 && resultCode == 1) {
            unbindBankCard();
        }
        // A RESULT_OK from request 1010 passes RESULT_OK on to this screen's caller and closes
        // this screen.
        if (requestCode == 1010 && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm:
                EventTracker.trackEvent("现金余额提现页", "提现");
                submitWithdraw();
                break;
            case R.id.rl_bank_card_info:
                // The check keeps the delete dialog from opening while no card is shown. This
                // matters because unbindBankCard dereferences bankCard.
                if (bankCardInfoLayout.getVisibility() == View.VISIBLE) {
                    BGCommonDialogActivity.startDialogSmall(BGWalletBankCardWithdrawActivity.this, "", "需要删除此绑定银行卡？", null, "取消", "确定", false, 10122);
                }
                break;
            case R.id.tv_add_card:
                BGWalletBindBankCardActivity.start(this);
                break;
            case R.id.tv_all_withdraw:
                EventTracker.trackEvent("现金余额提现页", "全部提现");
                // The field is filled only when cashableAmount is positive. The length filter is
                // lifted first so the full formatted amount fits, and the cursor is then placed
                // after it. setText also triggers afterTextChanged, which sets the filters again
                // for the new text.
                if (cashableAmount > 0) {
                    amountEdit.setFilters(new InputFilter[] {new InputFilter.LengthFilter(Integer.MAX_VALUE)});
                    amountEdit.setText(MoneyFormatter.format(cashableAmount));
                    amountEdit.setSelection(MoneyFormatter.format(cashableAmount).length());
                }
                break;
            default:
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bankcard_withdraw);
        initViews();
        bindListeners();
        // The load starts after the views and listeners exist, because its callback writes into
        // those views.
        requestBankCardInfo();
    }
}
