/*
 * Stand-in for the bank's HTTP server, written for local runs and tests of the BancApp Android
 * app. This file: account summaries and details, transaction options and types, paged
 * transactions, account labels, quick-balance and savings-goal tokens.
 */
package bankserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

import bankserver.BankServer.Access;
import bankserver.BankServer.ApiError;
import bankserver.BankServer.Req;
import bankserver.State.Account;
import bankserver.State.QuickToken;
import bankserver.State.Session;

import static bankserver.BankServer.GSON;
import static bankserver.BankServer.obj;
import static bankserver.BankServer.ok;

final class AccountRoutes {

    private AccountRoutes() {
    }

    static void register(BankServer s) {
        State st = s.state;

        // GET /account-summary/ -> {status 2000, accounts: [{accountNumber, accountBsb, accountLabel,
        //   accountLabelEditable, availableBalance, currentBalance (cents), businessAccount,
        //   cbAccountCategoryCode, cbAccountSubCategoryCode}]}
        s.on("GET", "/account-summary", Access.SESSION, r -> ok(2000, "accounts", GSON.toJsonTree(st.accounts.values())));

        // GET /account/{accountNumber}/?accountInfoDetailed=1 (or POST /account/ accountNumber)
        //   -> {status 2000, accountInfo: {...summary fields}, accountDetailInfos: [{fieldLabel, fieldType, fieldValue}]}
        //   fieldType: string | currency (value in cents) | percentage | timestamp (ISO)
        s.on("GET", "/account/*", Access.SESSION, r -> details(st, st.account(r.var(0))));
        s.on("POST", "/account", Access.SESSION, r -> details(st, st.account(r.need("accountNumber"))));

        // GET /transaction-option/ -> {status 2000, transactionOptions: [{accountNumber,
        //   transactionOptionLabel EFT_OWN|EFT_SAME_FI|EFT_OTHER_FI|BPAY, direction FROM|TO}]}
        s.on("GET", "/transaction-option", Access.SESSION, r -> {
            JsonArray arr = new JsonArray();
            for (Account a : st.accounts.values()) {
                for (String opt : a.options) {
                    String[] p = opt.split(":");
                    arr.add(obj("accountNumber", a.accountNumber, "transactionOptionLabel", p[0], "direction", p[1]));
                }
            }
            return ok(2000, "transactionOptions", arr);
        });

        // GET /transaction-type/ -> {status 2000, methods: [labels the customer's accounts allow]}
        s.on("GET", "/transaction-type", Access.SESSION, r -> {
            java.util.Set<String> labels = new java.util.LinkedHashSet<>();
            st.accounts.values().forEach(a -> a.options.forEach(o -> labels.add(o.split(":")[0])));
            return ok(2000, "methods", labels);
        });

        // GET /transaction/?accountNumber=&pageNumber= (or POST /transaction/ same fields)
        //   -> {status 2000, transactions: [{transactionId, date, cbTransactionTypeCode, description,
        //   amount (cents, negative = debit)}], hasMoreTransactions 1|0, moreTransactionsLabel}
        //   newest first, pages of bank.json transactionPageSize, pages start at 1
        BankServer.Handler txns = r -> transactions(st, r);
        s.on("GET", "/transaction", Access.SESSION, txns);
        s.on("POST", "/transaction", Access.SESSION, txns);

        // PUT /account-label/?accountNumber=&accountLabel= (POST also accepted)
        //   -> {status 2000, devices: []}  (the app's parseEditAccountName wants "devices")
        BankServer.Handler label = r -> {
            Account a = st.account(r.need("accountNumber"));
            String name = r.need("accountLabel");
            if (!a.accountLabelEditable) {
                throw BankServer.invalid("This account's name can't be changed.");
            }
            if (name.length() > 30) {
                throw BankServer.invalid("An account name can have at most 30 characters.");
            }
            a.accountLabel = name;
            return ok(2000, "devices", new JsonArray(), "accountLabel", name);
        };
        s.on("PUT", "/account-label", Access.SESSION, label);
        s.on("POST", "/account-label", Access.SESSION, label);

        // POST|PUT /account-quick-balance/{accountNumber}/?deviceId=&quickBalancePosition=
        //   -> {status 2000, quickBalanceToken}. Position 1 = quick balance (default), 2 = savings goal.
        //   One token per device and position; a new one replaces the old.
        // POST|PUT /account-quick-balance/?quickBalancePosition=&accountNumber=  (savings goal form,
        //   device = the session's) -> {status 2000, quickBalanceToken}
        BankServer.Handler setTok = r -> {
            String acct = r.vars.length > 0 ? r.var(0) : r.need("accountNumber");
            return setQuickToken(st, r, acct, r.integer("quickBalancePosition", r.vars.length > 0 ? 1 : 2));
        };
        s.on("POST", "/account-quick-balance/*", Access.SESSION, setTok);
        s.on("PUT", "/account-quick-balance/*", Access.SESSION, setTok);
        s.on("POST", "/account-quick-balance", Access.SESSION, setTok);
        s.on("PUT", "/account-quick-balance", Access.SESSION, setTok);

        // GET /account-quick-balance/{token}/  (API key, no session)
        //   -> {status 2000, accountCurrentBalance, accountAvailableBalance (cents), accountLabel}
        s.on("GET", "/account-quick-balance/*", Access.KEY, r -> {
            QuickToken q = st.quickTokens.get(r.var(0));
            if (q == null) {
                throw new ApiError(404, BankServer.E_NOT_FOUND, "Quick balance is not set up on this device.");
            }
            Account a = st.account(q.accountNumber);
            return ok(2000, "accountCurrentBalance", a.currentBalance, "accountAvailableBalance", a.availableBalance,
                    "accountLabel", a.accountLabel);
        });

        // DELETE /account-quick-balance/{token}/?quickBalancePosition=  (API key or session) -> {status 2000}
        s.on("DELETE", "/account-quick-balance/*", Access.KEY, r -> {
            if (st.quickTokens.remove(r.var(0)) == null) {
                throw BankServer.notFound("That quick balance token is not known.");
            }
            return ok(2000);
        });
    }

    private static JsonObject details(State st, Account a) {
        JsonArray d = new JsonArray();
        d.add(field("Account name", "string", a.accountLabel));
        d.add(field("Product", "string", a.productName));
        d.add(field("BSB", "string", PayeeRoutes.display(a).split(" ")[0]));
        d.add(field("Account number", "string", a.accountNumber));
        d.add(field("Current balance", "currency", String.valueOf(a.currentBalance)));
        d.add(field("Available balance", "currency", String.valueOf(a.availableBalance)));
        d.add(field("Interest rate", "percentage", a.interestRate));
        d.add(field("Opened", "timestamp", State.iso(a.opened)));
        if (!a.txns.isEmpty()) {
            d.add(field("Last transaction", "timestamp", a.txns.get(0).date));
        }
        long uncleared = a.currentBalance - a.availableBalance;
        d.add(field("Uncleared funds", "currency", String.valueOf(Math.max(0, uncleared))));
        return ok(2000, "accountInfo", GSON.toJsonTree(a), "accountDetailInfos", d);
    }

    private static JsonObject field(String label, String type, String value) {
        return obj("fieldLabel", label, "fieldType", type, "fieldValue", value);
    }

    private static JsonObject transactions(State st, Req r) {
        Account a = st.account(r.need("accountNumber"));
        int page = Math.max(1, r.integer("pageNumber", 1));
        int size = st.bank.get("transactionPageSize").getAsInt();
        int from = Math.min((page - 1) * size, a.txns.size());
        int to = Math.min(from + size, a.txns.size());
        List<State.Txn> slice = a.txns.subList(from, to);
        boolean more = to < a.txns.size();
        return ok(2000, "transactions", GSON.toJsonTree(slice), "hasMoreTransactions", more ? 1 : 0,
                "moreTransactionsLabel", more ? "Show older transactions" : "No more transactions",
                "pageNumber", page);
    }

    private static JsonObject setQuickToken(State st, Req r, String accountNumber, int position) {
        Session ses = r.session();
        Account a = st.account(accountNumber);
        String deviceId = r.p("deviceId", ses.deviceId);
        if (!deviceId.equals(ses.deviceId)) {
            throw BankServer.invalid("A quick balance can only be set up for the device you are using.");
        }
        if (position != 1 && position != 2) {
            throw BankServer.invalid("quickBalancePosition must be 1 (quick balance) or 2 (savings goal).");
        }
        st.quickTokens.values().removeIf(q -> q.deviceId.equals(deviceId) && q.position == position);
        QuickToken q = new QuickToken();
        q.token = st.token();
        q.deviceId = deviceId;
        q.accountNumber = a.accountNumber;
        q.position = position;
        st.quickTokens.put(q.token, q);
        return ok(2000, "quickBalanceToken", q.token, "accountNumber", a.accountNumber, "quickBalancePosition", position);
    }
}
