// Part of the stand-in backend for tests/dev (stand-in for the app's real api.php backend): FAQ and advertising requests
// (commands faqs_list, submit_advertise_request).
package server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * faqs_list: the topics of data/faqs_topics.tsv (quiz_num counted from the answers) and the answers of
 * data/faqs_detail.tsv. submit_advertise_request: stores a request (desc over 10 characters, phone over 3) and logs it.
 */
final class FaqsCommands {
    private FaqsCommands() {}

    static final List<Map<String, String>> TOPICS = Data.table("faqs_topics.tsv");
    static final List<Map<String, String>> FAQS = Data.table("faqs_detail.tsv");
    static final List<Map<String, String>> ADVERTISE_REQUESTS = new ArrayList<>();
    /** The topic the app shows every answer under. */
    static final String ALL = "همه";

    static void register(Server s) {
        s.register("faqs_list", req -> {
            List<Map<String, Object>> topics = new ArrayList<>();
            for (Map<String, String> t : TOPICS) {
                long count = FAQS.stream().filter(f -> t.get("topic_name").equals(ALL) || f.get("topic").equals(t.get("topic_name"))).count();
                topics.add(Json.obj("id", Long.parseLong(t.get("id")), "topic_name", t.get("topic_name"),
                        "quiz_num", count, "main_section", Integer.parseInt(t.get("main_section"))));
            }
            return Json.obj("success", 1, "topics", topics, "faqs", FAQS);
        });
        s.register("submit_advertise_request", req -> {
            String desc = req.param("desc", "").trim();
            String phone = req.param("phone", "").trim();
            if (desc.length() <= 10 || phone.length() <= 3) return Json.obj("success", 0, "message", "desc or phone too short");
            synchronized (ADVERTISE_REQUESTS) {
                int id = ADVERTISE_REQUESTS.size() + 1;
                ADVERTISE_REQUESTS.add(Map.of("id", String.valueOf(id), "user_id", req.param("user_id", "-1"), "desc", desc, "phone", phone));
                Server.log("advertise request " + id + ": user_id=" + req.param("user_id", "-1") + " phone=" + phone + " desc=" + desc);
                return Json.obj("success", 1, "id", id);
            }
        });
    }
}
