// Stand-in back-end: endpoints for driver duty, jobs, trips, dashboard, history, manual booking and ride recharges.
package com.melvolor.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public final class Drivers {

    /** Seconds a driver has to answer a new job (TourDetailModel.jobExpireTime). */
    static final int JOB_EXPIRE_SECONDS = 30;
    /** Statuses of a driver's current job (TourDetailModel.isValidDriverTrip). */
    static final String[] CURRENT = {"assigned", "accepted", "arrived & waiting", "started"};
    /** Outstation trips: shortest and longest one-way distance, metres. */
    static final double OUTSTATION_MIN = 50000, OUTSTATION_MAX = 300000;

    private Drivers() {
    }

    static void register(BackEnd backEnd) {
        State state = backEnd.state;
        backEnd.on("DRIVER_DUTY_STATUS", call -> {
            boolean onDuty = "true".equals(call.id());
            synchronized (state) {
                if (!onDuty && current(state, call.user) != null && "started".equals(current(state, call.user).status())) {
                    return BackEnd.error(400, "Please end the running trip before going offline.");
                }
                call.user.onDuty = onDuty;
            }
            return BackEnd.success(onDuty ? "You are now online and can receive jobs." : "You are now offline.");
        });

        backEnd.on("DRIVER_CAR_TYPE", call -> {
            JsonObject o = new JsonObject();
            o.addProperty("carTypeId", call.user.get("carTypeId"));
            return o;
        });
        backEnd.on("DRIVER_CAR_FARE_URL", call -> fare(state, call.user.get("carTypeId")));

        backEnd.on("CURRENT_JOBS_URL", call -> {
            synchronized (state) {
                State.Tour tour = current(state, call.user);
                if (tour == null) {
                    JsonObject o = BackEnd.error(400, "No current job.");
                    o.addProperty("availableRides", rides(call.user));
                    return o;
                }
                JsonObject o = driverView(tour);
                for (Map.Entry<String, JsonElement> e : fare(state, carType(tour)).entrySet()) {
                    if (!o.has(e.getKey())) o.add(e.getKey(), e.getValue());
                }
                o.addProperty("availableRides", rides(call.user));
                return o;
            }
        });

        backEnd.on("ACCEPT_TOUR_URL", call -> {
            synchronized (state) {
                State.Tour tour = own(state, call);
                if (tour == null || !"assigned".equals(tour.status())) {
                    return BackEnd.error(400, "This trip is no longer available.");
                }
                if (rides(call.user) <= 0) return BackEnd.error(400, "You have no rides left. Please recharge.");
                tour.status("accepted");
                tour.data.addProperty("acceptedAt", System.currentTimeMillis());
                Passengers.tripStatus(backEnd, tour);
                JsonObject o = fare(state, carType(tour));
                o.addProperty("tourId", tour.id);
                return o;
            }
        });
        backEnd.on("ACKNOWLEDGE_TOUR_URL", call -> {
            synchronized (state) {
                State.Tour tour = own(state, call);
                if (tour == null || !"accepted".equals(tour.status())) return BackEnd.error(400, "No active trip found.");
                tour.data.addProperty("acknowledged", true);
                return BackEnd.success("Trip acknowledged.");
            }
        });
        backEnd.on("WAITING_TOUR_URL", call -> {
            synchronized (state) {
                State.Tour tour = own(state, call);
                if (tour == null || !"accepted".equals(tour.status())) return BackEnd.error(400, "No accepted trip found.");
                tour.status("arrived & waiting");
                tour.data.addProperty("arrivedAt", System.currentTimeMillis());
                Passengers.tripStatus(backEnd, tour);
                JsonObject o = fare(state, carType(tour));
                o.addProperty("tourId", tour.id);
                return o;
            }
        });
        backEnd.on("START_TOUR_URL", call -> {
            synchronized (state) {
                State.Tour tour = own(state, call);
                if (tour == null || !("arrived & waiting".equals(tour.status()) || "accepted".equals(tour.status()))) {
                    return BackEnd.error(400, "This trip cannot be started.");
                }
                tour.status("started");
                tour.data.addProperty("startTime", System.currentTimeMillis());
                tour.data.addProperty("updatedAt", System.currentTimeMillis());
                tour.track.clear();
                Passengers.tripStatus(backEnd, tour);
                return BackEnd.success("Trip started.");
            }
        });

        BackEnd.Endpoint cancel = call -> {
            State.Tour reoffer = null;
            JsonObject answer;
            synchronized (state) {
                State.Tour tour = own(state, call);
                if (tour == null) return BackEnd.error(400, "This trip is no longer available.");
                String status = tour.status();
                if ("assigned".equals(status)) {
                    // Refused or let expire: the job goes to another driver.
                    rejectedBy(state, tour).add(call.user.id);
                    tour.driver = null;
                    tour.data.remove("driverId");
                    tour.status("pending");
                    reoffer = tour;
                    answer = BackEnd.success("Trip rejected.");
                } else if ("accepted".equals(status) || "arrived & waiting".equals(status)) {
                    tour.status("cancelled by driver");
                    tour.data.addProperty("dateTime", String.valueOf(System.currentTimeMillis()));
                    Passengers.tripStatus(backEnd, tour);
                    answer = BackEnd.success("Trip cancelled.");
                } else {
                    return BackEnd.error(400, "A trip that is " + status + " cannot be cancelled.");
                }
            }
            if (reoffer != null) offer(backEnd, reoffer);
            return answer;
        };
        backEnd.on("CANCEL_TOUR_URL", cancel);
        backEnd.on("CANCEL_TRIP_DRIVER_URL", cancel);

        backEnd.on("PASSENGER_UNAVAILABLE_URL", call -> {
            synchronized (state) {
                State.Tour tour = own(state, call);
                if (tour == null || !("arrived & waiting".equals(tour.status()) || "accepted".equals(tour.status()))) {
                    return BackEnd.error(400, "The passenger can only be reported absent at the pickup.");
                }
                double fine = num(fare(state, carType(tour)), "cancellationCharges");
                tour.status("passenger unavailable");
                tour.data.addProperty("invoice", true);
                tour.data.addProperty("fine", fine);
                tour.data.addProperty("total", money(fine));
                tour.data.addProperty("charges", money(fine));
                tour.data.addProperty("dateTime", String.valueOf(System.currentTimeMillis()));
                Passengers.tripStatus(backEnd, tour);
                return BackEnd.success("Passenger marked unavailable. Cancellation charges of "
                        + state.seed.get("currency").getAsString() + " " + money(fine) + " apply.");
            }
        });

        backEnd.on("END_TOUR_URL", call -> endTrip(backEnd, call));

        backEnd.on("DRIVER_RATING_URL", call -> {
            synchronized (state) {
                State.Tour tour = state.tours.get(call.param("tripId"));
                if (tour == null || tour.driver != call.user) return BackEnd.error(400, "No such trip.");
                if (tour.data.has("passengerRated") && tour.data.get("passengerRated").getAsBoolean()) {
                    return BackEnd.error(400, "You have already rated this passenger.");
                }
                float rate = Float.parseFloat(call.param("rate"));
                if (rate < 0.5 || rate > 5) return BackEnd.error(400, "Please give a rating of 1 to 5 stars.");
                tour.data.addProperty("passengerRated", true);
                tour.data.addProperty("passengerRatings", rate);
                tour.data.addProperty("passengerComments", call.param("note") == null ? "" : call.param("note"));
                if (tour.passenger != null) {
                    int count = tour.passenger.data.has("ratingCount") ? tour.passenger.data.get("ratingCount").getAsInt() : 0;
                    double average = tour.passenger.data.has("rating") ? tour.passenger.data.get("rating").getAsDouble() : 0;
                    tour.passenger.data.addProperty("rating", (average * count + rate) / (count + 1));
                    tour.passenger.data.addProperty("ratingCount", count + 1);
                }
                return BackEnd.success("Thank you for rating the passenger.");
            }
        });

        backEnd.on("DASHBOARD_SUMMARY_URL", call -> dashboard(state, call));

        backEnd.on("USER_DRIVER_HISTORY_URL", call -> {
            int page = firstNumber(call);
            List<JsonObject> rows = new ArrayList<>();
            synchronized (state) {
                for (State.Tour t : state.tours.values()) {
                    if (t.driver == call.user && !t.status().startsWith("rl-")) {
                        rows.add(driverView(t));
                    }
                }
            }
            rows.sort(Comparator.comparingLong((JsonObject o) -> Long.parseLong(o.get("dateTime").getAsString())).reversed());
            return tourList(rows, page * 10);
        });

        backEnd.on("ADVANCE_BOOKING_HISTORY_URL", call -> {
            if (!"6".equals(call.user.role())) return Passengers.advanceBookings(state, call);
            // The app sends the number of jobs it already lists.
            int start = firstNumber(call);
            List<JsonObject> rows = new ArrayList<>();
            synchronized (state) {
                for (State.Tour t : state.tours.values()) {
                    if (laterFor(state, t, call.user)) rows.add(driverView(t));
                }
            }
            rows.sort(Comparator.comparingLong(o -> o.has("rideLaterPickupTime") ? o.get("rideLaterPickupTime").getAsLong() : 0));
            return tourList(rows, start);
        });
        backEnd.on("ACCEPT_RIDE_LATER_DRIVER_URL", call -> {
            synchronized (state) {
                State.Tour tour = state.tours.get(call.id());
                if (tour == null || !laterFor(state, tour, call.user)) {
                    return BackEnd.error(400, "This trip has been taken by another driver.");
                }
                tour.driver = call.user;
                tour.data.addProperty("driverId", call.user.id);
                tour.status("rl-accepted");
                return BackEnd.success("Trip accepted. Be at the pickup on time.");
            }
        });
        backEnd.on("CANCEL_RIDE_LATER_DRIVER_URL", call -> {
            synchronized (state) {
                State.Tour tour = state.tours.get(call.id());
                if (tour == null || !laterFor(state, tour, call.user)) return BackEnd.error(400, "This trip is no longer available.");
                rejectedBy(state, tour).add(call.user.id);
                boolean accepted = tour.driver == call.user;
                if (accepted) {
                    tour.driver = null;
                    tour.data.remove("driverId");
                    tour.status("rl-new");
                }
                return BackEnd.success(accepted ? "Trip cancelled." : "Trip rejected.");
            }
        });

        backEnd.on("MANUAL_BOOKING_URL", call -> {
            JsonObject b = call.body;
            synchronized (state) {
                if (!call.user.onDuty) return BackEnd.error(400, "Please go online to book a trip.");
                if (rides(call.user) <= 0) return BackEnd.error(400, "You have no rides left. Please recharge.");
                if (current(state, call.user) != null) return BackEnd.error(400, "Please finish your current trip first.");
                JsonObject data = new JsonObject();
                for (String f : new String[]{"sourceAddress", "destinationAddress", "charges", "pFirstName", "pLastName", "pEmail", "pPhoneCode", "pPhone"}) {
                    data.addProperty(f, text(b, f));
                }
                data.addProperty("sourceLatitude", Double.parseDouble(text(b, "sLatitude")));
                data.addProperty("sourceLongitude", Double.parseDouble(text(b, "sLongitude")));
                data.addProperty("destinationLatitude", parse(text(b, "dLatitude")));
                data.addProperty("destinationLongitude", parse(text(b, "dLongitude")));
                data.addProperty("carTypeId", call.user.get("carTypeId"));
                data.addProperty("paymentType", b.has("paymentType") ? b.get("paymentType").getAsInt() : 1);
                data.addProperty("outStationTour", b.has("outStationTour") && b.get("outStationTour").getAsBoolean());
                data.addProperty("manualBooking", true);
                data.addProperty("status", "arrived & waiting");
                data.addProperty("dateTime", String.valueOf(System.currentTimeMillis()));
                State.Tour tour = state.addTour(data, null);
                tour.data.addProperty("userTourId", tour.id);
                tour.driver = call.user;
                tour.data.addProperty("driverId", call.user.id);
                state.sms(text(b, "pPhoneCode") + text(b, "pPhone"), "Your trip " + tour.id + " with " + call.user.get("firstName")
                        + " (" + call.user.get("plateNumber") + ") is booked.");
                JsonObject o = BackEnd.success("Booking confirmed. Trip id " + tour.id + ".");
                o.addProperty("tourId", tour.id);
                return o;
            }
        });

        // Ride recharges
        backEnd.on("GET_VOUCHER_DETAILS_URL", call -> rechargeModel(state, call.user));
        backEnd.on("VOUCHER_HISTORY_URL", call -> {
            int offset = Integer.parseInt(call.query.getOrDefault("offset", "0"));
            int length = Integer.parseInt(call.query.getOrDefault("length", "10"));
            String status = call.query.getOrDefault("status", "");
            JsonArray list = new JsonArray();
            synchronized (state) {
                List<JsonObject> mine = new ArrayList<>();
                for (int i = state.rechargeLogs.size() - 1; i >= 0; i--) {
                    JsonObject log = state.rechargeLogs.get(i);
                    if (log.get("driverId").getAsString().equals(call.user.id)
                            && (status.isEmpty() || status.equalsIgnoreCase(log.get("orderStatus").getAsString()))) {
                        mine.add(log);
                    }
                }
                for (int i = offset; i < Math.min(mine.size(), offset + length); i++) list.add(mine.get(i));
            }
            JsonObject o = new JsonObject();
            o.add("driverRechargeLogsList", list);
            o.addProperty("perRideFare", ridePrice(state));
            return o;
        });
        backEnd.on("VOUCHER_REQUEST_CODE_URL", call -> {
            int rides;
            try {
                rides = Integer.parseInt(call.param("requestedNoOfRides").trim());
            } catch (Exception e) {
                return BackEnd.error(400, "Please enter the number of rides.");
            }
            if (rides <= 0) return BackEnd.error(400, "Please enter the number of rides.");
            String code;
            synchronized (state) {
                code = "RC" + (100000 + new Random().nextInt(900000));
                state.voucherCodes.put(code, call.user.id + ":" + rides);
                state.sms(call.user.get("phoneNoCode") + call.user.get("phoneNo"), "Your recharge code for " + rides + " rides is "
                        + code + ". Pay " + state.seed.get("currency").getAsString() + " " + money(rides * ridePrice(state)) + " at the office to use it.");
            }
            return BackEnd.success("Your request for " + rides + " rides has been sent. The recharge code will reach you by SMS.");
        });
        backEnd.on("VOUCHER_REDEEM_URL", call -> {
            String code = call.param("voucherCode") == null ? "" : call.param("voucherCode").trim().toUpperCase();
            synchronized (state) {
                String owner = state.voucherCodes.get(code);
                if (owner == null || !owner.startsWith(call.user.id + ":")) return BackEnd.error(400, "Invalid recharge code.");
                state.voucherCodes.remove(code);
                int rides = Integer.parseInt(owner.substring(owner.indexOf(':') + 1));
                addRides(state, call.user, rides, "VOUCHER", code);
                return rechargeModel(state, call.user);
            }
        });

        // Trip GPS logs (multipart upload, kept per tour; download by file name)
        backEnd.on("CSV_UPLOAD_URL", call -> {
            String[] file = multipartFile(call.raw, "fileName");
            if (file == null || !file[0].endsWith(".csv")) return BackEnd.error(400, "No CSV file.");
            String tourId = file[0].substring(0, file[0].length() - 4);
            synchronized (state) {
                State.Tour tour = state.tours.get(tourId);
                if (tour == null || tour.driver != call.user) return BackEnd.error(400, "No such trip.");
                state.tripCsv.put(tourId, file[1].getBytes(StandardCharsets.ISO_8859_1));
            }
            return BackEnd.success("File uploaded.");
        });
        // Fetched like a static file, without the session header; a trip with no log yet has an empty one.
        backEnd.onOpen("CSV_DOWNLOAD_URL", call -> {
            byte[] csv = state.tripCsv.get(call.id());
            return csv == null ? "" : new String(csv, StandardCharsets.UTF_8);
        });
    }

    /**
     * Offers a booked tour to drivers: a ride-later tour is announced (RLNJ) to every on-duty driver,
     * a tour for now goes to the nearest free on-duty driver of its car type (NGB with the tour), or
     * waits as "pending" when there is none.
     */
    public static void offer(BackEnd backEnd, State.Tour tour) {
        State state = backEnd.state;
        String message;
        List<String> to = new ArrayList<>();
        synchronized (state) {
            long pickup = tour.data.has("rideLaterPickupTime") ? tour.data.get("rideLaterPickupTime").getAsLong() : 0;
            if (pickup > 0 || tour.status().startsWith("rl-")) {
                tour.status("rl-new");
                for (State.User u : state.users.values()) if ("6".equals(u.role()) && u.onDuty) to.add(u.id);
                message = "RLNJ";
            } else {
                State.User best = null;
                double bestDistance = Double.MAX_VALUE;
                double lat = num(tour.data, "sourceLatitude"), lng = num(tour.data, "sourceLongitude");
                for (State.User u : state.users.values()) {
                    if (!"6".equals(u.role()) || !u.onDuty || current(state, u) != null || rides(u) <= 0
                            || rejectedBy(state, tour).contains(u.id)) continue;
                    if (tour.data.has("carTypeId") && !tour.data.get("carTypeId").isJsonNull()
                            && !tour.data.get("carTypeId").getAsString().equals(u.get("carTypeId"))) continue;
                    double d = u.lat == 0 && u.lng == 0 ? Double.MAX_VALUE / 2 : State.metres(lat, lng, u.lat, u.lng);
                    if (d < bestDistance) {
                        best = u;
                        bestDistance = d;
                    }
                }
                if (best == null) {
                    tour.status("pending");
                    return;
                }
                tour.driver = best;
                tour.data.addProperty("driverId", best.id);
                tour.data.addProperty("jobExpireTime", JOB_EXPIRE_SECONDS);
                tour.data.addProperty("assignedAt", System.currentTimeMillis());
                tour.status("assigned");
                if (!tour.data.has("dateTime")) tour.data.addProperty("dateTime", String.valueOf(System.currentTimeMillis()));
                if (!tour.data.has("userTourId")) tour.data.addProperty("userTourId", tour.id);
                to.add(best.id);
                message = "NGB," + driverView(tour);
            }
        }
        for (String id : to) backEnd.socket.sendTo(id, message);
    }

    /** The tour as its driver sees it: the passenger (or the manual booking's p-fields) as the other party. */
    static JsonObject driverView(State.Tour tour) {
        JsonObject o = tour.data.deepCopy();
        o.addProperty("tourId", tour.id);
        if (!o.has("userTourId")) o.addProperty("userTourId", tour.id);
        if (!o.has("dateTime")) o.addProperty("dateTime", String.valueOf(System.currentTimeMillis()));
        if (tour.passenger != null) {
            JsonObject p = tour.passenger.data;
            for (String[] f : new String[][]{{"firstName", "firstName"}, {"lastName", "lastName"}, {"email", "email"},
                    {"phoneNoCode", "phoneCode"}, {"phoneNo", "phone"}, {"photoUrl", "photoUrl"}, {"rating", "rating"}}) {
                if (p.has(f[0])) o.add(f[1], p.get(f[0]));
                else o.remove(f[1]);
            }
            o.addProperty("passengerId", tour.passenger.id);
        } else {
            o.addProperty("firstName", text(o, "pFirstName"));
            o.addProperty("lastName", text(o, "pLastName"));
            o.addProperty("email", text(o, "pEmail"));
            o.addProperty("phoneCode", text(o, "pPhoneCode"));
            o.addProperty("phone", text(o, "pPhone"));
        }
        if (tour.driver != null) o.addProperty("driverId", tour.driver.id);
        return o;
    }

    /** Fares of a car type, as FareDetailModel reads them (distances in metres). */
    static JsonObject fare(State state, String carTypeId) {
        for (JsonElement e : state.seedArray("carTypes")) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("carTypeId").getAsString().equals(carTypeId)) {
                JsonObject o = new JsonObject();
                o.addProperty("carTypeId", carTypeId);
                o.addProperty("initialFare", c.get("initialFare").getAsDouble());
                o.addProperty("bookingFees", 0);
                o.addProperty("perKmFare", c.get("perKmFare").getAsDouble());
                o.addProperty("perMinuteFare", c.get("perMinFare").getAsDouble());
                o.addProperty("waitingPerMin", c.get("waitingPerMin").getAsDouble());
                o.addProperty("minimumFare", c.get("initialFare").getAsDouble());
                o.addProperty("freeDistance", c.get("freeKm").getAsDouble() * 1000);
                o.addProperty("cancellationCharges", c.get("cancellationCharges").getAsDouble());
                o.addProperty("outstationMinDistance", OUTSTATION_MIN);
                o.addProperty("outstationMaxDistance", OUTSTATION_MAX);
                return o;
            }
        }
        throw new IllegalArgumentException("No car type " + carTypeId);
    }

    /**
     * Ends a started trip: the fare is the car type's initial fare, plus the distance beyond the free
     * kilometres at the per-km fare, plus the waiting minutes at the waiting fare (the distance is the
     * one the app sends, else the track the socket's GPS messages laid down). Cash trips answer 201
     * (collect cash); card trips 200 when the card was charged (tour id in state.paidOrders), else
     * 400 (collect cash). A second call with cashReceived marks the cash as collected.
     */
    static Object endTrip(BackEnd backEnd, BackEnd.Call call) {
        State state = backEnd.state;
        JsonObject b = call.body;
        synchronized (state) {
            State.Tour tour = state.tours.get(text(b, "tourId"));
            if (tour == null || tour.driver != call.user) return BackEnd.error(400, "No such trip.");
            JsonObject d = tour.data;
            if ("ended".equals(tour.status())) {
                if (!b.has("cashReceived") || !b.get("cashReceived").getAsBoolean()) return BackEnd.error(400, "This trip has already ended.");
                d.addProperty("cashNotReceived", false);
                d.addProperty("paymentPaid", true);
                return endAnswer(state, tour, 200, "Cash collected. Thank you.");
            }
            if (!"started".equals(tour.status())) return BackEnd.error(400, "This trip has not started.");
            double distance = parse(text(b, "distance"));
            if (distance <= 0) {
                for (int i = 0; i + 1 < tour.track.size(); i++) {
                    double[] p = tour.track.get(i), q = tour.track.get(i + 1);
                    distance += State.metres(p[0], p[1], q[0], q[1]);
                }
            }
            long waiting = b.has("waitingTime") ? b.get("waitingTime").getAsLong() : 0;
            JsonObject fare = fare(state, carType(tour));
            double distanceFare = Math.max(0, distance - num(fare, "freeDistance")) / 1000 * num(fare, "perKmFare");
            double waitingFare = waiting / 60000.0 * num(fare, "waitingPerMin");
            double total = round(Math.max(num(fare, "minimumFare"), num(fare, "initialFare") + distanceFare + waitingFare));
            long now = System.currentTimeMillis();
            long start = d.has("startTime") ? d.get("startTime").getAsLong() : now;
            d.addProperty("invoice", true);
            d.addProperty("distance", String.valueOf(round(distance)));
            d.addProperty("waitingTime", waiting);
            d.addProperty("duration", now - start);
            d.addProperty("endTime", now);
            // The invoice (Passengers' GET_TRIP_INVOICE_URL) is read from these fields.
            d.addProperty("initialFare", num(fare, "initialFare"));
            d.addProperty("perMinuteFare", num(fare, "perMinuteFare"));
            d.addProperty("minimumFare", num(fare, "minimumFare"));
            d.addProperty("freeDistance", String.valueOf(num(fare, "freeDistance")));
            d.addProperty("driverAmount", total);
            d.addProperty("totalTaxAmount", 0.0);
            d.addProperty("distanceFare", round(distanceFare));
            d.addProperty("timeFare", round(waitingFare));
            d.addProperty("subTotal", total);
            d.addProperty("total", money(total));
            d.addProperty("charges", money(total));
            d.addProperty("finalAmountCollected", total);
            boolean card = d.has("paymentType") && d.get("paymentType").getAsInt() == 2;
            boolean paid = card && state.paidOrders.contains(tour.id);
            d.addProperty("card", card);
            d.addProperty("paymentPaid", paid);
            d.addProperty("cashNotReceived", !paid);
            // One ride of the driver's balance is used by every completed trip.
            call.user.data.addProperty("noOfRides", Math.max(0, rides(call.user) - 1));
            tour.status("ended");
            Passengers.tripStatus(backEnd, tour);
            if (paid) return endAnswer(state, tour, 200, "Trip ended. The fare was paid by card.");
            return endAnswer(state, tour, card ? 400 : 201, card ? "The card payment failed. Please collect cash." : "Trip ended. Please collect cash.");
        }
    }

    private static JsonObject endAnswer(State state, State.Tour tour, int paymentStatusCode, String message) {
        JsonObject o = BackEnd.success(message);
        double total = num(tour.data, "subTotal");
        o.addProperty("message", message);
        o.addProperty("paymentStatusCode", paymentStatusCode);
        o.addProperty("total", total);
        o.addProperty("invoiceTotal", total);
        o.addProperty("finalAmountCollected", paymentStatusCode == 200 ? 0 : total);
        o.addProperty("promoCodeDiscount", 0);
        o.addProperty("remainingPromoDiscount", 0);
        o.addProperty("usedCredits", 0);
        o.addProperty("totalTaxAmount", 0.0);
        o.addProperty("phoneBookingCharges", 0.0);
        o.addProperty("availableRides", tour.driver == null ? 0 : rides(tour.driver));
        return o;
    }

    /** Trips, average rating and earnings of the driver's ended trips by day, week or month of a year. */
    private static Object dashboard(State state, BackEnd.Call call) {
        int offset = Integer.parseInt(call.query.getOrDefault("offset", "0"));
        int length = Integer.parseInt(call.query.getOrDefault("length", "10"));
        String type = call.query.getOrDefault("summaryType", "DAY");
        int year = Integer.parseInt(call.query.getOrDefault("year", String.valueOf(Calendar.getInstance().get(Calendar.YEAR))));
        Map<Long, double[]> periods = new LinkedHashMap<>();
        synchronized (state) {
            for (State.Tour t : state.tours.values()) {
                if (t.driver != call.user || !"ended".equals(t.status())) continue;
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(Long.parseLong(text(t.data, "dateTime")));
                if (c.get(Calendar.YEAR) != year) continue;
                c.set(Calendar.HOUR_OF_DAY, 0);
                c.set(Calendar.MINUTE, 0);
                c.set(Calendar.SECOND, 0);
                c.set(Calendar.MILLISECOND, 0);
                if (type.equals("WEEK")) c.set(Calendar.DAY_OF_WEEK, c.getFirstDayOfWeek());
                if (type.equals("MONTH")) c.set(Calendar.DAY_OF_MONTH, 1);
                double[] p = periods.computeIfAbsent(c.getTimeInMillis(), k -> new double[4]);
                p[0]++;
                p[1] += parse(text(t.data, "total"));
                if (t.data.has("driverRatings")) {
                    p[2] += t.data.get("driverRatings").getAsDouble();
                    p[3]++;
                }
            }
        }
        List<Long> dates = new ArrayList<>(periods.keySet());
        dates.sort(Comparator.reverseOrder());
        JsonArray list = new JsonArray();
        for (int i = offset; i < Math.min(dates.size(), offset + length); i++) {
            double[] p = periods.get(dates.get(i));
            JsonObject row = new JsonObject();
            row.addProperty("date", dates.get(i));
            row.addProperty("tripCount", (int) p[0]);
            row.addProperty("avgRating", p[3] == 0 ? 0 : p[2] / p[3]);
            row.addProperty("totalEarning", round(p[1]));
            list.add(row);
        }
        JsonObject o = new JsonObject();
        o.add("summaryList", list);
        return o;
    }

    // ---- helpers ----

    /** The number that starts the path after the endpoint, e.g. 2 from "2/10.json". */
    private static int firstNumber(BackEnd.Call call) {
        return Integer.parseInt(call.rest.replaceFirst("^/", "").split("[/.]")[0]);
    }

    /** The driver's current job, or null. */
    public static State.Tour current(State state, State.User driver) {
        for (State.Tour t : state.tours.values()) {
            if (t.driver == driver) for (String s : CURRENT) if (s.equals(t.status())) return t;
        }
        return null;
    }

    /** The tour named in the path when it is the caller's. */
    private static State.Tour own(State state, BackEnd.Call call) {
        State.Tour tour = state.tours.get(call.id());
        return tour != null && tour.driver == call.user ? tour : null;
    }

    /** A ride-later job the driver may see: open to all, or given to this driver. */
    private static boolean laterFor(State state, State.Tour t, State.User driver) {
        String s = t.status();
        if (!s.startsWith("rl-")) return false;
        if (t.driver == null) return "rl-new".equals(s) && !rejectedBy(state, t).contains(driver.id);
        return t.driver == driver;
    }

    private static JsonObject tourList(List<JsonObject> rows, int start) {
        JsonArray list = new JsonArray();
        for (int i = start; i < Math.min(rows.size(), start + 10); i++) list.add(rows.get(i));
        JsonObject o = new JsonObject();
        o.addProperty("afterTime", String.valueOf(System.currentTimeMillis()));
        o.add("tourList", list);
        return o;
    }

    private static List<String> rejectedBy(State state, State.Tour tour) {
        return state.rejectedBy.computeIfAbsent(tour.id, k -> new ArrayList<>());
    }

    private static String carType(State.Tour tour) {
        if (tour.data.has("carTypeId") && !tour.data.get("carTypeId").isJsonNull()) return tour.data.get("carTypeId").getAsString();
        return tour.driver != null ? tour.driver.get("carTypeId") : "1";
    }

    static int rides(State.User driver) {
        return driver.data.has("noOfRides") ? driver.data.get("noOfRides").getAsInt() : 0;
    }

    private static double ridePrice(State state) {
        return state.seed.get("voucherRidePrice").getAsDouble();
    }

    private static JsonObject rechargeModel(State state, State.User driver) {
        JsonObject o = new JsonObject();
        o.addProperty("perRideFare", ridePrice(state));
        o.addProperty("noOfRides", rides(driver));
        return o;
    }

    /** Adds paid rides to the driver's balance and logs the recharge. */
    public static void addRides(State state, State.User driver, int rides, String mode, String reference) {
        synchronized (state) {
            driver.data.addProperty("noOfRides", rides(driver) + rides);
            JsonObject log = new JsonObject();
            log.addProperty("driverId", driver.id);
            log.addProperty("date", System.currentTimeMillis());
            log.addProperty("amount", rides * ridePrice(state));
            log.addProperty("noOfRides", rides);
            log.addProperty("rechargeMode", mode);
            log.addProperty("orderStatus", "Success");
            log.addProperty("rechargeCcavenueResponseLogId", reference);
            state.rechargeLogs.add(log);
        }
    }

    /** {file name, content} of a multipart part, or null. */
    static String[] multipartFile(byte[] raw, String part) {
        String body = new String(raw, StandardCharsets.ISO_8859_1);
        int lineEnd = body.indexOf("\r\n");
        if (!body.startsWith("--") || lineEnd < 0) return null;
        String boundary = body.substring(0, lineEnd);
        for (String section : body.split(java.util.regex.Pattern.quote(boundary))) {
            int headerEnd = section.indexOf("\r\n\r\n");
            if (headerEnd < 0 || !section.substring(0, headerEnd).contains("name=\"" + part + "\"")) continue;
            String headers = section.substring(0, headerEnd);
            int f = headers.indexOf("filename=\"");
            String name = f < 0 ? part : headers.substring(f + 10, headers.indexOf('"', f + 10));
            String content = section.substring(headerEnd + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            return new String[]{name, content};
        }
        return null;
    }

    static String text(JsonObject o, String field) {
        JsonElement e = o.get(field);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static double num(JsonObject o, String field) {
        JsonElement e = o.get(field);
        return e == null || e.isJsonNull() ? 0 : parse(e.getAsString());
    }

    static double parse(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    static String money(double v) {
        return String.format(java.util.Locale.US, "%.2f", v);
    }
}
