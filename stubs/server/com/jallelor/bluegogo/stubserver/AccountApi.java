// Stand-in for the app's back end: the account endpoints (sign-in by password or SMS code, profile, mobile, auto-pay, identity, deposit).
package com.jallelor.bluegogo.stubserver;

import com.google.gson.JsonObject;

import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Users sign in with the MD5 hex of their password, as the app sends it; registering and
 * resetting a password need the mobile verified by the last SMS code sent to it. Identity is
 * authenticated by name and ID number (after the deposit) or by an uploaded photo, which leaves the
 * user under review. The deposit is charged through a payment channel; it counts as paid only when
 * the user's depositStatus says so, which no endpoint here sets.
 */
class AccountApi {

    /** Seconds before another SMS code may be sent to the same mobile. */
    private static final int SMS_INTERVAL = 60;

    private final Api api;
    private final Store store;

    AccountApi(Api api, Store store) {
        this.api = api;
        this.store = store;
        api.endpoints.put("/account/checkMobile", this::checkMobile);
        api.endpoints.put("/account/sendVerifyCode", this::sendVerifyCode);
        api.endpoints.put("/account/checkVerifyCode", this::checkVerifyCode);
        api.endpoints.put("/account/register", this::register);
        api.endpoints.put("/account/login", this::login);
        api.endpoints.put("/account/loginForget", this::loginForget);
        api.endpoints.put("/account/updateNickname", this::updateNickname);
        api.endpoints.put("/account/changePwd", this::changePassword);
        api.endpoints.put("/account/updateAvatar", this::updateAvatar);
        api.endpoints.put("/account/authStatus", this::authStatus);
        api.endpoints.put("/account/auth", this::auth);
        api.endpoints.put("/account/uploadIDCardPhoto", this::uploadIdCardPhoto);
        api.endpoints.put("/account/deposit", this::deposit);
        api.endpoints.put("/account/verifyOldMobile", this::verifyOldMobile);
        api.endpoints.put("/account/bindNewMobile", this::bindNewMobile);
        api.endpoints.put("/account/autoPay", this::autoPay);
    }

    /** {registered}: whether a user has the sent mobile. */
    private Object checkMobile(Api.Call call) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("registered", store.getUser(mobile(call)) != null);
        return data;
    }

    /**
     * Sends a code to the mobile: flag "0" for registering (1305 when registered), "2" for a
     * forgotten password (1302 when not registered); 1303 within a minute of the last code.
     */
    private Object sendVerifyCode(Api.Call call) {
        String mobile = mobile(call);
        String flag = call.text("flag");
        if ("0".equals(flag) && store.getUser(mobile) != null) {
            throw new Api.Failure(1305, "This mobile number is already registered.");
        }
        if ("2".equals(flag) && store.getUser(mobile) == null) {
            throw new Api.Failure(1302, "This mobile number is not registered.");
        }
        long sentAt = store.getSmsSentAt(mobile);
        if (sentAt != 0 && store.now() - sentAt < SMS_INTERVAL * 1000L) {
            throw new Api.Failure(1303, "A code was sent less than a minute ago.");
        }
        store.sendSmsCode(mobile);
        return null;
    }

    /** 1304 unless the sent code is the last one sent to the mobile. */
    private Object checkVerifyCode(Api.Call call) {
        if (!store.verifySmsCode(mobile(call), call.text("verifyCode"))) {
            throw new Api.Failure(1304, "The verification code is wrong.");
        }
        return null;
    }

    /** The new user, signed in; 1305 when the mobile is registered, 1306 when it was not verified. */
    private Object register(Api.Call call) {
        String mobile = mobile(call);
        String password = password(call);
        if (store.getUser(mobile) != null) {
            throw new Api.Failure(1305, "This mobile number is already registered.");
        }
        if (!store.takeSmsVerified(mobile)) {
            throw new Api.Failure(1306, "Verify the mobile number with a code first.");
        }
        Store.User user = store.addUser(mobile, "");
        // kept as sent: the MD5 hex the app makes of the password
        user.password = password;
        return user;
    }

    /** The user with a new token; 1301 for an unknown mobile or a wrong password, 1012 when frozen. */
    private Object login(Api.Call call) {
        Store.User user = store.getUser(mobile(call));
        if (user == null || !user.password.equals(password(call))) {
            throw new Api.Failure(1301, "The mobile number or password is wrong.");
        }
        return signIn(user);
    }

    /** Sets the new password of a user verified by a code and signs it in; 1302 when not registered. */
    private Object loginForget(Api.Call call) {
        String mobile = mobile(call);
        String password = password(call);
        Store.User user = store.getUser(mobile);
        if (user == null) {
            throw new Api.Failure(1302, "This mobile number is not registered.");
        }
        if (!store.takeSmsVerified(mobile)) {
            throw new Api.Failure(1306, "Verify the mobile number with a code first.");
        }
        user.password = password;
        return signIn(user);
    }

    private Object updateNickname(Api.Call call) {
        Store.User user = api.signedIn(call);
        String nick = call.text("nick") == null ? "" : call.text("nick").trim();
        if (nick.isEmpty()) {
            throw new Api.Failure(1, "The nickname is empty.");
        }
        user.nick = nick;
        return null;
    }

    /** 1310 when the old password is wrong. */
    private Object changePassword(Api.Call call) {
        Store.User user = api.signedIn(call);
        if (!user.password.equals(call.text("oldPassword"))) {
            throw new Api.Failure(1310, "The current password is wrong.");
        }
        String password = call.text("newPassword");
        if (password == null || password.isEmpty()) {
            throw new Api.Failure(1, "The new password is empty.");
        }
        user.password = password;
        return null;
    }

    /** 1307 unless the sent mobile is the user's; 1304 unless the code is the last one sent to it. */
    private Object verifyOldMobile(Api.Call call) {
        Store.User user = api.signedIn(call);
        if (!user.mobile.equals(mobile(call))) {
            throw new Api.Failure(1307, "This is not the mobile number of your account.");
        }
        if (!store.verifySmsCode(user.mobile, call.text("verifyCode"))) {
            throw new Api.Failure(1304, "The verification code is wrong.");
        }
        return null;
    }

    /**
     * Moves the user to the new mobile, verified by its code; an authenticated user (authStatus
     * 1) must send the old mobile with a right code too (1306). 1305 when another user has the
     * new mobile.
     */
    private Object bindNewMobile(Api.Call call) {
        Store.User user = api.signedIn(call);
        String mobile = mobile(call);
        if (user.authStatus == 1 && (!user.mobile.equals(call.text("oldMobile"))
                || !store.verifySmsCode(user.mobile, call.text("oldVerifyCode")))) {
            throw new Api.Failure(1306, "Verify your current mobile number with a code first.");
        }
        if (store.getUser(mobile) != null) {
            throw new Api.Failure(1305, "This mobile number is already registered.");
        }
        if (mobile.isEmpty() || !store.verifySmsCode(mobile, call.text("verifyCode"))) {
            throw new Api.Failure(1304, "The verification code is wrong.");
        }
        store.takeSmsVerified(user.mobile);
        store.takeSmsVerified(mobile);
        user.mobile = mobile;
        return null;
    }

    /** The user, with auto-pay set to the sent state (0 off, 1 on). */
    private Object autoPay(Api.Call call) {
        Store.User user = api.signedIn(call);
        int autoPay = (int) call.number("autoPay");
        if (autoPay != 0 && autoPay != 1) {
            throw new Api.Failure(1, "Unknown auto-pay state.");
        }
        user.autoPay = autoPay;
        return user;
    }

    /** {avatarImg}: the address the sent picture (Base64) is now served at. */
    private Object updateAvatar(Api.Call call) {
        Store.User user = api.signedIn(call);
        byte[] image;
        try {
            image = Base64.getMimeDecoder().decode(call.text("imgString") == null ? "" : call.text("imgString"));
        } catch (IllegalArgumentException e) {
            image = new byte[0];
        }
        if (image.length == 0) {
            throw new Api.Failure(1, "No picture was sent.");
        }
        String path = "avatar/" + UUID.randomUUID().toString().replace("-", "") + ".jpg";
        store.putStaticFile(path, image);
        user.avatarImg = "${base}/static/" + path;
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("avatarImg", user.avatarImg);
        return data;
    }

    /** The user's identity and deposit state (bean.BGAuthStatusBean). */
    private Object authStatus(Api.Call call) {
        Store.User user = api.signedIn(call);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("authStatus", user.authStatus);
        data.put("depositStatus", user.depositStatus);
        data.put("depositPayable", store.getAccountTerms().depositPayable);
        data.put("depositPaid", user.depositPaid);
        return data;
    }

    /**
     * Authenticates the user by name and ID number and gives the voucher for it (BGVoucherBean);
     * 1002 before the deposit is paid, 1015 when another user holds the ID number.
     */
    private Object auth(Api.Call call) {
        Store.User user = api.signedIn(call);
        String name = call.text("name") == null ? "" : call.text("name").trim();
        String idNo = call.text("idNo") == null ? "" : call.text("idNo").trim();
        if (name.isEmpty() || idNo.isEmpty()) {
            throw new Api.Failure(1, "Enter the name and the ID number.");
        }
        if (user.depositStatus != 1) {
            throw new Api.Failure(1002, "Pay the deposit first.");
        }
        if (store.getUserByIdCard(idNo, user) != null) {
            throw new Api.Failure(1015, "This ID number is used by another account. Please call customer service.");
        }
        user.name = name;
        user.idCard = idNo;
        user.authStatus = 1;
        Store.AccountTerms terms = store.getAccountTerms();
        return store.addVoucher(user, terms.authVoucherTitle, terms.authVoucherDesc, terms.authVoucherAmount, terms.authVoucherDays);
    }

    /** Keeps the photo, name and number sent and puts the user under review (authStatus 3). */
    private Object uploadIdCardPhoto(Api.Call call) {
        Store.User user = api.signedIn(call);
        String name = call.text("name") == null ? "" : call.text("name").trim();
        String idNo = call.text("idNo") == null ? "" : call.text("idNo").trim();
        if (call.files.isEmpty() || name.isEmpty() || idNo.isEmpty()) {
            throw new Api.Failure(1, "Send the photo, the name and the number.");
        }
        if (store.getUserByIdCard(idNo, user) != null) {
            throw new Api.Failure(1015, "This ID number is used by another account. Please call customer service.");
        }
        store.keepIdPhotos(user, call.files);
        user.name = name;
        user.idCard = idNo;
        user.authStatus = 3;
        return null;
    }

    /**
     * {charge}: the charge for the deposit on the sent channel, as that channel's SDK takes it:
     * a Ping++ charge for 0 (Alipay) and 1 (WeChat through Ping++), WeChat pay parameters for 4;
     * 1029 when the deposit is paid already.
     */
    private Object deposit(Api.Call call) {
        Store.User user = api.signedIn(call);
        if (user.depositStatus == 1) {
            throw new Api.Failure(1029, "The deposit is paid already.");
        }
        int channel = (int) call.number("channel");
        String id = UUID.randomUUID().toString().replace("-", "");
        JsonObject charge = new JsonObject();
        if (channel == 0 || channel == 1) {
            charge.addProperty("id", "ch_" + id);
            charge.addProperty("object", "charge");
            charge.addProperty("channel", channel == 0 ? "alipay" : "wx");
            charge.addProperty("amount", store.getAccountTerms().depositPayable);
            charge.addProperty("currency", "cny");
            charge.addProperty("subject", "Deposit");
            charge.addProperty("order_no", user.ticket);
            charge.addProperty("paid", false);
        } else if (channel == 4) {
            charge.addProperty("appid", "stand-in");
            charge.addProperty("partnerid", "stand-in");
            charge.addProperty("prepayid", "wx" + id);
            charge.addProperty("noncestr", id.substring(0, 16));
            charge.addProperty("timestamp", String.valueOf(store.now() / 1000));
            charge.addProperty("package", "Sign=WXPay");
            charge.addProperty("paySign", id.toUpperCase());
        } else {
            throw new Api.Failure(1, "Unknown payment channel.");
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("charge", charge.toString());
        return data;
    }

    private Object signIn(Store.User user) {
        if (user.frozen) {
            throw new Api.Failure(1012, "Your account is frozen.");
        }
        store.issueToken(user);
        return user;
    }

    private static String mobile(Api.Call call) {
        return call.text("mobile") == null ? "" : call.text("mobile");
    }

    private static String password(Api.Call call) {
        String password = call.text("password");
        if (password == null || password.isEmpty()) {
            throw new Api.Failure(1, "The password is empty.");
        }
        return password;
    }
}
