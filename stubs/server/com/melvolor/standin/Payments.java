// Stand-in back-end: endpoints for emergency contacts, SOS and support, cards, wallet and trip payments.
package com.melvolor.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;

/**
 * Payments answer unpaid: a trip or recharge order is paid only when its order id (the tour id, the
 * recharge order id) is in state.paidOrders, a wallet top-up only when "TOPUP-userId-amount" is,
 * and a Moov money request only when its order id is. The payment page is the stand-in's own
 * (setting "melvolor.ccavenue.url"): it checks the encrypted amount and sends the browser on to
 * the order's redirect URL (paid) or cancel URL (not paid) with the result.
 */
final class Payments {

    static final String PAGE = "/ccavenue/transaction";
    private static final int MAX_CONTACTS = 2;

    static void register(BackEnd backEnd) throws Exception {
        State state = backEnd.state;
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair keys = generator.generateKeyPair();
        String publicKey = Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
        System.setProperty("melvolor.ccavenue.url", backEnd.constant("SERVER_BASE_IP") + PAGE);

        // Emergency contacts (EmergencyModel), at most two a user.
        backEnd.on("EMERGENCY_DETAILS_URL", call -> emergency(state, call.user, contacts(state, call.user)));
        backEnd.on("ADD_EMERGENCY_CONTACT_URL", call -> {
            JsonElement list = call.body.get("contactNumberList");
            if (list == null || !list.isJsonArray() || list.getAsJsonArray().size() == 0) {
                return BackEnd.error(400, "Please select a contact.");
            }
            synchronized (state) {
                List<JsonObject> contacts = contacts(state, call.user);
                if (contacts.size() + list.getAsJsonArray().size() > MAX_CONTACTS) {
                    return BackEnd.error(400, "You can save only " + MAX_CONTACTS + " emergency contacts.");
                }
                for (JsonElement e : list.getAsJsonArray()) {
                    String name = text(e.getAsJsonObject(), "name"), phone = text(e.getAsJsonObject(), "phoneNo").replaceAll("\\s+", "");
                    if (name.isEmpty() || phone.replaceAll("\\D", "").length() < 7) {
                        return BackEnd.error(400, "Please enter a valid name and phone number.");
                    }
                    for (JsonObject c : contacts) {
                        if (c.get("phoneNo").getAsString().equals(phone)) return BackEnd.error(400, phone + " is already an emergency contact.");
                    }
                    JsonObject contact = new JsonObject();
                    contact.addProperty("emergencyNumberPersonalId", state.newId());
                    contact.addProperty("name", name);
                    contact.addProperty("phoneNo", phone);
                    contacts.add(contact);
                }
                return emergency(state, call.user, contacts);
            }
        });
        // Followed by "/" + contact id + ".json".
        backEnd.on("DELETE_EMERGENCY_CONTACT_URL", call -> {
            synchronized (state) {
                List<JsonObject> contacts = contacts(state, call.user);
                if (!contacts.removeIf(c -> c.get("emergencyNumberPersonalId").getAsString().equals(call.id()))) {
                    return BackEnd.error(404, "No such emergency contact.");
                }
                return emergency(state, call.user, contacts);
            }
        });
        // An SOS SMS with the passenger's position to one contact (emergencyNumberPersonalId) or,
        // without an id, to all; answers the contacts written to, with a message saying how many.
        backEnd.on("SEND_SMS_URL", call -> {
            String id = call.param("emergencyNumberPersonalId");
            List<JsonObject> to = new ArrayList<>();
            synchronized (state) {
                for (JsonObject c : contacts(state, call.user)) {
                    if (id == null || id.isEmpty() || c.get("emergencyNumberPersonalId").getAsString().equals(id)) to.add(c);
                }
            }
            if (id != null && !id.isEmpty() && to.isEmpty()) return BackEnd.error(404, "No such emergency contact.");
            String name = call.user.get("firstName") + " " + call.user.get("lastName");
            for (JsonObject c : to) {
                state.sms(c.get("phoneNo").getAsString(), "SOS: " + name + " (" + call.user.get("phoneNoCode") + call.user.get("phoneNo")
                        + ") needs help. Last position: " + call.user.lat + "," + call.user.lng + ". Track: " + trackMe(call.user));
            }
            JsonObject answer = emergency(state, call.user, to);
            answer.add("messages", BackEnd.success("Your location has been sent to " + to.size() + (to.size() == 1 ? " contact." : " contacts.")).get("messages"));
            return answer;
        });

        // Support contact (ContactUsModel); the app asks for it at a literal path.
        backEnd.page(path(backEnd.constant("SERVER_BASE_API_URL")) + "contact-us.json", call -> {
            JsonObject contact = state.seed.getAsJsonObject("contact");
            JsonObject answer = new JsonObject();
            answer.addProperty("phoneNumberOne", contact.get("phone1").getAsString());
            answer.addProperty("phoneNumberTwo", contact.get("phone2").getAsString());
            for (String field : new String[]{"email", "address", "fax", "latitude", "longitude"}) {
                answer.addProperty(field, contact.get(field).getAsString());
            }
            return answer;
        });

        // Cards: a number that passes the Luhn check and has not expired is stored (masked) as the
        // user's card.
        BackEnd.Endpoint addCard = call -> {
            String number = text(call.body, "cardNumber").replaceAll("\\s+", "");
            String month = first(text(call.body, "validTillMonth"), text(call.body, "expiryMonth"));
            String year = first(text(call.body, "validTillYear"), text(call.body, "expiryYear"));
            if (!luhn(number)) return BackEnd.error(400, "The card number is not valid.");
            if (!month.isEmpty() && !year.isEmpty()) {
                Calendar now = Calendar.getInstance();
                int y = Integer.parseInt(year.length() == 2 ? "20" + year : year), m = Integer.parseInt(month);
                if (y < now.get(Calendar.YEAR) || (y == now.get(Calendar.YEAR) && m < now.get(Calendar.MONTH) + 1)) {
                    return BackEnd.error(400, "The card has expired.");
                }
            }
            JsonObject card = new JsonObject();
            card.addProperty("cardNumber", "xxxx xxxx xxxx " + number.substring(number.length() - 4));
            card.addProperty("cardType", cardType(number));
            card.addProperty("expiryMonth", month);
            card.addProperty("expiryYear", year);
            synchronized (state) {
                call.user.data.addProperty("cardAvailable", true);
                call.user.data.add("creditCardDetails", card);
            }
            JsonObject answer = BackEnd.success("Your card has been saved.");
            answer.addProperty("cardNumber", card.get("cardNumber").getAsString());
            answer.addProperty("cardType", card.get("cardType").getAsString());
            answer.addProperty("cardAvailable", true);
            return answer;
        };
        backEnd.on("ADD_CARD", addCard);
        backEnd.on("UPDATE_CARD_URL", addCard);
        backEnd.onOpen("GENERATE_CLIENT_TOKEN", call -> {
            JsonObject answer = BackEnd.success("");
            // The token is a fresh random UUID that nothing stores or checks later, not a token
            // issued by a payment provider.
            answer.addProperty("clientToken", java.util.UUID.randomUUID().toString());
            return answer;
        });

        // Wallet (its balance: Passengers' CREDIT_BALANCE_URL).
        // A top-up charged to the user's saved card.
        backEnd.on("MAKE_PAYMENT_URL", call -> {
            if (!call.user.data.has("creditCardDetails")) return BackEnd.error(400, "Please add a card first.");
            double amount = number(text(call.body, "amount"));
            if (amount <= 0) return BackEnd.error(400, "Please choose an amount.");
            String orderId = "TOPUP-" + call.user.id + "-" + Math.round(amount);
            boolean paid = state.paidOrders.contains(orderId);
            transaction(state, call.user, orderId, amount, "Card", paid ? "success" : "failed");
            if (!paid) return BackEnd.error(402, "The payment was declined by your bank.");
            synchronized (state) {
                call.user.data.addProperty("credit", credit(call.user) + amount);
            }
            return BackEnd.success(currency(state) + " " + Math.round(amount) + " has been added to your wallet.");
        });
        backEnd.on("MOOV_MONEY_REQUEST_URL", call -> {
            double amount = number(text(call.body, "amount"));
            if (amount <= 0) return BackEnd.error(400, "Please enter an amount.");
            transaction(state, call.user, state.newId(), amount, "Moov money", "Pending");
            return BackEnd.success("Your Moov money request has been sent. Confirm it once you have paid.");
        });
        backEnd.on("MOOV_MONEY_CONFIRM_URL", call -> {
            String orderId = text(call.body, "orderId");
            synchronized (state) {
                for (JsonObject t : state.transactions.getOrDefault(call.user.id, new ArrayList<>())) {
                    if (!t.get("orderId").getAsString().equals(orderId)) continue;
                    if (!t.get("status").getAsString().equals("Pending")) return BackEnd.error(400, "This payment is already " + t.get("status").getAsString() + ".");
                    if (!state.paidOrders.contains(orderId)) {
                        t.addProperty("status", "failed");
                        return BackEnd.error(402, "The payment was not received.");
                    }
                    t.addProperty("status", "success");
                    call.user.data.addProperty("credit", credit(call.user) + number(t.get("amount").getAsString()));
                    return BackEnd.success("Payment received. Your wallet has been recharged.");
                }
            }
            return BackEnd.error(404, "No such payment.");
        });
        // Followed by page + "/10.json"; newest first.
        backEnd.on("TRASACTION_HISTORY_URL", call -> {
            int page = (int) number(call.rest.split("/")[0]);
            JsonArray answer = new JsonArray();
            synchronized (state) {
                List<JsonObject> all = new ArrayList<>(state.transactions.getOrDefault(call.user.id, new ArrayList<>()));
                java.util.Collections.reverse(all);
                for (int i = page * 10; i < Math.min(all.size(), page * 10 + 10); i++) answer.add(all.get(i));
            }
            return answer;
        });

        // Trip payment: the passenger's ended card trip that is not paid yet, else tourId "-1".
        backEnd.on("PAYMENT_PENDING_URL", call -> {
            State.Tour tour = pendingTour(state, call.user);
            if (tour == null) {
                JsonObject none = new JsonObject();
                none.addProperty("tourId", "-1");
                return none;
            }
            return invoice(tour);
        });
        // The payment page's key for a pending trip (orderId = tour id).
        backEnd.on("CCAVENUE_RSA_KEY_URL", call -> {
            String orderId = text(call.body, "orderId");
            State.Tour tour = pendingTour(state, call.user);
            JsonObject answer = new JsonObject();
            if (tour == null || !tour.id.equals(orderId)) {
                answer.addProperty("rsaKey", "ERROR: No payment is due for order " + orderId + ".");
                return answer;
            }
            order(state, orderId, "trip", call.user, amount(tour));
            answer.addProperty("rsaKey", publicKey);
            return answer;
        });
        // A driver's ride recharge: priced by the seed's voucherRidePrice.
        backEnd.on("CCAVENUE_DRIVER_RECHARGE_RSA_KEY_URL", call -> {
            JsonObject answer = new JsonObject();
            int rides = (int) number(text(call.body, "noOfRides"));
            if (rides <= 0) {
                answer.addProperty("rechargeRsaKey", "ERROR: Please choose the number of rides.");
                return answer;
            }
            String orderId = "R" + state.newId();
            double price = rides * state.seed.get("voucherRidePrice").getAsDouble();
            order(state, orderId, "recharge", call.user, price).addProperty("noOfRides", rides);
            answer.addProperty("rechargeRsaKey", publicKey);
            answer.addProperty("rechargeOrderId", orderId);
            answer.addProperty("price", String.format(java.util.Locale.US, "%.2f", price));
            answer.addProperty("noOfRides", String.valueOf(rides));
            answer.addProperty("phoneNo", call.user.get("phoneNo"));
            answer.addProperty("email", call.user.get("email"));
            answer.addProperty("customerIdentifier", call.user.id);
            return answer;
        });

        // The payment page: takes the posted order, checks the encrypted amount, and sends the
        // browser to the redirect URL (paid) or the cancel URL (not paid) with the result.
        backEnd.page(PAGE, call -> {
            Map<String, String> form = form(call.raw);
            String orderId = form.getOrDefault("order_id", "");
            String status;
            synchronized (state) {
                JsonObject order = state.orders.get(orderId);
                Map<String, String> sent = new HashMap<>();
                try {
                    Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                    cipher.init(Cipher.DECRYPT_MODE, keys.getPrivate());
                    sent = form(cipher.doFinal(Base64.getDecoder().decode(form.getOrDefault("enc_val", ""))));
                } catch (Exception e) {
                    // Not readable with our key: the order fails.
                }
                if (order == null || Math.abs(number(sent.get("amount")) - order.get("amount").getAsDouble()) > 0.005) {
                    status = "Failure";
                    if (order != null) order.addProperty("failureMessage", "The order amount does not match.");
                } else {
                    status = state.paidOrders.contains(orderId) ? "Success" : "Aborted";
                }
                if (order != null) order.addProperty("orderStatus", status);
            }
            String to = form.getOrDefault(status.equals("Success") ? "redirect_url" : "cancel_url", "");
            to += (to.contains("?") ? "&" : "?") + "order_id=" + URLEncoder.encode(orderId, "UTF-8") + "&order_status=" + status;
            return "<html><head><meta http-equiv=\"refresh\" content=\"0;url=" + to + "\"></head><body>Payment " + status
                    + ". <a href=\"" + to + "\">Continue</a></body></html>";
        });
        // Followed by the order id: Success when it is in paidOrders, else the page's result
        // (Aborted) or Failure when the order never reached the page.
        backEnd.on("CCAVENUE_TRANSACTION_STATUS_URL", call -> status(state, call, "trip"));
        backEnd.on("CCAVENUE_DRIVER_RECHARGE_TRANS_STATUS_URL", call -> status(state, call, "recharge"));
    }

    private static Object status(State state, BackEnd.Call call, String kind) {
        synchronized (state) {
            JsonObject order = state.orders.get(call.rest);
            if (order == null || !kind.equals(order.get("kind").getAsString()) || !order.get("userId").getAsString().equals(call.user.id)) {
                return BackEnd.error(404, "No such order.");
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("amount", order.get("amount").getAsDouble());
            if (order.has("userTourId")) answer.addProperty("userTourId", order.get("userTourId").getAsString());
            if (order.has("noOfRides")) answer.addProperty("noOfRides", order.get("noOfRides").getAsString());
            if (state.paidOrders.contains(call.rest)) {
                if (!order.has("bankRefNo")) {
                    order.addProperty("bankRefNo", "BRN" + state.newId());
                    if (kind.equals("trip")) {
                        state.tours.get(call.rest).data.addProperty("paymentPaid", true);
                    } else {
                        Drivers.addRides(state, call.user, order.get("noOfRides").getAsInt(), "CCAVENUE", call.rest);
                    }
                }
                answer.addProperty("orderStatus", "Success");
                answer.addProperty("bankRefNo", order.get("bankRefNo").getAsString());
                // Card name and payment mode are fixed here, whatever card the user saved, where a
                // real gateway reports the instrument that actually paid.
                answer.addProperty("cardName", "Visa");
                answer.addProperty("paymentMode", "Credit Card");
            } else {
                answer.addProperty("orderStatus", order.has("orderStatus") && !order.get("orderStatus").getAsString().equals("Success")
                        ? order.get("orderStatus").getAsString() : "Failure");
                if (order.has("failureMessage")) answer.addProperty("failureMessage", order.get("failureMessage").getAsString());
            }
            return answer;
        }
    }

    private static JsonObject order(State state, String orderId, String kind, State.User user, double amount) {
        JsonObject order = new JsonObject();
        order.addProperty("kind", kind);
        order.addProperty("userId", user.id);
        order.addProperty("amount", amount);
        synchronized (state) {
            State.Tour tour = state.tours.get(orderId);
            if (kind.equals("trip") && tour.data.has("userTourId")) order.add("userTourId", tour.data.get("userTourId"));
            state.orders.put(orderId, order);
        }
        return order;
    }

    /** The passenger's latest ended card trip not yet paid. */
    private static State.Tour pendingTour(State state, State.User user) {
        synchronized (state) {
            List<State.Tour> tours = new ArrayList<>(state.tours.values());
            java.util.Collections.reverse(tours);
            for (State.Tour t : tours) {
                JsonElement paid = t.data.get("paymentPaid");
                boolean card = t.data.has("card") ? t.data.get("card").getAsBoolean() : "2".equals(text(t.data, "paymentType"));
                if (t.passenger == user && "ended".equalsIgnoreCase(t.status()) && card
                        && (paid == null || !paid.getAsBoolean())) {
                    return t;
                }
            }
        }
        return null;
    }

    /** TripInvoiceModel's fields of the trip. */
    private static JsonObject invoice(State.Tour tour) {
        JsonObject invoice = new JsonObject();
        invoice.addProperty("tourId", tour.id);
        for (String field : new String[]{"userTourId", "sourceAddress", "destinationAddress", "carTypeId", "distance"}) {
            if (tour.data.has(field)) invoice.add(field, tour.data.get(field));
        }
        JsonElement time = tour.data.get("dateTime");
        if (time != null && time.getAsString().matches("\\d+")) invoice.addProperty("dateTime", time.getAsLong());
        if (tour.driver != null) {
            invoice.addProperty("driverId", tour.driver.id);
            invoice.addProperty("firstName", tour.driver.get("firstName"));
            invoice.addProperty("lastName", tour.driver.get("lastName"));
            invoice.addProperty("dPhotoUrl", tour.driver.get("photoUrl"));
        }
        invoice.addProperty("pFirstName", tour.passenger.get("firstName"));
        invoice.addProperty("pLastName", tour.passenger.get("lastName"));
        invoice.addProperty("total", amount(tour));
        invoice.addProperty("finalAmountCollected", amount(tour));
        invoice.addProperty("card", true);
        invoice.addProperty("paymentPaid", false);
        return invoice;
    }

    /** What the trip costs: its collected amount, else its total, else its charges. */
    private static double amount(State.Tour tour) {
        for (String field : new String[]{"finalAmountCollected", "total", "charges"}) {
            double value = number(text(tour.data, field));
            if (value > 0) return value;
        }
        return 0;
    }

    private static List<JsonObject> contacts(State state, State.User user) {
        synchronized (state) {
            return state.emergencyContacts.computeIfAbsent(user.id, k -> new ArrayList<>());
        }
    }

    /** EmergencyModel's fields: the contacts given, the track-me link and the police numbers. */
    private static JsonObject emergency(State state, State.User user, List<JsonObject> contacts) {
        JsonObject answer = new JsonObject();
        JsonArray list = new JsonArray();
        synchronized (state) {
            for (JsonObject c : contacts) list.add(c.deepCopy());
        }
        answer.add("emergencyContact", list);
        JsonArray police = new JsonArray();
        for (JsonElement e : state.seedArray("policeNumbers")) {
            JsonObject p = new JsonObject();
            p.addProperty("phoneNo", e.getAsJsonObject().get("number").getAsString());
            police.add(p);
        }
        answer.add("emergencyPoliceNumbers", police);
        answer.addProperty("policeNumber", police.size() > 0 ? police.get(0).getAsJsonObject().get("phoneNo").getAsString() : "");
        answer.addProperty("trackMe", trackMe(user));
        return answer;
    }

    private static String trackMe(State.User user) {
        return System.getProperty("melvolor.server.url") + "/taxijet/track/" + user.id;
    }

    private static void transaction(State state, State.User user, String orderId, double amount, String type, String status) {
        JsonObject t = new JsonObject();
        t.addProperty("orderId", orderId);
        t.addProperty("amount", String.valueOf(Math.round(amount)));
        t.addProperty("createdAt", String.valueOf(System.currentTimeMillis()));
        t.addProperty("paymentType", type);
        t.addProperty("status", status);
        synchronized (state) {
            state.transactions.computeIfAbsent(user.id, k -> new ArrayList<>()).add(t);
        }
    }

    private static double credit(State.User user) {
        JsonElement credit = user.data.get("credit");
        return credit == null || credit.isJsonNull() ? 0 : credit.getAsDouble();
    }

    private static String currency(State state) {
        return state.seed.get("currency").getAsString();
    }

    private static boolean luhn(String number) {
        if (!number.matches("\\d{13,19}")) return false;
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int d = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1) d = d * 2 > 9 ? d * 2 - 9 : d * 2;
            sum += d;
        }
        return sum % 10 == 0;
    }

    private static String cardType(String number) {
        return number.startsWith("4") ? "Visa" : number.matches("5[1-5].*") ? "MasterCard" : number.matches("3[47].*") ? "Amex" : "Card";
    }

    /** Fields of an application/x-www-form-urlencoded body. */
    private static Map<String, String> form(byte[] raw) throws Exception {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(raw, StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return form;
    }

    private static String path(String url) {
        return java.net.URI.create(url).getRawPath();
    }

    private static String first(String a, String b) {
        return a.isEmpty() ? b : a;
    }

    private static double number(String text) {
        try {
            return text == null ? 0 : Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String text(JsonObject body, String name) {
        JsonElement e = body.get(name);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString().trim() : e.toString();
    }
}
