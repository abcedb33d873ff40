/*
 * Validates the sign-up form on each submit tap and, when every check passes, sends command
 * signup_user with the trimmed fields, then reports the result in an ActEmailSent dialog. All four
 * checks run on every tap, so every failing rule shows at once. Each check writes either empty
 * text or its rule message into its own error view, and the text in those views decides whether
 * the request goes out. The reply is reduced to a state of 0, 1 or 2 before the dialog sees it.
 */
package com.MiroVan.xe_app.settings.login_signup;

import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.MiroVan.xe_app.ApiAccess;
import com.MiroVan.xe_app.R;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Sign-up form (opened by Login): name and family (more than 2 characters), e-mail, password (more than 4 characters)
 * and its repeat. signup_user answers status 0 (activation e-mail sent: the form closes), 1 (e-mail already
 * registered) or else; ActEmailSent shows the outcome as its state 0, 1 or 2.
 */
public class SignUp extends Fragment {

    private View view;
    private EditText name_edittext, family_edittext, mail_edittext, password_edittext, password_edittext_rep;
    private TextView error_name, error_mail, error_pass, error_pass_rep;
    private Button btn_submit;
    private ProgressBar btn_signup_pb;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_signup, container, false);
        init();
        view.findViewById(R.id.btn_back).setOnClickListener(v -> requireActivity().onBackPressed());
        btn_submit.setOnClickListener(v -> {
            String name = name_edittext.getText().toString().trim();
            String family = family_edittext.getText().toString().trim();
            String email = mail_edittext.getText().toString().trim();
            // Both password fields are trimmed, so spaces around the password neither count toward
            // its length nor break the repeat match.
            String pass = password_edittext.getText().toString().trim();
            // Both name and family must be longer than 2 characters after trimming, and one error
            // line covers both; e.g. name "Ali" with family "Jo" fails because "Jo" has only 2.
            error_name.setText(name.length() > 2 && family.length() > 2 ? "" : getString(R.string.account_signup_name_rule));
            error_mail.setText(Patterns.EMAIL_ADDRESS.matcher(email).matches() ? "" : getString(R.string.account_signup_mail_rule));
            error_pass.setText(pass.length() > 4 ? "" : getString(R.string.account_signup_pass_rule));
            error_pass_rep.setText(pass.equals(password_edittext_rep.getText().toString().trim()) ? "" : getString(R.string.account_signup_pass_rep_rule));
            // Each error view holds empty text exactly when its check passed, so the summed length
            // is 0 only when all four passed.
            if (error_name.length() + error_mail.length() + error_pass.length() + error_pass_rep.length() == 0) {
                btn_signup_pb.setVisibility(View.VISIBLE);
                btn_submit.setText("");
                signup_user(name, family, email, pass);
                btn_signup_pb.setVisibility(View.INVISIBLE);
                btn_submit.setText(R.string.account_signup);
            }
        });
        return view;
    }

    private void init() {
        name_edittext = view.findViewById(R.id.name_edittext);
        family_edittext = view.findViewById(R.id.family_edittext);
        mail_edittext = view.findViewById(R.id.mail_edittext);
        password_edittext = view.findViewById(R.id.password_edittext);
        password_edittext_rep = view.findViewById(R.id.password_edittext_rep);
        error_name = view.findViewById(R.id.error_name);
        error_mail = view.findViewById(R.id.error_mail);
        error_pass = view.findViewById(R.id.error_pass);
        error_pass_rep = view.findViewById(R.id.error_pass_rep);
        btn_submit = view.findViewById(R.id.btn_submit);
        btn_signup_pb = view.findViewById(R.id.btn_signup_pb);
    }

    private void signup_user(String name, String family, String email, String password) {
        HashMap<String, String> params = new HashMap<>();
        params.put("command", "signup_user");
        params.put("name", name);
        params.put("family", family);
        params.put("email", email);
        params.put("password", password);
        // State 2 is kept for a thrown exception, a success other than 1, or any status other than
        // 0 or 1; e.g. success 1 with status 3 leaves 2.
        int state = 2;
        try {
            JSONObject json = new ApiAccess(getContext()).makeHttpRequest("https://api.example/api/v3/api.php", "POST", params);
            if (json.getInt("success") == 1 && (json.getInt("status") == 0 || json.getInt("status") == 1))
                state = json.getInt("status");
        } catch (Exception ignored) {
        }
        FragmentManager manager = getParentFragmentManager();
        // Only status 0 pops the form off the back stack. The dialog is then shown through the
        // same manager in every case, so on state 1 or 2 the form stays beneath it.
        if (state == 0) manager.popBackStack();
        ActEmailSent.newInstance(email, state).show(manager, "ActEmailSent");
    }
}
