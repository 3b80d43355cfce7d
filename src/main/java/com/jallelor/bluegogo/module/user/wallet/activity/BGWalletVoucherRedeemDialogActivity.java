/*
 * Shows the result of a voucher redemption as a dialog-styled screen, fed by the BGRedeemBean
 * passed in the "redeem" extra. When the bean has an image, only that image is loaded into the
 * drawee view. Otherwise the background and redeem panel appear with a single- or multiple-voucher
 * layout and the amount. Amounts arrive as integers and are divided by 100 for display. The OK
 * button closes the screen.
 */
package com.jallelor.bluegogo.module.user.wallet.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallelor.bluegogo.ApplicationCn;
import com.jallelor.bluegogo.R;
import com.jallelor.bluegogo.activity.base.LoadingActivity;
import com.jallelor.bluegogo.module.user.wallet.bean.BGRedeemBean;
import com.facebook.drawee.view.SimpleDraweeView;

public class BGWalletVoucherRedeemDialogActivity extends LoadingActivity {
    private View background;
    private LinearLayout redeemLayout;
    private ImageView redeemImage;
    private TextView amountText;
    private TextView singleInfoText;
    private LinearLayout multipleInfoLayout;
    private TextView multipleInfoText;
    private SimpleDraweeView imageView;
    private View okButton;

    private BGRedeemBean redeemBean;

    /**
     * The bean goes in as a Serializable extra, and bindData reads it back under the same "redeem"
     * key.
     */
    public static void start(Context context, BGRedeemBean redeemBean) {
        Intent intent = new Intent(context, BGWalletVoucherRedeemDialogActivity.class);
        intent.putExtra("redeem", redeemBean);
        context.startActivity(intent);
    }

    private void initViews() {
        background = findViewById(R.id.v_bg);
        redeemLayout = (LinearLayout) findViewById(R.id.ll_redeem);
        redeemImage = (ImageView) findViewById(R.id.iv_redeem);
        amountText = (TextView) findViewById(R.id.tv_amount);
        amountText.setTypeface(ApplicationCn.getTypeface());
        singleInfoText = (TextView) findViewById(R.id.tv_redeem_info_single);
        singleInfoText.setTypeface(ApplicationCn.getTypeface());
        multipleInfoLayout = (LinearLayout) findViewById(R.id.ll_redeem_info_multiple);
        multipleInfoText = (TextView) findViewById(R.id.tv_redeem_info_multiple_detail);
        multipleInfoText.setTypeface(ApplicationCn.getTypeface());
        imageView = (SimpleDraweeView) findViewById(R.id.sdv_redeem);
        okButton = findViewById(R.id.v_ok);
    }

    private void bindData() {
        redeemBean = (BGRedeemBean) getIntent().getSerializableExtra("redeem");
        // An empty or null image string selects the built-in panel instead of the remote image.
        if (TextUtils.isEmpty(redeemBean.getImage())) {
            background.setVisibility(View.VISIBLE);
            redeemLayout.setVisibility(View.VISIBLE);
            // A count above 1 uses the multiple-voucher artwork and adds a line with the count and
            // total value. A count of 1 or less uses the single layout.
            if (redeemBean.getCount() > 1) {
                redeemImage.setImageResource(R.drawable.user_wallet_voucher_redeem_multiple);
                multipleInfoLayout.setVisibility(View.VISIBLE);
                // Whole amounts use integer division so no trailing ".0" appears. For example, 500
                // shows 5, while 250 falls to the float branch and shows 2.5.
                if (redeemBean.getAmount() % 100 == 0) {
                    multipleInfoText.setText("共" + redeemBean.getCount() + "张，价值" + redeemBean.getAmount() / 100 + "元");
                    amountText.setText(String.valueOf(redeemBean.getAmount() / 100));
                }else {
                    multipleInfoText.setText("共" + redeemBean.getCount() + "张，价值" + redeemBean.getAmount() / 100f + "元");
                    amountText.setText(String.valueOf(redeemBean.getAmount() / 100f));
                }

            }else {
                redeemImage.setImageResource(R.drawable.user_wallet_voucher_redeem_single);
                singleInfoText.setVisibility(View.VISIBLE);
                if (redeemBean.getAmount() % 100 == 0) {
                    amountText.setText(String.valueOf(redeemBean.getAmount() / 100));
                }else {
                    amountText.setText(String.valueOf(redeemBean.getAmount() / 100f));
                }
            }
        }else {
            imageView.setVisibility(View.VISIBLE);
            // With an image present, only the drawee view is shown and the amount fields stay
            // unfilled.
            imageView.setImageURI(redeemBean.getImage());
        }
    }

    private void setListeners() {
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_activity_voucher_redeem);
        initViews();
        // bindData needs the views found by initViews, so it must run after it.
        bindData();
        setListeners();
    }
}
