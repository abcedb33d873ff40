/*
 * Runs a multi-step account verification flow. One body frame shows a single step page at a time,
 * and a segmented progress bar and a title track the step. Pages are switched by events on the
 * default EventBus, which reach this activity only while it is started. Picture requests arrive as
 * a "personal" or "selfie" event and go through a storage-permission check and a gallery pick. The
 * picked image's file path is then compressed on a background thread and posted as a multipart
 * upload, and the returned picture URL goes to the page fragment found by its tag.
 */
package com.MiroVan.xe_app.settings.verify;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.MiroVan.xe_app.MyActivity;
import com.MiroVan.xe_app.R;
import com.MiroVan.xe_app.eventbus.BotShtVerifyAttachBus;
import com.MiroVan.xe_app.eventbus.VerifyAccountBus;
import com.MiroVan.xe_app.eventbus.VerifyProgressBus;
import com.MiroVan.xe_app.settings.support.compress_prof_img.core.ImageCompressTask;
import com.MiroVan.xe_app.settings.support.compress_prof_img.listeners.IImageCompressTaskListener;
import com.carlosmuvi.segmentedprogressbar.SegmentedProgressBar;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class VerifyAccount extends MyActivity {

	private SegmentedProgressBar segmented_progressbar;
	private TextView page_content;
	private RelativeLayout btn_back;

	/**
	 * Used only when the camera permission branch of onRequestPermissionsResult launches a
	 * capture.
	 */
	private static final int CAMERA_REQUEST = 1888; 
    private static final int MY_CAMERA_PERMISSION_CODE = 112;
    public static final int RequestPermissionCode  = 1 ;
    String mCurrentPhotoPath;

    /**
     * Gallery request codes: onActivityResult uses them to decide whether the picked image belongs
     * to the personal-info page or the selfie page.
     */
    final int KeyGallery        = 100;
    final int KeyGallerySelfie    = 110;

    private Uri mImageUri;
    private ImageCompressTask imageCompressTask;

    /**
     * A single worker thread, so image compressions run one at a time in the order they were
     * submitted.
     */
    private ExecutorService mExecutorService = Executors.newFixedThreadPool(1);
    byte[] bytes;
    AsyncHttpClient myClient;
    /**
     * Base address; uploadFile appends "api.php" to it.
     */
    String url ="https://api-server.example/app/api/v3/chat/";

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_verify_account);
		// Configures ViewPump with a Calligraphy interceptor so views it inflates use the bundled
		// IRANSans font by default.
		ViewPump.init(ViewPump.builder()
			.addInterceptor(new CalligraphyInterceptor(
					new CalligraphyConfig.Builder()
						.setDefaultFontPath("fonts/IRANSans(FaNum).ttf")
						.setFontAttrId(R.attr.fontPath)
						.build()))
				.build());

		// Must run before the progress bar, title and back button are touched below.
		init();

		// The extra defaults to 0 when absent, so a caller that passes nothing gets the
		// step-by-step flow starting at the rules page.
		int verify_st_now = getIntent().getIntExtra("verify_st_now",0);

		if(verify_st_now == 0)
		{
			// One completed segment marks the rules page as the current step.
			segmented_progressbar.setCompletedSegments(1);
			VerifyRules rules_frag = new VerifyRules();
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.replace(R.id.body_frame, rules_frag, "home_fragment");
			transaction.commitAllowingStateLoss();
		}
		else
		{
			// Any nonzero status skips the steps: the bar is hidden and the summary page is shown
			// instead.
			segmented_progressbar.setVisibility(View.GONE);
			page_content.setText("وضعیت احراز هویت");
			SummaryVerify summary_frg = new SummaryVerify();
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.replace(R.id.body_frame, summary_frg, "home_fragment");
			transaction.commitAllowingStateLoss();

			// Posted from onCreate, before onStart registers this activity, so this activity's own
			// page-6 handler does not receive it; only subscribers registered at this moment do.
			EventBus.getDefault().post(new VerifyAccountBus(6));
		}

		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(VerifyProgressBus verifyProgressBus)
	{
		// The step number is used directly as the count of completed segments, for example step 3
		// fills three segments.
		segmented_progressbar.setCompletedSegments(verifyProgressBus.step);
	}

	/**
	 * Maps page numbers 1 to 6 to a page fragment and a title. Each replacement is added to the
	 * "verify" back stack, so the back key returns to the previous page. Pages 2 and 4 get the
	 * tags "PersonalInfo" and "SelfyPic" that later lookups depend on, and the rest share
	 * "home_fragment". Any other number leaves the title empty but still sets the bar.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(VerifyAccountBus verifyAccountBus)
	{
		String content = "";
		if (verifyAccountBus.page == 1)
		{
			content = "پذیرش شرایط و ضوابط";

			VerifyRules rules_frag = new VerifyRules();
			FragmentTransaction tr = getSupportFragmentManager().beginTransaction();
			tr.addToBackStack("verify");
			tr.replace(R.id.body_frame, rules_frag, "home_fragment");
			tr.commitAllowingStateLoss();
		}
		else if (verifyAccountBus.page == 2)
		{
			content = "مشخصات فردی";

			PersonalInfo pr_info_frag = new PersonalInfo();
			FragmentTransaction tr = getSupportFragmentManager().beginTransaction();
			tr.addToBackStack("verify");
			tr.replace(R.id.body_frame, pr_info_frag, "PersonalInfo");
			tr.commitAllowingStateLoss();
		}
		else if (verifyAccountBus.page == 3)
		{
			content = "اطلاعات تماس";

			ContactInfo con_info_frag = new ContactInfo();
			FragmentTransaction tr = getSupportFragmentManager().beginTransaction();
			tr.addToBackStack("verify");
			tr.replace(R.id.body_frame, con_info_frag, "home_fragment");
			tr.commitAllowingStateLoss();
		}
		else if (verifyAccountBus.page == 4)
		{
			content = "آپلود تصویر سلفی";

			SelfyPic selfy_pic_frag = new SelfyPic();
			FragmentTransaction tr = getSupportFragmentManager().beginTransaction();
			tr.addToBackStack("verify");
			tr.replace(R.id.body_frame, selfy_pic_frag, "SelfyPic");
			tr.commitAllowingStateLoss();
		}
		else if (verifyAccountBus.page == 5)
		{
			content = "تایید شماره موبایل";

			MobileInfo mobile_info_frag = new MobileInfo();
			FragmentTransaction tr = getSupportFragmentManager().beginTransaction();
			tr.addToBackStack("verify");
			tr.replace(R.id.body_frame, mobile_info_frag, "home_fragment");
			tr.commitAllowingStateLoss();
		}
		else if (verifyAccountBus.page == 6)
		{
			content = "جزئیات اطلاعات";
			// INVISIBLE keeps the bar's layout space, unlike the GONE used for the summary path in
			// onCreate.
			segmented_progressbar.setVisibility(View.INVISIBLE);
		}

		// Page 6 only changes the title and hides the bar; no fragment is replaced.
		segmented_progressbar.setCompletedSegments(verifyAccountBus.page);
		page_content.setText(content);

	}

	@Override
	public void onStart() {
		super.onStart();
		// Registration is paired with onStop, so page events are delivered on the main thread only
		// between start and stop, and events posted while the activity is stopped are not
		// received.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onStop() {
		EventBus.getDefault().unregister(this);
		super.onStop();
	}

	private void init()
	{
		segmented_progressbar = findViewById(R.id.segmented_progressbar);
		page_content = findViewById(R.id.page_content);

		btn_back = findViewById(R.id.btn_back);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(BotShtVerifyAttachBus verifyAttachBus)
	{
		// Stored before the permission check so that, if a permission prompt interrupts,
		// onRequestPermissionsResult can reopen the gallery for the same picture kind. A type
		// other than "personal" or "selfie" is stored but opens nothing.
		attach_type = verifyAttachBus.attach_type;
		if (verifyAttachBus.attach_type.equals("personal"))
		{
			if (checkPermission (VerifyAccount.this)){
				VerifyAccount.this.galleryIntent();
			}
		}
		else if (verifyAttachBus.attach_type.equals("selfie"))
		{
			if (checkPermission (VerifyAccount.this))
			{
				VerifyAccount.this.galleryIntentSelfie();
			}
		}
	}

	final int ReadExternalRequestCode = 210;
	private String attach_type = "personal";

	/**
	 * Returns true when external storage may be read, and always below API 23. Otherwise it starts
	 * a request with code 210 and returns false, and the gallery is then opened from
	 * onRequestPermissionsResult. When the system says a rationale should be shown, the request
	 * waits for the dialog's positive button, and cancelling the dialog sends no request.
	 */
	public boolean checkPermission(final Context context)  {
		if(Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.M)  {
			if (ContextCompat.checkSelfPermission(context,
					Manifest.permission.READ_EXTERNAL_STORAGE)
					!= PackageManager.PERMISSION_GRANTED) {
				if (ActivityCompat.shouldShowRequestPermissionRationale(VerifyAccount.this ,
						Manifest.permission.READ_EXTERNAL_STORAGE)){
					AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
					alertBuilder.setCancelable(true);
					alertBuilder.setTitle("Permission necessary");
					alertBuilder.setMessage("External storage permission is necessary");
					alertBuilder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							ActivityCompat.requestPermissions((Activity) context, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE}, ReadExternalRequestCode);
						}
					});
					AlertDialog alert = alertBuilder.create();
					alert.show();
				} else {
					ActivityCompat.requestPermissions(VerifyAccount.this , new String[] {Manifest.permission.READ_EXTERNAL_STORAGE}, ReadExternalRequestCode);
				}

				return false;
			}
			else
				return true;

		} else {
			return true;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
			// Treats the first result as storage and the second as recording, and only reports the
			// outcome with a toast.
			case RequestPermissionCode:
				if (grantResults.length > 0) {

					boolean StoragePermission = grantResults[0] ==
							PackageManager.PERMISSION_GRANTED;

					boolean RecordPermission = grantResults[1] ==
							PackageManager.PERMISSION_GRANTED;

					if (StoragePermission && RecordPermission) {

						Toast.makeText(VerifyAccount.this, "مجوز داده شد...", Toast.LENGTH_LONG).show();

					} else {
						Toast.makeText(VerifyAccount.this,"مجوز داده نشد", Toast.LENGTH_LONG).show();

					}
				}
				break;
			// When granted, launches a camera capture under CAMERA_REQUEST.
			case MY_CAMERA_PERMISSION_CODE:
				if (grantResults[0] == PackageManager.PERMISSION_GRANTED)  
				{
					Toast.makeText(VerifyAccount.this, "camera permission granted", Toast.LENGTH_LONG).show();
					Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
					startActivityForResult(cameraIntent, CAMERA_REQUEST);
				} 
				else 
				{
					Toast.makeText(VerifyAccount.this, "camera permission denied", Toast.LENGTH_LONG).show();

				}
				break;
			// After storage access is granted, the gallery opens for the picture that asked for it.
			case ReadExternalRequestCode:
				if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
					// attach_type, set by the attach event, chooses which request code the pick
					// returns with.
					if (attach_type.equals("selfie")) VerifyAccount.this.galleryIntentSelfie(); else VerifyAccount.this.galleryIntent();
				} else {
					Toast.makeText(getApplicationContext(), "دسترسی داده نشد!", Toast.LENGTH_LONG).show();
				}
				break;

		}
	}

	/**
	 * Picks from external images; the result comes back to onActivityResult with KeyGallery.
	 */
	private void galleryIntent() {
        Intent GalleryIntent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(GalleryIntent, KeyGallery);
    }

    private void galleryIntentSelfie() {
        Intent GalleryIntent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(GalleryIntent, KeyGallerySelfie);
    }

    /**
     * Takes the first compressed file and uploads it with type "1" for the personal-info page. The
     * selfie listener below differs only in the "from" value.
     */
    private IImageCompressTaskListener iImageCompressTaskListener = new IImageCompressTaskListener() {
        @Override
        public void onComplete(List<File> compressed) {

            File f = compressed.get(0);
            VerifyAccount.this.uploadFile(f,"1", "personal");
        }

        @Override
        public void onError(Throwable error) {

        }
    };

    private IImageCompressTaskListener iImageCompressTaskListenerSelfie = new IImageCompressTaskListener() {
        @Override
        public void onComplete(List<File> compressed) {

            File f = compressed.get(0);
            VerifyAccount.this.uploadFile(f,"1", "selfie");
        }

        @Override
        public void onError(Throwable error) {

        }
    };

    /**
     * Holds the URL from the most recent successful upload and is overwritten by each one.
     */
    String photo_url;

    /**
     * Uploads the compressed file as a multipart post with type as its "type" field; "from" picks
     * the page that receives the result.
     */
    public void uploadFile(final File file, String type, final String from)
    {
        // A new client is created for every upload.
        myClient = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        // The file is put first. If it cannot be found, the remaining fields are skipped and the
        // post is still sent with whatever was already set.
        try {
            params.put("file", file);
            params.put("command", "send_file");
            params.put("session_id", "228");
            params.put("from_user", "228");
            params.put("to_user", "100");
            params.put("type", type);

        } catch (FileNotFoundException e) {
        }
        // A reply counts only when its "success" string is "1". The picture URL is then read from
        // message.message, and any other value does nothing.
        myClient.post(url+"api.php", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    JSONObject res = new JSONObject(new String(responseBody));
                    if (res.getString("success").equals("1")) {

                    	JSONObject message = res.getJSONObject("message");

                        photo_url = message.getString("message");

                        // The "from" tag picks which page gets the uploaded picture; the tags
                        // "PersonalInfo" and "SelfyPic" must match the ones used when those
                        // fragments were added in onMessageEvent. A page the user has left by
                        // going back is gone, and its picture is dropped.
                        if (from.equals("personal"))
						{
                            PersonalInfo personalInfo = (PersonalInfo) VerifyAccount.this.getSupportFragmentManager().findFragmentByTag("PersonalInfo");
                            if (personalInfo == null) return;
                            personalInfo.load_pic_url(photo_url);
                            personalInfo.load_pic(file);
                            personalInfo.dismiss_progress();
                        }
                        else if (from.equals("selfie"))
						{
							SelfyPic selfyPic = (SelfyPic) VerifyAccount.this.getSupportFragmentManager().findFragmentByTag("SelfyPic");
							if (selfyPic == null) return;
							selfyPic.load_pic_url(photo_url);
							selfyPic.load_pic(file);
							selfyPic.dismiss_progress();
						}

                    }
                } catch (JSONException e) {
                    // Malformed JSON or missing keys land here and only print the stack trace.
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                // Called for network errors and non-2xx statuses; the page fragments are not
                // notified.
                Toast.makeText(getApplicationContext(), "خطایی رخ داده است، بررسی و دوباره تلاش کنید", Toast.LENGTH_LONG).show();
            }

        });

    }

    String profile_pic_uri;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Cancelled picks or results without data are ignored.
        if (resultCode == Activity.RESULT_OK)
        {
            if (intent != null) {

                Uri tempUri = intent.getData();
				if (requestCode == KeyGallery)
				{
					if (tempUri != null)
					{
						// The media store's DATA column gives the file system path that
						// ImageCompressTask takes.
						String[] column = {MediaStore.Images.Media.DATA};

						if(!column.equals(null))
						{
							Cursor cursor = getContentResolver().query(tempUri,
									column, null, null, null);
							// Reads the first row, which is the single picked image.
							cursor.moveToFirst();
							int columnIndex = cursor.getColumnIndex(column[0]);
							String picturePath = cursor.getString(columnIndex);
							cursor.close();

                            // A null path skips compression and upload.
                            if(picturePath!=null)
							{
                                imageCompressTask = new ImageCompressTask(this, picturePath, iImageCompressTaskListener);
                                mExecutorService.execute(imageCompressTask);
                            }
                        }

						// Uses the "PersonalInfo" tag given on page 2. The progress shown here is
						// dismissed in uploadFile after a successful upload.
						PersonalInfo fragment = (PersonalInfo)getSupportFragmentManager().findFragmentByTag("PersonalInfo");
						fragment.show_progress();
					}
				}
				else if (requestCode == KeyGallerySelfie)
				{
					if (tempUri != null)
					{
						String[] column = {MediaStore.Images.Media.DATA};

						if(!column.equals(null))
						{
							// Same path lookup as the personal branch, but the result is routed to
							// the selfie listener.
							Cursor cursor = getContentResolver().query(tempUri,
									column, null, null, null);
							cursor.moveToFirst();
							int columnIndex = cursor.getColumnIndex(column[0]);
							String picturePath = cursor.getString(columnIndex);
							cursor.close();

                            if(picturePath!=null)
							{
								imageCompressTask = new ImageCompressTask(this, picturePath, iImageCompressTaskListenerSelfie);
                                mExecutorService.execute(imageCompressTask);
                            }
                        }


						// Uses the "SelfyPic" tag given on page 4, and its progress is dismissed
						// in uploadFile's selfie branch.
						SelfyPic fragment = (SelfyPic)getSupportFragmentManager().findFragmentByTag("SelfyPic");
						fragment.show_progress();
					}
				}

            }
        }



    }
}
