// Part of the stand-in backend for tests/dev (stand-in for the app's real api.php backend): the users, shared by every area.
package server;

import java.util.List;
import java.util.Map;

/** The rows of data/users.tsv, kept in memory; commands read and change them. */
final class Users {
    private Users() {}

    static final List<Map<String, String>> USERS = Data.table("users.tsv");

    /** The user of that id, or null. */
    static synchronized Map<String, String> byId(String id) {
        for (Map<String, String> user : USERS) if (user.get("user_id").equals(id)) return user;
        return null;
    }

    /** The user whose e-mail (first or second) is that address, or null. */
    static synchronized Map<String, String> byEmail(String email) {
        for (Map<String, String> user : USERS) {
            if (user.get("email").equalsIgnoreCase(email) || user.get("email_sec").equalsIgnoreCase(email)) return user;
        }
        return null;
    }
}
