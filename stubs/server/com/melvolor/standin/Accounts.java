// Stand-in back-end: endpoints for account, sign-up, verification, profile, version check, device and push settings.
package com.melvolor.standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Accounts {

    private static final Random RANDOM = new Random();

    /**
     * Adds the account, sign-up, profile and settings endpoints. Handlers that change users lock
     * on state, so concurrent requests cannot interleave their checks and writes.
     */
    static void register(BackEnd backEnd) {
        State state = backEnd.state;
        // UserModel reads the role as "userRole" too (the menus read it back from the stored user).
        for (State.User user : state.users.values()) {
            if (!user.data.has("userRole")) user.data.addProperty("userRole", user.role());
        }

        // Version check: the app sends no version, so the one it was built with (the manifest's
        // versionName) is compared, unless the request names one.
        BackEnd.Endpoint version = call -> {
            // With no versionName in the manifest this is "0", which is below any positive
            // mandatoryBelow. A missing manifest file throws, and the server answers with a 500.
            String app = call.param("appVersion") != null ? call.param("appVersion") : appVersion();
            JsonObject versions = state.seed.getAsJsonObject("appVersion");
            JsonObject answer = BackEnd.success("Version checked.");
            // Mandatory is tested first. With mandatoryBelow "1.02" and latest "1.05": app "1.01"
            // gets MANDATORY_RELEASE, "1.03" gets OPTIONAL_RELEASE_AVAILABLE, and "1.05" gets
            // NO_NEW_RELEASE.
            if (compare(app, versions.get("mandatoryBelow").getAsString()) < 0) {
                answer.addProperty("resultCode", "MANDATORY_RELEASE");
                answer.addProperty("message", "Version " + versions.get("latest").getAsString() + " is required. Please update the app.");
            } else if (compare(app, versions.get("latest").getAsString()) < 0) {
                answer.addProperty("resultCode", "OPTIONAL_RELEASE_AVAILABLE");
                answer.addProperty("message", "Version " + versions.get("latest").getAsString() + " is available. Update now?");
            } else {
                answer.addProperty("resultCode", "NO_NEW_RELEASE");
                answer.addProperty("message", "You have the latest version.");
            }
            return answer;
        };
        backEnd.onOpen("PASSENGER_VERSION_API_URL", version);
        backEnd.onOpen("DRIVER_VERSION_API_URL", version);

        // Login: passengers and drivers at LOGIN_URL, operators and business owners at LOGIN_URL_OPERATOR.
        backEnd.onOpen("LOGIN_URL", call -> login(state, call, false));
        backEnd.onOpen("LOGIN_URL_OPERATOR", call -> login(state, call, true));

        backEnd.on("LOGOUT_URL", call -> {
            synchronized (state) {
                call.user.sessionKey = null;
                call.user.data.remove("apiSessionKey");
            }
            return BackEnd.success("You have been logged out.");
        });

        backEnd.onOpen("SIGNUP_URL", call -> {
            JsonObject body = call.body;
            String email = text(body, "email"), phoneNo = text(body, "phoneNo"), phoneNoCode = code(text(body, "phoneNoCode"));
            String password = text(body, "password"), referral = text(body, "referralCode");
            if (email.isEmpty() || phoneNo.isEmpty() || password.isEmpty() || text(body, "firstName").isEmpty()) {
                return BackEnd.error(400, "Name, email, phone number and password are required.");
            }
            // Both uniqueness checks and the insert share one lock, so two sign-ups with the same
            // email or phone cannot both pass.
            synchronized (state) {
                if (state.byEmail(email) != null) return BackEnd.error(400, "This email is already registered.");
                if (state.byPhone(phoneNo) != null) return BackEnd.error(400, "This phone number is already registered.");
                if (!referral.isEmpty() && byReferral(state, referral) == null) return BackEnd.error(400, "Invalid referral code.");
                JsonObject data = new JsonObject();
                for (String field : new String[]{"firstName", "lastName", "email", "phoneNo", "photoUrl"}) {
                    data.addProperty(field, text(body, field));
                }
                data.addProperty("phoneNoCode", phoneNoCode);
                // Sign-up only creates role "5" accounts, which login() accepts at LOGIN_URL and
                // names "customer".
                data.addProperty("roleId", "5");
                data.addProperty("userRole", "5");
                data.addProperty("verified", false);
                data.addProperty("notificationStatus", "true");
                data.addProperty("cardAvailable", body.has("cardAvailable") && body.get("cardAvailable").getAsBoolean());
                State.User user = state.addUser(data, password);
                // Set after addUser because it needs the new id. With id 12, first name "Jo Ann"
                // gives "JOAN12" and "Al" gives "ALXX12".
                data.addProperty("referralCode", (text(body, "firstName").replaceAll("[^A-Za-z]", "") + "XXXX").substring(0, 4).toUpperCase() + user.id);
                // The new account is logged in at once, still unverified, because
                // NUMBER_VERIFICATION_URL needs a session.
                sendCode(state, user);
                state.login(user);
                return userAnswer(user, "Registered. A verification code has been sent to your phone.");
            }
        });

        backEnd.onOpen("FORGOT_PASSWORD_URL", call -> {
            String name = text(call.body, "email");
            // A name with "@" is looked up as an email and anything else as a phone number. A
            // phone must also match the stored country code, where a missing code counts as "+91".
            State.User user = name.contains("@") ? state.byEmail(name) : state.byPhone(name);
            if (user == null || (!name.contains("@") && !code(text(call.body, "phoneNoCode")).equals(user.get("phoneNoCode")))) {
                return BackEnd.error(400, "No account is registered with " + name + ".");
            }
            // Six digits, zero-padded: 42 becomes "000042".
            String password = String.format("%06d", RANDOM.nextInt(1000000));
            synchronized (state) {
                user.password = password;
            }
            String text = "Your new password is " + password + ". Please change it after you log in.";
            if (name.contains("@")) {
                state.mail(user.get("email"), text);
                return BackEnd.success("A new password has been sent to your email.");
            }
            state.sms(user.get("phoneNoCode") + user.get("phoneNo"), text);
            return BackEnd.success("A new password has been sent to your phone.");
        });

        backEnd.on("NUMBER_VERIFICATION_URL", call -> {
            String code = call.param("verificationCode");
            synchronized (state) {
                // With no pending code (none sent, or already used), every attempt is rejected.
                if (call.user.verificationCode == null || !call.user.verificationCode.equals(code)) {
                    return BackEnd.error(400, "The verification code is not valid.");
                }
                // The code is one-time: it is cleared on success, so the same code cannot verify
                // again.
                call.user.verificationCode = null;
                call.user.data.addProperty("verified", true);
            }
            return userAnswer(call.user, "Your phone number is verified.");
        });

        backEnd.on("RESEND_VERIFICATION_CODE_URL", call -> {
            if (isVerified(call.user)) return BackEnd.error(400, "Your phone number is already verified.");
            sendCode(state, call.user);
            return BackEnd.success("A new verification code has been sent to your phone.");
        });

        backEnd.on("UPDATE_PHONE_NUMBER", call -> {
            String phoneNo = call.param("phoneNo"), phoneNoCode = code(call.param("phoneNoCode"));
            if (phoneNo == null || phoneNo.trim().isEmpty()) return BackEnd.error(400, "Please enter a phone number.");
            synchronized (state) {
                // The caller's own current number is accepted, which then only resets verification
                // and sends a new code.
                State.User other = state.byPhone(phoneNo.trim());
                if (other != null && other != call.user) return BackEnd.error(400, "This phone number is already registered.");
                call.user.data.addProperty("phoneNo", phoneNo.trim());
                call.user.data.addProperty("phoneNoCode", phoneNoCode);
                call.user.data.addProperty("verified", false);
            }
            sendCode(state, call.user);
            return userAnswer(call.user, "Phone number updated. A verification code has been sent to it.");
        });

        backEnd.on("GET_USER_DETAILS_URL", call -> call.user.data);

        BackEnd.Endpoint editProfile = call -> {
            JsonObject body = call.body;
            String phoneNo = text(body, "phoneNo");
            if (text(body, "firstName").isEmpty() || text(body, "lastName").isEmpty() || phoneNo.isEmpty()) {
                return BackEnd.error(400, "Name and phone number are required.");
            }
            boolean phoneChanged;
            synchronized (state) {
                State.User other = state.byPhone(phoneNo);
                if (other != null && other != call.user) return BackEnd.error(400, "This phone number is already registered.");
                // Compared before the fields are overwritten; after the loop it would always be
                // false.
                phoneChanged = !phoneNo.equals(call.user.get("phoneNo"));
                for (String field : new String[]{"firstName", "lastName", "phoneNo"}) {
                    call.user.data.addProperty(field, text(body, field));
                }
                // The country code changes only when sent, unlike name and phone, which are always
                // written.
                if (body.has("phoneNoCode")) call.user.data.addProperty("phoneNoCode", code(text(body, "phoneNoCode")));
                if (body.has("photoUrl")) {
                    String old = call.user.get("photoUrl");
                    // The replaced photo's bytes leave the image store. Sending the same URL again
                    // keeps them.
                    if (old != null && !old.equals(text(body, "photoUrl"))) state.images.remove(old);
                    call.user.data.addProperty("photoUrl", text(body, "photoUrl"));
                }
                if (phoneChanged) call.user.data.addProperty("verified", false);
            }
            if (phoneChanged) sendCode(state, call.user);
            return BackEnd.success("Profile updated successfully.");
        };
        backEnd.on("UPDATE_USER_DETAILS_URL_1", editProfile);
        backEnd.on("UPDATE_DRIVER_DETAILS_URL", editProfile);

        backEnd.on("CHANGE_PASSWORD_URL", call -> {
            String oldPassword = text(call.body, "oldPassword"), newPassword = text(call.body, "newPassword");
            synchronized (state) {
                if (!oldPassword.equals(call.user.password)) return BackEnd.error(400, "The old password is not correct.");
                // Checked after the old password, so a wrong old password is reported even when
                // the new one is empty.
                if (newPassword.isEmpty()) return BackEnd.error(400, "Please enter a new password.");
                call.user.password = newPassword;
            }
            return BackEnd.success("Your password has been changed.");
        });

        backEnd.on("REMOVE_IMAGE_URL", call -> {
            synchronized (state) {
                String old = call.user.get("photoUrl");
                if (old != null) state.images.remove(old);
                call.user.data.addProperty("photoUrl", "");
            }
            return BackEnd.success("Profile picture removed.");
        });

        // Profile photo upload (sign-up and profile): a multipart POST without a session, whose
        // "fileName" part holds the picture. The answer names the path the photo is kept under.
        backEnd.onOpen("USER_IMAGE_UPLOAD", call -> {
            byte[] file = filePart(call.raw);
            if (file == null || file.length == 0) return BackEnd.error(400, "No image was received.");
            // Each upload gets a fresh id, so a new photo never overwrites an earlier one. Old
            // photos go only through profile edit or REMOVE_IMAGE_URL.
            String path = "/images/profile/" + state.newId() + ".jpeg";
            synchronized (state) {
                state.images.put(path, file);
            }
            JsonObject answer = BackEnd.success("Image uploaded.");
            answer.addProperty("profileImageURL", path);
            return answer;
        });

        // Pages: the MixResponseModel field of each page, from the seed's "pages".
        for (String[] page : new String[][]{{"ABOUT_US_URL", "aboutUs"}, {"PRIVACY_POLICY_URL", "privacyPolicy"},
                {"REFUND_POLICY_URL", "refundPolicy"}, {"TERMS_CONDITION_URL", "termsConditions"}}) {
            backEnd.onOpen(page[0], call -> {
                JsonObject answer = BackEnd.success("");
                answer.add(page[1], state.seed.getAsJsonObject("pages").get(page[1]));
                return answer;
            });
        }

        backEnd.on("DEVICE_REGISTRATION_URL", call -> {
            synchronized (state) {
                // A later registration replaces the user's earlier device body.
                state.devices.put(call.user.id, call.body);
            }
            return BackEnd.success("Device registered.");
        });

        // Followed by "true.json" or "false.json".
        backEnd.on("PUSH_NOTIFICATION_URL", call -> {
            // id() turns "true.json" into "true". The setting is stored as a string, as sign-up
            // stores it.
            String on = call.id();
            if (!on.equals("true") && !on.equals("false")) return BackEnd.error(400, "Unknown setting: " + on);
            synchronized (state) {
                call.user.data.addProperty("notificationStatus", on);
            }
            return BackEnd.success(on.equals("true") ? "Notifications are on." : "Notifications are off.");
        });
    }

    private static Object login(State state, BackEnd.Call call, boolean operator) {
        String email = text(call.body, "email"), password = text(call.body, "password"), roleId = text(call.body, "roleId");
        if (email.isEmpty() || password.isEmpty()) return BackEnd.error(400, "Please enter your email and password.");
        State.User user = state.byEmail(email);
        // The password is checked before the role, so a wrong password always gets this generic
        // message.
        if (user == null || !password.equals(user.password)) return BackEnd.error(400, "Invalid email or password.");
        // Roles "5" and "6" belong at LOGIN_URL and every other role at LOGIN_URL_OPERATOR. A
        // roleId in the request must also match the stored role, ignoring case.
        boolean operatorRole = !user.role().equals("5") && !user.role().equals("6");
        if (operator != operatorRole || (!roleId.isEmpty() && !roleId.equalsIgnoreCase(user.role()))) {
            // The message names what was asked for. For example, a role "6" user at
            // LOGIN_URL_OPERATOR with no roleId gets "not a operator or corporate account".
            String type = roleId.equals("5") ? "customer" : roleId.equals("6") ? "driver" : roleId.equals("operator") ? "operator"
                    : roleId.equals("business owner") ? "corporate" : operator ? "operator or corporate" : "customer or driver";
            return BackEnd.error(400, "This account is not a " + type + " account.");
        }
        state.login(user);
        return userAnswer(user, "Login successful.");
    }

    /** The user's fields (UserModel's) with the app's success form around them. */
    private static JsonObject userAnswer(State.User user, String message) {
        // A deep copy, so the success fields never land in the stored user. Where names clash, the
        // success fields win.
        JsonObject answer = user.data.deepCopy();
        for (java.util.Map.Entry<String, JsonElement> e : BackEnd.success(message).entrySet()) {
            answer.add(e.getKey(), e.getValue());
        }
        return answer;
    }

    /** A new four-digit verification code for the user, sent by SMS to the user's number. */
    private static void sendCode(State state, State.User user) {
        // 1000 plus 0..8999 gives 1000..9999, always four digits. A new code replaces any earlier
        // one.
        String code = String.format("%04d", 1000 + RANDOM.nextInt(9000));
        synchronized (state) {
            user.verificationCode = code;
        }
        state.sms(user.get("phoneNoCode") + user.get("phoneNo"), "Your verification code is " + code + ".");
    }

    private static boolean isVerified(State.User user) {
        JsonElement verified = user.data.get("verified");
        // A missing or null flag counts as not verified.
        return verified != null && !verified.isJsonNull() && verified.getAsBoolean();
    }

    private static State.User byReferral(State state, String code) {
        synchronized (state) {
            // Matched ignoring case, so "joan12" finds "JOAN12".
            for (State.User u : state.users.values()) if (code.equalsIgnoreCase(u.get("referralCode"))) return u;
        }
        return null;
    }

    private static String text(JsonObject body, String name) {
        JsonElement e = body.get(name);
        // Missing or null gives "". Primitives are trimmed, and objects or arrays come back as
        // JSON text.
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString().trim() : e.toString();
    }

    /** A country code as "+91": an unencoded "+" in a query arrives as a space. */
    private static String code(String code) {
        // No code means "+91"; "91" and " 91" both become "+91".
        if (code == null || code.trim().isEmpty()) return "+91";
        code = code.trim();
        return code.startsWith("+") ? code : "+" + code;
    }

    /** Compares dotted versions by number: "1.01" < "1.02" < "1.10". */
    static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            // Missing parts count as 0, so "1.1" equals "1.1.0" and "1.01". A non-numeric part
            // such as "1.0b" throws NumberFormatException.
            int p = i < x.length ? Integer.parseInt(x[i]) : 0, q = i < y.length ? Integer.parseInt(y[i]) : 0;
            if (p != q) return Integer.compare(p, q);
        }
        return 0;
    }

    /** The versionName of the app's manifest. */
    private static String appVersion() throws Exception {
        // The path is relative to the working directory.
        String manifest = new String(Files.readAllBytes(new File("src/main/AndroidManifest.xml").toPath()), StandardCharsets.UTF_8);
        Matcher m = Pattern.compile("android:versionName=\"([^\"]+)\"").matcher(manifest);
        return m.find() ? m.group(1) : "0";
    }

    /** The content of the first multipart part that carries a file name. */
    private static byte[] filePart(byte[] raw) {
        // ISO-8859-1 maps each byte to one char, so string indexes are byte indexes for
        // copyOfRange.
        String text = new String(raw, StandardCharsets.ISO_8859_1);
        int lineEnd = text.indexOf("\r\n");
        if (!text.startsWith("--") || lineEnd < 0) return null;
        // The boundary is the whole first line, "--" included, as it appears before every part.
        String boundary = text.substring(0, lineEnd);
        int part = 0;
        while ((part = text.indexOf(boundary, part)) >= 0) {
            int headersEnd = text.indexOf("\r\n\r\n", part);
            if (headersEnd < 0) return null;
            String headers = text.substring(part, headersEnd);
            int end = text.indexOf("\r\n" + boundary, headersEnd);
            if (end < 0) return null;
            // The content starts after the blank line and stops before the CRLF that precedes the
            // next boundary.
            if (headers.contains("filename=")) return Arrays.copyOfRange(raw, headersEnd + 4, end);
            // Resumes past that CRLF, at the next boundary line.
            part = end + 2;
        }
        return null;
    }
}
