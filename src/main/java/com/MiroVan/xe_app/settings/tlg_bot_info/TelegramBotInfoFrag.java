/*
 * Builds a settings screen that explains the Telegram bot. It fills four HTML text blocks and
 * three tutorial images from a locally stored remote-config table, or from built-in defaults when
 * that table is absent. It also wires a back button and loads the user's profile picture.
 * onCreateView inflates the layout first, then init binds the views, and only after that can the
 * content be filled, because every later step writes into those bound fields.
 */
package com.MiroVan.xe_app.settings.tlg_bot_info;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.MiroVan.xe_app.R;
import com.MiroVan.xe_app.remote_config.database_remote;
import com.bumptech.glide.Glide;
import com.github.siyamed.shapeimageview.RoundedImageView;

import java.util.Objects;

/**
 * Fragment with no arguments or saved state; all content is rebuilt each time its view is created.
 */
public class TelegramBotInfoFrag extends Fragment {
    /**
     * Root of the inflated layout, kept so init can look up child views after onCreateView assigns
     * it.
     */
    private View view;
    private RelativeLayout btn_back;
    private RoundedImageView profile_img;

    /**
     * Targets for rendered HTML; each is paired with a remote-config key of the same name.
     */
    private TextView bot_1_txt;
    private TextView bot_2_txt;
    private TextView bot_3_txt;
    private TextView bot_4_txt;
    /**
     * Filled by Glide from CDN file names that come from the config table or from fixed defaults.
     */
    private ImageView bot_1_img;
    private ImageView bot_2_img;
    private ImageView bot_3_img;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them after a
     * configuration change or process death.
     */
    public TelegramBotInfoFrag(){}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.fragment_telegram_bot_info, container, false);
        // Must run before any setText or Glide call below, since those use the fields that init
        // assigns.
        init();

        // Without a context the database cannot be opened, so all four text blocks and three
        // images keep their layout defaults.
        if(getContext() != null){
            database_remote database = new database_remote(getContext());
            // Each block checks for the table again, so the text and image of one block always
            // come from the same source: remote values when the table exists, built-in defaults
            // when it does not.
            if(database.exists_post_tbl()){
                String value = database.listposts_single("bot_1_txt").getValue();
                // API 24 and later take the flags overload; COMPACT together with the separator
                // flags puts a single line break between paragraph and div blocks instead of a
                // blank line.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                    bot_1_txt.setText(Html.fromHtml(value, Html.FROM_HTML_MODE_COMPACT | Html.FROM_HTML_SEPARATOR_LINE_BREAK_PARAGRAPH | Html.FROM_HTML_SEPARATOR_LINE_BREAK_DIV));
                }else{
                    // Older devices have only the one-argument overload, which uses the legacy
                    // spacing.
                    bot_1_txt.setText(Html.fromHtml(value));
                }
            }else{
                // Built-in fallback. On API 24 and later it adds a second heading and numbered
                // steps, which are omitted on older devices.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                    bot_1_txt.setText(Html.fromHtml("<h2>بات تلگرامی نرخ یاب چیست؟</h2><br><p>با افزودن بات تلگرامی نرخ یاب به کانال خود، می توانید قیمت لحظه ای انواع ارزهای حواله ای فعال بر روی اپلیکیشن نرخ یاب را به صورت رایگان در اختیار داشته باشید. برای افزودن این بات به کانال خود به صورت زیر اقدام نمایید:</p><h3>ثبت کانال در ربات </h3><br><br><p>1) ابتدا در تلگرام ربات را با آدرس زیر جستجو نمایید: @sample_rates_helper\n" +
                            "2) بر روی دکمه start کلیک کنید\n" +
                            "3) آیدی کانال خود را در قالب زیر وارد نمایید: @channelid\n" +
                            "</p>", Html.FROM_HTML_MODE_COMPACT | Html.FROM_HTML_SEPARATOR_LINE_BREAK_PARAGRAPH | Html.FROM_HTML_SEPARATOR_LINE_BREAK_DIV));
                }else{
                    bot_1_txt.setText(Html.fromHtml("<h2>بات تلگرامی نرخ یاب چیست؟</h2><br><p>با افزودن بات تلگرامی نرخ یاب به کانال خود، می توانید قیمت لحظه ای انواع ارزهای حواله ای فعال بر روی اپلیکیشن نرخ یاب را به صورت رایگان در اختیار داشته باشید. برای افزودن این بات به کانال خود به صورت زیر اقدام نمایید:</p>"));
                }
            }
            // The file name is appended to a fixed asset path. With no table the default is
            // tlg_bot_1_img.jpg, and the other blocks follow the same pattern with their own
            // numbers.
            String url = "https://cdn.example/service/api/v3/assets/bot_tutorial/"+(database.exists_post_tbl() ? database.listposts_single("tlg_bot_1_img").getValue() : "tlg_bot_1_img.jpg");
            // fitCenter scales the whole image to fit inside the view, keeping its aspect ratio,
            // so nothing is cropped.
            Glide.with(Objects.requireNonNull(getContext())).load(url).fitCenter().into(bot_1_img);

            // Same pattern as block 1, reading the key bot_2_txt and then the image key
            // tlg_bot_2_img.
            if(database.exists_post_tbl()){
                String value = database.listposts_single("bot_2_txt").getValue();
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                    bot_2_txt.setText(Html.fromHtml(value, Html.FROM_HTML_MODE_COMPACT | Html.FROM_HTML_SEPARATOR_LINE_BREAK_PARAGRAPH | Html.FROM_HTML_SEPARATOR_LINE_BREAK_DIV));
                }else{
                    bot_2_txt.setText(Html.fromHtml(value));
                }
            }else{
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                    bot_2_txt.setText(Html.fromHtml("<h2>بات تلگرامی نرخ یاب چیست؟</h2><br><p>با افزودن بات تلگرامی نرخ یاب به کانال خود، می توانید قیمت لحظه ای انواع ارزهای حواله ای فعال بر روی اپلیکیشن نرخ یاب را به صورت رایگان در اختیار داشته باشید. برای افزودن این بات به کانال خود به صورت زیر اقدام نمایید:</p><h3>ثبت کانال در ربات </h3><br><br><p>1) ابتدا در تلگرام ربات را با آدرس زیر جستجو نمایید: @sample_rates_helper\n" +
                            "2) بر روی دکمه start کلیک کنید\n" +
                            "3) آیدی کانال خود را در قالب زیر وارد نمایید: @channelid\n" +
                            "</p>", Html.FROM_HTML_MODE_COMPACT | Html.FROM_HTML_SEPARATOR_LINE_BREAK_PARAGRAPH | Html.FROM_HTML_SEPARATOR_LINE_BREAK_DIV));
                }else{
                    bot_2_txt.setText(Html.fromHtml("<h2>بات تلگرامی نرخ یاب چیست؟</h2><br><p>با افزودن بات تلگرامی نرخ یاب به کانال خود، می توانید قیمت لحظه ای انواع ارزهای حواله ای فعال بر روی اپلیکیشن نرخ یاب را به صورت رایگان در اختیار داشته باشید. برای افزودن این بات به کانال خود به صورت زیر اقدام نمایید:</p>"));
                }
            }
            String url_2 = "https://cdn.example/service/api/v3/assets/bot_tutorial/"+(database.exists_post_tbl() ? database.listposts_single("tlg_bot_2_img").getValue() : "tlg_bot_2_img.jpg");
            Glide.with(Objects.requireNonNull(getContext())).load(url_2).fitCenter().into(bot_2_img);

            // Same pattern again for the third block and its image key tlg_bot_3_img.
            if(database.exists_post_tbl()){
                String value = database.listposts_single("bot_3_txt").getValue();
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                    bot_3_txt.setText(Html.fromHtml(value, Html.FROM_HTML_MODE_COMPACT | Html.FROM_HTML_SEPARATOR_LINE_BREAK_PARAGRAPH | Html.FROM_HTML_SEPARATOR_LINE_BREAK_DIV));
                }else{
                    bot_3_txt.setText(Html.fromHtml(value));
                }
            }else{
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                    bot_3_txt.setText(Html.fromHtml("<h2>بات تلگرامی نرخ یاب چیست؟</h2><br><p>با افزودن بات تلگرامی نرخ یاب به کانال خود، می توانید قیمت لحظه ای انواع ارزهای حواله ای فعال بر روی اپلیکیشن نرخ یاب را به صورت رایگان در اختیار داشته باشید. برای افزودن این بات به کانال خود به صورت زیر اقدام نمایید:</p><h3>ثبت کانال در ربات </h3><br><br><p>1) ابتدا در تلگرام ربات را با آدرس زیر جستجو نمایید: @sample_rates_helper\n" +
                            "2) بر روی دکمه start کلیک کنید\n" +
                            "3) آیدی کانال خود را در قالب زیر وارد نمایید: @channelid\n" +
                            "</p>", Html.FROM_HTML_MODE_COMPACT | Html.FROM_HTML_SEPARATOR_LINE_BREAK_PARAGRAPH | Html.FROM_HTML_SEPARATOR_LINE_BREAK_DIV));
                }else{
                    bot_3_txt.setText(Html.fromHtml("<h2>بات تلگرامی نرخ یاب چیست؟</h2><br><p>با افزودن بات تلگرامی نرخ یاب به کانال خود، می توانید قیمت لحظه ای انواع ارزهای حواله ای فعال بر روی اپلیکیشن نرخ یاب را به صورت رایگان در اختیار داشته باشید. برای افزودن این بات به کانال خود به صورت زیر اقدام نمایید:</p>"));
                }
            }
            String url_3 = "https://cdn.example/service/api/v3/assets/bot_tutorial/"+(database.exists_post_tbl() ? database.listposts_single("tlg_bot_3_img").getValue() : "tlg_bot_3_img.jpg");
            Glide.with(Objects.requireNonNull(getContext())).load(url_3).fitCenter().into(bot_3_img);

            // The fourth block sets text only; no image load follows it.
            if(database.exists_post_tbl()){
                String value = database.listposts_single("bot_4_txt").getValue();
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                    bot_4_txt.setText(Html.fromHtml(value, Html.FROM_HTML_MODE_COMPACT | Html.FROM_HTML_SEPARATOR_LINE_BREAK_PARAGRAPH | Html.FROM_HTML_SEPARATOR_LINE_BREAK_DIV));
                }else{
                    bot_4_txt.setText(Html.fromHtml(value));
                }
            }else{
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                    bot_4_txt.setText(Html.fromHtml("<h2>بات تلگرامی نرخ یاب چیست؟</h2><br><p>با افزودن بات تلگرامی نرخ یاب به کانال خود، می توانید قیمت لحظه ای انواع ارزهای حواله ای فعال بر روی اپلیکیشن نرخ یاب را به صورت رایگان در اختیار داشته باشید. برای افزودن این بات به کانال خود به صورت زیر اقدام نمایید:</p><h3>ثبت کانال در ربات </h3><br><br><p>1) ابتدا در تلگرام ربات را با آدرس زیر جستجو نمایید: @sample_rates_helper\n" +
                            "2) بر روی دکمه start کلیک کنید\n" +
                            "3) آیدی کانال خود را در قالب زیر وارد نمایید: @channelid\n" +
                            "</p>", Html.FROM_HTML_MODE_COMPACT | Html.FROM_HTML_SEPARATOR_LINE_BREAK_PARAGRAPH | Html.FROM_HTML_SEPARATOR_LINE_BREAK_DIV));
                }else{
                    bot_4_txt.setText(Html.fromHtml("<h2>بات تلگرامی نرخ یاب چیست؟</h2><br><p>با افزودن بات تلگرامی نرخ یاب به کانال خود، می توانید قیمت لحظه ای انواع ارزهای حواله ای فعال بر روی اپلیکیشن نرخ یاب را به صورت رایگان در اختیار داشته باشید. برای افزودن این بات به کانال خود به صورت زیر اقدام نمایید:</p>"));
                }
            }
        }


        // The back button hands control to the activity's back handling, which returns to the
        // previous screen.
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Objects.requireNonNull(getActivity()).onBackPressed();
            }
        });

        // The profile picture name comes from default shared preferences, not from the
        // remote-config table.
        SharedPreferences sh = PreferenceManager.getDefaultSharedPreferences(getContext());
        // A stored name is used only if it has more than five characters; otherwise the
        // placeholder is used. For example, "ab.jpg" (6 characters) is kept, "a.jpg" (5) falls
        // back, and a missing key yields the placeholder default.
        String profile_url = "https://cdn.example/service/api/v3/assets/prof_pic/"+ (sh.getString("prof_pic", "profile_placeholder_img.jpg").length()>5 ? sh.getString("prof_pic", "profile_placeholder_img.jpg") : "profile_placeholder_img.jpg");
        // No fitCenter here, so scaling follows the RoundedImageView's own scale type from the
        // layout.
        Glide.with(Objects.requireNonNull(getContext())).load(profile_url).into(profile_img);

        // The returned view becomes the fragment's content; its child fields stay referenced by
        // this instance.
        return view;
    }

    /**
     * Binds view references from the inflated layout. It requires that view is already set and
     * must be called before the fields are used.
     */
    private void init(){
        bot_1_txt = view.findViewById(R.id.bot_1_txt);
        bot_1_img = view.findViewById(R.id.bot_1_img);
        bot_2_txt = view.findViewById(R.id.bot_2_txt);
        bot_2_img = view.findViewById(R.id.bot_2_img);
        bot_3_txt = view.findViewById(R.id.bot_3_txt);
        bot_3_img = view.findViewById(R.id.bot_3_img);
        bot_4_txt = view.findViewById(R.id.bot_4_txt);
        btn_back = view.findViewById(R.id.btn_back);
        profile_img = view.findViewById(R.id.profile_img);
    }
}
