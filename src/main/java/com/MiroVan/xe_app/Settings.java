/*
 * Builds the settings tab from SharedPreferences and keeps it in step with them: onCreateView
 * wires rows and buttons, and show() redraws everything from the prefs. refresh() redraws and,
 * when signed in, starts fetch_stock, which writes the balance back into the prefs; the prefs
 * listener then calls show() again, so the balance reaches the screen only through the prefs.
 * Pages open as added fragments in the activity's R.id.mainact_container, and the bus and the
 * prefs listener are active only between onStart and onStop.
 */
package com.MiroVan.xe_app;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.MiroVan.xe_app.eventbus.OpenLoginBus;
import com.MiroVan.xe_app.eventbus.RefreshSettingsPage;
import com.MiroVan.xe_app.settings.ContactUs;
import com.MiroVan.xe_app.settings.acc_edit.EditAccountFrag;
import com.MiroVan.xe_app.settings.cards.CardsFrag;
import com.MiroVan.xe_app.settings.charge_stock.BotShtCreditCardOwner;
import com.MiroVan.xe_app.settings.pincode.pincode_utils.PreferencesSettings;
import com.MiroVan.xe_app.settings.stock_invoke.BottomSheetStockInvoke;
import com.MiroVan.xe_app.settings.transactions.Transactions;
import com.MiroVan.xe_app.settings.verify.VerifyAccount;
import com.bumptech.glide.Glide;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Locale;

/**
 * The settings tab. Signed out (pref user_id "-1") it offers the login: OpenLoginBus("settings"), which the hub
 * answers with Login. Signed in it shows the account and the wallet balance (user_stock, kept in pref stock_value) and
 * opens edit account, cards, orders, identity verification, withdraw and charge. Contact us and the app-lock code
 * (PreferencesSettings) in both states. Shows the prefs again when they change and reloads on RefreshSettingsPage.
 */
public class Settings extends Fragment {

    private View view;
    private LinearLayout ll_signed_out, ll_signed_in;
    private ImageView profile_img;
    private TextView user_name, user_email, verify_state, stock_value, lock_state, lock_error;
    private EditText lock_code;
    private SharedPreferences setting;
    /**
     * Kept in a field because SharedPreferences holds its listeners only weakly; a lambda passed
     * inline to register could be collected and stop firing.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener prefs_changed = (prefs, key) -> show();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_settings, container, false);
        init();
        // Set before refresh() below and before onStart, which both read it.
        setting = PreferenceManager.getDefaultSharedPreferences(getContext());

        // The fragment only posts the request; MainActivity opens Login with from "settings".
        view.findViewById(R.id.btn_login).setOnClickListener(v -> EventBus.getDefault().post(new OpenLoginBus("settings")));
        view.findViewById(R.id.row_edit_account).setOnClickListener(v -> open(new EditAccountFrag(), "EditAccountFrag"));
        view.findViewById(R.id.row_cards).setOnClickListener(v -> open(new CardsFrag(), "CardsFrag"));
        view.findViewById(R.id.row_transactions).setOnClickListener(v -> open(new Transactions(), "Transactions"));
        view.findViewById(R.id.row_contact_us).setOnClickListener(v -> open(new ContactUs(), "ContactUs"));
        view.findViewById(R.id.row_verify).setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), VerifyAccount.class);
            // 0 starts at the rules page; a request already sent opens its summary.
            intent.putExtra("verify_st_now", Integer.parseInt(setting.getString("verify_st", "0")));
            startActivity(intent);
        });
        view.findViewById(R.id.btn_invoke).setOnClickListener(v ->
                BottomSheetStockInvoke.newInstance().show(getParentFragmentManager(), "stock_invoke"));
        view.findViewById(R.id.btn_charge).setOnClickListener(v ->
                BotShtCreditCardOwner.newInstance("credit_card_owner_cc", 0, "").show(getParentFragmentManager(), "credit_card_owner"));
        view.findViewById(R.id.btn_lock).setOnClickListener(v -> {
            String code = lock_code.getText().toString().trim();
            // Empty turns the lock off, since show() reports off for an empty code; otherwise
            // exactly four ASCII digits, so "0421" is saved and "12a4" or "12345" shows the rule
            // text.
            if (code.isEmpty() || code.matches("[0-9]{4}")) {
                PreferencesSettings.saveToPref(requireContext(), code);
                lock_code.setText("");
                lock_error.setText("");
                show();
            } else lock_error.setText(R.string.account_lock_rule);
        });
        refresh();
        return view;
    }

    private void init() {
        ll_signed_out = view.findViewById(R.id.ll_signed_out);
        ll_signed_in = view.findViewById(R.id.ll_signed_in);
        profile_img = view.findViewById(R.id.profile_img);
        user_name = view.findViewById(R.id.user_name);
        user_email = view.findViewById(R.id.user_email);
        verify_state = view.findViewById(R.id.verify_state);
        stock_value = view.findViewById(R.id.stock_value);
        lock_state = view.findViewById(R.id.lock_state);
        lock_error = view.findViewById(R.id.lock_error);
        lock_code = view.findViewById(R.id.lock_code);
    }

    /** Adds a page over the tabs, as Login adds its pages. */
    private void open(Fragment page, String tag) {
        // Uses add, not replace, so the tab fragment stays underneath; back pops the page through
        // the back stack.
        getParentFragmentManager().beginTransaction()
                .add(R.id.mainact_container, page, tag)
                .addToBackStack(tag)
                .commitAllowingStateLoss();
    }

    private boolean signed_in() {
        // "-1" is both the signed-out value and the default, so a missing user_id counts as signed
        // out.
        return !setting.getString("user_id", "-1").equals("-1");
    }

    /** Shows the stored state and, signed in, asks the backend for the wallet balance. */
    private void refresh() {
        show();
        // The balance arrives later through the prefs listener; until then the last stored
        // stock_value shows.
        if (signed_in()) new fetch_stock().execute(setting.getString("user_id", "-1"));
    }

    private void show() {
        // Called from the prefs listener and refresh, so it returns early if the view has not been
        // inflated yet.
        if (view == null) return;
        boolean signed_in = signed_in();
        ll_signed_out.setVisibility(signed_in ? View.GONE : View.VISIBLE);
        ll_signed_in.setVisibility(signed_in ? View.VISIBLE : View.GONE);
        // The lock line shows in both states, so it is set before the signed-out return.
        lock_state.setText(PreferencesSettings.getCode(requireContext()).isEmpty() ? R.string.account_lock_off : R.string.account_lock_on);
        if (!signed_in) return;
        user_name.setText(setting.getString("name", "") + " " + setting.getString("last_name", ""));
        user_email.setText(setting.getString("email", ""));
        String verify_st = setting.getString("verify_st", "0");
        // "5", "4" and "0" have their own texts; any other value shows the waiting text.
        verify_state.setText(verify_st.equals("5") ? R.string.account_verify_st_5 : verify_st.equals("4") ? R.string.account_verify_st_4
                : verify_st.equals("0") ? R.string.account_verify_st_0 : R.string.account_verify_st_wait);
        String pic = setting.getString("prof_pic", "profile_placeholder_img.jpg");
        // Stored names of five characters or fewer, such as "" or "null", fall back to the
        // placeholder image.
        Glide.with(this).load("https://app-server.example/app/api/v3/assets/prof_pic/"
                + (pic.length() > 5 ? pic : "profile_placeholder_img.jpg")).into(profile_img);
        String stock = setting.getString("stock_value", "");
        // Commas are stripped before parsing, then the amount is regrouped with no decimals in
        // Locale.US, so "1,234,567.6" shows as 1,234,568 (BigDecimal formatting rounds half up).
        stock_value.setText(stock.isEmpty() ? "" : getString(R.string.account_toman,
                String.format(Locale.US, "%,.0f", new BigDecimal(stock.replace(",", "")))));
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
        // Listener and bus are added here and removed in onStop in reverse order, so neither calls
        // show() or refresh() while the fragment is stopped.
        setting.registerOnSharedPreferenceChangeListener(prefs_changed);
    }

    @Override
    public void onStop() {
        setting.unregisterOnSharedPreferenceChangeListener(prefs_changed);
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RefreshSettingsPage event) {
        refresh();
    }

    /** user_stock: the wallet balance of the user, stored in pref stock_value (shown through the prefs listener). */
    private final class fetch_stock extends AsyncTask<String, Void, JSONObject> {

        /**
         * Created with the task, on the UI thread, from the fragment's context at that moment.
         */
        private final ApiAccess api = new ApiAccess(getContext());

        @Override
        protected JSONObject doInBackground(String... strings) {
            HashMap<String, String> params = new HashMap<>();
            params.put("command", "user_stock");
            params.put("user_id", strings[0]);
            return api.makeHttpRequest("https://app-server.example/api/v3/api.php", "POST", params);
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            try {
                // Runs on the UI thread; an empty reply from a failed request makes getInt throw,
                // so the stored balance stays as it was.
                if (json.getInt("success") == 1) setting.edit().putString("stock_value", json.getString("stock")).apply();
            } catch (Exception ignored) {
            }
        }
    }
}
