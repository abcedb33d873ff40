/*
 * Fragment that asks the server to mail a user their password. The send button checks the typed
 * email, shows a progress bar in place of its label, and starts sendPasswordMail. That task posts
 * a forget_password command through ApiAccess in the background, then, back on the main thread,
 * restores the button and shows a toast chosen by the reply's success and status fields. After a
 * confirmed send the screen closes with onBackPressed, which the back button also does at any
 * time.
 */
package com.MiroVan.xe_app.settings.forget_password;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.MiroVan.xe_app.ApiAccess;
import com.MiroVan.xe_app.R;

import java.util.HashMap;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPassFrag extends Fragment {
    private View view;
    private EditText email;
    private Button btn_login;
    private ProgressBar btn_login_pb;
    private RelativeLayout btn_back;

    public ForgetPassFrag() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_forget_pass, container, false);

        // init must run before the listeners are set, because btn_login and btn_back stay null
        // until they are found in the inflated view.
        init();

        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label is cleared so the spinner shows alone; each path that ends the attempt
                // puts the spinner away and sets the label back.
                btn_login_pb.setVisibility(View.VISIBLE);
                btn_login.setText("");

                if (email.getText().toString().trim().length() > 0 && Patterns.EMAIL_ADDRESS.matcher(email.getText().toString().trim()).matches()) {
                    new sendPasswordMail().execute(email.getText().toString().trim());

                } else {
                    // Invalid input never reaches the network, so the button is reset here
                    // directly instead of in onPostExecute.
                    btn_login_pb.setVisibility(View.INVISIBLE);
                    btn_login.setText("ارسال رمز عبور به ایمیل");
                    Toast.makeText(getContext(), "اطلاعات ورود صحیح نیست!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // requireNonNull throws if the fragment is not attached to an activity when the
                // click arrives.
                Objects.requireNonNull(getActivity()).onBackPressed();
            }
        });

        return view;
    }

    private void init() {
        btn_back = view.findViewById(R.id.btn_back);
        btn_login = view.findViewById(R.id.btn_login);
        email = view.findViewById(R.id.email);
        btn_login_pb = view.findViewById(R.id.btn_login_pb);
    }

    /**
     * As a non-static inner class, it reaches the fragment's views and context when it finishes,
     * and keeps the fragment referenced until then.
     */
    private final class sendPasswordMail extends AsyncTask<String, Void, JSONObject> {

        @Override
        protected JSONObject doInBackground(String... strings) {
            // Starting from an empty object means a request whose exception is swallowed below
            // returns an object with no success key instead of null.
            JSONObject json = new JSONObject();

            // With no context no request is made and null is returned; onPostExecute reads the
            // reply only when getContext is non-null.
            if (getContext() != null) {
                ApiAccess apiAccess = new ApiAccess(getContext());
                HashMap<String, String> url_params = new HashMap<>();

                url_params.put("command", "forget_password");
                url_params.put("email", strings[0]);

                try {
                    // The result replaces the empty default only if makeHttpRequest returns
                    // without throwing.
                    json = apiAccess.makeHttpRequest("https://server.example/api/v3/api.php", "POST", url_params);

                    Log.e("forget_password", String.valueOf(json));

                } catch (Exception unused) {
                }

            } else {
                json = null;
            }

            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            super.onPostExecute(json);

            // The views and toasts below need an attached fragment, and the user may have left the
            // screen while the request ran.
            if (getContext() != null) {
                btn_login_pb.setVisibility(View.INVISIBLE);
                btn_login.setText("ارسال رمز عبور به ایمیل");
                try {
                    // When success is 1, status 0 shows one toast and closes the screen, status -1
                    // shows another toast, and any other status shows nothing.
                    if (json.getInt("success") == 1) {

                        if (json.getInt("status") == 0) {
                            Toast.makeText(getActivity(), "رمز عبور برای شما از طریق ایمیل ارسال شد.", Toast.LENGTH_SHORT).show();
                            if (getActivity() != null) {
                                getActivity().onBackPressed();
                            }

                        } else if (json.getInt("status") == -1) {
                            Toast.makeText(getActivity(), "حساب کاربری برای این ایمیل پیدا نشد!", Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        Toast.makeText(getActivity(), "خطایی رخ داد، دوباره تلاش کنید", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    Toast.makeText(getActivity(), "خطایی رخ داد، دوباره تلاش کنید", Toast.LENGTH_SHORT).show();
                }
            }

        }
    }
}
