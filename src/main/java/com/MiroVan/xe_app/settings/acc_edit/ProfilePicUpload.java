package com.MiroVan.xe_app.settings.acc_edit;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.MiroVan.xe_app.buy_havale.contacts_detail.BottomSheetContactsDetail;
import com.MiroVan.xe_app.settings.support.compress_prof_img.core.ImageCompressTask;
import com.MiroVan.xe_app.settings.support.compress_prof_img.listeners.IImageCompressTaskListener;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import cz.msebera.android.httpclient.Header;

/**
 * The hub's part of the profile pictures: on EditAccount_ProfileImgBus it picks an image, compresses it
 * (ImageCompressTask), uploads it (upload_prof_pic, AsyncHttpClient as VerifyAccount does), stores pref prof_pic and
 * reports to the EditAccountFrag on screen through its show_progress, load_pic_url, load_pic, dismiss_progress and
 * err_load_pic_url. The hub keeps one (new ProfilePicUpload(this)), calls pickProfile() from its subscriber and
 * onActivityResult(...) from its own.
 */
public class ProfilePicUpload {

    /**
     * This is the request code of the gallery pick. The hub must pass its results to
     * onActivityResult, and no other request of the hub may use 4101.
     */
    public static final int PICK_PIC = 4101;

    /** The callbacks of the page that asked for the picture. */
    public interface Page {
        void show_progress();

        void dismiss_progress();

        void load_pic(File file);

        void load_pic_url(String name);

        void err_load_pic_url();
    }

    private final FragmentActivity activity;
    /**
     * Only one compression runs at a time, and it runs off the main thread.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * These fields hold the latest pick. A new pick before the previous result arrives replaces
     * them, so that result goes to the newer page with the newer params.
     */
    private Page page;
    private RequestParams params;
    private String url;

    public ProfilePicUpload(FragmentActivity activity) {
        this.activity = activity;
    }

    /** EditAccount_ProfileImgBus: a new picture for the account, for the EditAccountFrag on screen. */
    public void pickProfile() {
        // Each EditAccountFrag found starts its own pick, and the last one found keeps page.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof EditAccountFrag) {
                pick((EditAccountFrag) fragment, "https://app-server.example/api/v3/api.php", "upload_prof_pic", null);
            }
        }
    }

    /** Contacts_ProfileImgBus: a new picture for that contact, for the contact sheet on screen. */
    public void pickContact(String contact_id) {
        // If no BottomSheetContactsDetail is shown under this tag, nothing happens.
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("buy_havale_contacts");
        if (fragment instanceof BottomSheetContactsDetail) {
            pick((BottomSheetContactsDetail) fragment, "https://app-server.example/api/v3/api.php", "upload_contact_pic", contact_id);
        }
    }

    /** Opens the gallery; the picture goes to page through command (and contact_id when not null). */
    private void pick(Page page, String url, String command, String contact_id) {
        this.page = page;
        this.url = url;
        SharedPreferences setting = PreferenceManager.getDefaultSharedPreferences(activity);
        params = new RequestParams();
        params.put("command", command);
        // If no user_id is stored, "-1" is sent.
        params.put("user_id", setting.getString("user_id", "-1"));
        if (contact_id != null) params.put("contact_id", contact_id);
        activity.startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PICK_PIC);
    }

    /** The hub's onActivityResult: true when the result was the picked picture. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != PICK_PIC) return false;
        // A cancelled or empty pick is still consumed (returns true) but does nothing. Progress
        // isn't shown yet, so there is nothing to dismiss.
        if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null || page == null) return true;
        // From here on, every path ends in dismiss_progress, through either upload's success or
        // failed().
        page.show_progress();
        try {
            // The copy happens on the main thread, before the work moves to the executor.
            File picked = copy(data.getData());
            executor.execute(new ImageCompressTask(activity, picked.getPath(), compressed));
        } catch (Exception e) {
            failed();
        }
        return true;
    }

    /** The picked picture as a file (the compressor reads a path; the picker may give a content: URI). */
    private File copy(Uri uri) throws Exception {
        // The file name is fixed, so each pick overwrites the previous copy in the cache
        // directory.
        File file = new File(activity.getCacheDir(), "picked_pic");
        try (InputStream in = activity.getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        }
        return file;
    }

    private final IImageCompressTaskListener compressed = new IImageCompressTaskListener() {
        @Override
        public void onComplete(List<File> files) {
            // Only the first compressed file is uploaded.
            upload(files.get(0));
        }

        @Override
        public void onError(Throwable error) {
            failed();
        }
    };

    private void upload(final File file) {
        try {
            // The file is added to params only now. A missing file throws here, and that counts as
            // a failure.
            params.put("file", file);
        } catch (Exception e) {
            failed();
            return;
        }
        new AsyncHttpClient().post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    JSONObject res = new JSONObject(new String(responseBody));
                    // Anything but success == 1 counts as a failure, and so do a non-JSON body and
                    // a missing name.
                    if (res.getInt("success") != 1) throw new IllegalStateException(res.toString());
                    String name = res.getString("name");
                    // Only the account's own picture updates prof_pic; a contact picture leaves it
                    // as it was.
                    if (!params.has("contact_id"))
                        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("prof_pic", name).apply();
                    page.load_pic_url(name);
                    page.load_pic(file);
                    page.dismiss_progress();
                } catch (Exception e) {
                    failed();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                failed();
            }
        });
    }

    /**
     * page is never null here, because onActivityResult returns before any work when it is null.
     */
    private void failed() {
        page.err_load_pic_url();
        page.dismiss_progress();
    }
}
