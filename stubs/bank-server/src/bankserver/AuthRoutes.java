/*
 * Stand-in for the bank's HTTP server, written for local runs and tests of the BancApp Android
 * app. This file: device registration, terms & conditions, PINs, sessions, registered devices,
 * push token, SMS one-time codes, PayID verification codes and the test hooks
 * (GET /debug/last-code, POST /debug/new-terms).
 */
package bankserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.UUID;

import bankserver.BankServer.Access;
import bankserver.BankServer.ApiError;
import bankserver.BankServer.Req;
import bankserver.State.Device;
import bankserver.State.Registration;
import bankserver.State.Session;

import static bankserver.BankServer.ok;
import static bankserver.BankServer.obj;

final class AuthRoutes {

    private AuthRoutes() {
    }

    static void register(BankServer s) {
        State st = s.state;

        // GET /content/REGISTRATION_DETAILS -> {status 2000, content: html}
        s.on("GET", "/content/REGISTRATION_DETAILS", Access.KEY, r -> ok(2000, "content",
                page(s, r, "registration-details")));

        // GET /content/TERMS_AND_CONDITIONS -> {status 2000, content: html, contentId}
        s.on("GET", "/content/TERMS_AND_CONDITIONS", Access.KEY, r -> ok(2000, "content",
                page(s, r, "terms"), "contentId", st.cfg("termsContentId")));

        // POST /registration-challenge/ (GET also accepted)
        //   step 1, no session: deviceHardwareId, deviceLabel, registrationInitialStep=1,
        //     [contentId = accepted T&C id], [registrationForgotPin=1]
        //     -> 3006 + sessionToken + deviceId + challenge inputBox [ibUsername (customer number), dateOfBirth]
        //   step 2, X-API-SessionToken: ibUsername, dateOfBirth (encrypted as Encrypter does, or plain)
        //     -> 3006 + challenge pinSetup [devicePin]; wrong answers -> 4450, the 3rd -> 4015
        //   step 3, X-API-SessionToken: devicePin (encrypted) -> 2001 + sessionToken + deviceId
        //     + registeredDevicesHash (session is live), or 3002 + pendingStatuses [3007] when the
        //     current T&C were not accepted (then POST /content-acceptance/ completes it)
        BankServer.Handler reg = r -> registration(st, r);
        s.on("POST", "/registration-challenge", Access.KEY, reg);
        s.on("GET", "/registration-challenge", Access.KEY, reg);

        // POST /content-acceptance/?contentId=  (session of any kind) -> {status 2000}
        s.on("POST", "/content-acceptance", Access.KEY, r -> {
            Session ses = st.liveSession(r.header("X-API-SessionToken"));
            String id = r.need("contentId");
            if (!id.equals(st.cfg("termsContentId"))) {
                throw BankServer.invalid("These terms and conditions are out of date. Please reload them.");
            }
            st.acceptedTermsId = id;
            if (ses.kind == Session.PENDING_TERMS) {
                ses.kind = Session.ACTIVE;
            } else if (ses.kind == Session.REGISTERING) {
                ses.reg.termsAccepted = true;
            }
            return ok(2000);
        });

        // DELETE /device-pin/?deviceId=  (API key) -> {status 2000}; forgets the device and its PIN
        s.on("DELETE", "/device-pin", Access.KEY, r -> {
            String id = r.need("deviceId");
            if (!st.devices.containsKey(id)) {
                throw BankServer.notFound("This device is not registered.");
            }
            st.removeDevice(id);
            return ok(2000);
        });

        // POST /session/ deviceId, devicePin (encrypted) -> {status 2000, sessionToken,
        //   registeredDevicesHash, deviceLabel, notificationToken}; or 3002 + pendingStatuses
        //   [3007] + sessionToken when new T&C must be accepted. Unknown device 4431, wrong PIN
        //   4420, third wrong PIN locks the device: 4440.
        s.on("POST", "/session", Access.KEY, r -> {
            Device d = st.devices.get(r.need("deviceId"));
            if (d == null) {
                throw new ApiError(400, BankServer.E_DEVICE_UNKNOWN, "This device is not registered. Please register again.");
            }
            checkPin(d, r.need("devicePin"), BankServer.E_WRONG_PIN);
            boolean termsDue = !st.cfg("termsContentId").equals(st.acceptedTermsId);
            Session ses = st.newSession(termsDue ? Session.PENDING_TERMS : Session.ACTIVE, d.deviceId);
            JsonObject o = ok(termsDue ? 3002 : 2000, "sessionToken", ses.token,
                    "registeredDevicesHash", st.devicesHash(), "deviceLabel", d.label,
                    "notificationToken", d.pushToken == null ? "" : d.pushToken);
            if (termsDue) {
                o.add("pendingStatuses", BankServer.GSON.toJsonTree(new int[]{3007}));
            }
            return o;
        });

        // PUT /session/ -> {status 2000}; extends the session
        s.on("PUT", "/session", Access.SESSION, r -> {
            r.session().expires = System.currentTimeMillis() + st.sessionMillis;
            return ok(2000, "sessionExpirySeconds", st.sessionMillis / 1000);
        });

        // DELETE /session/ -> {status 2000}; logs out
        s.on("DELETE", "/session", Access.SESSION, r -> {
            st.sessions.remove(r.session().token);
            return ok(2000);
        });

        // GET|POST /device-pin-confirmation/ devicePin (encrypted), [deviceId|id] -> {status 2000}
        BankServer.Handler confirm = r -> {
            checkPin(st.device(r.session()), r.need("devicePin"), BankServer.E_WRONG_PIN);
            return ok(2000);
        };
        s.on("GET", "/device-pin-confirmation", Access.SESSION, confirm);
        s.on("POST", "/device-pin-confirmation", Access.SESSION, confirm);

        // PUT /device-pin/ oldDevicePin, newDevicePin (both encrypted) -> {status 2000}; wrong old PIN 4475
        s.on("PUT", "/device-pin", Access.SESSION, r -> {
            Device d = st.device(r.session());
            checkPin(d, r.need("oldDevicePin"), BankServer.E_WRONG_OLD_PIN);
            d.pin = readPin(d.hardwareId, d.deviceId, r.need("newDevicePin"));
            return ok(2000);
        });

        // GET /device/ -> {status 2000, devices: [{deviceLabel, deviceId, isLoggedIn 0|1}], registeredDevicesHash}
        s.on("GET", "/device", Access.SESSION, r -> ok(2000, "devices", devices(st), "registeredDevicesHash", st.devicesHash()));

        // DELETE /device/?deviceId= -> {status 2000, registeredDevicesHash, currentUserLoggedOut 0|1}
        s.on("DELETE", "/device", Access.SESSION, r -> {
            String id = r.need("deviceId");
            if (!st.devices.containsKey(id)) {
                throw BankServer.notFound("That device is not registered.");
            }
            boolean self = id.equals(r.session().deviceId);
            st.removeDevice(id);
            return ok(2000, "registeredDevicesHash", st.devicesHash(), "currentUserLoggedOut", self ? 1 : 0);
        });

        // POST|PUT /push-notifications-register/?pushNotificationToken= -> {status 2000}
        BankServer.Handler push = r -> {
            st.device(r.session()).pushToken = r.need("pushNotificationToken");
            return ok(2000);
        };
        s.on("POST", "/push-notifications-register", Access.SESSION, push);
        s.on("PUT", "/push-notifications-register", Access.SESSION, push);

        // POST /sms-otp/ smsOtpKey, [smsOtpDeviceId] -> {status 2000, smsOtpDevice, smsOtpExpiry};
        //   makes a 6-digit code for the challenge with that key (see GET /debug/last-code)
        s.on("POST", "/sms-otp", Access.SESSION, r -> {
            Session ses = r.session();
            String key = r.need("smsOtpKey");
            if (!ses.pendingChallenges.containsValue(key)) {
                throw BankServer.invalid("There is no challenge waiting for a code.");
            }
            JsonObject dev = smsDevice(st, r.integer("smsOtpDeviceId", 1));
            String number = dev.get("number").getAsString();
            State.Otp o = st.issueCode(ses, key, "smsOtp", number);
            return ok(2000, "smsOtpDevice", number, "smsOtpExpiry", State.ISO.format(
                    java.time.Instant.ofEpochMilli(o.expires).atZone(st.zone).toLocalDateTime()));
        });

        // GET|POST /verification-code/?aliasType=&aliasValue= -> {status 2000}; sends an
        //   ownership code for a PayID being registered (only the customer's own contacts)
        BankServer.Handler verify = r -> {
            int type = r.integer("aliasType", -1);
            String value = r.need("aliasValue");
            if (!PayeeRoutes.isOwnContact(st, type, value)) {
                throw BankServer.invalid("Codes can only be sent to your own email address or mobile number.");
            }
            st.issueCode(r.session(), PayeeRoutes.verificationKey(type, value), "verification", value);
            return ok(2000);
        };
        s.on("GET", "/verification-code", Access.SESSION, verify);
        s.on("POST", "/verification-code", Access.SESSION, verify);

        // POST /debug/new-terms -> {status 2000, contentId}: for tests, the bank publishes new
        //   terms (the next contentId), which every customer must accept at the next login.
        s.on("POST", "/debug/new-terms", Access.OPEN, r -> {
            String id = String.valueOf(Integer.parseInt(st.cfg("termsContentId")) + 1);
            st.bank.addProperty("termsContentId", id);
            return ok(2000, "contentId", id);
        });

        // GET /debug/last-code -> {status 2000, code, purpose, key, destination, createdAt}
        //   The only test hook: the last SMS/verification code the server made.
        s.on("GET", "/debug/last-code", Access.OPEN, r -> {
            if (st.lastCode == null) {
                throw BankServer.notFound("No code has been sent yet.");
            }
            JsonObject o = st.lastCode.deepCopy();
            o.addProperty("status", 2000);
            return o;
        });
    }

    /** The HTML of a page in data/web/pages.json, for content the app shows in its own views. */
    static String page(BankServer s, Req r, String name) throws java.io.IOException {
        JsonObject p = ContentRoutes.page(s, name);
        return ("<h2>" + p.get("title").getAsString() + "</h2>" + p.get("body").getAsString()).replace("{base}", r.base());
    }

    // ---------------------------------------------------------------- registration

    private static Object registration(State st, Req r) {
        String token = r.header("X-API-SessionToken");
        if (token == null || token.isEmpty() || r.flag("registrationInitialStep")) {
            return startRegistration(st, r);
        }
        Session ses = st.liveSession(token);
        if (ses.kind != Session.REGISTERING) {
            throw BankServer.invalid("This device is already registered.");
        }
        Registration reg = ses.reg;
        if (reg.step == 1) {
            checkAnswers(st, ses, r);
            reg.step = 2;
            return ok(3006, "sessionToken", ses.token, "deviceId", reg.deviceId, "challenge", pinChallenge());
        }
        String pin = readPin(reg.hardwareId, reg.deviceId, r.need("devicePin"));
        Device d = new Device();
        d.deviceId = reg.deviceId;
        d.hardwareId = reg.hardwareId;
        d.label = reg.label;
        d.pin = pin;
        // A device that registers again (e.g. forgotten PIN) replaces its earlier registration.
        st.devices.values().stream().filter(x -> x.hardwareId.equals(reg.hardwareId)).map(x -> x.deviceId)
                .toList().forEach(st::removeDevice);
        st.devices.put(d.deviceId, d);
        ses.deviceId = d.deviceId;
        ses.reg = null;
        ses.expires = System.currentTimeMillis() + st.sessionMillis;
        if (reg.termsAccepted || st.cfg("termsContentId").equals(st.acceptedTermsId)) {
            st.acceptedTermsId = st.cfg("termsContentId");
            ses.kind = Session.ACTIVE;
            return ok(2001, "sessionToken", ses.token, "deviceId", d.deviceId,
                    "registeredDevicesHash", st.devicesHash());
        }
        ses.kind = Session.PENDING_TERMS;
        return ok(3002, "sessionToken", ses.token, "deviceId", d.deviceId,
                "registeredDevicesHash", st.devicesHash(),
                "pendingStatuses", BankServer.GSON.toJsonTree(new int[]{3007}));
    }

    private static Object startRegistration(State st, Req r) {
        String hw = r.need("deviceHardwareId");
        if (hw.length() < 16) {
            throw BankServer.invalid("The device hardware id must have at least 16 characters.");
        }
        Registration reg = new Registration();
        reg.deviceId = UUID.randomUUID().toString();
        reg.hardwareId = hw;
        reg.label = r.p("deviceLabel", "Android device");
        reg.step = 1;
        reg.termsAccepted = st.cfg("termsContentId").equals(r.p("contentId"));
        Session ses = st.newSession(Session.REGISTERING, null);
        ses.reg = reg;
        return ok(3006, "sessionToken", ses.token, "deviceId", reg.deviceId, "challenge", answersChallenge());
    }

    private static JsonObject answersChallenge() {
        JsonArray m = new JsonArray();
        m.add(obj("name", "ibUsername", "description", "Customer number", "type", "text",
                "validationInfo", rule(8, 10, "DIGITS")));
        m.add(obj("name", "dateOfBirth", "description", "Date of birth (DDMMYYYY)", "type", "text",
                "validationInfo", rule(8, 10, "UTF8_ALL")));
        return obj("challengeType", "inputBox", "challengeMatrix", m);
    }

    private static JsonObject pinChallenge() {
        JsonArray m = new JsonArray();
        m.add(obj("name", "devicePin", "description", "Choose a PIN or pattern", "type", "password",
                "validationInfo", rule(4, 6, "DIGITS")));
        return obj("challengeType", "pinSetup", "challengeMatrix", m);
    }

    static JsonObject rule(int min, int max, String type) {
        return obj("minLength", min, "maxLength", max, "minValue", 0, "maxValue", 0, "allowSpace", 0,
                "dataType", type, "punctuationSet", "", "allowReplaceInvalid", "0", "replaceString", "");
    }

    private static void checkAnswers(State st, Session ses, Req r) {
        Registration reg = ses.reg;
        String number = answer(reg, r.need("ibUsername"));
        String dob = answer(reg, r.need("dateOfBirth"));
        boolean ok = State.digits(number).equals(st.profile.get("customerNumber").getAsString())
                && LocalDate.parse(st.profile.get("dateOfBirth").getAsString()).equals(parseDate(dob));
        if (!ok) {
            if (++reg.failures >= 3) {
                st.sessions.remove(ses.token);
                throw new ApiError(400, BankServer.E_REG_LOCKED,
                        "Those details did not match three times. Please start the registration again.");
            }
            throw new ApiError(400, BankServer.E_REG_MISMATCH, "The details you entered do not match our records.");
        }
    }

    /** A registration answer may come encrypted (as Encrypter does it) or plain. */
    private static String answer(Registration reg, String value) {
        String plain = BankServer.decrypt(value, reg.hardwareId, reg.deviceId);
        return plain != null ? plain.trim() : value.trim();
    }

    /** Accepts DDMMYYYY, DD/MM/YYYY, DD-MM-YYYY or YYYY-MM-DD. */
    static LocalDate parseDate(String s) {
        String t = s.trim();
        for (String f : new String[]{"ddMMyyyy", "dd/MM/yyyy", "dd-MM-yyyy", "yyyy-MM-dd", "d/M/yyyy"}) {
            try {
                return LocalDate.parse(t, DateTimeFormatter.ofPattern(f));
            } catch (Exception ignored) {
                // next format
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- PINs

    /** Decrypts a PIN sent by the app; it must be 4 to 9 digits (a pattern is sent as digits). */
    static String readPin(String hardwareId, String deviceId, String encrypted) {
        String pin = BankServer.decrypt(encrypted, hardwareId, deviceId);
        if (pin == null) {
            throw BankServer.invalid("The PIN could not be read. It must be encrypted for this device.");
        }
        if (!pin.matches("[0-9]{4,9}")) {
            throw BankServer.invalid("A PIN must have 4 to 9 digits.");
        }
        return pin;
    }

    private static void checkPin(Device d, String encrypted, int wrongCode) {
        if (d.locked) {
            throw new ApiError(400, BankServer.E_DEVICE_LOCKED, "This device is locked after too many wrong PINs. Please register again.");
        }
        String pin = BankServer.decrypt(encrypted, d.hardwareId, d.deviceId);
        if (pin != null && pin.equals(d.pin)) {
            d.failedPins = 0;
            return;
        }
        if (++d.failedPins >= 3) {
            d.locked = true;
            throw new ApiError(400, BankServer.E_DEVICE_LOCKED, "Too many wrong PINs. This device is locked; please register again.");
        }
        throw new ApiError(400, wrongCode, "Incorrect PIN. " + (3 - d.failedPins) + " attempt(s) left.");
    }

    private static JsonArray devices(State st) {
        JsonArray arr = new JsonArray();
        for (Device d : st.devices.values()) {
            boolean in = st.sessions.values().stream().anyMatch(x -> d.deviceId.equals(x.deviceId)
                    && x.kind == Session.ACTIVE && x.expires > System.currentTimeMillis());
            arr.add(obj("deviceLabel", d.label, "deviceId", d.deviceId, "isLoggedIn", in ? 1 : 0));
        }
        return arr;
    }

    static JsonObject smsDevice(State st, int id) {
        for (var e : st.profile.getAsJsonArray("smsDevices")) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        throw BankServer.invalid("Unknown phone " + id + ".");
    }
}
