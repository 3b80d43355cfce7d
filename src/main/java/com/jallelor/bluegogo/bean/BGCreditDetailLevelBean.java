/*
 * Describes one credit level: its number, its title, image and description strings, and the list
 * of rights it grants. The strings default to empty and the list to an empty ArrayList. A bean
 * whose fields are never set therefore yields no nulls from its getters.
 */
package com.jallelor.bluegogo.bean;

import com.jallelor.bluegogo.libcommon.bean.BGBaseBean;

import java.util.ArrayList;

public class BGCreditDetailLevelBean extends BGBaseBean {

    private int level;
    private String title = "";
    private String image = "";
    private String des = "";
    private ArrayList<BGCreditDetailLevelRightBean> rights = new ArrayList<>();

    public String getDes() {
        return des;
    }

    public String getImage() {
        return image;
    }

    public int getLevel() {
        return level;
    }

    public ArrayList<BGCreditDetailLevelRightBean> getRights() {
        return rights;
    }

    public String getTitle() {
        return title;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setRights(ArrayList<BGCreditDetailLevelRightBean> rights) {
        this.rights = rights;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
