/*
 * Runs the home screen. A one-minute countdown ring asks for price refreshes over EventBus, and a
 * two-page tab pager hosts the price lists. A profile image opens either messages or a support
 * screen, and a share button saves the window as a JPEG and sends it with a text. init must run
 * before startTimer and taboflayout, because both use the views and animators it looks up.
 * EventBus subscriptions are held from onStart to onStop, and the network receiver from
 * onCreateView to onDestroyView. network_state is set only by OnlineOffline events, and the ring
 * and the timer read it to decide which refresh event to post.
 */
package com.MiroVan.xe_app.home;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;

import com.MiroVan.xe_app.R;
import com.MiroVan.xe_app.eventbus.MessageEvent;
import com.MiroVan.xe_app.eventbus.MessageEventOffline;
import com.MiroVan.xe_app.eventbus.MessagesInHomeIsShowBus;
import com.MiroVan.xe_app.eventbus.MessagesNumInHome;
import com.MiroVan.xe_app.eventbus.OnlineOffline;
import com.MiroVan.xe_app.eventbus.RefreshHome;
import com.MiroVan.xe_app.eventbus.ShareScreenHavaleBus;
import com.MiroVan.xe_app.eventbus.TapTargetViewHomeBus;
import com.MiroVan.xe_app.home.digi.DigiFragment;
import com.MiroVan.xe_app.home.havale.HavaleFragment;
import com.MiroVan.xe_app.home.help.AzmoonStates;
import com.MiroVan.xe_app.home.messages.MessagesFragment;
import com.MiroVan.xe_app.home.utilities.FCViewPager;
import com.MiroVan.xe_app.home.utilities.NetworkChangeReceiver;
import com.MiroVan.xe_app.home.utilities.PersianCalendar;
import com.MiroVan.xe_app.remote_config.database_remote;
import com.MiroVan.xe_app.settings.support.Supporters;
import com.bumptech.glide.Glide;
import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetSequence;
import com.github.curioustechizen.ago.RelativeTimeTextView;
import com.github.siyamed.shapeimageview.RoundedImageView;
import com.google.android.material.tabs.TabLayout;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.nex3z.notificationbadge.NotificationBadge;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

@SuppressWarnings("deprecation")
public class Home extends Fragment {

    /**
     * Static, so it is shared by every instance of the class. Each init call overwrites it with
     * the most recently inflated ring, and timer ticks and network handlers draw on whichever ring
     * was assigned last.
     */
    private static CircularProgressBar circularProgressBar;
    /**
     * The current countdown, null until the first startTimer. startTimer cancels it before
     * replacing it, so only one timer is referenced at a time.
     */
    private CountDownTimer cTimer = null;
    private RelativeTimeTextView timestamp;
    /**
     * Default preferences, from which startTimer reads "last_update" as epoch milliseconds, with 0
     * if it was never stored.
     */
    private SharedPreferences last_update_time_pref;
    private RoundedImageView profile_img;
    private RelativeLayout rl_profile, time_box;

    private View view;
    private String email_st;
    private TextView last_update_time, date;
    private ImageView share_screenshot, logo;
    private TextView tv_check_connection;
    private NotificationBadge badge;
    private static final int RequestPermissionCode = 1;
    /**
     * Request code sent with the storage permission request in checkPermission.
     */
    private final int WriteExternalRequestCode = 220;
    private BroadcastReceiver mNetworkReceiver;

    /**
     * Starts true and flips only on OnlineOffline events. It chooses between MessageEvent and
     * MessageEventOffline when the countdown ends, and it gates the refresh posted on a ring tap.
     */
    private boolean network_state = true;
    /**
     * Unread counts as decimal strings, copied from the last MessagesNumInHome event and passed to
     * MessagesFragment. They stay "0" if no event has arrived.
     */
    private String message_num = "0", chat_msg_num = "0";

    /**
     * Loaded once in init and shared by both animated buttons; each click re-points the sets with
     * setTarget at the view just pressed.
     */
    private AnimatorSet reduce_size, regain_size;

    /**
     * Private preferences file whose "isFinished_home" flag records that the home walkthrough was
     * completed.
     */
    SharedPreferences taptargetview;
    TapTargetSequence taptargetsequence;


    public Home() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The email is read once per creation; onCreateView uses its length to decide whether the
        // profile area becomes visible.
        SharedPreferences setting = PreferenceManager.getDefaultSharedPreferences(getContext());
        email_st = setting.getString("email", "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_home, container, false);
        // Must come first: startTimer, taboflayout and the listeners below all use fields that
        // init assigns.
        init();
        startTimer();
        taboflayout();

        // A fresh receiver is made for each view and registered on the host activity, so the
        // unregister in onDestroyView always targets the instance made here.
        mNetworkReceiver = new NetworkChangeReceiver();
        registerNetworkBroadcastForNougat();

        // A tap shrinks the ring, restores its size 200 ms later and restarts the minute from
        // full, which rereads last_update.
        circularProgressBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reduce_size.setTarget(circularProgressBar);
                reduce_size.start();

                // new Handler() binds to the calling thread's looper, which is the main thread
                // inside a click callback, so the restore animation runs on the UI thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        regain_size.setTarget(circularProgressBar);
                        regain_size.start();
                    }
                }, 200);

                cancelTimer();
                startTimer();


                // Offline taps only restart the ring. Unlike onFinish, no MessageEventOffline is
                // posted here.
                if (network_state) {
                    EventBus.getDefault().post(new MessageEvent(""));
                }
            }
        });


        share_screenshot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing starts only if the permission is already held. Otherwise checkPermission
                // starts the request and the user must tap again after granting. The press
                // animation plays in both cases.
                if (checkPermission(getContext())) {
                    shareScreen();
                }
                reduce_size.setTarget(share_screenshot);
                reduce_size.start();

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        regain_size.setTarget(share_screenshot);
                        regain_size.start();
                    }
                }, 200);
            }
        });

        // Final so the profile click listener below can read user_id from it when tapped.
        final SharedPreferences setting = PreferenceManager.getDefaultSharedPreferences(getContext());

        String profile_img_name = setting.getString("prof_pic", "profile_placeholder_img.jpg");
        // Names of 5 characters or fewer, including an empty string, fall back to the placeholder.
        // For example, "a.jpg" (5) is replaced while "ab.jpg" (6) is kept.
        if (profile_img_name.length() <= 5) {
            profile_img_name = "profile_placeholder_img.jpg";
        }
        // The stored image name is appended to a fixed server asset path, and Glide loads the
        // result into the rounded image.
        String prof_pic_url = "https://app-server.example/app/api/v3/assets/prof_pic/"
                + profile_img_name;
        Glide.with(Objects.requireNonNull(getContext())).load(prof_pic_url).into(profile_img);

        profile_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The countdown stops while the next screen opens; it restarts on the next
                // onResume, ring tap or RefreshHome event.
                cancelTimer();
                EventBus.getDefault().post(new MessagesInHomeIsShowBus(true));
                String user_id = setting.getString("user_id", "-1");
                assert user_id != null;
                // A missing "user_id" reads as the default "-1", which sends the user to
                // Supporters. Supporters is added on top of this fragment, while users with an id
                // get MessagesFragment, which replaces it. Both transactions go on the back stack.
                if (user_id.equals("-1")) {
                    Fragment fragment = new Supporters();
                    FragmentManager manager = getFragmentManager();
                    assert manager != null;
                    FragmentTransaction transaction = manager.beginTransaction();

                    transaction.add(R.id.mainact_container, fragment, "home_fragment");
                    transaction.addToBackStack("Supporters");
                    // commitAllowingStateLoss lets the transaction go through even after the
                    // activity has saved its state, at the cost of it not being restored with that
                    // state.
                    transaction.commitAllowingStateLoss();
                } else {
                    // The counts come from the last MessagesNumInHome event, or the initial "0",
                    // so MessagesFragment sees what the badge showed.
                    Bundle bdl = new Bundle();
                    bdl.putString("unread_message", message_num);
                    bdl.putString("unread_chat_msg", chat_msg_num);
                    MessagesFragment fragment = new MessagesFragment();
                    fragment.setArguments(bdl);
                    FragmentManager manager = getFragmentManager();
                    assert manager != null;
                    FragmentTransaction transaction = manager.beginTransaction();

                    transaction.replace(R.id.mainact_container, fragment, "MessagesFragment");
                    transaction.addToBackStack("CodesFrag");
                    transaction.commitAllowingStateLoss();
                }

            }
        });

        // The badge is looked up here rather than in init. The MessagesNumInHome handler that
        // updates it can only run after onStart registers the subscriber, which follows this
        // method.
        badge = view.findViewById(R.id.badge);
        // The profile area is shown only for a stored email longer than 5 characters; otherwise it
        // keeps the layout's visibility.
        if (email_st.length() > 5) {
            rl_profile.setVisibility(View.VISIBLE);
        }
        return view;
    }


    private void init() {
        circularProgressBar = view.findViewById(R.id.circularProgressBar);
        profile_img = view.findViewById(R.id.profile_img);
        last_update_time = view.findViewById(R.id.last_update_time);
        timestamp = view.findViewById(R.id.timestamp);
        share_screenshot = view.findViewById(R.id.share_screenshot);
        tv_check_connection = view.findViewById(R.id.tv_check_connection);
        logo = view.findViewById(R.id.logo);
        rl_profile = view.findViewById(R.id.rl_profile);
        time_box = view.findViewById(R.id.time_box);
        // The casts assume both animator resources have a set as their root element.
        reduce_size = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.reduce_size);
        regain_size = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.regain_size);
        last_update_time_pref = PreferenceManager.getDefaultSharedPreferences(getContext());
        date = view.findViewById(R.id.date);
    }

    /**
     * Runs the four-step walkthrough at most until it is once finished, then opens the
     * AzmoonStates dialog. It is triggered only by TapTargetViewHomeBus.
     */
    private void tooltips() {
        final SharedPreferences.Editor taptarget_editor = Objects.requireNonNull(getContext())
                .getSharedPreferences("SEQUENCE_TAP_TARGET", Context.MODE_PRIVATE).edit();
        taptargetview = Objects.requireNonNull(getContext())
                .getSharedPreferences("SEQUENCE_TAP_TARGET", Context.MODE_PRIVATE);

        // The flag is written only in onSequenceFinish, so a sequence that never finishes is
        // offered again on the next trigger event.
        if (!taptargetview.getBoolean("isFinished_home", false)) {
            Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/IRANSans.ttf");
            // Casting the context to Activity works because a fragment's context is its host
            // activity.
            taptargetsequence = new TapTargetSequence((Activity) getContext())
                    .targets(
                            TapTarget.forView(view.findViewById(R.id.circle),
                                    "تایمر به روزرسانی",
                                    "هر یک دقیقه به صورت خودکار قیمت ها بررسی می شود و در صورت وجود به روزرسانی قیمت، اعمال می شود.")
                                    .transparentTarget(true)
                                    .titleTypeface(tf)
                                    .descriptionTypeface(tf)
                                    .outerCircleColor(R.color.blue_f)
                                    .cancelable(false)
                                    .titleTextSize(14)
                                    .descriptionTextSize(12),
                            TapTarget.forView(view.findViewById(R.id.profile_img),
                                    "پیام ها",
                                    "لیست پیام هایی که از طرف مدیریت و پشتیبانی آبی ارز برایتان ارسال می شود، در این قسمت قابل مشاهده است")
                                    .transparentTarget(true)
                                    .titleTypeface(tf)
                                    .descriptionTypeface(tf)
                                    .outerCircleColor(R.color.blue_f)
                                    .cancelable(false)
                                    .titleTextSize(14)
                                    .descriptionTextSize(12),
                            TapTarget.forView(view.findViewById(R.id.share_screenshot),
                                    "اشتراک گذاری",
                                    "لیست قیمت ارزهای حواله یا دیجیتال را می توانید با دوستان و مخاطب های خودتان از طریق شبکه های اجتماعی به اشتراک بگذارید.")
                                    .transparentTarget(true)
                                    .titleTypeface(tf)
                                    .descriptionTypeface(tf)
                                    .outerCircleColor(R.color.blue_f)
                                    .cancelable(false)
                                    .titleTextSize(14)
                                    .descriptionTextSize(12),
                            TapTarget.forView(view.findViewById(R.id.last_update_time),
                                    "آخرین زمان به روز رسانی",
                                    "آخرین باری که قیمت ارزها به روز شده است")
                                    .transparentTarget(true)
                                    .titleTypeface(tf)
                                    .descriptionTypeface(tf)
                                    .outerCircleColor(R.color.blue_f)
                                    .cancelable(false)
                                    .titleTextSize(14)
                                    .descriptionTextSize(12)
                    )
                    .listener(new TapTargetSequence.Listener() {
                        @Override
                        public void onSequenceFinish() {
                            taptarget_editor.putBoolean("isFinished_home", true);
                            // apply writes the flag asynchronously, but the in-memory preferences
                            // see it at once, so a trigger arriving right after finishing skips
                            // the sequence.
                            taptarget_editor.apply();

                            // After the last step, the AzmoonStates dialog is shown with argument
                            // "1" under tag "dialog". executePendingTransactions makes it appear
                            // immediately rather than on a later frame.
                            FragmentManager fragmentManager =
                                    Home.this.getFragmentManager();
                            FragmentTransaction ft = fragmentManager.beginTransaction();
                            AzmoonStates azmoonStates =
                                    AzmoonStates.newInstance("1");
                            azmoonStates.show(ft, "dialog");
                            Home.this.getFragmentManager().executePendingTransactions();
                        }

                        @Override
                        public void onSequenceStep(TapTarget tapTarget, boolean b) {

                        }

                        @Override
                        public void onSequenceCanceled(TapTarget tapTarget) {
                        }
                    });
            taptargetsequence.start();
        }
    }

    /**
     * Does nothing while detached, when getContext is null. It shows the last update as relative
     * and absolute time, marks the box stale when the update is more than 5 minutes (300000 ms)
     * away from now, then starts a fresh one-minute countdown.
     */
    private void startTimer() {
        if (getContext() != null) {
            cancelTimer();
            long last_update = last_update_time_pref.getLong("last_update", 0);
            timestamp.setReferenceTime(last_update);
            date.setText(getTimeStamp(last_update));
            long updated = new Date().getTime() - last_update;
            // Math.abs also treats a timestamp more than 5 minutes in the future as stale. A
            // never-stored value of 0 gives a huge difference, so the date is shown on the orange
            // box.
            if (Math.abs(updated) > 5 * 60 * 1000) {
                date.setVisibility(View.VISIBLE);
                time_box.setBackground(getResources().getDrawable(R.drawable.box_solid_orange_bot_cor));
            } else {
                date.setVisibility(View.GONE);
                time_box.setBackground(getResources().getDrawable(R.drawable.box_solid_blue_f_20));
            }

            // Counts down 60000 ms with 1000 ms ticks. Each tick maps the remaining time to a
            // percentage of about 100: 60000 × 0.0016667 ≈ 100, 30000 gives 50, and 1000 gives
            // about 1.7.
            cTimer = new CountDownTimer(DateUtils.MINUTE_IN_MILLIS, DateUtils.SECOND_IN_MILLIS) {
                public void onTick(long millisUntilFinished) {
                    circularProgressBar.setProgress((float) (millisUntilFinished * 0.0016667));
                }

                // The countdown restarts before the event is posted, so the ring keeps cycling
                // every minute until cancelTimer. The posted event is online or offline according
                // to network_state.
                public void onFinish() {
                    startTimer();
                    if (network_state) {
                        EventBus.getDefault().post(new MessageEvent(""));
                    } else {
                        EventBus.getDefault().post(new MessageEventOffline(""));
                    }
                }
            };
            cTimer.start();
        }
    }

    /**
     * Stops the countdown without clearing cTimer, and can be called when no timer is running.
     */
    private void cancelTimer() {
        if (cTimer != null) {
            cTimer.cancel();
        }
    }

    /**
     * Builds the two-page pager with custom tab views. The selected title is coloured blue_a and
     * the others gray_c.
     */
    private void taboflayout() {
        FCViewPager pager = view.findViewById(R.id.view_pager_profile);
        final TabLayout tabLayout = view.findViewById(R.id.tab_layout);

        // The child fragment manager ties the two pages' fragments to this fragment rather than to
        // the activity.
        pager.setAdapter(new SectionPagerAdapter(getChildFragmentManager()));
        tabLayout.setupWithViewPager(pager);
        // A null ripple colour removes the press ripple from the tabs.
        tabLayout.setTabRippleColor(null);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // getCustomView relies on both tabs having received their custom views below,
                // which happens before any user selection can fire this listener.
                TextView tab_title = tab.getCustomView().findViewById(R.id.tab_title);
                tab_title.setTextColor(getResources().getColor(R.color.blue_a));
                tab_title.getText().equals("حواله ارزی");
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                TextView tab_title = tab.getCustomView().findViewById(R.id.tab_title);
                tab_title.setTextColor(getResources().getColor(R.color.gray_c));
                tab_title.getText().equals("ارز دیجیتال");
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // tab_havale
        TabLayout.Tab havale_tab = tabLayout.getTabAt(0);
        // getTabAt(0) and getTabAt(1) exist only because setupWithViewPager created one tab per
        // adapter page, and getCount returns 2.
        havale_tab.setCustomView(buildCustomTabButton("حواله ارزی", 0));

        // tab_digi
        TabLayout.Tab digi_tab = tabLayout.getTabAt(1);
        digi_tab.setCustomView(buildCustomTabButton("ارز دیجیتال", 1));
        // The first tab starts selected without the listener firing, so its title colour is set
        // here by hand.
        TextView havale_tab_title = havale_tab.getCustomView().findViewById(R.id.tab_title);
        havale_tab_title.setTextColor(getResources().getColor(R.color.blue_a));
    }

    /**
     * Static, so it holds no reference to Home. FragmentPagerAdapter calls getItem only when a
     * page's fragment is not already held in the child manager.
     */
    private static class SectionPagerAdapter extends FragmentPagerAdapter {
        private static final int PAGE_COUNT = 2;

        SectionPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            switch (position) {
                case 0:
                    fragment = new HavaleFragment();
                    break;
                case 1:
                    fragment = new DigiFragment();
                    break;
                default:
                    // Any position outside 0 and 1 falls back to HavaleFragment; with a count of 2
                    // the pager asks only for 0 and 1.
                    fragment = new HavaleFragment();
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return PAGE_COUNT;
        }
    }

    private View buildCustomTabButton(String title, int id) {
        // With a null parent, the root's layout attributes from the XML are not applied; TabLayout
        // sets its own parameters when it adds the view. The id argument is not read.
        View v = LayoutInflater.from(getContext()).inflate(R.layout.view_tab_button, null);
        TextView tab_title = v.findViewById(R.id.tab_title);
        tab_title.setText(title);
        return v;
    }

    /**
     * Captures the whole window through the root view's drawing cache. It writes a quality-100
     * JPEG named "scrnshot" plus the current epoch milliseconds to the external storage root, then
     * offers it with a text through a chooser.
     */
    private void shareScreen() {
        View v = view.findViewById(R.id.view_pager_profile).getRootView();
        v.setDrawingCacheEnabled(true);
        File imgFile = new File(Environment.getExternalStorageDirectory() + "/scrnshot" + new Date().getTime() + ".JPEG");
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(
                    imgFile);
            v.getDrawingCache().compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            fileOutputStream.flush();
            // sync forces the bytes to storage before another app opens the file through the
            // content URI.
            fileOutputStream.getFD().sync();
            fileOutputStream.close();
        } catch (IOException e) {
            Log.e("GREC", e.getMessage(), e);
            // A missing or partial file is not shared.
            Toast.makeText(getContext(), "خطایی رخ داد، دوباره تلاش کنید.", Toast.LENGTH_SHORT).show();
            v.destroyDrawingCache();
            return;
        }
        String share_msg;
        database_remote database_remote = new database_remote(getContext());
        // Uses the remote "share_all_curr_price" entry when the posts table exists, otherwise a
        // built-in text.
        if (database_remote.exists_post_tbl()) {
            share_msg = database_remote.listposts_single("share_all_curr_price").getValue();
        } else {
            share_msg = "برای اینکه از قیمت لحظه ای ارزهای حواله با خبر بشی، اپلیکیشن آبی ارز رو تو دو تا نسخه Anroid و iOS از لینک های زیر دانلود کن:\n" +
                    "\n" +
                    "android:\n" +
                    "https://b2n.ir/737902\n" +
                    "\n" +
                    "iOS:\n" +
                    "https://b2n.ir/002845";
        }
        // The authority must match a FileProvider declared for the app whose paths include this
        // file; otherwise getUriForFile throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(Objects.requireNonNull(getContext()), "com.MiroVan.xe_app.provider", imgFile);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_SUBJECT, "آبی ارز");
        intent.putExtra(Intent.EXTRA_TEXT, share_msg);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        startActivity(Intent.createChooser(intent, "اشتراک گذاری توسط"));

        // The cache is released only after the chooser launches; by then the image is already
        // saved in the file.
        v.destroyDrawingCache();
    }

    /**
     * Below API 23, permissions are granted at install, so this returns true. Otherwise it returns
     * true only when already granted. In the other case it starts a request and returns false at
     * once, since the user's answer arrives asynchronously.
     */
    private boolean checkPermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int result = ContextCompat.checkSelfPermission(context, WRITE_EXTERNAL_STORAGE);
            if (result == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                // The rationale is true after an earlier denial that did not block further
                // prompts. The dialog then explains the need, and only its positive button sends
                // the request.
                if (ActivityCompat.shouldShowRequestPermissionRationale(Objects.requireNonNull(getActivity()), WRITE_EXTERNAL_STORAGE)) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(context);
                    alert.setCancelable(true);
                    alert.setTitle("مجوز اشتراک گذاری");
                    alert.setMessage("برای اشتراک گذاری تصویر قیمت ارزها نیاز به مجوز حافظه است.");
                    alert.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(Objects.requireNonNull(getActivity()), new String[]{WRITE_EXTERNAL_STORAGE}, WriteExternalRequestCode);
                        }
                    });
                    AlertDialog alertDialog = alert.create();
                    alertDialog.show();
                } else {
                    ActivityCompat.requestPermissions(getActivity(), new String[]{WRITE_EXTERNAL_STORAGE}, WriteExternalRequestCode);
                }
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * Shares on request from another component; no permission check runs on this path.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ShareScreenHavaleBus shareScreenHavaleBus) {
        shareScreen();
    }

    /**
     * Restarts the countdown, which rereads last_update, and reveals the relative timestamp under
     * its label.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RefreshHome refreshHome) {
        cancelTimer();
        startTimer();
        last_update_time.setText("به روزرسانی:");
        timestamp.setVisibility(View.VISIBLE);
    }

    /**
     * Undoes onStart's registration, so events are delivered only between onStart and onStop.
     */
    @Override
    public void onStop() {
        cancelTimer();
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    /**
     * Together with onResume, keeps the countdown running only while the fragment is resumed.
     */
    @Override
    public void onPause() {
        cancelTimer();
        super.onPause();
    }

    /**
     * Restarts the countdown and posts an online refresh on every resume, whatever network_state
     * holds.
     */
    @Override
    public void onResume() {
        cancelTimer();
        startTimer();
        EventBus.getDefault().post(new MessageEvent(""));
        super.onResume();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessagesNumInHome messagesNumInHome) {
        // parseInt throws NumberFormatException on a non-integer count. The badge shows the sum,
        // for example "2" and "3" give 5, and the fields are updated only after the parse
        // succeeds.
        badge.setNumber(Integer.parseInt(messagesNumInHome.message_num)
                + Integer.parseInt(messagesNumInHome.chat_msg_num));
        message_num = messagesNumInHome.message_num;
        chat_msg_num = messagesNumInHome.chat_msg_num;
    }

    /**
     * Formats the time as 24-hour "HH:mm" followed by the Iranian date that PersianCalendar builds
     * from the Gregorian year, zero-based month and day, all in the device's time zone.
     */
    private static String getTimeStamp(long unix_time) {

        Calendar c = Calendar.getInstance(Locale.getDefault());
        c.setTimeInMillis(unix_time);
        PersianCalendar pc = new PersianCalendar(c.get(Calendar.YEAR),
                c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        String timeStamp = DateFormat.format("HH:mm", c).toString();
        timeStamp += " " + pc.getIranianDate();
        return timeStamp;
    }

    /**
     * Records the state, swaps the logo and recolours the ring. Online posts a refresh at once;
     * offline shows the connection notice for 3000 ms and posts the offline event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(OnlineOffline onlineOffline) {
        if (onlineOffline.state) {
            network_state = true;
            Glide.with(Objects.requireNonNull(getContext())).load(R.drawable.logo_25)
                    .override(200, 200)
                    .fitCenter()
                    .into(logo);
            circularProgressBar.setBackgroundProgressBarColor(Color.parseColor("#b6bbd8"));
            circularProgressBar.setProgressBarColor(Color.parseColor("#1CB0F6"));
            EventBus.getDefault().post(new MessageEvent(""));
        } else {
            network_state = false;
            Glide.with(Objects.requireNonNull(getContext())).load(R.drawable.wifi_not_connect)
                    .override(200, 200)
                    .fitCenter()
                    .into(logo);
            tv_check_connection.setVisibility(View.VISIBLE);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    tv_check_connection.setVisibility(View.GONE);
                }
            }, 3000);
            circularProgressBar.setBackgroundProgressBarColor(Color.rgb(253, 216, 77));
            circularProgressBar.setProgressBarColor(Color.rgb(255, 122, 21));
            EventBus.getDefault().post(new MessageEventOffline(""));
        }
    }

    /**
     * The receiver listens for connectivity broadcasts on the host activity, so it lives as long
     * as this fragment's view and is released in onDestroyView.
     */
    private void registerNetworkBroadcastForNougat() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Objects.requireNonNull(getActivity()).registerReceiver(mNetworkReceiver,
                    new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        } else {
            Objects.requireNonNull(getActivity()).registerReceiver(mNetworkReceiver,
                    new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered. It
     * is caught and printed so that onDestroyView still finishes.
     */
    private void unregisterNetworkChanges() {
        try {
            Objects.requireNonNull(getActivity()).unregisterReceiver(mNetworkReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering happens in onDestroyView, pairing with the registration done in
        // onCreateView.
        unregisterNetworkChanges();
    }

    /**
     * Starts the walkthrough on request; tooltips itself skips it once the completed flag is
     * stored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(TapTargetViewHomeBus tapTargetViewHomeBus) {
        tooltips();
    }
}
