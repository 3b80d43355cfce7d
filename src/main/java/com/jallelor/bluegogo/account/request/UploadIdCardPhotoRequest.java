/*
 * Uploads identity card photos to the account uploadIDCardPhoto endpoint. name and idNo go out as
 * parameters, while the photo byte arrays are returned from getFiles, the same split
 * FeedbackWithMultipartRequest uses for raw photos.
 */
package com.jallelor.bluegogo.account.request;

import com.jallelor.bluegogo.libcommon.config.NetConfig;
import com.jallelor.bluegogo.libcommon.network.request.ApiSpec;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UploadIdCardPhotoRequest extends ApiSpec {
    private String name;
    private String idNo;
    private List<byte[]> photos;
    public UploadIdCardPhotoRequest(String name, String idNo, List<byte[]> photos) {
        this.name = name;
        this.idNo = idNo;
        this.photos = photos;
        errorFlags = 238;
    }

    @Override
    public String getUrl() {
        return NetConfig.clientSecret + NetConfig.clientVersion + "/account/uploadIDCardPhoto";
    }

    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("name", name);
        map.put("idNo", idNo);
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
