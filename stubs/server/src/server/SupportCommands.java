// Part of the stand-in backend for tests/dev (stand-in for the app's real api.php backend): support chat (commands request_supporters, fetch_chat_page, send_msg, send_file).
package server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The supporters of data/support_supporters.tsv and the chat messages of data/support_messages.tsv, kept in memory.
 * A chat is between a user (user_id; a guest is user_id "-1" with its val_id) and a supporter's role_id.
 * Message type: 0 text, 1 picture, 2 voice, 3 order, 3 also a document file; isRead: 1 sent, 2 seen by the other side.
 * A negative time_stmp in the file means that many seconds before the server started.
 * request_supporters: user_id, val_id → supporters[] and unread_msg[] (unseen messages from each supporter).
 * fetch_chat_page: user_id, role_id, val_id, currentpage → that page of the chat (10 a page, newest first), numrows
 * (messages in the chat), totalpages; a page past the last → success 0. The supporter's messages sent are then seen.
 * send_msg: from_user, to_user (role_id), val_id, message, type ("string" text, "3" order) → stored.
 * send_file (multipart): file, from_user, to_user, val_id, type (1 picture, 2 voice, 3 document) → stored and served
 * under /app/api/v3/chat/uploads/pic|voice|doc/<name>; replies the stored message.
 */
final class SupportCommands {
    private SupportCommands() {}

    static final int PAGE = 10;
    static final List<Map<String, String>> SUPPORTERS = Data.table("support_supporters.tsv");
    static final List<Map<String, String>> MESSAGES = Data.table("support_messages.tsv");
    static final AtomicLong NEXT_ID = new AtomicLong();

    static {
        long start = System.currentTimeMillis() / 1000;
        for (Map<String, String> m : MESSAGES) {
            long time = Long.parseLong(m.get("time_stmp"));
            if (time < 0) m.put("time_stmp", String.valueOf(start + time));
            NEXT_ID.set(Math.max(NEXT_ID.get(), Long.parseLong(m.get("id"))));
        }
    }

    static void register(Server s) {
        s.register("request_supporters", req -> {
            List<Map<String, String>> supporters = new ArrayList<>();
            List<Integer> unread = new ArrayList<>();
            for (Map<String, String> sup : SUPPORTERS) {
                supporters.add(sup);
                int n = 0;
                for (Map<String, String> m : chat(req.param("user_id", "-1"), req.param("val_id", "-1"), sup.get("role_id"))) {
                    if (m.get("from_user").equals(sup.get("role_id")) && !m.get("isRead").equals("2")) n++;
                }
                unread.add(n);
            }
            return Json.obj("success", 1, "supporters", supporters, "unread_msg", unread);
        });

        s.register("fetch_chat_page", req -> {
            String role = req.param("role_id", "");
            List<Map<String, String>> chat = chat(req.param("user_id", "-1"), req.param("val_id", "-1"), role);
            int page = Integer.parseInt(req.param("currentpage", "1"));
            int pages = (chat.size() + PAGE - 1) / PAGE;
            if (supporter(role) == null || page < 1 || (page > pages && page > 1)) {
                return Json.obj("success", 0, "message", "no more messages");
            }
            List<Map<String, Object>> messages = new ArrayList<>();
            synchronized (MESSAGES) {
                for (Map<String, String> m : chat.subList((page - 1) * PAGE, Math.min(chat.size(), page * PAGE))) {
                    messages.add(Json.obj("id", m.get("id"), "from_user", m.get("from_user"), "Val_id", m.get("val_id"),
                            "type", Integer.parseInt(m.get("type")), "message", m.get("message"), "isRead", m.get("isRead"),
                            "time_stmp", Long.parseLong(m.get("time_stmp"))));
                    if (m.get("from_user").equals(role)) m.put("isRead", "2");
                }
            }
            return Json.obj("success", 1, "messages", messages, "numrows", chat.size(), "totalpages", pages);
        });

        s.register("send_msg", req -> {
            String type = req.param("type", "");
            type = type.equals("string") ? "0" : type.equals("3") ? "3" : null;
            String text = req.param("message", "").trim();
            if (type == null || text.isEmpty() || supporter(req.param("to_user", "")) == null) {
                return Json.obj("success", 0, "message", "bad message");
            }
            Map<String, String> m = add(req, NEXT_ID.incrementAndGet(), type, text);
            return Json.obj("success", 1, "id", m.get("id"));
        });

        s.register("send_file", req -> {
            Request.Upload file = req.file("file");
            String type = req.param("type", "");
            String folder = type.equals("1") ? "pic" : type.equals("2") ? "voice" : type.equals("3") ? "doc" : null;
            if (file == null || file.data().length == 0 || folder == null || supporter(req.param("to_user", "")) == null) {
                return Json.obj("success", "0", "message", "bad file");
            }
            long id = NEXT_ID.incrementAndGet();
            String ext = file.filename().replaceAll("^[^.]*|[^A-Za-z0-9.]", "");
            String name = id + "_" + System.currentTimeMillis() / 1000 + ext;
            s.storeUpload("/app/api/v3/chat/uploads/" + folder + "/" + name, file.data());
            Map<String, String> m = add(req, id, type, name);
            return Json.obj("success", "1", "message", Json.obj("id", m.get("id"), "message", name, "type", type,
                    "time_stmp", Long.parseLong(m.get("time_stmp")), "from_user", m.get("from_user"), "isRead", m.get("isRead")));
        });
    }

    /** The supporter with that role id, or null. */
    static Map<String, String> supporter(String roleId) {
        for (Map<String, String> sup : SUPPORTERS) if (sup.get("role_id").equals(roleId)) return sup;
        return null;
    }

    /** The messages between the user (a guest by its val_id) and the role, newest first. */
    static List<Map<String, String>> chat(String user, String val, String role) {
        List<Map<String, String>> chat = new ArrayList<>();
        synchronized (MESSAGES) {
            for (Map<String, String> m : MESSAGES) {
                boolean between = m.get("from_user").equals(user) && m.get("to_user").equals(role)
                        || m.get("from_user").equals(role) && m.get("to_user").equals(user);
                if (between && (!user.equals("-1") || m.get("val_id").equals(val))) chat.add(m);
            }
        }
        chat.sort(Comparator.comparing((Map<String, String> m) -> Long.parseLong(m.get("time_stmp")))
                .thenComparing(m -> Long.parseLong(m.get("id"))).reversed());
        return chat;
    }

    private static Map<String, String> add(Request req, long id, String type, String message) {
        Map<String, String> m = new LinkedHashMap<>();
        m.put("id", String.valueOf(id));
        m.put("from_user", req.param("from_user", "-1"));
        m.put("to_user", req.param("to_user", ""));
        m.put("val_id", req.param("val_id", "-1"));
        m.put("type", type);
        m.put("message", message);
        m.put("isRead", "1");
        m.put("time_stmp", String.valueOf(System.currentTimeMillis() / 1000));
        synchronized (MESSAGES) {
            MESSAGES.add(m);
        }
        return m;
    }
}
