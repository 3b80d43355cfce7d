/*
 * Displays a web page in a WebView. The URL, an optional fixed title and a close-button flag come
 * from the intent built by start. onCreate sets up the title bar, the progress bar and the two
 * WebView client classes before calling loadFromIntent. onNewIntent calls it again so a reused
 * instance can load a new address, and currentUrl prevents reloading the same one. The back title
 * button and the hardware back key step back through page history before closing. The close button
 * appears once history exists and closes the screen directly.
 */
package com.jallelor.bluegogo.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.jallelor.bluegogo.R;
import com.jallelor.bluegogo.activity.base.LoadingActivity;
import com.jallelor.bluegogo.libcommon.utils.ToastUtils;
import com.jallelor.bluegogo.libcommon.widget.BGTitleBar;

public class BGWebPageActivity extends LoadingActivity implements
        BGTitleBar.OnTitleItemActionListener{
    private WebView webView;
    private BGTitleBar titleBar;
    private ProgressBar progressBar;
    /**
     * Starts empty, so the first non-empty URL never matches it and always loads.
     */
    private String currentUrl = "";
    private String url;
    private String titleName;
    private Boolean showCloseBtn;

    //从创建activity的intent中获取网页相关信息
    private void loadFromIntent(){
        Intent it = getIntent();
        url = it.getStringExtra("url");
        titleName = it.getStringExtra("titleName");
        showCloseBtn = it.getBooleanExtra("showsCloseBtnFlag", false);
        //用于修改标题（若有新定义）
        if (!TextUtils.isEmpty(titleName)){
            titleBar.setItem("ID_TITLE", View.VISIBLE, titleName, -1);
        }

        // A null or empty URL is replaced by "" and a toast is shown. Nothing is loaded.
        if (TextUtils.isEmpty(url)) {
            url = "";
            ToastUtils.show("\u7f51\u9875\u5730\u5740\u51fa\u9519");
        } else {
            // Trimming happens before the comparison, so " x " and "x" count as the same address.
            url = url.trim();
            // When onNewIntent carries the URL already shown, the page is not reloaded.
            if (!currentUrl.equals(url)){
                currentUrl = url;
                webView.loadUrl(url);
            }
        }
    }
    //页面开启入口
    public static void start(Context context, String url,
                             String titleName, boolean showsCloseBtnFlag) {
        //创建intent，跳转到指定的activity
        Intent it = new Intent(context, BGWebPageActivity.class);

        it.putExtra("url", url);
        it.putExtra("titleName", titleName);
        it.putExtra("showsCloseBtnFlag", showsCloseBtnFlag);

        context.startActivity(it);
    }

    //定义title内按钮的点击事件相关行为
    @Override
    public void onTitleItemAction(View v, String titleID, String itemID, String tag){
        switch(itemID){
            //按左侧按钮行为
            case "ID_LEFT_BTN_1":
                // Goes back one page while history exists, and closes the screen only on the first
                // page.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
                break;
            //按关闭按钮行为
            case "ID_LEFT_BTN_2":
                finish();
                break;
            default:
                break;
        }
    }

    //定义标题修改行为
    protected void updateTitle(WebView view, String timeout) {
        if (this == null || webView == null) {
            return;
        }
        // A title passed in the intent wins. Otherwise the page's own title is shown once
        // onReceivedTitle fires.
        String name = TextUtils.isEmpty(titleName) ?
                webView.getTitle() : titleName;
        titleBar.setItem("ID_TITLE", View.VISIBLE, name, -1);
    }

    //更新加载进度和标题
    private class ChromeClient extends WebChromeClient{
        @Override
        public void onProgressChanged(WebView webView, int progress){
            super.onProgressChanged(webView, progress);
            // A value of 100 is not written, because onPageFinished hides the bar instead.
            if (progress != 100) {
                progressBar.setProgress(progress);
            }
        }

        @Override
        public void onReceivedIcon(WebView webView, Bitmap bitmap) {
            super.onReceivedIcon(webView, bitmap);
        }

        @Override
        public void onReceivedTitle(WebView view, String timeout) {
            super.onReceivedTitle(view, timeout);
            updateTitle(view, timeout);
        }
    }

    //处理页面跳转和加载状态
    private class WebClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Addresses containing "http" load in this same WebView. Returning true in every case
            // means the WebView never handles the URL itself, so other addresses do nothing.
            if (url.contains("http")){
                webView.loadUrl(url);
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView webView, String timeout) {
            super.onPageFinished(webView, timeout);
            progressBar.setVisibility(View.GONE);
            // The parameter hides the activity's field, so the outer webView is named explicitly.
            // The close button appears only once there is history, for example after following one
            // link.
            if (BGWebPageActivity.this.webView.canGoBack()) {
                titleBar.setItem("ID_LEFT_BTN_2", View.VISIBLE, null, R.mipmap.common_close);
            } else {
                titleBar.setItem("ID_LEFT_BTN_2", View.GONE, null, R.mipmap.common_close);
            }
        }

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
            super.onPageStarted(webView, url, bitmap);
            // The bar is shown again at each page start, because onPageFinished hid it after the
            // previous page.
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);

        //载入webView和titleBar
        webView = (WebView) findViewById(R.id.webView_content);
        titleBar = (BGTitleBar) findViewById(R.id.title_bar);
        titleBar.setDividerVisible(true);
        titleBar.setItem("ID_LEFT_BTN_1", View.VISIBLE, null, R.mipmap.common_back);
        titleBar.setOnTitleItemActionListener(this);

        //载入progressBar
        progressBar = (ProgressBar) findViewById(R.id.pb_progress);
        progressBar.setVisibility(View.VISIBLE);

        //webView响应事件注册
        webView.setVerticalScrollBarEnabled(false);
        // JavaScript is enabled so scripted pages run.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new ChromeClient());
        webView.setWebViewClient(new WebClient());

        // Called last, because it uses titleBar and webView, which are only set above.
        loadFromIntent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Child views are removed before destroy releases the WebView.
        webView.removeAllViews();
        webView.destroy();
    }

    //按键相关
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event){
        // A released back key goes back one page while there is history, and the event is
        // consumed.
        boolean ret = true;
        //网页可回退时优先回退
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
        } else {
            ret = super.onKeyUp(keyCode, event);
        }
        return ret;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes loadFromIntent's getIntent read the new extras instead
        // of the ones the activity was created with.
        setIntent(intent);
        loadFromIntent();
    }
}
