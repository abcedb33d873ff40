// Part of the stand-in backend for tests/dev (stand-in for the app's real api.php backend): havale rates
// (commands request_prices, list_order, update_share_num, update_notifications_list, request_chart; test_prices_malformed for tests).
package server;

import java.time.Instant;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.ToIntFunction;

/**
 * The havale currencies (data/havale_currencies.tsv) and their rate history (data/havale_history.tsv, dated back
 * from the server's start). A rate, its change and direction are the history's last two points; last_month is its
 * last 30 points; a chart is the history cut by the asked range, counted back from the newest point.
 */
final class HavaleCommands {
    private HavaleCommands() {}

    static final List<Map<String, String>> CURRENCIES = Data.table("havale_currencies.tsv");
    static final long NOW = Instant.now().getEpochSecond();
    private static final long DAY = 86400;
    /** Days of each time_range code: 1 day, 2 week, 3 month, 4 three months, 5 year; 6 (all) has no limit. */
    private static final Map<String, Long> RANGE_DAYS = Map.of("1", 1L, "2", 7L, "3", 30L, "4", 90L, "5", 365L);
    /** Each currency's points {time_stmp, value}, oldest first. */
    private static final Map<String, List<long[]>> HISTORY = new ConcurrentHashMap<>();
    /** How often each currency's price was shared. */
    static final Map<String, Integer> SHARES = new ConcurrentHashMap<>();

    /** Test-only (test_prices_malformed): the next request_prices reply's first item lacks its wage_value. */
    private static final AtomicBoolean MALFORMED_ONCE = new AtomicBoolean();

    /** Unread messages for the home badge; the messages area may set it from its own state. */
    static ToIntFunction<String> unreadMessages = userId -> 0;

    static {
        for (Map<String, String> row : Data.table("havale_history.tsv")) {
            long time = NOW - Long.parseLong(row.get("age_days")) * DAY;
            HISTORY.computeIfAbsent(row.get("curr_id"), k -> new ArrayList<>()).add(new long[] {time, Long.parseLong(row.get("value"))});
        }
        HISTORY.values().forEach(points -> points.sort((a, b) -> Long.compare(a[0], b[0])));
    }

    static void register(Server s) {
        s.register("request_prices", HavaleCommands::requestPrices);
        s.register("list_order", req -> {
            Map<String, String> user = Users.byId(req.param("user_id", ""));
            if (user == null) return Json.obj("success", 0, "message", "no such user");
            synchronized (HavaleCommands.class) {
                user.put("curr_order", req.param("order", "null"));
            }
            Server.log("list_order of user " + user.get("user_id") + ": " + user.get("curr_order"));
            return Json.obj("success", 1, "order", user.get("curr_order"));
        });
        s.register("update_share_num", req -> {
            String id = req.param("curr_id", "");
            if (currency(id) == null) return Json.obj("success", 0, "message", "no such currency");
            return Json.obj("success", 1, "share_num", SHARES.merge(id, 1, Integer::sum));
        });
        s.register("update_notifications_list", HavaleCommands::updateNotifications);
        s.register("request_chart", HavaleCommands::requestChart);
        s.register("test_prices_malformed", req -> {
            MALFORMED_ONCE.set(true);
            return Json.obj("success", 1);
        });
    }

    static Map<String, String> currency(String id) {
        for (Map<String, String> c : CURRENCIES) if (c.get("curr_id").equals(id)) return c;
        return null;
    }

    /** The change from the previous point to the newest: {value, change, percent, direction (1 up, 0 flat, -1 down)}. */
    static double[] change(List<long[]> points) {
        long last = points.get(points.size() - 1)[1];
        long before = points.size() > 1 ? points.get(points.size() - 2)[1] : last;
        long change = last - before;
        return new double[] {last, change, before == 0 ? 0 : change * 100.0 / before, Long.signum(change)};
    }

    private static Object requestPrices(Request req) {
        String userId = req.param("user_id", "-1");
        List<Object> posts = new ArrayList<>();
        for (Map<String, String> c : CURRENCIES) {
            List<long[]> points = HISTORY.get(c.get("curr_id"));
            if (points == null || points.isEmpty()) continue;
            double[] ch = change(points);
            StringBuilder month = new StringBuilder();
            for (long[] p : points.subList(Math.max(0, points.size() - 30), points.size())) {
                month.append(month.length() > 0 ? "," : "").append(p[1]);
            }
            posts.add(Json.obj("curr_id", Long.parseLong(c.get("curr_id")), "sign", c.get("sign"), "country", c.get("country"),
                    "currency_name", c.get("currency_name"), "flag", c.get("flag"), "havale_act", Integer.parseInt(c.get("havale_act")),
                    "value", ch[0], "change_percent", String.format(Locale.US, "%.2f", ch[2]),
                    "change_value", String.format(Locale.US, "%.1f", ch[1]), "direction", (int) ch[3],
                    "time_stmp", String.valueOf(points.get(points.size() - 1)[0]), "last_month", month.toString(),
                    "wage_value", c.get("wage_value"), "max_havale_value", c.get("max_havale_value")));
        }
        if (!posts.isEmpty() && MALFORMED_ONCE.getAndSet(false)) ((Map<?, ?>) posts.get(0)).remove("wage_value");
        Map<String, Object> reply = Json.obj("success", 1, "unread_msg", String.valueOf(unreadMessages.applyAsInt(userId)));
        if (Users.byId(userId) != null) reply.put("unread_chat_msg", String.valueOf(unreadChat(userId)));
        reply.put("posts", posts);
        return reply;
    }

    /** The support chat messages sent to the user and not yet seen, from every supporter. */
    static int unreadChat(String userId) {
        int n = 0;
        for (Map<String, String> sup : SupportCommands.SUPPORTERS) {
            for (Map<String, String> m : SupportCommands.chat(userId, "-1", sup.get("role_id"))) {
                if (m.get("from_user").equals(sup.get("role_id")) && !m.get("isRead").equals("2")) n++;
            }
        }
        return n;
    }

    /** state "1" adds curr_id to the user's alert list, "-1" removes it; the list is kept as update_notifs ("3,7,"). */
    private static Object updateNotifications(Request req) {
        Map<String, String> user = Users.byId(req.param("user_id", ""));
        String id = req.param("curr_id", "");
        if (user == null) return Json.obj("success", 0, "message", "no such user");
        if (currency(id) == null) return Json.obj("success", 0, "message", "no such currency");
        synchronized (HavaleCommands.class) {
            Set<String> ids = new LinkedHashSet<>();
            String stored = user.get("update_notifs");
            if (stored != null && !stored.equals("null")) {
                for (String s : stored.split(",")) if (!s.trim().isEmpty()) ids.add(s.trim());
            }
            if ("1".equals(req.param("state"))) ids.add(id);
            else ids.remove(id);
            StringBuilder sb = new StringBuilder();
            for (String s : ids) sb.append(s).append(',');
            user.put("update_notifs", sb.toString());
            Server.log("price alerts of user " + user.get("user_id") + ": " + sb);
            return Json.obj("success", 1, "update_notifs", sb.toString());
        }
    }

    private static Object requestChart(Request req) {
        Map<String, String> c = null;
        for (Map<String, String> row : CURRENCIES) {
            if (row.get("sign").equals(req.param("sign")) && row.get("country").equals(req.param("country"))) c = row;
        }
        if (c == null) return Json.obj("success", 0, "message", "no such currency");
        List<long[]> cut = cut(HISTORY.getOrDefault(c.get("curr_id"), List.of()), req.param("time_range", "6"));
        long max = 0, min = 0;
        List<Object> posts = new ArrayList<>();
        for (long[] p : cut) {
            if (posts.isEmpty() || p[1] > max) max = p[1];
            if (posts.isEmpty() || p[1] < min) min = p[1];
            posts.add(Json.obj("value", String.valueOf(p[1]), "time_stmp", p[0]));
        }
        Server.log("request_chart " + c.get("sign") + " " + c.get("country") + " range " + req.param("time_range", "6") + ": " + posts.size() + " points");
        return Json.obj("success", 1, "home_banner", c.get("banner"), "baner_url", c.get("banner_url"),
                "num_posts", posts.size(), "max", String.valueOf(max), "min", String.valueOf(min), "posts", posts);
    }

    /** The points within the range's days before the newest point (all of them for 6 or an unknown code). */
    static List<long[]> cut(List<long[]> points, String timeRange) {
        Long days = RANGE_DAYS.get(timeRange);
        if (days == null || points.isEmpty()) return points;
        long from = points.get(points.size() - 1)[0] - days * DAY;
        List<long[]> cut = new ArrayList<>();
        for (long[] p : points) if (p[0] >= from) cut.add(p);
        return cut;
    }
}
