// Stand-in for the app's back end: the find-bike endpoints (reserving a bike, cancelling the reservation, ringing the bike).
package com.jallelor.bluegogo.stubserver;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A signed-in user with a paid deposit and an authenticated identity reserves a free bike for the
 * seed's reserveTimespan. A bike outside its city's operating area (config "enclosure", keyed by
 * the first three characters of the bike number) is reserved only when the app sends
 * disableEnclosure 1. After a cancellation on the same day, another one needs isForce 1.
 */
class FindBikeApi {

    private final Api api;
    private final Store store;

    FindBikeApi(Api api, Store store) {
        this.api = api;
        this.store = store;
        api.endpoints.put("/useBike/reserve", this::reserve);
        api.endpoints.put("/useBike/cancelReserve", this::cancelReserve);
        api.endpoints.put("/useBike/ring", this::ring);
    }

    /**
     * The reservation (BGReserveBean). 1004 for an unknown bike, 1035 with an unpaid order, 1003
     * before identity authentication, 1002 before the deposit is paid, 1006 for a bike someone
     * holds, 1048 for a bike outside the operating area unless disableEnclosure is 1.
     */
    private Object reserve(Api.Call call) {
        Store.User user = api.signedIn(call);
        Store.Bike bike = store.getBike(call.text("no"));
        if (bike == null) {
            throw new Api.Failure(1004, "This bike does not exist.");
        }
        if (store.getUnpaidOrder(user) != null) {
            throw new Api.Failure(1035, "Please pay your unpaid order first.");
        }
        if (user.authStatus != 1) {
            throw new Api.Failure(1003, "Please authenticate your identity first.");
        }
        if (user.depositStatus != 1) {
            throw new Api.Failure(1002, "Pay the deposit first.");
        }
        if (store.isHeld(bike)) {
            throw new Api.Failure(1006, "This bike is reserved or in use.");
        }
        if (!"1".equals(call.text("disableEnclosure")) && !store.inOperatingArea(bike.no, bike.longitude, bike.latitude)) {
            throw new Api.Failure(1048, "<xml><attr bold=\"1\">This bike is outside the operating area.</attr>"
                    + " Reserve it anyway?</xml>");
        }
        Store.Reservation reservation = store.reserve(user, bike);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("reserveId", reservation.reserveId);
        data.put("bike", bike);
        data.put("timespan", reservation.timespan);
        data.put("deadline", reservation.deadline());
        return data;
    }

    /**
     * Ends the user's reservation. 1023 when the sent reserveId is not the user's running
     * reservation; 1022 when the user already cancelled one today and isForce is not 1.
     */
    private Object cancelReserve(Api.Call call) {
        Store.User user = api.signedIn(call);
        Store.Reservation reservation = store.getReservation(user);
        if (reservation == null || !reservation.reserveId.equals(call.text("reserveId"))) {
            throw new Api.Failure(1023, "This reservation has already ended.");
        }
        int cancelled = store.getCancellationsToday(user);
        if (cancelled > 0 && !"1".equals(call.text("isForce"))) {
            throw new Api.Failure(1022, "<xml>You have cancelled <attr bold=\"1\">" + cancelled
                    + "</attr> reservation(s) today. Cancel this one too?</xml>");
        }
        store.cancelReservation(user);
        store.addCancellation(user);
        return null;
    }

    /** Rings the bike the user has reserved; 1023 when the user holds no reservation of it. */
    private Object ring(Api.Call call) {
        Store.User user = api.signedIn(call);
        Store.Reservation reservation = store.getReservation(user);
        if (reservation == null || !reservation.bike.no.equals(call.text("no"))) {
            throw new Api.Failure(1023, "This reservation has already ended.");
        }
        store.addRing(reservation.bike);
        return null;
    }
}
