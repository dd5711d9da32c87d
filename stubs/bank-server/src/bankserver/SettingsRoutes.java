/*
 * Stand-in for the bank's HTTP server, written for local runs and tests of the BancApp Android
 * app. This file: the data the app caches at start (available methods, validation rules,
 * configuration, tags), user settings, minimum app version and the web-view lists.
 */
package bankserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import bankserver.BankServer.Access;

import static bankserver.BankServer.GSON;
import static bankserver.BankServer.ok;

final class SettingsRoutes {

    private SettingsRoutes() {
    }

    static void register(BankServer s) {
        State st = s.state;

        // GET /available-method/ (API key) -> {status 2000, methods: [names of the calls the
        //   server offers, e.g. deletePayee, createScheduledPaymentOwn], transactionInputRules:
        //   [{transactionOptionLabel, manualInput}]}
        s.on("GET", "/available-method", Access.KEY, r -> ok(2000, "methods", st.bank.get("availableMethods"),
                "transactionInputRules", st.bank.get("transactionInputRules")));

        // GET /validation-rule/ (API key) -> {status 2000, validationRules: [{inputName,
        //   validationInfo: {minLength, maxLength, minValue, maxValue, allowSpace, dataType,
        //   punctuationSet, allowReplaceInvalid, replaceString}}]}
        s.on("GET", "/validation-rule", Access.KEY, r -> ok(2000, "validationRules", st.bank.get("validationRules")));

        // GET /configuration/ (API key) -> {status 2000, configuration: {datetime {shouldOverride, zone},
        //   phoneNumbers {local, international}, internalBsb [], isBsbMandatory, features {cards,
        //   secureMessages {messages, documents}, npp {enabled, canManageAlias, canSelectTransferType,
        //   manageAliasTncLink}}, appConfig {ConfigMgr keys such as web.banking.url and
        //   web.banking.backOverride.url, pointing at pages of this server}}}
        s.on("GET", "/configuration", Access.KEY, r -> {
            JsonObject c = withBase(st.bank.get("configuration"), r.base()).getAsJsonObject();
            c.getAsJsonObject("datetime").addProperty("zone", st.zone.getId());
            return ok(2000, "configuration", c);
        });

        // GET /tags/ (API key) -> {status 2000, tags: [{key, value}]}
        s.on("GET", "/tags", Access.KEY, r -> ok(2000, "tags", withBase(st.bank.get("tags"), r.base())));

        // GET /user-settings -> {status 2000, userSettings: {npp {enabled, canManageAlias},
        //   secureMessages {allowNew}, clientType}} (ints, 1 = yes)
        s.on("GET", "/user-settings", Access.SESSION, r -> ok(2000, "userSettings", st.profile.get("settings")));

        // GET /min-app-version/ANDROID -> {status 2000, platform, minAppVersion}
        s.on("GET", "/min-app-version/*", Access.OPEN, r -> {
            JsonObject v = State.read(s.dataDir.resolve("content/minAppVersion.json"));
            String platform = r.var(0).toUpperCase();
            if (!v.has(platform)) {
                throw BankServer.notFound("No minimum version for " + platform + ".");
            }
            return ok(2000, "platform", platform, "minAppVersion", v.get(platform));
        });

        // GET /web-view/ -> {status 2000, webViews: [{webViewId, webViewKey, label, url}]}
        s.on("GET", "/web-view", Access.KEY, r -> ok(2000, "webViews", withBase(st.bank.get("webViews"), r.base())));

        // GET /web-view/{id} -> {status 2000, webViewId, webViewKey, label, url}
        s.on("GET", "/web-view/*", Access.KEY, r -> {
            for (JsonElement e : withBase(st.bank.get("webViews"), r.base()).getAsJsonArray()) {
                if (e.getAsJsonObject().get("webViewId").getAsString().equals(r.var(0))) {
                    JsonObject o = e.getAsJsonObject();
                    o.addProperty("status", 2000);
                    return o;
                }
            }
            throw BankServer.notFound("Web view " + r.var(0) + " was not found.");
        });
    }

    /** A copy of the element with every "{base}" in its strings replaced by this server's address. */
    static JsonElement withBase(JsonElement e, String base) {
        return JsonParser.parseString(GSON.toJson(e).replace("{base}", base));
    }
}
