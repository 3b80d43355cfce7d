/*
 * Confirmation screen shown after a withdrawal is submitted. start packs a bank card, a
 * description text and an integer amount into the Intent. initViews reads them back to show the
 * bank name with the card's last four digits, the description and the formatted amount. Both the
 * title back button and the system back key return RESULT_OK to the launching activity.
 */
package com.jallelor.bluegogo.module.user.wallet.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.jallelor.bluegogo.R;
import com.jallelor.bluegogo.activity.base.LoadingActivity;
import com.jallelor.bluegogo.util.MoneyFormatter;
import com.jallelor.bluegogo.libcommon.widget.BGTitleBar;
import com.jallelor.bluegogo.module.user.wallet.bean.BGBankCardBean;

public class BGWalletWithdrawSuccessActivity extends LoadingActivity implements BGTitleBar.OnTitleItemActionListener {

    private BGTitleBar titleBar;
    private TextView bankNoView;
    private TextView timeView;
    private TextView amountView;
    private BGBankCardBean bankCard;

    /**
     * Always launched with request code 1010. The bank card travels as an Intent extra and is read
     * back with getSerializableExtra. The amount is a plain int that is only formatted at display
     * time.
     */
    public static void start(Activity activity, BGBankCardBean bankCard, String desc, int amount) {
        Intent intent = new Intent(activity, BGWalletWithdrawSuccessActivity.class);
        intent.putExtra("bankCard", bankCard);
        intent.putExtra("desc", desc);
        intent.putExtra("amount", amount);
        activity.startActivityForResult(intent, 1010);
    }

    private void bindListeners() {
        titleBar.setOnTitleItemActionListener(this);
    }

    private void initViews() {
        titleBar = (BGTitleBar) findViewById(R.id.title_bar);
        titleBar.setItem("ID_TITLE", View.VISIBLE, "提交成功", -1);
        titleBar.setItem("ID_LEFT_BTN_1", View.VISIBLE, null, R.drawable.common_titlebar_back);
        titleBar.setDividerVisible(true);

        bankNoView = (TextView) findViewById(R.id.tv_bank_no);
        timeView = (TextView) findViewById(R.id.tv_time);
        amountView = (TextView) findViewById(R.id.tv_amount);

       bankCard = (BGBankCardBean)getIntent().getSerializableExtra("bankCard");
       // Only numbers longer than four characters are shown. For example, "123456789" yields
       // "6789" and displays as the bank name, a space, then "尾号6789", or as "尾号6789" alone when
       // there is no bank name. Numbers of four characters or fewer leave the view with its layout
       // text.
       if(bankCard.getNo().length()>4){
           String lastFourNum = bankCard.getNo().substring(bankCard.getNo().length() - 4, bankCard.getNo().length());
           if(!TextUtils.isEmpty(bankCard.getBankName())){
               bankNoView.setText(bankCard.getBankName()+ " " + "尾号"+lastFourNum);
           }else{
               bankNoView.setText("尾号"+lastFourNum);
           }
       }

        timeView.setText(getIntent().getStringExtra("desc"));
        // A missing "amount" extra falls back to 0. The value goes through MoneyFormatter before
        // "元" is appended.
        amountView.setText(MoneyFormatter.format(getIntent().getIntExtra("amount", 0)) + "元");
    }

    @Override
    public void onTitleItemAction(View titleRootView, String itemContent, String itemId, String itemExtra) {
        switch (itemId) {
            case "ID_LEFT_BTN_1":
                // Matches onBackPressed, so the caller sees RESULT_OK however this screen is left.
                setResult(RESULT_OK);
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // setResult has to come before super.onBackPressed, because that call finishes the
        // activity and a result set afterwards would not be delivered.
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bankcard_withdraw_success);

        initViews();
        bindListeners();
    }
}
