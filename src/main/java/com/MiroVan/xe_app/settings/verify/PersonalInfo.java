/*
 * Fragment step of a multi-screen verification flow that collects a full name, a ten-character
 * code and a card photo, kept in default SharedPreferences under "name_family", "code_melli" and
 * "card_melli_photo". onCreateView restores those values, wires the buttons and posts
 * VerifyProgressBus(2). Picking a photo only posts BotShtVerifyAttachBus("personal"); the public
 * show_progress, load_pic, load_pic_url and dismiss_progress methods let outside code feed the
 * chosen file and its uploaded name back in. Moving forward or back is signalled by posting
 * VerifyAccountBus rather than by navigating here.
 */
package com.MiroVan.xe_app.settings.verify;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.MiroVan.xe_app.R;
import com.MiroVan.xe_app.eventbus.BotShtVerifyAttachBus;
import com.MiroVan.xe_app.eventbus.VerifyAccountBus;
import com.MiroVan.xe_app.eventbus.VerifyProgressBus;
import com.MiroVan.xe_app.settings.support.adapter.PhotoFullPopupWindow;
import com.bumptech.glide.Glide;
import com.github.siyamed.shapeimageview.RoundedImageView;

import java.io.File;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;

public class PersonalInfo extends Fragment {

    /**
     * Inflated root, assigned in onCreateView before init() runs findViewById on it.
     */
    View view;
    private Button btn_next;
    private TextView btn_previous,again,card_melli_txt;
    private EditText name_family_et,code_melli_et;
    private TextView error_code_melli,error_name;
    private RoundedImageView card_melli;
    private ImageView card_melli_icon;
    private ProgressBar progress;
    private RelativeLayout rl_card_melli,rl_help;
    private SharedPreferences setting;
    /**
     * Full URL of the uploaded card photo; empty until restored from preferences or set by
     * load_pic_url, and every check here treats a length above 10 as a photo being present.
     */
    private String photo_url="";

    public static PersonalInfo newInstance() {
        return new PersonalInfo();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        view= inflater.inflate(R.layout.fragment_personal_info, container, false);

        // init must run first because it fills the view fields and setting that the following
        // lines read.
        init();
        name_family_et.setText(setting.getString("name_family",""));
        code_melli_et.setText(setting.getString("code_melli",""));
        photo_url=setting.getString("card_melli_photo","");
        // a stored URL means the card photo was already uploaded
        if (Objects.requireNonNull(photo_url).length()>10){
            card_melli.setVisibility(View.VISIBLE);
            card_melli_txt.setVisibility(View.GONE);
            again.setVisibility(View.VISIBLE);
            Glide.with(Objects.requireNonNull(getActivity())).load(setting.getString("card_melli_photo","")).into(card_melli);
        }

        // Tapping the card area only posts an attach request tagged "personal"; the picture
        // arrives later through load_pic and load_pic_url.
        rl_card_melli.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new BotShtVerifyAttachBus("personal"));
            }
        });

        // The popup is built from photo_url, not from the bitmap currently shown in the view.
        card_melli.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new PhotoFullPopupWindow(Objects.requireNonNull(getContext()),
                        R.layout.popup_photo_full,card_melli, photo_url,null);
            }
        });

        card_melli_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new BotShtVerifyAttachBus("personal"));
            }
        });

        // Checks name, then code, then photo, stopping at the first failure; only when all three
        // pass does it post VerifyAccountBus(3) and save the values. Example: name "A B" with a
        // nine-character code shows the code error and never reaches the photo check.
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name_family=name_family_et.getText().toString().trim();
                if (name_family.length()>0){
                    error_name.setText("");
                    String code_melli=code_melli_et.getText().toString().trim();
                    // Only the trimmed length is checked here, not what the ten characters are.
                    if (code_melli.length()==10){
                        error_code_melli.setText("");
                        // An empty default fails this test, while any value set by load_pic_url
                        // passes because the fixed prefix alone is longer than 10 characters.
                        if (photo_url.length()>10){
                        EventBus.getDefault().post(new VerifyAccountBus(3));
                        SharedPreferences.Editor editor = setting.edit();
                        editor.putString("name_family",name_family);
                        editor.putString("code_melli",code_melli);
                        editor.putString("card_melli_photo",photo_url);
                        editor.apply();
                        }else {
                            // Without an uploaded URL the placeholder text becomes an error
                            // message and is recolored; nothing is saved or posted.
                            card_melli_txt.setText("تصویر کارت ملی را آپلود کنید.");
                            card_melli_txt.setTextColor(Color.parseColor("#f0104f"));
                        }
                    }else {
                        error_code_melli.setText("کد ملی صحیح نیست");
                    }
                }else {
                    error_name.setText("نام و نام خانوادگی وارد نشده است.");
                }
            }
        });

        // Going back posts VerifyAccountBus(1) and saves the typed fields without validation, so
        // partial input is restored the next time this view is created.
        btn_previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new VerifyAccountBus(1));
                String name_family=name_family_et.getText().toString().trim();
                String code_melli=code_melli_et.getText().toString().trim();
                SharedPreferences.Editor editor = setting.edit();
                editor.putString("name_family",name_family);
                editor.putString("code_melli",code_melli);
                editor.putString("card_melli_photo",photo_url);
                editor.apply();
            }
        });

        rl_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the help dialog with the "personal" tag.
                DialogFragment newFragment = BotShtVerifyHelp.newInstance("personal");
                newFragment.show(Objects.requireNonNull(getFragmentManager()), "personalInfo");
            }
        });
        // Posted on every view creation, including when returning from another step.
        EventBus.getDefault().post(new VerifyProgressBus(2));

        return view;
    }

    private void init() {
        btn_next = view.findViewById(R.id.btn_next);
        btn_previous = view.findViewById(R.id.btn_previous);
        rl_help = view.findViewById(R.id.rl_help);
        rl_card_melli = view.findViewById(R.id.rl_card_melli);
        name_family_et = view.findViewById(R.id.name_family_et);
        code_melli_et = view.findViewById(R.id.code_melli_et);
        error_code_melli = view.findViewById(R.id.error_code_melli);
        error_name = view.findViewById(R.id.error_name);
        card_melli = view.findViewById(R.id.card_melli);
        card_melli_icon = view.findViewById(R.id.card_melli_icon);
        card_melli_txt = view.findViewById(R.id.card_melli_txt);
        again = view.findViewById(R.id.again);
        progress = view.findViewById(R.id.progress);
        // Default preferences are also where SelfyPic keeps its "selfie_photo" key.
        setting = PreferenceManager.getDefaultSharedPreferences(getContext());
    }

    /**
     * Shows a locally chosen file right away and hides the spinner and placeholder, but leaves
     * photo_url untouched, so Next still fails until load_pic_url runs.
     */
    public void load_pic(File pic){
        progress.setVisibility(View.INVISIBLE);
        card_melli.setVisibility(View.VISIBLE);
        card_melli_txt.setVisibility(View.INVISIBLE);
        // decodeFile returns null for an unreadable file, which leaves the image view empty.
        Bitmap bm= BitmapFactory.decodeFile(pic.getPath());
        card_melli.setImageBitmap(bm);
        again.setVisibility(View.VISIBLE);
    }

    public void dismiss_progress(){
        progress.setVisibility(View.INVISIBLE);
    }

    public void show_progress(){
        progress.setVisibility(View.VISIBLE);
    }

    /**
     * Builds the stored URL from a fixed upload prefix plus the given name, appended as is with no
     * encoding.
     */
    public void load_pic_url(String pic){
        this.photo_url="https://uploads.example/api/v3/chat/uploads/pic/"+pic;
    }
}
