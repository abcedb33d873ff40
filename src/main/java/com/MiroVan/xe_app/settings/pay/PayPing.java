package com.MiroVan.xe_app.settings.pay;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.MiroVan.xe_app.ApiAccess;
import com.MiroVan.xe_app.MyActivity;
import com.MiroVan.xe_app.R;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Stand-in for the PayPing payment page (a billing service these machines lack): charges the
 * wallet by the extra "amount" (toman; the user may type it when none is given). Pay opens a
 * charge at the backend's gateway stand-in (pay_ping_request) and asks whether it was paid
 * (pay_ping_verify). The stand-in answers unpaid, so the page says so and the wallet stays as it
 * was; pressing again asks again, and a charge reported paid shows the raised wallet and stores it
 * in pref stock_value.
 */
public class PayPing extends MyActivity {

    private static final String API = "https://api.example/mobile/api/v3/api.php";

    private EditText amount;
    private TextView state;
    private Button btn_pay;
    private SharedPreferences setting;
    /**
     * Null until pay_ping_request succeeds. Once set, later presses skip the request and only
     * verify this charge.
     */
    private String payment_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_ping);
        setting = PreferenceManager.getDefaultSharedPreferences(this);
        amount = findViewById(R.id.pay_amount);
        state = findViewById(R.id.pay_state);
        btn_pay = findViewById(R.id.btn_pay);
        String extra = getIntent().getStringExtra("amount");
        amount.setText(extra == null ? "" : extra);
        btn_pay.setOnClickListener(v -> pay());
        findViewById(R.id.btn_back).setOnClickListener(v -> finish());
    }

    private void pay() {
        ApiAccess api = new ApiAccess(this);
        // "-1" is sent when no user id is stored.
        String user_id = setting.getString("user_id", "-1");
        try {
            if (payment_id == null) {
                HashMap<String, String> params = new HashMap<>();
                params.put("command", "pay_ping_request");
                params.put("user_id", user_id);
                // Only digits are sent, so "12,000" becomes "12000". Text with no digits sends an
                // empty amount, and the backend's success decides.
                params.put("amount", amount.getText().toString().replaceAll("[^0-9]", ""));
                JSONObject json = api.makeHttpRequest(API, "POST", params);
                if (json.getInt("success") != 1) {
                    state.setText("مبلغ صحیح نیست");
                    return;
                }
                payment_id = json.getString("payment_id");
                // The amount is locked once a charge exists, because later presses only verify
                // that charge.
                amount.setEnabled(false);
            }
            HashMap<String, String> params = new HashMap<>();
            params.put("command", "pay_ping_verify");
            params.put("user_id", user_id);
            params.put("payment_id", payment_id);
            JSONObject json = api.makeHttpRequest(API, "POST", params);
            // A missing "paid" key throws into the catch. payment_id is kept, so the next press
            // verifies the same charge again.
            if (json.getInt("paid") == 1) {
                state.setText("پرداخت انجام شد و کیف پول شارژ شد.");
                // The wallet is stored as the reply's text. Disabling the button stops further
                // verifies of a charge already paid.
                setting.edit().putString("stock_value", json.getString("stock")).apply();
                btn_pay.setEnabled(false);
            } else {
                state.setText("پرداخت انجام نشد و کیف پول شارژ نشد.");
                btn_pay.setText("بررسی دوباره پرداخت");
            }
        } catch (Exception e) {
            state.setText("خطایی رخ داد، دوباره تلاش کنید.");
        }
    }
}
