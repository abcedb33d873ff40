/*
 * Builds a screen whose state depends on two stored preferences: a logged-out prompt when user_id
 * is "-1", verification prompts for verify_st "0", "4" and "1" to "3", and for "5" a server fetch
 * of recent orders and saved contacts. The prompt text and image come from the remote-config table
 * when it exists, otherwise from built-in HTML and default image names. onCreateView must call
 * init first, because init binds every view and reads the preferences that the branches test. The
 * setupData task and the EventBus handlers, registered only between onStart and onStop, re-run the
 * fetch or open the summary, contact-detail and transactions screens.
 */
package com.MiroVan.xe_app.buy_havale;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.MiroVan.xe_app.ApiAccess;
import com.MiroVan.xe_app.R;
import com.MiroVan.xe_app.buy_havale.buy.BuyHavaleAct;
import com.MiroVan.xe_app.buy_havale.buy.summary.BuySummary;
import com.MiroVan.xe_app.buy_havale.contacts.adapterContacts;
import com.MiroVan.xe_app.buy_havale.contacts.database_contacts;
import com.MiroVan.xe_app.buy_havale.contacts.datamodelContacts;
import com.MiroVan.xe_app.buy_havale.contacts_detail.BottomSheetContactsDetail;
import com.MiroVan.xe_app.buy_havale.orders.adapterOrders;
import com.MiroVan.xe_app.buy_havale.orders.datamodelOrders;
import com.MiroVan.xe_app.eventbus.OpenLoginBus;
import com.MiroVan.xe_app.eventbus.ContactDetailBus;
import com.MiroVan.xe_app.eventbus.RefreshBuyHavaleBus;
import com.MiroVan.xe_app.eventbus.ShowSummaryHavaleBus;
import com.MiroVan.xe_app.eventbus.SuccessfulDoneBuyDgBus;
import com.MiroVan.xe_app.home.havale.database_havale;
import com.MiroVan.xe_app.remote_config.database_remote;
import com.MiroVan.xe_app.settings.transactions.Transactions;
import com.MiroVan.xe_app.settings.verify.VerifyAccount;
import com.bumptech.glide.Glide;
import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetSequence;
import com.github.siyamed.shapeimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static android.text.Html.FROM_HTML_MODE_COMPACT;

public class BuyHavale extends Fragment {

    /**
     * Horizontal lists that setupData fills, one with saved contacts and one with recent orders.
     */
    private RecyclerView contacts_rv, recently_requests_rv;
    /**
     * The two HTML text blocks of the prompt screen; init gives each its own scrolling.
     */
    private TextView no_data_texts, no_data_steps;
    /**
     * rl_data holds the two lists and sv_no_data holds the prompt; each branch that sets them
     * shows one and hides the other.
     */
    private RelativeLayout rl_data;
    private ScrollView sv_no_data;
    /**
     * btn_buy and btn_buy_first start the same order activity with the same extras; btn_buy_first
     * appears on the prompt screens and btn_buy on the list view.
     */
    private Button btn_buy, btn_buy_first, btn_login, recently_requests_more, btn_verify;
    private ImageView send_money_img, img_1;
    private Animation slide_up;
    private ProgressBar pb;
    /**
     * Assigned and started only inside tooltips.
     */
    TapTargetSequence taptargetsequence ;
    /**
     * The private preferences file that holds the walkthrough flag; it is opened in tooltips, not
     * in init.
     */
    SharedPreferences taptargetview;

    /**
     * Read in init, and "-1" when nothing is stored; onCreateView treats "-1" as logged out, and
     * setupData sends this value as its only argument.
     */
    private String user_id;



    private RoundedImageView profile_img;
    /**
     * Default shared preferences, the source of user_id, verify_st and prof_pic.
     */
    private SharedPreferences setting;
    /**
     * Kept as a string for the switch in onCreateView and parsed to an int only when the verify
     * button is clicked.
     */
    private String verify_st;

    /**
     * Root of the inflated layout; init and tooltips look up views through it, so both only work
     * after onCreateView has inflated it.
     */
    private View view;

    /**
     * Takes no arguments, because every input the fragment needs is read from shared preferences
     * in init.
     */
    public static BuyHavale newInstance() {
        return new BuyHavale();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @SuppressLint("SetTextI18n")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation has to come first, because init calls findViewById on this view.
        view = inflater.inflate(R.layout.fragment_buy_havale, container, false);

        // Binds views and loads user_id, verify_st and the slide_up animation; the animation call
        // and every branch below depend on it.
        init();

        send_money_img.startAnimation(slide_up);

        // One remote-config helper serves every branch; each content key is looked up only when
        // exists_post_tbl reports the table exists.
        database_remote db_remote = new database_remote(getContext());
        String imageUrl;
        // Logged-out branch: the default "-1" from init lands here whenever no user_id has been
        // saved.
        if(user_id.equals("-1")){
            pb.setVisibility(View.GONE);
            rl_data.setVisibility(View.GONE);
            sv_no_data.setVisibility(View.VISIBLE);

            // Only the login button is shown; the verify and first-order buttons are hidden.
            btn_login.setVisibility(View.VISIBLE);
            btn_verify.setVisibility(View.GONE);
            btn_buy_first.setVisibility(View.GONE);

            // body_p1 and body_p2 start empty so the later fromHtml calls have a value, while img
            // is assigned on both paths below.
            String body_p1="", img, body_p2="";
            // Remote and fallback are exclusive: with the table present the value is only stored
            // and rendered further down, and without it the fallback HTML is written now while the
            // later writes skip on the same check.
            if (db_remote.exists_post_tbl()){
                body_p1 = db_remote.listposts_single("buy_havale_body_p1_no_user").getValue();
            }
            else{
                // The flag overload of Html.fromHtml exists only from API 24 (N), so older devices
                // use the single-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                    no_data_texts.setText(Html.fromHtml("<h2> حواله چیست؟</h2><br><p>به دلیل تحریم های موجود، امکان ارسال پول به خارج از ایران وجود ندارد. از طریق صرافی نمونه می توانید حساب خود را در ایران شارژ کنید و سپس با ورود شماره حساب خارج، ارسال پول به خارج صورت بگیرد.</p>", FROM_HTML_MODE_COMPACT));
                }
                else {
                    no_data_texts.setText(Html.fromHtml("<h2> حواله چیست؟</h2><br><p>به دلیل تحریم های موجود، امکان ارسال پول به خارج از ایران وجود ندارد. از طریق صرافی نمونه می توانید حساب خود را در ایران شارژ کنید و سپس با ورود شماره حساب خارج، ارسال پول به خارج صورت بگیرد.</p>"));
                }
            }

            if (db_remote.exists_post_tbl()){
                img = db_remote.listposts_single("buy_havale_img_no_user").getValue();

            }
            else {
                // Default image name used when no remote table exists; it is appended to the asset
                // folder path below.
                img = "img_no_user.png";

            }

            if (db_remote.exists_post_tbl()){
                body_p2 = db_remote.listposts_single("buy_havale_body_p2_no_user").getValue();

            }
            else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                    no_data_steps.setText(Html.fromHtml("<h2>احراز هویت</h2><br><p>احراز هویت تعیین میکند که تمامی مبالغ پرداختی حساب های شخصی شما با مسئولیت خودتان انجام میشود، و هرگونه سوء استفاده احتمالی در فرایند سفارش از صرافی نمونه و جابجایی پول اشخاص دیگر از طریق حساب متعلق به شما بر عهده خودتان است، و صرافی نمونه هیچ گونه مسئولیتی در این زمینه بر عهده ندارد</p>", FROM_HTML_MODE_COMPACT));
                }
                else{
                    no_data_steps.setText(Html.fromHtml("<h2>Title</h2><br><p>Description here</p>"));
                }
            }

            // Writes the remote body_p1 only when the table exists, so the fallback text set above
            // is not overwritten.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                if (db_remote.exists_post_tbl()) no_data_texts.setText(Html.fromHtml(body_p1, FROM_HTML_MODE_COMPACT));
            }
            else{
                if (db_remote.exists_post_tbl()) no_data_texts.setText(Html.fromHtml(body_p1));
            }
            // The image is always loaded by appending img to the fixed asset folder, whether img
            // came from the remote table or the default name.
            imageUrl = "https://backend.example/app/api/v3/assets/buy_havale/"+img;
            // Throws NullPointerException if the fragment is no longer attached, instead of
            // handing a null context to Glide.
            Objects.requireNonNull(getContext());
            Glide.with(getContext()).load(imageUrl).fitCenter().into(img_1) ;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                if (db_remote.exists_post_tbl()) no_data_steps.setText(Html.fromHtml(body_p2, FROM_HTML_MODE_COMPACT));
            }
            else{
                if (db_remote.exists_post_tbl()) no_data_steps.setText(Html.fromHtml(body_p2));
            }

        }
        else{
            // Same layout as the logged-out branch, but the keys and default images depend on
            // verify_st; img starts empty because a value outside the listed cases matches no
            // case.
            String body_p1 = "", img = "", body_p2 = "";
            // Values "0" and "4" ask for verification, "1" to "3" show a waiting prompt, and "5"
            // loads the data view; any other string falls through to the shared rendering with
            // empty values.
            switch (verify_st) {
                case "0":
                case "4":
                    pb.setVisibility(View.GONE);
                    rl_data.setVisibility(View.GONE);
                    sv_no_data.setVisibility(View.VISIBLE);
                    btn_login.setVisibility(View.GONE);
                    // Only the verify button is offered; login and first-order are hidden because
                    // the user already has an id.
                    btn_verify.setVisibility(View.VISIBLE);
                    btn_buy_first.setVisibility(View.GONE);

                    if (db_remote.exists_post_tbl()) {
                        body_p1 = db_remote.listposts_single("buy_havale_body_p1_do_auth").getValue();
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            no_data_texts.setText(Html.fromHtml("<h2>احراز هویت</h2><br><p>احراز هویت تعیین میکند که تمامی مبالغ پرداختی حساب های شخصی شما با مسئولیت خودتان انجام میشود، و هرگونه سوء استفاده احتمالی در فرایند سفارش از صرافی نمونه و جابجایی پول اشخاص دیگر از طریق حساب متعلق به شما بر عهده خودتان است، و صرافی نمونه هیچ گونه مسئولیتی در این زمینه بر عهده ندارد</p>", FROM_HTML_MODE_COMPACT));
                        } else {
                            no_data_texts.setText(Html.fromHtml("<h2>احراز هویت</h2><br><p>احراز هویت تعیین میکند که تمامی مبالغ پرداختی حساب های شخصی شما با مسئولیت خودتان انجام میشود، و هرگونه سوء استفاده احتمالی در فرایند سفارش از صرافی نمونه و جابجایی پول اشخاص دیگر از طریق حساب متعلق به شما بر عهده خودتان است، و صرافی نمونه هیچ گونه مسئولیتی در این زمینه بر عهده ندارد</p>"));
                        }
                    }
                    if (db_remote.exists_post_tbl()) {
                        img = db_remote.listposts_single("buy_havale_img_do_auth").getValue();
                    } else {
                        img = "img_do_auth.png";
                    }

                    if (db_remote.exists_post_tbl()) {
                        body_p2 = db_remote.listposts_single("buy_havale_body_p2_do_auth").getValue();
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            no_data_steps.setText(Html.fromHtml("<h2>مراحل سفارش</h2><br><p>- ساخت یا ورود به حساب کاربری<br><b><u>* احراز هویت</u></b><br>- ثبت سفارش حواله</p><br><h2>مشاهده وضعیت احراز هویت</h2>", FROM_HTML_MODE_COMPACT));
                        } else {
                            no_data_steps.setText(Html.fromHtml("<h2>مراحل سفارش</h2><br><p>- ساخت یا ورود به حساب کاربری<br><b><u>* احراز هویت</u></b><br>- ثبت سفارش حواله</p><br><h2>مشاهده وضعیت احراز هویت</h2>"));
                        }
                    }
                    break;
                case "1":
                case "2":
                case "3":

                    pb.setVisibility(View.GONE);
                    rl_data.setVisibility(View.GONE);
                    sv_no_data.setVisibility(View.VISIBLE);

                    // Only the label changes here; the three buttons keep whatever visibility they
                    // had, and a click still opens VerifyAccount.
                    btn_verify.setText("در انتظار احراز هویت...");

                    if (db_remote.exists_post_tbl()) {
                        body_p1 = db_remote.listposts_single("buy_havale_body_p1_waiting_auth").getValue();
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            no_data_texts.setText(Html.fromHtml("<h2>احراز هویت</h2><br><p>احراز هویت تعیین میکند که تمامی مبالغ پرداختی حساب های شخصی شما با مسئولیت خودتان انجام میشود، و هرگونه سوء استفاده احتمالی در فرایند سفارش از صرافی نمونه و جابجایی پول اشخاص دیگر از طریق حساب متعلق به شما بر عهده خودتان است، و صرافی نمونه هیچ گونه مسئولیتی در این زمینه بر عهده ندارد</p>", FROM_HTML_MODE_COMPACT));

                        } else {
                            no_data_texts.setText(Html.fromHtml("<h2>احراز هویت</h2><br><p>احراز هویت تعیین میکند که تمامی مبالغ پرداختی حساب های شخصی شما با مسئولیت خودتان انجام میشود، و هرگونه سوء استفاده احتمالی در فرایند سفارش از صرافی نمونه و جابجایی پول اشخاص دیگر از طریق حساب متعلق به شما بر عهده خودتان است، و صرافی نمونه هیچ گونه مسئولیتی در این زمینه بر عهده ندارد</p>"));
                        }
                    }

                    if (db_remote.exists_post_tbl()) {
                        img = db_remote.listposts_single("buy_havale_img_waiting_auth").getValue();
                    } else {
                        img = "img_wait_auth.png";
                    }

                    if (db_remote.exists_post_tbl()) {
                        body_p2 = db_remote.listposts_single("buy_havale_body_p2_waiting_auth").getValue();
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            no_data_steps.setText(Html.fromHtml("<h2>مراحل سفارش</h2><br><p>- ساخت یا ورود به حساب کاربری<br><b><u>* احراز هویت</u></b><br>- ثبت سفارش حواله</p><br><h2>مشاهده وضعیت احراز هویت</h2>", FROM_HTML_MODE_COMPACT));
                        } else {
                            no_data_steps.setText(Html.fromHtml("<h2>مراحل سفارش</h2><br><p>- ساخت یا ورود به حساب کاربری<br><b><u>* احراز هویت</u></b><br>- ثبت سفارش حواله</p><br><h2>مشاهده وضعیت احراز هویت</h2>"));
                        }
                    }
                    break;

                // Fully verified state: the prompt fields are left alone and setupData decides
                // between the first-order prompt and the list view.
                case "5":

                    // Runs before the data arrives; its targets are views inside this layout,
                    // which already exist after inflation.
                    tooltips();

                    btn_login.setVisibility(View.GONE);
                    btn_verify.setVisibility(View.GONE);

                    // Starts the background fetch; the result is applied in onPostExecute on the
                    // main thread.
                    new setupData().execute(user_id);

                    break;
                    }
            // Runs after every case, including "5", where body_p1, body_p2 and img are still
            // empty; with the remote table present the two texts are cleared until setupData
            // writes them again.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (db_remote.exists_post_tbl()) no_data_texts.setText(Html.fromHtml(body_p1, FROM_HTML_MODE_COMPACT));
            } else {
                if (db_remote.exists_post_tbl()) no_data_texts.setText(Html.fromHtml(body_p1));
            }

            imageUrl = "https://backend.example/app/api/v3/assets/buy_havale/" + img;

            Objects.requireNonNull(getContext());
            Glide.with(getContext()).load(imageUrl).fitCenter().into(img_1);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (db_remote.exists_post_tbl()) no_data_steps.setText(Html.fromHtml(body_p2, FROM_HTML_MODE_COMPACT));
            } else {
                if (db_remote.exists_post_tbl()) no_data_steps.setText(Html.fromHtml(body_p2));
            }


        }

        // Both buy buttons start BuyHavaleAct with "from" set to "buyHavale" and "curr_id" set to
        // "-1".
        btn_buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getActivity() , BuyHavaleAct.class);
                intent.putExtra("from" , "buyHavale");
                intent.putExtra("curr_id" , "-1");
                startActivity(intent);
            }
        });
        btn_buy_first.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity() , BuyHavaleAct.class);
                intent.putExtra("from" , "buyHavale");
                intent.putExtra("curr_id" , "-1");
                startActivity(intent);
            }
        });
        // Login is not opened here; an OpenLoginBus event tagged "buy_havale" is posted for
        // whatever subscriber handles it.
        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new OpenLoginBus("buy_havale"));
            }
        });
        btn_verify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity() , VerifyAccount.class);
                // VerifyAccount gets the stored verify_st: 0 starts the steps, a sent request opens its summary.
                intent.putExtra("verify_st_now" , Integer.parseInt(verify_st));
                startActivity(intent);
            }
        });
        recently_requests_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Transactions is added on top of the current fragment rather than replacing it,
                // and the back-stack entry lets the back button remove it.
                Transactions fragment = new Transactions();
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.add(R.id.mainact_container, fragment, "home_fragment");
                ft.addToBackStack("CodesFrag");
                // commitAllowingStateLoss avoids an IllegalStateException after the state has been
                // saved, but that commit can be lost if the activity is recreated.
                ft.commitAllowingStateLoss();
            }
        });


        // The profile picture is loaded in every state, the logged-out one included.
        String prof_pic = setting.getString("prof_pic", "profile_placeholder_img.jpg");
        // Any stored name of five characters or fewer falls back to the placeholder: "a.jpg" has
        // length 5 and is replaced, while "ab.jpg" is kept.
        if (prof_pic.length() <= 5){
            prof_pic = "profile_placeholder_img.jpg";
        }
        imageUrl = "https://backend.example/app/api/v3/assets/prof_pic/"+prof_pic;
        Objects.requireNonNull(getActivity());
        Glide.with(getActivity()).load(imageUrl).into(profile_img);


        return  view;

    }

    /**
     * Must run after inflation; it binds the views, then reads the stored state with defaults "-1"
     * for user_id and "0" for verify_st.
     */
    private void init() {

        contacts_rv = view.findViewById(R.id.contacts_rv);
        recently_requests_rv = view.findViewById(R.id.recently_requests_rv);
        no_data_texts = view.findViewById(R.id.no_data_texts);
        // ScrollingMovementMethod lets each text block scroll its own content inside the layout.
        no_data_texts.setMovementMethod(new ScrollingMovementMethod());
        no_data_steps = view.findViewById(R.id.no_data_steps);
        no_data_steps.setMovementMethod(new ScrollingMovementMethod());
        rl_data = view.findViewById(R.id.rl_data);
        sv_no_data = view.findViewById(R.id.sv_no_data);
        btn_buy = view.findViewById(R.id.btn_buy);
        btn_buy_first = view.findViewById(R.id.btn_buy_first);
        send_money_img = view.findViewById(R.id.send_money_img);
        btn_login = view.findViewById(R.id.btn_login);
        btn_verify = view.findViewById(R.id.btn_verify);
        img_1 = view.findViewById(R.id.img_1);
        recently_requests_more = view.findViewById(R.id.recently_requests_more);
        pb = view.findViewById(R.id.pb);
        profile_img = view.findViewById(R.id.profile_img);

        // The default preference file, the same one the remaining members read prof_pic from.
        setting = PreferenceManager.getDefaultSharedPreferences(getContext());
        user_id = setting.getString("user_id", "-1");
        verify_st = setting.getString("verify_st", "0");
        slide_up = AnimationUtils.loadAnimation(getContext(), R.anim.slide_up_airplane);
    }


    @Override
    public void onStop() {
        // Unregistering in onStop pairs with the register call in onStart, so the four handlers
        // only run while the fragment is started.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onStart() {
        // Registered in onStart, so events posted while the fragment is stopped are not delivered
        // to it.
        EventBus.getDefault().register(this);
        super.onStart();
    }


    /**
     * A non-static inner task, so it can use the fragment's views directly; both callbacks check
     * getContext() and do nothing once the fragment is detached.
     */
    @SuppressLint("StaticFieldLeak")
    private  final class setupData extends AsyncTask<String, Void, JSONObject> {


        @Override
        protected JSONObject doInBackground(String... strings) {

            // Returning null here is matched by the getContext() check in onPostExecute, which
            // returns before touching the result.
            if (getContext() == null) {
                return null;
            }
            // Starting with an empty object means a failed request still hands a non-null value to
            // onPostExecute.
            JSONObject json = new JSONObject();
            ApiAccess apiAccess = new ApiAccess(getContext());

            // One POST carries the command name and the user id passed to execute.
            HashMap<String, String> params = new HashMap<>();
            params.put("command", "buy_havale_contacts");
            params.put("user_id", strings[0]);


            String url = "https://backend.example/app/api/v3/api.php";

            // Any request failure is swallowed and the empty JSONObject is returned.
            // getInt("success") then throws JSONException, and the outer catch hides the progress
            // bar and shows the error message.
            try {
                json = apiAccess.makeHttpRequest(url, "POST", params);
                // Logs the whole response at error level under the command name.
                Log.e("buy_havale_contacts", String.valueOf(json));

            } catch (Exception ignored) {

            }
            return json;

        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {

            int success, status;
            super.onPostExecute(jsonObject);

            // The fragment may have been detached while the request ran; without a context none of
            // the views or databases below can be used.
            if (getContext() == null) {
                return;
            }
            // The two lists collect only the records that parse; a record that throws is skipped
            // and the loop continues.
            List<datamodelContacts> mylist_contacts = new ArrayList<>();
            List<datamodelOrders> mylist_orders = new ArrayList<>();

            // Created outside the try because it is used both when storing contacts and in the
            // status checks further down.
            database_contacts db_contacts = new database_contacts(getContext());
            try {


                // A missing "success" key, as in the empty object left by a failed request, throws
                // JSONException and ends in the catch at the bottom.
                success = jsonObject.getInt("success");
                // For any success other than 1 nothing changes, and the progress bar stays
                // visible.
                if (success == 1) {

                    pb.setVisibility(View.GONE);
                    status = jsonObject.getInt("status");

                    // Status 0 shows the first-order prompt with its "first_order" keys and the
                    // first-order button; status 1 shows the lists.
                    if (status == 0) {
                        rl_data.setVisibility(View.GONE);
                        sv_no_data.setVisibility(View.VISIBLE);
                        btn_buy_first.setVisibility(View.VISIBLE);

                        String body_p1 = "", img, body_p2 = "";
                        //Remote CONFIG
                        database_remote db_remote = new database_remote(getContext());
                        if (db_remote.exists_post_tbl()){
                            body_p1 = db_remote.listposts_single("buy_havale_body_p1_first_order").getValue();
                        }
                        else{
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                                no_data_texts.setText(Html.fromHtml("<h2>احراز هویت</h2><br><p>احراز هویت تعیین میکند که تمامی مبالغ پرداختی حساب های شخصی شما با مسئولیت خودتان انجام میشود، و هرگونه سوء استفاده احتمالی در فرایند سفارش از صرافی نمونه و جابجایی پول اشخاص دیگر از طریق حساب متعلق به شما بر عهده خودتان است، و صرافی نمونه هیچ گونه مسئولیتی در این زمینه بر عهده ندارد</p>", FROM_HTML_MODE_COMPACT));
                            }
                            else {
                                no_data_texts.setText(Html.fromHtml("<h2>احراز هویت</h2><br><p>احراز هویت تعیین میکند که تمامی مبالغ پرداختی حساب های شخصی شما با مسئولیت خودتان انجام میشود، و هرگونه سوء استفاده احتمالی در فرایند سفارش از صرافی نمونه و جابجایی پول اشخاص دیگر از طریق حساب متعلق به شما بر عهده خودتان است، و صرافی نمونه هیچ گونه مسئولیتی در این زمینه بر عهده ندارد</p>"));
                            }
                        }
                        if (db_remote.exists_post_tbl()){
                            img = db_remote.listposts_single("buy_havale_img_first_order").getValue();

                        }
                        else {
                            // Default image for the first-order prompt when the remote table is
                            // absent.
                            img = "img_first_order.png";

                        }

                        if (db_remote.exists_post_tbl()){
                            body_p2 = db_remote.listposts_single("buy_havale_body_p2_first_order").getValue();

                        }
                        else {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                                no_data_steps.setText(Html.fromHtml("<h2>مراحل سفارش</h2><br><p>- ساخت یا ورود به حساب کاربری<br><b><u>* احراز هویت</u></b><br>- ثبت سفارش حواله</p><br><h2>مشاهده وضعیت احراز هویت</h2>", FROM_HTML_MODE_COMPACT));

                            }
                            else{
                                no_data_steps.setText(Html.fromHtml("<h2>مراحل سفارش</h2><br><p>- ساخت یا ورود به حساب کاربری<br><b><u>* احراز هویت</u></b><br>- ثبت سفارش حواله</p><br><h2>مشاهده وضعیت احراز هویت</h2>"));
                            }
                        }

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                            if (db_remote.exists_post_tbl()) no_data_texts.setText(Html.fromHtml(body_p1, FROM_HTML_MODE_COMPACT));

                        }
                        else{
                            if (db_remote.exists_post_tbl()) no_data_texts.setText(Html.fromHtml(body_p1));
                        }
                        String imageUrl = "https://backend.example/app/api/v3/assets/buy_havale/"+img;

                        // Unlike the later Glide call, this throws rather than skipping the image
                        // if the context has gone.
                        Objects.requireNonNull(getContext());
                        Glide.with(getContext()).load(imageUrl).fitCenter().into(img_1) ;

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                            if (db_remote.exists_post_tbl()) no_data_steps.setText(Html.fromHtml(body_p2, FROM_HTML_MODE_COMPACT));

                        }
                        else{
                            if (db_remote.exists_post_tbl()) no_data_steps.setText(Html.fromHtml(body_p2));
                        }
                    } else if (status == 1) {
                        rl_data.setVisibility(View.VISIBLE);
                        sv_no_data.setVisibility(View.GONE);

                        datamodelOrders order_model;
                        datamodelContacts contact_model;
                        database_havale db_havale = new database_havale(getContext());

                        // A missing "orders" array or "now_time" throws JSONException and goes to
                        // the outer catch, which shows the toast.
                        JSONArray jsonArray = jsonObject.getJSONArray("orders");
                        long now_time = jsonObject.getLong("now_time");

                        // Parses each order into a datamodelOrders; a bad record shows a toast and
                        // is left out of the list.
                        for (int index_of_orders = 0; index_of_orders < jsonArray.length(); index_of_orders++) {
                            order_model = new datamodelOrders();
                            try {
                                long diff;
                                JSONObject record = jsonArray.getJSONObject(index_of_orders);
                                order_model.setId(record.getLong("id"));
                                order_model.setPrice(record.getString("buy_curr_amount"));
                                String havale_state = record.getString("havale_state");
                                if (havale_state.equals("0")) {
                                    // pending orders older than an hour get state -2
                                    diff = now_time - record.getLong("time_stmp");
                                    // The limit is 3600 units of the server's time values: with
                                    // now_time 10000, a time_stmp of 6000 gives diff 4000 and
                                    // state "-2", and 7000 gives 3000 and state "0"; exactly 3600
                                    // stays "0".
                                    if (diff > 3600) {
                                        order_model.setState(String.valueOf(-2));
                                    } else {
                                        order_model.setState(String.valueOf(0));
                                    }
                                } else {
                                    // States other than "0" are passed through unchanged as
                                    // strings.
                                    order_model.setState(havale_state);
                                }
                                order_model.setDate(record.getString("time_stmp"));
                                // The order number is "#" followed by user_id and time_stmp from
                                // its sixth character: user "42" with time_stmp "1700001234" gives
                                // "#4201234"; time_stmp must have at least five characters.
                                order_model.setNumber("#" + record.getString("user_id") + record.getString("time_stmp").substring(5));
                                order_model.setName_family(record.getString("name_family"));
                                order_model.setBuy_curr_name(record.getString("buy_curr_name"));
                                // The currency flag comes from the local havale database, looked
                                // up by buy_curr_id.
                                order_model.setFlag(db_havale.curr_flag(record.getInt("buy_curr_id")));


                                mylist_orders.add(order_model);

                            } catch (JSONException e) {

                                Toast.makeText(getContext(), "خطا در دریافت اطلاعات از سرور! دوباره تلاش کنید." + e, Toast.LENGTH_SHORT).show();
                            }
                        }
                        // The orders adapter is set even when the list is empty, so an empty
                        // response clears the previous items.
                        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
                        recently_requests_rv.setLayoutManager(linearLayoutManager);
                        adapterOrders mAdapter = new adapterOrders(getContext(), mylist_orders);
                        recently_requests_rv.setAdapter(mAdapter);

                        JSONArray jsonArray_contacts = jsonObject.getJSONArray("contacts");
                        // With no contacts, nothing is stored and contacts_rv keeps its earlier
                        // adapter, if it had one.
                        if (jsonArray_contacts.length() > 0) {

                            for (int index_contacts = 0; index_contacts < jsonArray_contacts.length(); index_contacts++) {
                                contact_model = new datamodelContacts();
                                try {
                                    JSONObject record = jsonArray_contacts.getJSONObject(index_contacts);
                                    contact_model.setId(record.getLong("id"));
                                    contact_model.setUser_name(record.getString("contact_name"));
                                    contact_model.setPic(record.getString("contact_pic"));
                                    contact_model.setIban(record.getString("iban"));
                                    contact_model.setContact_id(record.getLong("contact_id"));

                                    mylist_contacts.add(contact_model);

                                } catch (JSONException e) {

                                    Toast.makeText(getContext(), "خطا در دریافت اطلاعات از سرور! دوباره تلاش کنید." + e, Toast.LENGTH_SHORT).show();
                                }
                            }
                            // Only the contacts that parsed are written to the local contacts
                            // table.
                            db_contacts.insertpost(mylist_contacts);

                            linearLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
                            contacts_rv.setLayoutManager(linearLayoutManager);
                            adapterContacts mAdapter_contact = new adapterContacts(getContext(), mylist_contacts);
                            contacts_rv.setAdapter(mAdapter_contact);
                        }

                        // Reset for the status-dependent block below; in the status 1 path they
                        // stay empty.
                        String body_p1 = "", img = "", body_p2 = "";

                        //Remote CONFIG
                        database_remote db_remote = new database_remote(getContext());
                        // This block tests the same status value again to choose between the
                        // first-order button and the buy button.
                        if (status==0){
                            btn_buy_first.setVisibility(View.VISIBLE);
                            btn_buy.setVisibility(View.GONE);
                            if (db_remote.exists_post_tbl()){
                                body_p1 = db_remote.listposts_single("buy_havale_body_p1_first_order").getValue();
                            }
                            else{
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                                    no_data_texts.setText(Html.fromHtml("<h2>احراز هویت</h2><br><p>احراز هویت تعیین میکند که تمامی مبالغ پرداختی حساب های شخصی شما با مسئولیت خودتان انجام میشود، و هرگونه سوء استفاده احتمالی در فرایند سفارش از صرافی نمونه و جابجایی پول اشخاص دیگر از طریق حساب متعلق به شما بر عهده خودتان است، و صرافی نمونه هیچ گونه مسئولیتی در این زمینه بر عهده ندارد</p>", FROM_HTML_MODE_COMPACT));
                                }
                                else {
                                    no_data_texts.setText(Html.fromHtml("<h2>Title</h2><br><p>Description here</p>"));
                                }
                            }
                            if (db_contacts.exists_post_tbl()){
                                img = db_remote.listposts_single("buy_havale_img_first_order").getValue();

                            }
                            else {
                                img = "img_first_order.png";

                            }

                            if (db_contacts.exists_post_tbl()){
                                body_p2 = db_remote.listposts_single("buy_havale_body_p2_first_order").getValue();

                            }
                            else {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                                    no_data_steps.setText(Html.fromHtml("<h2>احراز هویت</h2><br><p>احراز هویت تعیین میکند که تمامی مبالغ پرداختی حساب های شخصی شما با مسئولیت خودتان انجام میشود، و هرگونه سوء استفاده احتمالی در فرایند سفارش از صرافی نمونه و جابجایی پول اشخاص دیگر از طریق حساب متعلق به شما بر عهده خودتان است، و صرافی نمونه هیچ گونه مسئولیتی در این زمینه بر عهده ندارد</p>", FROM_HTML_MODE_COMPACT));

                                }
                                else{
                                    no_data_steps.setText(Html.fromHtml("<h2>Title</h2><br><p>Description here</p>"));
                                }
                            }
                        }
                        else if (status ==1){
                            btn_buy_first.setVisibility(View.GONE);
                            btn_buy.setVisibility(View.VISIBLE);

                        }

                        // With the remote table present, this writes body_p1 even when it is still
                        // empty.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                            if (db_remote.exists_post_tbl()) no_data_texts.setText(Html.fromHtml(body_p1, FROM_HTML_MODE_COMPACT));
                        }
                        else{
                            if (db_remote.exists_post_tbl()) no_data_texts.setText(Html.fromHtml(body_p1));
                        }
                        String imageUrl = "https://backend.example/app/api/v3/assets/buy_havale/"+img;
                        // Checked here instead of requireNonNull, so a missing context skips the
                        // image and does not throw.
                        if (getContext() != null){
                            Glide.with(getContext()).load(imageUrl).fitCenter().into(img_1) ;
                        }
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                            if (db_remote.exists_post_tbl()) no_data_steps.setText(Html.fromHtml(body_p2, FROM_HTML_MODE_COMPACT));
                        }
                        else{
                            if (db_remote.exists_post_tbl()) no_data_steps.setText(Html.fromHtml(body_p2));
                        }

                    }

                }
            } catch (JSONException e) {
                // Reached for any missing key or wrong type in the response, including the empty
                // object from a failed request; the progress bar is hidden before the toast.
                pb.setVisibility(View.GONE);
                Toast.makeText(getContext(), "خطا در دریافت اطلاعات از سرور! دوباره تلاش کنید.", Toast.LENGTH_SHORT).show();
            }

        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ShowSummaryHavaleBus event) {
        // BuySummary receives the submit id as a string and "from" set to "MainActivity" in its
        // arguments.
        BuySummary buySummary = new BuySummary();
        Bundle args = new Bundle();
        args.putString("submit_id", String.valueOf(event.submit_id));
        args.putString("from", "MainActivity");
        buySummary.setArguments(args);

        FragmentManager fragmentManager = getFragmentManager();
        Objects.requireNonNull(fragmentManager);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.addToBackStack("buysummary");
        // replace removes the current fragment from the container, and the back-stack entry brings
        // it back on back press.
        transaction.replace(R.id.mainact_container, buySummary, "buysummary");
        transaction.commitAllowingStateLoss();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SuccessfulDoneBuyDgBus event) {
        // Re-runs the same fetch and hides the login and verify buttons.
        new setupData().execute(user_id);

        btn_login.setVisibility(View.GONE);
        btn_verify.setVisibility(View.GONE);

    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ContactDetailBus event) {
        // The bottom sheet gets the contact's name, picture and id as a string, all taken from the
        // event.
        BottomSheetContactsDetail bottomSheetDialog = BottomSheetContactsDetail.newInstance(event.name, event.pic, String.valueOf(event.id));
        bottomSheetDialog.show(getFragmentManager(), "buy_havale_contacts");

    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RefreshBuyHavaleBus event) {

        // Re-runs the fetch for the stored user_id; the result replaces the lists or the prompt in
        // onPostExecute.
        new setupData().execute(user_id);
    }

    /**
     * This shows the four-step walkthrough once per install. The flag lives in the
     * "SEQUENCE_TAP_TARGET" preferences file, in private mode.
     */
    private void tooltips() {
        SharedPreferences.Editor editor ;
        Objects.requireNonNull(getContext());
        // Opened from a separate private file, not from the default preferences held in setting.
        taptargetview = getContext().getSharedPreferences("SEQUENCE_TAP_TARGET", Context.MODE_PRIVATE);
        editor = taptargetview.edit();
        // The default false shows the walkthrough the first time this runs.
        if(!taptargetview.getBoolean("isFinished_buy_havale", false)) {
            // Every target shares this asset font for its title and description.
            Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/IRANSans.ttf");

            // The sequence needs an Activity, so the cast requires the fragment's context to be
            // one; with cancelable(false) a tap outside a target does not dismiss it.
            taptargetsequence =  new TapTargetSequence((Activity) getContext()).targets(
                    TapTarget.forView(view.findViewById(R.id.contacts_title), "مخاطبین پر تکرار" , "لیست مخاطبانی که برایشان حواله ارسال کرده اید.").transparentTarget(true)
                            .titleTypeface(typeface)
                            .descriptionTypeface(typeface)
                            .outerCircleColor(R.color.blue_f)
                            .cancelable(false)
                            .titleTextSize(15)
                            .descriptionTextSize(13)
                    ,
                    TapTarget.forView(view.findViewById(R.id.recently_requests_title), "سفارش های اخیر" , "لیست سفارش های اخیر و وضعیت فعلی آنها. با کلیک بر روی جزئیات، اطلاعات هر یک از سفارش ها نمایش داده می شود.").transparentTarget(true)
                            .titleTypeface(typeface)
                            .descriptionTypeface(typeface)
                            .outerCircleColor(R.color.blue_f)
                            .cancelable(false)
                            .titleTextSize(15)
                            .descriptionTextSize(13),
                    TapTarget.forView(view.findViewById(R.id.recently_requests_more), "همه سفارش ها" , "برای مشاهده همه سفارش های قبلی خودتان، می توانید از اینجا اقدام نمایید.").transparentTarget(true)
                            .titleTypeface(typeface)
                            .descriptionTypeface(typeface)
                            .outerCircleColor(R.color.blue_f)
                            .cancelable(false)
                            .titleTextSize(15)
                            .descriptionTextSize(13),

                    TapTarget.forView(view.findViewById(R.id.btn_buy),"خرید حواله",  "برای شروع سفارش حواله ی جدید بر روی این دکمه کلیک کنید").transparentTarget(true)
                            .titleTypeface(typeface)
                            .descriptionTypeface(typeface)
                            .outerCircleColor(R.color.blue_f)
                            .cancelable(false)
                            .titleTextSize(15)
                            .descriptionTextSize(13)






            ).listener(new TapTargetSequence.Listener() {
                // marks the tour as shown once the whole sequence is finished
                @Override
                public void onSequenceFinish() {
                    editor.putBoolean("isFinished_buy_havale", true);
                    editor.apply();
                }

                // Steps and cancels are ignored, so only a finished sequence sets the flag.
                @Override
                public void onSequenceStep(TapTarget lastTarget, boolean targetClicked) {

                }

                // Leaving this empty keeps the flag false, so a cancelled tour starts again the
                // next time the view is created with verify_st "5".
                @Override
                public void onSequenceCanceled(TapTarget lastTarget) {

                }
            });
            // Starts the four-target tour in order: contacts title, orders title, the more-orders
            // button, then the buy button.
            taptargetsequence.start();

        }
    }
}
