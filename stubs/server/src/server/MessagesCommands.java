// Part of the stand-in backend for tests/dev (stand-in for the app's real api.php backend): the users' messages from the
// app's staff (commands request_messages, seen_messages, remove_messages).
package server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * The messages of data/messages_list.tsv, kept in memory; each belongs to one user. state: 0 unread, 1 read. A negative
 * time_stmp in the file means that many seconds before the server started.
 * request_messages: user_id → success 1, messages[] {state, id, title, body, time_stmp} of that user, newest first;
 * supporters_pic[] {pic}: the supporters whose chat messages to the user are unseen.
 * seen_messages: message_id, user_id → the message is read; remove_messages: message_id, user_id → it is gone. Both
 * answer success 0 when the user has no such message.
 * The home badge (request_prices unread_msg) counts the user's unread messages: {@link #unread}.
 */
final class MessagesCommands {
    private MessagesCommands() {}

    static final List<Map<String, String>> MESSAGES = Data.table("messages_list.tsv");

    static {
        long start = System.currentTimeMillis() / 1000;
        for (Map<String, String> m : MESSAGES) {
            long time = Long.parseLong(m.get("time_stmp"));
            if (time < 0) m.put("time_stmp", String.valueOf(start + time));
        }
    }

    static void register(Server s) {
        HavaleCommands.unreadMessages = MessagesCommands::unread;
        s.register("request_messages", req -> {
            String user = req.param("user_id", "-1");
            List<Map<String, Object>> messages = new ArrayList<>();
            synchronized (MESSAGES) {
                for (Map<String, String> m : MESSAGES) {
                    if (!m.get("user_id").equals(user)) continue;
                    messages.add(Json.obj("state", m.get("state"), "id", m.get("id"), "title", m.get("title"),
                            "body", m.get("body"), "time_stmp", Long.parseLong(m.get("time_stmp"))));
                }
            }
            messages.sort(Comparator.comparing(m -> -(Long) m.get("time_stmp")));
            List<Map<String, Object>> pics = new ArrayList<>();
            for (Map<String, String> sup : SupportCommands.SUPPORTERS) {
                if (unseenChat(user, sup) > 0) pics.add(Json.obj("pic", sup.get("pic")));
            }
            return Json.obj("success", 1, "messages", messages, "supporters_pic", pics);
        });

        s.register("seen_messages", req -> {
            synchronized (MESSAGES) {
                Map<String, String> m = find(req);
                if (m == null) return Json.obj("success", 0, "message", "no such message");
                m.put("state", "1");
            }
            return Json.obj("success", 1);
        });

        s.register("remove_messages", req -> {
            synchronized (MESSAGES) {
                Map<String, String> m = find(req);
                if (m == null) return Json.obj("success", 0, "message", "no such message");
                MESSAGES.remove(m);
            }
            return Json.obj("success", 1);
        });
    }

    /** How many of the user's messages are unread. */
    static int unread(String user) {
        int n = 0;
        synchronized (MESSAGES) {
            for (Map<String, String> m : MESSAGES) if (m.get("user_id").equals(user) && m.get("state").equals("0")) n++;
        }
        return n;
    }

    /** How many of the supporter's chat messages to the user the user has not seen. */
    static int unseenChat(String user, Map<String, String> supporter) {
        int n = 0;
        for (Map<String, String> m : SupportCommands.chat(user, "-1", supporter.get("role_id"))) {
            if (m.get("from_user").equals(supporter.get("role_id")) && !m.get("isRead").equals("2")) n++;
        }
        return n;
    }

    private static Map<String, String> find(Request req) {
        for (Map<String, String> m : MESSAGES) {
            if (m.get("id").equals(req.param("message_id", "")) && m.get("user_id").equals(req.param("user_id", ""))) return m;
        }
        return null;
    }
}
