/*
 * Fragment step of the same verification flow that collects a selfie photo and keeps its URL in
 * default SharedPreferences under "selfie_photo". onCreateView restores a saved URL, wires the
 * buttons and posts VerifyProgressBus(4). Choosing a photo posts BotShtVerifyAttachBus("selfie"),
 * and the public load_pic, load_pic_url, show_progress and dismiss_progress methods let outside
 * code feed back the chosen file and its uploaded name. Next requires a stored URL, while Previous
 * saves whatever is held.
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

public class SelfyPic extends Fragment {

    View view;
    private TextView btn_previous,hint;
    private Button btn_next,btn_select_photo;
    private ProgressBar progress;
    private RoundedImageView selfy_pic;
    private RelativeLayout rl_help;
    private SharedPreferences setting;
    /**
     * Uploaded selfie URL; a length above 10 is what counts as present, so the empty default means
     * no selfie yet.
     */
    private String photo_url="";

    public static SelfyPic newInstance() {
        return new SelfyPic();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        view= inflater.inflate(R.layout.fragment_selfy_pic, container, false);

        // init must run before the preference read below, since it assigns setting.
        init();

        photo_url=setting.getString("selfie_photo","");
        // a stored URL means the selfie was already uploaded
        if (Objects.requireNonNull(photo_url).length()>10){
            hint.setVisibility(View.GONE);
            Glide.with(Objects.requireNonNull(getActivity())).load(photo_url).into(selfy_pic);
        }

        // Posts VerifyAccountBus(5) and saves the URL only when photo_url is longer than 10
        // characters; otherwise the hint becomes a recolored error message. A bitmap shown by
        // load_pic alone does not satisfy this check.
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    if (photo_url.length()>10){
                        EventBus.getDefault().post(new VerifyAccountBus(5));
                        SharedPreferences.Editor editor = setting.edit();
                        editor.putString("selfie_photo",photo_url);
                        editor.apply();
                    }else {
                        hint.setText("تصویر را آپلود کنید.");
                        hint.setTextColor(Color.parseColor("#f0104f"));
                    }
            }
        });

        // Back posts VerifyAccountBus(3) and saves photo_url without checking it, so a selfie
        // uploaded on this visit is restored on the next one.
        btn_previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new VerifyAccountBus(3));
                SharedPreferences.Editor editor = setting.edit();
                editor.putString("selfie_photo",photo_url);
                editor.apply();
            }
        });

        btn_select_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only requests an attachment tagged "selfie"; the result comes back through
                // load_pic and load_pic_url.
                EventBus.getDefault().post(new BotShtVerifyAttachBus("selfie"));
            }
        });

        rl_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the help dialog with the "selfie" tag.
                DialogFragment newFragment = BotShtVerifyHelp.newInstance("selfie");
                newFragment.show(Objects.requireNonNull(getFragmentManager()), "selfie");
            }
        });


        selfy_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is built from photo_url, not from the bitmap currently shown in the
                // view.
                new PhotoFullPopupWindow(Objects.requireNonNull(getContext()),
                        R.layout.popup_photo_full,selfy_pic, photo_url,null);
            }
        });

        // Posted on every view creation, including when returning from another step.
        EventBus.getDefault().post(new VerifyProgressBus(4));

        return view;
    }

    private void init() {
        btn_next = view.findViewById(R.id.btn_next);
        btn_previous = view.findViewById(R.id.btn_previous);
        btn_select_photo = view.findViewById(R.id.btn_select_photo);
        rl_help = view.findViewById(R.id.rl_help);
        selfy_pic = view.findViewById(R.id.selfy_pic);
        hint = view.findViewById(R.id.hint);
        progress = view.findViewById(R.id.progress);
        setting = PreferenceManager.getDefaultSharedPreferences(getContext());
    }

    /**
     * Displays the chosen file without touching photo_url; unlike the card step it leaves the
     * progress bar as it is, so the spinner is hidden only through dismiss_progress.
     */
    public void load_pic(File pic){
        // decodeFile returns null for an unreadable file, which leaves the image view empty.
        Bitmap bm= BitmapFactory.decodeFile(pic.getPath());
        selfy_pic.setImageBitmap(bm);
        hint.setVisibility(View.GONE);
    }

    public void dismiss_progress(){
        progress.setVisibility(View.INVISIBLE);
    }

    public void show_progress(){
        progress.setVisibility(View.VISIBLE);
    }

    /**
     * Builds the stored URL from a fixed upload prefix plus the given name; since the prefix alone
     * exceeds 10 characters, any call here makes Next pass.
     */
    public void load_pic_url(String pic){
        this.photo_url="https://uploads.example/api/v3/chat/uploads/pic/"+pic;
    }
}
