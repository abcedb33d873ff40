/*
 * Runs the login screen: an email and password form plus a Google sign-in button, each of which
 * sends the user's details to the backend through ApiAccess. On success the account is copied into
 * the default SharedPreferences (id, email, names, status flags), and two ordering lists go into a
 * separate private preference file. The user is also subscribed to each Firebase Messaging topic
 * named in the response. onCreateView has to run first: it calls init to bind the widgets and
 * build the Google client, reads the "from" argument, and wires every click handler. The "from"
 * value picks which banner is shown and which screen Google sign-in leads to.
 */
package com.MiroVan.xe_app.settings.login_signup;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.MiroVan.xe_app.ApiAccess;
import com.MiroVan.xe_app.R;
import com.MiroVan.xe_app.Settings;
import com.MiroVan.xe_app.eventbus.RefreshSettingsPage;
import com.MiroVan.xe_app.home.Home;
import com.MiroVan.xe_app.settings.forget_password.ForgetPassFrag;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Fragment shown on top of the activity's containers. Its arguments must carry a non-null "from"
 * string, because onCreateView and updateUI both pass it through Objects.requireNonNull and throw
 * NullPointerException without it.
 */
public class Login extends Fragment {

    /**
     * Root view inflated in onCreateView; init looks up every widget through it, so it must be set
     * before init runs.
     */
    private View view;
    private Button btn_signup, btn_submit;
    private  ImageView google_login, pass_eye;
    private EditText mail_edittext, password_edittext;
    private String email_st;
    /**
     * Password visibility state for the eye icon: 1 means the field is masked and the next tap
     * reveals it, 0 means it is plain text and the next tap masks it again.
     */
    private int pass_st = 1;
    private int counter = 0;
    private TextView error_mail, error_pass, show_chart, login_social_caption, tv_forget_password;
    private RelativeLayout btn_back;
    private ProgressBar btn_login_pb;
    /**
     * Assigned only inside the login response handlers, where it opens PREFERENCE_FILE;
     * onCreateView declares a local of the same name for a different preference file.
     */
    private SharedPreferences mSharedPreferences;
    /**
     * Value read from the "ah_firebase" preferences under "regId", or an empty string when the key
     * is absent.
     */
    private String regId;
    /**
     * Default SharedPreferences that receive the logged-in user's profile fields after a
     * successful response.
     */
    private SharedPreferences setting;

    /**
     * Tag taken from the fragment arguments; "bottomsheethavale" and "buy_havale" each show the
     * banner, and "bottomsheethavale" also sends Google sign-in to Home instead of Settings.
     */
    private String from;
    /**
     * Request code passed to startActivityForResult for the Google intent and matched again in
     * onActivityResult.
     */
    private int RC_SIGN_IN = 200;
    /**
     * Slide-down animation loaded in init and played on the show_chart banner.
     */
    private Animation slide_down;
//    ACCESSING XE_GOLD API
    private RequestQueue requestQueue;
    /**
     * Key in PREFERENCE_FILE that stores the server's "curr_order" text exactly as received.
     */
    private static final String LIST_OF_SORTED_DATA_ID = "json_list_sorted_data_id";
    /**
     * Key in PREFERENCE_FILE that stores a JSON array string built from the comma-separated
     * "digi_curr_order" value.
     */
    private static final String LIST_OF_SORTED_DATA_ID_DIGI = "json_list_sorted_data_id_digi";
    private GoogleSignInClient mGoogleSignInClient;
    /**
     * Name of the private preference file that holds the two sorted id lists.
     */
    private static final String PREFERENCE_FILE = "preference_file";
    private static final String TAG = "MyTag";

    @Override
    public void onStart() {
        super.onStart();
        // Check for existing Google Sign In account, if the user is already signed in
        // the GoogleSignInAccount will be non-null.
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(getActivity());
    }

    /**
     * Inflates the layout, binds widgets, loads stored values, and attaches all click listeners
     * before returning the view.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_login,container,false);

        // Must come before any use of the widgets, slide_down or mGoogleSignInClient below, since
        // all of them are null until init assigns them.
        init();

        //        ACCESSING XE_GOLD API
        if (getContext() != null) {
            // Guarded because getContext returns null when the fragment is not attached, and
            // Volley needs a context to build the queue.
            requestQueue = Volley.newRequestQueue(getContext());
        }
//        get regIDs
        SharedPreferences mSharedPreferences = getContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        // Falls back to an empty string when no id has been stored yet.
        regId = mSharedPreferences.getString("regId","");

        setting = PreferenceManager.getDefaultSharedPreferences(getContext());
        // The spinner stays hidden until a valid submit; login_user's callback hides it again when
        // the response arrives.
        btn_login_pb.setVisibility(View.INVISIBLE);

        // Checks run in order, and each failure writes its own error message: first an empty
        // trimmed email, then a malformed one per Patterns.EMAIL_ADDRESS, then a trimmed password
        // of 4 or fewer characters. For example "abcd" is rejected while "abcde" is sent.
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email_st = mail_edittext.getText().toString().trim();
                if (email_st.length() > 0) {
                    error_mail.setText("");
                    if (Patterns.EMAIL_ADDRESS.matcher(email_st).matches()) {
                        String pass_st = password_edittext.getText().toString().trim();
                        if (pass_st.length() > 4) {
                            error_pass.setText("");
                            // Shows the spinner and blanks the button label while the request is
                            // pending; the response callback restores both before it parses
                            // anything.
                            btn_login_pb.setVisibility(View.VISIBLE);
                            btn_submit.setText("");
                            login_user(email_st, pass_st);
                        } else {
                            //    INVALID PASSWORD
                            error_pass.setText("\u0631\u0645\u0632 \u0639\u0628\u0648\u0631 \u0628\u0627\u06cc\u062f \u0628\u06cc\u0634\u062a\u0631 \u0627\u0632 4 \u06a9\u0627\u0631\u0627\u06a9\u062a\u0631 \u0628\u0627\u0634\u062f!");
                        }
                    } else {
                //    INVALID EMAIL
                        error_mail.setText("\u0627\u06cc\u0645\u06cc\u0644 \u0628\u0647 \u0635\u0648\u0631\u062a \u0635\u062d\u06cc\u062d \u0648\u0627\u0631\u062f \u0646\u0634\u062f\u0647 \u0627\u0633\u062a!");
                    }
                } else{
                //    INVALID EMAIL
                error_mail.setText("\u0627\u06cc\u0645\u06cc\u0644 \u0648\u0627\u0631\u062f \u0646\u0634\u062f\u0647 \u0627\u0633\u062a!");
                }
            }
        });
        // Opens Google's account picker; the outcome comes back through onActivityResult with
        // RC_SIGN_IN.
        google_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent signInIntent = mGoogleSignInClient.getSignInIntent();
                startActivityForResult(signInIntent, RC_SIGN_IN);
            }
        });

        // Adds SignUp on top of this fragment in mainact_container rather than replacing it, and
        // pushes it to the back stack so Back returns here. commitAllowingStateLoss lets the
        // commit go through even after state has been saved.
        btn_signup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SignUp signup_frag = new SignUp();
                FragmentTransaction transaction = Objects.requireNonNull(getFragmentManager()).beginTransaction();
                transaction.add(R.id.mainact_container, signup_frag,"home_fragment");
                transaction.addToBackStack( "CodesFrag1" );
                transaction.commitAllowingStateLoss();
            }
        });

        // Swaps between PasswordTransformationMethod (masked) and no transformation (plain text),
        // keeping pass_st and the icon in step.
        pass_eye.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pass_st==0) {
                password_edittext.setTransformationMethod(new PasswordTransformationMethod());
                pass_st = 1;
                pass_eye.setImageResource(R.drawable.pass_eye);
                }
                else {
                    password_edittext.setTransformationMethod(null);
                    pass_st = 0;
                pass_eye.setImageResource(R.drawable.eye_close);
                }
            }
        });
        // Delegates to the activity's back handling, which pops this fragment when it was added to
        // the back stack.
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Objects.requireNonNull(getActivity()).onBackPressed();
            }
        });
//            get variable from other class
        Bundle bundle = this.getArguments();
        // With no arguments, "from" stays null and the requireNonNull check just below throws.
        if (bundle != null) {
            from =bundle.getString("from");
        }

        if (Objects.requireNonNull(from).equals("bottomsheethavale")) {
            // Waits 500 ms before showing the banner and sliding it down with its layout text; any
            // "from" value other than the two handled here leaves the banner as the layout defines
            // it.
            new Handler().postDelayed(() -> {
                show_chart.setVisibility(View.VISIBLE);
                show_chart.startAnimation(slide_down);
            }, 500);
        }
        else if (from.equals("buy_havale")) {
            // Same delayed banner as above, but its text is replaced first.
            new Handler().postDelayed(() -> {
                show_chart.setText("\u0628\u0631\u0627\u06cc \u062e\u0631\u06cc\u062f \u062d\u0648\u0627\u0644\u0647 \u0648\u0627\u0631\u062f \u062d\u0633\u0627\u0628 \u06a9\u0627\u0631\u0628\u0631\u06cc \u062e\u0648\u062f \u0634\u0648\u06cc\u062f");
                show_chart.setVisibility(View.VISIBLE);
                show_chart.startAnimation(slide_down);
            }, 500);
        }
        // forget pass
        tv_forget_password.setOnClickListener(view -> {
            // Opens the forgotten-password screen the same way as sign-up: added over this
            // fragment and placed on the back stack under "ForgetPassFrag".
            ForgetPassFrag forget_pass_frag = new ForgetPassFrag();
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.add(R.id.mainact_container, forget_pass_frag,"ForgetPassFrag");
            transaction.addToBackStack( "ForgetPassFrag" );
            transaction.commitAllowingStateLoss();
        });
        return view;
    }

    /**
     * Posts the "login_user" command with the email and password, then handles the reply in the
     * callback. A "success" of 1 with "status" 1 carries a full account under "result", while
     * "status" 0 carries a few fields at the top level. Any other "success" value shows an error
     * toast.
     */
    private void login_user(String email, String password) {

        ApiAccess api = new ApiAccess(getContext());
        HashMap<String, String> postDataParams = new HashMap<>();
        postDataParams.put("command", "login_user");
        postDataParams.put("email", email);
        postDataParams.put("password", password);
        api.makeHttpRequest("https://api.example/api/v3/api.php", "POST", postDataParams, jsObject -> {
            // The reply may arrive after the fragment has been removed; returning here avoids
            // touching views or getContext on a detached fragment.
            if (!isAdded()) return;
            try {
                // Restores the spinner and label before parsing, so they reset even when parsing
                // throws and the catch block runs.
                btn_login_pb.setVisibility(View.INVISIBLE);
                btn_submit.setText("\u0648\u0631\u0648\u062f");
                Log.e("response_for_login", String.valueOf(jsObject));
                if (jsObject.getInt("success")==1) {
                    if (jsObject.getInt("status")==1) {
                        JSONObject account_arr = jsObject.getJSONObject("result");

                        String email_key = account_arr.getString("email");
                        String email_sec_key = account_arr.getString("email_sec");
                        String user_email = "";
                        int active_st = 0;
                        // Uses the primary email when it is longer than 5 characters, otherwise
                        // the secondary one, each with its own activation flag. For example, an
                        // empty "email" and a 6-character "email_sec" select the secondary pair.
                        // If neither is long enough, user_email stays empty and active_st stays 0,
                        // which falls into the activated branch.
                        if (email_key.length()>5) {
                            user_email = email_key;
                            active_st = account_arr.getInt("active_st");
                        }
                        else if (email_sec_key.length()>5) {
                            user_email = email_sec_key;
                            active_st = account_arr.getInt("active_st_sec");
                        }

                        // A value of -1 or 2 only shows a toast and saves nothing; both paths
                        // still reach the back navigation and event post after this block.
                        if (active_st==-1) {    //    Account deactivated
                            Toast.makeText(getActivity(), "\u062d\u0633\u0627\u0628 \u0634\u0645\u0627 \u063a\u06cc\u0631\u0641\u0639\u0627\u0644 \u0634\u062f\u0647 \u0627\u0633\u062a!", Toast.LENGTH_SHORT).show();
                        }
                        else if (active_st==2) {    //    Email Confirmation
                            Toast.makeText(getActivity(), "\u0628\u0631\u0627\u06cc \u0641\u0639\u0627\u0644\u0633\u0627\u0632\u06cc \u062d\u0633\u0627\u0628 \u06a9\u0627\u0631\u0628\u0631\u06cc\u060c \u0628\u0631 \u0631\u0648\u06cc \u0644\u06cc\u0646\u06a9 \u0641\u0639\u0627\u0644\u0633\u0627\u0632\u06cc \u0627\u0631\u0633\u0627\u0644 \u0634\u062f\u0647 \u0628\u0647 \u0627\u06cc\u0645\u06cc\u0644 \u062a\u0627\u0646 \u06a9\u0644\u06cc\u06a9 \u06a9\u0646\u06cc\u062f!", Toast.LENGTH_SHORT).show();
                        }
                        else {  //    Account activated
                            // Saves the profile for other screens to read; apply writes to disk
                            // asynchronously while the in-memory values update at once.
                            SharedPreferences.Editor editor = setting.edit();
                            editor.putString("user_id", account_arr.getString("user_id"));
                            editor.putString("email", user_email);
                            editor.putString("name", account_arr.getString("fname"));
                            editor.putString("last_name", account_arr.getString("family"));
                            editor.putString("prof_pic", account_arr.getString("prof_pic"));
                            editor.putString("verify_st", account_arr.getString("verify_st"));
                            editor.putString("active_st", String.valueOf(active_st));
                            String update_notifs = account_arr.getString("update_notifs");
                            // Skips storing the topic list when the field holds the literal text
                            // "null".
                            if (! update_notifs.equals("null")) {
                                editor.putString("notif_curr_id", update_notifs.trim());
                            }
                            editor.putString("add_curr_list", account_arr.getString("digi_curr_order"));
                            editor.apply();
                            // Subscribes to each comma-separated topic that is not blank, passing
                            // the piece untrimmed. For example "12,,15" yields "12", "" and "15",
                            // and only "12" and "15" are subscribed.
                            if (update_notifs.length() >0 && !update_notifs.equals("null"))
                            {
                                List<String> updatenotifslist = new ArrayList<>();
                                String[] list = update_notifs.split(",");
                                updatenotifslist = Arrays.asList(list);
                                ArrayList<String> updatenotif_modifiable = new ArrayList<>(updatenotifslist);
                                for (int i=0; i<updatenotif_modifiable.size(); i++) {
                                    if (updatenotif_modifiable.get(i).trim().length()>0) {
                                        FirebaseMessaging.getInstance().subscribeToTopic(updatenotif_modifiable.get(i));
                                    }
                                }
                            }
                            // Writes the ordering lists to the separate private preference file,
                            // not to the default preferences used above.
                            mSharedPreferences = Objects.requireNonNull(getContext()).getSharedPreferences(PREFERENCE_FILE,Context.MODE_PRIVATE);
                            SharedPreferences.Editor mEditor = mSharedPreferences.edit();
                            mEditor.putString(LIST_OF_SORTED_DATA_ID,account_arr.getString("curr_order"));
                            String data_id = account_arr.getString("digi_curr_order");
                            List<String> list_digi_curr = new ArrayList<>();
                            // Builds a JSON array of quoted ids and drops any entry equal to
                            // "null". A comma is added only when the builder already holds more
                            // than the opening bracket. For example "5,null,9" becomes ["5","9"].
                            String[] json_digi_items_arr = Objects.requireNonNull(data_id).split(",");
                            list_digi_curr = Arrays.asList(json_digi_items_arr);
                            ArrayList<String> modifiableList = new ArrayList<>(list_digi_curr);
                            StringBuilder final_digi_json = new StringBuilder();
                            final_digi_json.append("[");
                            for (int i=0; i<modifiableList.size(); i++) {
                                String data_id_st = modifiableList.get(i);
                                if (!data_id_st.equals("null")) {
                                    if(final_digi_json.length() > 1) {
                                        final_digi_json.append(",");
                                    }
                                    final_digi_json.append("\"");
                                    final_digi_json.append(data_id_st);
                                    final_digi_json.append("\"");
                                }
                            }
                            final_digi_json.append("]");
                            mEditor.putString(LIST_OF_SORTED_DATA_ID_DIGI,final_digi_json.toString());
                            mEditor.apply();
                        }
                    }
                else if (jsObject.getInt("status")==0) {
                    SharedPreferences.Editor editor = setting.edit();
                    editor.putString("user_id", jsObject.getString("user_id"));
                    editor.putString("email", email);
                    editor.putString("name", jsObject.getString("name"));
                    editor.putString("last_name", jsObject.getString("family"));
                    editor.putString("verify_st", "0");
                    editor.apply();
                }
                // Runs for every reply whose "success" is 1: it leaves this screen and tells
                // listeners to refresh through RefreshSettingsPage.
                if (getActivity() != null)
                {
                    getActivity().onBackPressed();
                }
                    EventBus.getDefault().post(new RefreshSettingsPage());
            } else {
                // Reached when "success" is not 1.
                Toast.makeText(getActivity(), "\u0627\u0637\u0644\u0627\u0639\u0627\u062a \u0648\u0631\u0648\u062f \u0635\u062d\u06cc\u062d \u0646\u06cc\u0633\u062a!", Toast.LENGTH_SHORT).show();
            }
            } catch (Exception e) {
                // Catches missing keys and type mismatches from the JSON getters, as well as
                // failures while saving, and shows a generic retry toast.
                Toast.makeText(getActivity(), "\u062e\u0637\u0627\u06cc\u06cc \u0631\u062e \u062f\u0627\u062f\u060c \u062f\u0648\u0628\u0627\u0631\u0647 \u062a\u0644\u0627\u0634 \u06a9\u0646\u06cc\u062f", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Stops the Volley queue created in onCreateView, so none of its pending requests outlive the
     * view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (requestQueue != null) {
            requestQueue.stop();
        }
    }

    /**
     * Binds every widget from the inflated view, builds the Google sign-in client, and loads the
     * banner animation; onCreateView calls it before anything else.
     */
    private void init() {
        btn_signup = view.findViewById(R.id.btn_signup);
        google_login = view.findViewById(R.id.google_login);
        pass_eye = view.findViewById(R.id.pass_eye);
        mail_edittext = view.findViewById(R.id.mail_edittext);
        password_edittext = view.findViewById(R.id.password_edittext);
        btn_submit = view.findViewById(R.id.btn_submit);
        error_mail = view.findViewById(R.id.error_mail);
        error_pass = view.findViewById(R.id.error_pass);
        show_chart = view.findViewById(R.id.show_chart);
        btn_back = view.findViewById(R.id.btn_back);
        btn_login_pb = view.findViewById(R.id.btn_login_pb);
        login_social_caption = view.findViewById(R.id.login_social_caption);
        tv_forget_password = view.findViewById(R.id.tv_forget_password);

       // START Gmail
        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        // Build a GoogleSignInClient with the options specified by gso.
        mGoogleSignInClient = GoogleSignIn.getClient(this.getActivity(), gso);

        // Loaded here so the delayed banner runnables in onCreateView can start it.
        slide_down = AnimationUtils.loadAnimation(getContext(), R.anim.slide_down);

        //     END GMAIL
    }

    /**
     * Only results tagged with RC_SIGN_IN are handled; any other request code just reaches the
     * superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result returned from launching the Intent from GoogleSignInClient.getSignInIntent(...);
        if (requestCode == RC_SIGN_IN) {
            // The Task returned from this call is always completed, no need to attach
            // a listener.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }
    }

    /**
     * getResult with ApiException.class throws when sign-in failed or was cancelled; the status
     * code is logged and updateUI receives null, which shows the error toast.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);

            updateUI(account);
        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            // Please refer to the GoogleSignInStatusCodes class reference for more information.
            Log.w("signingoogle", "signInResult:failed code=" + e.getStatusCode() + ":" + e.getLocalizedMessage());
            updateUI(null);
        }
    }

    /**
     * On a signed-in account, replaces frame_container with Home when "from" is
     * "bottomsheethavale" and with Settings otherwise. It then calls login_user_google and goes
     * back. A null account only shows a retry toast.
     */
    private void updateUI(@Nullable GoogleSignInAccount account) {
        if (account != null) {
            if (Objects.requireNonNull(from).equals("bottomsheethavale")) {
                Home home_fra = new Home();
                FragmentTransaction transaction = Objects.requireNonNull(getFragmentManager()).beginTransaction();
                transaction.replace(R.id.frame_container, home_fra, "home_fragment");
                transaction.commitAllowingStateLoss();
            } else {
                Settings settings_fra = new Settings();
                FragmentTransaction transaction = Objects.requireNonNull(getFragmentManager()).beginTransaction();
                transaction.replace(R.id.frame_container, settings_fra, "home_fragment");
                transaction.commitAllowingStateLoss();
            }
            // GoogleSignInAccount's email and name getters may return null, and these values go
            // into the request map unchanged.
            login_user_google(account.getEmail(), account.getGivenName(), account.getFamilyName());
            Objects.requireNonNull(getActivity()).onBackPressed();
        } else {
            Toast.makeText(getActivity(), "\u062e\u0637\u0627\u06cc\u06cc \u0631\u062e \u062f\u0627\u062f\u060c \u062f\u0648\u0628\u0627\u0631\u0647 \u062a\u0644\u0627\u0634 \u06a9\u0646\u06cc\u062f", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Posts the "login_user_google" command with the Google email and names, using the form of
     * makeHttpRequest that returns the JSONObject directly. The reply is parsed the same way as in
     * login_user. Unlike the email path, it does not navigate back, does not post an event, and
     * shows the generic retry toast when "success" is not 1.
     */
    private void login_user_google(String email, String givenName, String familyName) {
        ApiAccess api = new ApiAccess(getContext());
        HashMap<String, String> postDataParams = new HashMap<>();
        postDataParams.put("command", "login_user_google");
        postDataParams.put("email", email);
        postDataParams.put("name", givenName);
        postDataParams.put("family", familyName);

        try {
            // The returned object is read at once, so everything below depends on the value
            // makeHttpRequest returns.
            JSONObject jsObject = api.makeHttpRequest("https://api.example/api/v3/api.php", "POST", postDataParams);
            Log.e("response_for_login_ggle", String.valueOf(jsObject));
            if (jsObject.getInt("success")==1) {
                if (jsObject.getInt("status")==1) {
                    JSONObject account_arr = jsObject.getJSONObject("result");

                    String email_key = account_arr.getString("email");
                    String email_sec_key = account_arr.getString("email_sec");
                    String user_email = "";
                    int active_st = 0;
                    // Same choice as in login_user: the primary email when longer than 5
                    // characters, otherwise the secondary one. If neither qualifies, the result is
                    // an empty email and an active_st of 0.
                    if (email_key.length()>5) {
                        user_email = email_key;
                        active_st = account_arr.getInt("active_st");
                    }
                    else if (email_sec_key.length()>5) {
                        user_email = email_sec_key;
                        active_st = account_arr.getInt("active_st_sec");
                    }

                    // -1 and 2 only show a toast; nothing is written to preferences in either
                    // case.
                    if (active_st==-1) {    //    Account deactivated
                        Toast.makeText(getActivity(), "\u062d\u0633\u0627\u0628 \u0634\u0645\u0627 \u063a\u06cc\u0631\u0641\u0639\u0627\u0644 \u0634\u062f\u0647 \u0627\u0633\u062a!", Toast.LENGTH_SHORT).show();
                    }
                    else if (active_st==2) {    //    Email Confirmation
                        Toast.makeText(getActivity(), "\u0628\u0631\u0627\u06cc \u0641\u0639\u0627\u0644\u0633\u0627\u0632\u06cc \u062d\u0633\u0627\u0628 \u06a9\u0627\u0631\u0628\u0631\u06cc\u060c \u0628\u0631 \u0631\u0648\u06cc \u0644\u06cc\u0646\u06a9 \u0641\u0639\u0627\u0644\u0633\u0627\u0632\u06cc \u0627\u0631\u0633\u0627\u0644 \u0634\u062f\u0647 \u0628\u0647 \u0627\u06cc\u0645\u06cc\u0644 \u062a\u0627\u0646 \u06a9\u0644\u06cc\u06a9 \u06a9\u0646\u06cc\u062f!", Toast.LENGTH_SHORT).show();
                    }
                    else {  //    Account activated
                        SharedPreferences.Editor editor = setting.edit();
                        editor.putString("user_id", account_arr.getString("user_id"));
                        editor.putString("email", user_email);
                        editor.putString("name", account_arr.getString("fname"));
                        editor.putString("last_name", account_arr.getString("family"));
                        editor.putString("prof_pic", account_arr.getString("prof_pic"));
                        editor.putString("verify_st", account_arr.getString("verify_st"));
                        editor.putString("active_st", String.valueOf(active_st));
                        String update_notifs = account_arr.getString("update_notifs");
                        if (! update_notifs.equals("null")) {
                            editor.putString("notif_curr_id", update_notifs.trim());
                        }
                        editor.putString("add_curr_list", account_arr.getString("digi_curr_order"));
                        editor.apply();
                        // Subscribes to each non-blank comma-separated topic, exactly as in
                        // login_user.
                        if (update_notifs.length() >0 && !update_notifs.equals("null"))
                        {
                            List<String> updatenotifslist = new ArrayList<>();
                            String[] list = update_notifs.split(",");
                            updatenotifslist = Arrays.asList(list);
                            ArrayList<String> updatenotif_modifiable = new ArrayList<>(updatenotifslist);
                            for (int i=0; i<updatenotif_modifiable.size(); i++) {
                                if (updatenotif_modifiable.get(i).trim().length()>0) {
                                    FirebaseMessaging.getInstance().subscribeToTopic(updatenotif_modifiable.get(i));
                                }
                            }
                        }
                        mSharedPreferences = Objects.requireNonNull(getContext()).getSharedPreferences(PREFERENCE_FILE,Context.MODE_PRIVATE);
                        SharedPreferences.Editor mEditor = mSharedPreferences.edit();
                        mEditor.putString(LIST_OF_SORTED_DATA_ID,account_arr.getString("curr_order"));
                        String data_id = account_arr.getString("digi_curr_order");
                        List<String> list_digi_curr = new ArrayList<>();
                        // Builds the same JSON array as login_user, skipping "null" entries; for
                        // example "3,null" becomes ["3"].
                        String[] json_digi_items_arr = Objects.requireNonNull(data_id).split(",");
                        list_digi_curr = Arrays.asList(json_digi_items_arr);
                        ArrayList<String> modifiableList = new ArrayList<>(list_digi_curr);
                        StringBuilder final_digi_json = new StringBuilder();
                            final_digi_json.append("[");
                        for (int i=0; i<modifiableList.size(); i++) {
                            String data_id_st = modifiableList.get(i);
                            if (!data_id_st.equals("null")) {
                                if(final_digi_json.length() > 1) {
                                    final_digi_json.append(",");
                                }
                                final_digi_json.append("\"");
                                final_digi_json.append(data_id_st);
                                final_digi_json.append("\"");
                            }
                        }
                            final_digi_json.append("]");
                        mEditor.putString(LIST_OF_SORTED_DATA_ID_DIGI,final_digi_json.toString());
                        mEditor.apply();
                    }
                }
                else if (jsObject.getInt("status")==0) {
                    // With "status" 0, stores the names from the Google account rather than from
                    // the response, along with the response's user_id and a verify_st of "0".
                    SharedPreferences.Editor editor = setting.edit();
                    editor.putString("user_id", jsObject.getString("user_id"));
                    editor.putString("email", email);
                    editor.putString("name", givenName);
                    editor.putString("last_name", familyName);
                    editor.putString("verify_st", "0");
                    editor.apply();
                }
            } else {
                Toast.makeText(getActivity(), "\u062e\u0637\u0627\u06cc\u06cc \u0631\u062e \u062f\u0627\u062f\u060c \u062f\u0648\u0628\u0627\u0631\u0647 \u062a\u0644\u0627\u0634 \u06a9\u0646\u06cc\u062f", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            // Catches missing keys, type mismatches, or an exception from the request call itself,
            // and shows the same retry toast.
            Toast.makeText(getActivity(), "\u062e\u0637\u0627\u06cc\u06cc \u0631\u062e \u062f\u0627\u062f\u060c \u062f\u0648\u0628\u0627\u0631\u0647 \u062a\u0644\u0627\u0634 \u06a9\u0646\u06cc\u062f", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Returns true only when an active network exists, is available and is connected. Any
     * exception while querying the ConnectivityManager is logged and yields false.
     */
    private boolean isConnected() {
        boolean connected = false;
        try {
            ConnectivityManager cm =
                    (ConnectivityManager) Objects.requireNonNull(getContext()).getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo nInfo = cm.getActiveNetworkInfo();
            connected = nInfo != null && nInfo.isAvailable() && nInfo.isConnected();
            return connected;
        } catch (Exception e) {
            Log.e("Connectivity Exception", e.getMessage());
        }
        return connected;
    }
}
