/*
 * Holds a patch record as four strings: its content, the server's patch version number, a field
 * named md5ByRsa, and a type. Each defaults to empty, so the getters return an empty string, not
 * null, until a setter stores something else.
 */
package com.jallelor.bluegogo.bean;

import com.jallelor.bluegogo.libcommon.bean.BGBaseBean;

/**
 * 补丁实体类
 */
public class BGPatchBean extends BGBaseBean {

    private String content = "";
    private String serverPatchVersionNo = "";
    private String md5ByRsa = "";
    private String type = "";

    public String getContent() {
        return content;
    }

    public String getMd5ByRsa() {
        return md5ByRsa;
    }

    public String getServerPatchVersionNo() {
        return serverPatchVersionNo;
    }

    public String getType() {
        return type;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setMd5ByRsa(String md5ByRsa) {
        this.md5ByRsa = md5ByRsa;
    }

    public void setServerPatchVersionNo(String serverPatchVersionNo) {
        this.serverPatchVersionNo = serverPatchVersionNo;
    }

    public void setType(String type) {
        this.type = type;
    }
}
