/*
 * Builds a settings screen that links to help pages and to contact channels. onCreateView inflates
 * the layout and calls init to bind views and animators. It then loads the profile picture and the
 * unread-message badge from the default SharedPreferences, and wires the back, FAQ, bot-info and
 * supporters rows to fragment transactions into R.id.mainact_container. Channel targets and row
 * descriptions start from the field defaults and are overwritten by rows of the local
 * remote-config table, after which rows whose value is "-1" are hidden. Each channel row shrinks
 * when tapped and, 200 ms later, grows back and opens its link, app or bottom sheet.
 */
package com.MiroVan.xe_app.settings;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.MiroVan.xe_app.R;
import com.MiroVan.xe_app.remote_config.database_remote;
import com.MiroVan.xe_app.remote_config.datamodelRemote;
import com.MiroVan.xe_app.settings.faqs.Faqs;
import com.MiroVan.xe_app.settings.showAdvertise.BotShtShowAdvertise;
import com.MiroVan.xe_app.settings.support.Supporters;
import com.MiroVan.xe_app.settings.tlg_bot_info.TelegramBotInfoFrag;
import com.bumptech.glide.Glide;
import com.github.siyamed.shapeimageview.RoundedImageView;

import java.util.List;
import java.util.Objects;

public class ContactUs extends Fragment {

    /**
     * Root of the inflated layout; init looks up every child view through it, so it must be
     * assigned before init runs.
     */
    private View view;
    private RoundedImageView profile_img;
    private RelativeLayout notif_base;
    private RelativeLayout btn_back;
    private RelativeLayout faq_rl;
    private RelativeLayout contact_us_rl;
    private RelativeLayout tlg_bot_rl;
    private TextView title_telegram, desc_telegram;
    private TextView title_whatsapp, desc_whatsapp;
    private TextView title_twitter, desc_twitter;
    private TextView title_instagram, desc_instagram;
    private TextView title_email, desc_email;
    private TextView title_advertise, desc_advertise;
    /**
     * Whole channel rows; setting one to GONE removes it from the layout, so the rows below move
     * up.
     */
    private RelativeLayout rl_telegram, rl_whatsapp, rl_twitter, rl_instagram, rl_email, rl_advertise;
    /**
     * One instance of each animator set is shared by every row. Each tap calls setTarget before
     * start, so the set always animates the row tapped last, and the delayed regain_size call
     * targets that same row again.
     */
    private AnimatorSet reduce_size,regain_size,reduce_size_options,regain_size_options;
    /**
     * Channel targets read by the tap handlers. Each is replaced by the remote-config row with the
     * same name, and the -1 checks after the remote loop hide the matching row.
     */
    private String tlg = "https://t.me/joinchat/EXAMPLE_GROUP_INVITE";
    private String wtsapp = "https://chat.whatsapp.com/EXAMPLE_CHAT_INVITE";
    /**
     * twt and insta hold account names, not links; the Twitter and Instagram handlers append them
     * to a base URL.
     */
    private String twt = "example_twitter_account";
    private String insta = "example_instagram_account";
    private String mail = "contact@app.example";
    private String advertise = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        view = inflater.inflate(R.layout.fragment_contact_us, container, false);
        // Must run before any code below that touches a view field or an animator, all of which
        // are null until init assigns them.
        init();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());

        // The stored name is used only when it is longer than 5 characters: "ab.jpg" (6
        // characters) is used, while "a.jpg" (5) falls back to the placeholder file name, which is
        // also the default when the key is missing.
        String prof_url = "https://api.example/app/api/v3/assets/prof_pic/"
                + (prefs.getString("prof_pic","profile_placeholder_img.jpg").length() > 5 ?
                prefs.getString("prof_pic","profile_placeholder_img.jpg")
                : "profile_placeholder_img.jpg");
        // requireNonNull throws if the fragment is no longer attached to a context when this runs.
        Glide.with(Objects.requireNonNull(getContext())).load(prof_url).into(profile_img);

        // The badge shows when the stored unread count is above zero; a missing key counts as 0.
        if (prefs.getInt("msg_num",0) > 0){
            notif_base.setVisibility(View.VISIBLE);
        }
        else {
            // INVISIBLE, unlike GONE, keeps the badge's space in the layout.
            notif_base.setVisibility(View.INVISIBLE);
        }

        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Objects.requireNonNull(getActivity()).onBackPressed();
            }
        });
        
        faq_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The row shrinks first; the postDelayed runnable grows it back after 200 ms and
                // only then opens the FAQ screen, so the shrink can play before the new fragment
                // covers it.
                reduce_size.setTarget(faq_rl);
                reduce_size.start();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        regain_size.setTarget(faq_rl);
                        regain_size.start();

                        Faqs faqs_frag = new Faqs();
                        FragmentManager fragmentManager = getFragmentManager();
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        // add keeps this fragment's view under the new one, and addToBackStack
                        // lets back press remove the FAQ fragment again.
                        fragmentTransaction.add(R.id.mainact_container, faqs_frag, "home_fragment");
                        fragmentTransaction.addToBackStack("CodesFrag");
                        // commitAllowingStateLoss lets the delayed commit go through even if the
                        // activity has already saved its state by the time the 200 ms delay ends.
                        fragmentTransaction.commitAllowingStateLoss();
                    }
                },200);
            }
        });

        tlg_bot_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reduce_size.setTarget(tlg_bot_rl);
                reduce_size.start();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        regain_size.setTarget(tlg_bot_rl);
                        regain_size.start();
                    }
                },200);

                // Unlike the other rows, this transaction is committed at once, outside the
                // delayed runnable, so the bot-info fragment opens while the row is still
                // animating.
                TelegramBotInfoFrag bot_info_frag = new TelegramBotInfoFrag();
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.add(R.id.mainact_container, bot_info_frag, "telegram_bot");
                fragmentTransaction.addToBackStack("telegram_bot");
                fragmentTransaction.commitAllowingStateLoss();

            }
        });

        contact_us_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reduce_size.setTarget(contact_us_rl);
                reduce_size.start();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        regain_size.setTarget(contact_us_rl);
                        regain_size.start();

                        Supporters support_frag = new Supporters();
                        FragmentManager fragmentManager = getFragmentManager();
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        // replace removes this fragment's view from the container; popping the
                        // back stack entry brings it back.
                        fragmentTransaction.replace(R.id.mainact_container, support_frag, "home_fragment");
                        fragmentTransaction.addToBackStack("CodesFrag");
                        fragmentTransaction.commitAllowingStateLoss();
                    }
                },200);
            }
        });

        // Remote-config values cached on the device; they overwrite the field defaults above.
        database_remote db = new database_remote(getContext());

        // When the post table does not exist, every field default and every layout text stays as
        // it is.
        if (db.exists_post_tbl()){
            List<datamodelRemote> list = db.listposts();
            for (int i = 0; i < list.size(); i++) {
                datamodelRemote posts = list.get(i);

                // Rows are applied in list order, so if two rows share a name the later one wins;
                // names not listed here fall through to default and are ignored.
                switch (posts.getName()) {
                    case "wtsapp":
                        wtsapp = posts.getValue();
                        break;
                    case "tlg":
                        tlg = posts.getValue();
                        break;
                    case "insta":
                        insta = posts.getValue();
                        break;
                    case "twt":
                        twt = posts.getValue();
                        break;
                    case "advertise":
                        advertise = posts.getValue();
                        break;
                    case "mail":
                        mail = posts.getValue();
                        break;
                    // Keys ending in _desc replace a row's description; a _show of "-1" hides the row.
                    case "wtsapp_desc":
                        desc_whatsapp.setText(posts.getValue());
                        break;
                    case "wtsapp_show":
                        // Only the exact string "-1" hides the row; any other value leaves its
                        // visibility unchanged, and nothing here makes a hidden row visible again.
                        if (posts.getValue().equals("-1")) rl_whatsapp.setVisibility(View.GONE);
                        break;
                    case "tlg_desc":
                        desc_telegram.setText(posts.getValue());
                        break;
                    case "tlg_show":
                        if (posts.getValue().equals("-1")) rl_telegram.setVisibility(View.GONE);
                        break;
                    case "insta_desc":
                        desc_instagram.setText(posts.getValue());
                        break;
                    case "insta_show":
                        if (posts.getValue().equals("-1")) rl_instagram.setVisibility(View.GONE);
                        break;
                    case "twt_desc":
                        desc_twitter.setText(posts.getValue());
                        break;
                    case "twt_show":
                        if (posts.getValue().equals("-1")) rl_twitter.setVisibility(View.GONE);
                        break;
                    case "mail_desc":
                        desc_email.setText(posts.getValue());
                        break;
                    case "mail_show":
                        if (posts.getValue().equals("-1")) rl_email.setVisibility(View.GONE);
                        break;
                    case "advertise_desc":
                        desc_advertise.setText(posts.getValue());
                        break;
                    case "advertise_show":
                        if (posts.getValue().equals("-1")) rl_advertise.setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }
            }
        }

        // These checks must come after the remote loop, so that a remote "-1" can hide a row.
        // Email has no such check: only mail_show hides it.
        if (tlg.equals("-1"))
            rl_telegram.setVisibility(View.GONE);

        if (wtsapp.equals("-1"))
            rl_whatsapp.setVisibility(View.GONE);

        if (twt.equals("-1"))
            rl_twitter.setVisibility(View.GONE);

        if (insta.equals("-1"))
            rl_instagram.setVisibility(View.GONE);

        if (advertise.equals("-1"))
            rl_advertise.setVisibility(View.GONE);

        // The channel rows use the _options animator pair instead of the one used by the
        // navigation rows above; each one opens its target 200 ms after the tap.
        rl_telegram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reduce_size_options.setTarget(rl_telegram);
                reduce_size_options.start();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        regain_size_options.setTarget(rl_telegram);
                        regain_size_options.start();

                        // tlg is parsed as it stands, so the stored value must be a complete URI
                        // that some installed app can open.
                        Intent i = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(tlg));
                        startActivity(i);

                    }
                },200);
            }
        });

        rl_whatsapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reduce_size_options.setTarget(rl_whatsapp);
                reduce_size_options.start();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        regain_size_options.setTarget(rl_whatsapp);
                        regain_size_options.start();

                        // The stored value is the whole chat link.
                        Intent i = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(wtsapp));
                        startActivity(i);

                    }
                },200);
            }
        });

        rl_twitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reduce_size_options.setTarget(rl_twitter);
                reduce_size_options.start();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        regain_size_options.setTarget(rl_twitter);
                        regain_size_options.start();

                        Intent intent;
                        try {
                            // Open the Twitter app if it is installed, otherwise fall back to the web profile
                            getActivity().getPackageManager().getPackageInfo("com.twitter.android", 0);
                            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?screen_name=" + twt));
                            // Both branches add FLAG_ACTIVITY_NEW_TASK, so the profile opens in
                            // its own task.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        } catch (Exception e) {
                            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/" + twt));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        // getActivity() is dereferenced without a check, so this runnable expects
                        // the fragment to still be attached when the 200 ms delay ends.
                        getActivity().startActivity(intent);

                    }
                },200);
            }
        });

        rl_instagram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reduce_size_options.setTarget(rl_instagram);
                reduce_size_options.start();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        regain_size_options.setTarget(rl_instagram);
                        regain_size_options.start();

                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse("http://instagram.com/_u/" + insta));
                            // setPackage limits resolution to the Instagram app; when it is not
                            // installed, startActivity throws ActivityNotFoundException and the
                            // catch block opens the web profile instead.
                            intent.setPackage("com.instagram.android");

                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.instagram.com/" + insta)));
                        }

                    }
                },200);
            }
        });

        rl_email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reduce_size_options.setTarget(rl_email);
                reduce_size_options.start();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        regain_size_options.setTarget(rl_email);
                        regain_size_options.start();

                        try {
                            // A mailto URI with an empty subject and body; if no app handles it,
                            // the exception is swallowed and the tap shows only the animation.
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:" + mail));
                            intent.putExtra(Intent.EXTRA_SUBJECT, "");
                            intent.putExtra(Intent.EXTRA_TEXT, "");
                            startActivity(intent);
                        } catch (ActivityNotFoundException ignored) {
                        }

                    }
                },200);
            }
        });

        rl_advertise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reduce_size_options.setTarget(rl_advertise);
                reduce_size_options.start();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        regain_size_options.setTarget(rl_advertise);
                        regain_size_options.start();

                        // The same string is passed to newInstance and used as the fragment tag
                        // for show.
                        BotShtShowAdvertise advertise_sheet = BotShtShowAdvertise.newInstance("select_currency");
                        advertise_sheet.show(Objects.requireNonNull(getFragmentManager()), "select_currency");

                    }
                },200);
            }
        });

        return view;
    }


    /**
     * Binds every view field from view and loads the four animator sets. Each loadAnimator call
     * returns a new instance, and the cast needs each animator resource to define a set.
     */
    private void init(){

        profile_img = view.findViewById(R.id.profile_img);
        notif_base = view.findViewById(R.id.notif_base);
        btn_back = view.findViewById(R.id.btn_back);
        faq_rl = view.findViewById(R.id.faq_rl);
        contact_us_rl = view.findViewById(R.id.contact_us_rl);
        tlg_bot_rl = view.findViewById(R.id.tlg_bot_rl);
        title_telegram = view.findViewById(R.id.title_telegram);
        desc_telegram = view.findViewById(R.id.desc_telegram);
        title_whatsapp = view.findViewById(R.id.title_whatsapp);
        desc_whatsapp = view.findViewById(R.id.desc_whatsapp);
        title_twitter = view.findViewById(R.id.title_twitter);
        desc_twitter = view.findViewById(R.id.desc_twitter);
        title_instagram = view.findViewById(R.id.title_instagram);
        desc_instagram = view.findViewById(R.id.desc_instagram);
        title_email = view.findViewById(R.id.title_email);
        desc_email = view.findViewById(R.id.desc_email);
        title_advertise = view.findViewById(R.id.title_advertise);
        desc_advertise = view.findViewById(R.id.desc_advertise);
        rl_telegram = view.findViewById(R.id.rl_telegram);
        rl_whatsapp = view.findViewById(R.id.rl_whatsapp);
        rl_twitter = view.findViewById(R.id.rl_twitter);
        rl_instagram = view.findViewById(R.id.rl_instagram);
        rl_email = view.findViewById(R.id.rl_email);
        rl_advertise = view.findViewById(R.id.rl_advertise);

        reduce_size = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.reduce_size);
        regain_size = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.regain_size);
        reduce_size_options = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.reduce_size_options);
        regain_size_options = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.regain_size_options);

    }

}
