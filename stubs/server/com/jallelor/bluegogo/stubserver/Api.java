// Stand-in for the app's back end: its endpoints, each answering from the request and the store.
package com.jallelor.bluegogo.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The endpoints under the project path, keyed by their path (e.g. "/account/userInfo"). Each takes
 * the call and returns the object that becomes "data" of the envelope, or throws {@link Failure}
 * for an error envelope.
 */
public class Api {

    /** An error answer: errorCode and errorMsg of the envelope. */
    public static class Failure extends RuntimeException {
        public final int code;

        public Failure(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** One request: the JSON the app sent ({clientInfo, token, version, data}) and its files. */
    public static class Call {
        public final String clientInfo;
        public final String token;
        public final int version;
        public final JsonObject params;
        public final List<byte[]> files;

        public Call(JsonObject request, List<byte[]> files) {
            this.clientInfo = text(request, "clientInfo");
            this.token = text(request, "token");
            this.version = request.has("version") && !request.get("version").isJsonNull() ? request.get("version").getAsInt() : 1;
            this.params = request.has("data") && request.get("data").isJsonObject() ? request.getAsJsonObject("data") : new JsonObject();
            this.files = files;
        }

        public String text(String key) {
            return text(params, key);
        }

        public double number(String key) {
            String value = text(params, key);
            return value == null || value.isEmpty() ? 0 : Double.parseDouble(value);
        }

        private static String text(JsonObject object, String key) {
            JsonElement element = object.get(key);
            return element == null || element.isJsonNull() ? null : element.getAsString();
        }
    }

    interface Endpoint {
        Object answer(Call call);
    }

    private final Store store;
    private final Gson gson = new Gson();
    final Map<String, Endpoint> endpoints = new HashMap<>();

    public Api(Store store) {
        this.store = store;
        endpoints.put("/generalconfig", this::generalConfig);
        endpoints.put("/account/userInfo", this::userInfo);
        endpoints.put("/account/logout", this::logout);
        endpoints.put("/account/activity", this::activity);
        endpoints.put("/useBike/state", this::useState);
        endpoints.put("/useBike/bikesType", this::bikesType);
        endpoints.put("/useBike/nearbyBikesBrief", this::nearbyBikesBrief);
        endpoints.put("/nearbyBikes", this::nearbyBikes);
        new OrderApi(this, store);
        new AccountApi(this, store);
        new RideApi(this, store);
        new FindBikeApi(this, store);
        new WalletApi(this, store);
        new ModuleOrderApi(this, store);
        new ModuleWalletApi(this, store);
    }

    public boolean has(String path) {
        return endpoints.containsKey(path);
    }

    /** The envelope for a call to a known path. */
    public JsonObject answer(String path, Call call) {
        JsonObject envelope = new JsonObject();
        try {
            Object data;
            synchronized (store) {
                data = endpoints.get(path).answer(call);
            }
            envelope.addProperty("errorCode", 0);
            // JsonNull from an endpoint: an answer without data
            if (data != JsonNull.INSTANCE) {
                envelope.add("data", data == null ? new JsonObject() : gson.toJsonTree(data));
            }
        } catch (Failure failure) {
            envelope.addProperty("errorCode", failure.code);
            envelope.addProperty("errorMsg", failure.getMessage());
        }
        return envelope;
    }

    /** The signed-in user of the call: 1001 for a missing, unknown or run-out token, 1012 when frozen. */
    Store.User signedIn(Call call) {
        Store.User user = store.getUserByToken(call.token);
        if (user == null || !store.isTokenValid(user)) {
            throw new Failure(1001, "Your sign-in has expired. Please sign in again.");
        }
        if (user.frozen) {
            throw new Failure(1012, "Your account is frozen.");
        }
        return user;
    }

    /** Each config key whose version differs from the one the app sent as "<key>", plus "version". */
    private Object generalConfig(Call call) {
        Map<String, Object> data = new LinkedHashMap<>();
        Map<String, String> versions = new LinkedHashMap<>();
        for (Map.Entry<String, Store.ConfigEntry> entry : store.getConfig().entrySet()) {
            if (!entry.getValue().version.equals(call.text(entry.getKey()))) {
                data.put(entry.getKey(), entry.getValue().value);
                versions.put(entry.getKey(), entry.getValue().version);
            }
        }
        data.put("version", versions);
        return data;
    }

    private Object userInfo(Call call) {
        return signedIn(call);
    }

    /** Ends the signed-in user's token. */
    private Object logout(Call call) {
        store.expireToken(signedIn(call).token);
        return null;
    }

    /** {orderId, bike, useTime, cost}: the ride as the app's BGUseBikeBean. */
    Object useBike(Store.Ride ride) {
        JsonObject bike = gson.toJsonTree(ride.bike).getAsJsonObject();
        if (ride.unlockCode != null) {
            bike.addProperty("unlockCode", ride.unlockCode);
        }
        int useTime = store.useTime(ride);
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("orderId", ride.orderId);
        info.put("bike", bike);
        info.put("useTime", useTime);
        info.put("cost", store.price(ride.bike, useTime));
        return info;
    }

    /** {activityList: [...]}: the pop-up activities of the sent city. */
    private Object activity(Call call) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("activityList", store.getAds(call.text("citycode")));
        return data;
    }

    /**
     * {type, info}: 3 riding (info as BGUseBikeBean), 6 an unpaid order (BGOrderBean), 1 a
     * reservation (BGReserveBean), 0 nothing (also for a caller that is not signed in).
     */
    private Object useState(Call call) {
        Map<String, Object> data = new LinkedHashMap<>();
        if (call.token == null || call.token.isEmpty()) {
            data.put("type", 0);
            return data;
        }
        Store.User user = signedIn(call);
        Store.Ride ride = store.getRide(user);
        Store.Order order = store.getUnpaidOrder(user);
        Store.Reservation reservation = store.getReservation(user);
        if (ride != null) {
            data.put("type", 3);
            data.put("info", useBike(ride));
        } else if (order != null) {
            data.put("type", 6);
            data.put("info", OrderApi.sent(store, order));
        } else if (reservation != null) {
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("reserveId", reservation.reserveId);
            info.put("bike", reservation.bike);
            info.put("timespan", reservation.timespan);
            info.put("deadline", reservation.deadline());
            data.put("type", 1);
            data.put("info", info);
        } else {
            data.put("type", 0);
        }
        return data;
    }

    /** {bikeType}: 0 the city has no bikes, 1 smart and simple ones, 2 only smart, 3 only simple. */
    private Object bikesType(Call call) {
        String city = Store.cityOf(call.text("cityCode"));
        boolean smart = false;
        boolean simple = false;
        for (Store.Bike bike : store.getBikes()) {
            if (bike.no.startsWith(city) && !city.isEmpty()) {
                smart |= bike.type == 0;
                simple |= bike.type == 1;
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("bikeType", smart && simple ? 1 : smart ? 2 : simple ? 3 : 0);
        return data;
    }

    /** {bikeCount}: free simple bikes within the radius of the sent position. */
    private Object nearbyBikesBrief(Call call) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("bikeCount", freeBikesNear(call, 1).size());
        return data;
    }

    /**
     * {bikes, activities}: free smart bikes within the radius, nearest first, and the activities of
     * those bikes that are not among the sent activityIds ("1,2").
     */
    private Object nearbyBikes(Call call) {
        List<Store.Bike> bikes = freeBikesNear(call, 0);
        String sent = call.text("activityIds");
        List<String> known = sent == null ? new ArrayList<String>() : Arrays.asList(sent.split(","));
        List<Store.Activity> activities = new ArrayList<>();
        for (Store.Bike bike : bikes) {
            Store.Activity activity = store.getActivity(bike.activityId);
            if (activity != null && !known.contains(String.valueOf(activity.id)) && !activities.contains(activity)) {
                activities.add(activity);
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("bikes", bikes);
        data.put("activities", activities);
        return data;
    }

    private List<Store.Bike> freeBikesNear(Call call, int type) {
        final double longitude = call.number("longitude");
        final double latitude = call.number("latitude");
        List<Store.Bike> near = new ArrayList<>();
        for (Store.Bike bike : store.getBikes()) {
            if (bike.type == type && !store.isHeld(bike)
                    && distance(latitude, longitude, bike.latitude, bike.longitude) <= store.getNearbyRadius()) {
                near.add(bike);
            }
        }
        near.sort(Comparator.comparingDouble(bike -> distance(latitude, longitude, bike.latitude, bike.longitude)));
        return near;
    }

    /** Metres between two positions on the earth (haversine). */
    static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
