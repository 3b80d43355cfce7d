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
        /** 1 when rides are paid from the balance without asking. */
        public int autoPay;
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

    // ---- orders area: vouchers, paying orders

    /** A voucher; the sent fields are those of libcommon.bean.BGVoucherBean (dates in seconds, amount in cents). */
    public static class Voucher {
        public String voucherId = "";
        public String title = "";
        public String desc = "";
        public long validDate;
        public long invalidDate;
        public int amount;
        public transient User user;
        /** The order it paid for, or null while unused. */
        public transient Order usedOn;
    }

    /**
     * A charge handed to a payment channel (amount in cents): for an order (after the voucher), or
     * for the user's recharge option or privilege card type; unpaid until the channel reports it paid.
     */
    public static class Charge {
        public String id;
        public Order order;
        public Voucher voucher;
        public int amount;
        public int channel;
        public User user;
        public RechargeOption recharge;
        public CardType cardType;
        public boolean paid;
        /** The card a paid card payment gave. */
        public PrivilegeCard card;
    }

    private final List<Voucher> vouchers = new ArrayList<>();
    private final List<Charge> charges = new ArrayList<>();

    /** Gives the user a voucher of amount cents, valid from now for the given days. */
    public synchronized Voucher addVoucher(User user, String title, String desc, int amount, int days) {
        Voucher voucher = new Voucher();
        voucher.voucherId = UUID.randomUUID().toString().replace("-", "");
        voucher.title = title;
        voucher.desc = desc;
        voucher.amount = amount;
        voucher.validDate = now() / 1000;
        voucher.invalidDate = voucher.validDate + days * 86400L;
        voucher.user = user;
        vouchers.add(voucher);
        return voucher;
    }

    /** The user's unused vouchers that have not run out, largest first. */
    public synchronized List<Voucher> getVouchers(User user) {
        List<Voucher> list = new ArrayList<>();
        for (Voucher voucher : vouchers) {
            if (voucher.user == user && voucher.usedOn == null && voucher.invalidDate * 1000 > now()) {
                list.add(voucher);
            }
        }
        list.sort((a, b) -> b.amount - a.amount);
        return list;
    }

    /** The voucher that paid for the order, or null. */
    public synchronized Voucher getVoucherUsedOn(Order order) {
        for (Voucher voucher : vouchers) {
            if (voucher.usedOn == order) {
                return voucher;
            }
        }
        return null;
    }

    public synchronized Order getOrder(User user, String orderId) {
        for (Order order : orders) {
            if (order.user == user && order.orderId.equals(orderId)) {
                return order;
            }
        }
        return null;
    }

    /** What is left to pay on the order with the voucher (may be null) taken off, at least 0. */
    public static int due(Order order, Voucher voucher) {
        return Math.max(0, order.actualPrice - (voucher == null ? 0 : voucher.amount));
    }

    /** Marks the order paid (status 0), with the voucher (may be null) used up on it; its actual price becomes what was paid. */
    public synchronized void payOrder(Order order, Voucher voucher) {
        order.status = 0;
        order.actualPrice = due(order, voucher);
        if (voucher != null) {
            voucher.usedOn = order;
        }
    }

    public synchronized Charge addCharge(Order order, Voucher voucher, int amount, int channel) {
        Charge charge = new Charge();
        charge.id = "ch_" + UUID.randomUUID().toString().replace("-", "");
        charge.order = order;
        charge.voucher = voucher;
        charge.amount = amount;
        charge.channel = channel;
        charges.add(charge);
        return charge;
    }

    /** The charge with this id, or null. */
    public synchronized Charge getCharge(String id) {
        for (Charge charge : charges) {
            if (charge.id.equals(id)) {
                return charge;
            }
        }
        return null;
    }

    /**
     * The payment channel's notice that a charge was paid, once only: an order still unpaid is paid
     * with its voucher, a recharge adds its amount and bonus to the balance, a card payment gives
     * the user the card (not activated). Returns the charge's order, or null for an unknown charge
     * or one not for an order.
     */
    public synchronized Order chargePaid(String chargeId) {
        Charge charge = getCharge(chargeId);
        if (charge == null) {
            return null;
        }
        if (charge.order != null) {
            if (charge.order.status == 1) {
                payOrder(charge.order, charge.voucher);
            }
        } else if (!charge.paid) {
            if (charge.recharge != null) {
                addTransaction(charge.user, "Recharge", charge.recharge.amount + charge.recharge.bouns, charge.recharge.bouns);
            } else {
                charge.card = addPrivilegeCard(charge.user, charge.cardType);
                charge.cardType.inventory--;
            }
        }
        charge.paid = true;
        return charge.order;
    }

    // ---- account area: SMS sign-in, identity, deposit

    /** The account terms from seed.json "account": the deposit (cents) and the voucher given for passing identity authentication. */
    public static class AccountTerms {
        public int depositPayable;
        public String authVoucherTitle = "";
        public String authVoucherDesc = "";
        public int authVoucherAmount;
        public int authVoucherDays;
    }

    private final Map<String, Long> smsSentAt = new LinkedHashMap<>();
    private final Map<String, Boolean> smsVerified = new LinkedHashMap<>();
    private final Map<User, List<byte[]>> idPhotos = new LinkedHashMap<>();

    public synchronized AccountTerms getAccountTerms() {
        return seed.account;
    }

    /** Sends a new SMS code to the mobile (see issueSmsCode) and notes when, by the store's clock. */
    public synchronized String sendSmsCode(String mobile) {
        smsSentAt.put(mobile, now());
        return issueSmsCode(mobile);
    }

    /** When the last code was sent to the mobile by sendSmsCode, or 0. */
    public synchronized long getSmsSentAt(String mobile) {
        Long at = smsSentAt.get(mobile);
        return at == null ? 0 : at;
    }

    /** True when the code is the last one sent to the mobile; the mobile then counts as verified until takeSmsVerified. */
    public synchronized boolean verifySmsCode(String mobile, String code) {
        boolean right = code != null && code.equals(getSmsCode(mobile));
        if (right) {
            smsVerified.put(mobile, true);
        }
        return right;
    }

    /** Whether the mobile was verified by a code since the last call; the verification is used up. */
    public synchronized boolean takeSmsVerified(String mobile) {
        return smsVerified.remove(mobile) != null;
    }

    /** Another user holding this ID number (authenticated or under review), or null. */
    public synchronized User getUserByIdCard(String idCard, User except) {
        for (User user : users) {
            if (user != except && user.idCard.equals(idCard) && (user.authStatus == 1 || user.authStatus == 3)) {
                return user;
            }
        }
        return null;
    }

    public synchronized void keepIdPhotos(User user, List<byte[]> photos) {
        idPhotos.put(user, new ArrayList<>(photos));
    }

    /** The ID photos the user uploaded, or null. */
    public synchronized List<byte[]> getIdPhotos(User user) {
        return idPhotos.get(user);
    }

    /** Serves the bytes under /static/ + path. */
    public synchronized void putStaticFile(String path, byte[] content) {
        seed.staticFiles.put(path, "base64:" + java.util.Base64.getEncoder().encodeToString(content));
    }

    // ---- ride: the positions uploaded during rides

    private final Map<Ride, List<double[]>> tracks = new LinkedHashMap<>();

    /** Keeps a position {longitude, latitude} uploaded during the ride. */
    public synchronized void addTrackPoint(Ride ride, double longitude, double latitude) {
        if (!tracks.containsKey(ride)) {
            tracks.put(ride, new ArrayList<double[]>());
        }
        tracks.get(ride).add(new double[]{longitude, latitude});
    }

    /** The positions uploaded during the ride, oldest first; they are dropped with removeTrack. */
    public synchronized List<double[]> getTrack(Ride ride) {
        return tracks.containsKey(ride) ? new ArrayList<>(tracks.get(ride)) : new ArrayList<double[]>();
    }

    public synchronized void removeTrack(Ride ride) {
        tracks.remove(ride);
    }

    /** The ride on the bike, or null. */
    public synchronized Ride getRideOf(Bike bike) {
        for (Ride ride : rides) {
            if (ride.bike == bike) {
                return ride;
            }
        }
        return null;
    }

    // ---- findbike area: cancelled reservations and rung bikes

    private final Map<User, List<Long>> cancellations = new LinkedHashMap<>();
    private final Map<Bike, Integer> rings = new LinkedHashMap<>();

    /** Notes that the user cancelled a reservation now, by the store's clock. */
    public synchronized void addCancellation(User user) {
        if (!cancellations.containsKey(user)) {
            cancellations.put(user, new ArrayList<Long>());
        }
        cancellations.get(user).add(now());
    }

    /** The reservations the user cancelled since midnight (the store's clock, the machine's time zone). */
    public synchronized int getCancellationsToday(User user) {
        java.time.ZoneId zone = java.time.ZoneId.systemDefault();
        long midnight = java.time.Instant.ofEpochMilli(now()).atZone(zone).toLocalDate().atStartOfDay(zone).toInstant().toEpochMilli();
        int count = 0;
        for (long at : cancellations.containsKey(user) ? cancellations.get(user) : new ArrayList<Long>()) {
            if (at >= midnight) {
                count++;
            }
        }
        return count;
    }

    /** Notes that the bike was rung. */
    public synchronized void addRing(Bike bike) {
        rings.put(bike, getRings(bike) + 1);
    }

    /** How often the bike was rung. */
    public synchronized int getRings(Bike bike) {
        return rings.containsKey(bike) ? rings.get(bike) : 0;
    }

    /**
     * Whether the position lies in the operating area of the bike's city (config "enclosure",
     * keyed by the first three characters of the bike number); a city without one has no limit.
     */
    public synchronized boolean inOperatingArea(String bikeNo, double longitude, double latitude) {
        ConfigEntry enclosure = seed.config.get("enclosure");
        Object area = enclosure == null || bikeNo.length() < 3 ? null : enclosure.value.get(bikeNo.substring(0, 3));
        if (area == null || String.valueOf(area).trim().isEmpty()) {
            return true;
        }
        // Ray casting: count the edges a ray eastward from the position crosses.
        String[] corners = String.valueOf(area).split(";");
        boolean inside = false;
        for (int i = 0, j = corners.length - 1; i < corners.length; j = i++) {
            String[] a = corners[i].split(",");
            String[] b = corners[j].split(",");
            double ax = Double.parseDouble(a[0]), ay = Double.parseDouble(a[1]);
            double bx = Double.parseDouble(b[0]), by = Double.parseDouble(b[1]);
            if ((ay > latitude) != (by > latitude) && longitude < (bx - ax) * (latitude - ay) / (by - ay) + ax) {
                inside = !inside;
            }
        }
        return inside;
    }

    // ---- wallet area: deposit records and refunds, score and credit records, feedback, the offered update

    /** The wallet terms from seed.json "wallet". */
    public static class WalletTerms {
        /** Feedback types per entrance; "default" for the other entrances. */
        public Map<String, List<FeedbackType>> feedbackTypes = new LinkedHashMap<>();
        /** Seconds until a feedback is handled. */
        public int feedbackSeconds;
        /** The app version offered for download. */
        public Update update = new Update();
        /** Files served under /static/ where nothing else is: path -> text, or "base64:" + the bytes. */
        public Map<String, String> files = new LinkedHashMap<>();
    }

    /**
     * A feedback type (bean.BGFeedbackTypeBean); bikeRequired, descRequired, photoRequired 1 when the
     * bike number, a description, a photo must be given.
     */
    public static class FeedbackType {
        public String typeId = "";
        public String typeDes = "";
        public int bikeRequired;
        public int descRequired;
        public int photoRequired;
    }

    /** The offered version: its code (compared with the app's), name, force flag, notes and the static file to download. */
    public static class Update {
        public int versionCode;
        public String version = "";
        public int isforce;
        public String detail = "";
        public String file = "";
    }

    /** A deposit payment or refund (bean.BGDepositBean): createtime in milliseconds, price in cents, status 1 paid, 2 being refunded. */
    public static class DepositRecord {
        public double createtime;
        public int payment_price;
        public int payment_type;
        public int status;
        public transient User user;
    }

    /** A score or credit change (bean.BGScoreBean, bean.BGCreditBean): points, what for, time in seconds; id is the paging cursor. */
    public static class PointRecord {
        public String id = "";
        public int amount;
        public String desc = "";
        public long time;
        public transient User user;
        public transient boolean credit;
    }

    /** A feedback: what was sent (createDate in milliseconds, userPrice in cents), the screen it came from and the photos. */
    public static class Feedback {
        public double createDate;
        public String entrance;
        public String no;
        public String content;
        public String orderId;
        public int userPrice;
        public transient FeedbackType type;
        public transient List<byte[]> photos;
        public transient User user;
    }

    private final List<DepositRecord> depositRecords = new ArrayList<>();
    private final List<PointRecord> pointRecords = new ArrayList<>();
    private final List<Feedback> feedbacks = new ArrayList<>();

    public synchronized WalletTerms getWalletTerms() {
        return seed.wallet;
    }

    /** Serves the wallet files under /static/ where nothing else is served at their path. */
    public synchronized void addWalletFiles() {
        for (Map.Entry<String, String> file : seed.wallet.files.entrySet()) {
            seed.staticFiles.putIfAbsent(file.getKey(), file.getValue());
        }
    }

    /** The channel's notice that the user paid the deposit (channel as BGDepositBean's payment types). */
    public synchronized DepositRecord payDeposit(User user, int channel) {
        user.depositStatus = 1;
        user.depositPaid = getAccountTerms().depositPayable;
        return addDepositRecord(user, user.depositPaid, channel, 1);
    }

    /** Refunds the paid deposit to the channel it was paid through; the refund is under way (status 2). */
    public synchronized DepositRecord refundDeposit(User user) {
        int channel = 0;
        for (DepositRecord record : getDepositRecords(user)) {
            if (record.status == 1) {
                channel = record.payment_type;
                break;
            }
        }
        DepositRecord refund = addDepositRecord(user, user.depositPaid, channel, 2);
        user.depositStatus = 0;
        user.depositPaid = 0;
        return refund;
    }

    private DepositRecord addDepositRecord(User user, int price, int channel, int status) {
        DepositRecord record = new DepositRecord();
        record.createtime = now();
        record.payment_price = price;
        record.payment_type = channel;
        record.status = status;
        record.user = user;
        depositRecords.add(record);
        return record;
    }

    /** The user's deposit records, newest first. */
    public synchronized List<DepositRecord> getDepositRecords(User user) {
        List<DepositRecord> list = new ArrayList<>();
        for (DepositRecord record : depositRecords) {
            if (record.user == user) {
                list.add(0, record);
            }
        }
        return list;
    }

    /** Adds a score change (credit false) or a credit change (credit true) to the user's records. */
    public synchronized PointRecord addPoints(User user, boolean credit, int amount, String desc) {
        PointRecord record = new PointRecord();
        record.id = UUID.randomUUID().toString().replace("-", "");
        record.amount = amount;
        record.desc = desc;
        record.time = now() / 1000;
        record.user = user;
        record.credit = credit;
        pointRecords.add(record);
        return record;
    }

    /** The user's score (credit false) or credit (credit true) records, newest first. */
    public synchronized List<PointRecord> getPointRecords(User user, boolean credit) {
        List<PointRecord> list = new ArrayList<>();
        for (PointRecord record : pointRecords) {
            if (record.user == user && record.credit == credit) {
                list.add(0, record);
            }
        }
        return list;
    }

    /** The feedback types of an entrance (the "default" ones for an entrance without its own). */
    public synchronized List<FeedbackType> getFeedbackTypes(String entrance) {
        List<FeedbackType> types = seed.wallet.feedbackTypes.get(entrance);
        return types != null ? types : seed.wallet.feedbackTypes.get("default");
    }

    /** The feedback type with this id, of any entrance, or null. */
    public synchronized FeedbackType getFeedbackType(String typeId) {
        for (List<FeedbackType> types : seed.wallet.feedbackTypes.values()) {
            for (FeedbackType type : types) {
                if (type.typeId.equals(typeId)) {
                    return type;
                }
            }
        }
        return null;
    }

    public synchronized Feedback addFeedback(User user, String no, FeedbackType type, String content, String orderId, int userPrice, List<byte[]> photos) {
        Feedback feedback = new Feedback();
        feedback.createDate = now();
        feedback.no = no;
        feedback.type = type;
        feedback.content = content;
        feedback.orderId = orderId;
        feedback.userPrice = userPrice;
        feedback.photos = new ArrayList<>(photos);
        feedback.user = user;
        feedbacks.add(feedback);
        return feedback;
    }

    /** The user's feedbacks, oldest first. */
    public synchronized List<Feedback> getFeedbacks(User user) {
        List<Feedback> list = new ArrayList<>();
        for (Feedback feedback : feedbacks) {
            if (feedback.user == user) {
                list.add(feedback);
            }
        }
        return list;
    }

    /** The user's feedback on the order, or null. */
    public synchronized Feedback getFeedback(User user, String orderId) {
        for (Feedback feedback : getFeedbacks(user)) {
            if (orderId != null && orderId.equals(feedback.orderId)) {
                return feedback;
            }
        }
        return null;
    }

    /** Whether the store's clock has passed the handling time of the feedback. */
    public synchronized boolean isHandled(Feedback feedback) {
        return now() >= feedback.createDate + seed.wallet.feedbackSeconds * 1000L;
    }

    // ---- module order screens: payment channels and order raffles

    /** A payment channel of the payment list (type "alipay", "weixin" or "wallet") and what it pays for ("order", "recharge"). */
    public static class PaymentChannel {
        public String type = "";
        public transient List<String> pays = new ArrayList<>();
    }

    /** The raffle offered with an order: the page it opens, its icon and its image (URLs). */
    public static class Raffle {
        public String raffleUrl = "";
        public String raffleIcon = "";
        public String raffleImage = "";
    }

    private final List<PaymentChannel> paymentChannels = new ArrayList<>();
    private final Map<Order, Raffle> raffles = new LinkedHashMap<>();

    {
        addPaymentChannel("alipay", "order", "recharge");
        addPaymentChannel("weixin", "order", "recharge");
        addPaymentChannel("wallet", "order");
    }

    /** Offers a channel for the given payments, after the ones offered already. */
    public synchronized PaymentChannel addPaymentChannel(String type, String... pays) {
        PaymentChannel channel = new PaymentChannel();
        channel.type = type;
        channel.pays.addAll(java.util.Arrays.asList(pays));
        paymentChannels.add(channel);
        return channel;
    }

    /** The channels offered for a payment ("order" or "recharge"), in their order. */
    public synchronized List<PaymentChannel> getPaymentChannels(String pay) {
        List<PaymentChannel> list = new ArrayList<>();
        for (PaymentChannel channel : paymentChannels) {
            if (channel.pays.contains(pay)) {
                list.add(channel);
            }
        }
        return list;
    }

    /** Offers a raffle with the order. */
    public synchronized Raffle setRaffle(Order order, String url, String icon, String image) {
        Raffle raffle = new Raffle();
        raffle.raffleUrl = url;
        raffle.raffleIcon = icon;
        raffle.raffleImage = image;
        raffles.put(order, raffle);
        return raffle;
    }

    /** The raffle offered with the order, or null. */
    public synchronized Raffle getRaffle(Order order) {
        return raffles.get(order);
    }

    // ---- module wallet area: balance parts and transactions, recharges and card payments, bank cards, the
    // deposit refund's causes, redeem codes, score tasks, privilege cards

    /** A balance change (module transaction rows): what for, cents (negative when spent), time in seconds. */
    public static class Transaction {
        public String desc = "";
        public int amount;
        public long beginTime;
        public transient User user;
    }

    /** A privilege card type on sale (module BGPrivilegeCardTypeBean): price in cents, duration in days. */
    public static class CardType {
        public String batchId = "";
        public String name = "";
        public String subTitle = "";
        public List<String> desc = new ArrayList<>();
        public int price;
        public int duration;
        public int inventory;
        public int type;
        public int rewardTarget;
        public String rewardTargetUnit = "";
        public int allowShare;
        public String shareUrl = "";
        public String shareTitle = "";
        public String shareText = "";
    }

    /** A privilege card owned (module BGPrivilegeCardBean): status 0 not activated, 1 in use; dates in seconds. */
    public static class PrivilegeCard {
        public String cardId = "";
        public String cardNo = "";
        public CardType cardType;
        public int status;
        public double validStartDate;
        public double validEndDate;
        public int leftdays;
        public int rewardCurrent;
        public List<String> rewardDesc = new ArrayList<>();
        public transient User user;
        /** Whether its reward was claimed. */
        public transient boolean rewarded;
    }

    /** The module wallet terms from seed.json "moduleWallet". */
    public static class ModuleWalletTerms {
        /** The recharge options offered. */
        public List<RechargeOption> recharges = new ArrayList<>();
        /** The pay channels offered for recharges and card payments ("alipay", "weixin"). */
        /** The least and the most cents one withdrawal may take. */
        public int withdrawMin;
        public int withdrawMax;
        /** The causes offered when the deposit is refunded. */
        public List<RefundCause> refundCauses = new ArrayList<>();
        /** The voucher (cents, days) offered once to a user who is about to refund the deposit. */
        public int retainVoucherAmount;
        public int retainVoucherDays;
        /** The redeem codes: each gives the user its vouchers once. */
        public Map<String, RedeemCode> redeemCodes = new LinkedHashMap<>();
        /** The score tasks. */
        public List<ScoreTask> scoreTasks = new ArrayList<>();
        /** The score mall's page, served under /static/html/scoreMall.html. */
        public String scoreMallPage = "";
        /** The privilege card types on sale. */
        public List<CardType> cardTypes = new ArrayList<>();
    }

    /**
     * A score task: reached once the user has made total of what it counts ("rides" finished, or
     * "recharges"), then its score can be claimed once; goAction is the app's action while it is
     * not reached (2 go riding, 3 invite friends, 6 nothing to do).
     */
    public static class ScoreTask {
        public String id = "";
        public String name = "";
        public String desc = "";
        public int type;
        public String counts = "";
        public int total;
        public int score;
        public int goAction;
    }

    /** What a redeem code gives: count vouchers of amount cents each, valid for days. */
    public static class RedeemCode {
        public String title = "";
        public String desc = "";
        public int count;
        public int amount;
        public int days;
    }

    /** A cause of a deposit refund (module BGWithdarwCauseBean). */
    public static class RefundCause {
        public String id = "";
        public String desc = "";
    }

    /** A bound bank card (module BGBankCardBean); no is the number with all but its last four digits hidden. */
    public static class BankCard {
        public String id = "";
        public String no = "";
        public String bankName = "";
        public String bankIconUrl = "";
    }

    /** A recharge option (module BGWalletRechargeInfoBean): amount and bonus ("bouns") in cents. */
    public static class RechargeOption {
        public String id = "";
        public int amount;
        public int bouns;
        public boolean hasPaymentList;
    }

    private final Map<User, Integer> gifts = new LinkedHashMap<>();
    private final Map<User, BankCard> bankCards = new LinkedHashMap<>();
    private final Map<User, String> refundCauseKept = new LinkedHashMap<>();
    private final List<User> retainOffered = new ArrayList<>();
    private final Map<User, List<String>> redeemed = new LinkedHashMap<>();
    private final Map<User, List<String>> tasksClaimed = new LinkedHashMap<>();
    private final List<Transaction> transactions = new ArrayList<>();
    private final List<PrivilegeCard> privilegeCards = new ArrayList<>();

    /** The part of the user's balance (cents) that was given, not paid: it can't be withdrawn. */
    public synchronized int getGift(User user) {
        return gifts.containsKey(user) ? gifts.get(user) : 0;
    }

    /** Changes the user's balance by amount cents (gift of them given, not paid) and records it. */
    public synchronized Transaction addTransaction(User user, String desc, int amount, int gift) {
        user.balance += amount;
        gifts.put(user, getGift(user) + gift);
        Transaction transaction = new Transaction();
        transaction.desc = desc;
        transaction.amount = amount;
        transaction.beginTime = now() / 1000;
        transaction.user = user;
        transactions.add(transaction);
        return transaction;
    }

    /** The user's transactions, newest first. */
    public synchronized List<Transaction> getTransactions(User user) {
        List<Transaction> list = new ArrayList<>();
        for (Transaction transaction : transactions) {
            if (transaction.user == user) {
                list.add(0, transaction);
            }
        }
        return list;
    }

    /** The user's privilege cards, oldest first. */
    public synchronized List<PrivilegeCard> getPrivilegeCards(User user) {
        List<PrivilegeCard> list = new ArrayList<>();
        for (PrivilegeCard card : privilegeCards) {
            if (card.user == user) {
                list.add(card);
            }
        }
        return list;
    }

    public synchronized ModuleWalletTerms getModuleWalletTerms() {
        return seed.moduleWallet;
    }

    /** A charge of amount cents for a recharge option or a card type (the other one null). */
    public synchronized Charge addCharge(User user, int amount, RechargeOption recharge, CardType cardType) {
        Charge charge = new Charge();
        charge.id = "ch_" + UUID.randomUUID().toString().replace("-", "");
        charge.user = user;
        charge.amount = amount;
        charge.recharge = recharge;
        charge.cardType = cardType;
        charges.add(charge);
        return charge;
    }

    /** Gives the user a card of the type, not activated yet; its number counts the cards given (a test may give one). */
    public synchronized PrivilegeCard addPrivilegeCard(User user, CardType type) {
        PrivilegeCard card = new PrivilegeCard();
        card.cardId = UUID.randomUUID().toString().replace("-", "");
        card.cardNo = String.format("%08d", privilegeCards.size() + 1);
        card.cardType = type;
        card.leftdays = type.duration;
        card.user = user;
        privilegeCards.add(card);
        return card;
    }

    /** The user's bound bank card, or null. */
    public synchronized BankCard getBankCard(User user) {
        return bankCards.get(user);
    }

    /** Binds the card with this number to the user (replacing a bound one); null unbinds. */
    public synchronized BankCard bindBankCard(User user, String number) {
        if (number == null) {
            bankCards.remove(user);
            return null;
        }
        BankCard card = new BankCard();
        card.id = UUID.randomUUID().toString().replace("-", "");
        card.no = "**** " + number.substring(number.length() - 4);
        card.bankName = "Bank card";
        bankCards.put(user, card);
        return card;
    }

    /** Keeps the cause the user gave for refunding the deposit. */
    public synchronized void keepRefundCause(User user, String causeId) {
        refundCauseKept.put(user, causeId);
    }

    /** The cause the user gave for refunding the deposit, or null. */
    public synchronized String getRefundCause(User user) {
        return refundCauseKept.get(user);
    }

    /** True the first time only: the user is offered a voucher to keep the deposit. */
    public synchronized boolean offerRetainVoucher(User user) {
        if (retainOffered.contains(user)) {
            return false;
        }
        retainOffered.add(user);
        return true;
    }

    /** Whether the user redeemed the code already. */
    public synchronized boolean isRedeemed(User user, String code) {
        return redeemed.containsKey(user) && redeemed.get(user).contains(code);
    }

    /** Gives the user the code's vouchers and notes the code redeemed. */
    public synchronized void redeem(User user, String code, RedeemCode gives) {
        if (!redeemed.containsKey(user)) {
            redeemed.put(user, new ArrayList<String>());
        }
        redeemed.get(user).add(code);
        for (int i = 0; i < gives.count; i++) {
            addVoucher(user, gives.title, gives.desc, gives.amount, gives.days);
        }
    }

    /** How far the user got in the task: the rides finished or the recharges made. */
    public synchronized int getTaskProgress(User user, ScoreTask task) {
        if ("rides".equals(task.counts)) {
            return getOrders(user).size();
        }
        int recharges = 0;
        for (Transaction transaction : getTransactions(user)) {
            recharges += "Recharge".equals(transaction.desc) ? 1 : 0;
        }
        return recharges;
    }

    public synchronized boolean isTaskClaimed(User user, ScoreTask task) {
        return tasksClaimed.containsKey(user) && tasksClaimed.get(user).contains(task.id);
    }

    /** Gives the user the task's score and notes it claimed. */
    public synchronized PointRecord claimTask(User user, ScoreTask task) {
        if (!tasksClaimed.containsKey(user)) {
            tasksClaimed.put(user, new ArrayList<String>());
        }
        tasksClaimed.get(user).add(task.id);
        return addPoints(user, false, task.score, task.name);
    }

    /** Activates the card: valid from now for its type's days. */
    public synchronized void activateCard(PrivilegeCard card) {
        card.status = 1;
        card.validStartDate = now() / 1000;
        card.validEndDate = card.validStartDate + card.cardType.duration * 86400L;
    }

    /** The orders the card's user began while the card was valid, newest first. */
    public synchronized List<Order> getCardRides(PrivilegeCard card) {
        List<Order> list = new ArrayList<>();
        for (Order order : getOrders(card.user)) {
            if (card.status == 1 && order.beginTime >= card.validStartDate && order.beginTime <= card.validEndDate) {
                list.add(0, order);
            }
        }
        return list;
    }
}
