/*
 * Runs a support chat screen between the signed-in user (user_id from the default preferences) and
 * the support role passed in the launching intent (role_id), backed by one shared messageArrayList
 * that the RecyclerView adapter also holds. On create and on each RefreshChats event,
 * fetchChatFirstPage replaces the list with page 1; older pages are then fetched by fetchChatPage
 * whenever the adapter asks for more, and their items are inserted at the top. Text goes out
 * through sendText, transaction cards through the BotShtAttachTransactions event, and voice
 * recordings and compressed gallery images through the multipart uploadFile post. Remote-config
 * rows read from database_remote decide which inputs are shown, and input_type decides whether the
 * send button posts text or opens the attach sheet. EventBus is registered only between onStart
 * and onStop, and a Chat_isActive flag in the "preferences" file tracks whether the screen is
 * active.
 */
package com.MiroVan.xe_app.settings.support;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.MiroVan.xe_app.ApiAccess;
import com.MiroVan.xe_app.MyActivity;
import com.MiroVan.xe_app.R;
import com.MiroVan.xe_app.eventbus.BotShtAttachBus;
import com.MiroVan.xe_app.eventbus.BotShtAttachTransactions;
import com.MiroVan.xe_app.eventbus.RefreshChats;
import com.MiroVan.xe_app.remote_config.database_remote;
import com.MiroVan.xe_app.remote_config.datamodelRemote;
import com.MiroVan.xe_app.settings.support.Model.Message;
import com.MiroVan.xe_app.settings.support.Model.User;
import com.MiroVan.xe_app.settings.support.adapter.ChatRoomThreadAdapter;
import com.MiroVan.xe_app.settings.support.compress_prof_img.core.ImageCompressTask;
import com.MiroVan.xe_app.settings.support.compress_prof_img.listeners.IImageCompressTaskListener;
import com.MiroVan.xe_app.settings.support.transactions.BotShtTrans;
import com.MiroVan.xe_app.settings.support.util.OnLoadMoreListener;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.devlomi.record_view.OnBasketAnimationEnd;
import com.devlomi.record_view.OnRecordListener;
import com.devlomi.record_view.RecordButton;
import com.devlomi.record_view.RecordView;
import com.github.siyamed.shapeimageview.RoundedImageView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.rygelouv.audiosensei.player.AudioSenseiListObserver;

import cz.msebera.android.httpclient.Header;

import hani.momanii.supernova_emoji_library.Actions.EmojIconActions;
import hani.momanii.supernova_emoji_library.Helper.EmojiconEditText;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static android.Manifest.permission.RECORD_AUDIO;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

public class ChatAct extends MyActivity {

    /**
     * 1 means the send button posts the typed text, and 0 means it opens the attach bottom sheet.
     * It is set by the text watcher and by the file_attach_active flag in onCreate.
     */
    int input_type = 0;
    String checker = "";
    /**
     * Request code for the gallery pick. onActivityResult only handles results carrying this code.
     */
    final int KeyGallery = 100;
    /**
     * Request code for the READ_EXTERNAL_STORAGE request. When onRequestPermissionsResult sees it
     * with a grant, it opens the gallery.
     */
    final int ReadExternalRequestCode = 210;
    /**
     * A single thread, so image compression tasks run one after another and off the main thread.
     */
    private ExecutorService mExecutorService = Executors.newFixedThreadPool(1);

    /**
     * Replaced by a new client on every uploadFile call.
     */
    AsyncHttpClient myClient;
    /**
     * Base for the upload endpoint (url + "api.php") and for the file URLs built under
     * uploads/pic, uploads/voice and uploads/doc.
     */
    String url = "https://app-backend.example/app/api/v3/chat/";
    /**
     * Holds the "messages" array of the last page received. Each fetch task overwrites it.
     */
    private JSONArray page_messages;
    //region widgets
    private ImageView btnSend;
    private RecordButton recordButton;

    byte[] bytes;

    MediaPlayer mediaPlayer;
    /**
     * Non-null only from a successful start in onStart until finish, cancel or a too-short
     * recording. The record callbacks use null to mean there is nothing to stop.
     */
    MediaRecorder mediaRecorder;
    private ImageView exit_btn;
    private RelativeLayout rootView;
    private ImageView emojiButton;
    private EmojIconActions emojIcon;
    private EmojiconEditText emojiconEditText;


    // Storage Permission Variables
    // request code to send to ActivityCompat.requestPermissions for permission result to be sent to onRequestPermisssionsResult
    public static final int RequestPermissionCode = 1;
    /**
     * Set when recording starts. session_name stays "0" in this class, so every recording is
     * written to the same file name and overwrites the previous one.
     */
    String AudioSavePathInDevice = null;

    /**
     * Default shared preferences, read for the Validate_id sent with every request ("-1" when
     * absent).
     */
    private SharedPreferences setting;
    private TextView support_name, support_role, page_title;
    private RoundedImageView profile_img_show;
    private RelativeLayout btn_back;
    private RelativeLayout notif_base;

    private RelativeLayout rl_inputs;
    //endregion
    String session_name = "0";

    private RequestQueue requestQueue;
    private ArrayList<Message> messageArrayList;
    /**
     * Tracks whether text has been entered. This lets a cleared field restore the idle button
     * state once instead of on every empty change.
     */
    private Boolean typingStarted = false;
    /**
     * currentpage starts at 2 because fetchChatFirstPage always asks for page 1; each successful
     * fetchChatPage then moves it on by one.
     */
    private int numrows = 10, totalpages, currentpage = 2;
    private ArrayList<String> dates = new ArrayList<>();
    private RecyclerView recyclerView;
    /**
     * Adapter built over messageArrayList. Every change to that list below is followed by a notify
     * call on this adapter.
     */
    private ChatRoomThreadAdapter mAdapter;

    /**
     * Remote-config store. listposts_single(key).getValue() returning "-1" turns the matching
     * feature off.
     */
    private database_remote db;
    /**
     * Shared by both fetch tasks' parse loops, so it carries the last parsed content from one item
     * to the next.
     */
    String message_content;
    /**
     * role_id is replaced from the intent in onCreate, and user_id from the preferences in init.
     * Both are sent on every request.
     */
    private String role_id = "-1", user_id="-1";
    /**
     * The most recent outgoing text message. sendText copies it when constructed, so a later send
     * cannot change which message a task marks as read.
     */
    Message message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        // Must run first, because every view reference used below is assigned in init.
        init();

        //get intent
        Intent i = getIntent();
        String name = i.getStringExtra("name");
        String prof_pic = i.getStringExtra("pic");
        String role_name = i.getStringExtra("role");
        // getStringExtra returns null when the extra is missing, and this replaces the "-1"
        // default.
        role_id = i.getStringExtra("role_id");
        String state = i.getStringExtra("state");

        support_name.setText(name+" از شرکت نمونه ");
        support_role.setText(role_name);

        // Glide loads the supporter picture from the "pic" extra into the rounded image view.
        Glide.with(getApplicationContext()).load(prof_pic).fitCenter().into(profile_img_show);

        // Created before the adapter because the adapter receives this same list. All later tasks
        // mutate it in place instead of replacing it.
        messageArrayList = new ArrayList<>();

        LinearLayoutManager llm = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(llm);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        // user_id is already set here because init read it from the preferences.
        mAdapter = new ChatRoomThreadAdapter(this, recyclerView, messageArrayList, user_id);
        recyclerView.setAdapter(mAdapter);

        // The adapter calls this when the user scrolls towards the oldest messages.
        mAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Older pages load only while the list holds no more than numrows items, and
                // numrows is replaced by the server value in fetchChatFirstPage. The null inserted at
                // index 0 is the loading row, and fetchChatPage.onPostExecute removes it first.
                if (messageArrayList.size() <= numrows) {
                    messageArrayList.add(0, null);
                    mAdapter.notifyItemInserted(0);
                    // Asks for currentpage. That value only advances in fetchChatPage after a
                    // successful response.
                    new fetchChatPage().execute(String.valueOf(currentpage));
                }
            }
        });

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In send mode the text is shown at once and posted in the background. In attach
                // mode the sheet opens instead.
                if (input_type == 1) {
                    // user id, user name
                    User user = new User(user_id, "ali");

                    message = new Message();
                    // Local id made from the current date string. The server response never
                    // replaces it.
                    message.setId("aaa" + new Date());
                    // Encoding to UTF-8 and decoding again gives back the same trimmed text.
                    message.setMessage(new String(emojiconEditText.getText().toString().trim().getBytes(StandardCharsets.UTF_8), StandardCharsets.UTF_8));
                    // Type "0" is plain text. Read stays "0" until sendText gets success from the
                    // server.
                    message.setType("0");
                    message.setRead("0");
                    message.setUser(user);
                    // Milliseconds divided by 1000 with integer truncation, e.g. 5999 ms gives 5
                    // s. This matches the second-based time_stmp the server sends.
                    message.setTm_stmp(new Date().getTime() / 1000);

                    messageArrayList.add(message);
                    // The new item is the last one, so it is inserted at getItemCount() - 1 and
                    // then scrolled into view.
                    mAdapter.notifyItemInserted(mAdapter.getItemCount() - 1);
                    recyclerView.scrollToPosition(mAdapter.getItemCount() - 1);
                    new sendText().execute(emojiconEditText.getText().toString().trim());
                    emojiconEditText.setText("");
                } else {
                    // The sheet reports its choice back through a BotShtAttachBus event, which
                    // onMessageEvent handles.
                    BotShtAttach bott = BotShtAttach.newInstance();
                    bott.show(getSupportFragmentManager(), "filter");
                }
            }
        });

        emojiconEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Any non-empty text, even spaces alone, switches to send mode and hides the
                // record button.
                if (!TextUtils.isEmpty(s.toString())) {
                    typingStarted = true;
                    btnSend.setImageResource(R.drawable.chat_send_airplane);
                    recordButton.setVisibility(View.GONE);
                    input_type = 1;
                } else if (s.toString().trim().length() == 0 && typingStarted) {
                    typingStarted = false;
                    // db is assigned later in onCreate, but before any user typing can fire this
                    // watcher.
                    if (db.listposts_single("voice_active").getValue().equals("-1")) {
                        recordButton.setVisibility(View.GONE);
                    } else {
                        recordButton.setVisibility(View.VISIBLE);
                    }
                    if (db.listposts_single("file_attach_active").getValue().equals("-1")) {
                        btnSend.setImageResource(R.drawable.chat_send_airplane);
                        input_type = 1;
                    } else {
                        btnSend.setImageResource(R.drawable.chat_attach_file);
                        input_type = 0;
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        record();
        emoji();
        // Loads page 1 asynchronously. The list stays empty until onPostExecute fills it.
        new fetchChatFirstPage().execute();

        db = new database_remote(this);

        // supporters_on_off set to "-1" hides the notification bar.
        if (db.listposts_single("supporters_on_off").getValue().equals("-1")) {
            notif_base.setVisibility(View.GONE);
        }

        // The page title comes from remote config rather than from a resource.
        datamodelRemote title = db.listposts_single("chat_act_page_title");
        page_title.setText(title.getValue());

        // Recorder visibility - button
        if (db.listposts_single("voice_active").getValue().equals("-1")) {
            recordButton.setVisibility(View.GONE);
        } else {
            recordButton.setVisibility(View.VISIBLE);
        }

        // With attachments disabled, the button can only send text, so input_type is forced to 1.
        if (db.listposts_single("file_attach_active").getValue().equals("-1")) {
            btnSend.setImageResource(R.drawable.chat_send_airplane);
            input_type = 1;
        } else {
            btnSend.setImageResource(R.drawable.chat_attach_file);
            input_type = 0;
        }
        // send_emoji_active set to "-1" hides the emoji toggle.
        if (db.listposts_single("send_emoji_active").getValue().equals("-1")) {
            emojiButton.setVisibility(View.GONE);
        } else {
            emojiButton.setVisibility(View.VISIBLE);
        }

        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

    }

    private void init() {
        setting = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Installs ViewPump with a Calligraphy interceptor so that inflated text views use the
        // given default font.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("fonts/IRANSans(FaNum).ttf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());
        rl_inputs = findViewById(R.id.rl_inputs);
        requestQueue = Volley.newRequestQueue(Objects.requireNonNull(getApplicationContext()));
        profile_img_show = findViewById(R.id.profile_img);
        support_name = findViewById(R.id.support_name);
        support_role = findViewById(R.id.support_role);
        page_title = findViewById(R.id.page_title);
        btn_back = findViewById(R.id.btn_back);
        notif_base = findViewById(R.id.notif_base);

        recyclerView = findViewById(R.id.recycler_view);
        btnSend = findViewById(R.id.btn_send);
        recordButton = findViewById(R.id.record_button);
        rootView = findViewById(R.id.rootChat);
        emojiButton = findViewById(R.id.emoji_btn);
        emojiconEditText = findViewById(R.id.emojicon_edit_text);

        // Falls back to "-1" when no user id is stored.
        user_id = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("user_id", "-1");
    }

    /**
     * Returns true when the permission is held or the API level is below 23. Otherwise it starts a
     * request, through a rationale dialog when the system asks for one, and returns false. The
     * caller then waits for onRequestPermissionsResult, which opens the gallery on a grant.
     */
    @SuppressLint("NewApi")
    public boolean checkPermission(final Context context) {
        int currentAPIVersion = Build.VERSION.SDK_INT;
        if (currentAPIVersion >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
                    alertBuilder.setCancelable(true);
                    alertBuilder.setTitle("Permission necessary");
                    alertBuilder.setMessage("External storage permission is necessary");
                    alertBuilder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The cast means the context passed in has to be an Activity.
                            ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, ReadExternalRequestCode);
                        }
                    });
                    AlertDialog alert = alertBuilder.create();
                    alert.show();
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, ReadExternalRequestCode);
                }
                // False tells the caller not to open the gallery yet. The grant result opens it
                // later.
                return false;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }    //Handle requesting permission result

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Two request codes come here: the gallery read request and the recording request.
        switch (requestCode) {
            case ReadExternalRequestCode:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    galleryIntent();
                } else {
                    Toast.makeText(this.getApplicationContext(), "دسترسی داده نشد!", Toast.LENGTH_LONG).show();
                }
                break;

            case RequestPermissionCode:
                if (grantResults.length > 0) {
                    // requestPermission asks for storage and then audio, so index 0 is storage and
                    // index 1 is audio.
                    boolean StoragePermission = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean RecordPermission = grantResults[1] == PackageManager.PERMISSION_GRANTED;

                    if (StoragePermission && RecordPermission) {
                        // Granting here does not start a recording. The user has to press the
                        // record button again.
                        Toast.makeText(ChatAct.this, "مجوز داده شد...", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(ChatAct.this, "مجوز داده نشد", Toast.LENGTH_LONG).show();
                    }
                }
                break;
        }
    }

    /**
     * Picks from external images. The result arrives in onActivityResult with KeyGallery.
     */
    private void galleryIntent() {
        Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(i, KeyGallery);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only OK results that carry data are handled. Cancelled picks do nothing.
        if (resultCode == Activity.RESULT_OK) {
            if (data == null) {
                return;
            }
            String selectedImage = null;
            Uri filePath = data.getData();
            if (requestCode == KeyGallery) {
                if (filePath != null) {
                    // The DATA column holds the picked image's file path, which the compressor
                    // needs as a path string.
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};
                    if (!filePathColumn.equals(null)) {
                        Cursor cursor = getContentResolver().query(filePath, filePathColumn, null, null, null);
                        cursor.moveToFirst();
                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        // When the provider returns no path, selectedImage stays null and nothing
                        // is uploaded.
                        selectedImage = cursor.getString(columnIndex);
                        cursor.close();

                        if (selectedImage != null) {
                            // Compression runs on the executor. iImageCompressTaskListener then
                            // uploads the first output file.
                            ImageCompressTask imageCompressTask = new ImageCompressTask(ChatAct.this, selectedImage, iImageCompressTaskListener);
                            mExecutorService.execute(imageCompressTask);
                        }
                    }
                }
            }
        }
    }

    // region record voice
    private void record() {

        // Registers the audio player observer with this activity's lifecycle.
        AudioSenseiListObserver.getInstance().registerLifecycle(getLifecycle());

        // region recorder - view
        final RecordView recordView = findViewById(R.id.record_view);
        // Links the button to the record view so that holding the button drives the record
        // callbacks.
        recordButton.setRecordView(recordView);
        recordButton.setListenForRecord(true);

        recordView.setCancelBounds(8);
        recordView.setSmallMicColor(Color.parseColor("#ff0000"));
        //prevent recording under one Second
        recordView.setLessThanSecondAllowed(false);
        recordView.setSlideToCancelText("اسلاید برای لغو");

        recordView.setCustomSounds(R.raw.record_start, R.raw.record_finished, 0);
        // endregion

        recordView.setOnRecordListener(new OnRecordListener() {
            @Override
            public void onStart() {
                Log.d("RecordView", "onStart");
                // Hides the text inputs while recording. Every end callback (cancel, finish, too
                // short) shows them again.
                btnSend.setVisibility(View.INVISIBLE);
                emojiconEditText.setVisibility(View.INVISIBLE);
                emojiButton.setVisibility(View.INVISIBLE);

                // Without both permissions no recorder is created, so mediaRecorder stays null and
                // onFinish skips the stop and the upload.
                if (checkPermissions()) {
                    AudioSavePathInDevice = Environment.getExternalStorageDirectory().
                            getAbsolutePath() + "/" + session_name + ".3gp";

                    // Configures a new recorder for the path set above. prepare must come before
                    // start.
                    MediaRecorderReady();

                    try {
                        mediaRecorder.prepare();
                        mediaRecorder.start();
                    } catch (RuntimeException | IOException e) {
                        e.printStackTrace();
                        mediaRecorder.release();
                        mediaRecorder = null;
                        Toast.makeText(ChatAct.this.getApplicationContext(), "خطایی رخ داده است، بررسی و دوباره تلاش کنید", Toast.LENGTH_LONG).show();
                    }
                } else {
                    // Asks for both permissions. This press records nothing.
                    requestPermission();
                }
            }

            @Override
            public void onCancel() {
                //On Swipe To Cancel
                Log.d("RecordView", "onCancel");
                // Cancel discards the recording without uploading it.
                if (mediaRecorder != null) {
                    mediaRecorder.reset();
                    mediaRecorder.release();
                    mediaRecorder = null;
                }
                btnSend.setVisibility(View.VISIBLE);
                emojiconEditText.setVisibility(View.VISIBLE);
                emojiButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFinish(long recordTime) {
                //Stop Recording..
                String time = getHumanTimeText(recordTime);
                Log.d("RecordView", "onFinish");
                Log.d("RecordTime", time);

                // mediaRecorder stays null when permissions were missing or the recorder failed at
                // onStart, so no stop or upload happens then. Setting it to null afterwards stops a
                // second finish from stopping it again.
                if (mediaRecorder != null) {
                    mediaRecorder.stop();
                    mediaRecorder.reset();
                    mediaRecorder.release();
                    mediaRecorder = null;

                    // Type "2" is voice, so the success handler builds the URL under
                    // uploads/voice.
                    uploadFile(new File(AudioSavePathInDevice), "2");
                }

                btnSend.setVisibility(View.VISIBLE);
                emojiconEditText.setVisibility(View.VISIBLE);
                emojiButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLessThanSecond() {
                //Not acceptable small time
                Log.d("RecordView", "onLessThanSecond");
                // A recording under one second is discarded like a cancel, because
                // setLessThanSecondAllowed(false) routes it here.
                if (mediaRecorder != null) {
                    mediaRecorder.reset();
                    mediaRecorder.release();
                    mediaRecorder = null;
                }
                btnSend.setVisibility(View.VISIBLE);
                emojiconEditText.setVisibility(View.VISIBLE);
                emojiButton.setVisibility(View.VISIBLE);
            }
        });

        recordView.setOnBasketAnimationEndListener(new OnBasketAnimationEnd() {
            @Override
            public void onAnimationEnd() {
                Log.d("RecordView", "Basket Animation Finished");

            }
        });
    }

    // Requesting runtime permission.
    private void requestPermission() {
        // The order, storage then audio, fixes the indices read in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(ChatAct.this, new String[]{WRITE_EXTERNAL_STORAGE, RECORD_AUDIO}, RequestPermissionCode);
    }

    /**
     * Recording needs both permissions. Either one missing returns false.
     */
    public boolean checkPermissions() {
        int storage_permission = ContextCompat.checkSelfPermission(getApplicationContext(), WRITE_EXTERNAL_STORAGE);
        int record_permission = ContextCompat.checkSelfPermission(getApplicationContext(), RECORD_AUDIO);


        return storage_permission == PackageManager.PERMISSION_GRANTED &&
                record_permission == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Whole minutes, then the seconds left over: 125000 ms gives minutes 2 and seconds 125 - 120 =
     * 5, so "02:05". Minutes are not capped, so 6000000 ms gives "100:00".
     */
    private String getHumanTimeText(long milliseconds) {
        return String.format("%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(milliseconds),
                TimeUnit.MILLISECONDS.toSeconds(milliseconds) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(milliseconds)));
    }

    /**
     * MediaRecorder needs this setter order: source before output format, and format before
     * encoder.
     */
    public void MediaRecorderReady() {
        mediaRecorder = new MediaRecorder();
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.VOICE_RECOGNITION);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mediaRecorder.setOutputFile(AudioSavePathInDevice);
    }

    /**
     * Reads the stream to its end in 1024-byte chunks. For example, 2500 bytes arrive as 1024 +
     * 1024 + 452. The stream is left open for the caller.
     */
    public byte[] getBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
        int bufferSize = 1024;
        byte[] buffer = new byte[bufferSize];
        int len = 0;
        while ((len = inputStream.read(buffer)) != -1) {
            byteBuffer.write(buffer, 0, len);
        }
        return byteBuffer.toByteArray();
    }
    //endregion

    private void emoji() {
        // emoji handler
        emojIcon = new EmojIconActions(this, rootView, emojiconEditText, emojiButton);
        // Binds the emoji popup to the root view and edit text, with the toggle button switching
        // between the keyboard and emoji icons.
        emojIcon.ShowEmojIcon();
        emojIcon.setIconsIds(R.drawable.chat_keyboard, R.drawable.emoji_ic);
    }

    //region upload section
    public void uploadFile(File audioFile, final String file_type) {
        //Create AsycHttpClient object
        myClient = new AsyncHttpClient();
        //Create RequestParams Object
        RequestParams params = new RequestParams();
        try {
            params.put("file", audioFile);
            params.put("command", "send_file");
            params.put("from_user", user_id);
            params.put("to_user", role_id);
            params.put("val_id", setting.getString("Validate_id", "-1"));
            params.put("type", file_type);
        } catch (FileNotFoundException e) {
        }
        //Following are Asyn Http Methods
        myClient.post(url + "api.php", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                //called when response HTTP status is "200 OK"

                try {
                    //converting response to string
                    String s = new String(responseBody);
                    //Creating json object
                    JSONObject jsonObject = new JSONObject(s);
                    // Success is compared as the string "1" here, while the other handlers read it
                    // with getInt.
                    if (jsonObject.getString("success").equals("1")) {

                        JSONObject message_detail = jsonObject.getJSONObject("message");

                        String message_id = message_detail.getString("id");
                        // On success this is the stored file name, which the switch below turns
                        // into a full URL.
                        String message = message_detail.getString("message");
                        String type = message_detail.getString("type");

                        Long time_stmp = message_detail.getLong("time_stmp");
                        String file_url = "", from_user = message_detail.getString("from_user");
                        String read = message_detail.getString("isRead");

                        User user = new User(from_user, "ali");
                        // The folder follows the file_type argument, not the returned type. Any
                        // other value leaves file_url empty.
                        switch (file_type) {
                            case "1":
                                file_url = url + "uploads/pic/" + message;
                                break;
                            case "2":
                                file_url = url + "uploads/voice/" + message;
                                break;
                            case "3":
                                file_url = url + "uploads/doc/" + message;
                                break;
                        }
                        Message messagesnd = new Message();
                        messagesnd.setId(message_id);
                        messagesnd.setMessage(file_url);
                        messagesnd.setType(type);
                        messagesnd.setUser(user);
                        messagesnd.setTm_stmp(time_stmp);
                        messagesnd.setRead(read);

                        // Uploaded files appear at the end only after the server replies, unlike
                        // text messages, which are shown before sending.
                        messageArrayList.add(messagesnd);
                        mAdapter.notifyItemInserted(mAdapter.getItemCount() - 1);

                        // Scrolls to the new last item. With a single item there is nothing to
                        // scroll.
                        if (mAdapter.getItemCount() > 1) {
                            Objects.requireNonNull(recyclerView.getLayoutManager()).scrollToPosition(mAdapter.getItemCount() - 1);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable error) {
                //Show toast on server not responding
                Toast.makeText(ChatAct.this.getApplicationContext(), "خطایی رخ داده است، بررسی و دوباره تلاش کنید", Toast.LENGTH_LONG).show();
            }

        });
    }
//endregion


    //region base (events)
    @Override
    public void onStart() {
        super.onStart();
        // Registration is paired with the unregister in onStop, so bus events only arrive while
        // the screen is started.
        EventBus.getDefault().register(this);
        SharedPreferences preferences = getApplicationContext().getSharedPreferences("preferences", MODE_MULTI_PROCESS);
        // The flag is set true in onStart and onResume and false in onStop and onDestroy, in the
        // "preferences" file rather than the default preferences.
        preferences.edit().putBoolean("Chat_isActive", true).apply();
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
        SharedPreferences preferences = getApplicationContext().getSharedPreferences("preferences", MODE_MULTI_PROCESS);
        preferences.edit().putBoolean("Chat_isActive", false).apply();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences preferences = getApplicationContext().getSharedPreferences("preferences", MODE_MULTI_PROCESS);
        preferences.edit().putBoolean("Chat_isActive", true).apply();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SharedPreferences preferences = getApplicationContext().getSharedPreferences("preferences", MODE_MULTI_PROCESS);
        preferences.edit().putBoolean("Chat_isActive", false).apply();
    }
    //endregion

    // This method will be called when a MessageEvent is posted
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BotShtAttachBus event) {
        // Values other than "image" and "transaction" are ignored.
        switch (event.attach_type) {
            case "image":
                checker = "image";
                // the rationale dialog needs an activity context
                if (checkPermission(ChatAct.this)) {
                    galleryIntent();
                }
                break;

            case "transaction":
                // The transaction sheet reports its choice through a BotShtAttachTransactions
                // event.
                BotShtTrans transaction_bot = BotShtTrans.newInstance();
                transaction_bot.show(getSupportFragmentManager(), "filter");
                break;
        }
    }

    // This method will be called when a MessageEvent is posted
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BotShtAttachTransactions event) {
        // user id, user name
        User user = new User(user_id, "ali");
        // Joins the transaction fields with commas in a fixed order: number, price, name_family,
        // buy_curr_name, state, date, id. Type "3" keeps this text as it is when pages are parsed
        // later.
        String message = event.number + "," + event.price + "," + event.name_family + "," + event.buy_curr_name + "," + event.state + "," + event.date + "," + event.id;
        Message message_model = new Message();
        message_model.setId("aaa" + new Date());
        message_model.setMessage(message);
        // Type "3" marks a transaction card, shown at once with read "0" until the server
        // confirms.
        message_model.setType("3");
        message_model.setRead("0");
        message_model.setUser(user);
        message_model.setTm_stmp(new Date().getTime() / 1000);

        messageArrayList.add(message_model);
        mAdapter.notifyItemInserted(mAdapter.getItemCount() - 1);
        recyclerView.scrollToPosition(mAdapter.getItemCount() - 1);

        ApiAccess jsonParser = new ApiAccess(ChatAct.this);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("command", "send_msg");
        params.put("from_user", user_id);
        params.put("to_user", role_id);
        params.put("val_id", setting.getString("Validate_id", "-1"));
        params.put("message", message);
        params.put("type", "3");
        // Posted through ApiAccess with a callback. The lambda captures message_model, so a
        // success marks this card even after newer sends.
        jsonParser.makeHttpRequest("https://app-backend.example/app/api/v3/api.php", "POST", params, json -> {
            try {
                // print the entire json response
                Log.e("send_msg", String.valueOf(json));
                // Any exception, including a missing "success" key, is swallowed and the card
                // stays unread.
                if (json.getInt("success") == 1) {
                    message_model.setRead("1");
                    mAdapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
            }
        });
    }

    // This method will be called when a MessageEvent is posted
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RefreshChats event) {
        // A refresh loads page 1 again through fetchChatFirstPage, which replaces what the chat shows.
        new fetchChatFirstPage().execute();
    }

    /**
     * Loads page 1 and replaces the whole list with it. It is used at start-up and on refresh
     * events.
     */
    private final class fetchChatFirstPage extends AsyncTask<String, Void, JSONObject> {
        @Override
        protected JSONObject doInBackground(String... params) {
            // An empty object is returned when the request throws. getInt("success") then throws
            // in onPostExecute and the list is left unchanged.
            JSONObject json = new JSONObject();
            ApiAccess jsonParser = new ApiAccess(ChatAct.this);
            HashMap<String, String> p = new HashMap<String, String>();
            p.put("command", "fetch_chat_page");
            p.put("user_id", user_id);
            p.put("role_id", role_id);
            p.put("val_id", setting.getString("Validate_id", "-1"));
            // Always page 1. Later pages come from fetchChatPage using currentpage.
            p.put("currentpage", "1");

            try {
                // getting JSON string from URL
                json = jsonParser.makeHttpRequest("https://app-backend.example/app/api/v3/api.php", "POST", p);
                // print the entire json response
                Log.e("fetch_chat_page", String.valueOf(json));
            } catch (Exception e) {
            }

            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            super.onPostExecute(json);
            try {
                // Only a success of 1 changes the list.
                if (json.getInt("success") == 1) {
                    page_messages = json.getJSONArray("messages");
                    // page 1 replaces the list, and older pages load again from page 2
                    messageArrayList.clear();
                    currentpage = 2;
                    // Clears the adapter's loading state so that scrolling up can trigger
                    // onLoadMore again.
                    mAdapter.setLoaded();
                    numrows = json.getInt("numrows");
                    totalpages = json.getInt("totalpages");
                    // Each item is inserted at index 0, which reverses the array: ["A","B","C"]
                    // ends up as C, B, A in the list.
                    for (int i = 0; i < page_messages.length(); i++) {
                        try {
                            JSONObject c = page_messages.getJSONObject(i);
                            // Storing each json item in variable
                            String from_user = "";
                            // A from_user of "-1" is replaced by the item's Val_id as the sender
                            // id.
                            if(!c.getString("from_user").equals("-1")) {
                                from_user = c.getString("from_user");
                            }else{
                                from_user = c.getString("Val_id");
                            }
                            // user id, user name
                            User user = new User(from_user, "name");
                            Message message = new Message();
                            message.setId(c.getString("id"));
                            int type = c.getInt("type");
                            message.setType(String.valueOf(type));
                            // Types 0 and 3 keep the message text as it is. Types 1 and 2 become
                            // server URLs, for example "x.jpg" of type 1 becomes url +
                            // "uploads/pic/x.jpg". Any other type reuses message_content from the
                            // previous item.
                            if (type == 0) {
                                message_content = c.getString("message");
                            }else if (type == 1) {
                                message_content = url + "uploads/pic/" + c.getString("message");
                            } else if (type == 2) {
                                message_content = url + "uploads/voice/" + c.getString("message");
                            }else if (type == 3) {
                                message_content = c.getString("message");
                            }

                            message.setMessage(message_content);
                            message.setUser(user);
                            message.setRead(c.getString("isRead"));
                            message.setTm_stmp(c.getLong("time_stmp"));

                            messageArrayList.add(0, message);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    //notify to the main adapter

                    mAdapter.notifyDataSetChanged();
                    // After page 1 the view goes to the last item.
                    recyclerView.scrollToPosition(mAdapter.getItemCount() - 1);
                }
            } catch (JSONException e) {
            }
        }
    }

    /**
     * Posts one text message and marks it read on success.
     */
    private final class sendText extends AsyncTask<String, Void, JSONObject> {
        // the message this task sends, kept before a next send replaces the field
        private final Message sent = message;

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject json = new JSONObject();

            ApiAccess jsonParser = new ApiAccess(ChatAct.this);

            HashMap<String, String> p = new HashMap<String, String>();
            p.put("command", "send_msg");
            p.put("from_user", user_id);
            p.put("to_user", role_id);
            p.put("val_id", setting.getString("Validate_id", "-1"));
            // Takes the text passed to execute, not the message field.
            p.put("message", new String(params[0].getBytes(StandardCharsets.UTF_8)));
            // The type is sent as "string", while the local item uses type "0".
            p.put("type", "string");

            try {
                // getting JSON string from URL
                json = jsonParser.makeHttpRequest("https://app-backend.example/app/api/v3/api.php", "POST", p);
                // print the entire json response
                Log.e("send_msg", String.valueOf(json));
            } catch (Exception e) {
            }

            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {

            super.onPostExecute(json);

            try {
                // When the request fails, the empty object has no "success" and the JSONException
                // leaves the message unread.
                if (json.getInt("success") == 1) {
                    // This marks the text this task sent, even when a later send has replaced the
                    // message field.
                    sent.setRead("1");
                    mAdapter.notifyDataSetChanged();
                }

            } catch (JSONException e) {
            }
        }
    }

    // Fetching data from server
    private final class fetchChatPage extends AsyncTask<String, Void, JSONObject> {

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject json = new JSONObject();

            ApiAccess jsonParser = new ApiAccess(ChatAct.this);

            HashMap<String, String> p = new HashMap<String, String>();
            p.put("command", "fetch_chat_page");
            p.put("user_id", user_id);
            p.put("role_id", role_id);
            p.put("val_id", setting.getString("Validate_id", "-1"));
            // The page number comes from onLoadMore as currentpage.
            p.put("currentpage", params[0]);

            try {
                // getting JSON string from URL
                json = jsonParser.makeHttpRequest("https://app-backend.example/app/api/v3/api.php", "POST", p);
                // print the entire json response
                Log.e("fetch_chat_page", String.valueOf(json));
            } catch (Exception e) {
            }

            return json;
        }


        @Override
        protected void onPostExecute(JSONObject json) {

            super.onPostExecute(json);

            try {
                // drop the loading placeholder
                messageArrayList.remove(0);
                // The placeholder is removed before success is checked, so it goes away even when
                // the request fails.
                mAdapter.notifyItemRemoved(0);
                if (json.getInt("success") == 1) {

                    page_messages = json.getJSONArray("messages");

                    // Advances only on success, so the next onLoadMore asks for the page after
                    // this one.
                    currentpage++;

                    for (int i = 0; i < page_messages.length(); i++) {
                        try {
                            JSONObject c = page_messages.getJSONObject(i);
                            // Storing each json item in variable
                            // user id, user name
                            User user = new User(c.getString("from_user"), "name");
                            Message message = new Message();
                            message.setId(c.getString("id"));
                            int type = c.getInt("type");
                            message.setType(String.valueOf(type));
                            // Same type mapping as the first page: types 0 and 3 stay as text,
                            // types 1 and 2 become upload URLs.
                            if (type == 0) {
                                message_content = c.getString("message");
                            }else if (type == 1) {
                                message_content = url + "uploads/pic/" + c.getString("message");
                            } else if (type == 2) {
                                message_content = url + "uploads/voice/" + c.getString("message");
                            }else if (type == 3) {
                                message_content = c.getString("message");
                            }
                            message.setMessage(message_content);
                            message.setUser(user);
                            message.setRead(c.getString("isRead"));
                            message.setTm_stmp(c.getLong("time_stmp"));

                            // Older items go in above existing ones. With 10 items already shown
                            // and 10 new ones, the new items take indices 0 to 9 and the old ones
                            // move to 10 to 19.
                            messageArrayList.add(0, message);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    //notify to the main adapter

                    mAdapter.notifyDataSetChanged();
                    // Scrolls to length + 5, e.g. position 15 for a page of 10, which keeps the
                    // view near where the old and new messages meet.
                    recyclerView.scrollToPosition(page_messages.length() + 5);

                    // setLoaded is called only on success, after the new items are in place.
                    mAdapter.setLoaded();
                }

            } catch (JSONException e) {
            }
        }
    }

    /**
     * Receives the compressor's output for gallery images picked in onActivityResult.
     */
    private IImageCompressTaskListener iImageCompressTaskListener = new IImageCompressTaskListener() {
        @Override
        public void onComplete(List<File> compressed) {
            // upload the first compressed image
            File file = compressed.get(0);
            Log.d("ImageCompressor", "New photo size ==> " + file.length());
            // Uploads the first compressed file as type "1", so the URL is built under
            // uploads/pic.
            uploadFile(file, "1");
        }

        @Override
        public void onError(Throwable error) {
            //something went wrong
            Log.wtf("ImageCompressor", "Error occurred", error);
            // Shows the generic retry error toast. Nothing is uploaded.
            Toast.makeText(ChatAct.this.getApplicationContext(), "خطایی رخ داده است، بررسی و دوباره تلاش کنید", Toast.LENGTH_LONG).show();
        }
    };
}
