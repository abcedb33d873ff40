/*
 * Shows a full-screen line chart of one currency's value history, fetched from a server over HTTP
 * POST and redrawn whenever the user picks another time range. onCreate reads the currency sign,
 * country, name and flag from the launching intent, binds views through init, wires two animated
 * buttons (close and share), loads the default range and then fills the range spinner. Each
 * chart_data call posts a request through Volley, and its listener refills the shared entries and
 * labels lists in place before rebuilding the chart. Sharing writes a JPEG of the screen to
 * external storage and passes it through a FileProvider URI, but only after checkPermission
 * reports that the storage permission is held.
 */
package com.MiroVan.xe_app.home.havale.chart.fullscreen;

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
import com.MiroVan.xe_app.home.havale.MyMarkerView;
import com.MiroVan.xe_app.home.utilities.PersianCalendar;
import com.MiroVan.xe_app.remote_config.database_remote;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.github.mikephil.charting.charts.LineChart;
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
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

public class ChartFullScreen extends MyActivity
{
    private static final String TAG = "MyTag";
    private LineChart lineChart;
    private LineDataSet dataset;
    /**
     * Handed to dataset in init, so chart_data must clear and refill this same list rather than
     * replace it, or the chart keeps drawing the old points.
     */
    private ArrayList<Entry> entries = new ArrayList<>();
    /**
     * Parallel to entries: the label at index j is the x-axis text for the entry whose x index is
     * j.
     */
    private ArrayList<String> labels;

    RelativeLayout rl_fullscreen,rl_share;
    TextView sign,curr_name;
    RoundedImageView flag_sign;

    private String currency_sign,country,currency_name,flag;

    private Typeface fontIS;

    /**
     * One pair of animators shared by both buttons; each click retargets them with setTarget
     * before starting.
     */
    private AnimatorSet reduce_size,regain_size;

    // time range
    private Spinner time_range;
    ArrayList<String> time_range_list;
    /**
     * Holds the text of the last chosen spinner item, which the switch in onItemSelected matches
     * to pick the range code.
     */
    String time_selected = "";
    ////////////////////////////////////////////////////////////////////////////////////////////////
    //تعریف PermissionRequest برای مجوز request permission
    private final int ReadExternalRequestCode = 210,WriteExternalRequestCode = 220;
    private static final int RequestPermissionCode = 1;
    ////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chart_full_screen);

        // Must run after setContentView, because it looks up the views, and before the intent
        // values are written into sign and curr_name, which it assigns.
        init();

        currency_sign = getIntent().getStringExtra("currency_sign");
        country = getIntent().getStringExtra("country");
        currency_name = getIntent().getStringExtra("currency_name");
        sign.setText(currency_sign);
        // Shows as "(name country)"; a missing extra shows up as the text "null".
        curr_name.setText("("+currency_name+" "+country+")");

        // Flag
        flag = getIntent().getStringExtra("flag");
        // The flag extra is appended to the upload path as-is; a null extra gives a path ending in
        // "null".
        String flag_path = "http://api.example/app/api/v1/uploads/"+flag;
        Glide.with(getApplicationContext())
                .load(flag_path)
                .fitCenter()
                .into(flag_sign);


        rl_fullscreen.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Leaves the screen first; the shrink-and-regain animation below plays on the
                // button as the activity goes.
                onBackPressed();
                reduce_size.setTarget(rl_fullscreen);
                reduce_size.start();
                // The regain animation starts 200 ms after the shrink, so the button looks pressed
                // and then springs back.
                new Handler().postDelayed(new Runnable()
                {
                    public void run()
                    {
                        regain_size.setTarget(rl_fullscreen);
                        regain_size.start();
                    }
                }, 200);
            }
        });

        rl_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // On the first tap without the permission, checkPermission only asks for it and
                // returns false, so this tap does not share; the press animation below runs either
                // way.
                if(checkPermission(getApplicationContext()))
                {
                    shareScreen();
                }
                reduce_size.setTarget(rl_share);
                reduce_size.start();
                new Handler().postDelayed(new Runnable()
                {
                    public void run()
                    {
                        regain_size.setTarget(rl_share);
                        regain_size.start();
                    }
                }, 200);
            }
        });

        // Loads range code 6, the same code the first spinner item maps to, so the chart has data
        // before the user picks anything.
        chart_data(6);
        //Spinner
        time_range_list = new ArrayList<>();
        time_range_list.add("همه");
        time_range_list.add("یک روز");
        time_range_list.add("یک هفته");
        time_range_list.add("یک ماه");
        time_range_list.add("سه ماه");
        time_range_list.add("یک سال");
        // Item order sets the spinner positions; position 0 is the item that maps to code 6.
        time_range.setAdapter(new ArrayAdapter(ChartFullScreen.this,android.R.layout.simple_spinner_dropdown_item,time_range_list));

        time_range.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                time_selected = time_range.getItemAtPosition(time_range.getSelectedItemPosition()).toString();
                // Matches on the item text, so each case label must equal the matching string
                // added to time_range_list exactly; a label changed in only one place falls
                // through the switch and nothing reloads. Codes: first item 6, then 1 through 5 in
                // list order.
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
            public void onNothingSelected(AdapterView<?> parent) {
                // With nothing selected, falls back to the same range code as the initial load.
                chart_data(6);
            }
        });
    }
    private void init()
    {
        // Installs a process-wide view inflation interceptor that sets the default font for text
        // views.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("fonts/IRANSans(FaNum).ttf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());

        // Created once over the shared entries list and reused by every chart_data response
        // instead of being rebuilt.
        dataset = new LineDataSet(entries,"");
        labels = new ArrayList<String>();

        lineChart = findViewById(R.id.linechart);
        time_range =  findViewById(R.id.time_range);


        // Same font file as the Calligraphy default, applied by hand to the chart axes, which the
        // inflation interceptor does not style.
        fontIS = Typeface.createFromAsset(Objects.requireNonNull(getApplicationContext()).getAssets(), "fonts/IRANSans(FaNum).ttf");

        reduce_size = (AnimatorSet) AnimatorInflater.loadAnimator(this, R.animator.reduce_size);
        regain_size = (AnimatorSet) AnimatorInflater.loadAnimator(this, R.animator.regain_size);

        rl_fullscreen = findViewById(R.id.rl_fullscreen);
        rl_share = findViewById(R.id.rl_share);
        sign = findViewById(R.id.sign);
        curr_name = findViewById(R.id.curr_name);
        flag_sign = findViewById(R.id.flag_sign);
    }

    /**
     * time_range is the range code sent as the POST parameter; the response listener runs later,
     * on the main thread. If success is not 1 the chart is left as it was; if num_posts is 0 or
     * less the chart is hidden; otherwise both lists are refilled and the chart is restyled and
     * redrawn.
     */
    private void chart_data(final int time_range) {

        StringRequest eventReq = new StringRequest(Request.Method.POST,
                "http://api.example/app/api/v1/api.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jObj = new JSONObject(response);
                    int success = jObj.getInt("success");
                        if (success == 1) {
                            int num = jObj.getInt("num_posts");
                            if(num>0)
                            {
                                lineChart.setVisibility(View.VISIBLE);
                                // Clearing both lists before the loop keeps entries and labels the
                                // same length as the posts just parsed.
                                entries.clear();
                                labels.clear();
                                JSONArray jsonArray = jObj.getJSONArray("posts");
                                for (int j = 0; j < jsonArray.length(); j++)
                                {
                                    // A post that fails to parse is skipped with a toast, and the
                                    // loop goes on with the next post.
                                    try
                                    {
                                        JSONObject post = jsonArray.getJSONObject(j);
                                        float value = Float.parseFloat(post.getString("value"));
                                        // time_stmp is read as seconds and turned into a
                                        // Persian-date label by getTimeStamp.
                                        String TimeStamp = getTimeStamp(post.getLong("time_stmp"));

                                        // Uses the old MPAndroidChart form Entry(value, xIndex),
                                        // so the x position is the post's index and its label
                                        // comes from labels at the same index.
                                        entries.add(new Entry(value, j));
                                        labels.add(TimeStamp);
                                    } catch (JSONException e) {
                                        Toast.makeText(getApplicationContext(),"خطا در دریافت اطلاعات از سرور! دوباره تلاش کنید.",Toast.LENGTH_SHORT).show();
                                    }
                                }
                                // Fixed offsets in pixels (left 100, top 0, right 15, bottom 80);
                                // with them set, the chart does not size its margins from the axis
                                // labels.
                                lineChart.setViewPortOffsets(100f, 0f, 15f, 80f);
                                List<ILineDataSet> dataSets = new ArrayList<>();

                                dataSets.add(dataset);

                                dataset.setColor(Color.parseColor("#66b3ff")); // blue
                                dataset.setCircleColor(Color.parseColor("#ffac64")); // orange
                                dataset.setLineWidth(2);
                                dataset.setCircleRadius(4);
                                dataset.setDrawCircleHole(false);
                                dataset.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);

                                dataset.setCubicIntensity(0.2f);
                                dataset.setHighlightEnabled(true);
                                dataset.setFillAlpha(100);
                                //Horizontal Line
                                dataset.setDrawHorizontalHighlightIndicator(false);

                                // The calls from here down replace the color, mode, line width,
                                // circle radius and circle color set above, so the chart draws a
                                // straight (LINEAR) filled line in blue_chart with no circles.
                                dataset.setColor(getApplicationContext().getResources().getColor(R.color.blue_chart));
                                dataset.setFillDrawable(getApplicationContext().getResources().getDrawable(R.drawable.chart_gradient_blue));
                                dataset.setMode(LineDataSet.Mode.LINEAR);
                                dataset.setCubicIntensity(0.2f);
                                dataset.setDrawFilled(true);
                                dataset.setDrawCircles(false);
                                dataset.setLineWidth(1.8f);
                                dataset.setCircleRadius(1.801f);
                                dataset.setCircleColor(getApplicationContext().getResources().getColor(R.color.blue_chart));
                                dataset.setHighLightColor(Color.rgb(244, 117, 117));
                                dataset.setHighlightLineWidth(1f);

                                // Old MPAndroidChart constructor that takes the x labels list
                                // alongside the data sets; both lists must match in length for
                                // labels to line up.
                                LineData data = new LineData(labels,dataSets);
                                // 0xffffff has zero alpha, so any value text drawn on points is
                                // fully transparent.
                                data.setValueTextColor(0xffffff);

                                lineChart.setNoDataText("اطلاعات جدول در دسترس نیست. اتصال خود به اینترنت را بررسی کنید.");
                                lineChart.setData(data);

                                //animate
                                lineChart.invalidate();
                                // Runs a 500 ms vertical grow animation over the data set just
                                // above.
                                lineChart.animateY(500); // animation time

                                lineChart.setDescription("");

                                XAxis xAxis = lineChart.getXAxis();
                                xAxis.setPosition(XAxis.XAxisPosition.BOTTOM_INSIDE);
                                xAxis.setTextSize(12f);
                                xAxis.setEnabled(true);
                                xAxis.setTextColor(Color.BLACK);
                                xAxis.setDrawAxisLine(true);
                                xAxis.setDrawGridLines(false);
                                xAxis.setLabelRotationAngle(-25f); // set angle for labels
                                xAxis.setTypeface(fontIS);
                                xAxis.setAvoidFirstLastClipping(true);
                                // -1 is 0xFFFFFFFF, so the x-axis line is drawn opaque white.
                                xAxis.setAxisLineColor(-1);

                                lineChart.getLegend().setEnabled(false);
                                YAxis leftAxis = lineChart.getAxisLeft();
                                leftAxis.setTextSize(12f);
                                leftAxis.setTypeface(fontIS);
                                leftAxis.setDrawGridLines(true);
                                leftAxis.setGridColor(getApplicationContext().getResources().getColor(R.color.gray_a4));

                                // create a custom MarkerView (extend MarkerView) and specify the layout
                                // to use for it
                                MyMarkerView mv = new MyMarkerView(getApplicationContext(), R.layout.custom_marker_view);
                                // set the marker to the chart
                                lineChart.setMarkerView(mv);
                            }
                            else
                                lineChart.setVisibility(View.INVISIBLE);
                        }
                    } catch (JSONException e) {
                    // The exception text is added to the message, so the user sees which JSON
                    // field failed.
                    Toast.makeText(getApplicationContext(),
                            "خطا در دریافت اطلاعات از سرور! دوباره تلاش کنید."+e,
                            Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Picks between a server-error message and a no-connection message based on the
                // device's network state at failure time.
                if (isConnected())
                    Toast.makeText(getApplicationContext(), "در دریافت اطلاعات از سرور خطایی رخ داده است.", Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(getApplicationContext(), "اتصال خود به اینترنت را بررسی کنید.", Toast.LENGTH_SHORT).show();
            }}) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Posting parameters
                Map<String, String> params = new HashMap<>();
                // Body fields for the chart command; a null sign or country from the intent goes
                // into the map as null.
                params.put("command", "request_chart");
                params.put("sign", currency_sign);
                params.put("country", country);
                params.put("time_range", String.valueOf(time_range));
                return params;
            }
        };
        int socketTimeout = 18000;//18 sec

        // Volley grows the timeout by timeout times the multiplier on each retry, so with two
        // retries the attempts wait 18 s, 54 s and 162 s.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 2, 2f);
        eventReq.setRetryPolicy(policy);
        // Adding String request to request queue
        eventReq.setTag(TAG);
        Objects.requireNonNull(getApplicationContext());
        // A new request queue is created for each call to chart_data.
        Volley.newRequestQueue(getApplicationContext()).add(eventReq);
    }

    /**
     * Takes a Unix time in seconds. Example: 1 becomes 1000 ms. The local Gregorian date is passed
     * to PersianCalendar with Calendar's zero-based month, and the result is "year/month/day
     * HH:mm". Date parts are not zero-padded, while the time uses the 24-hour clock in the device
     * time zone.
     */
    private static  String getTimeStamp(Long TimeStamp)
    {
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        calendar.setTimeInMillis(TimeStamp * 1000);
        PersianCalendar persianCalendar = new PersianCalendar(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH));

        String year = String.valueOf(persianCalendar.getIranianYear());
        String month = String.valueOf(persianCalendar.getIranianMonth());
        String day = String.valueOf(persianCalendar.getIranianDay());
        return year+"/"+month+"/"+day+" "+ DateFormat.format ("HH:mm", calendar).toString();
    }
    private boolean isConnected() {
        //get connectivity service from android
        try
        {
            ConnectivityManager cm = (ConnectivityManager) Objects.requireNonNull(getApplicationContext()).getSystemService(Context.CONNECTIVITY_SERVICE);
            //if user is connected to WIFI or MOBILE DATA PLAN, connectivity manager knows
            NetworkInfo info = cm.getActiveNetworkInfo();
            // True only when there is an active network that is both available and connected; no
            // active network gives false.
            return (info != null && info.isAvailable() && info.isConnected());
        }
        catch (Exception e)
        {
            // Any failure while querying the service counts as offline.
            Log.e("Connectivity Exception", e.getMessage());
            return false;
        }
    }
    /**
     * Captures the whole window through the root view's drawing cache. It writes the capture to a
     * timestamped JPEG in external storage, then opens a share chooser with the image and a
     * message. It assumes checkPermission has already returned true.
     */
    private void shareScreen()
    {
        View screen = findViewById(R.id.chart_root).getRootView();
        screen.setDrawingCacheEnabled(true);
        // The epoch-millisecond suffix gives each capture its own file name, so earlier files are
        // not overwritten.
        File imagePath = new File(Environment.getExternalStorageDirectory() + "/scrnshot" + new Date().getTime() + ".JPEG");
        FileOutputStream fos;
        try
        {
            fos = new FileOutputStream(imagePath);
            // Quality 100 is the highest JPEG quality setting.
            screen.getDrawingCache().compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            FileDescriptor fd = fos.getFD();
            if (fd != null) {
                // Forces the bytes to storage before another app is handed the file to read.
                fd.sync();
            }
            fos.close();
        }

        catch (IOException e)
        {
            Log.e("GREC", e.getMessage(), e);
        }
        String share_message = "برای اینکه از قیمت لحظه ای ارزهای حواله با خبر بشی، اپلیکیشن نرخ یاب رو تو دو تا نسخه anroid و iOS از لینک های زیر دانلود کن:\n\nandroid:\nhttps://dl.example/android\n\niOS:\nhttps://dl.example/ios";

        database_remote db = new database_remote(this);
        // A post_tbl stored through database_remote replaces the built-in share text with its
        // "share_all_curr_price" entry.
        if (db.exists_post_tbl()==true)
        {
            share_message = db.listposts_single("share_all_curr_price").getValue();
        }

        // The authority string must match a FileProvider declared in the app manifest, and the
        // file's folder must be covered by that provider's paths, or getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(this, "com.MiroVan.xe_app.provider", imagePath);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_SUBJECT, "نرخ یاب");
        intent.putExtra(Intent.EXTRA_TEXT, share_message);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        startActivity(Intent.createChooser(intent, "اشتراک گذاری توسط"));
        // Frees the cached bitmap once the chooser has been started.
        screen.destroyDrawingCache();
    }
    ////////////////////////////////////////////////////////////////////////////////////////////////
   private boolean checkPermission(final Context context)
    {
        // Below API 23 the permission is granted at install, so it counts as held.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(context, WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                // If the user has refused before, a dialog explains the need first and only its
                // positive button asks again; otherwise the system prompt is shown at once.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this,WRITE_EXTERNAL_STORAGE)) {
                    // a dialog needs an activity window, not the application context
                    final android.app.AlertDialog.Builder alertBuilder = new android.app.AlertDialog.Builder(ChartFullScreen.this);
                    alertBuilder.setCancelable(true);
                    alertBuilder.setTitle("مجوز اشتراک گذاری");
                    alertBuilder.setMessage("برای اشتراک گذاری تصویر قیمت ارزها نیاز به مجوز حافظه است.");
                    alertBuilder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(ChartFullScreen.this,new String[]{WRITE_EXTERNAL_STORAGE}, WriteExternalRequestCode);
                        }
                    });
                    AlertDialog alert = alertBuilder.create();
                    alert.show();
                } else {
                    ActivityCompat.requestPermissions(this,
                            new String[]{WRITE_EXTERNAL_STORAGE}, WriteExternalRequestCode);
                }
                // Returns false whenever a request was started, so the caller waits and does not
                // share on this tap.
                return false;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }
    ////////////////////////////////////////////////////////////////////////////////////////////////
}
