/*
 * Shows the About screen: the app version plus contact details, with a row for each contact that
 * opens an external app. onCreate looks up the views, then fills in text, then attaches listeners.
 * The contact text comes from the "aboutUs" config map read through BillingReceiver, using the
 * keys wechat, weibo, website, email, businessCooperation and hotline. Click handling reads that
 * text back out of the TextViews to build https, mailto and tel URIs, so what the screen shows is
 * what gets opened. The welcome row opens BGFeatureActivity instead.
 */
package com.jallelor.bluegogo.module.user.setting.activity;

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
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.Map;

/**
 * 设置界面：关于我们界面
 * <p> 1. 控件初始化、数据填充，绑定监听器
 */
public class BGSettingAboutActivity extends LoadingActivity implements View.OnClickListener, BGTitleBar.OnTitleItemActionListener {

    /// UI ///

    // 界面控件
    private BGTitleBar titleBar = null;
    private TextView versionText = null;
    private RelativeLayout welcomeLayout = null;
    private TextView wechatText = null;
    private TextView weiboText = null;
    private RelativeLayout websiteLayout = null;
    private TextView websiteText = null;
    private RelativeLayout businessLayout = null;
    private TextView businessText = null;
    private RelativeLayout hotlineLayout = null;
    private TextView hotlineText = null;
    private RelativeLayout feedbackLayout = null;
    private TextView feedbackText = null;

    ///////////////////////////////// 启动界面 ///////////////////////////////////////////

    /**
     * 启动当前界面
     *
     * @param context 调用的上下文
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, BGSettingAboutActivity.class);
        context.startActivity(intent);
    }

    ///////////////////////////////// 初始化控件 ///////////////////////////////////////////

    /*
     * 初始化控件
     */
    private void initViews() {
        titleBar = (BGTitleBar) findViewById(R.id.title_bar);
        titleBar.setItem("ID_TITLE", View.VISIBLE, "关于我们", -1);
        titleBar.setItem("ID_LEFT_BTN_1", View.VISIBLE, null, R.drawable.common_titlebar_back);

        versionText = (TextView) findViewById(R.id.tv_version_name);
        // versionText is the only view here given the typeface from ApplicationCn.
        versionText.setTypeface(ApplicationCn.getTypeface());

        welcomeLayout = (RelativeLayout) findViewById(R.id.rl_welcome);

        wechatText = (TextView) findViewById(R.id.tv_wechat);
        weiboText = (TextView) findViewById(R.id.tv_weibo);

        websiteLayout = (RelativeLayout) findViewById(R.id.rl_website);
        websiteText = (TextView) findViewById(R.id.tv_website);

        feedbackLayout = (RelativeLayout) findViewById(R.id.rl_feedback);
        feedbackText = (TextView) findViewById(R.id.tv_feedback);

        businessLayout = (RelativeLayout) findViewById(R.id.rl_business_cooperation);
        businessText = (TextView) findViewById(R.id.tv_business_cooperation);

        hotlineLayout = (RelativeLayout) findViewById(R.id.rl_hotline);
        hotlineText = (TextView) findViewById(R.id.tv_hotline);
    }

    ///////////////////////////////// 填充数据+绑定监听器///////////////////////////////////////////

    /*
     * 填充数据
     */
    private void fillData() {
        // 版本号
        versionText.setText("V " + VersionUtil.getVersionName(ApplicationCn.getInstance()));
        // 关于我们信息
        Map<String, String> aboutUsMap = BillingReceiver.getInstance().getConfigMap("aboutUs");
        // A null or empty map returns after the version is set and before any contact text is
        // written, leaving the six contact TextViews with whatever the layout gives them; the rows
        // still react to clicks using that text.
        if (aboutUsMap == null || aboutUsMap.size() == 0) {
            return;
        }
        // Each key is read on its own; a key absent from the map gives null, and
        // TextView.setText(null) shows an empty string.
        wechatText.setText(aboutUsMap.get("wechat"));
        weiboText.setText(aboutUsMap.get("weibo"));
        websiteText.setText(aboutUsMap.get("website"));
        // The "email" entry fills the feedback row, whose click builds a mailto URI from it.
        feedbackText.setText(aboutUsMap.get("email"));
        businessText.setText(aboutUsMap.get("businessCooperation"));
        hotlineText.setText(aboutUsMap.get("hotline"));
    }

    /*
     * 控件绑定监听器
     */
    private void bindListeners() {
        titleBar.setOnTitleItemActionListener(this);
        // Only the five layouts get click listeners; wechatText and weiboText are display-only.
        welcomeLayout.setOnClickListener(this);
        websiteLayout.setOnClickListener(this);
        feedbackLayout.setOnClickListener(this);
        businessLayout.setOnClickListener(this);
        hotlineLayout.setOnClickListener(this);
    }

    ///////////////////////////////// TitleBar接口方法：点击监听器 ///////////////////////////////////////////

    @Override
    public void onTitleItemAction(View view, String viewType, String leftBtnType, String rightBtnType) {
        switch (leftBtnType) {
            case "ID_LEFT_BTN_1": // 返回
                finish();
                break;
        }
    }

    ///////////////////////////////// 点击监听器 ///////////////////////////////////////////

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_welcome: // 欢迎页
                BGFeatureActivity.show(BGSettingAboutActivity.this, 1);
                break;
            case R.id.rl_website: // 官网
                Intent siteIntent = new Intent();
                siteIntent.setAction(Intent.ACTION_VIEW);
                siteIntent.setData(Uri.parse("https://" + websiteText.getText().toString()));
                startActivity(siteIntent);
                break;
            case R.id.rl_feedback: // 用户反馈
                // The try/catch covers starting the mail intent throwing, for example
                // ActivityNotFoundException when no app handles mailto; the exception is only
                // printed and the click does nothing more.
                try {
                    Intent emailIntent = new Intent();
                    emailIntent.setAction(Intent.ACTION_SENDTO);
                    emailIntent.setData(Uri.parse("mailto:" + feedbackText.getText().toString()));
                    startActivity(emailIntent);
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
                break;
            case R.id.rl_business_cooperation: // 商务合作
                // Same mailto handling as the feedback row, but built from the business
                // cooperation address.
                try {
                    Intent businessIntent = new Intent();
                    businessIntent.setAction(Intent.ACTION_SENDTO);
                    businessIntent.setData(Uri.parse("mailto:" + businessText.getText().toString()));
                    startActivity(businessIntent);
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
                break;
            case R.id.rl_hotline: // 联系客服(拨打电话)
                Intent callIntent = new Intent();
                callIntent.setAction(Intent.ACTION_DIAL);
                // ACTION_DIAL opens the dialer with the number filled in but does not place the
                // call, so it needs no call permission.
                callIntent.setData(Uri.parse("tel:" + hotlineText.getText().toString()));
                startActivity(callIntent);
                break;
        }
    }

    ///////////////////////////////// Activity生命周期 ///////////////////////////////////////////

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_setting_about);
        initViews();
        // fillData must come after initViews because it writes to the views that initViews looks
        // up; bindListeners has the same need.
        fillData();
        bindListeners();
    }
}
