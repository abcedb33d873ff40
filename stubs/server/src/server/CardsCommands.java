// Part of the stand-in backend for tests/dev (stand-in for the app's real api.php backend): bank cards and the wallet
// (settings/cards, stock_invoke, charge_stock, pay): the cards, the wallet transactions and withdrawals, the payment
// SMS code (written to the log) and the wallet charge gateway (a billing service: it answers unpaid).
package server;

import java.math.BigDecimal;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * cards lists a user's cards, wallet transactions (newest first) and wallet balance (users.tsv stock);
 * submit_new_card / edit_present_card / delete_present_card answer status 0 (user not verified), 1 (number already
 * registered / no such card of the user), 2 (error) or 3 (done; a new or edited card awaits review: status 0);
 * submit_stock_invoke_request stores a pending withdrawal to one of the user's cards with a shaba and lowers the
 * wallet; send_verify_sms logs a 4-digit code valid for 5 minutes, verify_act_code_pay checks it;
 * pay_ping_request opens a wallet charge, pay_ping_verify reports whether it was paid (and credits the wallet once):
 * nothing here pays, only the test-only command test_pay_ping_paid marks the user's last charge paid.
 */
final class CardsCommands {
    private CardsCommands() {}

    static final List<Map<String, String>> CARDS = Data.table("cards_cards.tsv");
    static final List<Map<String, String>> TRANS = Data.table("cards_trans.tsv");
    static final List<Map<String, String>> BANKS = Data.table("cards_banks.tsv");
    static final List<Map<String, String>> PAYMENTS = new ArrayList<>();

    static final long CODE_LIFETIME_MS = 5 * 60 * 1000;
    private static final Map<String, String[]> CODES = new HashMap<>(); // user_id -> {code, sent at}
    private static final SecureRandom RANDOM = new SecureRandom();

    static void register(Server s) {
        s.register("cards", req -> {
            synchronized (CardsCommands.class) {
                Map<String, String> user = Users.byId(req.param("user_id", ""));
                if (user == null) return Json.obj("success", 0, "message", "no such user");
                List<Object> cards = new ArrayList<>();
                for (Map<String, String> c : CARDS) {
                    if (!c.get("user_id").equals(user.get("user_id"))) continue;
                    cards.add(Json.obj("id", c.get("id"), "name_fname", c.get("name_fname"), "cardNumber", c.get("cardNumber"),
                            "bank", c.get("bank"), "shaba_code", c.get("shaba_code"), "status", Integer.parseInt(c.get("status"))));
                }
                List<Object> trans = new ArrayList<>();
                for (int i = TRANS.size() - 1; i >= 0; i--) {
                    Map<String, String> t = TRANS.get(i);
                    if (!t.get("user_id").equals(user.get("user_id"))) continue;
                    trans.add(Json.obj("request_value", t.get("request_value"), "req_type", t.get("req_type"), "card_num", t.get("card_num"),
                            "time_stmp", t.get("time_stmp"), "state", Integer.parseInt(t.get("state"))));
                }
                return Json.obj("success", 1, "cards_num", cards.size(), "cards", cards, "trans", trans, "stock", user.get("stock"));
            }
        });
        s.register("submit_new_card", req -> card(req, false));
        s.register("edit_present_card", req -> card(req, true));
        s.register("delete_present_card", req -> {
            synchronized (CardsCommands.class) {
                Map<String, String> user = Users.byId(req.param("user_id", ""));
                if (user == null) return Json.obj("success", 1, "status", 2);
                if (!"5".equals(user.get("verify_st"))) return Json.obj("success", 1, "status", 0);
                Map<String, String> card = own(user, req.param("card_id", ""));
                if (card == null || !card.get("cardNumber").equals(req.param("card_num_empty", ""))) return Json.obj("success", 1, "status", 1);
                CARDS.remove(card);
                return Json.obj("success", 1, "status", 3);
            }
        });
        s.register("submit_stock_invoke_request", req -> {
            synchronized (CardsCommands.class) {
                Map<String, String> user = Users.byId(req.param("user_id", ""));
                Map<String, String> card = user == null ? null : own(user, req.param("card_id", ""));
                if (card == null || !"5".equals(user.get("verify_st")) || card.get("shaba_code").length() <= 5) {
                    return Json.obj("success", 0, "message", "no such card with a shaba");
                }
                BigDecimal value;
                try {
                    value = new BigDecimal(req.param("invoke_value", ""));
                } catch (NumberFormatException e) {
                    return Json.obj("success", 0, "message", "bad value");
                }
                BigDecimal stock = new BigDecimal(user.get("stock"));
                String minimum = "0";
                for (Map<String, String> config : ConfigCommands.CONFIGS) {
                    if (config.get("name").equals("minimum_stock_invoke")) minimum = config.get("value");
                }
                if (value.signum() <= 0 || value.compareTo(new BigDecimal(minimum)) < 0 || value.compareTo(stock) > 0) {
                    return Json.obj("success", 0, "message", "value out of range");
                }
                user.put("stock", stock.subtract(value).stripTrailingZeros().toPlainString());
                addTrans(user, card.get("id"), card.get("cardNumber"), value.toPlainString(), "invoke", "0");
                return Json.obj("success", 1, "stock", user.get("stock"));
            }
        });
        s.register("send_verify_sms", req -> {
            Map<String, String> user = Users.byId(req.param("user_id", ""));
            if (user == null || user.get("mobile_number").isEmpty()) return Json.obj("success", 1, "status", 0);
            String code = String.valueOf(1000 + RANDOM.nextInt(9000));
            synchronized (CODES) {
                CODES.put(user.get("user_id"), new String[] {code, String.valueOf(System.currentTimeMillis())});
            }
            Server.log("SMS to " + user.get("mobile_number") + ": کد فعالسازی آبی ارز: " + code);
            return Json.obj("success", 1, "status", 1);
        });
        s.register("verify_act_code_pay", req -> {
            synchronized (CODES) {
                String[] sent = CODES.get(req.param("user_id", ""));
                if (sent == null) return Json.obj("success", 1, "status", 0);
                if (System.currentTimeMillis() - Long.parseLong(sent[1]) > CODE_LIFETIME_MS) return Json.obj("success", 1, "status", 2);
                if (!sent[0].equals(req.param("activation_code", ""))) return Json.obj("success", 1, "status", 3);
                CODES.remove(req.param("user_id", ""));
                return Json.obj("success", 1, "status", 1);
            }
        });
        s.register("pay_ping_request", req -> {
            synchronized (CardsCommands.class) {
                Map<String, String> user = Users.byId(req.param("user_id", ""));
                if (user == null || !req.param("amount", "").matches("[1-9][0-9]{0,11}")) return Json.obj("success", 0, "message", "bad request");
                Map<String, String> payment = new HashMap<>(Map.of("id", String.valueOf(PAYMENTS.size() + 1), "user_id", user.get("user_id"),
                        "amount", req.param("amount"), "paid", "0", "credited", "0", "card_num", ""));
                PAYMENTS.add(payment);
                Server.log("wallet charge " + payment.get("id") + " opened: " + payment.get("amount") + " toman for user " + user.get("user_id") + " (unpaid)");
                return Json.obj("success", 1, "payment_id", payment.get("id"), "paid", 0);
            }
        });
        s.register("pay_ping_verify", req -> {
            synchronized (CardsCommands.class) {
                Map<String, String> payment = payment(req.param("payment_id", ""));
                Map<String, String> user = Users.byId(req.param("user_id", ""));
                if (payment == null || user == null || !payment.get("user_id").equals(user.get("user_id"))) return Json.obj("success", 0, "message", "no such payment");
                if (payment.get("paid").equals("1") && payment.get("credited").equals("0")) {
                    payment.put("credited", "1");
                    user.put("stock", new BigDecimal(user.get("stock")).add(new BigDecimal(payment.get("amount"))).stripTrailingZeros().toPlainString());
                    addTrans(user, "", payment.get("card_num"), payment.get("amount"), "charge", "1");
                }
                return Json.obj("success", 1, "paid", Integer.parseInt(payment.get("paid")), "stock", user.get("stock"));
            }
        });
        // Test-only: what the gateway reports once the user has paid the last charge opened (card_num: the payer's card).
        s.register("test_pay_ping_paid", req -> {
            synchronized (CardsCommands.class) {
                Map<String, String> payment = null;
                for (Map<String, String> p : PAYMENTS) if (p.get("user_id").equals(req.param("user_id", ""))) payment = p;
                if (payment == null || !req.param("card_num", "").matches("[0-9]{16}")) return Json.obj("success", 0, "message", "no such payment");
                payment.put("paid", "1");
                payment.put("card_num", req.param("card_num", ""));
                return Json.obj("success", 1);
            }
        });
    }

    /** submit_new_card, or edit_present_card when edit: the statuses of the class comment. */
    private static synchronized Object card(Request req, boolean edit) {
        Map<String, String> user = Users.byId(req.param("user_id", ""));
        if (user == null) return Json.obj("success", 1, "status", 2);
        if (!"5".equals(user.get("verify_st"))) return Json.obj("success", 1, "status", 0);
        Map<String, String> card = edit ? own(user, req.param("card_id", "")) : new HashMap<>();
        if (card == null) return Json.obj("success", 1, "status", 1);
        String number = req.param("card_num_empty", "");
        String bank = null;
        for (Map<String, String> b : BANKS) if (b.get("bank_name").equals(req.param("bank_name", ""))) bank = b.get("bank");
        if (!number.matches("[0-9]{16}") || bank == null || req.param("user_name", "").isBlank()) return Json.obj("success", 1, "status", 2);
        for (Map<String, String> other : CARDS) {
            if (other != card && other.get("cardNumber").equals(number)) return Json.obj("success", 1, "status", edit ? 2 : 1);
        }
        if (!edit) {
            int id = 0;
            for (Map<String, String> c : CARDS) id = Math.max(id, Integer.parseInt(c.get("id")));
            card.put("id", String.valueOf(id + 1));
            card.put("user_id", user.get("user_id"));
            CARDS.add(card);
        }
        card.put("name_fname", req.param("user_name").trim());
        card.put("cardNumber", number);
        card.put("bank", bank);
        card.put("shaba_code", req.param("shaba_num", "").trim());
        card.put("status", "0");
        return Json.obj("success", 1, "status", 3);
    }

    private static Map<String, String> own(Map<String, String> user, String cardId) {
        for (Map<String, String> c : CARDS) {
            if (c.get("id").equals(cardId) && c.get("user_id").equals(user.get("user_id"))) return c;
        }
        return null;
    }

    private static Map<String, String> payment(String id) {
        for (Map<String, String> p : PAYMENTS) if (p.get("id").equals(id)) return p;
        return null;
    }

    private static void addTrans(Map<String, String> user, String cardId, String cardNum, String value, String type, String state) {
        TRANS.add(new HashMap<>(Map.of("id", String.valueOf(TRANS.size() + 1), "user_id", user.get("user_id"), "card_id", cardId,
                "card_num", cardNum, "request_value", value, "req_type", type, "time_stmp", String.valueOf(System.currentTimeMillis() / 1000), "state", state)));
    }
}
