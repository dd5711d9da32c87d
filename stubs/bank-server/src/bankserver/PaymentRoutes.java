/*
 * Stand-in for the bank's HTTP server, written for local runs and tests of the BancApp Android
 * app. This file: transfers between own accounts, pay anyone (BSB/account, NPP account, NPP
 * PayID), BPAY, the step-up challenge above a threshold, scheduled payments and frequencies.
 */
package bankserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Comparator;
import java.util.Locale;

import bankserver.BankServer.Access;
import bankserver.BankServer.ApiError;
import bankserver.BankServer.Req;
import bankserver.State.Account;
import bankserver.State.Schedule;
import bankserver.State.Session;

import static bankserver.BankServer.obj;
import static bankserver.BankServer.ok;

final class PaymentRoutes {

    /** The receipt's time as the app shows it, e.g. "17 Dec 2026 7:11 PM". */
    private static final DateTimeFormatter RECEIPT_TIME = DateTimeFormatter.ofPattern("d MMM yyyy h:mm a", Locale.ENGLISH);

    private PaymentRoutes() {
    }

    static void register(BankServer s) {
        State st = s.state;

        // Transfer replies (parsed by the app's APIParser.parseTransfer):
        //   done      -> {status 2003, receiptId, transactionResponse: {receiptNumber, responseCode,
        //                responseDescription, responseAlert, transactionDate (for display), debugMessage}}
        //   scheduled -> {status 2003, receiptId, payments: {paymentId, ..., amount (strings)}}
        //   refused   -> {status 4447, receiptId, transactionResponse: {debugMessage, ...}} (HTTP 200),
        //                e.g. amount above the available balance
        //   challenge -> {status 3000, receiptId, challenge: {challengeType smsOtp, challengeMatrix:
        //                [{name smsOtp, smsOtpKey, smsOtpDevices [{id, number}], ...}]}} for pay anyone
        //                and BPAY above bank.json challengeThresholdCents; the code goes at once to a
        //                customer's only phone, else POST /sms-otp/ sends it; resend the same request
        //                with smsOtp=<encrypted code>&hasChallengeResponse=1.
        // Header X-API-ReplayId: a repeated id gets the first reply again.

        // POST /transaction-own/ fromAccountNumber, toAccountNumber, amount (cents),
        //   [yourReferenceInternal|payeeReferenceInternal]
        s.on("POST", "/transaction-own", Access.SESSION, r -> pay(st, r, "own", false));
        // POST /transaction-pay-anyone/ fromAccountNumber, amount, yourReferenceInternal|yourReferenceNpp,
        //   DES: toBsb, toAccountNumber, toAccountName, [payeeReferenceInternal|External];
        //   NPP account: payeeType 1 + the same + [boService, messageToPayee, payeeReferenceNpp];
        //   NPP PayID: payeeType 2-5, toAliasValue, [toAliasName, boService, messageToPayee];
        //   or payeeId of a saved payee (its details fill the gaps)
        s.on("POST", "/transaction-pay-anyone", Access.SESSION, r -> pay(st, r, "anyone", false));
        // POST /transaction-bpay/ fromAccountNumber, bpayBillerCode, bpayCustomerReference, amount,
        //   [transactionBpayDescription]
        s.on("POST", "/transaction-bpay", Access.SESSION, r -> pay(st, r, "bpay", false));

        // POST (new) | PUT (edit, paymentId) /scheduled-payment-own/, /scheduled-payment-pay-anyone/,
        //   /scheduled-payment-bpay/: the fields above plus frequencyId, startDate (yyyy-MM-dd),
        //   [numberOfPayments | endDate], [paymentId]. Payments fall due from startDate and are made
        //   by the server itself (checked before every request).
        for (String kind : new String[]{"own", "pay-anyone", "bpay"}) {
            String k = kind.equals("pay-anyone") ? "anyone" : kind;
            s.on("POST", "/scheduled-payment-" + kind, Access.SESSION, r -> pay(st, r, k, true));
            s.on("PUT", "/scheduled-payment-" + kind, Access.SESSION, r -> pay(st, r, k, true));
        }

        // GET /scheduled-payment/?includeNPP=0|1 -> {status 2000, payments: [ScheduledPayment with
        //   flat numberOfPayments, endDate, outOfCycle, message]} ordered by nextDate
        s.on("GET", "/scheduled-payment", Access.SESSION, r -> {
            boolean npp = r.flag("includeNPP");
            JsonArray arr = new JsonArray();
            st.schedules.stream().filter(x -> npp || x.payeeType == 0 || x.payeeType == 6)
                    .sorted(Comparator.comparing((Schedule x) -> x.next))
                    .forEach(x -> arr.add(x.toJson()));
            return ok(2000, "payments", arr);
        });

        // DELETE /scheduled-payment/?paymentId= -> {status 2000}
        s.on("DELETE", "/scheduled-payment", Access.SESSION, r -> {
            Schedule x = schedule(st, r.integer("paymentId", -1));
            st.schedules.remove(x);
            return ok(2000);
        });

        // GET /scheduled-payment-frequency/ (API key) -> {status 2000, frequencies: [{frequencyId,
        //   description, longDescription, frequencyMultiplier, frequencyUnit O|D|M}]}
        s.on("GET", "/scheduled-payment-frequency", Access.KEY, r -> ok(2000, "frequencies", st.bank.get("frequencies")));

        // POST /scheduled-payment-last-payment-date/ frequencyId, startDate, [endDate | numberOfPayments]
        //   -> {status 2000, lastPaymentDateInfo: {numberOfPayments, endDate, outOfCycle 0|1, message}}
        s.on("POST", "/scheduled-payment-last-payment-date", Access.SESSION, r -> {
            Schedule x = new Schedule();
            x.frequency = st.frequency(r.integer("frequencyId", -1));
            x.start = date(r.need("startDate"));
            x.end = r.p("endDate") == null ? null : date(r.p("endDate"));
            x.count = r.integer("numberOfPayments", 0);
            if (x.end != null && x.end.isBefore(x.start)) {
                throw BankServer.invalid("The end date must not be before the start date.");
            }
            LocalDate last = x.lastDate();
            boolean outOfCycle = x.end != null && last != null && !last.equals(x.end);
            String msg = outOfCycle ? "Your end date is not a payment date. The last payment will be made on "
                    + last + "." : "";
            JsonObject info = obj("numberOfPayments", x.total(), "outOfCycle", outOfCycle ? 1 : 0, "message", msg);
            if (last != null) {
                info.addProperty("endDate", State.iso(last));
            }
            return ok(2000, "lastPaymentDateInfo", info);
        });
    }

    static Schedule schedule(State st, int id) {
        for (Schedule x : st.schedules) {
            if (x.paymentId == id) {
                return x;
            }
        }
        throw BankServer.notFound("Scheduled payment " + id + " was not found.");
    }

    static LocalDate date(String s) {
        try {
            return LocalDate.parse(s.length() > 10 ? s.substring(0, 10) : s);
        } catch (DateTimeParseException e) {
            throw BankServer.invalid("Dates must be written yyyy-MM-dd.");
        }
    }

    /** Where the money goes, worked out from the request. */
    private static final class Dest {
        Account own;        // one of the customer's accounts, if it lands there
        String bsb;
        String account;
        String name;
        int payeeType;
        String aliasName;
        String aliasValue;
        String boService;
        JsonObject biller;
        String crn;
        String label;       // for the customer's transaction list
    }

    /** The transfer engine shared by every transfer and scheduled-payment route. */
    private static JsonObject pay(State st, Req r, String kind, boolean scheduled) {
        Session ses = r.session();
        Account from = st.account(r.need("fromAccountNumber"));
        long amount = r.cents("amount");
        String optLabel = kind.equals("own") ? "EFT_OWN" : kind.equals("bpay") ? "BPAY" : "EFT_OTHER_FI";
        if (!from.can(optLabel, "FROM")) {
            throw BankServer.invalid("Payments of this kind can't be made from " + from.accountLabel + ".");
        }
        Dest d = kind.equals("own") ? ownDest(st, r, from) : kind.equals("bpay") ? bpayDest(st, r) : anyoneDest(st, r);
        String ref = firstOf(r, "yourReferenceInternal", "yourReferenceNpp", "payeeReferenceInternal",
                "transactionBpayDescription", "transactionPayAnyoneInternalDescription");
        String receiptId = String.valueOf(st.nextId());

        long threshold = st.bank.get("challengeThresholdCents").getAsLong();
        if (!kind.equals("own") && amount > threshold) {
            String fingerprint = String.join("|", kind, from.accountNumber, String.valueOf(amount),
                    String.valueOf(d.bsb), String.valueOf(d.account), String.valueOf(d.aliasValue),
                    d.biller == null ? "" : d.biller.get("billerCode").getAsString(), String.valueOf(d.crn));
            JsonObject challenge = challenge(st, r, ses, fingerprint);
            if (challenge != null) {
                return ok(3000, "receiptId", receiptId, "challenge", challenge);
            }
        }
        if (scheduled) {
            return schedule(st, r, kind, from, amount, d, ref, receiptId);
        }
        if (amount > from.availableBalance) {
            return ok(BankServer.E_INSUFFICIENT, "receiptId", receiptId, "transactionResponse",
                    obj("responseCode", "51", "responseDescription", "Declined",
                            "debugMessage", "Insufficient funds: the available balance of " + from.accountLabel
                                    + " is " + money(from.availableBalance) + "."));
        }
        String suffix = ref == null ? "" : " " + ref;
        String type = kind.equals("own") ? "TFR" : kind.equals("bpay") ? "BPAY" : "PAY";
        st.post(from, -amount, type, d.label + suffix);
        if (d.own != null) {
            String back = kind.equals("own") ? "Transfer from " + from.accountLabel : "Payment from " + st.fullName();
            st.post(d.own, amount, type, back + suffix);
        }
        if (d.biller != null) {
            for (State.Biller b : st.billers) {
                if (b.billerCode.equals(d.biller.get("billerCode").getAsString()) && d.crn.equals(b.customerReference)) {
                    b.lastPaymentDate = st.nowIso();
                }
            }
        }
        String receipt = "R" + receiptId;
        return ok(2003, "receiptId", receiptId, "transactionResponse", obj("receiptNumber", receipt,
                "responseCode", "00", "responseDescription", "Approved", "responseAlert", "",
                "transactionDate", RECEIPT_TIME.format(st.now()), "debugMessage", ""));
    }

    private static Dest ownDest(State st, Req r, Account from) {
        Dest d = new Dest();
        d.own = st.account(r.need("toAccountNumber"));
        if (d.own == from) {
            throw BankServer.invalid("Choose two different accounts.");
        }
        if (!d.own.can("EFT_OWN", "TO")) {
            throw BankServer.invalid("Transfers can't be made into " + d.own.accountLabel + ".");
        }
        d.bsb = d.own.accountBsb;
        d.account = d.own.accountNumber;
        d.name = d.own.accountLabel;
        d.label = "Transfer to " + d.own.accountLabel;
        return d;
    }

    private static Dest bpayDest(State st, Req r) {
        Dest d = new Dest();
        d.biller = st.billerInfo(r.need("bpayBillerCode"));
        if (d.biller == null) {
            throw BankServer.invalid("Biller code " + r.p("bpayBillerCode") + " is not a known BPAY biller.");
        }
        d.crn = State.digits(r.need("bpayCustomerReference"));
        if (d.crn.length() < 2 || d.crn.length() > 20) {
            throw BankServer.invalid("The customer reference number must have 2 to 20 digits.");
        }
        d.payeeType = 6;
        d.name = d.biller.get("billerName").getAsString();
        d.label = "BPAY " + d.name + " CRN " + d.crn;
        return d;
    }

    private static Dest anyoneDest(State st, Req r) {
        Dest d = new Dest();
        State.Payee saved = null;
        int payeeId = r.integer("payeeId", -1);
        if (payeeId != -1) {
            saved = PayeeRoutes.payee(st, payeeId);
        }
        d.payeeType = r.integer("payeeType", saved != null ? saved.payeeType : 0);
        d.boService = r.p("boService");
        if (d.payeeType >= 2 && d.payeeType <= 5) {
            d.aliasValue = r.p("toAliasValue", saved != null ? saved.payeeAliasValue : null);
            if (d.aliasValue == null) {
                throw BankServer.invalid("Missing field 'toAliasValue'.");
            }
            JsonObject alias = st.alias(d.payeeType, d.aliasValue);
            if (alias == null) {
                throw new ApiError(400, BankServer.E_ALIAS, "No account is registered for the PayID " + d.aliasValue + ".");
            }
            d.aliasName = alias.get("aliasName").getAsString();
            d.bsb = alias.get("bsb").getAsString();
            d.account = alias.get("accountNumber").getAsString();
            d.name = r.p("toAccountName", d.aliasName);
            checkService(d.boService, alias.getAsJsonArray("boServices"));
        } else if (d.payeeType == 0 || d.payeeType == 1) {
            d.bsb = State.digits(r.p("toBsb", saved != null ? saved.payeeBsb : null));
            d.account = State.digits(r.p("toAccountNumber", saved != null ? saved.payeeAccountNumber : null));
            d.name = r.p("toAccountName", saved != null ? saved.payeeName : null);
            if (d.bsb.length() != 6) {
                throw new ApiError(400, BankServer.E_BSB, "A BSB has 6 digits.");
            }
            if (d.account.length() < 5 || d.account.length() > 10) {
                throw BankServer.invalid("An account number has 5 to 10 digits.");
            }
            if (d.name == null) {
                throw BankServer.invalid("Missing field 'toAccountName'.");
            }
            JsonObject bank = st.bsb(d.bsb);
            if (bank == null) {
                throw new ApiError(400, BankServer.E_BSB, "BSB " + d.bsb + " was not found.");
            }
            if (d.payeeType == 1) {
                java.util.List<String> npp = PayeeRoutes.nppServices(bank.getAsJsonArray("boServices"));
                if (npp.isEmpty()) {
                    throw BankServer.invalid(bank.get("name").getAsString() + " does not take fast (NPP) payments.");
                }
                if (d.boService == null) {
                    d.boService = npp.get(0);
                }
                checkService(d.boService, BankServer.GSON.toJsonTree(npp).getAsJsonArray());
            }
        } else {
            throw BankServer.invalid("Unknown payeeType " + d.payeeType + ".");
        }
        if (st.isInternalBsb(d.bsb)) {
            d.own = st.accounts.get(d.account);
        }
        d.label = "Payment to " + d.name;
        return d;
    }

    private static void checkService(String service, JsonArray allowed) {
        if (service == null) {
            return;
        }
        for (JsonElement e : allowed) {
            if (e.getAsString().equals(service)) {
                return;
            }
        }
        throw BankServer.invalid("The payment service " + service + " is not available for this payee.");
    }

    private static String firstOf(Req r, String... names) {
        for (String n : names) {
            if (r.p(n) != null) {
                return r.p(n);
            }
        }
        return null;
    }

    static String money(long cents) {
        return String.format("$%,d.%02d", cents / 100, Math.abs(cents % 100));
    }

    /**
     * Step-up check. Returns a challenge to send (3000) when none has been answered for this
     * request; returns null when the answer (param smsOtp, encrypted as the app does; a plain
     * answer is refused) matches the code sent.
     */
    private static JsonObject challenge(State st, Req r, Session ses, String fingerprint) {
        String key = ses.pendingChallenges.get(fingerprint);
        if (key != null && r.flag("hasChallengeResponse") && r.p("smsOtp") != null) {
            State.Device dev = st.device(ses);
            if (BankServer.decrypt(r.p("smsOtp"), dev.hardwareId, dev.deviceId) == null) {
                throw new ApiError(400, BankServer.E_CHALLENGE, "The code must be sent encrypted.");
            }
            st.checkCode(ses, key, r.p("smsOtp"));
            ses.pendingChallenges.remove(fingerprint);
            return null;
        }
        key = "otp-" + st.token().substring(0, 12);
        ses.pendingChallenges.put(fingerprint, key);
        JsonArray devices = new JsonArray();
        for (JsonElement e : st.profile.getAsJsonArray("smsDevices")) {
            JsonObject dev = e.getAsJsonObject();
            devices.add(obj("id", dev.get("id").getAsInt(), "number", dev.get("number").getAsString()));
        }
        if (devices.size() == 1) {
            // With one phone the app asks for no number: the code goes to it at once, as POST /sms-otp/ sends it.
            st.issueCode(ses, key, "smsOtp", devices.get(0).getAsJsonObject().get("number").getAsString());
        }
        JsonArray matrix = new JsonArray();
        matrix.add(obj("name", "smsOtp", "description", "Enter the code we sent to your mobile",
                "type", "password", "smsOtpKey", key, "smsOtpDevices", devices,
                "validationInfo", AuthRoutes.rule(6, 6, "DIGITS")));
        return obj("challengeType", "smsOtp", "challengeMatrix", matrix);
    }

    private static JsonObject schedule(State st, Req r, String kind, Account from, long amount, Dest d,
                                       String ref, String receiptId) {
        String fid = r.p("frequencyId");
        JsonObject freq = fid == null ? st.onceFrequency() : st.frequency(r.integer("frequencyId", -1));
        LocalDate start = date(r.need("startDate"));
        if (start.isBefore(st.today())) {
            throw BankServer.invalid("The start date can't be in the past.");
        }
        LocalDate end = r.p("endDate") == null ? null : date(r.p("endDate"));
        if (end != null && end.isBefore(start)) {
            throw BankServer.invalid("The end date must not be before the start date.");
        }
        int count = r.integer("numberOfPayments", 0);
        Schedule x;
        if (r.method.equals("PUT")) {
            x = schedule(st, r.integer("paymentId", -1));
            if (!x.kind.equals(kind)) {
                throw BankServer.invalid("A scheduled payment can't change its kind.");
            }
        } else {
            x = new Schedule();
            x.paymentId = st.nextId();
            x.kind = kind;
            st.schedules.add(x);
        }
        x.frequency = freq;
        x.start = start;
        x.end = end;
        x.count = count;
        x.done = 0;
        x.next = x.start;
        x.fromAccountNumber = from.accountNumber;
        x.fromAccountName = from.accountLabel;
        x.amount = amount;
        x.description = ref;
        x.yourReference = ref;
        x.payeeType = d.payeeType;
        x.toBsb = d.bsb;
        x.toAccountNumber = d.account;
        x.toAccountName = d.name;
        x.toAliasName = d.aliasName;
        x.toAliasValue = d.aliasValue;
        x.boService = d.boService;
        x.boServiceLabel = d.boService;
        x.messageToPayee = r.p("messageToPayee");
        if (d.biller != null) {
            x.bpayBillerCode = d.biller.get("billerCode").getAsString();
            x.bpayBillerName = d.biller.get("billerName").getAsString();
            x.bpayBillerNickname = r.p("bpayBillerNickname");
            x.bpayCustomerReference = d.crn;
            x.canSaveCrn = d.biller.get("canSaveCrn").getAsInt();
        }
        x.message = "";
        JsonObject p = x.toJson();
        for (String k : new String[]{"paymentId", "amount"}) {
            p.addProperty(k, p.get(k).getAsString());
        }
        return ok(2003, "receiptId", receiptId, "payments", p);
    }
}
