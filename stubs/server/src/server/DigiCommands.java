// Part of the stand-in backend for tests/dev (stand-in for the crypto price service api.nomics.com and the app's api.php):
// crypto prices (GET /v1/currencies/ticker and /v1/currencies/sparkline), digi_list and digi_curr_static.
package server;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The coins of data/digi_coins.tsv with their price histories (data/digi_history.tsv, days back from today, UTC):
 * ticker: ids (comma list) → [{id, symbol, name, logo_url, price}] each known id once, in the asked order; price is today's.
 * sparkline: ids, start, end (ISO instants) → [{currency, timestamps [ISO], prices [text]}] with the points in [start, end].
 * digi_list: user_id, order (comma ids) → stored as the user's digi_curr_order (Login gives it back).
 * digi_curr_static: regId, curr, name, state ("1" add, "-1" remove) → the coins kept for that device.
 */
final class DigiCommands {
    private DigiCommands() {}

    static final Map<String, Map<String, String>> COINS = new LinkedHashMap<>();
    /** id → days_ago → price text. */
    static final Map<String, TreeMap<Integer, String>> HISTORY = new LinkedHashMap<>();
    /** regId → curr → name. */
    static final Map<String, Map<String, String>> STATIC = new LinkedHashMap<>();

    static {
        for (Map<String, String> coin : Data.table("digi_coins.tsv")) COINS.put(coin.get("id"), coin);
        for (Map<String, String> row : Data.table("digi_history.tsv")) {
            HISTORY.computeIfAbsent(row.get("id"), k -> new TreeMap<>()).put(Integer.parseInt(row.get("days_ago")), row.get("price"));
        }
    }

    static void register(Server s) {
        s.registerGet("/v1/currencies/ticker", DigiCommands::ticker);
        s.registerGet("/v1/currencies/sparkline", DigiCommands::sparkline);
        s.register("digi_list", DigiCommands::digiList);
        s.register("digi_curr_static", DigiCommands::digiCurrStatic);
    }

    private static Iterable<String> ids(Request req) {
        LinkedHashSet<String> ids = new LinkedHashSet<>();
        for (String id : req.param("ids", "").split(",")) if (COINS.containsKey(id.trim())) ids.add(id.trim());
        return ids;
    }

    /**
     * No key parameter is read, so every request is answered, unlike Nomics, which requires an API
     * key.
     */
    static Object ticker(Request req) {
        List<Object> items = new ArrayList<>();
        for (String id : ids(req)) {
            Map<String, String> coin = COINS.get(id);
            // Only these five fields are sent, unlike the Nomics ticker, which also gives fields
            // such as currency, market_cap and rank.
            items.add(Json.obj("id", id, "symbol", coin.get("symbol"), "name", coin.get("name"), "logo_url", coin.get("logo_url"),
                    "price", HISTORY.get(id).firstEntry().getValue()));
        }
        return items;
    }

    static Object sparkline(Request req) {
        Instant start = Instant.parse(req.param("start", "")), end = Instant.parse(req.param("end", ""));
        LocalDate today = LocalDate.now(ZoneOffset.UTC);
        List<Object> items = new ArrayList<>();
        for (String id : ids(req)) {
            List<String> timestamps = new ArrayList<>(), prices = new ArrayList<>();
            for (Map.Entry<Integer, String> point : HISTORY.get(id).descendingMap().entrySet()) {
                Instant t = today.minusDays(point.getKey()).atStartOfDay(ZoneOffset.UTC).toInstant();
                if (t.isBefore(start) || t.isAfter(end)) continue;
                timestamps.add(t.toString());
                prices.add(point.getValue());
            }
            items.add(Json.obj("currency", id, "timestamps", timestamps, "prices", prices));
        }
        return items;
    }

    static synchronized Object digiList(Request req) {
        Map<String, String> user = Users.byId(req.param("user_id", ""));
        if (user == null) return Json.obj("success", 0, "message", "unknown user");
        user.put("digi_curr_order", req.param("order", ""));
        Server.log("digi_list: user " + user.get("user_id") + " order " + user.get("digi_curr_order"));
        return Json.obj("success", 1, "digi_curr_order", user.get("digi_curr_order"));
    }

    static synchronized Object digiCurrStatic(Request req) {
        Map<String, String> kept = STATIC.computeIfAbsent(req.param("regId", ""), k -> new LinkedHashMap<>());
        if ("1".equals(req.param("state"))) kept.put(req.param("curr", ""), req.param("name", ""));
        else if ("-1".equals(req.param("state"))) kept.remove(req.param("curr", ""));
        else return Json.obj("success", 0, "message", "state must be 1 or -1");
        Server.log("digi_curr_static: " + req.param("regId", "") + " keeps " + kept.keySet());
        return Json.obj("success", 1, "currs", new ArrayList<>(kept.keySet()));
    }
}
