// Part of the stand-in backend for tests/dev (stand-in for the app's real api.php backend): the account
// (settings/login_signup, forget_password, acc_edit and the settings tab): login, sign-up, password, profile, wallet balance,
// profile pictures. Mails (activation links, passwords) are written to the log.
package server;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * login_user checks the stored password; login_user_google signs in by e-mail or makes a Google account (active_st 3);
 * signup_user adds a user awaiting e-mail confirmation (active_st 2); forget_password mails the stored password;
 * update_name_family, edit_email_address, activate_login_user_pass and update_password change the users.tsv rows;
 * user_stock answers the wallet balance (users.tsv stock); upload_prof_pic and upload_contact_pic store a picture
 * (multipart "file") and serve it under /app/api/v3/assets/prof_pic/NAME and /api/v3/assets/havale_contacts/NAME.
 */
final class AccountCommands {
    private AccountCommands() {}

    private static final AtomicLong UPLOADS = new AtomicLong();

    static void register(Server s) {
        s.register("login_user", req -> {
            synchronized (Users.class) {
                Map<String, String> user = byEmail(req.param("email", "").trim());
                if (user == null || user.get("password").isEmpty() || !user.get("password").equals(req.param("password", "")))
                    return Json.obj("success", 0, "message", "wrong e-mail or password");
                return Json.obj("success", 1, "status", 1, "result", result(user));
            }
        });
        s.register("login_user_google", req -> {
            synchronized (Users.class) {
                String email = req.param("email", "").trim();
                if (email.isEmpty()) return Json.obj("success", 0, "message", "no e-mail");
                Map<String, String> user = byEmail(email);
                if (user != null) return Json.obj("success", 1, "status", 1, "result", result(user));
                user = add(email, "", req.param("name", ""), req.param("family", ""), "3");
                return Json.obj("success", 1, "status", 0, "user_id", user.get("user_id"), "name", user.get("fname"),
                        "family", user.get("family"));
            }
        });
        s.register("signup_user", req -> {
            String email = req.param("email", "").trim();
            String password = req.param("password", "");
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") || password.length() < 5) return Json.obj("success", 1, "status", 2);
            synchronized (Users.class) {
                if (byEmail(email) != null) return Json.obj("success", 1, "status", 1);
                Map<String, String> user = add(email, password, req.param("name", ""), req.param("family", ""), "2");
                Server.log("mail to " + email + ": activation link for the new account of user " + user.get("user_id"));
            }
            return Json.obj("success", 1, "status", 0);
        });
        s.register("forget_password", req -> {
            Map<String, String> user = byEmail(req.param("email", "").trim());
            if (user == null || user.get("password").isEmpty()) return Json.obj("success", 1, "status", -1);
            Server.log("mail to " + req.param("email").trim() + ": your password is " + user.get("password"));
            return Json.obj("success", 1, "status", 0);
        });
        s.register("update_name_family", req -> {
            synchronized (Users.class) {
                Map<String, String> user = Users.byId(req.param("user_id", ""));
                if (user == null) return Json.obj("success", 1, "status", 0);
                user.put("fname", req.param("name", ""));
                user.put("family", req.param("family", ""));
                return Json.obj("success", 1, "status", 1);
            }
        });
        s.register("edit_email_address", req -> {
            synchronized (Users.class) {
                Map<String, String> user = Users.byId(req.param("user_id", ""));
                String newEmail = req.param("new_email_address", "").trim();
                if (user == null || byEmail(req.param("current_mail_address", "").trim()) != user) return status(-1);
                if (user.get("active_st").equals("3")) return status(-5);
                if (!user.get("active_st").equals("1")) return status(-2);
                if (!user.get("password").equals(req.param("password", ""))) return status(-3);
                if (byEmail(newEmail) != null) return status(-6);
                Server.log("mail to " + newEmail + ": confirmation link for the new e-mail of user " + user.get("user_id"));
                return status(1);
            }
        });
        s.register("activate_login_user_pass", req -> {
            synchronized (Users.class) {
                Map<String, String> user = Users.byId(req.param("user_id", ""));
                String email = req.param("mail_address", "").trim();
                if (user == null) return status(-1);
                if (!user.get("active_st").equals("3")) return status(-2);
                Map<String, String> owner = byEmail(email);
                if (owner != null && owner != user) return status(-3);
                user.put("password", req.param("password", ""));
                user.put("active_st", "1");
                Server.log("mail to " + email + ": e-mail and password login is on for user " + user.get("user_id"));
                return status(1);
            }
        });
        s.register("update_password", req -> {
            synchronized (Users.class) {
                Map<String, String> user = Users.byId(req.param("user_id", ""));
                if (user == null || byEmail(req.param("email_address", "").trim()) != user) return status(-1);
                if (user.get("password").isEmpty() || !user.get("password").equals(req.param("current_password", ""))) return status(-2);
                user.put("password", req.param("new_password", ""));
                return status(1);
            }
        });
        s.register("user_stock", req -> {
            Map<String, String> user = Users.byId(req.param("user_id", ""));
            if (user == null) return Json.obj("success", 0, "message", "no such user");
            return Json.obj("success", 1, "stock", user.get("stock"));
        });
        s.register("upload_prof_pic", req -> {
            Map<String, String> user = Users.byId(req.param("user_id", ""));
            String name = upload(s, req, "/app/api/v3/assets/prof_pic/");
            if (user == null || name == null) return Json.obj("success", 0, "message", "no user or no file");
            synchronized (Users.class) {
                user.put("prof_pic", name);
            }
            return Json.obj("success", 1, "name", name);
        });
        s.register("upload_contact_pic", req -> {
            String name = Users.byId(req.param("user_id", "")) == null ? null : upload(s, req, "/api/v3/assets/havale_contacts/");
            if (name == null) return Json.obj("success", 0, "message", "no user or no file");
            synchronized (BuyCommands.CONTACTS) {
                for (Map<String, String> c : BuyCommands.CONTACTS) {
                    if (c.get("user_id").equals(req.param("user_id", "")) && c.get("contact_id").equals(req.param("contact_id", ""))) c.put("contact_pic", name);
                }
            }
            return Json.obj("success", 1, "name", name);
        });
    }

    /** The account as login_user and login_user_google send it. */
    private static Map<String, Object> result(Map<String, String> user) {
        return Json.obj("email", user.get("email"), "email_sec", user.get("email_sec"),
                "active_st", Integer.parseInt(user.get("active_st")), "active_st_sec", Integer.parseInt(user.get("active_st_sec")),
                "user_id", user.get("user_id"), "fname", user.get("fname"), "family", user.get("family"),
                "prof_pic", user.get("prof_pic"), "verify_st", user.get("verify_st"), "update_notifs", user.get("update_notifs"),
                "digi_curr_order", user.get("digi_curr_order"), "curr_order", user.get("curr_order"));
    }

    /** A new users.tsv row (verify_st 0, empty wallet); the caller holds the Users lock. */
    private static Map<String, String> add(String email, String password, String name, String family, String activeSt) {
        int id = 0;
        for (Map<String, String> row : Users.USERS) id = Math.max(id, Integer.parseInt(row.get("user_id")));
        Map<String, String> user = new LinkedHashMap<>();
        for (String column : Users.USERS.get(0).keySet()) user.put(column, "");
        user.putAll(Map.of("user_id", String.valueOf(id + 1), "email", email, "password", password, "fname", name,
                "family", family, "active_st", activeSt, "active_st_sec", "0", "verify_st", "0",
                "prof_pic", "profile_placeholder_img.jpg", "mobile_ver_st", "0"));
        user.putAll(Map.of("stock", "0", "update_notifs", "null", "curr_order", "null"));
        Users.USERS.add(user);
        return user;
    }

    /** Stores the multipart "file" under dir as USER_TIME_N.EXT; null when there is none. */
    private static String upload(Server s, Request req, String dir) throws Exception {
        Request.Upload file = req.file("file");
        if (file == null || file.data().length == 0) return null;
        String ext = file.filename().contains(".") ? file.filename().substring(file.filename().lastIndexOf('.')) : ".jpg";
        String name = req.param("user_id", "0") + "_" + System.currentTimeMillis() + "_" + UPLOADS.incrementAndGet() + ext;
        s.storeUpload(dir + name, file.data());
        return name;
    }

    /** The user of that e-mail, or null; a blank address is nobody's (users.tsv leaves email_sec blank). */
    private static Map<String, String> byEmail(String email) {
        return email.isBlank() ? null : Users.byEmail(email.trim());
    }

    private static Map<String, Object> status(int status) {
        return Json.obj("success", 1, "status", status);
    }
}
