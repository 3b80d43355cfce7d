/*
 * Carries one app version's description, download address, size text and force flag. start puts it
 * into an intent as a serializable extra, and BGUpdateDialogActivity reads it back to fill and
 * configure the update prompt.
 */
package com.jallelor.bluegogo.businessservice.update;

import com.jallelor.bluegogo.libcommon.bean.BGBaseBean;

/**
 * 版本号信息
 */
public class BGVersionBean extends BGBaseBean {

    private String detail;
    /**
     * Only the value 1 means forced: the prompt then hides the normal choices and ignores back.
     * Every other value is treated as optional.
     */
    private int isforce;
    private String url;
    private String version;
    private String version_size;

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setIsforce(int isforce) {
        this.isforce = isforce;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setVersion_size(String version_size) {
        this.version_size = version_size;
    }

    public String getDetail() {
        return detail;
    }

    public int getIsforce() {
        return isforce;
    }

    public String getUrl() {
        return url;
    }

    public String getVersion() {
        return version;
    }

    public String getVersion_size() {
        return version_size;
    }
}
