/*
 * Holds one selectable amount choice: a display title, an integer amount, and a selected flag that
 * starts false and changes only through setSelected.
 */
package com.jallelor.bluegogo.bean;

public class BGAmountBean {

    private String title;
    private int mount;
    private boolean isSelected = false;

    public BGAmountBean(String title, int mount){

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

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void setMount(int mount) {
        this.mount = mount;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
