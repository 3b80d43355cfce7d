/*
 * Shares invitations, finished orders and privilege cards to WeChat and Weibo through a lazily
 * created singleton that registers both SDK clients once against the application context. Public
 * methods build a content map with title, text, link and img, taken either from BillingReceiver
 * config or from a card type, fill order placeholders, and add query parameters such as ticket and
 * orderId. WeChat sends go through sendWxMessage and buildWxMessage; Weibo sends combine
 * buildTextObject and buildImageObject and pass a token kept in SharedPreferences, replaced
 * whenever authorization completes. WeChat methods return false even after sending; Weibo methods
 * return the SDK's sendRequest result.
 */
package com.jallelor.bluegogo.businessservice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import com.jallelor.bluegogo.ApplicationCn;
import com.jallelor.bluegogo.libcommon.activity.dialog.BGCommonDialogActivity;
import com.jallelor.bluegogo.libcommon.billing.BillingReceiver;
import com.jallelor.bluegogo.libcommon.business.user.UserInfoManager;
import com.jallelor.bluegogo.libcommon.bean.BGOrderBean;
import com.jallelor.bluegogo.module.user.wallet.bean.BGPrivilegeCardBean;
import com.jallelor.bluegogo.module.user.wallet.bean.BGPrivilegeCardTypeBean;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class ShareManager {

    /**
     * Registered with appKey in the constructor and used by shareToWeibo for every Weibo request.
     */
    public IWeiboShareAPI weiboApi;

    /**
     * Registered with wxAppId in the constructor; used both for the install and API-support checks
     * and to send every WeChat request.
     */
    public IWXAPI wxApi;

    /**
     * Passed to both createWeiboAPI and AuthInfo, so the two always use the same key.
     */
    private final String appKey = "YOUR_WEIBO_APP_KEY";
    private final String wxAppId = "YOUR_WX_APP_ID";
    /**
     * redirectUrl and scope are used only to build the AuthInfo for Weibo sends.
     */
    private final String redirectUrl = "https://api.weibo.com/oauth2/default.html";
    private final String scope = "all";

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static ShareManager instance = null;
    /**
     * Taken from ApplicationCn.getInstance() when the instance is built; the SDK clients and token
     * storage use it rather than the Activity passed to the Weibo methods.
     */
    private Context context = ApplicationCn.getInstance();

    /**
     * getToken and saveToken both use this file name and the key below, so changing either loses a
     * saved Weibo token.
     */
    private final String sharePrefName = "Share";
    private final String tokenKey = "Share_Token";

    /**
     * Creating and registering both clients here means they exist before any share method runs;
     * the true argument to createWXAPI turns on the SDK's signature check.
     */
    private ShareManager() {
        weiboApi = WeiboShareSDK.createWeiboAPI(context, appKey);
        weiboApi.registerApp();
        wxApi = WXAPIFactory.createWXAPI(context, wxAppId, true);
        wxApi.registerApp(wxAppId);
    }

    /**
     * 获取单例
     *
     * @return ShareManager
     */
    public static ShareManager getInstance() {
        // Lazy creation means SDK registration happens only on the first call.
        if (null == instance) {
            instance = new ShareManager();
        }
        return instance;
    }


    /**
     * 分享邀请给微信好友
     *
     * @param scene 好友或朋友圈
     * @return 始终为 false
     */
    public boolean shareInviteToWx(int scene) {
        // 判断是否安装微信客户端
        if (!wxApi.isWXAppInstalled() || !wxApi.isWXAppSupportAPI()) {
            // The dialog is started from the application context, which requires
            // FLAG_ACTIVITY_NEW_TASK, and no request is sent.
            BGCommonDialogActivity.startDialogWithListener(ApplicationCn.getInstance(), "尚未安装微信", null, "知道了", null, null, null, Intent.FLAG_ACTIVITY_NEW_TASK);
            return false;
        }

        // The config map supplies title, text, link and img; buildWxMessage appends the ticket
        // query to link.
        Map<String, String> config = BillingReceiver.getInstance().getConfigMap("weixinInviteShare");
        Map<String, String> query = new HashMap<>();
        query.put("ticket", UserInfoManager.getInstance().getUserInfo().getTicket());
        // Returns false even when the request goes out.
        return sendWxMessage(scene, config, query);
    }

    /**
     * 分享订单给微信好友
     *
     * @param scene 好友或朋友圈
     * @return 始终为 false
     */
    public boolean shareOrderToWx(int scene, BGOrderBean order) {
        // 判断是否安装微信客户端
        if (!wxApi.isWXAppInstalled() || !wxApi.isWXAppSupportAPI()) {
            BGCommonDialogActivity.startDialogWithListener(ApplicationCn.getInstance(), "尚未安装微信", null, "知道了", null, null, null, Intent.FLAG_ACTIVITY_NEW_TASK);
            return false;
        }
        // Fetched before the order null check; the filled text and title are later written back
        // into this map with put.
        Map<String, String> config = BillingReceiver.getInstance().getConfigMap("weixinOrderShare");
        if (null == order) {
            return false;
        }
        // text must be present, since contains is called on it directly; each placeholder is
        // replaced only if it occurs in the string.
        String content = config.get("text");
        if (content.contains("{distance}")) {
            if (order.getDistance() == 0) {
                content = content.replace("{distance}", "0千米");
            } else {
                // Divides by 1000 and rounds up to two places, e.g. 1234 gives 1.234, then 1.24千米;
                // zero is special-cased so it shows 0千米 instead of 0.00千米.
                content = content.replace("{distance}", new BigDecimal(order.getDistance()).divide(new BigDecimal("1000")).setScale(2, BigDecimal.ROUND_UP).toString() + "千米");
            }
        }
        if (content.contains("{useTime}")) {
            // Rounds up to whole units of 60, e.g. 125 gives 125/60=2, plus 1 = 3分钟, while 120
            // gives exactly 2.
            content = content.replace("{useTime}", String.valueOf(order.getUseTime() % 60 == 0 ? order.getUseTime() / 60 : order.getUseTime() / 60 + 1)+"分钟");
        }
        if (content.contains("{calorie}")) {
            content = content.replace("{calorie}", String.valueOf(order.getCalorie())+"卡路里");
        }
        if (content.contains("{carbon}")) {
            content = content.replace("{carbon}", String.valueOf(order.getCarbon())+"克");
        }
        if (content.contains("{actualPrice}")) {
            // Divides by 100 and shows two places, e.g. 1250 gives 12.50元; setScale(2) without a
            // rounding mode throws ArithmeticException if the quotient needs more than two
            // decimals.
            content = content.replace("{actualPrice}", new BigDecimal(order.getActualPrice()).divide(new BigDecimal("100")).setScale(2).toString() + "元");
        }
        config.put("text", content);

        // The title gets the same substitutions as the text, so the two blocks must stay in step
        // when a placeholder is added; title must also be present.
        String title = config.get("title");
        if (title.contains("{distance}")) {
            if (order.getDistance() == 0) {
                title = title.replace("{distance}", "0千米");
            } else {
                title = title.replace("{distance}", new BigDecimal(order.getDistance()).divide(new BigDecimal("1000")).setScale(2, BigDecimal.ROUND_UP).toString() + "千米");
            }
        }
        if (title.contains("{useTime}")) {
            title = title.replace("{useTime}", String.valueOf(order.getUseTime() % 60 == 0 ? order.getUseTime() / 60 : order.getUseTime() / 60 + 1)+"分钟");
        }
        if (title.contains("{calorie}")) {
            title = title.replace("{calorie}", String.valueOf(order.getCalorie())+"卡路里");
        }
        if (title.contains("{carbon}")) {
            title = title.replace("{carbon}", String.valueOf(order.getCarbon())+"克");
        }
        if (title.contains("{actualPrice}")) {
            title = title.replace("{actualPrice}", new BigDecimal(order.getActualPrice()).divide(new BigDecimal("100")).setScale(2).toString() + "元");
        }
        config.put("title", title);

        Map<String, String> query = new HashMap<>();
        // Both become URL query parameters; HashMap iteration order decides which comes first in
        // the link.
        query.put("orderId", order.getOrderId());
        query.put("ticket", UserInfoManager.getInstance().getUserInfo().getTicket());
        return sendWxMessage(scene, config, query);
    }

    /**
     * Shares a privilege card to WeChat (scene 0 moments, else friends) with its type's share title,
     * text, link and WeChat image.
     */
    public boolean shareCardToWx(int scene, BGPrivilegeCardBean card) {
        // cardShareContent builds the map straight from the card type, so no BillingReceiver
        // config is read and no query parameters are added.
        return sendWxMessage(scene, cardShareContent(card.getCardType(), card.getCardType().getShareWechatImg()), null);
    }

    /**
     * Shares a privilege card to Weibo with its type's share text, link and Weibo image.
     */
    public boolean shareCardToWeibo(Activity activity, BGPrivilegeCardBean card) {
        // Same content as the WeChat card share except for the Weibo image.
        return shareToWeibo(activity, cardShareContent(card.getCardType(), card.getCardType().getShareWeiboImg()), null);
    }

    /**
     * img must be a Base64 string, since buildWxMessage and buildImageObject both decode it.
     */
    private Map<String, String> cardShareContent(BGPrivilegeCardTypeBean cardType, String img) {
        Map<String, String> content = new HashMap<>();
        content.put("title", cardType.getShareTitle());
        content.put("text", cardType.getShareText());
        content.put("link", cardType.getShareUrl());
        content.put("img", img);
        return content;
    }

    // send weixin message
    private boolean sendWxMessage(int scene, Map<String, String> content, Map<String, String> queryParams) {

        SendMessageToWX.Req req = new SendMessageToWX.Req();

        req.transaction = UUID.randomUUID().toString(); // transaction字段用于唯一标识一个请求

        // A null message means link, title, text or img was empty, or the image failed to decode;
        // nothing is sent then.
        WXMediaMessage message = buildWxMessage(content, queryParams);
        if (null != message) {
            req.message = message;
            // Scene 0 posts to the timeline; any other value, e.g. 1, sends to a chat session.
            req.scene = (scene == 0)? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;

            wxApi.sendReq(req);
        }
        // Returned whether or not a request was sent, so callers cannot use it to detect success.
        return false;
    }


    /**
     * 分享邀请给微博
     *
     * @param activity
     * @return true 调起成功
     */
    public boolean shareInviteToWeibo(Activity activity) {
        // There is no install check here; if this map is null, shareToWeibo returns false.
        Map<String, String> content = BillingReceiver.getInstance().getConfigMap("weiboInviteShare");
        Map<String, String> query = new HashMap<>();
        String ticket = UserInfoManager.getInstance().getUserInfo().getTicket();
        query.put("ticket", ticket);
        return shareToWeibo(activity, content, query);
    }

    /**
     * 分享订单给微博
     *
     * @param activity
     * @param order
     * @return true 调起成功
     */
    public boolean shareOrderToWeibo(Activity activity, BGOrderBean order) {
        // Only text is filled for Weibo, because buildTextObject never reads title.
        Map<String, String> config = BillingReceiver.getInstance().getConfigMap("weiboOrderShare");
        if (null == order) {
            return false;
        }

        String content = config.get("text");
        if (content.contains("{distance}")) {
            if (order.getDistance() == 0) {
                content = content.replace("{distance}", "0千米");
            } else {
                // Same conversions as shareOrderToWx: distance divided by 1000 and rounded up to
                // two places, with zero shown as 0千米.
                content = content.replace("{distance}", new BigDecimal(order.getDistance()).divide(new BigDecimal("1000")).setScale(2, BigDecimal.ROUND_UP).toString() + "千米");
            }
        }
        if (content.contains("{useTime}")) {
            content = content.replace("{useTime}", String.valueOf(order.getUseTime() % 60 == 0 ? order.getUseTime() / 60 : order.getUseTime() / 60 + 1)+"分钟");
        }
        if (content.contains("{calorie}")) {
            content = content.replace("{calorie}", String.valueOf(order.getCalorie())+"卡路里");
        }
        if (content.contains("{carbon}")) {
            content = content.replace("{carbon}", String.valueOf(order.getCarbon())+"克");
        }
        if (content.contains("{actualPrice}")) {
            content = content.replace("{actualPrice}", new BigDecimal(order.getActualPrice()).divide(new BigDecimal("100")).setScale(2).toString() + "元");
        }
        config.put("text", content);

        Map<String, String> query = new HashMap<>();
        query.put("orderId", order.getOrderId());
        String ticket = UserInfoManager.getInstance().getUserInfo().getTicket();
        query.put("ticket", ticket);
        // Returns the SDK's result for launching the share.
        return shareToWeibo(activity, config, query);
    }

    // share to weibo
    private boolean shareToWeibo(Activity activity, Map<String, String> content, Map<String, String> query) {
        // Stays false unless content is present, text and image both build, and sendRequest
        // returns true.
        boolean result = false;
        if (null != content) {
            WeiboMultiMessage weiboMessage = new WeiboMultiMessage();// 初始化微博的分享消息

            // 文本消息，链接中带有 query 参数
            TextObject textObj = buildTextObject(content, query);
            if (null != textObj) {
                weiboMessage.textObject = textObj;

                // A missing or undecodable image stops the whole Weibo share, not just the
                // picture.
                ImageObject imageObj = buildImageObject(content);
                if (null != imageObj) {
                    weiboMessage.imageObject = imageObj;

                    /* 初始化发送消息请求*/
                    SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
                    // A millisecond timestamp serves as the transaction id here, unlike the UUID
                    // used for WeChat.
                    request.transaction = String.valueOf(System.currentTimeMillis());
                    request.multiMessage = weiboMessage;

                    // appKey, redirectUrl and scope are read through getInstance(), which returns
                    // this same singleton.
                    AuthInfo authInfo = new AuthInfo(
                            context,
                            ShareManager.getInstance().appKey,
                            ShareManager.getInstance().redirectUrl,
                            ShareManager.getInstance().scope);
                    // 回调中返回新的授权 token，保存下来
                    result = weiboApi.sendRequest(activity, request, authInfo, getToken(), new WeiboAuthListener() {
                        @Override
                        public void onComplete(Bundle bundle) {
                            // parseAccessToken reads the token from the result Bundle; later sends
                            // pass it back through getToken().
                            Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(bundle);
                            saveToken(newToken.getToken());
                        }
                        // Errors and cancellation are ignored: the stored token is left unchanged,
                        // and result already holds what sendRequest returned.
                        @Override
                        public void onWeiboException(WeiboException wbConnectErrorMessage) {
                        }
                        @Override
                        public void onCancel() {
                        }
                    });
                }
            }
        }
        return result;
    }

    /**
     * Query pairs are appended as ?k=v&k=v without URL-encoding, e.g. {ticket=abc} turns link into
     * link?ticket=abc.
     */
    private WXMediaMessage buildWxMessage(Map<String, String> content, Map<String, String> query) {
        WXWebpageObject webpage = new WXWebpageObject();
        // add params, request params are put in the url
        String link = content.get("link");
        // An empty or null link skips everything and reaches the final return null.
        if (!TextUtils.isEmpty(link)) {
            if (null != query && query.size() > 0) {
                StringBuilder builder = new StringBuilder();
                builder.append("?");
                boolean first = true;
                for (Map.Entry<String, String> entry : query.entrySet()) {
                    if (!first) {
                        builder.append("&");
                    }
                    builder.append(entry.getKey()+"="+entry.getValue());
                    first = false;
                }
                link = link+builder.toString();
            }
            webpage.webpageUrl = link;
            WXMediaMessage msg = new WXMediaMessage(webpage);

            String title = content.get("title");
            if (TextUtils.isEmpty(title)) {
                return null; // title is empty
            }
            msg.title = title;

            String text = content.get("text");
            if (TextUtils.isEmpty(text)) {
                return null; // content is empty
            }
            msg.description = text;

            // An empty img returns null; otherwise the decoded bytes are used as-is as the
            // thumbnail.
            String img = content.get("img");
            if (!TextUtils.isEmpty(img)) {
                try {
                    byte[] bytes = Base64.decode(img, Base64.DEFAULT);
                    msg.thumbData = bytes; // 设置缩略图
                    return msg;
                } catch (Exception e) {
                    // A decode failure is only logged, then falls through to return null.
                    e.printStackTrace();
                }
            } else {
                return null; // image is empty
            }
        }
        return  null;
    }

    // create text shareobject
    private TextObject buildTextObject(Map<String, String> content, Map<String, String> query) {
        // The Weibo text is the share text followed directly by the link with no separator between
        // them.
        TextObject textObject = new TextObject();
        String text = content.get("text");
        String link = content.get("link");
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(link)) {
            return null;
        }
        // add params, request params are put in the url
        if (null != query && query.size() > 0) {
            StringBuilder builder = new StringBuilder();
            builder.append("?");
            boolean first = true;
            for (Map.Entry<String, String> entry : query.entrySet()) {
                if (!first) {
                    builder.append("&");
                }
                builder.append(entry.getKey()+"="+entry.getValue());
                first = false;
            }
            link = link+builder.toString();
        }
        textObject.text = text+link;
        return textObject;
    }

    // create image shareobject
    private ImageObject buildImageObject(Map<String, String> content) {
        // Only null img returns null here; unlike buildWxMessage, an empty string is not rejected
        // before decoding.
        String img = content.get("img");
        ImageObject imageObject = new ImageObject();
        if (null != img) {
            try {
                byte[] bytes = Base64.decode(img, Base64.DEFAULT);
                // Any exception from decoding or from setImageObject is caught and yields null.
                imageObject.setImageObject(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
                // Each image gets its own random identify value.
                imageObject.identify = UUID.randomUUID().toString();
                return imageObject;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        } else {
            return null; // image is missing
        }
    }

    // get saved weibo token
    private String getToken() {
        // Returns an empty string until a token has been saved, and that is what sendRequest
        // receives on a first share.
        SharedPreferences sp = context.getSharedPreferences(sharePrefName, Context.MODE_PRIVATE);
        return sp.getString(tokenKey, "");
    }

    private void saveToken(String token) {
        SharedPreferences sp = context.getSharedPreferences(sharePrefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(tokenKey, token);
        // commit writes synchronously on the thread running the auth callback.
        editor.commit();
    }
}
