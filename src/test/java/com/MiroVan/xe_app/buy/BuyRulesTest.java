/*
 * Calls the API server directly, with no screens, to pin the rules the UI tests rely on. These are
 * the IBAN check results, the status codes for discount and SMS codes, and the refusal of orders
 * that are too large or expired without touching the wallet. Each helper sends one command and
 * returns one field of the reply.
 */
package com.MiroVan.xe_app.buy;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the buy jobs rest on, as the stand-in applies them: the IBAN check, discount and SMS codes, order expiry, the wallet. */
@RunWith(RobolectricTestRunner.class)
public class BuyRulesTest {

    private String iban(String iban) throws Exception {
        return Buy.server("command", "validate_iban", "user_id", Buy.USER, "iban", iban).getString("result");
    }

    private int gift(String code) throws Exception {
        return Buy.server("command", "submit_gift_code", "user_id", Buy.USER, "gift_code", code).getInt("status");
    }

    @Test
    public void ibanPassesOnlyWithItsMod97CheckLengthAndAKnownBank() throws Exception {
        // Lower case and spaces are accepted, so the input is normalised before it is checked.
        assertEquals("passed", iban("gb29 nwbk 6016 1331 9268 19"));
        assertEquals("failed", iban("GB29NWBK60161331926818")); // check digits
        assertEquals("failed", iban("GB29NWBK6016133192681")); // length
        assertEquals("unknown bank", iban("GB82WEST12345698765432")); // valid, not in the bank table
    }

    @Test
    public void discountCodeStatuses() throws Exception {
        // Status 0 means no such code, 1 expired, 2 already used by this user and 3 accepted.
        // These match the messages the summary shows for the same codes.
        assertEquals(0, gift("NOSUCH"));
        assertEquals(1, gift("YALDA"));
        assertEquals(2, gift("WELCOME"));
        // NOROOZ is applied here as user 1, not the buyer.
        assertEquals(3, Buy.server("command", "submit_gift_code", "user_id", "1", "gift_code", "NOROOZ").getInt("status"));
    }

    @Test
    public void smsCodeStatuses() throws Exception {
        // User 4 has requested no code in this test, and the attempt gets 0.
        assertEquals(0, Buy.server("command", "verify_act_code_pay", "user_id", "4", "activation_code", "1234").getInt("status"));
        Buy.server("command", "send_verify_sms", "user_id", Buy.USER);
        String code = Buy.lastSmsCode();
        // A wrong code gets 3; the latest sent code gets 1.
        assertEquals(3, Buy.server("command", "verify_act_code_pay", "user_id", Buy.USER, "activation_code", "0000").getInt("status"));
        assertEquals(1, Buy.server("command", "verify_act_code_pay", "user_id", Buy.USER, "activation_code", code).getInt("status"));
    }

    @Test
    public void expiredOrShortOrdersAreNotPaid() throws Exception {
        // A new order starts in state 0, awaiting payment.
        String fresh = Buy.order("TRY", "10");
        assertEquals(0, Buy.havale(fresh).getJSONObject("havale_info").getInt("havale_state"));
        String big = Buy.order("TRY", "20000");
        String before = Buy.wallet();
        // Status 0 means the order was not paid; the wallet check at the end shows nothing was
        // taken.
        assertEquals(0, Buy.server("command", "final_submit_havale", "user_id", Buy.USER, "submit_id", big, "gift_code", "-1", "gift_id", "-1",
                "gift_code_value", "-1", "payable_value", "1").getInt("status"));
        assertEquals(0, Buy.server("command", "final_submit_havale", "user_id", "1", "submit_id", "105", "gift_code", "-1", "gift_id", "-1",
                "gift_code_value", "-1", "payable_value", "1").getInt("status")); // awaiting payment for over an hour: expired
        // The refused expired order moves to state -2.
        assertEquals(-2, Buy.server("command", "get_submit_havale", "user_id", "1", "submit_id", "105").getJSONObject("havale_info").getInt("havale_state"));
        assertEquals(before, Buy.wallet());
    }
}
