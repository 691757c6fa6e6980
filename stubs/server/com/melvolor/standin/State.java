// Stand-in back-end's state: accounts, sessions, tours, messages and payments, in memory, seeded from
// stubs/server/seed.json.
package com.melvolor.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class State {

    /** An account; data holds the fields the app's UserModel reads. */
    public static final class User {
        public final String id;
        public final JsonObject data;
        public String password;
        public String sessionKey;
        public String verificationCode;
        public boolean onDuty;
        public double lat, lng;

        User(String id, JsonObject data) {
            this.id = id;
            this.data = data;
        }

        public String get(String field) {
            JsonElement e = data.get(field);
            return e == null || e.isJsonNull() ? null : e.getAsString();
        }

        public String role() {
            return get("roleId");
        }
    }

    /** A trip; data holds the fields the app's TourDetailModel reads. */
    public static final class Tour {
        public final String id;
        public final JsonObject data;
        public final User passenger;
        public User driver;
        public final List<double[]> track = new ArrayList<>();

        Tour(String id, JsonObject data, User passenger) {
            this.id = id;
            this.data = data;
            this.passenger = passenger;
        }

        public String status() {
            return data.get("status").getAsString();
        }

        public void status(String status) {
            data.addProperty("status", status);
        }
    }

    public final JsonObject seed;
    public final Map<String, User> users = new LinkedHashMap<>();
    public final Map<String, Tour> tours = new LinkedHashMap<>();
    /** Every SMS the back-end sent: {to, text}. */
    public final List<String[]> smsOutbox = new ArrayList<>();
    /** Order ids a test has marked paid; every other payment answers unpaid. */
    public final List<String> paidOrders = new ArrayList<>();
    private int nextId = 100;

    State(JsonObject seed) {
        this.seed = seed;
        reset();
    }

    /** Back to the seed: every list and map emptied, the seed's accounts as they were. Ids go on counting. */
    public synchronized void reset() {
        for (java.lang.reflect.Field f : State.class.getDeclaredFields()) {
            try {
                Object value = f.get(this);
                if (value instanceof java.util.Collection) ((java.util.Collection<?>) value).clear();
                if (value instanceof Map) ((Map<?, ?>) value).clear();
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            User user = new User(o.get("userId").getAsString(), o);
            user.password = o.remove("password").getAsString();
            users.put(user.id, user);
        }
    }

    static State seed() throws Exception {
        File file = new File(System.getProperty("melvolor.standin.seed", "stubs/server/seed.json"));
        return new State(JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject());
    }

    public synchronized String newId() {
        return String.valueOf(nextId++);
    }

    public synchronized User bySession(String sessionKey) {
        if (sessionKey == null || sessionKey.isEmpty()) return null;
        for (User u : users.values()) if (sessionKey.equals(u.sessionKey)) return u;
        return null;
    }

    public synchronized User byEmail(String email) {
        for (User u : users.values()) if (email != null && email.equalsIgnoreCase(u.get("email"))) return u;
        return null;
    }

    public synchronized User byPhone(String phone) {
        for (User u : users.values()) if (phone != null && phone.equals(u.get("phoneNo"))) return u;
        return null;
    }

    /** Opens a session for the user and returns its key. */
    public synchronized String login(User user) {
        user.sessionKey = UUID.randomUUID().toString();
        user.data.addProperty("apiSessionKey", user.sessionKey);
        return user.sessionKey;
    }

    public synchronized User addUser(JsonObject data, String password) {
        String id = newId();
        data.addProperty("userId", id);
        User user = new User(id, data);
        user.password = password;
        users.put(id, user);
        return user;
    }

    public synchronized Tour addTour(JsonObject data, User passenger) {
        String id = newId();
        data.addProperty("tourId", id);
        Tour tour = new Tour(id, data, passenger);
        tours.put(id, tour);
        return tour;
    }

    public synchronized void driverMoved(String userId, double lat, double lng) {
        User driver = users.get(userId);
        if (driver != null) {
            driver.lat = lat;
            driver.lng = lng;
            for (Tour t : tours.values()) if (t.driver == driver && "started".equals(t.status())) t.track.add(new double[]{lat, lng});
        }
    }

    public synchronized void sms(String to, String text) {
        // The SMS is only recorded in memory and nothing is sent; a test reads the text back with
        // lastSms.
        smsOutbox.add(new String[]{to, text});
    }

    /** The last SMS sent to the number, or null. */
    public synchronized String lastSms(String to) {
        for (int i = smsOutbox.size() - 1; i >= 0; i--) if (smsOutbox.get(i)[0].equals(to)) return smsOutbox.get(i)[1];
        return null;
    }

    public JsonArray seedArray(String name) {
        return seed.getAsJsonArray(name);
    }

    /** Great-circle distance in metres. */
    public static double metres(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double dp = p2 - p1, dl = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    // Accounts: e-mails sent, uploaded profile photos, registered devices.
    /** Every e-mail the back-end sent: {to, text}. */
    public final List<String[]> mailOutbox = new ArrayList<>();
    /** Uploaded profile photos by the path the upload answered with. */
    public final Map<String, byte[]> images = new LinkedHashMap<>();
    /** The last device registration (RegisterModel's fields) of each user id. */
    public final Map<String, JsonObject> devices = new LinkedHashMap<>();

    public synchronized void mail(String to, String text) {
        // The e-mail is only recorded in memory and nothing is sent.
        mailOutbox.add(new String[]{to, text});
    }

    // Services: the notifications the back-end sent each user id (apnsNotificationMessageId, message, createdAt;
    // oldest first) and the time each user last reset the count.
    public final Map<String, List<JsonObject>> notifications = new LinkedHashMap<>();
    public final Map<String, Long> notificationsReset = new LinkedHashMap<>();
    private long lastNotificationTime;

    /** Stores a notification for the user, as the back-end does with each push it sends; returns it. */
    public synchronized JsonObject addNotification(User user, String message) {
        lastNotificationTime = Math.max(System.currentTimeMillis(), lastNotificationTime + 1);
        JsonObject n = new JsonObject();
        n.addProperty("apnsNotificationMessageId", newId());
        n.addProperty("message", message);
        n.addProperty("createdAt", lastNotificationTime);
        notifications.computeIfAbsent(user.id, k -> new ArrayList<>()).add(n);
        return n;
    }

    // Payments: emergency contacts, wallet transactions and payment-page orders.
    /** Emergency contacts of each user id: {emergencyNumberPersonalId, name, phoneNo}. */
    public final Map<String, List<JsonObject>> emergencyContacts = new LinkedHashMap<>();
    /** Wallet transactions of each user id, oldest first (TransactionHistoryModel's fields). */
    public final Map<String, List<JsonObject>> transactions = new LinkedHashMap<>();
    /** Orders sent to the payment page, by order id: {kind, userId, amount, status...}. */
    public final Map<String, JsonObject> orders = new LinkedHashMap<>();

    // Drivers: trip GPS logs uploaded as CSV (by tour id), ride recharges, recharge codes not yet
    // redeemed (code -> "driverId:rides"), drivers who refused a tour (by tour id).
    public final Map<String, byte[]> tripCsv = new LinkedHashMap<>();
    public final List<JsonObject> rechargeLogs = new ArrayList<>();
    public final Map<String, String> voucherCodes = new LinkedHashMap<>();
    public final Map<String, List<String>> rejectedBy = new LinkedHashMap<>();

    // Passengers: the favourite drivers (ids) of each user id.
    public final Map<String, java.util.Set<String>> favouriteDrivers = new LinkedHashMap<>();
}
