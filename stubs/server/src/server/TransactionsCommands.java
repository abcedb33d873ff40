// Part of the stand-in backend for tests/dev (stand-in for the app's real api.php backend): the users' money-transfer orders (command transactions_list).
package server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The orders of data/transactions_orders.tsv, kept in memory (other areas may add rows). A negative time_stmp in the
 * file means that many seconds before the server started (a fresh order).
 * transactions_list: user_id → success 1, status (0 = no orders), now_time (seconds), orders[] of that user, newest first.
 */
final class TransactionsCommands {
    private TransactionsCommands() {}

    static final List<Map<String, String>> ORDERS = Data.table("transactions_orders.tsv");

    static {
        long start = System.currentTimeMillis() / 1000;
        for (Map<String, String> order : ORDERS) {
            long time = Long.parseLong(order.get("time_stmp"));
            if (time < 0) order.put("time_stmp", String.valueOf(start + time));
        }
    }

    static void register(Server s) {
        s.register("transactions_list", req -> {
            String user = req.param("user_id", "");
            List<Map<String, Object>> orders = new ArrayList<>();
            synchronized (ORDERS) {
                for (Map<String, String> order : ORDERS) {
                    if (!order.get("user_id").equals(user)) continue;
                    Map<String, Object> item = new LinkedHashMap<>(order);
                    item.put("id", Long.parseLong(order.get("id")));
                    item.put("time_stmp", Long.parseLong(order.get("time_stmp")));
                    item.put("buy_curr_id", Integer.parseInt(order.get("buy_curr_id")));
                    orders.add(item);
                }
            }
            orders.sort(Comparator.comparing(o -> -(Long) o.get("time_stmp")));
            return Json.obj("success", 1, "status", orders.isEmpty() ? 0 : 1,
                    "now_time", System.currentTimeMillis() / 1000, "orders", orders);
        });
    }
}
