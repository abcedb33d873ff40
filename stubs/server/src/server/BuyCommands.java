// Part of the stand-in backend for tests/dev (stand-in for the app's real api.php backend): buying a havale (buy tab, order steps, payment, IBAN check).
package server;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Orders live in {@link TransactionsCommands#ORDERS} (so the orders list and chat see them). An order awaiting payment
 * (havale_state 0) older than {@link #EXPIRATION} seconds is reported as expired (-2) until update_havale_state renews it.
 * Data: buy_orders.tsv (seed orders, added to the orders), buy_currencies.tsv (the buyable currencies; wage in units of the currency), buy_contacts.tsv (a user's frequent
 * receivers), buy_contact_ibans.tsv, buy_banks.tsv (the IBAN bank table: country and bank code at the IBAN's 5th
 * character), buy_gift_codes.tsv (expires: Unix seconds; used_by: user ids).
 * Commands: buy_havale_contacts, request_curr_buy_act, validate_iban, submit_havale, get_submit_havale,
 * update_havale_state, submit_gift_code (status 0 no such code, 1 expired, 2 used by this user, 3 valid),
 * final_submit_havale (status 0 expired/wallet short/not awaiting payment, 1 paid from the wallet),
 * repeat_submit_havale, one_contact_ibans.
 */
final class BuyCommands {
    private BuyCommands() {}

    static final long EXPIRATION = 3600;
    static final List<Map<String, String>> CURRENCIES = Data.table("buy_currencies.tsv");
    static final List<Map<String, String>> CONTACTS = Data.table("buy_contacts.tsv");
    static final List<Map<String, String>> IBANS = Data.table("buy_contact_ibans.tsv");
    static final List<Map<String, String>> BANKS = Data.table("buy_banks.tsv");
    static final List<Map<String, String>> GIFTS = Data.table("buy_gift_codes.tsv");
    private static final Map<String, Integer> IBAN_LENGTHS = Map.of("DE", 22, "GB", 22, "TR", 26, "AE", 23, "FR", 27, "NL", 18);

    static long now() { return System.currentTimeMillis() / 1000; }

    static void register(Server s) {
        synchronized (TransactionsCommands.ORDERS) {
            TransactionsCommands.ORDERS.addAll(Data.table("buy_orders.tsv"));
        }
        s.register("buy_havale_contacts", req -> {
            String user = req.param("user_id", "");
            List<Map<String, Object>> orders = new ArrayList<>();
            synchronized (TransactionsCommands.ORDERS) {
                for (Map<String, String> o : TransactionsCommands.ORDERS) {
                    if (!o.get("user_id").equals(user)) continue;
                    orders.add(Json.obj("id", Long.parseLong(o.get("id")), "buy_curr_amount", o.get("buy_curr_amount"),
                            "buy_curr_id", Integer.parseInt(o.get("buy_curr_id")), "buy_curr_name", o.get("buy_curr_name"),
                            "user_id", o.get("user_id"), "name_family", o.get("name_family"), "havale_state", o.get("havale_state"),
                            "time_stmp", Long.parseLong(o.get("time_stmp"))));
                }
            }
            orders.sort((a, b) -> Long.compare((Long) b.get("time_stmp"), (Long) a.get("time_stmp")));
            List<Map<String, Object>> contacts = new ArrayList<>();
            synchronized (CONTACTS) {
                for (Map<String, String> c : CONTACTS) {
                    if (c.get("user_id").equals(user)) contacts.add(Json.obj("id", Long.parseLong(c.get("id")), "contact_name", c.get("contact_name"),
                            "contact_pic", c.get("contact_pic"), "iban", c.get("iban"), "contact_id", Long.parseLong(c.get("contact_id"))));
                }
            }
            return Json.obj("success", 1, "status", orders.isEmpty() ? 0 : 1, "now_time", now(), "orders", orders, "contacts", contacts);
        });
        s.register("request_curr_buy_act", req -> {
            List<Map<String, Object>> posts = new ArrayList<>();
            for (Map<String, String> c : CURRENCIES) {
                Map<String, Object> post = new LinkedHashMap<>(c);
                post.put("curr_id", Integer.parseInt(c.get("curr_id")));
                post.put("value", Double.parseDouble(c.get("value")));
                post.put("time_stmp", String.valueOf(now()));
                posts.add(post);
            }
            return Json.obj("success", 1, "posts", posts);
        });
        s.register("validate_iban", req -> {
            String iban = req.param("iban", "").replaceAll("\\s", "").toUpperCase();
            Map<String, String> bank = ibanValid(iban) ? bank(iban) : null;
            if (bank == null) return Json.obj("result", ibanValid(iban) ? "unknown bank" : "failed", "iban", iban);
            return Json.obj("result", "passed", "iban", iban, "bank", bank.get("bank"), "bank_address", bank.get("bank_address"),
                    "bic_candidates", List.of(Json.obj("bic", bank.get("bic"))));
        });
        s.register("submit_havale", req -> {
            Map<String, String> user = Users.byId(req.param("user_id", ""));
            String amount = req.param("buy_curr_amount", "");
            Map<String, String> curr = currency(req.param("buy_curr_sign", ""));
            String iban = req.param("iban", "").replaceAll("\\s", "").toUpperCase();
            if (user == null || !"5".equals(user.get("verify_st")) || curr == null || !amount.matches("[1-9][0-9]{0,8}")
                    || bank(iban) == null || !ibanValid(iban) || req.param("name_family", "").trim().length() < 5) {
                return Json.obj("success", 1, "status", 0);
            }
            Map<String, String> order = new LinkedHashMap<>();
            order.put("user_id", user.get("user_id"));
            order.put("buy_curr_amount", amount);
            for (String k : List.of("name_family", "bank", "bank_address", "bic", "person_company", "reference")) order.put(k, req.param(k, "").trim());
            order.put("iban", iban);
            return Json.obj("success", 1, "status", 1, "submit_id", addOrder(order, curr));
        });
        s.register("get_submit_havale", req -> {
            Map<String, String> order = order(req);
            if (order == null) return Json.obj("success", 0);
            return Json.obj("success", 1, "now_time", now(), "havale_info", info(order), "stock_info", stock(order));
        });
        s.register("update_havale_state", req -> {
            Map<String, String> order = order(req);
            if (order == null) return Json.obj("success", 0);
            synchronized (TransactionsCommands.ORDERS) {
                if (state(order) != -2) return Json.obj("success", 1, "status", 0);
                Map<String, String> curr = currency(order.get("buy_curr_sign"));
                if (curr != null) order.put("buy_curr_value", curr.get("value"));
                order.put("time_stmp", String.valueOf(now()));
            }
            return Json.obj("success", 1, "status", 1, "now_time", now(), "havale_info", info(order), "stock_info", stock(order));
        });
        s.register("submit_gift_code", req -> {
            Map<String, String> gift = gift(req.param("gift_code", "").trim(), null);
            if (gift == null) return Json.obj("success", 1, "status", 0);
            if (Long.parseLong(gift.get("expires")) < now()) return Json.obj("success", 1, "status", 1);
            if (used(gift, req.param("user_id", ""))) return Json.obj("success", 1, "status", 2);
            return Json.obj("success", 1, "status", 3, "gift_info", Json.obj("value", Integer.parseInt(gift.get("value")), "id", Integer.parseInt(gift.get("id"))));
        });
        s.register("final_submit_havale", req -> {
            Map<String, String> order = order(req);
            if (order == null) return Json.obj("success", 0);
            synchronized (TransactionsCommands.ORDERS) {
                Map<String, String> user = Users.byId(order.get("user_id"));
                if (state(order) != 0) return Json.obj("success", 1, "status", 0);
                BigDecimal value = new BigDecimal(order.get("buy_curr_value"));
                BigDecimal units = new BigDecimal(order.get("buy_curr_amount")).add(new BigDecimal(order.get("buy_curr_wage")));
                Map<String, String> gift = gift(null, req.param("gift_id", "")); // the app sends the gift's value as gift_code
                boolean giftOk = gift != null && Long.parseLong(gift.get("expires")) >= now() && !used(gift, user.get("user_id"))
                        && gift.get("value").equals(req.param("gift_code_value", ""));
                if (giftOk) units = units.subtract(new BigDecimal(gift.get("value")));
                BigDecimal payable = units.multiply(value);
                BigDecimal stock = new BigDecimal(user.get("stock"));
                if (stock.compareTo(payable) < 0) return Json.obj("success", 1, "status", 0);
                user.put("stock", stock.subtract(payable).stripTrailingZeros().toPlainString());
                order.put("havale_state", "1");
                order.put("payed_value", payable.stripTrailingZeros().toPlainString());
                order.put("gift_value", giftOk ? gift.get("value") : "-1");
                if (giftOk) gift.put("used_by", (gift.get("used_by") + "," + user.get("user_id")).replaceAll("^,", ""));
                Server.log("havale order " + order.get("id") + " paid from the wallet: " + order.get("payed_value") + " toman; wallet of user " + user.get("user_id") + " now " + user.get("stock"));
                return Json.obj("success", 1, "status", 1);
            }
        });
        s.register("repeat_submit_havale", req -> {
            Map<String, String> order = order(req);
            if (order == null) return Json.obj("success", 0);
            Map<String, String> curr = currency(order.get("buy_curr_sign"));
            if (curr == null) return Json.obj("success", 1, "status", 0);
            Map<String, String> copy = new LinkedHashMap<>();
            for (String k : List.of("user_id", "buy_curr_amount", "name_family", "iban", "bank", "bank_address", "bic", "person_company", "reference")) copy.put(k, order.get(k));
            return Json.obj("success", 1, "status", 1, "submit_id", addOrder(copy, curr));
        });
        s.register("one_contact_ibans", req -> {
            List<Map<String, Object>> accounts = new ArrayList<>();
            boolean own = false;
            for (Map<String, String> c : CONTACTS) own |= c.get("contact_id").equals(req.param("contact_id", "")) && c.get("user_id").equals(req.param("user_id", ""));
            for (Map<String, String> a : IBANS) {
                if (own && a.get("contact_id").equals(req.param("contact_id", ""))) accounts.add(Json.obj("id", Long.parseLong(a.get("id")), "iban", a.get("iban"), "state", a.get("state")));
            }
            return Json.obj("success", own ? 1 : 0, "accounts", accounts);
        });
    }

    /** The IBAN's length fits its country and its mod-97 check (ISO 13616) gives 1. */
    static boolean ibanValid(String iban) {
        if (!iban.matches("[A-Z]{2}[0-9]{2}[A-Z0-9]+") || !Integer.valueOf(iban.length()).equals(IBAN_LENGTHS.get(iban.substring(0, 2)))) return false;
        StringBuilder digits = new StringBuilder();
        for (char c : (iban.substring(4) + iban.substring(0, 4)).toCharArray()) digits.append(Character.digit(c, 36));
        return new BigInteger(digits.toString()).mod(BigInteger.valueOf(97)).intValue() == 1;
    }

    private static Map<String, String> bank(String iban) {
        for (Map<String, String> b : BANKS) if (iban.startsWith(b.get("country")) && iban.startsWith(b.get("bank_code"), 4)) return b;
        return null;
    }

    private static Map<String, String> currency(String sign) {
        for (Map<String, String> c : CURRENCIES) if (c.get("sign").equals(sign)) return c;
        return null;
    }

    private static Map<String, String> gift(String code, String id) {
        for (Map<String, String> g : GIFTS) if (id == null ? g.get("code").equalsIgnoreCase(code) : g.get("id").equals(id)) return g;
        return null;
    }

    private static boolean used(Map<String, String> gift, String user) {
        return List.of(gift.get("used_by").split(",")).contains(user);
    }

    /** The caller's order submit_id, or null. */
    private static Map<String, String> order(Request req) {
        synchronized (TransactionsCommands.ORDERS) {
            for (Map<String, String> o : TransactionsCommands.ORDERS) {
                if (o.get("id").equals(req.param("submit_id", "")) && o.get("user_id").equals(req.param("user_id", ""))) return o;
            }
        }
        return null;
    }

    /** A new order awaiting payment at the currency's present rate; returns its id. */
    private static long addOrder(Map<String, String> order, Map<String, String> curr) {
        synchronized (TransactionsCommands.ORDERS) {
            long id = 0;
            for (Map<String, String> o : TransactionsCommands.ORDERS) id = Math.max(id, Long.parseLong(o.get("id")));
            order.put("id", String.valueOf(id + 1));
            order.put("time_stmp", String.valueOf(now()));
            order.put("havale_state", "0");
            order.put("buy_curr_name", curr.get("currency_name"));
            order.put("buy_curr_country", curr.get("country"));
            order.put("buy_curr_sign", curr.get("sign"));
            order.put("buy_curr_value", curr.get("value"));
            order.put("buy_curr_wage", curr.get("wage_value"));
            order.put("buy_curr_id", curr.get("curr_id"));
            order.put("gift_value", "-1");
            order.put("payed_value", "-1");
            TransactionsCommands.ORDERS.add(order);
            Server.log("havale order " + order.get("id") + " submitted: " + order.get("buy_curr_amount") + " " + order.get("buy_curr_sign") + " to " + order.get("iban"));
            return id + 1;
        }
    }

    private static int state(Map<String, String> order) {
        int state = Integer.parseInt(order.get("havale_state"));
        return state == 0 && now() - Long.parseLong(order.get("time_stmp")) > EXPIRATION ? -2 : state;
    }

    private static Map<String, Object> info(Map<String, String> o) {
        Map<String, Object> info = Json.obj("buy_curr_amount", Integer.parseInt(o.get("buy_curr_amount")), "buy_curr_value", Integer.parseInt(o.get("buy_curr_value")),
                "buy_curr_wage", Integer.parseInt(o.get("buy_curr_wage")), "buy_curr_name", o.get("buy_curr_name"), "buy_curr_country", o.get("buy_curr_country"),
                "buy_curr_sign", o.get("buy_curr_sign"), "name_family", o.get("name_family"), "iban", o.get("iban"), "bank", o.get("bank"),
                "reference", o.get("reference"), "time_stmp", Long.parseLong(o.get("time_stmp")), "havale_state", state(o));
        if (state(o) > 0 || state(o) == -1) {
            info.put("payed_value", o.get("payed_value"));
            info.put("gift_value", Integer.parseInt(o.get("gift_value")));
        }
        if (state(o) == 2) info.put("estimated_time", "۲ روز کاری");
        return info;
    }

    private static Map<String, Object> stock(Map<String, String> order) {
        return Json.obj("stock", Users.byId(order.get("user_id")).get("stock"));
    }
}
