/*
 * Submits a feedback report to the account feedbackWithMultipart endpoint. Text fields travel
 * through getParams, while photos go one of two ways: raw byte arrays are returned by getFiles,
 * and Base64 strings are put into the parameter map. After either constructor, at most one of
 * photos and encodedPhotos is non-null.
 */
package com.jallelor.bluegogo.account.request;

import android.text.TextUtils;

import com.jallelor.bluegogo.libcommon.config.NetConfig;
import com.jallelor.bluegogo.libcommon.network.request.ApiSpec;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FeedbackWithMultipartRequest extends ApiSpec {
    private String no;
    private String typeId;
    private String content;
    private List<byte[]> photos = null;
    private String orderId;
    private int userPrice;
    private String entrance;
    private List<String> encodedPhotos = null;

    public FeedbackWithMultipartRequest(String no, String typeId, String content, List<byte[]> photos, String orderId, int userPrice) {
        this.no = no;
        this.typeId = typeId;
        this.content = content;
        this.photos = photos;
        this.orderId = orderId;
        this.userPrice = userPrice;
    }

    /**
     * With the screen the feedback is sent from. Photos are either JPEG bytes, sent as files, or
     * Base64 text, sent in the "photos" parameter.
     */
    public FeedbackWithMultipartRequest(String no, String typeId, String content, List<?> photos, String orderId, int userPrice, String entrance) {
        // Delegating with null first keeps photos unset until the element type of the argument is
        // known.
        this(no, typeId, content, null, orderId, userPrice);
        this.entrance = entrance;
        // Only the first element is inspected: if it is a String, the whole list is treated as
        // strings. A null or empty list falls to the else branch, so getFiles returns that same
        // null or empty list.
        if (photos != null && !photos.isEmpty() && photos.get(0) instanceof String) {
            encodedPhotos = (List<String>) photos;
        } else {
            this.photos = (List<byte[]>) photos;
        }
    }

    @Override
    public String getUrl() {
        return NetConfig.clientSecret + NetConfig.clientVersion + "/account/feedbackWithMultipart";
    }

    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("no", no);
        map.put("typeId", typeId);
        map.put("content", content);
        // A userPrice of 0 or below is omitted, as are a null or empty orderId and a null
        // entrance. An entrance of "" is still sent.
        if (userPrice > 0)
            map.put("userPrice", userPrice);
        if (!TextUtils.isEmpty(orderId))
            map.put("orderId", orderId);
        if (entrance != null)
            map.put("entrance", entrance);
        if (encodedPhotos != null)
            map.put("photos", encodedPhotos);
        return map;
    }

    @Override
    protected boolean allowEmptyData() {
        return true;
    }

    @Override
    public List<byte[]> getFiles() {
        return photos;
    }
}
