/*
 * Shows a full-screen price line chart for one currency, with a spinner that picks the time range
 * and a button that shares a screenshot. onCreate binds the views through init and fills the
 * header from the intent extras. It then calls chart_data, which turns a range code into start and
 * end dates through setTimeStamp and requests the sparkline over Volley. On success, chart_data
 * refills the entries and labels lists, with labels converted to Persian dates by
 * getTimeStampString, and rebuilds the chart. Sharing first passes through checkPermission, and
 * only when that returns true does shareScreen write a JPEG of the root view and hand it to a send
 * chooser.
 */
package com.MiroVan.xe_app.home.digi.chart.fullscreen;

import android.Manifest;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.MiroVan.xe_app.MyActivity;
import com.MiroVan.xe_app.R;
import com.MiroVan.xe_app.home.digi.MyMarkerViewDigi;
import com.MiroVan.xe_app.home.digi.utils.Utils;
import com.MiroVan.xe_app.home.utilities.PersianCalendar;
import com.MiroVan.xe_app.remote_config.database_remote;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.siyamed.shapeimageview.RoundedImageView;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChartFullScreen extends MyActivity {

    private LineChart lineChart;
    /**
     * Chart points for the current range, cleared and refilled on each successful response; each
     * entry's x index is its loop position in the response arrays.
     */
    private ArrayList<Entry> entries = new ArrayList<>();
    /**
     * Built once from entries when the activity is created and reused by every response, so its
     * styling calls run again on each reload.
     */
    private LineDataSet dataset = new LineDataSet(entries, "");
    /**
     * Persian date strings shown on the x axis, appended one per parsed point.
     */
    private ArrayList<String> labels = new ArrayList<>();
    private Spinner time_range;
    private Typeface fontIS;
    private static final String TAG = "MyTag";
    /**
     * Shrink and restore animators loaded in init and shared by both buttons, which retarget them
     * before each start.
     */
    private AnimatorSet reduce_size;
    private AnimatorSet regain_size;
    RelativeLayout rl_fullscreen;
    RelativeLayout rl_share;
    TextView curr_name;
    TextView sign;
    private String currency_name;
    private String currency_sign;
    private String flag;
    RoundedImageView flag_sign;
    private String country;

    ArrayList<String> time_range_list;
    /**
     * Label text of the last spinner choice; it stays empty until the first selection callback.
     */
    String time_selected = "";

    /**
     * Request code passed with every storage permission request made in checkPermission.
     */
    private final int WriteExternalRequestCode = 220;  // Permission request code
    private final int ReadExternalRequestCode = 210;   // Permission request code

    private static final int RequestPermissionCode = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chart_full_screen);
        // init must run after setContentView, because it looks up views in this layout, and before
        // sign and curr_name are filled below.
        init();

        // currency_sign is both the header text and the ids parameter of the chart request, so it
        // must be read before chart_data runs.
        currency_sign = getIntent().getStringExtra("currency_sign");
        currency_name = getIntent().getStringExtra("currency_name");

        sign.setText(currency_sign);
        // A missing currency_name extra shows as "(null)", since string concatenation turns null
        // into that text.
        curr_name.setText("(" + currency_name + ")");

        flag = getIntent().getStringExtra("flag");
        // With no flag extra, the image view stays as laid out; SVG URLs go through
        // Utils.fetchSvg, and any other URL is loaded by Glide, scaled to fit 200 by 200 pixels.
        if (flag != null) {
            if (flag.endsWith(".svg")) {
                Utils.fetchSvg(this, flag, flag_sign);
            } else {
                Glide.with(this).load(flag).override(200, 200).fitCenter().into(flag_sign);
            }
        }

        rl_fullscreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // onBackPressed runs first, so the shrink plays while the activity closes; the
                // restore is posted 200 ms later on this thread's looper.
                onBackPressed();
                reduce_size.setTarget(rl_fullscreen);
                reduce_size.start();

                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        regain_size.setTarget(rl_fullscreen);
                        regain_size.start();
                    }
                }, 200);
            }
        });


        rl_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a true result shares now; if permission is still missing, checkPermission
                // has already asked for it and this click only animates.
                if (checkPermission(getApplicationContext())) {
                    shareScreen();
                }

                reduce_size.setTarget(rl_share);
                reduce_size.start();

                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        regain_size.setTarget(rl_share);
                        regain_size.start();
                    }
                }, 200);
            }
        });

        // Loads the widest range, code 6 (1825 days), before the spinner is set up.
        chart_data(6);

        // The order of these six labels fixes the codes below: position 0 maps to code 6, and
        // positions 1 to 5 map to codes 1 to 5.
        time_range_list = new ArrayList<>();
        time_range_list.add("همه");
        time_range_list.add("یک روز");
        time_range_list.add("یک هفته");
        time_range_list.add("یک ماه");
        time_range_list.add("سه ماه");
        time_range_list.add("یک سال");

        ArrayAdapter<String> rangeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, time_range_list);
        time_range.setAdapter(rangeAdapter);

        time_range.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // Reads the label at the current selection, the same item as position; a label
                // missing from the switch leaves the chart unchanged.
                time_selected = time_range.getItemAtPosition(time_range.getSelectedItemPosition()).toString();

                switch (time_selected) {
                    case "همه":
                        chart_data(6);
                        break;
                    case "یک روز":
                        chart_data(1);
                        break;
                    case "یک هفته":
                        chart_data(2);
                        break;
                    case "یک ماه":
                        chart_data(3);
                        break;
                    case "سه ماه":
                        chart_data(4);
                        break;
                    case "یک سال":
                        chart_data(5);
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
                chart_data(6);
            }
        });
    }


    private void init() {
        // Installs a process-wide ViewPump with a default font path for inflated views; the chart
        // axes take a Typeface object instead, so fontIS loads the same asset.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(new CalligraphyConfig.Builder().setDefaultFontPath("fonts/IRANSans(FaNum).ttf")
                        .setFontAttrId(R.attr.fontPath).build())).build());

        lineChart = findViewById(R.id.linechart);
        time_range = findViewById(R.id.time_range);

        Context ctx = getApplicationContext();
        // Throws NullPointerException at once if no application context is available.
        Objects.requireNonNull(ctx);
        fontIS = Typeface.createFromAsset(ctx.getAssets(), "fonts/IRANSans(FaNum).ttf");

        // The casts require both animator resources to have a set as root; any other root type
        // throws ClassCastException.
        reduce_size = (AnimatorSet) AnimatorInflater.loadAnimator(this, R.animator.reduce_size);
        regain_size = (AnimatorSet) AnimatorInflater.loadAnimator(this, R.animator.regain_size);

        rl_fullscreen = findViewById(R.id.rl_fullscreen);
        rl_share = findViewById(R.id.rl_share);

        sign = findViewById(R.id.sign);
        curr_name = findViewById(R.id.curr_name);
        flag_sign = findViewById(R.id.flag_sign);
    }


    /**
     * Range codes map to days back from today: 1 to 1, 2 to 7, 3 to 30, 4 to 90, 5 to 365 and 6 to
     * 1825. A code outside 1 to 6 leaves past_timestamp empty, so the start parameter holds only
     * the time suffix. The request runs asynchronously, and the chart changes only inside the
     * success listener.
     */
    private void chart_data(int time_range_selected) {

        String now_timestamp = "";
        String past_timestamp = "";
        String url;

        // Both ends are dates only, so a code-2 request covers midnight seven days ago up to
        // midnight today.
        now_timestamp = setTimeStamp(0);

        if (time_range_selected == 1) {
            past_timestamp = setTimeStamp(1);

        } else if (time_range_selected == 2) {
            past_timestamp = setTimeStamp(7);

        } else if (time_range_selected == 3) {
            past_timestamp = setTimeStamp(30);

        } else if (time_range_selected == 4) {
            past_timestamp = setTimeStamp(90);

        } else if (time_range_selected == 5) {
            past_timestamp = setTimeStamp(365);

        } else if (time_range_selected == 6) {
            past_timestamp = setTimeStamp(1825);
        }

        // The %3A sequences are URL-encoded colons of T00:00:00Z, so each date is sent as midnight
        // UTC; currency_sign is inserted without encoding.
        url = "https://api.nomics.com/v1/currencies/sparkline?key=YOUR_NOMICS_API_KEY&ids=" + currency_sign + "&start=" + past_timestamp + "T00%3A00%3A00Z&end=" + now_timestamp + "T00%3A00%3A00Z";
        Log.e("chartdigiurl", url);


        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("cgartdigiresponse", response);
                        try {
                            // Old points are cleared only once a response arrives, so a failed
                            // request leaves the lists as they were.
                            entries.clear();
                            labels.clear();

                            lineChart.setVisibility(View.VISIBLE);
                            JSONArray jsonArray = new JSONArray(response);
                            // Only the first object of the array is read, and its timestamps and
                            // prices arrays are paired by index.
                            JSONObject jsonObject = jsonArray.getJSONObject(0);

                            JSONArray times = jsonObject.getJSONArray("timestamps");
                            JSONArray prices = jsonObject.getJSONArray("prices");

                            // A JSONException at one index, such as when prices is shorter than
                            // timestamps, skips only that point. A NumberFormatException from
                            // parseFloat or from getTimeStampString is caught neither here nor by
                            // the outer catch.
                            for (int i = 0; i < times.length(); i++) {
                                try {
                                    String timestamp_string = times.getString(i);
                                    float price_float = Float.parseFloat(prices.getString(i));
                                    String strdate = getTimeStampString(timestamp_string);

                                    // In this chart API an Entry takes the value first and the x
                                    // index second.
                                    entries.add(new Entry(price_float, i));
                                    labels.add(strdate);

                                } catch (JSONException e) {
                                }
                            }

                            // Fixed pixel offsets: 100 on the left, 0 on top, 15 on the right and
                            // 80 at the bottom.
                            lineChart.setViewPortOffsets(100f, 0, 15f, 80);
                            List<ILineDataSet> dataSets = new ArrayList<>();

                            // The list holds the single reused dataset.
                            dataSets.add(dataset);
                            dataset.setColor(Color.parseColor("#66b3ff"));
                            dataset.setCircleColor(Color.parseColor("#ffac64"));
                            dataset.setLineWidth(2f);
                            dataset.setCircleRadius(4f);
                            dataset.setDrawCircleHole(false);
                            dataset.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);

                            dataset.setCubicIntensity(.2f);

                            dataset.setHighlightEnabled(true);
                            dataset.setFillAlpha(100);
                            dataset.setDrawHorizontalHighlightIndicator(false);

                            // The calls from here on replace the earlier colour, mode, line width,
                            // circle radius and circle colour. The drawn line is therefore linear,
                            // 1.8 wide, in blue_chart, filled with the gradient and without
                            // circles.
                            dataset.setColor(getApplicationContext().getResources().getColor(R.color.blue_chart));
                            dataset.setFillDrawable(getApplicationContext().getResources().getDrawable(R.drawable.chart_gradient_blue));
                            dataset.setMode(LineDataSet.Mode.LINEAR);
                            dataset.setCubicIntensity(.2f);
                            dataset.setDrawFilled(true);
                            dataset.setDrawCircles(false);
                            dataset.setLineWidth(1.8f);
                            dataset.setCircleRadius(1.801f);
                            dataset.setCircleColor(getApplicationContext().getResources().getColor(R.color.blue_chart));

                            dataset.setHighLightColor(Color.rgb(244, 117, 117));
                            dataset.setHighlightLineWidth(1f);

                            // Labels become the x values, matched to entries by index.
                            LineData data = new LineData(labels, dataSets);
                            // An alpha of 0x00 makes the per-point value text fully transparent,
                            // which hides it.
                            data.setValueTextColor(0x00FFFFFF);


                            lineChart.setNoDataText("اطلاعات جدول در دسترس نیست. اتصال خود به اینترنت را بررسی کنید.");
                            lineChart.setData(data);

                            lineChart.invalidate();
                            // Animates the values rising along the y axis over 500 ms after the
                            // redraw has been requested.
                            lineChart.animateY(500);
                            lineChart.setDescription("");

                            final XAxis xAxis = lineChart.getXAxis();
                            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM_INSIDE);
                            xAxis.setTextSize(12f);
                            xAxis.setEnabled(true);
                            xAxis.setTextColor(Color.BLACK);
                            xAxis.setDrawAxisLine(true);
                            xAxis.setDrawGridLines(false);

                            // Tilts the x labels 25 degrees so the date strings overlap less.
                            xAxis.setLabelRotationAngle(-25f);

                            xAxis.setTypeface(fontIS);
                            xAxis.setAvoidFirstLastClipping(true);
                            xAxis.setAxisLineColor(Color.WHITE);

                            Legend l = lineChart.getLegend();
                            l.setEnabled(false);

                            YAxis yAxis = lineChart.getAxisLeft();
                            yAxis.setTextSize(12f);
                            yAxis.setTypeface(fontIS);
                            yAxis.setDrawGridLines(true);
                            yAxis.setGridColor(getApplicationContext().getResources().getColor(R.color.blue_chart));

                            // A new marker view is created for each response and set as the
                            // chart's touch marker.
                            MyMarkerViewDigi myMarkerViewDigi = new MyMarkerViewDigi(getApplicationContext(), R.layout.custom_marker_view_digi);
                            lineChart.setMarkerView(myMarkerViewDigi);

                        } catch (JSONException e) {
                            // A malformed body or a missing field is only logged; the user sees no
                            // message.
                            Log.e("chartdigierror", e.toString());
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley errors are split by current connectivity: a connected device gets the
                // server-error toast, otherwise the check-your-connection toast.
                if (isConnected()) {
                    Toast.makeText(getApplicationContext(), "در دریافت اطلاعات از سرور خطایی رخ داده است.", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), "اتصال خود به اینترنت را بررسی کنید.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // 18 s initial timeout and at most 2 retries, with the timeout grown by the multiplier 2
        // on each retry.
        RetryPolicy policy = new DefaultRetryPolicy(18000, 2, 2.0f);
        stringRequest.setRetryPolicy(policy);
        stringRequest.setTag(TAG);
        // A new request queue is created on every call.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(stringRequest);
    }


    /**
     * Takes Unix time in seconds, hence the × 1000, and returns the Persian date plus local HH:mm.
     * Calendar.MONTH is 0-based, the same convention getTimeStampString uses for PersianCalendar.
     * A null argument throws on unboxing.
     */
    private static String getTimeStamp(Long timeStamp) {
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        calendar.setTimeInMillis(timeStamp * 1000L);
        PersianCalendar persianCalendar = new PersianCalendar(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        return persianCalendar.getIranianYear() + "/" + persianCalendar.getIranianMonth() + "/" +
                persianCalendar.getIranianDay() + " " + DateFormat.format("HH:mm", calendar).toString();
    }

    private static String getTimeStampString(String timeStamp) {
        // The timestamp must start with "yyyy-MM-dd", for example "2020-03-15T00:00:00Z" gives
        // 2020, 2 (0-based, as PersianCalendar takes it) and 15. A shorter or non-numeric string throws a runtime exception that the
        // JSONException catches do not handle.
        int YYYY = Integer.parseInt(timeStamp.substring(0, 4));
        int MM = Integer.parseInt(timeStamp.substring(5, 7)) - 1;
        int DD = Integer.parseInt(timeStamp.substring(8, 10));

        PersianCalendar pcal = new PersianCalendar(YYYY, MM, DD);
        // The time part is always 00:00, whatever time the input string carries.
        return pcal.getIranianYear() + "/" + pcal.getIranianMonth() + "/" +
                pcal.getIranianDay() + " " + "00:00";
    }


    // Returns the date that lies the given number of days back, as yyyy-MM-dd
    private static String setTimeStamp(int day) {
        // Subtracts whole days as milliseconds, for example 7 × 86,400,000 = 604,800,000. The cast
        // to long comes before the multiplication because 1825 days is 157,680,000,000 ms, which
        // overflows int. Stepping back from the current instant keeps the time of day, and only
        // the date fields are read.
        Calendar now = Calendar.getInstance(Locale.ENGLISH);
        // An en-US DecimalFormat with pattern 00 pads to two ASCII digits, so 3 becomes 03
        // whatever the device locale.
        DecimalFormat f = (DecimalFormat) NumberFormat.getNumberInstance(new Locale("en", "US"));
        f.applyPattern("00");

        long timestamp_now = now.getTimeInMillis();
        long start_timestamp = (long) day * 24 * 60 * 60 * 1000;
        Log.e("start_timestamp", day + ":" + start_timestamp);
        long timestamp = timestamp_now - start_timestamp;
        now.setTimeInMillis(timestamp);

        Log.e("nowtimestamp", timestamp_now + ":" + start_timestamp + ":" + timestamp + ":" + now.get(Calendar.YEAR) + "-" + f.format(now.get(Calendar.MONTH)) + "-" + f.format(now.get(Calendar.DAY_OF_MONTH)));
        // Calendar.MONTH is 0-based, hence the + 1; a March date gives 2 + 1 and formats as 03.
        return now.get(Calendar.YEAR) + "-" +
                f.format(now.get(Calendar.MONTH) + 1) + "-" +
                f.format(now.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Returns true only when an active network exists and reports itself both available and
     * connected; no active network, or any exception, gives false.
     */
    private boolean isConnected() {
        boolean connected = false;
        try {
            Context ctx = getApplicationContext();
            Objects.requireNonNull(ctx);
            ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo nInfo = cm.getActiveNetworkInfo();
            connected = nInfo != null && nInfo.isAvailable() && nInfo.isConnected();
            return connected;
        } catch (Exception e) {
            Log.e("Connectivity Exception", e.getMessage());
        }
        return false;
    }



    private void shareScreen() {

        // getRootView climbs to the window's root view, so the capture covers the whole window
        // content, not just the chart.
        View rootView = findViewById(R.id.chart_root).getRootView();
        rootView.setDrawingCacheEnabled(true);

        FileOutputStream output = null;
        // The file name carries the current time in milliseconds, so each share writes a new file
        // in the external storage root.
        File file = new File(Environment.getExternalStorageDirectory() + "/scrnshot" + new Date().getTime() + ".JPEG");
        try {
            output = new FileOutputStream(file);
            // 100 is the highest JPEG quality; the sync forces the bytes to storage before the
            // file's URI is handed out.
            rootView.getDrawingCache().compress(Bitmap.CompressFormat.JPEG, 100, output);
            output.flush();
            output.getFD().sync();
            output.close();
        } catch (IOException e) {
            Log.e("GREC", e.getMessage(), e);
        }

        database_remote db_remote = new database_remote(this);
        String post_text = "برای اینکه از قیمت لحظه ای ارزهای حواله با خبر بشی، اپلیکیشن نمونه رو تو دو تا نسخه anroid و iOS از لینک های زیر دانلود کن:\n" +
                "\n" +
                "android:\n" +
                "https://links.example/android\n" +
                "\n" +
                "iOS:\n" +
                "https://links.example/ios";

        // When the remote post table exists, the text stored under share_all_curr_price replaces
        // the built-in default.
        if (db_remote.exists_post_tbl()) {
            post_text = db_remote.listposts_single("share_all_curr_price").getValue();
        }

        // The authority must match a FileProvider declared for this app, and the file must lie
        // under one of its configured paths, or getUriForFile throws IllegalArgumentException.
        Uri imageUri = FileProvider.getUriForFile(this, "com.MiroVan.xe_app.provider", file);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_SUBJECT, "نمونه");
        intent.putExtra(Intent.EXTRA_TEXT, post_text);
        intent.putExtra(Intent.EXTRA_STREAM, imageUri);

        startActivity(Intent.createChooser(intent, "اشتراک گذاری توسط"));

        // The cache is released after the chooser starts, by which point the bitmap has already
        // been written to the file.
        rootView.destroyDrawingCache();

    }



    /**
     * Returns true when writing to external storage is allowed now: always below API 23, where it
     * is granted at install, and from then on only if already granted. Otherwise it starts a
     * request, through an explanation dialog when the system says a rationale should be shown, and
     * returns false at once because the answer arrives asynchronously.
     */
    private boolean checkPermission(Context ctx) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Get permission
            if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {

                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    // If the user has denied the permission previously your code will come to this block
                    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(ChartFullScreen.this);
                    // The dialog can be cancelled and has only a positive button, so dismissing it
                    // requests nothing.
                    alertBuilder.setCancelable(true);
                    alertBuilder.setTitle("مجوز اشتراک گذاری");
                    alertBuilder.setMessage("برای اشتراک گذاری تصویر قیمت ارزها نیاز به مجوز حافظه است.");
                    alertBuilder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(ChartFullScreen.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WriteExternalRequestCode);
                        }
                    });
                    AlertDialog alert = alertBuilder.create();
                    alert.show();
                } else {
                    // Here we will request the permission
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WriteExternalRequestCode);
                }
                return false;
            } else {
                return true;
            }

        }
        return true;
    }


}
