/*
 * A WebView that carries a message bridge between native code and the page's JavaScript. Native
 * calls to sendMessage pass a host allow-list check, get a generated callback id stored in
 * responseCallbacks, and are then either held in startupMessages while that list is non-null or
 * dispatched by loading a javascript: URL. In the other direction, fetchMessageQueue asks the page
 * for its queued messages. Each one goes either to the waiting native callback, matched by
 * responseId, or to a registered handler, whose reply is queued back under the page's callback id.
 * dispatchMessage and fetchMessageQueue act only when called on the main thread.
 */
package com.jallelor.bluegogo.libcommon.jsbridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.jallelor.bluegogo.libcommon.AppInfo;
import com.jallelor.bluegogo.libcommon.manager.config.ConfigManager;
import com.jallelor.bluegogo.libcommon.utils.EncodeUtils;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@SuppressLint({"SetJavaScriptEnabled"})
public class BridgeWebView extends WebView {
    private final String tag = "BridgeWebView";
    private ErrorDelegate errorDelegate;
    // Incremented once per native callback and combined with thread time to build unique callback
    // ids.
    private long callbackIndex = 0;
    MessageHandler defaultHandler;
    // Keyed by handler name. registerHandler ignores null handlers, so an entry is never null once
    // stored.
    Map<String, MessageHandler> handlers = new HashMap();
    // Holds callbacks under generated JAVA_CB ids and under URL keys from loadUrlWithCallback.
    // Entries are removed as soon as their response arrives.
    Map<String, ResponseCallback> responseCallbacks = new HashMap();
    // While non-null, outgoing messages are appended here instead of being dispatched. Once it is
    // set to null, queueMessage sends directly.
    private List<BridgeMessage> startupMessages = new ArrayList();
    private UrlInterceptDelegate urlInterceptDelegate;

    public interface ErrorDelegate {
        void onError(String message);
    }

    public interface UrlInterceptDelegate {
        boolean shouldIntercept(String url);
    }

    // Each constructor installs a DefaultMessageHandler before initWebView, so unnamed messages
    // always have a handler until setDefaultHandler replaces it.
    public BridgeWebView(Context context) {
        super(context);
        this.defaultHandler = new DefaultMessageHandler();
        initWebView();
    }

    public BridgeWebView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.defaultHandler = new DefaultMessageHandler();
        initWebView();
    }

    public BridgeWebView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        this.defaultHandler = new DefaultMessageHandler();
        initWebView();
    }

    public void setDefaultHandler(MessageHandler messageHandler) {
        this.defaultHandler = messageHandler;
    }

    public void setErrorDelegate(ErrorDelegate errorDelegate) {
        this.errorDelegate = errorDelegate;
    }

    // Passing null switches queueMessage to immediate dispatch. A non-null list is appended to in
    // place by later sends.
    public void setStartupMessage(List<BridgeMessage> list) {
        this.startupMessages = list;
    }

    public void setUrlInterceptDelegate(UrlInterceptDelegate urlInterceptDelegate) {
        this.urlInterceptDelegate = urlInterceptDelegate;
    }

    public List<BridgeMessage> getStartupMessage() {
        return this.startupMessages;
    }

    public ErrorDelegate getErrorDelegate() {
        return this.errorDelegate;
    }

    public UrlInterceptDelegate getUrlInterceptDelegate() {
        return this.urlInterceptDelegate;
    }

    // While startup messages are still being collected, queue instead of dispatching.
    private void queueMessage(BridgeMessage bridgeMessage) {
        if (this.startupMessages != null) {
            this.startupMessages.add(bridgeMessage);
        } else {
            dispatchMessage(bridgeMessage);
        }
    }

    // Empty data and empty handler names are left unset on the message. A callback id is only
    // created and stored when a callback is given.
    private void buildAndQueueMessage(String handlerName, String data, ResponseCallback responseCallback) {
        BridgeMessage bridgeMessage = new BridgeMessage();
        if (!TextUtils.isEmpty(data)) {
            bridgeMessage.setData(data);
        }
        if (responseCallback != null) {
            // With callbackIndex at 2 and a thread time of 1500 ms, the id becomes
            // "JAVA_CB_3_1500". Thread time is the CPU time of the calling thread.
            String callbackId = String.format("JAVA_CB_%s", new Object[]{(++this.callbackIndex) + "_" + SystemClock.currentThreadTimeMillis()});
            this.responseCallbacks.put(callbackId, responseCallback);
            bridgeMessage.setCallbackId(callbackId);
        }
        if (!TextUtils.isEmpty(handlerName)) {
            bridgeMessage.setHandlerName(handlerName);
        }
        queueMessage(bridgeMessage);
    }

    // Checks the page host against the allowed hosts; entries starting with "*." also match subdomains.
    public static boolean isUrlAllowed(String url) {
        try {
            // The configured list gets two built-in hosts appended on every call. Only the host
            // part is compared, so scheme and port do not matter.
            List<String> list = ConfigManager.getInstance().getStringList("allowJSBridgeURL");
            list.add("*.leafride.example");
            list.add("203.0.113.10");
            Iterator<String> iterator = list.iterator();
            while (iterator.hasNext()) {
                String allowedHost = iterator.next();
                if (new URL(url).getHost().equals(allowedHost)) {
                    return true;
                }
                // For an entry "*.x.org", the host "x.org" matches through substring(2) and
                // "a.x.org" matches through endsWith(".x.org"). Because substring(1) keeps the
                // dot, "badx.org" is not matched.
                if (allowedHost.startsWith("*.") && (new URL(url).getHost().equals(allowedHost.substring(2))
                        || new URL(url).getHost().endsWith(allowedHost.substring(1)))) {
                    return true;
                }
            }
            return false;
        } catch (MalformedURLException e) {
            ThrowableExtension.printStackTrace(e);
            return false;
        }
    }

    private void initWebView() {
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        // Mode 2 is WebSettings.LOAD_NO_CACHE, so content is always fetched from the network.
        getSettings().setCacheMode(2);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setUseWideViewPort(true);
        getSettings().setLoadWithOverviewMode(true);
        // Appends " leafride:" and the encoded app channel to the default user agent string.
        getSettings().setUserAgentString(getSettings().getUserAgentString() + " leafride:" + EncodeUtils.encode(AppInfo.getChannel()));
        // setAcceptThirdPartyCookies exists only from API 21.
        if (Build.VERSION.SDK_INT >= 21) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(this, true);
        }
        if (Build.VERSION.SDK_INT >= 19) {
            // Remote debugging of web contents follows the app's debuggable flag.
            setWebContentsDebuggingEnabled((getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }
        // The client comes from an overridable factory, so subclasses can supply their own
        // BridgeWebViewClient.
        setWebViewClient(createWebViewClient());
    }

    protected BridgeWebViewClient createWebViewClient() {
        return new BridgeWebViewClient(this);
    }

    // Escapes the JSON so that it can be passed inside a single-quoted JavaScript string.
    void dispatchMessage(BridgeMessage bridgeMessage) {
        // The first replace doubles any backslash not followed by u, t, r or n. The next two
        // escape unescaped double quotes and every single quote, so it's becomes it\'s inside
        // '%s'.
        String escaped = bridgeMessage.toJson().replaceAll("(\\\\)([^utrn])", "\\\\\\\\$1$2");
        String javascript = String.format("javascript:WebViewJavascriptBridge._handleMessageFromNative('%s');", new Object[]{escaped.replaceAll("(?<=[^\\\\])(\")", "\\\\\"").replaceAll("'", "\\\\'")});
        // Off the main thread, nothing is loaded and the message is not delivered.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            loadUrl(javascript);
        }
    }

    // The callback is found by the id parsed from the response, called with the response data,
    // then removed. An unknown id is ignored.
    void handleResponse(String response) {
        String callbackId = MessageUtils.getCallbackId(response);
        ResponseCallback responseCallback = this.responseCallbacks.get(callbackId);
        String responseData = MessageUtils.getResponseData(response);
        if (responseCallback != null) {
            responseCallback.onResponse(responseData);
            this.responseCallbacks.remove(callbackId);
        }
    }

    public void registerHandler(String handlerName, MessageHandler messageHandler) {
        if (messageHandler != null) {
            this.handlers.put(handlerName, messageHandler);
        }
    }

    // The callback is stored under a key that MessageUtils derives from the URL. handleResponse
    // later resolves it by the id parsed from the response.
    public void loadUrlWithCallback(String url, ResponseCallback responseCallback) {
        loadUrl(url);
        this.responseCallbacks.put(MessageUtils.getUrlKey(url), responseCallback);
    }

    public void sendMessage(String handlerName, String data, ResponseCallback responseCallback) {
        // Uses the currently loaded page URL. A rejected page gets a fixed JSON reply with code
        // 9998, and no message is queued.
        if (isUrlAllowed(getUrl())) {
            buildAndQueueMessage(handlerName, data, responseCallback);
        } else if (responseCallback != null) {
            responseCallback.onResponse("{\"code\":\"9998\",\"msg\":\"对不起，您的网页不允许使用绿叶出行js sdk。\"}");
        }
    }

    void fetchMessageQueue() {
        // Calls from other threads do nothing.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            loadUrlWithCallback("javascript:WebViewJavascriptBridge._fetchQueue();", new ResponseCallback() {
                @Override
                public void onResponse(String response) {
                    List<BridgeMessage> list;
                    try {
                        // A queue that fails to parse is handled like an empty one.
                        list = BridgeMessage.parseMessages(response);
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                        list = null;
                    }
                    if (list != null && list.size() != 0) {
                        for (int i = 0; i < list.size(); i++) {
                            BridgeMessage bridgeMessage = list.get(i);
                            String responseId = bridgeMessage.getResponseId();
                            // A responseId marks a reply to a native message. Its callback is
                            // removed even if none was waiting.
                            if (!TextUtils.isEmpty(responseId)) {
                                ResponseCallback pendingCallback = BridgeWebView.this.responseCallbacks.get(responseId);
                                if (pendingCallback != null) {
                                    pendingCallback.onResponse(bridgeMessage.getResponseData());
                                }
                                BridgeWebView.this.responseCallbacks.remove(responseId);
                            } else {
                                String callbackId = bridgeMessage.getCallbackId();
                                // If the page sent a callback id, the handler's reply is wrapped
                                // as a response message and queued back to the page. Otherwise a
                                // no-op callback is passed, so handlers can always call it.
                                ResponseCallback responseCallback = !TextUtils.isEmpty(callbackId) ? new ResponseCallback() {
                                    @Override
                                    public void onResponse(String responseData) {
                                        BridgeMessage responseMessage = new BridgeMessage();
                                        responseMessage.setResponseId(callbackId);
                                        responseMessage.setResponseData(responseData);
                                        BridgeWebView.this.queueMessage(responseMessage);
                                    }
                                } : new ResponseCallback() {
                                    @Override
                                    public void onResponse(String responseData) {
                                    }
                                };
                                // Named messages go only to the matching registered handler, so an
                                // unknown name is skipped. Unnamed messages go to defaultHandler.
                                MessageHandler messageHandler = !TextUtils.isEmpty(bridgeMessage.getHandlerName()) ? BridgeWebView.this.handlers.get(bridgeMessage.getHandlerName()) : BridgeWebView.this.defaultHandler;
                                if (messageHandler != null) {
                                    messageHandler.handle(bridgeMessage.getData(), responseCallback);
                                }
                            }
                        }
                    }
                }
            });
        }
    }
}
