/*
 * Shows the About screen: the app version from VersionUtil, plus contact details taken from the
 * "aboutUs" config map of BillingReceiver. Tapping a row hands that row's displayed text to
 * another app through an implicit intent. onCreate inflates the layout and then runs initViews,
 * loadAboutInfo and setListeners in that order; the last two dereference fields that only
 * initViews assigns. Click handlers read the text back from the TextViews rather than from the
 * map, so whatever is on screen is what gets mailed, opened or dialled.
 */
package com.jallelor.bluegogo.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallelor.bluegogo.ApplicationCn;
import com.jallelor.bluegogo.R;
import com.jallelor.bluegogo.activity.base.LoadingActivity;
import com.jallelor.bluegogo.libcommon.billing.BillingReceiver;
import com.jallelor.bluegogo.libcommon.utils.VersionUtil;
import com.jallelor.bluegogo.libcommon.widget.BGTitleBar;
import com.jallelor.bluegogo.module.other.activity.BGFeatureActivity;

import java.util.Map;

/**
 * <p/>
 * CN: 设置-关于
 */
public class BGUserSettingAboutActivity extends LoadingActivity implements View.OnClickListener, BGTitleBar.OnTitleItemActionListener {

    private BGTitleBar titleBar = null;

    private TextView versionNameText = null;
    private RelativeLayout welcomeLayout = null;
    private TextView wechatText = null;
    private TextView weiboText = null;

    private RelativeLayout websiteLayout = null;
    private TextView websiteText = null;

    private RelativeLayout businessCooperationLayout = null;
    private TextView businessCooperationText = null;

    private RelativeLayout hotlineLayout = null;
    private TextView hotlineText = null;

    private RelativeLayout feedbackLayout = null;
    private TextView feedbackText = null;

    private void initViews() {
        titleBar = (BGTitleBar) findViewById(R.id.title_bar);
        // The title item is shown with empty text. The left button shows the back icon, and
        // onTitleItemAction maps it to finish().
        titleBar.setItem("ID_TITLE", View.VISIBLE, "", -1);
        titleBar.setItem("ID_LEFT_BTN_1", View.VISIBLE, null, R.mipmap.common_back);

        versionNameText = (TextView) findViewById(R.id.tv_version_name);
        welcomeLayout = (RelativeLayout) findViewById(R.id.rl_welcome);
        wechatText = (TextView) findViewById(R.id.tv_wechat);
        weiboText = (TextView) findViewById(R.id.tv_weibo);
        websiteLayout = (RelativeLayout) findViewById(R.id.rl_website);
        websiteText = (TextView) findViewById(R.id.tv_website);
        feedbackLayout = (RelativeLayout) findViewById(R.id.rl_feedback);
        feedbackText = (TextView) findViewById(R.id.tv_feedback);
        businessCooperationLayout = (RelativeLayout) findViewById(R.id.rl_business_cooperation);
        businessCooperationText = (TextView) findViewById(R.id.tv_business_cooperation);
        hotlineLayout = (RelativeLayout) findViewById(R.id.rl_hotline);
        hotlineText = (TextView) findViewById(R.id.tv_hotline);
    }

    /**
     * Launcher with no extras; the screen's content depends only on the version name and the
     * config map.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, BGUserSettingAboutActivity.class);
        context.startActivity(intent);
    }

    private void loadAboutInfo() {
        // Appending "" turns the returned value into a String before setText.
        versionNameText.setText(VersionUtil.getVersionName(ApplicationCn.getInstance()) + "");
        Map<String, String> configMap = BillingReceiver.getInstance().getConfigMap("aboutUs");
        // When the map is null or empty, every contact field keeps its layout text. If a key is
        // missing from a non-empty map, its row receives null.
        if (configMap != null && configMap.size() != 0) {
            wechatText.setText(configMap.get("wechat"));
            weiboText.setText(configMap.get("weibo"));
            websiteText.setText(configMap.get("website"));
            // The "email" entry fills the feedback row, and onClick later uses that text as the
            // mailto address.
            feedbackText.setText(configMap.get("email"));
            businessCooperationText.setText(configMap.get("businessCooperation"));
            hotlineText.setText(configMap.get("hotline"));
        }
    }

    private void setListeners() {
        titleBar.setOnTitleItemActionListener(this);
        welcomeLayout.setOnClickListener(this);
        websiteLayout.setOnClickListener(this);
        feedbackLayout.setOnClickListener(this);
        businessCooperationLayout.setOnClickListener(this);
        hotlineLayout.setOnClickListener(this);
    }

    @Override
    public void onTitleItemAction(View view, String str, String itemId, String extra) {
        switch (itemId) {
            case "ID_LEFT_BTN_1":
                finish();
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_welcome:
                BGFeatureActivity.show(this, 1);
                break;
            case R.id.rl_feedback:
                Intent intent = new Intent();
                // ACTION_SENDTO with a mailto URI is answered only by apps that handle email
                // addresses.
                intent.setAction(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse("mailto:" + feedbackText.getText().toString()));
                startActivity(intent);
                break;
            case R.id.rl_website:
                Intent intentWebsite = new Intent();
                intentWebsite.setAction(Intent.ACTION_VIEW);
                intentWebsite.setData(Uri.parse("https://" + websiteText.getText().toString()));
                startActivity(intentWebsite);
                break;
            case R.id.rl_business_cooperation:
                Intent intentBusiness = new Intent();
                intentBusiness.setAction(Intent.ACTION_SENDTO);
                intentBusiness.setData(Uri.parse("mailto:" + businessCooperationText.getText().toString()));
                startActivity(intentBusiness);
                break;
            case R.id.rl_hotline:
                Intent intentHotline = new Intent();
                // ACTION_DIAL only opens the dialer with the number filled in; it does not place
                // the call.
                intentHotline.setAction(Intent.ACTION_DIAL);
                intentHotline.setData(Uri.parse("tel:" + hotlineText.getText().toString()));
                startActivity(intentHotline);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, because findViewById searches the content view.
        setContentView(R.layout.activity_user_setting_about);
        initViews();
        loadAboutInfo();
        setListeners();
    }
}
