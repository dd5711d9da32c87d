/*
 * Stand-in for the bank's HTTP server, written for local runs and tests of the BancApp Android
 * app. This file: cards (list, lock, unlock, stop, activate, PIN, new and replacement cards
 * sent to one of the customer's addresses) and the customer's addresses.
 */
package bankserver;

import com.google.gson.JsonObject;

import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import bankserver.BankServer.Access;
import bankserver.BankServer.ApiError;
import bankserver.BankServer.Req;
import bankserver.State.Card;

import static bankserver.BankServer.GSON;
import static bankserver.BankServer.ok;

final class CardRoutes {

    private CardRoutes() {
    }

    private static final DateTimeFormatter EXPIRY = DateTimeFormatter.ofPattern("MM/yy");

    static void register(BankServer s) {
        State st = s.state;

        // GET /card/ -> {status 2000, cards: [BankCard: cardId, accountNumber, nameOnCard, cardType,
        //   providerType, number (masked), numberLength, status, expiry MM/yy, imageUrl, imageName,
        //   imageTextColor, fee* (cents), canStop, canLock, canUnlock, canActivate, canChangePin,
        //   canReplace, isPending, isExpired]}
        //   status: ACTIVE, RESTRICTED (= locked), ISSUED_INACTIVE (new card), LOST/STOLEN/
        //   CLOSED_CANCELLED (= stopped)
        s.on("GET", "/card", Access.SESSION, r -> {
            List<JsonObject> list = new ArrayList<>();
            st.cards.forEach(c -> list.add(json(st, r, c)));
            return ok(2000, "cards", list);
        });

        // Updates reply {status 2000, card: {BankCard}}; a card in the wrong state -> 4461.
        // PUT /card-lock/ cardId: ACTIVE -> RESTRICTED
        s.on("PUT", "/card-lock", Access.SESSION, r -> change(st, r, "ACTIVE", "RESTRICTED", "This card can't be locked."));
        // PUT /card-unlock/ cardId: RESTRICTED -> ACTIVE
        s.on("PUT", "/card-unlock", Access.SESSION, r -> change(st, r, "RESTRICTED", "ACTIVE", "This card isn't locked."));

        // PUT /card-stop/ cardId, cardReason LOST|STOLEN|DAMAGED -> LOST|STOLEN|CLOSED_CANCELLED
        s.on("PUT", "/card-stop", Access.SESSION, r -> {
            String reason = r.need("cardReason");
            String to = reason.equals("LOST") ? "LOST" : reason.equals("STOLEN") ? "STOLEN"
                    : reason.equals("DAMAGED") ? "CLOSED_CANCELLED" : null;
            if (to == null) {
                throw BankServer.invalid("cardReason must be LOST, STOLEN or DAMAGED.");
            }
            Card c = card(st, r.need("cardId"));
            if (stopped(c)) {
                throw new ApiError(400, BankServer.E_CARD_STATE, "This card is already stopped.");
            }
            c.status = to;
            return ok(2000, "card", json(st, r, c));
        });

        // PUT /card-activate/ cardId, expiry (MM/yy, MMyy or MM/yyyy; must match the card): ISSUED_INACTIVE -> ACTIVE
        s.on("PUT", "/card-activate", Access.SESSION, r -> {
            Card c = card(st, r.need("cardId"));
            if (!c.status.equals("ISSUED_INACTIVE")) {
                throw new ApiError(400, BankServer.E_CARD_STATE, "This card doesn't need activating.");
            }
            String given = State.digits(r.need("expiry"));
            String want = State.digits(c.expiry);
            if (!(given.equals(want) || given.equals(want.substring(0, 2) + "20" + want.substring(2)))) {
                throw BankServer.invalid("The expiry date doesn't match this card.");
            }
            c.status = "ACTIVE";
            c.isPending = false;
            return ok(2000, "card", json(st, r, c));
        });

        // PUT /card-pin/ cardId, newCardPin (4 digits; plain or encrypted) -> {status 2000, card}
        s.on("PUT", "/card-pin", Access.SESSION, r -> {
            Card c = card(st, r.need("cardId"));
            if (!c.status.equals("ACTIVE")) {
                throw new ApiError(400, BankServer.E_CARD_STATE, "The PIN can only be changed on an active card.");
            }
            State.Device d = st.device(r.session());
            String pin = BankServer.decrypt(r.need("newCardPin"), d.hardwareId, d.deviceId);
            pin = pin != null ? pin : r.need("newCardPin");
            if (!pin.matches("[0-9]{4}")) {
                throw BankServer.invalid("A card PIN has 4 digits.");
            }
            c.pin = pin;
            return ok(2000, "card", json(st, r, c));
        });

        // POST /card/ cardId, cardOrderType NEWCARD|REPLACEMENT, cardReason LOST|STOLEN|DAMAGED,
        //   cardCollectionMethod MAIL|BRANCH, [addressId] (default: the first that GET /address/ lists,
        //   which the app confirms)
        //   -> {status 2003, card: {the new card, ISSUED_INACTIVE}, deliveryAddress}
        //   NEWCARD needs the old card stopped; REPLACEMENT closes it. The replacement fee for the
        //   reason is charged to the card's account.
        s.on("POST", "/card", Access.SESSION, r -> {
            Card old = card(st, r.need("cardId"));
            String type = r.need("cardOrderType");
            String reason = r.need("cardReason");
            String method = r.p("cardCollectionMethod", "MAIL");
            if (old.replaced) {
                throw new ApiError(400, BankServer.E_CARD_STATE, "A new card has already been ordered for this card.");
            }
            if (type.equals("NEWCARD")) {
                if (!stopped(old)) {
                    throw new ApiError(400, BankServer.E_CARD_STATE, "Stop the card before ordering a new one.");
                }
            } else if (type.equals("REPLACEMENT")) {
                if (old.status.equals("LOST") || old.status.equals("STOLEN")) {
                    throw new ApiError(400, BankServer.E_CARD_STATE, "Order a new card for a lost or stolen card.");
                }
                old.status = "CLOSED_CANCELLED";
            } else {
                throw BankServer.invalid("cardOrderType must be NEWCARD or REPLACEMENT.");
            }
            JsonObject address = address(st, r.p("addressId"));
            String fee = reason.equals("LOST") ? old.feeLostReplacement
                    : reason.equals("STOLEN") ? old.feeStolenReplacement : old.feeDamagedReplacement;
            long cents = fee == null ? 0 : Long.parseLong(State.digits(fee).isEmpty() ? "0" : State.digits(fee));
            if (cents > 0 && st.accounts.containsKey(old.accountNumber)) {
                st.post(st.accounts.get(old.accountNumber), -cents, "FEE", "Card replacement fee (" + reason.toLowerCase() + ")");
            }
            Card c = GSON.fromJson(GSON.toJson(old), Card.class);
            c.cardId = "C" + st.nextId();
            c.number = old.number.substring(0, old.number.length() - 4) + String.format("%04d", st.nextId() % 10000);
            c.status = "ISSUED_INACTIVE";
            c.expiry = YearMonth.now(st.zone).plusYears(4).format(EXPIRY);
            c.isPending = method.equals("MAIL");
            old.replaced = true;
            st.cards.add(c);
            return ok(2003, "card", json(st, r, c), "deliveryAddress", address, "cardCollectionMethod", method);
        });

        // GET /address/ -> {status 2000, address: [{addressId, addressType RESIDENTIAL|MAILING,
        //   addressLine1, addressLine2, suburb, postcode, state, country}]}
        s.on("GET", "/address", Access.SESSION, r -> ok(2000, "address", st.addresses));
    }

    static Card card(State st, String id) {
        for (Card c : st.cards) {
            if (c.cardId.equals(id)) {
                return c;
            }
        }
        throw BankServer.notFound("Card " + id + " was not found.");
    }

    private static boolean stopped(Card c) {
        return c.status.equals("LOST") || c.status.equals("STOLEN") || c.status.equals("CLOSED_CANCELLED");
    }

    private static JsonObject change(State st, Req r, String from, String to, String refusal) {
        Card c = card(st, r.need("cardId"));
        if (!c.status.equals(from)) {
            throw new ApiError(400, BankServer.E_CARD_STATE, refusal);
        }
        c.status = to;
        return ok(2000, "card", json(st, r, c));
    }

    private static JsonObject address(State st, String id) {
        for (JsonObject a : st.addresses) {
            if (id != null && a.get("addressId").getAsString().equals(id)) {
                return a;
            }
        }
        if (id != null) {
            throw BankServer.notFound("Address " + id + " was not found.");
        }
        return st.addresses.get(0);
    }

    /** The card as the app's BankCard reads it; the can* flags follow from the status. */
    static JsonObject json(State st, Req r, Card c) {
        JsonObject o = GSON.toJsonTree(c).getAsJsonObject();
        boolean active = c.status.equals("ACTIVE");
        boolean locked = c.status.equals("RESTRICTED");
        boolean inactive = c.status.equals("ISSUED_INACTIVE");
        boolean expired = YearMonth.parse(c.expiry, EXPIRY).isBefore(YearMonth.now(st.zone));
        o.addProperty("imageUrl", r.base() + "/img/" + c.imageName + ".png");
        o.addProperty("canLock", active);
        o.addProperty("canUnlock", locked);
        o.addProperty("canStop", active || locked || inactive);
        o.addProperty("canActivate", inactive);
        o.addProperty("canChangePin", active);
        o.addProperty("canReplace", !c.replaced && !inactive);
        o.addProperty("isExpired", expired);
        return o;
    }
}
