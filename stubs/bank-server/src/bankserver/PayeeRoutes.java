/*
 * Stand-in for the bank's HTTP server, written for local runs and tests of the BancApp Android
 * app. This file: saved payees, members, BPAY billers and biller-code lookup, BSB and PayID
 * (alias) resolution from the server's own table of made-up banks, and the customer's PayIDs.
 */
package bankserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import bankserver.BankServer.Access;
import bankserver.BankServer.ApiError;
import bankserver.BankServer.Req;
import bankserver.State.Account;
import bankserver.State.Biller;
import bankserver.State.Payee;
import bankserver.State.PayId;
import bankserver.State.Session;

import static bankserver.BankServer.GSON;
import static bankserver.BankServer.obj;
import static bankserver.BankServer.ok;

/**
 * Registers handlers that read and change the payee, biller and PayID lists in the server's shared
 * State, with every route requiring a session. Lookups of a BSB, biller code or alias answer
 * status 2005 when nothing matches, instead of an error. Adding and editing payees and billers
 * share fillPayee and fillBiller. An edit fills a Gson round-trip copy and swaps it in only after
 * every check passes, so a rejected edit leaves the stored entry unchanged. Adding a PayID takes
 * two calls: the first returns a 3008 challenge, and the second carries the code, which
 * State.checkCode checks before the PayID is stored.
 */
final class PayeeRoutes {

    private PayeeRoutes() {
    }

    static void register(BankServer s) {
        State st = s.state;

        // GET /payee/?includeNPP=0|1 -> {status 2000, payees: [Member: payeeId, payeeName, payeeBsb,
        //   payeeAccountNumber, description, payeeNickname, payeeType 0-5, payeeAliasName,
        //   payeeAliasValue, payeeMessage, yourReference, boServices]}; includeNPP=0 gives type 0 only
        s.on("GET", "/payee", Access.SESSION, r -> {
            boolean npp = r.flag("includeNPP");
            List<Payee> list = new ArrayList<>();
            st.payees.stream().filter(p -> npp || p.payeeType == 0).forEach(list::add);
            return ok(2000, "payees", list);
        });

        // POST /payee/ payeeType, payeeName, [payeeNickname, messageToPayee],
        //   types 0/1: payeeBsb, payeeAccountNumber; types 2-5: payeeAliasValue, [payeeAliasName];
        //   description from payeeReferenceInternal|payeeReferenceExternal|payeeReferenceNpp,
        //   yourReference from yourReferenceInternal|yourReferenceNpp
        //   -> {status 2000, payees: [the new payee]}
        // PUT /payee/ the same + payeeId -> {status 2000, payees: [the updated payee]}
        s.on("POST", "/payee", Access.SESSION, r -> {
            Payee p = new Payee();
            fillPayee(st, r, p);
            p.payeeId = st.nextId();
            st.payees.add(p);
            return ok(2000, "payees", List.of(p));
        });
        s.on("PUT", "/payee", Access.SESSION, r -> {
            Payee p = payee(st, r.integer("payeeId", -1));
            Payee copy = GSON.fromJson(GSON.toJson(p), Payee.class);
            fillPayee(st, r, copy);
            st.payees.set(st.payees.indexOf(p), copy);
            return ok(2000, "payees", List.of(copy));
        });
        // DELETE /payee/?payeeId= -> {status 2000}
        s.on("DELETE", "/payee", Access.SESSION, r -> {
            st.payees.remove(payee(st, r.integer("payeeId", -1)));
            return ok(2000);
        });

        // GET /member/ -> {status 2000, members: [Member]} (from the seed)
        s.on("GET", "/member", Access.SESSION, r -> ok(2000, "members", st.members));

        // GET /bpay-biller/ -> {status 2000, bpayBillers: [{billerId, billerName, billerCode,
        //   customerReference, lastPaymentDate, canOverwriteCrn, canSaveCrn, billerNickname, description}]}
        s.on("GET", "/bpay-biller", Access.SESSION, r -> ok(2000, "bpayBillers", st.billers));

        // POST /bpay-biller/ bpayBillerCode, bpayCustomerReference, [bpayBillerNickname,
        //   transactionBpayDescription] -> {status 2000, bpayBillers: [the new biller]}
        // PUT /bpay-biller/ the same + bpayBillerId -> {status 2000, bpayBillers: [updated]}
        s.on("POST", "/bpay-biller", Access.SESSION, r -> {
            Biller b = new Biller();
            fillBiller(st, r, b);
            b.billerId = st.nextId();
            st.billers.add(b);
            return ok(2000, "bpayBillers", List.of(b));
        });
        s.on("PUT", "/bpay-biller", Access.SESSION, r -> {
            Biller b = biller(st, r.integer("bpayBillerId", -1));
            Biller copy = GSON.fromJson(GSON.toJson(b), Biller.class);
            fillBiller(st, r, copy);
            st.billers.set(st.billers.indexOf(b), copy);
            return ok(2000, "bpayBillers", List.of(copy));
        });
        // DELETE /bpay-biller/?bpayBillerId= -> {status 2000}
        s.on("DELETE", "/bpay-biller", Access.SESSION, r -> {
            st.billers.remove(biller(st, r.integer("bpayBillerId", -1)));
            return ok(2000);
        });

        // GET /bpay-biller-info/{billerCode} (or POST /bpay-biller-info/ bpayBillerCode)
        //   -> {status 2000, bpayBillerInfo: {billerCode, billerName, canOverwriteCrn, canSaveCrn}}
        //   or {status 2005} (HTTP 200) when the code is unknown
        s.on("GET", "/bpay-biller-info/*", Access.SESSION, r -> billerInfo(st, r.var(0)));
        s.on("POST", "/bpay-biller-info", Access.SESSION, r -> billerInfo(st, r.need("bpayBillerCode")));

        // GET /bsb-info/{bsb}/?resolveBsb=true (or POST /bsb-info/ bsb)
        //   -> {status 2000, bsbInfo: {bsb, name, status 2000, boServices [X2P1|SCT|DES]}}
        //   or {status 2005, bsbInfo: {bsb, status 2005, boServices []}} (HTTP 200) when unknown;
        //   not 6 digits -> error 4451
        s.on("GET", "/bsb-info/*", Access.SESSION, r -> bsbInfo(st, r.var(0)));
        s.on("POST", "/bsb-info", Access.SESSION, r -> bsbInfo(st, r.need("bsb")));

        // GET /alias/?aliasType=&aliasValue= (or POST /alias/) aliasType 2 email, 3 phone, 4 ABN, 5 org
        //   -> {status 2000, aliasInfo: {aliasType, aliasName, aliasValue, boServices, status 2000}}
        //   or {status 2005, aliasInfo: {..., status 2005}} (HTTP 200) when nobody registered it
        BankServer.Handler alias = r -> {
            int type = r.integer("aliasType", -1);
            String value = r.need("aliasValue");
            JsonObject a = st.alias(type, value);
            if (a == null) {
                return ok(2005, "aliasInfo", obj("aliasType", type, "aliasValue", value, "status", 2005,
                        "boServices", new JsonArray()));
            }
            return ok(2000, "aliasInfo", obj("aliasType", type, "aliasName", a.get("aliasName").getAsString(),
                    "aliasValue", a.get("aliasValue").getAsString(), "boServices", a.get("boServices"), "status", 2000));
        };
        s.on("GET", "/alias", Access.SESSION, alias);
        s.on("POST", "/alias", Access.SESSION, alias);

        // GET /payid/ -> {status 2000, payids: [{payIdIdentifier, payIdType, payIdValue, payIdStatus
        //   0 active|1 transfer|2 cancel transfer|4 locked, accountNumber, displayAccountNumber,
        //   displayAccountName, legalName, shortName, xref, isEditable}]}
        s.on("GET", "/payid", Access.SESSION, r -> {
            JsonArray arr = new JsonArray();
            st.payIds.forEach(p -> arr.add(payIdJson(st, p)));
            return ok(2000, "payids", arr);
        });

        // GET /get-available-contacts/ -> {status 2000, availablePayIds: {accountsInfo:
        //   [{accountNumber, displayAccountNumber, accountName, legalName, shortName, xref}],
        //   contactsInfo: [{contactType 2|3, smsOneTimePasswordEnabled, value}]}}
        s.on("GET", "/get-available-contacts", Access.SESSION, r -> {
            JsonArray accts = new JsonArray();
            for (Account a : st.accounts.values()) {
                if (a.can("EFT_OWN", "TO") && a.can("EFT_OWN", "FROM")) {
                    accts.add(obj("accountNumber", a.accountNumber, "displayAccountNumber", display(a),
                            "accountName", a.accountLabel, "legalName", st.profile.get("legalName").getAsString(),
                            "shortName", st.fullName(), "xref", "X" + a.accountNumber));
                }
            }
            return ok(2000, "availablePayIds", obj("accountsInfo", accts,
                    "contactsInfo", st.profile.getAsJsonArray("contacts")));
        });

        // GET|POST /payid-availability/?aliasType=&aliasValue= -> {status 2000, available: true|false}
        BankServer.Handler avail = r -> {
            int type = r.integer("aliasType", -1);
            String value = r.need("aliasValue");
            return ok(2000, "available", st.alias(type, value) == null, "aliasType", type, "aliasValue", value);
        };
        s.on("GET", "/payid-availability", Access.SESSION, avail);
        s.on("POST", "/payid-availability", Access.SESSION, avail);

        // POST /payid/ accountNumber, shortName, legalName, aliasType (2 email | 3 phone), aliasValue, [xref]
        //   first -> {status 3008, challenge: {challengeType emailVerification|phoneVerification,
        //   challengeMatrix [{name ownershipValidationCode}]}}; the app asks GET /verification-code/
        //   for the code and resends with ownershipValidationCode=<encrypted>&hasChallengeResponse=1
        //   -> {status 2000, payids: [the new PayID]}. Taken already -> 4456.
        s.on("POST", "/payid", Access.SESSION, r -> addPayId(st, r));

        // PUT /payid/ payIdIdentifier, status (0|1|2|3 close|4 lock), [accountNumber, shortName]
        //   -> {status 2000, payids: [the PayID]}; status 3 closes (removes) it
        s.on("PUT", "/payid", Access.SESSION, r -> {
            PayId p = payId(st, r.integer("payIdIdentifier", -1));
            int status = r.integer("status", p.payIdStatus);
            if (status < 0 || status > 4) {
                throw BankServer.invalid("Unknown PayID status " + status + ".");
            }
            if (r.p("accountNumber") != null) {
                Account a = st.account(r.p("accountNumber"));
                p.accountNumber = a.accountNumber;
            }
            p.shortName = r.p("shortName", p.shortName);
            p.payIdStatus = status;
            if (status == 3) {
                st.payIds.remove(p);
            }
            return ok(2000, "payids", List.of(payIdJson(st, p)));
        });
    }

    // ---------------------------------------------------------------- helpers shared with other areas

    static Payee payee(State st, int id) {
        for (Payee p : st.payees) {
            if (p.payeeId == id) {
                return p;
            }
        }
        throw BankServer.notFound("Payee " + id + " was not found.");
    }

    static Biller biller(State st, int id) {
        for (Biller b : st.billers) {
            if (b.billerId == id) {
                return b;
            }
        }
        throw BankServer.notFound("Biller " + id + " was not found.");
    }

    static PayId payId(State st, int id) {
        for (PayId p : st.payIds) {
            if (p.payIdIdentifier == id) {
                return p;
            }
        }
        throw BankServer.notFound("PayID " + id + " was not found.");
    }

    /** The NPP services (X2P1, SCT) among a bank's services. */
    static List<String> nppServices(JsonArray services) {
        List<String> out = new ArrayList<>();
        for (JsonElement e : services) {
            if (!e.getAsString().equals("DES")) {
                out.add(e.getAsString());
            }
        }
        return out;
    }

    static String verificationKey(int type, String value) {
        return "payid:" + type + ":" + State.normaliseAlias(type, value);
    }

    static boolean isOwnContact(State st, int type, String value) {
        for (JsonElement e : st.profile.getAsJsonArray("contacts")) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("contactType").getAsInt() == type
                    && State.normaliseAlias(type, c.get("value").getAsString()).equals(State.normaliseAlias(type, value))) {
                return true;
            }
        }
        return false;
    }

    static String display(Account a) {
        String b = State.digits(a.accountBsb);
        return b.substring(0, 3) + "-" + b.substring(3) + " " + a.accountNumber;
    }

    // ---------------------------------------------------------------- payees and billers

    private static void fillPayee(State st, Req r, Payee p) {
        p.payeeType = r.integer("payeeType", p.payeeType);
        p.payeeName = r.p("payeeName", p.payeeName);
        p.payeeNickname = r.p("payeeNickname", p.payeeNickname);
        p.payeeMessage = r.p("messageToPayee", p.payeeMessage);
        String desc = r.p("payeeReferenceInternal", r.p("payeeReferenceExternal", r.p("payeeReferenceNpp")));
        p.description = desc != null ? desc : p.description;
        p.yourReference = r.p("yourReferenceInternal", r.p("yourReferenceNpp", p.yourReference));
        if (p.payeeType == 0 || p.payeeType == 1) {
            p.payeeBsb = State.digits(r.p("payeeBsb", p.payeeBsb));
            p.payeeAccountNumber = State.digits(r.p("payeeAccountNumber", p.payeeAccountNumber));
            if (p.payeeBsb.length() != 6) {
                throw new ApiError(400, BankServer.E_BSB, "A BSB has 6 digits.");
            }
            JsonObject bank = st.bsb(p.payeeBsb);
            if (bank == null) {
                throw new ApiError(400, BankServer.E_BSB, "BSB " + p.payeeBsb + " was not found.");
            }
            if (p.payeeAccountNumber.length() < 5 || p.payeeAccountNumber.length() > 10) {
                throw BankServer.invalid("An account number has 5 to 10 digits.");
            }
            List<String> npp = nppServices(bank.getAsJsonArray("boServices"));
            if (p.payeeType == 1 && npp.isEmpty()) {
                throw BankServer.invalid(bank.get("name").getAsString() + " does not take fast (NPP) payments.");
            }
            p.boServices = p.payeeType == 1 ? npp : List.of("DES");
            p.payeeAliasName = null;
            p.payeeAliasValue = null;
        } else if (p.payeeType >= 2 && p.payeeType <= 5) {
            p.payeeAliasValue = r.p("payeeAliasValue", p.payeeAliasValue);
            if (p.payeeAliasValue == null) {
                throw BankServer.invalid("Missing field 'payeeAliasValue'.");
            }
            JsonObject a = st.alias(p.payeeType, p.payeeAliasValue);
            if (a == null) {
                throw new ApiError(400, BankServer.E_ALIAS, "No account is registered for the PayID " + p.payeeAliasValue + ".");
            }
            p.payeeAliasName = r.p("payeeAliasName", a.get("aliasName").getAsString());
            p.boServices = new ArrayList<>();
            a.getAsJsonArray("boServices").forEach(e -> p.boServices.add(e.getAsString()));
            p.payeeBsb = null;
            p.payeeAccountNumber = null;
        } else {
            throw BankServer.invalid("Unknown payeeType " + p.payeeType + ".");
        }
        if (p.payeeName == null) {
            p.payeeName = p.payeeAliasName;
        }
        if (p.payeeName == null) {
            throw BankServer.invalid("Missing field 'payeeName'.");
        }
    }

    private static void fillBiller(State st, Req r, Biller b) {
        String code = r.p("bpayBillerCode", b.billerCode);
        if (code == null) {
            throw BankServer.invalid("Missing field 'bpayBillerCode'.");
        }
        JsonObject info = st.billerInfo(code);
        if (info == null) {
            throw BankServer.invalid("Biller code " + code + " is not a known BPAY biller.");
        }
        b.billerCode = info.get("billerCode").getAsString();
        b.billerName = info.get("billerName").getAsString();
        b.canOverwriteCrn = info.get("canOverwriteCrn").getAsInt();
        b.canSaveCrn = info.get("canSaveCrn").getAsInt();
        String crn = r.p("bpayCustomerReference", b.customerReference);
        if (crn == null || !State.digits(crn).matches("[0-9]{2,20}")) {
            throw BankServer.invalid("The customer reference number must have 2 to 20 digits.");
        }
        b.customerReference = State.digits(crn);
        b.billerNickname = r.p("bpayBillerNickname", b.billerNickname == null ? b.billerName : b.billerNickname);
        b.description = r.p("transactionBpayDescription", b.description);
    }

    private static JsonObject billerInfo(State st, String code) {
        JsonObject info = st.billerInfo(code);
        return info == null ? ok(2005, "billerCode", code) : ok(2000, "bpayBillerInfo", info);
    }

    private static JsonObject bsbInfo(State st, String bsb) {
        String d = State.digits(bsb);
        if (d.length() != 6) {
            throw new ApiError(400, BankServer.E_BSB, "A BSB has 6 digits.");
        }
        JsonObject bank = st.bsb(d);
        if (bank == null) {
            return ok(2005, "bsbInfo", obj("bsb", d, "status", 2005, "boServices", new JsonArray()));
        }
        return ok(2000, "bsbInfo", obj("bsb", d, "name", bank.get("name").getAsString(), "status", 2000,
                "boServices", bank.get("boServices")));
    }

    // ---------------------------------------------------------------- PayIDs

    private static JsonObject payIdJson(State st, PayId p) {
        Account a = st.accounts.get(p.accountNumber);
        p.displayAccountNumber = display(a);
        p.displayAccountName = a.accountLabel;
        return GSON.toJsonTree(p).getAsJsonObject();
    }

    private static Object addPayId(State st, Req r) {
        Session ses = r.session();
        int type = r.integer("aliasType", -1);
        String value = r.need("aliasValue");
        Account a = st.account(r.need("accountNumber"));
        if (type != 2 && type != 3) {
            throw BankServer.invalid("Only email and mobile number PayIDs can be registered in the app.");
        }
        if (!isOwnContact(st, type, value)) {
            throw BankServer.invalid("A PayID must be one of your own contact details held by the bank.");
        }
        if (st.alias(type, value) != null) {
            throw new ApiError(400, BankServer.E_PAYID_TAKEN, "This PayID is already registered.");
        }
        String key = verificationKey(type, value);
        if (!r.flag("hasChallengeResponse") || r.p("ownershipValidationCode") == null) {
            JsonArray m = new JsonArray();
            m.add(obj("name", "ownershipValidationCode", "type", "text", "description",
                    "Enter the code we sent to " + value, "validationInfo", AuthRoutes.rule(6, 6, "DIGITS"),
                    "smsOtpDevices", new JsonArray()));
            return ok(3008, "challenge", obj("challengeType", type == 2 ? "emailVerification" : "phoneVerification",
                    "challengeMatrix", m));
        }
        st.checkCode(ses, key, r.p("ownershipValidationCode"));
        PayId p = new PayId();
        p.payIdIdentifier = st.nextId();
        p.payIdType = type;
        p.payIdValue = value;
        p.payIdStatus = 0;
        p.accountNumber = a.accountNumber;
        p.legalName = r.p("legalName", st.profile.get("legalName").getAsString());
        p.shortName = r.p("shortName", st.fullName());
        p.xref = r.p("xref", "X" + p.payIdIdentifier);
        st.payIds.add(p);
        return ok(2000, "payids", List.of(payIdJson(st, p)));
    }
}
