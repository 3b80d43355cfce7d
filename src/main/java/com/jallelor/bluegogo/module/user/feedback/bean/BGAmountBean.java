/*
 * Holds one selectable amount option: a display title, an integer amount and a selection flag that
 * callers toggle.
 */
package com.jallelor.bluegogo.module.user.feedback.bean;

import com.jallelor.bluegogo.libcommon.bean.BGBaseBean;

public class BGAmountBean extends BGBaseBean {

    private int mount;

    /**
     * Not set by the constructor, so each new bean starts unselected.
     */
    private boolean isSelected = false;

    private String title;

    public BGAmountBean(String title, int mount) {
        this.mount = mount;
        this.title = title;
    }

    public int getMount() {
        return mount;
    }

    public String getTitle() {
        return title;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setMount(int mount) {
        this.mount = mount;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
