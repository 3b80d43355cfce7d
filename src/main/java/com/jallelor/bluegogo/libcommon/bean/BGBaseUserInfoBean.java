/*
 * Abstract holder of a user's profile, credit, deposit and usage figures, plus token and ticket
 * strings, with a plain getter and setter for every field. Subclasses must supply getAccount, the
 * only abstract member, because no account field is kept here.
 */
package com.jallelor.bluegogo.libcommon.bean;

/**
 * 用户信息实体类
 */
public abstract class BGBaseUserInfoBean extends BGBaseBean {

    private int authStatus;
    private int autoPay;

    /**
     * totalCarbon, consume and distance are longs, whereas the order bean keeps per-order carbon
     * as an int and distance as a double.
     */
    private long totalCarbon;
    private long consume;

    private int creditLevel;
    private int depositPaid;
    private int depositStatus;
    private long distance;

    private int gender;
    private int status;

    /**
     * Starts at -1 instead of 0, so a score never set reads as -1; every other number starts at 0.
     */
    private int creditScore = -1;

    /**
     * Every string field starts empty rather than null, so its getter returns non-null until a
     * setter is given null.
     */
    private String token = "";
    private String avatarImg = "";
    private String nick = "";
    private String birthday = "";
    private String name = "";
    private String idCard = "";
    private String ticket = "";

    /**
     * Each concrete subclass decides where the account value comes from.
     */
    public abstract String getAccount();

    public int getAuthStatus() {
        return authStatus;
    }

    public int getAutoPay() {
        return autoPay;
    }

    public String getAvatarImg() {
        return avatarImg;
    }

    public String getBirthday() {
        return birthday;
    }

    public long getConsume() {
        return consume;
    }

    public int getCreditLevel() {
        return creditLevel;
    }

    public int getCreditScore() {
        return creditScore;
    }

    public int getDepositPaid() {
        return depositPaid;
    }

    public int getDepositStatus() {
        return depositStatus;
    }

    public long getDistance() {
        return distance;
    }

    public int getGender() {
        return gender;
    }

    public String getIdCard() {
        return idCard;
    }

    public String getName() {
        return name;
    }

    public String getNick() {
        return nick;
    }

    public int getStatus() {
        return status;
    }

    public String getTicket() {
        return ticket;
    }

    public String getToken() {
        return token;
    }

    public long getTotalCarbon() {
        return totalCarbon;
    }

    public void setAuthStatus(int authStatus) {
        this.authStatus = authStatus;
    }

    public void setAutoPay(int autoPay) {
        this.autoPay = autoPay;
    }

    public void setAvatarImg(String avatarImg) {
        this.avatarImg = avatarImg;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setConsume(long consume) {
        this.consume = consume;
    }

    public void setCreditLevel(int creditLevel) {
        this.creditLevel = creditLevel;
    }

    public void setCreditScore(int creditScore) {
        this.creditScore = creditScore;
    }

    public void setDepositPaid(int depositPaid) {
        this.depositPaid = depositPaid;
    }

    public void setDepositStatus(int depositStatus) {
        this.depositStatus = depositStatus;
    }

    public void setDistance(long distance) {
        this.distance = distance;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setTotalCarbon(long totalCarbon) {
        this.totalCarbon = totalCarbon;
    }
}
