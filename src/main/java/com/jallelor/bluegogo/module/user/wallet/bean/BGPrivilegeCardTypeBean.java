package com.jallelor.bluegogo.module.user.wallet.bean;

import com.jallelor.bluegogo.libcommon.bean.BGBaseBean;

import java.util.ArrayList;

/**
 * Describes a kind of privilege card: its identity and batch, price, duration, stock and bought
 * counts, reward target and unit, display texts, image and link, colour strings for rendering each
 * part of the card, and sharing texts and images. The fields are plain stored values with getters
 * and setters. Only the five colour fields, type and allowShare start with non-default values, so
 * an instance built by the no-argument constructor shows all five colours as white until they are
 * set.
 */
public class BGPrivilegeCardTypeBean extends BGBaseBean {

    private String batchId;
    private int bought;
    /**
     * The getter returns this same list rather than a copy, so changes made by a caller show up in
     * the bean.
     */
    private ArrayList<String> desc;
    private int duration;
    private String image;
    private int inventory;
    private String name;
    /**
     * Colour fields default to the hex string "#FFFFFF", which is white. A setter call replaces
     * the default with whatever string is passed, and the setter does no format check.
     */
    private String nameColor = "#FFFFFF";
    private int price;
    private String priceColor = "#FFFFFF";
    private int rewardTarget;
    private String rewardTargetUnit;
    private String subTitle;
    private String subTitleColor = "#FFFFFF";
    private String cardNoColor = "#FFFFFF";
    private String validDateColor = "#FFFFFF";
    /**
     * Starts at -1 rather than Java's default of 0, so a type that was never set can be told apart
     * from an explicit 0.
     */
    private int type = -1;
    private String url;
    private String shareUrl;
    private String shareText;
    private String shareTitle;
    private String shareWechatImg;
    private String shareWeiboImg;
    /**
     * An int flag rather than a boolean. It starts at 0 and stores any integer passed to
     * setAllowShare without checking it.
     */
    private int allowShare = 0;

    public int getBought() {
        return bought;
    }

    public int getDuration() {
        return duration;
    }

    public int getInventory() {
        return inventory;
    }

    public int getPrice() {
        return price;
    }

    public int getRewardTarget() {
        return rewardTarget;
    }

    public String getBatchId() {
        return batchId;
    }

    public ArrayList<String> getDesc() {
        return desc;
    }

    public String getImage() {
        return image;
    }

    public String getName() {
        return name;
    }

    public String getNameColor() {
        return nameColor;
    }

    public String getPriceColor() {
        return priceColor;
    }

    public String getRewardTargetUnit() {
        return rewardTargetUnit;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getSubTitleColor() {
        return subTitleColor;
    }

    public String getCardNoColor() {
        return cardNoColor;
    }

    public String getValidDateColor() {
        return validDateColor;
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public void setBought(int bought) {
        this.bought = bought;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setInventory(int inventory) {
        this.inventory = inventory;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public void setRewardTarget(int rewardTarget) {
        this.rewardTarget = rewardTarget;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setBatchId(String batchId) {
        this.batchId = batchId;
    }

    public void setDesc(ArrayList<String> desc) {
        this.desc = desc;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNameColor(String nameColor) {
        this.nameColor = nameColor;
    }

    public void setPriceColor(String priceColor) {
        this.priceColor = priceColor;
    }

    public void setRewardTargetUnit(String rewardTargetUnit) {
        this.rewardTargetUnit = rewardTargetUnit;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public void setSubTitleColor(String subTitleColor) {
        this.subTitleColor = subTitleColor;
    }

    public void setCardNoColor(String cardNoColor) {
        this.cardNoColor = cardNoColor;
    }

    public void setValidDateColor(String validDateColor) {
        this.validDateColor = validDateColor;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public int getAllowShare() {
        return allowShare;
    }

    public void setAllowShare(int allowShare) {
        this.allowShare = allowShare;
    }

    public String getShareText() {
        return shareText;
    }

    public void setShareText(String shareText) {
        this.shareText = shareText;
    }

    public String getShareTitle() {
        return shareTitle;
    }

    public void setShareTitle(String shareTitle) {
        this.shareTitle = shareTitle;
    }

    public String getShareWechatImg() {
        return shareWechatImg;
    }

    public void setShareWechatImg(String shareWechatImg) {
        this.shareWechatImg = shareWechatImg;
    }

    public String getShareWeiboImg() {
        return shareWeiboImg;
    }

    public void setShareWeiboImg(String shareWeiboImg) {
        this.shareWeiboImg = shareWeiboImg;
    }
}
