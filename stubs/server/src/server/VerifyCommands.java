// Part of the stand-in backend for tests/dev (stand-in for the app's real api.php backend): identity verification
// (settings/verify): photo uploads, the mobile code (SMS written to the log), the submitted data and its review state.
package server;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * send_file with session_id (VerifyAccount's upload) stores the picture and serves it under
 * /api/v3/chat/uploads/pic/NAME (voice/doc by type); other send_file requests go on to the chat's command;
 * verify_mobile sends (logs) a 4-digit code valid for 5 minutes; verify_act_code checks it and marks the user's mobile
 * verified (users.tsv mobile_number, mobile_ver_st); total_verification stores the submitted data in the
 * verify_requests.tsv rows and sets the user's verify_st (1 submitted, 3 resubmitted after corrections);
 * check_verification_state reports the review state of each part and the correction notes when verify_st is 2.
 */
final class VerifyCommands {
    private VerifyCommands() {}

    /** One row per user: the submitted data, the part states (personal 3, contact 2, selfie 1 = approved) and notes. */
    static final List<Map<String, String>> REQUESTS = Data.table("verify_requests.tsv");

    static final long CODE_LIFETIME_MS = 5 * 60 * 1000;
    private static final String[] FIELDS = {"name_family", "code_melli", "card_melli_photo", "phone", "code_posti", "selfie_photo", "mobile_num"};
    private static final Map<String, String[]> CODES = new HashMap<>(); // user_id -> {code, mobile, sent at}
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final AtomicLong UPLOADS = new AtomicLong();

    static void register(Server s) {
        // The chat's send_file (SupportCommands, registered before) takes the uploads without session_id.
        Command[] chat = new Command[1];
        chat[0] = s.register("send_file", req -> {
            if (req.param("session_id") == null && chat[0] != null) return chat[0].run(req);
            Request.Upload file = req.file("file");
            if (file == null || file.data().length == 0) return Json.obj("success", "0", "message", "no file");
            String type = req.param("type", "1");
            String dir = type.equals("2") ? "voice" : type.equals("3") ? "doc" : "pic";
            String ext = file.filename().contains(".") ? file.filename().substring(file.filename().lastIndexOf('.')) : ".jpg";
            long id = UPLOADS.incrementAndGet();
            String name = req.param("from_user", "0") + "_" + System.currentTimeMillis() + "_" + id + ext;
            s.storeUpload("/api/v3/chat/uploads/" + dir + "/" + name, file.data());
            return Json.obj("success", "1", "message", Json.obj("id", id, "message", name, "type", type,
                    "time_stmp", System.currentTimeMillis() / 1000, "from_user", req.param("from_user", ""), "isRead", "0"));
        });
        s.register("verify_mobile", req -> {
            String userId = req.param("user_id", "");
            String mobile = req.param("mobile", "");
            if (Users.byId(userId) == null || mobile.isEmpty()) return Json.obj("success", 1, "status", 0);
            String code = String.valueOf(1000 + RANDOM.nextInt(9000));
            synchronized (CODES) {
                CODES.put(userId, new String[] {code, mobile, String.valueOf(System.currentTimeMillis())});
            }
            Server.log("SMS to " + mobile + ": کد فعالسازی آبی ارز: " + code);
            return Json.obj("success", 1, "status", 1);
        });
        s.register("verify_act_code", req -> {
            String userId = req.param("user_id", "");
            Map<String, String> user = Users.byId(userId);
            String[] sent;
            synchronized (CODES) {
                sent = CODES.get(userId);
            }
            if (user == null || sent == null) return Json.obj("success", 1, "status", 0);
            if (System.currentTimeMillis() - Long.parseLong(sent[2]) > CODE_LIFETIME_MS) return Json.obj("success", 1, "status", 2);
            if (!sent[0].equals(req.param("activation_code", "").trim())) return Json.obj("success", 1, "status", 3);
            synchronized (CODES) {
                CODES.remove(userId);
            }
            synchronized (Users.class) {
                user.put("mobile_number", sent[1].startsWith("+98") ? "0" + sent[1].substring(3) : sent[1]);
                user.put("mobile_ver_st", "1");
            }
            return Json.obj("success", 1, "status", 1);
        });
        s.register("total_verification", req -> {
            String userId = req.param("user_id", "");
            Map<String, String> user = Users.byId(userId);
            if (user == null) return Json.obj("success", 1, "status", 0);
            synchronized (Users.class) {
                Map<String, String> row = request(userId);
                if (row == null) {
                    row = new HashMap<>(Map.of("user_id", userId, "personal", "0", "contact", "0", "selfie", "0"));
                    REQUESTS.add(row);
                }
                for (String field : FIELDS) row.put(field, req.param(field, ""));
                // A part already approved stays approved; the others wait for review again.
                if (!row.get("personal").equals("3")) row.put("personal", "0");
                if (!row.get("contact").equals("2")) row.put("contact", "0");
                if (!row.get("selfie").equals("1")) row.put("selfie", "0");
                user.put("verify_st", user.get("verify_st").equals("2") ? "3" : "1");
            }
            StringBuilder fields = new StringBuilder();
            for (String field : FIELDS) fields.append(", ").append(field).append('=').append(req.param(field, ""));
            Server.log("verification submitted by user " + userId + ": verify_st " + user.get("verify_st") + fields);
            return Json.obj("success", 1, "status", 1);
        });
        s.register("check_verification_state", req -> {
            String userId = req.param("user_id", "");
            Map<String, String> user = Users.byId(userId);
            synchronized (Users.class) {
                Map<String, String> row = request(userId);
                if (user == null || row == null) return Json.obj("success", 1, "status", 0);
                int verifySt = Integer.parseInt(user.get("verify_st"));
                Object detail = verifySt != 2 ? "" : Json.obj("personal_info", row.getOrDefault("personal_info", ""),
                        "contact_info", row.getOrDefault("contact_info", ""), "selfie_info", row.getOrDefault("selfie_info", ""));
                return Json.obj("success", 1, "status", 1, "personal", Integer.parseInt(row.get("personal")),
                        "contact", Integer.parseInt(row.get("contact")), "selfie", Integer.parseInt(row.get("selfie")),
                        "verify_st", verifySt, "verify_detail", detail);
            }
        });
    }

    /** The stored request of that user, or null. */
    static Map<String, String> request(String userId) {
        for (Map<String, String> row : REQUESTS) if (row.get("user_id").equals(userId)) return row;
        return null;
    }
}
