/*
 * A screen of frequently asked questions that loads topics and question-and-answer entries from
 * two local databases and shows them as a horizontal topic strip above an expandable question
 * list. The list can be narrowed three ways: free-text search from the search bar, the four
 * category tiles, or topic clicks that arrive as FaqsBus events from adapterFaqsTopic. Search and
 * tile clicks share one results panel and one results list, and they set inSearchMode so the back
 * button closes that panel before it leaves the screen. EventBus subscriptions are held only
 * between onStart and onStop. Support, chat and profile-picture views are set up alongside.
 */
package com.MiroVan.xe_app.settings.faqs;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.MiroVan.xe_app.R;
import com.MiroVan.xe_app.eventbus.FaqsBus;
import com.MiroVan.xe_app.eventbus.FaqsBusBackBtn;
import com.MiroVan.xe_app.eventbus.FaqsBackPressedBus;
import com.MiroVan.xe_app.settings.support.Supporters;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.github.siyamed.shapeimageview.RoundedImageView;
import com.mancj.materialsearchbar.MaterialSearchBar;

import edmt.dev.advancednestedscrollview.AdvancedNestedScrollView;
import edmt.dev.advancednestedscrollview.MaxHeightRecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@SuppressWarnings({"FieldCanBeLocal", "StringConcatenationMissingWhitespace"})
public class Faqs extends Fragment {
    private static final String TAG = "MyTag";

    private View view;
    private RecyclerView faqs_topic;
    // Topic rows read from the database; the category loop in onCreateView also reads them to fill
    // the four tiles.
    private List<datamodelFaqsTopic> datamodels = new ArrayList<>();
    private List<datamodelFaqsDetail> datamodels_detail = new ArrayList<>();
    // Details matching the topic picked in the strip, kept apart from the search list so one
    // view's contents do not overwrite the other's.
    private List<datamodelFaqsDetail> datamodels_detail_part = new ArrayList<>();
    // Shared result list reused by filter and filter_main_section; it is cleared and refilled on
    // each call, and the results adapter holds this same list.
    private List<datamodelFaqsDetail> datamodels_detail_search = new ArrayList<>();
    private MaxHeightRecyclerView rv;
    private AdvancedNestedScrollView advancedNestedScrollView;
    private CoordinatorLayout bottom_sheet;
    private MaterialSearchBar searchBar;
    private RelativeLayout content, no_result_rl;
    private RelativeLayout search_result_rl, quiz_cat1, quiz_cat2, quiz_cat3, quiz_cat4;
    private RelativeLayout main_container, notif_base;
    private RecyclerView search_result_rv;
    // True while the results panel is showing; btn_back uses it to choose between closing the
    // panel and leaving the screen.
    private boolean inSearchMode = false;
    private ImageView support, chat_us_img;
    private TextView chat_us_txt;
    private TextView cat1_title, cat2_title, cat3_title, cat4_title;
    private TextView cat1_num, cat2_num, cat3_num, cat4_num;
    private RelativeLayout btn_back;
    private RoundedImageView profile_img;

    //queue
    private RequestQueue requestQueue;


    public Faqs() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_faqs, container, false);


        //general settings
        init();
        // init must run first because faqs_api binds adapters to views that init looks up;
        // faqs_api must run before the category loop below, which reads the datamodels list it
        // fills.
        faqs_api();

        //search event handling
        searchBar.setOnSearchActionListener(new MaterialSearchBar.OnSearchActionListener() {
            @Override
            public void onSearchStateChanged(boolean enabled) {
                // Closing the search bar restores the topic strip, the question list and the white
                // background, and hides the results panel.
                if (!enabled) {//close search mode
                    bottom_sheet.setVisibility(View.VISIBLE);
                    content.setVisibility(View.VISIBLE);
                    search_result_rl.setVisibility(View.GONE);
                    main_container.setBackground(getContext().getResources().getDrawable(R.drawable.box_solid_white_top_corner));
                }
            }

            @Override
            public void onSearchConfirmed(CharSequence text) {
                // An empty confirmation is ignored, so the current layout stays as it is.
                if (text.length() > 0) {
                    // Announces on the default bus that search mode has started; btn_back posts
                    // false when search mode ends.
                    EventBus.getDefault().post(new FaqsBusBackBtn(true));
                    inSearchMode = true;
                    bottom_sheet.setVisibility(View.GONE);
                    content.setVisibility(View.GONE);
                    search_result_rl.setVisibility(View.VISIBLE);
                    hideKeyboardFrom(Objects.requireNonNull(getContext()), Objects.requireNonNull(getView()).getRootView());

                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
                    search_result_rv.setLayoutManager(linearLayoutManager);
                    // The list returned is the shared datamodels_detail_search, so the new adapter
                    // shows exactly what filter just built.
                    List<datamodelFaqsDetail> filtered = filter(String.valueOf(text));
                    search_result_rv.setAdapter(new adapterFaqsDetail(getContext(), filtered));

                    // The gray background is only set when there are results; with none, the
                    // no-result panel shows over the existing background.
                    if (filtered.size() > 0) {
                        search_result_rv.setVisibility(View.VISIBLE);
                        no_result_rl.setVisibility(View.GONE);
                        main_container.setBackground(getContext().getResources().getDrawable(R.drawable.box_solid_graya1_top_corner));
                    } else {
                        no_result_rl.setVisibility(View.VISIBLE);
                        search_result_rv.setVisibility(View.GONE);
                    }
                }

            }

            @Override
            public void onButtonClicked(int buttonCode) {
            }
        });//end search event handling


        //quiz category click handling
        int counter = 0;
        // Only topics whose main section is 1 are counted, and the first four fill tiles 1 to 4 in
        // list order. For example, main-section values [0,1,1,0,1] fill tiles 1, 2 and 3 from
        // indexes 1, 2 and 4, and tile 4 keeps its layout text. Any fifth or later match is
        // ignored.
        for (int i = 0; i < datamodels.size(); i++) {
            if (datamodels.get(i).getMain_section() == 1) {
                if (counter == 0) {
                    cat1_title.setText(datamodels.get(i).getTopic());
                    cat1_num.setText(datamodels.get(i).getQuiz_num() + " پرسش و پاسخ");
                } else if (counter == 1) {
                    cat2_title.setText(datamodels.get(i).getTopic());
                    cat2_num.setText(datamodels.get(i).getQuiz_num()  + " پرسش و پاسخ");
                } else if (counter == 2) {
                    cat3_title.setText(datamodels.get(i).getTopic());
                    cat3_num.setText(datamodels.get(i).getQuiz_num()  + " پرسش و پاسخ");
                } else if (counter == 3) {
                    cat4_title.setText(datamodels.get(i).getTopic());
                    cat4_num.setText(datamodels.get(i).getQuiz_num() + " پرسش و پاسخ");
                }
                counter++;
            }
        }//end  for

        // Each tile passes its displayed title to filter_main_section. The search therefore
        // matches on topic text that is the same as what was written into the tile above.
        quiz_cat1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filter_main_section(cat1_title.getText().toString());
            }
        });
        quiz_cat2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filter_main_section(cat2_title.getText().toString());
            }
        });
        quiz_cat3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filter_main_section(cat3_title.getText().toString());
            }
        });
        quiz_cat4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filter_main_section(cat4_title.getText().toString());
            }
        }); //end category handling


        //support click handling
        support.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Supporters supporters_frag = new Supporters();
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // The support screen is added on top rather than replacing this one, and it goes
                // on the back stack so Back pops it and returns here. commitAllowingStateLoss lets
                // the commit go through even after the activity state has been saved.
                fragmentTransaction.add(R.id.mainact_container, supporters_frag, "home_fragment");
                fragmentTransaction.addToBackStack("Supporters");
                fragmentTransaction.commitAllowingStateLoss();
            }
        });

        //back button click
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In search mode, Back closes the search bar and restores the main layout in
                // place; otherwise the press goes to the activity.
                if(inSearchMode) {
                    EventBus.getDefault().post(new FaqsBusBackBtn(false));
                    searchBar.closeSearch();
                    bottom_sheet.setVisibility(View.VISIBLE);
                    content.setVisibility(View.VISIBLE);
                    search_result_rl.setVisibility(View.GONE);
                    main_container.setBackground(getContext().getResources().getDrawable(R.drawable.box_solid_white_top_corner));
                    inSearchMode=false;
                }
                else {
                    Objects.requireNonNull(getActivity()).onBackPressed();
                }
            }
        });

        //profile picture loading
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
        String url_pic;
        String user_prof_pic = sp.getString("prof_pic", "profile_placeholder_img.jpg");
        // A stored name of five characters or fewer falls back to the placeholder image. When no
        // preference is stored, the default value is already the placeholder name, which is longer
        // than five characters and takes the first branch.
        if (user_prof_pic.length() > 5)
            url_pic = "https://files.example/app/api/v3/assets/prof_pic/" + sp.getString("prof_pic", "profile_placeholder_img.jpg");
        else
            url_pic = "https://files.example/app/api/v3/assets/prof_pic/profile_placeholder_img.jpg";

        Glide.with(Objects.requireNonNull(getContext())).load(url_pic).into(profile_img);

        //messages number settings
        int msg_num = sp.getInt("msg_num", 0);
        // The badge is shown only for a positive unread count; INVISIBLE keeps its layout space
        // when hidden.
        if (msg_num > 0)
            notif_base.setVisibility(View.VISIBLE);
        else
            notif_base.setVisibility(View.INVISIBLE);

        //chat list click handling
        chat_us_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Supporters supporters_frag = new Supporters();
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.add(R.id.mainact_container, supporters_frag, "home_fragment");
                fragmentTransaction.addToBackStack("Supporters");
                fragmentTransaction.commitAllowingStateLoss();
            }
        });
        chat_us_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Supporters supporters_frag = new Supporters();
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.add(R.id.mainact_container, supporters_frag, "home_fragment");
                fragmentTransaction.addToBackStack("Supporters");
                fragmentTransaction.commitAllowingStateLoss();
            }
        });

        //return
        return view;
    }//end onCreateView


    // Looks up every view from the inflated layout, so it must run after view is assigned in
    // onCreateView.
    private void init() {
        faqs_topic = view.findViewById(R.id.faqs_topic);
        rv = view.findViewById(R.id.card_recycler_view);
        advancedNestedScrollView = view.findViewById(R.id.nested_scroll_view);
        bottom_sheet = view.findViewById(R.id.bottom_sheet);

        searchBar = view.findViewById(R.id.searchBar);
        content = view.findViewById(R.id.content);
        search_result_rl = view.findViewById(R.id.search_result_rl);
        search_result_rv = view.findViewById(R.id.search_result_rv);
        no_result_rl = view.findViewById(R.id.no_result_rl);
        main_container = view.findViewById(R.id.main_container);
        support = view.findViewById(R.id.support);
        btn_back = view.findViewById(R.id.btn_back);
        profile_img = view.findViewById(R.id.profile_img);
        chat_us_img = view.findViewById(R.id.chat_us_img);
        chat_us_txt = view.findViewById(R.id.chat_us_txt);
        notif_base = view.findViewById(R.id.notif_base);

        quiz_cat1 = view.findViewById(R.id.quiz_cat1);
        quiz_cat2 = view.findViewById(R.id.quiz_cat2);
        quiz_cat3 = view.findViewById(R.id.quiz_cat3);
        quiz_cat4 = view.findViewById(R.id.quiz_cat4);

        //categories
        cat1_title = view.findViewById(R.id.cat1_title);
        cat1_num = view.findViewById(R.id.cat1_num);

        cat2_title = view.findViewById(R.id.cat2_title);
        cat2_num = view.findViewById(R.id.cat2_num);

        cat3_title = view.findViewById(R.id.cat3_title);
        cat3_num = view.findViewById(R.id.cat3_num);

        cat4_title = view.findViewById(R.id.cat4_title);
        cat4_num = view.findViewById(R.id.cat4_num);


        //volley_req
        requestQueue = Volley.newRequestQueue(Objects.requireNonNull(getContext()));
    }

    // Reads topics and details from the local databases and binds their adapters. If a table does
    // not exist, its list stays the empty ArrayList from the field and its RecyclerView gets no
    // adapter.
    private void faqs_api() {

        //topic database
        database_faqs_topic topic_db = new database_faqs_topic(getContext());
        if (topic_db.exists_post_tbl()) {
            datamodels = topic_db.listposts();


            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            faqs_topic.setLayoutManager(linearLayoutManager);
            adapterFaqsTopic adapterFaqsTopic = new adapterFaqsTopic(getContext(), datamodels);
            faqs_topic.setAdapter(adapterFaqsTopic);
        }

        //detail database
        database_faqs_detail detail_db = new database_faqs_detail(getContext());
        if (detail_db.exists_post_tbl()) {
            datamodels_detail = detail_db.listposts();


            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
            rv.setLayoutManager(linearLayoutManager);
            adapterFaqsDetail adapterFaqsDetail = new adapterFaqsDetail(getContext(), datamodels_detail);
            rv.setAdapter(adapterFaqsDetail);


            // Turns off the overscroll glow on the outer scroll view.
            advancedNestedScrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            advancedNestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
                @Override
                public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    // When the outer scroll view returns to the top after being scrolled, the
                    // inner list is reset to its first item so both show the start together.
                    if (scrollY == 0 && oldScrollY > 0) {
                        rv.scrollToPosition(0);
                    }
                }
            });

        }//end if

    }//end function


    // Case-insensitive substring match on topic name, description and title; an entry is added
    // once even if several fields match. Empty text returns every detail. For example, "fee"
    // matches an entry titled "Transfer Fees". Lowercasing uses the default locale.
    public List<datamodelFaqsDetail> filter(String text) {
        datamodels_detail_search.clear();
        if (text.isEmpty()) {
            datamodels_detail_search.addAll(datamodels_detail);
        } else {
            text = text.toLowerCase();
            for (datamodelFaqsDetail item : datamodels_detail) {
                if (item.getTopic_name().toLowerCase().contains(text) || item.getDescription().toLowerCase().contains(text) || item.getTitle().toLowerCase().contains(text)) {
                    datamodels_detail_search.add(item);
                }
            }
        }
        return datamodels_detail_search;
    }//end filter

    // Enters the same results layout as a confirmed search, but matches only the topic name, as a
    // case-insensitive substring. The keyboard is hidden because a tile can be tapped while the
    // search field has focus.
    public void filter_main_section(String text) {

        EventBus.getDefault().post(new FaqsBusBackBtn(true));
        inSearchMode=true;
        bottom_sheet.setVisibility(View.GONE);
        content.setVisibility(View.GONE);
        search_result_rl.setVisibility(View.VISIBLE);
        hideKeyboardFrom(Objects.requireNonNull(getContext()), Objects.requireNonNull(getView()).getRootView());

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        search_result_rv.setLayoutManager(linearLayoutManager);

        datamodels_detail_search.clear();
        if (text.isEmpty()) {
            datamodels_detail_search.addAll(datamodels_detail);
        } else {
            text = text.toLowerCase();
            for (datamodelFaqsDetail item : datamodels_detail) {
                if (item.getTopic_name().toLowerCase().contains(text)) {
                    datamodels_detail_search.add(item);
                }
            }
        }

        // A fresh adapter is built on the shared list, so any earlier results adapter no longer
        // refers to what is shown.
        search_result_rv.setAdapter(new adapterFaqsDetail(getContext(), datamodels_detail_search));
        if (datamodels_detail_search.size() > 0) {
            search_result_rv.setVisibility(View.VISIBLE);
            no_result_rl.setVisibility(View.GONE);
            main_container.setBackground(getContext().getResources().getDrawable(R.drawable.box_solid_graya1_top_corner));
        } else {
            no_result_rl.setVisibility(View.VISIBLE);
            search_result_rv.setVisibility(View.GONE);
        }
    }//end filter


    // Hides the soft keyboard using the window token of the given view; any view in the window
    // works, which is why callers pass the root view.
    public static void hideKeyboardFrom(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }//end function



    // Receives the topic posted when a strip item is clicked and rebuilds only the main question
    // list. The fixed literal selects every detail; any other topic needs an exact, case-sensitive
    // match on the topic name, unlike the substring matching used by the search.
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FaqsBus event) {

        datamodels_detail_part.clear();
        if (event.topic.equals("همه"))
            datamodels_detail_part.addAll(datamodels_detail);
        else {
            for (int i = 0; i < datamodels_detail.size(); i++) {
                if (datamodels_detail.get(i).getTopic_name().equals(event.topic))
                    datamodels_detail_part.add(datamodels_detail.get(i));
            }
        }

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        rv.setLayoutManager(linearLayoutManager);
        adapterFaqsDetail adapterFaqsDetail = new adapterFaqsDetail(getContext(), datamodels_detail_part);
        rv.setAdapter(adapterFaqsDetail);
    }


    // Restores the main layout and clears inSearchMode. Unlike btn_back, it neither closes the
    // search bar nor posts FaqsBusBackBtn.
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FaqsBackPressedBus event) {


            bottom_sheet.setVisibility(View.VISIBLE);
            content.setVisibility(View.VISIBLE);
            search_result_rl.setVisibility(View.GONE);
            main_container.setBackground(getContext().getResources().getDrawable(R.drawable.box_solid_white_top_corner));
            inSearchMode=false;
    }

    // Registration happens only while the fragment is started, so FaqsBus and FaqsBackPressedBus
    // events posted while it is stopped are not delivered here.
    @Override
    public void onStart() {

        super.onStart();

        // "register" EventBus
        EventBus.getDefault().register(this);
    }


    @Override
    public void onStop() {

        // Unregisters before super.onStop, balancing the register call in onStart.
        EventBus.getDefault().unregister(this);

        super.onStop();


        //cancel queues
        if (requestQueue != null)
            requestQueue.cancelAll(TAG);
    }


    // Stops the request queue that init created for this view.
    @Override
    public void onDestroyView() {

        super.onDestroyView();

        //stop the queue init() made for this view
        if (requestQueue != null)
            requestQueue.stop();
    }




}//end class
