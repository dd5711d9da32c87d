/*
 * Stand-in for the bank's HTTP server, written for local runs and tests of the BancApp Android
 * app. This file holds the in-memory state: the seeded customer (data/customer.json), the bank's
 * reference tables (data/bank.json) and what the server creates at run time (devices, sessions,
 * codes, tokens).
 */
package bankserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import static bankserver.BankServer.ApiError;
import static bankserver.BankServer.GSON;

final class State {

    /** Dates in replies: ISO without a zone, read by the app in the configured zone. */
    static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

    final JsonObject bank;
    final ZoneId zone;
    final long sessionMillis;

    // ---- the seeded customer
    final JsonObject profile;
    final Map<String, Account> accounts = new LinkedHashMap<>();
    final List<Payee> payees = new ArrayList<>();
    final List<Biller> billers = new ArrayList<>();
    final List<Card> cards = new ArrayList<>();
    final List<JsonObject> addresses = new ArrayList<>();
    final List<MsgThread> threads = new ArrayList<>();
    final List<PayId> payIds = new ArrayList<>();
    final List<Schedule> schedules = new ArrayList<>();
    final JsonArray members;
    String acceptedTermsId;

    // ---- created at run time
    final Map<String, Device> devices = new LinkedHashMap<>();
    final Map<String, Session> sessions = new HashMap<>();
    final Map<String, QuickToken> quickTokens = new HashMap<>();
    final Map<String, String> smTokens = new HashMap<>(); // secure-message token -> device id
    JsonObject lastCode;
    private int seq = 1000;
    private final SecureRandom rnd = new SecureRandom();

    State(Path dataDir) throws IOException {
        bank = read(dataDir.resolve("bank.json"));
        zone = ZoneId.of(bank.get("timeZone").getAsString());
        sessionMillis = Long.getLong("bankserver.sessionSeconds", bank.get("sessionSeconds").getAsLong()) * 1000L;
        JsonObject c = read(dataDir.resolve("customer.json"));
        profile = c.getAsJsonObject("profile");
        acceptedTermsId = c.has("acceptedTermsId") ? c.get("acceptedTermsId").getAsString() : null;
        members = c.has("members") ? c.getAsJsonArray("members") : new JsonArray();
        loadAccounts(c.getAsJsonArray("accounts"));
        for (JsonElement e : c.getAsJsonArray("payees")) {
            Payee p = GSON.fromJson(e, Payee.class);
            p.payeeId = nextId();
            payees.add(p);
        }
        for (JsonElement e : c.getAsJsonArray("billers")) {
            Biller b = GSON.fromJson(e, Biller.class);
            b.billerId = nextId();
            billers.add(b);
        }
        for (JsonElement e : c.getAsJsonArray("cards")) {
            cards.add(GSON.fromJson(e, Card.class));
        }
        for (JsonElement e : c.getAsJsonArray("addresses")) {
            addresses.add(e.getAsJsonObject());
        }
        for (JsonElement e : c.getAsJsonArray("payIds")) {
            PayId p = GSON.fromJson(e, PayId.class);
            p.payIdIdentifier = nextId();
            payIds.add(p);
        }
        loadMessages(c.getAsJsonArray("messages"));
        for (JsonElement e : c.getAsJsonArray("scheduledPayments")) {
            JsonObject o = e.getAsJsonObject();
            Schedule s = GSON.fromJson(o, Schedule.class);
            s.paymentId = nextId();
            s.kind = o.get("kind").getAsString();
            s.frequency = frequency(o.get("frequencyId").getAsInt());
            s.start = today().plusDays(o.get("startInDays").getAsInt());
            s.count = o.has("numberOfPayments") ? o.get("numberOfPayments").getAsInt() : 0;
            s.next = s.start;
            schedules.add(s);
        }
    }

    private void loadAccounts(JsonArray arr) {
        for (JsonElement e : arr) {
            JsonObject o = e.getAsJsonObject();
            Account a = GSON.fromJson(o, Account.class);
            a.productName = o.get("productName").getAsString();
            a.interestRate = o.get("interestRate").getAsString();
            a.opened = today().minusDays(o.get("openedDaysAgo").getAsInt());
            for (JsonElement opt : o.getAsJsonArray("options")) {
                a.options.add(opt.getAsString());
            }
            List<JsonObject> seedTxns = new ArrayList<>();
            o.getAsJsonArray("transactions").forEach(t -> seedTxns.add(t.getAsJsonObject()));
            seedTxns.sort(Comparator.comparingInt(t -> t.get("daysAgo").getAsInt()));
            for (JsonObject t : seedTxns) {
                Txn x = new Txn();
                x.transactionId = "T" + nextId();
                x.date = ISO.format(past(t.get("daysAgo").getAsInt(), 9, 30));
                x.cbTransactionTypeCode = t.get("type").getAsString();
                x.description = t.get("description").getAsString();
                x.amount = t.get("amount").getAsInt();
                a.txns.add(x);
            }
            accounts.put(a.accountNumber, a);
        }
    }

    private void loadMessages(JsonArray arr) {
        for (JsonElement e : arr) {
            JsonObject o = e.getAsJsonObject();
            MsgThread t = new MsgThread();
            t.secureMessageId = String.valueOf(nextId());
            JsonObject cat = smCategory(o.get("categoryId").getAsString());
            t.secureMessageCategoryId = cat.get("categoryId").getAsString();
            t.secureMessageCategory = cat.get("categoryDescription").getAsString();
            t.secureMessageRelatesToId = o.has("relatesToId") ? o.get("relatesToId").getAsString() : "";
            t.secureMessageRelatesTo = relatesToLabel(t.secureMessageRelatesToId);
            t.subject = o.get("subject").getAsString();
            t.unread = o.get("unread").getAsInt();
            t.allowReply = o.get("allowReply").getAsInt();
            List<JsonObject> msgs = new ArrayList<>();
            o.getAsJsonArray("messages").forEach(m -> msgs.add(m.getAsJsonObject()));
            msgs.sort(Comparator.comparingInt(m -> m.get("daysAgo").getAsInt()));
            for (JsonObject m : msgs) {
                boolean fromBank = m.get("fromBank").getAsBoolean();
                t.secureMessages.add(newMsg(fromBank, m.get("body").getAsString(),
                        past(m.get("daysAgo").getAsInt(), 10, 15)));
            }
            t.refresh();
            threads.add(t);
        }
    }

    /** A seed time: hh:mm on the day so many days ago, or half an hour ago for today. */
    private LocalDateTime past(int daysAgo, int hour, int minute) {
        return daysAgo == 0 ? now().minusMinutes(30) : now().minusDays(daysAgo).withHour(hour).withMinute(minute).withSecond(0);
    }

    static JsonObject read(Path p) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(p), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    // ---------------------------------------------------------------- small helpers

    LocalDateTime now() {
        return LocalDateTime.now(zone).withNano(0);
    }

    LocalDate today() {
        return LocalDate.now(zone);
    }

    String nowIso() {
        return ISO.format(now());
    }

    static String iso(LocalDate d) {
        return d == null ? null : ISO.format(d.atStartOfDay());
    }

    int nextId() {
        return ++seq;
    }

    String token() {
        byte[] b = new byte[16];
        rnd.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    String newCode() {
        return String.format("%06d", rnd.nextInt(1_000_000));
    }

    String fullName() {
        return profile.get("firstName").getAsString() + " " + profile.get("lastName").getAsString();
    }

    static String digits(String s) {
        return s == null ? "" : s.replaceAll("[^0-9]", "");
    }

    static String last4(String s) {
        return s.length() <= 4 ? s : s.substring(s.length() - 4);
    }

    String cfg(String key) {
        return bank.get(key).getAsString();
    }

    // ---------------------------------------------------------------- accounts

    Account account(String number) {
        Account a = number == null ? null : accounts.get(digits(number));
        if (a == null) {
            throw BankServer.notFound("Account " + number + " was not found.");
        }
        return a;
    }

    /**
     * Posts a transaction (negative = debit) and moves both balances; on a loan (category 4)
     * only the current balance moves, as a loan has no funds to spend.
     */
    Txn post(Account a, long amount, String type, String description) {
        if (!"4".equals(a.cbAccountCategoryCode)) {
            a.availableBalance += amount;
        }
        a.currentBalance += amount;
        Txn t = new Txn();
        t.transactionId = "T" + nextId();
        t.date = nowIso();
        t.cbTransactionTypeCode = type;
        t.description = description;
        t.amount = (int) amount;
        a.txns.add(0, t);
        return t;
    }

    // ---------------------------------------------------------------- sessions and devices

    /** The active session for a token, or the app's "log in again" / timeout errors. */
    Session activeSession(String token) {
        Session s = liveSession(token);
        if (s.kind != Session.ACTIVE) {
            throw new ApiError(401, BankServer.E_NO_SESSION, "Please log in to continue.");
        }
        return s;
    }

    /** Any unexpired session (registration, pending T&C or active). */
    Session liveSession(String token) {
        Session s = token == null ? null : sessions.get(token);
        if (s == null) {
            throw new ApiError(401, BankServer.E_NO_SESSION, "Please log in to continue.");
        }
        if (System.currentTimeMillis() > s.expires) {
            throw new ApiError(401, BankServer.E_SESSION_EXPIRED, "Your session has timed out. Please log in again.");
        }
        return s;
    }

    Session newSession(int kind, String deviceId) {
        Session s = new Session();
        s.token = token();
        s.kind = kind;
        s.deviceId = deviceId;
        s.expires = System.currentTimeMillis() + sessionMillis;
        sessions.put(s.token, s);
        return s;
    }

    Device device(Session s) {
        Device d = devices.get(s.deviceId);
        if (d == null) {
            throw new ApiError(400, BankServer.E_DEVICE_UNKNOWN, "This device is no longer registered.");
        }
        return d;
    }

    /** Changes whenever a device is added or removed; the app compares it between logins. */
    String devicesHash() {
        return BankServer.sha256(String.join(",", new TreeSet<>(devices.keySet())).getBytes(StandardCharsets.UTF_8)).substring(0, 32);
    }

    void removeDevice(String deviceId) {
        devices.remove(deviceId);
        sessions.values().removeIf(s -> deviceId.equals(s.deviceId));
        quickTokens.values().removeIf(q -> deviceId.equals(q.deviceId));
        smTokens.values().removeIf(deviceId::equals);
    }

    /** Makes a one-time code, keeps it readable through GET /debug/last-code, and returns it. */
    Otp issueCode(Session s, String key, String purpose, String destination) {
        Otp o = new Otp();
        o.code = newCode();
        o.expires = System.currentTimeMillis() + 5 * 60_000L;
        s.codes.put(key, o);
        lastCode = BankServer.obj("code", o.code, "purpose", purpose, "key", key,
                "destination", destination, "createdAt", nowIso());
        return o;
    }

    /**
     * Checks an encrypted code answer against the code issued under the key; a code is used once
     * and allows 3 tries. Throws the challenge error when it does not match.
     */
    void checkCode(Session s, String key, String encrypted) {
        Otp o = s.codes.get(key);
        if (o == null || System.currentTimeMillis() > o.expires) {
            s.codes.remove(key);
            throw new ApiError(400, BankServer.E_CHALLENGE, "The code has expired or was never sent. Please request a new code.");
        }
        Device d = device(s);
        String answer = BankServer.decrypt(encrypted, d.hardwareId, d.deviceId);
        if (answer == null) {
            answer = encrypted; // tolerate a plain answer
        }
        if (!o.code.equals(answer.trim())) {
            if (++o.tries >= 3) {
                s.codes.remove(key);
            }
            throw new ApiError(400, BankServer.E_CHALLENGE, "The code you entered is incorrect.");
        }
        s.codes.remove(key);
    }

    // ---------------------------------------------------------------- bank reference tables

    JsonObject frequency(int id) {
        for (JsonElement e : bank.getAsJsonArray("frequencies")) {
            if (e.getAsJsonObject().get("frequencyId").getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        throw BankServer.invalid("Unknown frequency " + id + ".");
    }

    JsonObject onceFrequency() {
        for (JsonElement e : bank.getAsJsonArray("frequencies")) {
            if (e.getAsJsonObject().get("frequencyUnit").getAsString().equals("O")) {
                return e.getAsJsonObject();
            }
        }
        throw new IllegalStateException("bank.json has no once-off frequency");
    }

    /** The bank/branch entry for a BSB, or null. */
    JsonObject bsb(String bsb) {
        String d = digits(bsb);
        for (JsonElement e : bank.getAsJsonArray("bsbs")) {
            if (digits(e.getAsJsonObject().get("bsb").getAsString()).equals(d)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    boolean isInternalBsb(String bsb) {
        for (JsonElement e : bank.getAsJsonObject("configuration").getAsJsonArray("internalBsb")) {
            if (digits(e.getAsString()).equals(digits(bsb))) {
                return true;
            }
        }
        return false;
    }

    static String normaliseAlias(int type, String value) {
        String v = value.trim();
        if (type == 3) { // phone: digits with a leading +61 form
            String d = digits(v);
            if (d.startsWith("0")) {
                d = "61" + d.substring(1);
            }
            return "+" + d;
        }
        if (type == 4) {
            return digits(v);
        }
        return v.toLowerCase();
    }

    /**
     * Resolves a PayID: the bank's table of other people's PayIDs, then the customer's own
     * registered ones. Returns {aliasType, aliasName, aliasValue, bsb, accountNumber, boServices}.
     */
    JsonObject alias(int type, String value) {
        String v = normaliseAlias(type, value);
        for (JsonElement e : bank.getAsJsonArray("aliases")) {
            JsonObject a = e.getAsJsonObject();
            if (a.get("aliasType").getAsInt() == type && normaliseAlias(type, a.get("aliasValue").getAsString()).equals(v)) {
                return a;
            }
        }
        for (PayId p : payIds) {
            if (p.payIdType == type && p.payIdStatus != 3 && normaliseAlias(type, p.payIdValue).equals(v)) {
                Account a = accounts.get(p.accountNumber);
                return BankServer.obj("aliasType", type, "aliasName", p.shortName, "aliasValue", p.payIdValue,
                        "bsb", a.accountBsb, "accountNumber", a.accountNumber,
                        "boServices", bank.getAsJsonArray("ownBoServices"));
            }
        }
        return null;
    }

    JsonObject billerInfo(String code) {
        for (JsonElement e : bank.getAsJsonArray("billerDirectory")) {
            if (e.getAsJsonObject().get("billerCode").getAsString().equals(digits(code))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    JsonObject smCategory(String id) {
        for (JsonElement e : bank.getAsJsonArray("secureMessageCategories")) {
            if (e.getAsJsonObject().get("categoryId").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        throw BankServer.invalid("Unknown message category " + id + ".");
    }

    /** "Relates to" choices are computed from the customer's accounts and cards. */
    JsonArray relatesTo() {
        JsonArray arr = new JsonArray();
        for (Account a : accounts.values()) {
            arr.add(BankServer.obj("relatesToId", "A" + a.accountNumber,
                    "relatesToDescription", a.accountLabel + " " + a.accountNumber));
        }
        for (Card c : cards) {
            arr.add(BankServer.obj("relatesToId", c.cardId,
                    "relatesToDescription", c.cardType + " ending " + last4(c.number)));
        }
        return arr;
    }

    String relatesToLabel(String id) {
        for (JsonElement e : relatesTo()) {
            if (e.getAsJsonObject().get("relatesToId").getAsString().equals(id)) {
                return e.getAsJsonObject().get("relatesToDescription").getAsString();
            }
        }
        return "";
    }

    Msg newMsg(boolean fromBank, String body, LocalDateTime when) {
        Msg m = new Msg();
        m.sender = fromBank ? cfg("bankDisplayName") : fullName();
        m.fromBank = fromBank;
        m.body = body;
        m.sent = ISO.format(when);
        return m;
    }

    // ---------------------------------------------------------------- scheduled payments

    /** Makes every scheduled payment that has fallen due (called before each request). */
    void runDueSchedules() {
        LocalDate today = today();
        Iterator<Schedule> it = schedules.iterator();
        while (it.hasNext()) {
            Schedule s = it.next();
            while (s.next != null && !s.next.isAfter(today)) {
                payScheduled(s);
                s.done++;
                s.next = s.finished() ? null : s.occurrence(s.done);
            }
            if (s.next == null) {
                it.remove();
            }
        }
    }

    private void payScheduled(Schedule s) {
        Account from = accounts.get(s.fromAccountNumber);
        if (from == null) {
            return;
        }
        if (s.amount > from.availableBalance) {
            s.message = "The payment due " + s.next + " was not made: insufficient funds.";
            return;
        }
        switch (s.kind) {
            case "own":
                Account to = accounts.get(s.toAccountNumber);
                post(from, -s.amount, "TFR", "Scheduled transfer to " + to.accountLabel);
                post(to, s.amount, "TFR", "Scheduled transfer from " + from.accountLabel);
                break;
            case "bpay":
                post(from, -s.amount, "BPAY", "BPAY " + s.bpayBillerName + " CRN " + s.bpayCustomerReference);
                break;
            default:
                post(from, -s.amount, "PAY", "Scheduled payment to " + s.toAccountName);
                Account own = s.toBsb != null && isInternalBsb(s.toBsb) ? accounts.get(s.toAccountNumber) : null;
                if (own != null) {
                    post(own, s.amount, "PAY", "Payment from " + fullName());
                }
        }
        s.message = "";
    }

    // ================================================================ model classes
    // Non-transient fields are sent to the app as they are (names = the app's JSON keys).

    static final class Account {
        String accountNumber;
        String accountBsb;
        String accountLabel;
        boolean accountLabelEditable;
        long availableBalance;
        long currentBalance;
        boolean businessAccount;
        String cbAccountCategoryCode;
        String cbAccountSubCategoryCode;
        transient String productName;
        transient String interestRate;
        transient LocalDate opened;
        transient List<String> options = new ArrayList<>();
        transient List<Txn> txns = new ArrayList<>();

        boolean can(String label, String direction) {
            return options.contains(label + ":" + direction);
        }
    }

    static final class Txn {
        String transactionId;
        String date;
        String cbTransactionTypeCode;
        String description;
        int amount;
    }

    /** A saved payee, sent as the app's Member. */
    static final class Payee {
        int payeeId;
        String payeeName;
        String payeeBsb;
        String payeeAccountNumber;
        String description;
        String payeeNickname;
        int payeeType;
        String payeeAliasName;
        String payeeAliasValue;
        String payeeMessage;
        String yourReference;
        List<String> boServices;
    }

    static final class Biller {
        int billerId;
        String billerName;
        String billerCode;
        String customerReference;
        String lastPaymentDate;
        int canOverwriteCrn;
        int canSaveCrn = 1;
        String billerNickname;
        String description;
    }

    static final class Card {
        String cardId;
        String accountNumber;
        String nameOnCard;
        String cardType;
        String providerType;
        String number;
        int numberLength;
        String status;
        String expiry;
        String imageName;
        String imageTextColor;
        String feeLostReplacement;
        String feeStolenReplacement;
        String feeDamagedReplacement;
        boolean isPending;
        transient String pin;
        transient boolean replaced;
    }

    static final class MsgThread {
        String secureMessageId;
        String secureMessageCategoryId;
        String secureMessageCategory;
        String secureMessageRelatesToId;
        String secureMessageRelatesTo;
        String subject;
        int firstSender;
        int lastSender;
        int unread;
        int allowReply;
        int secureMessagesCount;
        List<Msg> secureMessages = new ArrayList<>(); // newest first

        /** Recomputes the sender fields and count from the messages. */
        void refresh() {
            secureMessages.sort(Comparator.comparing((Msg m) -> m.sent).reversed());
            secureMessagesCount = secureMessages.size();
            lastSender = secureMessages.get(0).fromBank ? 1 : 0;
            firstSender = secureMessages.get(secureMessages.size() - 1).fromBank ? 1 : 0;
        }

        boolean hasFromBank() {
            return secureMessages.stream().anyMatch(m -> m.fromBank);
        }

        boolean hasFromClient() {
            return secureMessages.stream().anyMatch(m -> !m.fromBank);
        }
    }

    static final class Msg {
        String sender;
        String body;
        String sent;
        int hasAttachment;
        int attachmentRequired;
        transient boolean fromBank;
    }

    static final class PayId {
        int payIdIdentifier;
        int payIdType;
        String payIdValue;
        int payIdStatus;
        String accountNumber;
        String displayAccountNumber;
        String displayAccountName;
        String legalName;
        String shortName;
        String xref;
        int isEditable = 1;
    }

    /** A scheduled (future or recurring) payment. kind: own, anyone or bpay. */
    static final class Schedule {
        int paymentId;
        String fromAccountNumber;
        String fromAccountName;
        long amount;
        String description;
        String yourReference;
        String toBsb;
        String toAccountNumber;
        String toAccountName;
        String toAccountNickname;
        String bpayBillerCode;
        String bpayBillerName;
        String bpayBillerNickname;
        String bpayCustomerReference;
        int canSaveCrn;
        String amountType = "VALUE";
        boolean canEdit = true;
        boolean canDelete = true;
        int payeeType;
        String toAliasName;
        String toAliasValue;
        String messageToPayee;
        String boService;
        String boServiceLabel;
        String message = "";
        transient String kind;
        transient JsonObject frequency;
        transient LocalDate start;
        transient LocalDate end;     // from an end date; null = none
        transient int count;         // number of payments; 0 = none given
        transient int done;
        transient LocalDate next;

        String unit() {
            return frequency.get("frequencyUnit").getAsString();
        }

        LocalDate occurrence(int k) {
            int m = frequency.get("frequencyMultiplier").getAsInt();
            switch (unit()) {
                case "D":
                    return start.plusDays((long) k * m);
                case "M":
                    return start.plusMonths((long) k * m);
                default:
                    return start;
            }
        }

        boolean finished() {
            if (unit().equals("O")) {
                return done >= 1;
            }
            if (count > 0 && done >= count) {
                return true;
            }
            return end != null && occurrence(done).isAfter(end);
        }

        /** Total number of payments, or 0 when open-ended. */
        int total() {
            if (unit().equals("O")) {
                return 1;
            }
            if (count > 0) {
                return count;
            }
            if (end == null) {
                return 0;
            }
            int n = 0;
            while (!occurrence(n).isAfter(end)) {
                n++;
            }
            return n;
        }

        LocalDate lastDate() {
            int n = total();
            return n == 0 ? null : occurrence(n - 1);
        }

        JsonObject toJson() {
            JsonObject o = GSON.toJsonTree(this).getAsJsonObject();
            o.addProperty("startDate", iso(start));
            o.addProperty("nextDate", iso(next));
            if (lastDate() != null) {
                o.addProperty("endDate", iso(lastDate()));
            }
            o.addProperty("numberOfPayments", total());
            o.addProperty("outOfCycle", end != null && lastDate() != null && !lastDate().equals(end) ? 1 : 0);
            o.add("frequency", frequency);
            return o;
        }
    }

    static final class Device {
        String deviceId;
        String hardwareId;
        String label;
        String pin;
        String pushToken;
        int failedPins;
        boolean locked;
    }

    static final class Session {
        static final int REGISTERING = 0;
        static final int PENDING_TERMS = 1;
        static final int ACTIVE = 2;
        String token;
        int kind;
        String deviceId;
        long expires;
        Registration reg;
        final Map<String, Otp> codes = new HashMap<>();
        final Map<String, String> pendingChallenges = new HashMap<>(); // request fingerprint -> code key
    }

    /** Progress of a device registration (held on its registration session). */
    static final class Registration {
        String deviceId;
        String hardwareId;
        String label;
        int step; // 1 = answers expected, 2 = PIN expected
        int failures;
        boolean termsAccepted;
    }

    static final class Otp {
        String code;
        long expires;
        int tries;
    }

    static final class QuickToken {
        String token;
        String deviceId;
        String accountNumber;
        int position;
    }
}
