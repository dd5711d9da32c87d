/*
 * Stand-in for the bank's HTTP server, written for local runs and tests of the BancApp Android
 * app. This file: secure messages (token and unread count, categories, relates-to, inbox and
 * sent lists, thread details, read marks, new messages, replies, deletion).
 */
package bankserver;

import java.util.ArrayList;
import java.util.List;

import bankserver.BankServer.Access;
import bankserver.BankServer.ApiError;
import bankserver.BankServer.Req;
import bankserver.State.MsgThread;

import static bankserver.BankServer.ok;

final class MessageRoutes {

    private MessageRoutes() {
    }

    static void register(BankServer s) {
        State st = s.state;

        // PUT /secure-message-unread-count/ -> {status 2000, unreadCount, secureMessageToken}
        //   The token (one per device) lets GET below read the count without a session.
        s.on("PUT", "/secure-message-unread-count", Access.SESSION, r -> {
            String deviceId = r.session().deviceId;
            st.smTokens.values().removeIf(deviceId::equals);
            String token = st.token();
            st.smTokens.put(token, deviceId);
            return ok(2000, "unreadCount", unread(st), "secureMessageToken", token);
        });

        // GET /secure-message-unread-count/{token}/?deviceId=  (API key) -> {status 2000, unreadCount}
        s.on("GET", "/secure-message-unread-count/*", Access.KEY, r -> {
            String deviceId = st.smTokens.get(r.var(0));
            if (deviceId == null || !deviceId.equals(r.p("deviceId", deviceId))) {
                throw new ApiError(400, BankServer.E_INVALID, "The secure message token is not valid for this device.");
            }
            return ok(2000, "unreadCount", unread(st));
        });

        // GET /secure-message-categories/ -> {status 2000, secureMessageCategories: [{categoryId, categoryDescription}]}
        s.on("GET", "/secure-message-categories", Access.SESSION, r ->
                ok(2000, "secureMessageCategories", st.bank.get("secureMessageCategories")));

        // GET /secure-message-relates-to/ -> {status 2000, secureMessageRelatesTo: [{relatesToId,
        //   relatesToDescription}]}, made from the customer's accounts (A...) and cards (C...)
        s.on("GET", "/secure-message-relates-to", Access.SESSION, r -> ok(2000, "secureMessageRelatesTo", st.relatesTo()));

        // GET /secure-messages/?secureMessageListType=Unread|Received|Sent -> {status 2000,
        //   allowNewSecureMessage 1, secureMessageThreads: [thread]}. Received = threads with a
        //   message from the bank, Sent = threads with one from the customer, Unread = unread received.
        //   thread: {secureMessageId, secureMessageCategoryId, secureMessageCategory,
        //   secureMessageRelatesToId, secureMessageRelatesTo, subject, firstSender, lastSender
        //   (0 customer, 1 bank), unread, allowReply (1/0), secureMessagesCount,
        //   secureMessages: [{sender, body (HTML), sent (ISO), hasAttachment, attachmentRequired}] newest first}
        s.on("GET", "/secure-messages", Access.SESSION, r -> {
            String type = r.need("secureMessageListType");
            if (!type.matches("(?i)Sent|Unread|Received")) {
                throw BankServer.invalid("secureMessageListType must be Unread, Received or Sent.");
            }
            List<MsgThread> list = new ArrayList<>();
            for (MsgThread t : st.threads) {
                boolean keep = type.equalsIgnoreCase("Sent") ? t.hasFromClient()
                        : type.equalsIgnoreCase("Unread") ? t.hasFromBank() && t.unread == 1
                        : type.equalsIgnoreCase("Received") && t.hasFromBank();
                if (keep) {
                    list.add(t);
                }
            }
            list.sort((a, b) -> b.secureMessages.get(0).sent.compareTo(a.secureMessages.get(0).sent));
            int allowNew = st.profile.getAsJsonObject("settings").getAsJsonObject("secureMessages").get("allowNew").getAsInt();
            return ok(2000, "allowNewSecureMessage", allowNew, "secureMessageThreads", list);
        });

        // GET /secure-message/{id} -> {status 2000, secureMessageThreads: [thread]}
        s.on("GET", "/secure-message/*", Access.SESSION, r -> ok(2000, "secureMessageThreads", List.of(thread(st, r.var(0)))));

        // PUT /secure-message-read-mark/?secureMessageId= -> {status 2000, unreadCount}
        s.on("PUT", "/secure-message-read-mark", Access.SESSION, r -> {
            thread(st, r.need("secureMessageId")).unread = 0;
            return ok(2000, "unreadCount", unread(st));
        });

        // POST /secure-message/ categoryId, [relatesToId], subject, body -> {status 2003, secureMessageId}
        s.on("POST", "/secure-message", Access.SESSION, r -> {
            int allowNew = st.profile.getAsJsonObject("settings").getAsJsonObject("secureMessages").get("allowNew").getAsInt();
            if (allowNew != 1) {
                throw BankServer.invalid("New secure messages can't be sent from this profile.");
            }
            MsgThread t = new MsgThread();
            var cat = st.smCategory(r.need("categoryId"));
            t.secureMessageCategoryId = cat.get("categoryId").getAsString();
            t.secureMessageCategory = cat.get("categoryDescription").getAsString();
            t.secureMessageRelatesToId = r.p("relatesToId", "");
            t.secureMessageRelatesTo = st.relatesToLabel(t.secureMessageRelatesToId);
            if (!t.secureMessageRelatesToId.isEmpty() && t.secureMessageRelatesTo.isEmpty()) {
                throw BankServer.invalid("Unknown relatesToId " + t.secureMessageRelatesToId + ".");
            }
            t.subject = limited(r, "subject", 100);
            t.secureMessageId = String.valueOf(st.nextId());
            t.allowReply = 1;
            t.secureMessages.add(st.newMsg(false, limited(r, "body", 2000), st.now()));
            t.refresh();
            st.threads.add(t);
            return ok(2003, "secureMessageId", t.secureMessageId);
        });

        // POST /secure-message-reply/ id, body -> {status 2003, secureMessageId}
        s.on("POST", "/secure-message-reply", Access.SESSION, r -> {
            MsgThread t = thread(st, r.need("id"));
            if (t.allowReply != 1) {
                throw BankServer.invalid("Replies can't be sent to this message.");
            }
            t.secureMessages.add(st.newMsg(false, limited(r, "body", 2000), st.now()));
            t.refresh();
            return ok(2003, "secureMessageId", t.secureMessageId);
        });

        // DELETE /secure-message/{id} or /secure-message/{id1,id2,...} -> {status 2000, deleted}
        s.on("DELETE", "/secure-message/*", Access.SESSION, r -> {
            List<MsgThread> gone = new ArrayList<>();
            for (String id : r.var(0).split(",")) {
                gone.add(thread(st, id.trim()));
            }
            st.threads.removeAll(gone);
            return ok(2000, "deleted", gone.size());
        });
    }

    static int unread(State st) {
        return (int) st.threads.stream().filter(t -> t.unread == 1 && t.hasFromBank()).count();
    }

    private static MsgThread thread(State st, String id) {
        for (MsgThread t : st.threads) {
            if (t.secureMessageId.equals(id)) {
                return t;
            }
        }
        throw BankServer.notFound("Secure message " + id + " was not found.");
    }

    private static String limited(Req r, String name, int max) {
        String v = r.need(name);
        if (v.length() > max) {
            throw BankServer.invalid("The " + name + " can have at most " + max + " characters.");
        }
        return v;
    }
}
