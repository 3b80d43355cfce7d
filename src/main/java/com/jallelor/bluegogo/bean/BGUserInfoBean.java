/*
 * Holds a user's profile, account and deposit values, and defines equality over all sixteen
 * fields, so two objects are equal only when every value matches. hashCode hashes the same fields,
 * so equal objects get equal hash codes. All eight string fields start empty and all eight int
 * fields start at zero.
 */
package com.jallelor.bluegogo.bean;

import com.jallelor.bluegogo.bean.base.BGBaseBean;

import java.util.Arrays;

public class BGUserInfoBean extends BGBaseBean {


    private String mobile = "";

    private String token = "";

    private int status;

    private String avatarImg = "";

    private int creditLevel;

    private String nick = "";

    private int distance;

    private int consume;

    private int gender;

    private String birthday = "";

    private int authStatus;

    private String name = "";

    private String idCard = "";

    private int depositStatus;

    private int depositPaid;

    private String ticket = "";

    @Override
    public boolean equals(Object object) {
        if (object == this) return true;
        if (!(object instanceof BGUserInfoBean)) return false;
        BGUserInfoBean userInfo = (BGUserInfoBean) object;
        if (mobile.equals(userInfo.getMobile()) == false) return false;
        if (token.equals(userInfo.getToken()) == false) return false;
        if (status != userInfo.getStatus()) return false;
        if (avatarImg.equals(userInfo.getAvatarImg()) == false) return false;
        if (creditLevel != userInfo.getCreditLevel()) return false;
        if (nick.equals(userInfo.getNick()) == false) return false;
        if (distance != userInfo.getDistance()) return false;
        if (consume != userInfo.getConsume()) return false;
        if (gender != userInfo.getGender()) return false;
        if (birthday.equals(userInfo.getBirthday()) == false) return false;
        if (authStatus != userInfo.getAuthStatus()) return false;
        if (name.equals(userInfo.getName()) == false) return false;
        if (idCard.equals(userInfo.getIdCard()) == false) return false;
        if (depositStatus != userInfo.getDepositStatus()) return false;
        if (depositPaid != userInfo.getDepositPaid()) return false;
        if (ticket.equals(userInfo.getTicket()) == false) return false;
        return true;
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(new Object[]{mobile, token, status, avatarImg, creditLevel, nick,
                distance, consume, gender, birthday, authStatus, name, idCard, depositStatus,
                depositPaid, ticket});
    }

    public int getAuthStatus() {
        return authStatus;
    }

    public String getAvatarImg() {
        return avatarImg;
    }

    public String getBirthday() {
        return birthday;
    }

    public int getConsume() {
        return consume;
    }

    public int getCreditLevel() {
        return creditLevel;
    }

    public int getDepositPaid() {
        return depositPaid;
    }

    public int getDepositStatus() {
        return depositStatus;
    }

    public int getDistance() {
        return distance;
    }

    public int getGender() {
        return gender;
    }

    public String getIdCard() {
        return idCard;
    }

    public String getMobile() {
        return mobile;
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

    public void setAuthStatus(int authStatus) {
        this.authStatus = authStatus;
    }

    public void setAvatarImg(String avatarImg) {
        this.avatarImg = avatarImg;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setConsume(int consume) {
        this.consume = consume;
    }

    public void setCreditLevel(int creditLevel) {
        this.creditLevel = creditLevel;
    }

    public void setDepositPaid(int depositPaid) {
        this.depositPaid = depositPaid;
    }

    public void setDepositStatus(int depositStatus) {
        this.depositStatus = depositStatus;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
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

    /**
     * Like every string setter here, it accepts null, and a null value then breaks equals when
     * this object is the receiver.
     */
    public void setToken(String token) {
        this.token = token;
    }
}
