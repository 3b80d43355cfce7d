// Stand-in for the app's back end: what it holds in memory (users, bikes, reservations, rides, orders, config).
package com.jallelor.bluegogo.stubserver;

import com.jallelor.bluegogo.libcommon.utils.Md5Util;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * The stand-in's data. Classes sent to the app keep the field names of the app's beans; fields the
 * app never sees are transient (Gson skips them). Every method is synchronized on the store, and the
 * server answers each call while holding the same lock, so tests may call these helpers at any time.
 */
public class Store {

    /** A user; the sent fields are those of libcommon.bean.BGUserInfoBean. */
    public static class User {
        public String mobile = "";
        public String email = "";
        public String token = "";
        public int status;
        public String avatarImg = "";
        public int creditLevel;
        public String nick = "";
        public int distance;
        public int consume;
        public int gender;
        public String birthday = "";
        public int authStatus;
        public String name = "";
        public String firstName = "";
        public String lastName = "";
        public String idCard = "";
        public int depositStatus;
        public int depositPaid;
        public String ticket = "";
        /** MD5 hex of the password, the form the app sends it in. */
        public transient String password = "";
        public transient boolean frozen;
        public transient long tokenExpiresAt;
        /** Wallet balance in cents. */
        public transient int balance;
    }

    /** A bike; the sent fields are those of libcommon.bean.BGBikeBean (type 0 smart, 1 simple). */
    public static class Bike {
        public String no = "";
        public double latitude;
        public double longitude;
        public int activityId;
        public int type;
        public int billingId;
        public String thumbImg = "";
        public int style;
    }

    /** A bike activity (bean.BGActivityBean); img is a Base64 PNG. */
    public static class Activity {
        public int id;
        public String desc = "";
        public String img = "";
        public String color;
        public int billingModelId;
    }

    /** A city's pop-up activity (bean.BGAdInfoBean). */
    public static class Ad {
        public String activityId;
        public String title;
        public String icon;
        public String image;
        public String url;
    }

    /** A config entry of /generalconfig: its version and its inner map. */
    public static class ConfigEntry {
        public String version;
        public Map<String, Object> value;
    }

    /** Price of a billing model: unitPrice cents per started unit of unitMinutes. */
    public static class Pricing {
        public int unitMinutes;
        public int unitPrice;
    }

    public static class Reservation {
        public String reserveId;
        public User user;
        public Bike bike;
        public long beginMillis;
        public int timespan;

        /** Seconds since the epoch, as the app reads it. */
        public long deadline() {
            return beginMillis / 1000 + timespan;
        }
    }

    public static class Ride {
        public String orderId;
        public User user;
        public Bike bike;
        public long beginMillis;
        public String unlockCode;
    }

    /** An order; the sent fields are those of libcommon.bean.BGOrderBean (status 0 done, 1 unpaid, 4 cancelled). */
    public static class Order {
        public String orderId = "";
        public String bikeNo = "";
        public long beginTime;
        public double distance;
        public int type;
        public String path = "";
        public String outEnclosureText = "";
        public int status;
        public int calorie;
        public int carbon;
        public int rawPrice;
        public int actualPrice;
        public int useTime;
        public String priceRules = "";
        public transient User user;
    }

    private final Seed seed;
    private final Random random = new Random();
    private final List<User> users = new ArrayList<>();
    private final List<Reservation> reservations = new ArrayList<>();
    private final List<Ride> rides = new ArrayList<>();
    private final List<Order> orders = new ArrayList<>();
    private final Map<String, String> smsCodes = new LinkedHashMap<>();
    private long tokenLifetimeMillis;
    private long clockOffset;

    public Store(Seed seed) {
        this.seed = seed;
        this.tokenLifetimeMillis = seed.tokenLifetimeSeconds * 1000L;
    }

    public synchronized long now() {
        return System.currentTimeMillis() + clockOffset;
    }

    /** Moves the store's clock forward (reservations and tokens run out by it). */
    public synchronized void advanceClock(long millis) {
        clockOffset += millis;
    }

    // ---- config

    public synchronized Map<String, ConfigEntry> getConfig() {
        return seed.config;
    }

    /** Replaces a config key's value under a new version, so clients holding another version get it. */
    public synchronized void setConfig(String key, String version, Map<String, Object> value) {
        ConfigEntry entry = new ConfigEntry();
        entry.version = version;
        entry.value = value;
        seed.config.put(key, entry);
    }

    public synchronized Pricing getPricing(int billingId) {
        return seed.pricing.get(String.valueOf(billingId));
    }

    public synchronized int getNearbyRadius() {
        return seed.nearbyRadius;
    }

    public synchronized byte[] getStaticFile(String path) {
        return seed.staticFile(path);
    }

    // ---- users and tokens

    /** Adds a user with the given plain password and signs it in (the token is in user.token). */
    public synchronized User addUser(String mobile, String password) {
        User user = new User();
        user.mobile = mobile;
        user.password = Md5Util.md5Hex(password.getBytes(StandardCharsets.UTF_8));
        user.ticket = UUID.randomUUID().toString().replace("-", "");
        users.add(user);
        issueToken(user);
        return user;
    }

    public synchronized User getUser(String mobile) {
        for (User user : users) {
            if (user.mobile.equals(mobile)) {
                return user;
            }
        }
        return null;
    }

    /** The user holding this token, whether or not it expired; null when nobody holds it. */
    public synchronized User getUserByToken(String token) {
        if (token == null || token.isEmpty()) {
            return null;
        }
        for (User user : users) {
            if (user.token.equals(token)) {
                return user;
            }
        }
        return null;
    }

    public synchronized boolean isTokenValid(User user) {
        return !user.token.isEmpty() && user.tokenExpiresAt > now();
    }

    /** Gives the user a new token (the old one stops working) and returns it. */
    public synchronized String issueToken(User user) {
        user.token = UUID.randomUUID().toString().replace("-", "");
        user.tokenExpiresAt = now() + tokenLifetimeMillis;
        return user.token;
    }

    /** Lifetime of tokens issued from now on. */
    public synchronized void setTokenLifetime(long millis) {
        tokenLifetimeMillis = millis;
    }

    public synchronized void expireToken(String token) {
        User user = getUserByToken(token);
        if (user != null) {
            user.tokenExpiresAt = now() - 1;
        }
    }

    public synchronized void freezeUser(String mobile, boolean frozen) {
        getUser(mobile).frozen = frozen;
    }

    // ---- SMS codes (the sign-in service)

    /** Issues a new 4-digit code for the mobile, logs it and keeps it for getSmsCode. */
    public synchronized String issueSmsCode(String mobile) {
        String code = String.format("%04d", random.nextInt(10000));
        smsCodes.put(mobile, code);
        System.out.println("[stub-server] SMS code for " + mobile + ": " + code);
        return code;
    }

    /** The last code issued to the mobile, or null. */
    public synchronized String getSmsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    // ---- bikes, activities, ads

    public synchronized List<Bike> getBikes() {
        return seed.bikes;
    }

    public synchronized Bike getBike(String no) {
        for (Bike bike : seed.bikes) {
            if (bike.no.equals(no)) {
                return bike;
            }
        }
        return null;
    }

    public synchronized void addBike(Bike bike) {
        seed.bikes.add(bike);
    }

    /** Reserved or ridden by someone. */
    public synchronized boolean isHeld(Bike bike) {
        for (Reservation reservation : reservations) {
            if (reservation.bike == bike && reservation.deadline() * 1000 > now()) {
                return true;
            }
        }
        for (Ride ride : rides) {
            if (ride.bike == bike) {
                return true;
            }
        }
        return false;
    }

    public synchronized Activity getActivity(int id) {
        for (Activity activity : seed.activities) {
            if (activity.id == id) {
                return activity;
            }
        }
        return null;
    }

    /** The pop-up activities of a city (codes compared by their last three digits, as the app keeps them). */
    public synchronized List<Ad> getAds(String cityCode) {
        for (Map.Entry<String, List<Ad>> entry : seed.ads.entrySet()) {
            if (cityOf(entry.getKey()).equals(cityOf(cityCode))) {
                return entry.getValue();
            }
        }
        return new ArrayList<>();
    }

    /** The app keeps the last three digits of a city code, and a bike number starts with them. */
    public static String cityOf(String code) {
        if (code == null) {
            return "";
        }
        return code.length() > 3 ? code.substring(code.length() - 3) : code;
    }

    // ---- reservations, rides, orders

    public synchronized Reservation reserve(User user, Bike bike) {
        Reservation reservation = new Reservation();
        reservation.reserveId = UUID.randomUUID().toString().replace("-", "");
        reservation.user = user;
        reservation.bike = bike;
        reservation.beginMillis = now();
        reservation.timespan = seed.reserveTimespan;
        reservations.add(reservation);
        return reservation;
    }

    /** The user's reservation that has not run out, or null (run-out ones are dropped). */
    public synchronized Reservation getReservation(User user) {
        Reservation found = null;
        for (Reservation reservation : new ArrayList<>(reservations)) {
            if (reservation.deadline() * 1000 <= now()) {
                reservations.remove(reservation);
            } else if (reservation.user == user) {
                found = reservation;
            }
        }
        return found;
    }

    public synchronized void cancelReservation(User user) {
        Reservation reservation = getReservation(user);
        if (reservation != null) {
            reservations.remove(reservation);
        }
    }

    /** Starts a ride (ending the user's reservation); simple bikes get the code their lock opens with. */
    public synchronized Ride startRide(User user, Bike bike) {
        cancelReservation(user);
        Ride ride = new Ride();
        ride.orderId = UUID.randomUUID().toString().replace("-", "");
        ride.user = user;
        ride.bike = bike;
        ride.beginMillis = now();
        if (bike.type == 1) {
            ride.unlockCode = String.format("%04d", random.nextInt(10000));
        }
        rides.add(ride);
        return ride;
    }

    public synchronized Ride getRide(User user) {
        for (Ride ride : rides) {
            if (ride.user == user) {
                return ride;
            }
        }
        return null;
    }

    /** Seconds ridden so far. */
    public synchronized int useTime(Ride ride) {
        return (int) ((now() - ride.beginMillis) / 1000);
    }

    /** Price in cents of useTime seconds on the bike: every started unit costs its unit price. */
    public synchronized int price(Bike bike, int useTime) {
        Pricing pricing = getPricing(bike.billingId);
        if (pricing == null) {
            return 0;
        }
        int unit = pricing.unitMinutes * 60;
        int units = Math.max(1, (useTime + unit - 1) / unit);
        return units * pricing.unitPrice;
    }

    /**
     * Ends the user's ride over the given distance (metres) and keeps its order: unpaid (status 1)
     * when it costs something, done (status 0) when free. Calories at 40 per km and carbon at 100 g
     * per km are counted from the distance.
     */
    public synchronized Order endRide(User user, double distance) {
        Ride ride = getRide(user);
        if (ride == null) {
            return null;
        }
        rides.remove(ride);
        Order order = new Order();
        order.orderId = ride.orderId;
        order.bikeNo = ride.bike.no;
        order.beginTime = ride.beginMillis / 1000;
        order.useTime = useTime(ride);
        order.distance = distance;
        order.type = ride.bike.type;
        order.calorie = (int) (distance * 0.04);
        order.carbon = (int) (distance * 0.1);
        order.rawPrice = price(ride.bike, order.useTime);
        order.actualPrice = order.rawPrice;
        order.status = order.actualPrice > 0 ? 1 : 0;
        Map<String, Object> model = billingModel(ride.bike.billingId);
        if (model != null && model.get("des") != null) {
            order.priceRules = String.valueOf(model.get("des"));
        }
        order.user = user;
        user.distance += (int) distance;
        orders.add(order);
        return order;
    }

    /** The user's oldest unpaid order, or null. */
    public synchronized Order getUnpaidOrder(User user) {
        for (Order order : orders) {
            if (order.user == user && order.status == 1) {
                return order;
            }
        }
        return null;
    }

    public synchronized List<Order> getOrders(User user) {
        List<Order> list = new ArrayList<>();
        for (Order order : orders) {
            if (order.user == user) {
                list.add(order);
            }
        }
        return list;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> billingModel(int billingId) {
        ConfigEntry models = seed.config.get("billingModel");
        return models == null ? null : (Map<String, Object>) models.value.get(String.valueOf(billingId));
    }
}
