/*
 * Shows one contact in a bottom sheet that opens fully expanded: its name and picture come from
 * the fragment arguments, and its IBANs are fetched from the server and laid out in a horizontal
 * list through adapterAccounts. The fetch runs in setupData with the user_id from default
 * preferences and the contact id, and its onPostExecute fills the list or shows an error toast.
 * Tapping the photo button only posts a Contacts_ProfileImgBus event carrying the contact id;
 * progress and picture results come back through the ProfilePicUpload.Page methods. While started,
 * the sheet also listens for DismissBotShtContactsBus and closes on it. A one-time guided tooltip
 * over the picture is shown until the user finishes it.
 */
package com.MiroVan.xe_app.buy_havale.contacts_detail;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.MiroVan.xe_app.ApiAccess;
import com.MiroVan.xe_app.R;
import com.MiroVan.xe_app.eventbus.Contacts_ProfileImgBus;
import com.MiroVan.xe_app.eventbus.DismissBotShtContactsBus;
import com.MiroVan.xe_app.settings.acc_edit.ProfilePicUpload;
import com.bumptech.glide.Glide;
import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetSequence;
import com.github.siyamed.shapeimageview.RoundedImageView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.io.File;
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

public class BottomSheetContactsDetail extends BottomSheetDialogFragment implements ProfilePicUpload.Page {

    private View view;
    private TextView name;
    private ProgressBar pb;
    private RecyclerView rv_accounts;
    private String mName, mPic;
    private String mId;
    private ProgressBar progress;
    private ImageButton change_photo;
    private RoundedImageView profile_img;
    /**
     * Stays "-1" when the preferences hold no user_id; that value is then sent to the server
     * unchanged.
     */
    private String user_id = "-1";
    private String photo_url = "";

    TapTargetSequence taptargetsequence;
    SharedPreferences taptargetview;

    /**
     * The keys "name", "id" and "pic" are the ones onCreateDialog reads back, so they must stay in
     * step.
     */
    public static BottomSheetContactsDetail newInstance(String txtName, String txtPic, String id) {

        BottomSheetContactsDetail frag = new BottomSheetContactsDetail();
        Bundle args = new Bundle();
        args.putString("name", txtName);
        args.putString("id", id);
        args.putString("pic", txtPic);
        frag.setArguments(args);
        return frag;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The show listener forces the sheet to the expanded state so it opens at full height
        // instead of peeking.
        final BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                BottomSheetDialog d = (BottomSheetDialog) dialogInterface;
                FrameLayout bottomSheet = d.findViewById(R.id.design_bottom_sheet);
                BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });

        // A DialogFragment builds its dialog before onCreateView runs, so mName, mId and mPic are
        // set by the time the view uses them.
        if (getArguments() != null) {

            mName = getArguments().getString("name");
            mId = getArguments().getString("id");
            mPic = getArguments().getString("pic");

        }
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.bottom_sheet_contacts_detail, container, false);
        // init must come first: tooltips needs the inflated view, and setupData needs the user_id
        // that init reads.
        init();

        tooltips();

        name.setText(mName);
        // The task receives strings[0] as the user id and strings[1] as the contact id.
        new setupData().execute(user_id, mId);

        change_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

               // The sheet does not pick or upload the picture itself; whatever handles this event
               // does, keyed by the contact id.
               EventBus.getDefault().post(new Contacts_ProfileImgBus(mId));
            }
        });

        // The text "null" marks a contact without a picture; such a contact gets the placeholder
        // drawable.
        if (!mPic.equals("null")) {
            String url = "http://backend.example/api/v3/assets/havale_contacts/" + mPic;
            Glide.with(Objects.requireNonNull(getContext())).load(url).into(profile_img);
        } else
            Glide.with(Objects.requireNonNull(getContext())).load(R.drawable.profile_placeholder_img).into(profile_img);


        return view;
    }

    private void init() {

        name = view.findViewById(R.id.name);
        pb = view.findViewById(R.id.pb);
        rv_accounts = view.findViewById(R.id.rv_accounts);
        change_photo = view.findViewById(R.id.change_photo);
        progress = view.findViewById(R.id.progress);
        profile_img = view.findViewById(R.id.profile_img);

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getContext());
        // Reads the logged-in user's id, falling back to "-1" when none is stored.
        user_id = settings.getString("user_id", "-1");
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * dismissAllowingStateLoss lets the event close the sheet even after the state has been saved,
     * where a plain dismiss would throw.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DismissBotShtContactsBus event) {
        this.dismissAllowingStateLoss();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration lasts only from onStart to onStop, so dismiss events posted while the sheet
        // is stopped are not received.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * This spinner belongs to the picture upload and is separate from pb, which covers loading the
     * IBAN list.
     */
    public void show_progress() {
        progress.setVisibility(View.VISIBLE);
    }

    public void dismiss_progress() {
        // INVISIBLE rather than GONE keeps the spinner's space in the layout, so nothing shifts.
        progress.setVisibility(View.INVISIBLE);
    }

    /**
     * Decodes the chosen file on the calling thread and shows it at once.
     */
    public void load_pic(File imgFile) {

        Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getPath());
        profile_img.setImageBitmap(myBitmap);

    }

    public void load_pic_url(String photoUrl) {

        // The full picture address is stored, and the border turns grey to mark the upload as
        // done.
        photo_url = "https://backend.example/api/v3/assets/havale_contacts/" + photoUrl;
        profile_img.setBorderColor(getResources().getColor(R.color.gray_a4));
    }

    public void err_load_pic_url() {
        Toast.makeText(getContext(), "خطا در ارسال تصویر! دوباره تلاش کنید", Toast.LENGTH_SHORT).show();
    }

    private final class setupData extends AsyncTask<String, Void, JSONObject> {

        @Override
        protected JSONObject doInBackground(String... strings) {
            // When the fragment is no longer attached there is no context for the request, so null
            // is returned.
            if (getContext() != null) {
                JSONObject json = new JSONObject();
                ApiAccess apiAccess = new ApiAccess(getContext());

                HashMap<String, String> params = new HashMap<>();
                params.put("command", "one_contact_ibans");
                params.put("user_id", strings[0]);
                params.put("contact_id", strings[1]);

                try {
                    json = apiAccess.makeHttpRequest("https://backend.example/api/v3/api.php", "POST", params);
                    Log.e("one_contact_ibans", String.valueOf(json));
                } catch (Exception e) {

                }
                // If the request fails, the empty JSONObject is returned; it has no "success"
                // key, so onPostExecute's getInt throws JSONException and its catch reports it.
                return json;
            } else
                return null;

        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            if (getContext() != null) {
                try {

                    // success == 1 hides the spinner, and so does a reply without it (a failed
                    // request), with the error message; any other value leaves it visible.
                    if (result.getInt("success") == 1) {

                        pb.setVisibility(View.GONE);
                        List<datamodelAccounts> datamodels = new ArrayList<>();

                        // A reply with success but no "accounts" array throws here and lands in
                        // the outer catch.
                        JSONArray accounts = result.getJSONArray("accounts");

                        // An empty array leaves the list without an adapter, so nothing is shown.
                        if (accounts.length() > 0) {

                            for (int i = 0; i < accounts.length(); i++) {

                                datamodelAccounts account = new datamodelAccounts();

                                // Each entry has its own catch: a malformed entry is skipped with
                                // a toast, and the remaining entries are still listed.
                                try {

                                    JSONObject accounts_obj = accounts.getJSONObject(i);

                                    account.setId(accounts_obj.getLong("id"));
                                    account.setIban(accounts_obj.getString("iban"));
                                    account.setState(accounts_obj.getString("state"));

                                    datamodels.add(account);
                                } catch (JSONException e) {
                                    Toast.makeText(getContext(), "خطا در دریافت اطلاعات از سرور! دوباره تلاش کنید." + e, Toast.LENGTH_SHORT).show();
                                }
                            }


                            // The accounts scroll sideways, one IBAN card after another.
                            LinearLayoutManager llm = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
                            rv_accounts.setLayoutManager(llm);

                            adapterAccounts adapter = new adapterAccounts(getContext(), datamodels);
                            rv_accounts.setAdapter(adapter);
                        }
                    }
                } catch (JSONException e) {
                    // Also hides the list spinner, so a failed load does not keep it spinning.
                    pb.setVisibility(View.GONE);
                    Toast.makeText(getContext(), "خطا در دریافت اطلاعات از سرور! دوباره تلاش کنید.", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    private void tooltips() {

        // The seen flag lives in a separate preferences file, apart from the default preferences
        // that hold user_id.
        taptargetview = Objects.requireNonNull(getContext()).getSharedPreferences("SEQUENCE_TAP_TARGET", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = taptargetview.edit();
        boolean isFinished = taptargetview.getBoolean("isFinished_bottomsheet_contacts_detail", false);

        // The tooltip returns on every opening until the sequence finishes; cancelable(false)
        // stops taps outside from ending it.
        if (!isFinished) {

                    /*to Change the font style of the taptarget*/
            Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/IRANSans.ttf");

            /*initialize the taptargetsequence*/
            taptargetsequence = new TapTargetSequence((Activity) getContext())
                    .targets(
                            TapTarget.forView(view.findViewById(R.id.profile_img), "تصویر مخاطب", "برای مخاطب های خودتان می توانید تصویر انتخاب نمایید تا راحت تر قابل تشخیص باشند.")
                                    .transparentTarget(true)
                                    .titleTypeface(typeface)
                                    .descriptionTypeface(typeface)
                                    .outerCircleColor(R.color.blue_f)
                                    .cancelable(false)
                                    .titleTextSize(14)
                                    .descriptionTextSize(12)
                    )
                    .listener(new TapTargetSequence.Listener() {

                        @Override
                        public void onSequenceFinish() {

                            // Only a finished sequence sets the flag; onSequenceCanceled leaves it
                            // unset, so the tooltip would be shown again.
                            editor.putBoolean("isFinished_bottomsheet_contacts_detail", true);
                            editor.apply();
                        }

                        @Override
                        public void onSequenceStep(TapTarget lastTarget, boolean targetClicked) {
                        }


                        @Override
                        public void onSequenceCanceled(TapTarget lastTarget) {
                        }
                    });
            taptargetsequence.start();
        }
    }
}
