// Stand-in for the app's back end: the ride endpoints (unlocking a bike, the ride's positions, ending a ride).
package com.jallelor.bluegogo.stubserver;

import java.util.List;

/**
 * Unlocking a smart bike (the MQTT request type "UnlockBike", see RideMqtt) or a simple one (which
 * gets the code its lock opens with), the positions uploaded during a ride, and ending a simple
 * bike's ride, which makes its order (Store.endRide). A smart bike's ride ends when its lock is
 * closed: Store.endRide.
 */
class RideApi {

    private final Api api;
    private final Store store;

    RideApi(Api api, Store store) {
        this.api = api;
        this.store = store;
        // a request type of the MQTT side, not a path
        api.endpoints.put("UnlockBike", this::unlockBike);
        api.endpoints.put("/useBike/unlockBikeBrief", this::unlockBikeBrief);
        api.endpoints.put("/useBike/uploadLocation", this::uploadLocation);
        api.endpoints.put("/useBike/lockBikeBrief", this::lockBikeBrief);
    }

    /** The ride on the sent smart bike (BGUseBikeBean). */
    private Object unlockBike(Api.Call call) {
        Store.User user = api.signedIn(call);
        return api.useBike(store.startRide(user, unlockable(user, call.text("bikeNo"), 0)));
    }

    /** The ride on the sent simple bike (BGUseBikeBean), with the unlock code in its bike. */
    private Object unlockBikeBrief(Api.Call call) {
        Store.User user = api.signedIn(call);
        return api.useBike(store.startRide(user, unlockable(user, call.text("bikeNo"), 1)));
    }

    /**
     * The bike of that number and type that the user may ride: 1407 no such bike, 1401 the user
     * rides already, 1405 the user has an unpaid order, 1406 someone rides it, 1410 someone else
     * reserved it, 1408 it is not of the type the app unlocks it as.
     */
    private Store.Bike unlockable(Store.User user, String no, int type) {
        Store.Bike bike = store.getBike(no);
        if (bike == null) {
            throw new Api.Failure(1407, "This bike does not exist.");
        }
        if (store.getRide(user) != null) {
            throw new Api.Failure(1401, "You have a bike in use.");
        }
        if (store.getUnpaidOrder(user) != null) {
            throw new Api.Failure(1405, "You have an unpaid order.");
        }
        if (store.getRideOf(bike) != null) {
            throw new Api.Failure(1406, "This bike is in use.");
        }
        Store.Reservation reservation = store.getReservation(user);
        if (store.isHeld(bike) && (reservation == null || reservation.bike != bike)) {
            throw new Api.Failure(1410, "This bike is reserved.");
        }
        if (bike.type != type) {
            throw new Api.Failure(1408, "This bike is not available.");
        }
        return bike;
    }

    /** Keeps the sent position on the user's ride; 3801 when the user rides no bike. */
    private Object uploadLocation(Api.Call call) {
        Store.Ride ride = store.getRide(api.signedIn(call));
        if (ride == null) {
            throw new Api.Failure(3801, "You have no bike in use.");
        }
        store.addTrackPoint(ride, call.number("longitude"), call.number("latitude"));
        return null;
    }

    /**
     * Ends the user's ride on the sent bike where the user is (the bike stays there) and answers
     * its order (BGOrderBean), over the distance from the bike's start through the uploaded
     * positions. 1404 when the user rides no such bike; 1011 when the position is outside the
     * operating area of the bike's city (config "enclosure", keyed by the first three characters
     * of the number) and force is not 1.
     */
    private Object lockBikeBrief(Api.Call call) {
        Store.User user = api.signedIn(call);
        Store.Ride ride = store.getRide(user);
        if (ride == null || !ride.bike.no.equals(call.text("bikeNo"))) {
            throw new Api.Failure(1404, "You have no bike in use.");
        }
        double longitude = call.number("longitude");
        double latitude = call.number("latitude");
        boolean inside = store.inOperatingArea(ride.bike.no, longitude, latitude);
        if (!inside && call.number("force") != 1) {
            throw new Api.Failure(1011, "You are outside the operating area. Return the bike inside it, or end the ride here.");
        }
        double distance = 0;
        double[] last = {ride.bike.longitude, ride.bike.latitude};
        List<double[]> path = store.getTrack(ride);
        path.add(new double[]{longitude, latitude});
        for (double[] point : path) {
            distance += Api.distance(last[1], last[0], point[1], point[0]);
            last = point;
        }
        store.removeTrack(ride);
        Store.Order order = store.endRide(user, distance);
        if (!inside) {
            order.outEnclosureText = "Ended outside the operating area.";
        }
        ride.bike.longitude = longitude;
        ride.bike.latitude = latitude;
        return order;
    }

}
