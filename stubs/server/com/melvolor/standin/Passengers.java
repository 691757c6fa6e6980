// Stand-in back-end: endpoints for passenger and operator booking (fares, nearby cars, estimates, trips, ride later, history, invoices, ratings, favourite drivers, wallet credit).
package com.melvolor.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

final class Passengers {

    /** Statuses of a trip that is still running (AppConstants). */
    static final List<String> ACTIVE = Arrays.asList("new", "pending", "assigned", "accepted", "arrived & waiting", "started");
    /** Statuses of a ride later booking not yet turned into a trip. */
    static final List<String> RIDE_LATER = Arrays.asList("rl-new", "rl-assigned", "rl-accepted", "rl-reassigned");
    /** A car further than this from the pickup is not shown as nearby. */
    static final double NEARBY_METRES = 10000;
    private static final int PAGE_SIZE = 10;

    static void register(BackEnd backEnd) {
        State state = backEnd.state;

        // FareDetailModel list: the seed's car types (free distance in metres, as the app counts it).
        backEnd.on("CAR_FARE_URL", call -> {
            JsonArray list = new JsonArray();
            for (JsonElement e : state.seedArray("carTypes")) list.add(fare(state, e.getAsJsonObject(), call.user));
            return list;
        });

        // NearbyCarsModel list: on-duty drivers of the car type near the point who are not on a trip.
        backEnd.on("NEARBY_CARS_URL", call -> {
            double lat = Double.parseDouble(call.param("lati")), lng = Double.parseDouble(call.param("longi"));
            JsonArray list = new JsonArray();
            synchronized (state) {
                for (State.User driver : freeDrivers(state, call.param("carTypeId"), lat, lng)) {
                    JsonObject car = new JsonObject();
                    car.addProperty("carTypeId", driver.get("carTypeId"));
                    car.addProperty("latitude", String.valueOf(driver.lat));
                    car.addProperty("longitude", String.valueOf(driver.lng));
                    list.add(car);
                }
            }
            return list;
        });

        backEnd.on("ESTIMATE_FARE_URL", call -> estimate(state, call.user, call.body));

        // PromoCodeResponseModel of a known code.
        backEnd.on("PROMO_CODE_URL", call -> {
            JsonObject promo = promo(state, call.param("promoCode"));
            if (promo == null) return BackEnd.error(400, "Invalid promo code.");
            JsonObject answer = BackEnd.success("Promo code applied.");
            answer.addProperty("promoCodeId", promo.get("promoCodeId").getAsString());
            answer.addProperty("promoCode", promo.get("promoCode").getAsString());
            answer.addProperty("mode", promo.get("mode").getAsInt());
            answer.addProperty("discount", promo.get("discount").getAsDouble());
            return answer;
        });

        backEnd.on("BOOK_A_CAR_URL", call -> book(backEnd, call.user, call.body, false));
        backEnd.on("BOOK_A_CAR_OPERATOR_URL", call -> book(backEnd, call.user, call.body, false));
        backEnd.on("BOOK_CAR_LATER_URL", call -> book(backEnd, call.user, call.body, true));

        // The user's running trip with its driver and car (BookingStatusResponseModel and
        // DriverLocationModel). A trip no car took ("pending") is reported once, then expires.
        backEnd.on("PASSENGER_BOOKING_STATUS_URL", call -> {
            synchronized (state) {
                State.Tour tour = currentTour(state, call.user);
                if (tour == null) return BackEnd.error(400, "You have no current booking.");
                JsonObject answer = status(state, tour);
                if ("pending".equals(tour.status())) tour.status("expired");
                return answer;
            }
        });
        // An operator or business owner books for others and rides in none of them: no current trip.
        backEnd.on("DRIVER_CURRENT_LOCATION", call -> {
            synchronized (state) {
                State.Tour tour = booksForOthers(call.user) ? null : currentTour(state, call.user);
                return tour == null ? BackEnd.error(400, "You have no current booking.") : status(state, tour);
            }
        });

        // The app gives up waiting for a driver: a trip nobody accepted expires (statusCode 201).
        backEnd.on("EXPIRE_TRIP_PASSENGER_URL", call -> {
            synchronized (state) {
                State.Tour tour = own(state, call.user, call.id());
                if (tour == null) return BackEnd.error(404, "No such trip.");
                if (Arrays.asList("new", "pending", "assigned").contains(tour.status())) {
                    tour.status("expired");
                    if (tour.driver != null) backEnd.socket.sendTo(tour.driver.id, "CGB," + tour.id);
                    return expired();
                }
                return BackEnd.success("The trip is " + tour.status() + ".");
            }
        });

        // ChargesModel: the charge for cancelling the user's running trip once a driver is on the way.
        backEnd.on("CANCELLAION_CHARGES_PASSENGER_URL", call -> {
            synchronized (state) {
                State.Tour tour = currentTour(state, call.user);
                double charge = tour == null ? 0 : cancellationCharge(state, tour);
                JsonObject answer = BackEnd.success("");
                answer.addProperty("message", charge > 0
                        ? "A cancellation charge of " + state.seed.get("currency").getAsString() + " " + money(charge)
                        + " applies. Do you want to cancel this trip?"
                        : "Do you want to cancel this trip?");
                return answer;
            }
        });

        backEnd.on("CANCEL_TRIP_PASSENGER_URL", call -> {
            synchronized (state) {
                State.Tour tour = own(state, call.user, call.id());
                if (tour == null) return BackEnd.error(404, "No such trip.");
                if (!ACTIVE.contains(tour.status()) || "started".equals(tour.status())) {
                    return BackEnd.error(400, "Sorry, this trip can no longer be cancelled.");
                }
                double charge = cancellationCharge(state, tour);
                tour.status("cancelled by passenger");
                tour.data.addProperty("charges", money(charge));
                tour.data.addProperty("total", money(charge));
                tour.data.addProperty("updatedAt", System.currentTimeMillis());
                if (tour.driver != null) backEnd.socket.sendTo(tour.driver.id, "CGB," + tour.id);
                return BackEnd.success(charge > 0 ? "Your trip has been cancelled. A cancellation charge of "
                        + state.seed.get("currency").getAsString() + " " + money(charge) + " applies."
                        : "Your trip has been cancelled.");
            }
        });

        backEnd.on("PASSENGER_LOCATION_UPDATE_URL", call -> {
            synchronized (state) {
                call.user.lat = Double.parseDouble(call.param("latitude"));
                call.user.lng = Double.parseDouble(call.param("longitude"));
            }
            return BackEnd.success("Location updated.");
        });

        // MinMaxTimeModel: the ride later window in minutes from now and the car type's fares.
        backEnd.on("MIN_MAX_TIME_URL", call -> {
            JsonObject type = carType(state, call.id());
            if (type == null) return BackEnd.error(400, "This car type is not available.");
            JsonObject window = state.seed.getAsJsonObject("rideLater");
            JsonObject answer = fare(state, type, call.user);
            answer.addProperty("minBookingTime", window.get("minMinutes").getAsInt());
            answer.addProperty("maxBookingTime", window.get("maxMinutes").getAsInt());
            answer.addProperty("currencySymbol", state.seed.get("currency").getAsString());
            answer.addProperty("walletAmount", credit(call.user));
            answer.addProperty("isCardAvailable", call.user.data.has("creditCardDetails"));
            return answer;
        });

        // Drivers.java registers the same path later, which replaces this one; its handler hands
        // users who are not drivers to advanceBookings.
        backEnd.on("ADVANCE_BOOKING_HISTORY_URL", call -> advanceBookings(state, call));

        backEnd.on("CANCEL_RIDE_LATER_PASSENGER_URL", call -> {
            synchronized (state) {
                State.Tour tour = own(state, call.user, call.id());
                if (tour == null) return BackEnd.error(404, "No such booking.");
                if (!RIDE_LATER.contains(tour.status())) return BackEnd.error(400, "Sorry, this booking can no longer be cancelled.");
                tour.status("cancelled by passenger");
                tour.data.addProperty("updatedAt", System.currentTimeMillis());
                if (tour.driver != null) backEnd.socket.sendTo(tour.driver.id, "CGB," + tour.id);
                return BackEnd.success("Your advance booking has been cancelled.");
            }
        });

        // The passenger's trips, newest first, as a TourDetailModel list; the path gives the page
        // (from 0), then its size.
        backEnd.on("USER_HISTORY_URL", call -> {
            int page = Integer.parseInt(call.rest.split("/")[0]);
            synchronized (state) {
                List<State.Tour> tours = new ArrayList<>();
                for (State.Tour t : state.tours.values()) if (booker(t) == call.user && !RIDE_LATER.contains(t.status())) tours.add(t);
                Collections.reverse(tours);
                List<State.Tour> shown = tours.subList(Math.min(page * PAGE_SIZE, tours.size()), Math.min((page + 1) * PAGE_SIZE, tours.size()));
                if (shown.isEmpty()) return BackEnd.error(404, page == 0 ? "You have no bookings yet." : "No more bookings.");
                JsonArray list = new JsonArray();
                for (State.Tour t : shown) list.add(passengerView(state, t));
                return list;
            }
        });

        // Operator history tabs: current (running and ride later), completed (ended), cancelled.
        backEnd.on("OPERATOR_HISTORY_URL", call -> {
            String[] parts = call.rest.split("/");
            String type = parts[0];
            int page = Integer.parseInt(parts[1]);
            synchronized (state) {
                List<State.Tour> tours = new ArrayList<>();
                for (State.Tour t : state.tours.values()) {
                    if (booker(t) != call.user) continue;
                    String s = t.status();
                    boolean in = type.equals("current") ? ACTIVE.contains(s) || RIDE_LATER.contains(s)
                            : type.equals("completed") ? s.equals("ended")
                            : s.startsWith("cancelled") || s.equals("expired");
                    if (in) tours.add(t);
                }
                Collections.reverse(tours);
                return tourList(state, tours.subList(Math.min(page * PAGE_SIZE, tours.size()), Math.min((page + 1) * PAGE_SIZE, tours.size())),
                        false, "No " + type + " bookings.");
            }
        });

        // TripInvoiceModel of a trip of the user's (passenger, booker or driver).
        backEnd.on("GET_TRIP_INVOICE_URL", call -> {
            synchronized (state) {
                State.Tour tour = state.tours.get(call.id());
                if (tour == null || (booker(tour) != call.user && tour.driver != call.user)) return BackEnd.error(404, "No such trip.");
                if (!tour.data.has("invoice") || !tour.data.get("invoice").getAsBoolean()) {
                    return BackEnd.error(400, "No invoice has been generated for this trip.");
                }
                return invoice(state, tour, call.user);
            }
        });

        backEnd.on("PASSENGER_RATING_URL", call -> {
            synchronized (state) {
                State.Tour tour = own(state, call.user, call.param("tripId"));
                if (tour == null) return BackEnd.error(404, "No such trip.");
                if (!"ended".equals(tour.status())) return BackEnd.error(400, "Only a finished trip can be rated.");
                // The driver's rating by the passenger (the driver's own rating of the passenger is "passengerRated").
                if (tour.data.has("driverRated") && tour.data.get("driverRated").getAsBoolean()) {
                    return BackEnd.error(400, "You have already rated this trip.");
                }
                double rate = Double.parseDouble(call.param("rate"));
                if (rate < 0.5 || rate > 5) return BackEnd.error(400, "Please rate the driver from 1 to 5.");
                tour.data.addProperty("driverRated", true);
                tour.data.addProperty("driverRatings", rate);
                tour.data.addProperty("driverComments", call.param("note") == null ? "" : call.param("note"));
                tour.data.addProperty("rating", rate);
                return BackEnd.success("Thank you for rating your trip.");
            }
        });

        // POST marks, DELETE unmarks the driver as one of the user's favourites.
        backEnd.on("MARK_DRIVER_FAV_URL", call -> {
            synchronized (state) {
                State.User driver = state.users.get(call.id());
                if (driver == null || !"6".equals(driver.role())) return BackEnd.error(404, "No such driver.");
                java.util.Set<String> mine = state.favouriteDrivers.computeIfAbsent(call.user.id, k -> new java.util.LinkedHashSet<>());
                if (call.method.equals("DELETE")) {
                    if (!mine.remove(driver.id)) return BackEnd.error(400, "This driver is not one of your favourites.");
                    return BackEnd.success("Driver removed from your favourites.");
                }
                if (!mine.add(driver.id)) return BackEnd.error(400, "This driver is already one of your favourites.");
                return BackEnd.success("Driver marked as favourite.");
            }
        });

        // FavouriteDriverModel list; the path gives the offset, then the count.
        backEnd.on("FAV_DRIVER_LIST_URL", call -> {
            int offset = Integer.parseInt(call.rest.split("/")[0]);
            JsonArray list = new JsonArray();
            synchronized (state) {
                List<String> ids = new ArrayList<>(state.favouriteDrivers.getOrDefault(call.user.id, new HashSet<>()));
                for (String id : ids.subList(Math.min(offset, ids.size()), Math.min(offset + PAGE_SIZE, ids.size()))) {
                    State.User driver = state.users.get(id);
                    JsonObject d = new JsonObject();
                    d.addProperty("driverId", driver.id);
                    for (String f : new String[]{"firstName", "lastName", "phoneNo", "photoUrl", "carColor"}) d.addProperty(f, driver.get(f));
                    d.addProperty("modelName", driver.get("modelName"));
                    d.addProperty("rating", driverRating(state, driver));
                    list.add(d);
                }
            }
            if (list.size() == 0) return BackEnd.error(404, "You have no favourite drivers.");
            return list;
        });

        // CreditModel (credit) and CreditApiModel (taxijetCredits): the wallet balance.
        backEnd.on("CREDIT_BALANCE_URL", call -> {
            double credit = credit(call.user);
            JsonObject answer = BackEnd.success("");
            answer.addProperty("credit", credit);
            answer.addProperty("taxijetCredits", money(credit));
            return answer;
        });
    }

    /**
     * TourResponseModel of the user's ride later bookings (a driver: those given to him), by pickup
     * time; the path gives the offset of the first one, then the count.
     */
    static JsonObject advanceBookings(State state, BackEnd.Call call) {
        int offset = Integer.parseInt(call.rest.split("/")[0]);
        List<State.Tour> tours = new ArrayList<>();
        synchronized (state) {
            for (State.Tour t : state.tours.values()) {
                boolean mine = "6".equals(call.user.role()) ? t.driver == call.user : booker(t) == call.user;
                if (mine && RIDE_LATER.contains(t.status())) tours.add(t);
            }
            tours.sort((a, b) -> Long.compare(a.data.get("rideLaterPickupTime").getAsLong(), b.data.get("rideLaterPickupTime").getAsLong()));
            return tourList(state, tours.subList(Math.min(offset, tours.size()), Math.min(offset + PAGE_SIZE, tours.size())),
                    "6".equals(call.user.role()), "You have no advance bookings.");
        }
    }

    private static JsonObject expired() {
        JsonObject answer = BackEnd.success("No car accepted your request.");
        answer.addProperty("statusCode", 201);
        return answer;
    }

    // ---- fares

    static JsonObject carType(State state, String carTypeId) {
        for (JsonElement e : state.seedArray("carTypes")) {
            if (e.getAsJsonObject().get("carTypeId").getAsString().equals(carTypeId)) return e.getAsJsonObject();
        }
        return null;
    }

    /** FareDetailModel of a seed car type; paymentPaid is false while the user owes for a trip. */
    static JsonObject fare(State state, JsonObject type, State.User user) {
        JsonObject f = new JsonObject();
        f.addProperty("carTypeId", type.get("carTypeId").getAsString());
        f.addProperty("carType", type.get("carType").getAsString());
        f.addProperty("initialFare", type.get("initialFare").getAsDouble());
        f.addProperty("bookingFees", 0);
        f.addProperty("perKmFare", type.get("perKmFare").getAsDouble());
        f.addProperty("perMinuteFare", type.get("perMinFare").getAsDouble());
        f.addProperty("minimumFare", type.get("initialFare").getAsDouble());
        f.addProperty("discount", 0);
        f.addProperty("freeDistance", type.get("freeKm").getAsDouble() * 1000);
        f.addProperty("cancellationCharges", type.get("cancellationCharges").getAsDouble());
        f.addProperty("waitingTime", 0);
        f.addProperty("paymentPaid", !owes(state, user));
        return f;
    }

    /** The fare of a trip of the given length with the car type: initial fare, then per km past the free distance and per minute. */
    static double fareFor(JsonObject type, double metres) {
        double km = Math.max(0, metres - type.get("freeKm").getAsDouble() * 1000) / 1000;
        double minutes = metres / Google.SPEED / 60;
        return round(type.get("initialFare").getAsDouble() + km * type.get("perKmFare").getAsDouble()
                + minutes * type.get("perMinFare").getAsDouble());
    }

    static JsonObject promo(State state, String code) {
        if (code == null || code.trim().isEmpty() || state.seed.get("promoCodes") == null) return null;
        for (JsonElement e : state.seedArray("promoCodes")) {
            if (e.getAsJsonObject().get("promoCode").getAsString().equalsIgnoreCase(code.trim())) return e.getAsJsonObject();
        }
        return null;
    }

    /** EstimateFareResponseModel for an EstimateFareRequestModel. */
    static JsonObject estimate(State state, State.User user, JsonObject body) {
        JsonObject type = carType(state, text(body, "carTypeId"));
        if (type == null) return BackEnd.error(400, "This car type is not available.");
        double metres;
        try {
            metres = State.metres(Double.parseDouble(text(body, "sLatitude")), Double.parseDouble(text(body, "sLongitude")),
                    Double.parseDouble(text(body, "dLatitude")), Double.parseDouble(text(body, "dLongitude")));
        } catch (NumberFormatException e) {
            return BackEnd.error(400, "Pickup and destination are required.");
        }
        double fare = fareFor(type, metres);
        JsonObject answer = BackEnd.success("");
        answer.addProperty("carTypeId", type.get("carTypeId").getAsString());
        answer.addProperty("currency", state.seed.get("currency").getAsString());
        answer.addProperty("distanceInMeters", Math.round(metres));
        answer.addProperty("estimateFareWithoutDiscount", fare);
        answer.addProperty("isOutStationTour", body.has("outStationTour") && body.get("outStationTour").getAsBoolean());
        answer.addProperty("isPaymentPaid", !owes(state, user));
        String code = text(body, "promoCode");
        JsonObject promo = promo(state, code);
        double discount = 0;
        if (promo != null) {
            discount = promo.get("discount").getAsDouble();
            double off = promo.get("mode").getAsInt() == 2 ? discount : fare * discount / 100;
            answer.addProperty("isPromoCodeApplied", true);
            answer.addProperty("promoCodeId", promo.get("promoCodeId").getAsString());
            answer.addProperty("mode", promo.get("mode").getAsString());
            answer.addProperty("estimateFareWithDiscount", round(Math.max(0, fare - off)));
        } else {
            answer.addProperty("isPromoCodeApplied", false);
            answer.addProperty("estimateFareWithDiscount", fare);
        }
        answer.addProperty("promoCode", code);
        answer.addProperty("discount", discount);
        return answer;
    }

    /** True while a finished card trip of the user's is unpaid (Payments' pending payment). */
    static boolean owes(State state, State.User user) {
        synchronized (state) {
            for (State.Tour t : state.tours.values()) {
                boolean card = t.data.has("card") ? t.data.get("card").getAsBoolean() : "2".equals(text(t.data, "paymentType"));
                boolean paid = t.data.has("paymentPaid") && t.data.get("paymentPaid").getAsBoolean();
                if (booker(t) == user && "ended".equals(t.status()) && card && !paid) return true;
            }
            return false;
        }
    }

    // ---- booking

    /** Now, by an operator, or later: a BookACarModel becomes a State.Tour; a trip now is offered to the nearest free driver. */
    static JsonObject book(BackEnd backEnd, State.User user, JsonObject body, boolean later) throws Exception {
        State state = backEnd.state;
        JsonObject type = carType(state, text(body, "carTypeId"));
        if (type == null) return BackEnd.error(400, "This car type is not available.");
        if (text(body, "sourceAddress").isEmpty() || text(body, "sLatitude").isEmpty()) return BackEnd.error(400, "Please select a pickup location.");
        boolean operator = booksForOthers(user);
        if (operator && (text(body, "pFirstName").isEmpty() || text(body, "pPhone").isEmpty())) {
            return BackEnd.error(400, "The passenger's name and phone number are required.");
        }
        if (owes(state, user)) return BackEnd.error(202, "Please pay for your last trip before booking another.");
        long pickupTime = 0;
        if (later) {
            if (text(body, "destinationAddress").isEmpty()) return BackEnd.error(400, "Please enter a destination.");
            try {
                pickupTime = new SimpleDateFormat("M-d-yyyy H:m:s", Locale.ENGLISH).parse(text(body, "rideLaterPickupTimeLogs")).getTime();
            } catch (Exception e) {
                return BackEnd.error(400, "Please select the pickup time.");
            }
            JsonObject window = state.seed.getAsJsonObject("rideLater");
            long now = System.currentTimeMillis();
            // A minute's grace: the app rounds the chosen time down to the minute.
            if (pickupTime < now + (window.get("minMinutes").getAsLong() - 1) * 60000 || pickupTime > now + window.get("maxMinutes").getAsLong() * 60000) {
                return BackEnd.error(400, "The pickup time is outside the booking window.");
            }
        }
        int payment = body.has("paymentType") ? body.get("paymentType").getAsInt() : 1;
        if (payment == 2 && !user.data.has("creditCardDetails")) {
            return BackEnd.error(400, "Please add a card to pay by card.");
        }
        State.Tour tour;
        synchronized (state) {
            if (!later && !operator && currentTour(state, user) != null) return BackEnd.error(400, "You already have a trip in progress.");
            // The app sends 0.0, 0.0 (or nothing) for a trip without a destination.
            String dLat = text(body, "dLatitude");
            double estimate = dLat.isEmpty() || dLat.equals("null") || Double.parseDouble(dLat) == 0 ? 0
                    : fareFor(type, State.metres(Double.parseDouble(text(body, "sLatitude")), Double.parseDouble(text(body, "sLongitude")),
                    Double.parseDouble(text(body, "dLatitude")), Double.parseDouble(text(body, "dLongitude"))));
            if (payment == 3 && credit(user) < estimate) return BackEnd.error(400, "Your wallet balance is too low for this trip.");
            JsonObject data = new JsonObject();
            data.addProperty("status", later ? "rl-new" : "new");
            data.addProperty("passengerId", user.id);
            for (String f : new String[]{"firstName", "lastName", "email", "photoUrl"}) data.addProperty(f, user.get(f));
            data.addProperty("phoneCode", user.get("phoneNoCode"));
            data.addProperty("phone", user.get("phoneNo"));
            if (operator) {
                data.addProperty("pFirstName", text(body, "pFirstName"));
                data.addProperty("pLastName", text(body, "pLastName"));
                data.addProperty("pEmail", text(body, "pEmail"));
                data.addProperty("pPhoneCode", text(body, "pPhoneCode"));
                data.addProperty("pPhone", text(body, "pPhone"));
            }
            long now = System.currentTimeMillis();
            data.addProperty("dateTime", String.valueOf(later ? pickupTime : now));
            data.addProperty("rideLaterPickupTime", pickupTime);
            data.addProperty("updatedAt", now);
            data.addProperty("sourceAddress", text(body, "sourceAddress"));
            data.addProperty("sourceLatitude", Double.parseDouble(text(body, "sLatitude")));
            data.addProperty("sourceLongitude", Double.parseDouble(text(body, "sLongitude")));
            data.addProperty("destinationAddress", text(body, "destinationAddress"));
            if (estimate > 0) {
                data.addProperty("destinationLatitude", Double.parseDouble(text(body, "dLatitude")));
                data.addProperty("destinationLongitude", Double.parseDouble(text(body, "dLongitude")));
            }
            data.addProperty("charges", money(later ? estimate : 0));
            data.addProperty("total", money(later ? estimate : 0));
            data.addProperty("estimatedFare", estimate);
            data.addProperty("paymentType", payment);
            data.addProperty("carTypeId", type.get("carTypeId").getAsString());
            data.addProperty("outStationTour", body.has("outStationTour") && body.get("outStationTour").getAsBoolean());
            data.addProperty("promoCodeId", text(body, "promoCodeId"));
            data.addProperty("rating", -1);
            data.addProperty("invoice", false);
            data.addProperty("cancelledByAdmin", false);
            tour = state.addTour(data, user);
            data.addProperty("userTourId", tour.id);
        }
        // Drivers.offer: to the nearest free driver (NGB, "assigned") or "pending"; ride later to all on duty (RLNJ).
        Drivers.offer(backEnd, tour);
        JsonObject answer = BackEnd.success(later ? "Your advance booking has been made." : "Your request has been sent to nearby drivers.");
        answer.addProperty("tourId", tour.id);
        return answer;
    }

    /** On-duty drivers of the car type near the point, with rides left and not on a running trip, nearest first. */
    static List<State.User> freeDrivers(State state, String carTypeId, double lat, double lng) {
        List<State.User> drivers = new ArrayList<>();
        synchronized (state) {
            for (State.User u : state.users.values()) {
                if (!"6".equals(u.role()) || !u.onDuty || (u.lat == 0 && u.lng == 0) || Drivers.rides(u) <= 0) continue;
                if (carTypeId != null && !carTypeId.equals(u.get("carTypeId"))) continue;
                if (State.metres(lat, lng, u.lat, u.lng) > NEARBY_METRES) continue;
                boolean busy = false;
                for (State.Tour t : state.tours.values()) if (t.driver == u && ACTIVE.contains(t.status())) busy = true;
                if (!busy) drivers.add(u);
            }
        }
        drivers.sort((a, b) -> Double.compare(State.metres(lat, lng, a.lat, a.lng), State.metres(lat, lng, b.lat, b.lng)));
        return drivers;
    }

    // ---- trips as the passenger sees them

    /** An operator or a business owner, who books trips for others. */
    static boolean booksForOthers(State.User user) {
        return "operator".equalsIgnoreCase(user.role()) || "business owner".equalsIgnoreCase(user.role());
    }

    /** Who booked the trip: the passenger, or the operator who booked it for someone. */
    static State.User booker(State.Tour tour) {
        return tour.passenger;
    }

    static State.Tour own(State state, State.User user, String tourId) {
        State.Tour tour = tourId == null ? null : state.tours.get(tourId);
        return tour != null && booker(tour) == user ? tour : null;
    }

    /** The user's latest running trip (not a ride later booking), or null. */
    static State.Tour currentTour(State state, State.User user) {
        State.Tour found = null;
        for (State.Tour t : state.tours.values()) if (booker(t) == user && ACTIVE.contains(t.status())) found = t;
        return found;
    }

    static double cancellationCharge(State state, State.Tour tour) {
        boolean driverOnWay = Arrays.asList("accepted", "arrived & waiting").contains(tour.status());
        return driverOnWay ? carType(state, tour.data.get("carTypeId").getAsString()).get("cancellationCharges").getAsDouble() : 0;
    }

    /** TourDetailModel as the passenger's lists read it: name, phone and photo are the driver's, with the car. */
    static JsonObject passengerView(State state, State.Tour tour) {
        JsonObject v = tour.data.deepCopy();
        for (String f : new String[]{"firstName", "lastName", "email", "phoneCode", "phone", "photoUrl"}) v.remove(f);
        State.User d = tour.driver;
        if (d != null) {
            for (String f : new String[]{"firstName", "lastName", "email", "photoUrl", "carColor"}) v.addProperty(f, d.get(f));
            v.addProperty("phoneCode", d.get("phoneNoCode"));
            v.addProperty("phone", d.get("phoneNo"));
            v.addProperty("make", d.get("make"));
            v.addProperty("modelName", d.get("modelName"));
            v.addProperty("carPlateNo", d.get("plateNumber"));
        }
        return v;
    }

    /** The running trip's status with its driver and car: BookingStatusResponseModel and DriverLocationModel together. */
    static JsonObject status(State state, State.Tour tour) {
        JsonObject s = new JsonObject();
        s.addProperty("tourId", tour.id);
        s.addProperty("status", tour.status());
        s.addProperty("carTypeId", tour.data.get("carTypeId").getAsString());
        s.addProperty("cancelledByAdmin", tour.data.has("cancelledByAdmin") && tour.data.get("cancelledByAdmin").getAsBoolean());
        s.addProperty("slatitude", tour.data.get("sourceLatitude").getAsDouble());
        s.addProperty("slongitude", tour.data.get("sourceLongitude").getAsDouble());
        State.User d = tour.driver;
        boolean assigned = d != null && !Arrays.asList("new", "pending").contains(tour.status());
        s.addProperty("latitude", assigned ? d.lat : -1);
        s.addProperty("longitude", assigned ? d.lng : -1);
        if (assigned) {
            s.addProperty("fullName", d.get("firstName") + " " + d.get("lastName"));
            s.addProperty("photoUrl", d.get("photoUrl"));
            s.addProperty("driverNumber", d.get("phoneNoCode") + d.get("phoneNo"));
            s.addProperty("rating", String.valueOf(driverRating(state, d)));
            s.addProperty("modelName", d.get("modelName"));
            s.addProperty("carColor", d.get("carColor") == null ? "" : d.get("carColor"));
            s.addProperty("carPlateNo", d.get("plateNumber"));
        }
        return s;
    }

    /**
     * Tells the trip's booker its status over the websocket ("PCB," + the status JSON), as the
     * back-end does after each step of the driver's (accepted, arrived & waiting, started, ended,
     * cancelled by driver, passenger unavailable); false when the booker's app is not connected.
     */
    static boolean tripStatus(BackEnd backEnd, State.Tour tour) {
        if (tour.passenger == null) return false;
        JsonObject status;
        synchronized (backEnd.state) {
            status = status(backEnd.state, tour);
        }
        return backEnd.socket.sendTo(tour.passenger.id, "PCB," + status);
    }

    /** Average of the ratings passengers gave the driver's trips, 0 when none. */
    static double driverRating(State state, State.User driver) {
        double sum = 0;
        int n = 0;
        for (State.Tour t : state.tours.values()) {
            if (t.driver == driver && t.data.has("driverRatings")) {
                sum += t.data.get("driverRatings").getAsDouble();
                n++;
            }
        }
        return n == 0 ? 0 : round(sum / n);
    }

    static JsonObject tourList(State state, List<State.Tour> tours, boolean forDriver, String none) {
        if (tours.isEmpty()) return BackEnd.error(404, none);
        JsonArray list = new JsonArray();
        for (State.Tour t : tours) list.add(forDriver ? t.data.deepCopy() : passengerView(state, t));
        JsonObject answer = BackEnd.success("");
        answer.addProperty("afterTime", String.valueOf(System.currentTimeMillis()));
        answer.add("tourList", list);
        return answer;
    }

    /**
     * TripInvoiceModel: the tour's invoice fields (set when the trip ended) with the other party:
     * the driver for the passenger or booker, the passenger for the driver.
     */
    static JsonObject invoice(State state, State.Tour tour, State.User caller) {
        JsonObject inv = tour.data.deepCopy();
        State.User d = tour.driver, p = booker(tour);
        State.User other = caller == d ? p : d;
        if (d != null) {
            inv.addProperty("driverId", d.id);
            inv.addProperty("dPhotoUrl", d.get("photoUrl"));
            inv.addProperty("favouriteDriver", p != null && state.favouriteDrivers.getOrDefault(p.id, new HashSet<>()).contains(d.id));
        }
        if (other != null) {
            inv.addProperty("firstName", other.get("firstName"));
            inv.addProperty("lastName", other.get("lastName"));
            inv.addProperty("phoneNo", other.get("phoneNoCode") + other.get("phoneNo"));
            inv.addProperty("photoUrl", other.get("photoUrl"));
        }
        if (p != null) {
            inv.addProperty("pFirstName", p.get("firstName"));
            inv.addProperty("pLastName", p.get("lastName"));
            inv.addProperty("pPhotoUrl", p.get("photoUrl"));
        }
        inv.addProperty("dateTime", Long.parseLong(tour.data.get("dateTime").getAsString()));
        for (String f : new String[]{"passengerRated", "driverRated", "paymentPaid"}) {
            if (!inv.has(f)) inv.addProperty(f, false);
        }
        return inv;
    }

    // ---- small helpers

    /** The wallet balance (Payments keeps it in the user's "credit"). */
    static double credit(State.User user) {
        JsonElement credit = user.data.get("credit");
        return credit == null || credit.isJsonNull() ? 0 : credit.getAsDouble();
    }

    static String text(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? "" : e.getAsString().trim();
    }

    static double round(double value) {
        return Math.round(value * 100) / 100.0;
    }

    static String money(double value) {
        return String.format(Locale.US, "%.2f", value);
    }
}
