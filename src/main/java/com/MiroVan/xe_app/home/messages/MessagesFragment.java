/*
 * Shows the user's messages fetched from the server, a detail panel for one message, and shortcuts
 * to supporter chat, sharing, contact and FAQ screens. onCreateView binds the views through init,
 * starts the request through messages_list, and then attaches the click handlers. When the server
 * replies, the shimmer placeholder is replaced by the real list and up to three supporter
 * pictures. EventBus events, which are received on the main thread only while the fragment is
 * started, switch between the list and the detail panel. back_state records which of the two is
 * showing, so the back button either leaves the screen or returns to the list.
 */
package com.MiroVan.xe_app.home.messages;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.MiroVan.xe_app.ApiAccess;
import com.MiroVan.xe_app.R;
import com.MiroVan.xe_app.eventbus.NoMessageToShowBus;
import com.MiroVan.xe_app.eventbus.RefreshHome;
import com.MiroVan.xe_app.eventbus.ShowDetailMessageBus;
import com.MiroVan.xe_app.eventbus.HideDetailMessageBus;
import com.MiroVan.xe_app.remote_config.database_remote;
import com.MiroVan.xe_app.settings.ContactUs;
import com.MiroVan.xe_app.settings.faqs.Faqs;
import com.MiroVan.xe_app.settings.support.Supporters;
import com.bumptech.glide.Glide;
import com.github.siyamed.shapeimageview.RoundedImageView;
import com.nex3z.notificationbadge.NotificationBadge;
import com.todkars.shimmer.ShimmerRecyclerView;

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

public class MessagesFragment extends Fragment {

    private View view;
    private RelativeLayout btn_back , rl_no_msg , rl_message_detail , rl_multi_profile ,main_container,share_rl, contact_us_rl
            ,faq_rl;
    private TextView title , body, msg_time;
    private RecyclerView trans_rv;
    private Button btn_back_home ;
    /**
     * Read from the default shared preferences in init. It falls back to "-1" when no id is
     * stored, and that value is sent as is with the request.
     */
    private String user_id = "-1";
    /**
     * Built in the request callback from the parsed messages.
     */
    private adapter_messages adapter;
    /**
     * 0 while the list is showing, 1 while a single message's detail is showing; the back button
     * and both detail events rely on it.
     */
    private int back_state = 0;
    private ShimmerRecyclerView mShimmerRecyclerView;
    private NotificationBadge chat_msg_num;
    private RoundedImageView img_prof_1,img_prof_2,img_prof_3;
    private Button btn_show_chat ;
    /**
     * Loaded once in init and pointed at whichever shortcut is tapped. reduce_size starts at once
     * and regain_size starts 200 ms later, which gives a press animation.
     */
    private AnimatorSet reduce_size, regain_size;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_messages, container, false);
        // init has to run first, because messages_list and the listeners below use the views and
        // the user_id that it sets.
        init();
        messages_list();
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With the list showing, back posts RefreshHome and leaves the screen. With a
                // message open, back only returns to the list and restores the white background.
                if (back_state==0){
                    EventBus.getDefault().post(new RefreshHome(""));
                    Objects.requireNonNull(getActivity()).onBackPressed();
                }
                else {
                    back_state=0;
                    trans_rv.setVisibility(View.VISIBLE);
                    rl_message_detail.setVisibility(View.GONE);
                    main_container.setBackground(getResources().getDrawable(R.drawable.box_solid_com_white_top_corner_r30)) ;
                }
            }
        });
        btn_show_chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Supporters is added on top of this fragment instead of replacing it, so this
                // view stays in the container underneath.
                Supporters nextFrag= new Supporters();
                FragmentManager manager = Objects.requireNonNull(getFragmentManager());
                FragmentTransaction transaction = manager.beginTransaction();
                transaction.add(R.id.mainact_container, nextFrag, "home_fragment");
                transaction.addToBackStack("Supporters");
                // commitAllowingStateLoss lets the transaction run even after the activity has
                // saved its state, but the transaction may then be lost when the state is
                // restored.
                transaction.commitAllowingStateLoss();
            }
        });

        // The argument must be present and be a decimal integer string. A missing argument throws
        // NullPointerException and a non-number throws NumberFormatException, both while the view
        // is being created.
        String unread_chat_msg = Objects.requireNonNull(getArguments()).getString("unread_chat_msg");
        int unread_chat_num = Integer.parseInt(Objects.requireNonNull(unread_chat_msg));
        // For example, 3 shows the profile row with a badge of 3 and 0 hides the row. A negative
        // count takes neither branch, so the row keeps the visibility set in the layout.
        if (unread_chat_num>0){
            rl_multi_profile.setVisibility(View.VISIBLE);
            chat_msg_num.setNumber(unread_chat_num);
        }
        else if (unread_chat_num==0){
            rl_multi_profile.setVisibility(View.GONE);
        }

        btn_back_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(new RefreshHome(""));
                Objects.requireNonNull(getActivity()).onBackPressed();
            }
        });

        share_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reduce_size.setTarget(share_rl);
                reduce_size.start();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        regain_size.setTarget(share_rl);
                        regain_size.start();
                    }
                },200);
                // about_us stays empty when the posts table does not exist, and the share sheet
                // then sends empty text.
                database_remote database_remote = new database_remote(getContext());
                String about_us = "";

                if (database_remote.exists_post_tbl()){
                    about_us = database_remote.listposts_single("about_us").getValue() ;
                }
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, about_us);
                sendIntent.setType("text/plain");
                // A null title gives the chooser its default heading.
                Intent shareIntent = Intent.createChooser(sendIntent, null);
                startActivity(shareIntent);
            }
        });
        contact_us_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reduce_size.setTarget(contact_us_rl);
                reduce_size.start();
                // Navigation waits for the same 200 ms delay, so the press animation plays before
                // the screen changes.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        regain_size.setTarget(contact_us_rl);
                        regain_size.start();
                        ContactUs contact_us = new ContactUs();
                        FragmentManager manager = Objects.requireNonNull(getFragmentManager());
                        FragmentTransaction transaction = manager.beginTransaction();
                        // ContactUs replaces what is in the container, while the FAQ screen below
                        // is added on top of this one.
                        transaction.replace(R.id.mainact_container, contact_us, "home_fragment");
                        transaction.addToBackStack("CodesFrag");
                        transaction.commitAllowingStateLoss();
                    }
                },200);
            }
        });
        faq_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reduce_size.setTarget(faq_rl);
                reduce_size.start();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        regain_size.setTarget(faq_rl);
                        regain_size.start();
                        Faqs faqs = new Faqs();
                        FragmentManager manager = Objects.requireNonNull(getFragmentManager());
                        FragmentTransaction transaction = manager.beginTransaction();
                        transaction.add(R.id.mainact_container, faqs, "home_fragment");
                        transaction.addToBackStack("CodesFrag");
                        transaction.commitAllowingStateLoss();
                    }
                },200);
            }
        });


        return view;
    }


    private void init() {
        btn_back = view.findViewById(R.id.btn_back) ;
        rl_no_msg = view.findViewById(R.id.rl_no_msg);
        rl_message_detail = view.findViewById(R.id.rl_message_detail);
        title = view.findViewById(R.id.title) ;
        body = view.findViewById(R.id.body) ;
        // Lets a message body that is longer than the view scroll inside the TextView.
        body.setMovementMethod(new ScrollingMovementMethod());
        btn_show_chat = view.findViewById(R.id.btn_show_chat);
        msg_time = view.findViewById(R.id.msg_time) ;
        main_container = view.findViewById(R.id.main_container) ;
        trans_rv = view.findViewById(R.id.trans_rv);
        chat_msg_num = view.findViewById(R.id.chat_msg_num);
        rl_multi_profile = view.findViewById(R.id.rl_multi_profile);
        img_prof_1 = view.findViewById(R.id.img_prof_1);
        img_prof_2 = view.findViewById(R.id.img_prof_2);
        img_prof_3 = view.findViewById(R.id.img_prof_3);
        btn_back_home = view.findViewById(R.id.btn_back_home) ;
        share_rl = view.findViewById(R.id.tlg_bot_rl) ;
        contact_us_rl = view.findViewById(R.id.contact_us_rl) ;
        faq_rl = view.findViewById(R.id.faq_rl) ;

        mShimmerRecyclerView = view.findViewById(R.id.shimmer_recycler_view);
        // Placeholder rows use list_item_shimmer until the reply arrives and hideShimmer is
        // called.
        mShimmerRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()), R.layout.list_item_shimmer);
        mShimmerRecyclerView.setAdapter(adapter);
        mShimmerRecyclerView.showShimmer();
        // Must be read before messages_list runs, because the request sends this value.
        user_id = PreferenceManager.getDefaultSharedPreferences(getContext()).getString("user_id", "-1");

        reduce_size = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.reduce_size);
        regain_size = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.regain_size);
    }


    /**
     * Fetches messages and supporter pictures and fills the list; a failure is logged, the shimmer
     * is hidden and an error is shown.
     */
    private void messages_list(){
        ApiAccess api_access = new ApiAccess(getContext());
        HashMap<String , String> param = new HashMap<>();
        param.put("command","request_messages") ;
        param.put("user_id",user_id) ;
        // The request runs in the background; the view is filled when its reply arrives.
        api_access.makeHttpRequest("https://app.example/api/v3/api.php","POST", param, json -> {
            // The reply can arrive after the fragment has been detached; returning here keeps the
            // code from touching views or a null context.
            if (!isAdded()) return;
            try {
                Log.e("request_messages",String.valueOf(json));
                int success_request = json.getInt("success") ;
                // The list is filled only when success is 1. Any other value leaves the shimmer
                // showing and shows no error.
                if (success_request == 1){
                    JSONArray messages_array = json.getJSONArray("messages");
                    JSONObject messages_object;
                    List<datamodel_messages> trans_list = new ArrayList<>();

                    for (int i=0;i<messages_array.length();i++) {
                        datamodel_messages message = new datamodel_messages() ;
                        // A malformed entry is skipped with a toast, and the other entries still
                        // load. For example, 5 entries with 1 bad one give 4 rows and one toast.
                        try{
                            messages_object = messages_array.getJSONObject(i);
                            message.setMessages_type(messages_object.getString("state"));
                            message.setMessages_id(messages_object.getString("id"));
                            message.setMessages_title(messages_object.getString("title"));
                            message.setMessages_text(messages_object.getString("body"));
                            message.setTime_stmp(messages_object.getLong("time_stmp"));
                            trans_list.add(message) ;
                        } catch (JSONException e) {
                            Toast.makeText(getContext(),"در دریافت اطلاعات از سرور خطایی رخ داده است.",Toast.LENGTH_SHORT).show();
                        }
                    }
                    trans_rv.setVisibility(View.VISIBLE);
                    mShimmerRecyclerView.hideShimmer();
                    trans_rv.setLayoutManager(new LinearLayoutManager(getContext()));
                    if (isAdded()) {
                    DividerItemDecoration itemDecorator = new DividerItemDecoration(trans_rv.getContext(), DividerItemDecoration.VERTICAL);
                    itemDecorator.setDrawable(Objects.requireNonNull(ContextCompat.getDrawable(Objects.requireNonNull(getContext()), R.drawable.rv_divider_gray)));
                    trans_rv.addItemDecoration(itemDecorator);
                    }
                    adapter = new adapter_messages(getContext(),trans_list);

                    // When the array is empty, the no-message panel replaces both lists; the
                    // adapter is still attached.
                    if (adapter.getItemCount() ==0){
                        rl_no_msg.setVisibility(View.VISIBLE);
                        trans_rv.setVisibility(View.GONE);
                        mShimmerRecyclerView.setVisibility(View.GONE);
                    }
                    trans_rv.setAdapter(adapter);

                    // Up to three supporter pictures fill the profile image slots
                    JSONArray pic_array = json.getJSONArray("supporters_pic") ;
                    RoundedImageView img_prof = null ;
                    // Math.min limits this to the three image slots. With 5 pictures only the
                    // first three load, and with 1 picture only img_prof_1 is filled.
                    for (int i = 0 ; i < Math.min(pic_array.length(),3) ; i++){
                        if (i==0)
                            img_prof = img_prof_1;
                        else if (i==1)
                            img_prof = img_prof_2;
                        else if (i==2)
                            img_prof = img_prof_3;

                        JSONObject prof_obj = pic_array.getJSONObject(i) ;
                        String pic_name = prof_obj.getString("pic") ;
                        // The pic value is appended to the base path for supporter pictures.
                        Glide.with(Objects.requireNonNull(getContext()))
                                .load("https://app.example/api/v3/chat/supporters_pic/" + pic_name)
                                .fitCenter()
                                .into(img_prof);
                    }
                }


            } catch (Exception e) {
                // A missing key such as "success", "messages" or "supporters_pic" ends up here. If
                // the message list was already set by then, it stays, and the error toast still
                // appears.
                Log.e("messages_error_info",e.toString()+"");
                mShimmerRecyclerView.hideShimmer();
                Toast.makeText(getContext(),"در دریافت اطلاعات از سرور خطایی رخ داده است.",Toast.LENGTH_SHORT).show();
            }
        });



    }

    /**
     * Opens a message: hides both lists, fills the detail panel from the event, sets back_state to
     * 1 and switches to the gray background.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ShowDetailMessageBus event) {
        back_state = 1;
        mShimmerRecyclerView.setVisibility(View.GONE);
        trans_rv.setVisibility(View.GONE);
        rl_message_detail.setVisibility(View.VISIBLE);
        title.setText(event.title);
        body.setText(event.body);
        msg_time.setText(event.time_stmp);
        main_container.setBackground(getResources().getDrawable(R.drawable.box_solid_gray_a5_r30_top_corner)) ;

    }
    /**
     * Does the same as the back button in the detail state. The shimmer view stays hidden.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(HideDetailMessageBus event) {
        back_state = 0 ;

        trans_rv.setVisibility(View.VISIBLE);
        rl_message_detail.setVisibility(View.GONE);
        main_container.setBackground(getResources().getDrawable(R.drawable.box_solid_com_white_top_corner_r30)) ;
    }
    /**
     * Shows the no-message panel and hides the real list and the shimmer list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(NoMessageToShowBus event) {
        rl_no_msg.setVisibility(View.VISIBLE);
        trans_rv.setVisibility(View.GONE);
        mShimmerRecyclerView.setVisibility(View.GONE);
    }
    @Override
    public void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop means events posted while the
        // fragment is stopped are not delivered to it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }


}
