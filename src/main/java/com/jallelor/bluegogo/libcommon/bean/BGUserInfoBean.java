/*
 * Holds a user's account, profile, identity, deposit and payment values as mutable fields with
 * value-based equality. equals walks every field in turn. The constructor's "" defaults let equals
 * run on a fresh bean without null checks.
 */
package com.jallelor.bluegogo.libcommon.bean;

import java.util.Arrays;

/**
 * Serializable user record. equals and hashCode are overridden over the same fields.
 */
public class BGUserInfoBean extends BGBaseBean {

    private String mobile;
    private String email;
    private String token;
    private int status;
    private String avatarImg;
    private int creditLevel;
    private String nick;
    private int distance;
    private int consume;

    /**
     * gender and birthday count toward equality like the account fields. birthday is kept as a
     * plain String and is never parsed.
     */
    private int gender;
    private String birthday;

    private int authStatus;
    private String name;
    private String firstName;
    private String lastName;
    private String idCard;

    /**
     * depositStatus and depositPaid are independent ints; nothing here keeps one consistent with
     * the other.
     */
    private int depositStatus;
    private int depositPaid;

    private String ticket;

    private int autoPay;

    /**
     * Every String field starts as "" and every int at 0. Two freshly constructed beans are
     * therefore equal and share a hash code.
     */
    public BGUserInfoBean() {
        mobile = "";
        email = "";
        token = "";
        avatarImg = "";
        nick = "";
        birthday = "";
        this.name = "";
        firstName = "";
        lastName = "";
        idCard = "";
        ticket = "";
    }

    /**
     * Any instance of BGUserInfoBean or a subclass can compare equal. Strings are compared through
     * this bean's own fields, so each of them must be non-null here; a null field on the other
     * bean just yields false. Comparison stops at the first field that differs.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }

        if (!(o instanceof BGUserInfoBean)) {
            return false;
        }

        BGUserInfoBean bean = (BGUserInfoBean) o;
        return mobile.equals(bean.getMobile())
                && email.equals(bean.getEmail())
                && token.equals(bean.getToken())
                && status == bean.getStatus()
                && avatarImg.equals(bean.getAvatarImg())
                && creditLevel == bean.getCreditLevel()
                && nick.equals(bean.getNick())
                && distance == bean.getDistance()
                && consume == bean.getConsume()
                && gender == bean.getGender()
                && birthday.equals(bean.getBirthday())
                && authStatus == bean.getAuthStatus()
                && name.equals(bean.getName())
                && firstName.equals(bean.getFirstName())
                && lastName.equals(bean.getLastName())
                && idCard.equals(bean.getIdCard())
                && depositStatus == bean.getDepositStatus()
                && depositPaid == bean.getDepositPaid()
                && ticket.equals(bean.getTicket())
                && autoPay == bean.getAutoPay()
                ;
    }

    /**
     * Arrays.hashCode boxes the ints and maps a null element to 0, so it never throws; it builds a
     * new array on each call. Every hashed field is mutable, so changing one after the bean is
     * added to a HashSet or used as a HashMap key leaves it under a stale hash.
     */
    @Override
    public int hashCode() {
        return Arrays.hashCode(new Object[]{
                mobile, email, token, status, avatarImg, creditLevel, nick, distance, consume,
                gender, birthday, authStatus, name, firstName, lastName, idCard, depositStatus,
                depositPaid, ticket, autoPay
        });
    }

    /**
     * autoPay, like every int here, takes any value and is compared with ==.
     */
    public int getAutoPay() {
        return autoPay;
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

    public String getEmail() {
        return email;
    }

    public String getFirstName() {
        return firstName;
    }

    public int getGender() {
        return gender;
    }

    public String getIdCard() {
        return idCard;
    }

    public String getLastName() {
        return lastName;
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

    public void setAutoPay(int autoPay) {
        this.autoPay = autoPay;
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

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    /**
     * setMobile and the other String setters accept null. That replaces the "" default and then
     * makes equals on this bean throw NullPointerException.
     */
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

    public void setToken(String token) {
        this.token = token;
    }
}
