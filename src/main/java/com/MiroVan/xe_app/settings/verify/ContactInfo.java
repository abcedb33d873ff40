/*
 * One step of an account verification flow that collects a phone number and a postal code. Fields
 * start from values kept in default SharedPreferences. Next checks both lengths, then posts
 * VerifyAccountBus(4) and saves. Previous posts VerifyAccountBus(2) and saves without checking.
 * Creating the view posts VerifyProgressBus(3), and the help row opens BotShtVerifyHelp with the
 * id "contact".
 */
package com.MiroVan.xe_app.settings.verify;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.MiroVan.xe_app.R;
import com.MiroVan.xe_app.eventbus.VerifyAccountBus;
import com.MiroVan.xe_app.eventbus.VerifyProgressBus;

import java.util.Objects;

import org.greenrobot.eventbus.EventBus;

public class ContactInfo extends Fragment {

    View view;

    private Button btn_next;
    private TextView btn_previous,error_phone,error_code_posti;
    private RelativeLayout rl_help;

    private EditText phone_et, code_posti_et;

    private SharedPreferences setting;

    public static ContactInfo newInstance() {
        return new ContactInfo();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_contact_info, container, false);
        // Must come before the setText calls, since init assigns setting and every view field.
        init();

        // Empty strings are used when nothing was saved yet.
        code_posti_et.setText(setting.getString("code_posti",""));
        phone_et.setText(setting.getString("phone",""));

        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String phone = phone_et.getText().toString().trim();
                // Only the trimmed length is checked: " 09121234567 " passes as 11 characters, and
                // letters would pass as well.
                if (phone.length() ==  11){
                    error_phone.setText("");

                    String code_posti = code_posti_et.getText().toString().trim();
                    // The postal code is checked only once the phone has passed, and it must be
                    // exactly 10 characters.
                    if (code_posti.length() == 10) {
                        error_code_posti.setText("");
                        // The event is posted before the values are saved, but apply updates the
                        // in-memory preferences at once and writes to disk later.
                        EventBus.getDefault().post(new VerifyAccountBus(4));

                        SharedPreferences.Editor editor = setting.edit();
                        editor.putString("code_posti",code_posti);
                        editor.putString("phone",phone);
                        editor.apply();
                    }
                    else {
                        error_code_posti.setText("کد پستی صحیح نیست");
                    }

                }
                else {
                    error_phone.setText("\u064eشماره تلفن به صورت صحیح وارد نشده است");
                }

            }
        });

        btn_previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Going back saves whatever was typed, even if invalid, so the fields are refilled
                // on return.
                EventBus.getDefault().post(new VerifyAccountBus(2));


                String phone = phone_et.getText().toString().trim();
                String code_posti = code_posti_et.getText().toString().trim();

                SharedPreferences.Editor editor = setting.edit();
                editor.putString("code_posti",code_posti);
                editor.putString("phone",phone);
                editor.apply();
            }
        });

        rl_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // requireNonNull throws if the fragment is no longer attached to a
                // FragmentManager.
                BotShtVerifyHelp.newInstance("contact").show(Objects.requireNonNull(getFragmentManager()),"contact");
            }
        });

        // Posted on every view creation, including when the user returns to this step.
        EventBus.getDefault().post(new VerifyProgressBus(3));
        return view;
    }

    private void init() {

        btn_next = view.findViewById(R.id.btn_next);
        btn_previous = view.findViewById(R.id.btn_previous);
        rl_help = view.findViewById(R.id.rl_help);

        phone_et = view.findViewById(R.id.phone_et);
        code_posti_et = view.findViewById(R.id.code_posti_et);

        error_phone = view.findViewById(R.id.error_phone);
        error_code_posti = view.findViewById(R.id.error_code_posti);

        // Both fields are stored in the app-wide default preferences file under the keys "phone"
        // and "code_posti".
        setting = PreferenceManager.getDefaultSharedPreferences(this.getContext());

    }

}
