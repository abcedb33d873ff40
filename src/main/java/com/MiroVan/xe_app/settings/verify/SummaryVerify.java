/*
 * Shows the status of an account verification process and lets the user start correcting rejected
 * parts. onCreateView inflates the layout and calls init, which binds the views and reads user_id
 * from the default preferences. It then fills three bodies with the rules text and starts the
 * setupData task, which posts a check_verification_state request and paints each step from the
 * response. The task's onPostExecute also fills the three *_edits fields, which the edit buttons
 * later pass to a bottom sheet. The fields keep their empty defaults until a response with details
 * arrives, so a tap before then opens a sheet with an empty string.
 */
package com.MiroVan.xe_app.settings.verify;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.Layout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.MiroVan.xe_app.ApiAccess;
import com.MiroVan.xe_app.R;
import com.MiroVan.xe_app.eventbus.VerifyAccountBus;
import com.bumptech.glide.Glide;

import java.util.HashMap;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class SummaryVerify extends Fragment {
    private View view;
    private TextView body_one,body_two,body_three;
    private TextView result_tv;
    private ImageView st_one,st_two,st_three;
    private TextView st_one_txt,st_two_txt,st_three_txt;
    private Button btn_edit_one,btn_edit_two,btn_edit_three,btn_edit_info;
    /**
     * Default shared preferences: the source of user_id and the place where verify_st is stored
     * after each response.
     */
    private SharedPreferences setting;
    /**
     * Stays "-1" only if the preferences hold no user_id, because init overwrites it before the
     * request is sent.
     */
    private String user_id = "-1";
    /**
     * Filled only when verify_st is 2 and verify_detail is present; otherwise the sheet receives
     * an empty string.
     */
    private String personal_edits = "";
    private String contact_edits = "";
    private String selfie_edits = "";

    public SummaryVerify() {
        // Required empty public constructor
    }

    /**
     * Takes no arguments, so the fragment needs no Bundle and builds all its state in
     * onCreateView.
     */
    public static SummaryVerify newInstance() {
        return new SummaryVerify();
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        view = inflater.inflate(R.layout.fragment_summary_verify, container, false);
        // Must run before the body texts are set and before setupData starts, since both use the
        // bound views and user_id.
        init();
        // Each of the three bodies renders the verify_rules HTML, with the API 24 flags where they
        // exist.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            body_one.setText(Html.fromHtml(getResources().getString(R.string.verify_rules), Html.FROM_HTML_MODE_COMPACT));
        } else {
            body_one.setText(Html.fromHtml(getResources().getString(R.string.verify_rules)));
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            body_two.setText(Html.fromHtml(getResources().getString(R.string.verify_rules), Html.FROM_HTML_MODE_COMPACT));
        } else {
            body_two.setText(Html.fromHtml(getResources().getString(R.string.verify_rules)));
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            body_three.setText(Html.fromHtml(getResources().getString(R.string.verify_rules), Html.FROM_HTML_MODE_COMPACT));
        } else {
            body_three.setText(Html.fromHtml(getResources().getString(R.string.verify_rules)));
        }
        // Inter-word justification exists only from API 26, so older devices keep the default
        // alignment.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            body_one.setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);
            body_two.setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);
            body_three.setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);
        }

        // Runs once per view creation; the status views keep their layout defaults until
        // onPostExecute fills them.
        new setupData().execute();

        btn_edit_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PersonalInfo fragment = new PersonalInfo();
                // Swaps the container body_frame to the PersonalInfo form, removing this summary
                // from that container.
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.body_frame, fragment, "PersonalInfo");
                // commitAllowingStateLoss does not throw if the activity's state was already
                // saved, but the change can then be lost on restore.
                transaction.commitAllowingStateLoss();
                // Posts VerifyAccountBus(2) on the default EventBus so any subscriber registered
                // there is told of the switch.
                EventBus.getDefault().post(new VerifyAccountBus(2));
            }
        });
        btn_edit_one.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes whatever personal_edits holds at tap time; the button only becomes
                // visible once verify_st is 2.
                BotShtVerificationSummary shtPersonalEdits = BotShtVerificationSummary.newInstance(personal_edits);
                // requireNonNull throws a NullPointerException if the fragment is no longer
                // attached to a fragment manager.
                shtPersonalEdits.show(Objects.requireNonNull(getFragmentManager()), "personal");
            }
        });
        btn_edit_two.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BotShtVerificationSummary shtContactEdits = BotShtVerificationSummary.newInstance(contact_edits);
                shtContactEdits.show(Objects.requireNonNull(getFragmentManager()), "contact");
            }
        });
        btn_edit_three.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BotShtVerificationSummary shtSelfieEdits = BotShtVerificationSummary.newInstance(selfie_edits);
                shtSelfieEdits.show(Objects.requireNonNull(getFragmentManager()), "selfie");
            }
        });

        return view;
    }
    /**
     * Looks up every view by id from the inflated layout, so it works only after view is set.
     */
    private void init(){
        body_one = view.findViewById(R.id.body_one);
        body_two = view.findViewById(R.id.body_two);
        body_three = view.findViewById(R.id.body_three);

        result_tv = view.findViewById(R.id.result_tv);

        st_one = view.findViewById(R.id.st_one);
        st_two = view.findViewById(R.id.st_two);
        st_three = view.findViewById(R.id.st_three);
        st_one_txt = view.findViewById(R.id.st_one_txt);
        st_two_txt = view.findViewById(R.id.st_two_txt);
        st_three_txt = view.findViewById(R.id.st_three_txt);

        btn_edit_one = view.findViewById(R.id.btn_edit_one);
        btn_edit_two = view.findViewById(R.id.btn_edit_two);
        btn_edit_three = view.findViewById(R.id.btn_edit_three);
        btn_edit_info = view.findViewById(R.id.btn_edit_info);

        setting = PreferenceManager.getDefaultSharedPreferences(getContext());
        user_id = setting.getString("user_id", "-1");
    }
    // Fetches the verification state of the user and shows the status of each step
    private final class setupData extends AsyncTask<Void, Void, JSONObject> {
        /**
         * Runs off the main thread and performs the network request.
         */
        @Override
        protected JSONObject doInBackground(Void... voids) {
            // Returns null when the fragment has no context; onPostExecute also skips all work
            // when the context is gone.
            if (getContext() != null){
                JSONObject json = new JSONObject();
                ApiAccess api = new ApiAccess(getContext());
                HashMap<String, String> params = new HashMap<>();
                params.put("command", "check_verification_state");
                params.put("user_id", user_id);
                try {
                    // Any exception is swallowed, so json stays the empty object created above
                    // rather than null.
                    json = api.makeHttpRequest("https://verify-server.example/api/v3/api.php", "POST", params);
                    // Logs the raw response at error level under a fixed tag.
                    Log.e("check_verification_st", String.valueOf(json));
                } catch (Exception e) {
                }
                return json;
            } else {
                return null;
            }
        }
        @Override
        protected void onPostExecute(JSONObject json) {
            super.onPostExecute(json);
            // Touches views and resources only while the fragment still has a context.
            if (getContext() != null){
                try {
                    // If the request threw, json is an empty object, so getInt("success") raises a
                    // JSONException, and its catch shows the error. When success is not 1, no
                    // message is shown.
                    if (json.getInt("success") == 1) {
                        // A status other than 1 means no verification data, so the error toast
                        // below is shown.
                        if (json.getInt("status") == 1) {
                            int personal = json.getInt("personal");
                            int contact = json.getInt("contact");
                            int selfie = json.getInt("selfie");
                            int verify_st = json.getInt("verify_st");
                            // Saves verify_st as a string in the default preferences, overwriting
                            // the previous value on every successful response.
                            setting.edit().putString("verify_st", String.valueOf(verify_st)).apply();

                            // Short-circuit means verify_detail is read only when verify_st is 2;
                            // its string form must be longer than 5 characters, so an empty object
                            // "{}" (2 characters) is skipped. If the value is a plain string
                            // rather than an object, getJSONObject throws and the error toast
                            // appears.
                            if (verify_st == 2 && json.getString("verify_detail").length() > 5){
                                JSONObject verify_detail = json.getJSONObject("verify_detail");
                                personal_edits = verify_detail.getString("personal_info");
                                contact_edits = verify_detail.getString("contact_info");
                                selfie_edits = verify_detail.getString("selfie_info");
                            }

                            // Each step has its own "done" code (personal 3, contact 2, selfie 1);
                            // otherwise the overall verify_st decides. For example, personal 1
                            // with verify_st 2 gives the reject icon, the needs-correction label
                            // in red and a visible edit button.
                            if (personal == 3){
                                Glide.with(Objects.requireNonNull(getActivity())).load(R.drawable.trans_st_done).into(st_one);
                                st_one_txt.setText("تایید شده");
                                st_one_txt.setTextColor(getResources().getColor(R.color.green_chart));
                            } else if (verify_st == 1 || verify_st == 3) {
                                Glide.with(Objects.requireNonNull(getActivity())).load(R.drawable.trans_st_wait).into(st_one);
                                st_one_txt.setText("در حال بررسی");
                                st_one_txt.setTextColor(getResources().getColor(R.color.gray_d));
                            } else if (verify_st == 2){
                                Glide.with(Objects.requireNonNull(getActivity())).load(R.drawable.trans_st_reject).into(st_one);
                                st_one_txt.setText("نیاز به اصلاح");
                                st_one_txt.setTextColor(getResources().getColor(R.color.red_chart));
                                btn_edit_one.setVisibility(View.VISIBLE);
                            }

                            // Same three-way choice as the personal step, but contact counts as
                            // done at 2.
                            if (contact == 2){
                                Glide.with(Objects.requireNonNull(getActivity())).load(R.drawable.trans_st_done).into(st_two);
                                st_two_txt.setText("تایید شده");
                                st_two_txt.setTextColor(getResources().getColor(R.color.green_chart));
                            } else if (verify_st == 1 || verify_st == 3) {
                                Glide.with(Objects.requireNonNull(getActivity())).load(R.drawable.trans_st_wait).into(st_two);
                                st_two_txt.setText("در حال بررسی");
                                st_two_txt.setTextColor(getResources().getColor(R.color.gray_d));
                            } else if (verify_st == 2){
                                Glide.with(Objects.requireNonNull(getActivity())).load(R.drawable.trans_st_reject).into(st_two);
                                st_two_txt.setText("نیاز به اصلاح");
                                st_two_txt.setTextColor(getResources().getColor(R.color.red_chart));
                                btn_edit_two.setVisibility(View.VISIBLE);
                            }

                            // Same choice again; selfie counts as done at 1.
                            if (selfie == 1){
                                Glide.with(Objects.requireNonNull(getActivity())).load(R.drawable.trans_st_done).into(st_three);
                                st_three_txt.setText("تایید شده");
                                st_three_txt.setTextColor(getResources().getColor(R.color.green_chart));
                            } else if (verify_st == 1 || verify_st == 3) {
                                Glide.with(Objects.requireNonNull(getActivity())).load(R.drawable.trans_st_wait).into(st_three);
                                st_three_txt.setText("در حال بررسی");
                                st_three_txt.setTextColor(getResources().getColor(R.color.gray_d));
                            } else if (verify_st == 2){
                                Glide.with(Objects.requireNonNull(getActivity())).load(R.drawable.trans_st_reject).into(st_three);
                                st_three_txt.setText("نیاز به اصلاح");
                                st_three_txt.setTextColor(getResources().getColor(R.color.red_chart));
                                btn_edit_three.setVisibility(View.VISIBLE);
                            }

                            // Sets the overall message for verify_st 1 to 4; any other value
                            // leaves result_tv with its layout text.
                            if (verify_st == 1) {
                                result_tv.setText("اطلاعات برای بررسی به پشتیبانی ارسال شده است. در صورت تایید یا نیاز به اصلاح، به اطلاع شما خواهد رسید.");
                            } else if (verify_st == 2) {
                                result_tv.setText("اطلاعات توسط پشتیبان بررسی شده و موارد مشخص شده نیاز به اصلاح دارند.");
                                // Only the rejected-for-correction state reveals the button that
                                // opens the PersonalInfo form.
                                btn_edit_info.setVisibility(View.VISIBLE);
                            } else if (verify_st == 3) {
                                result_tv.setText("اصلاحیات انجام شده توسط شما به منظور بررسی برای پشتیبانی ارسال شده است.");
                            } else if (verify_st == 4) {
                                result_tv.setText("احراز هویت شما رد شده است.");
                            }
                        } else {
                            // Reached when success is 1 but status is not.
                            Toast.makeText(getContext(), "اطلاعات موجود نیست! دوباره تلاش کنید", Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    // Also catches a missing personal, contact, selfie or verify_st field and a
                    // malformed verify_detail.
                    Toast.makeText(getContext(), "خطایی رخ داد، دوباره تلاش کنید.", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
