/*
 * Shows a full-screen dialog with a line chart of one currency's price history, fetched over HTTP
 * for a user-selected time range. The arguments passed to the factory fill the header, and the
 * first fetch covers the widest range. Later range choices arrive as EventBus events, which rerun
 * the same fetch-and-render path. Each successful response clears and refills the shared entry and
 * label lists and restyles the same data set before handing it to the chart. A share button
 * captures the screen to a JPEG, but only once storage permission is granted, which may complete
 * later in the permission callback.
 */
package com.MiroVan.xe_app.home.digi.chart;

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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.MiroVan.xe_app.R;
import com.MiroVan.xe_app.eventbus.ChartTimeRange;
import com.MiroVan.xe_app.home.digi.MyMarkerViewDigi;
import com.MiroVan.xe_app.home.digi.chart.fullscreen.ChartFullScreen;
import com.MiroVan.xe_app.home.digi.chart.time_range.datamodel_time_range;
import com.MiroVan.xe_app.home.digi.chart.time_range.time_range_adapter;
import com.MiroVan.xe_app.home.digi.utils.Utils;
import com.MiroVan.xe_app.home.havale.chart.UtilsMarker;
import com.MiroVan.xe_app.home.utilities.PersianCalendar;
import com.MiroVan.xe_app.remote_config.database_remote;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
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
import com.github.siyamed.shapeimageview.RoundedImageView;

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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dialog fragment that listens on EventBus only between onStart and onStop, so range changes are
 * acted on only while it is visible.
 */
public class ChartDigi extends DialogFragment{

    /**
     * Parallel to labels: index j in both lists describes the same point, one holding the price
     * and the other its x-axis date text.
     */
    private ArrayList<Entry> entries = new ArrayList<>();
    /**
     * Built once over the entries list and reused for every reload instead of being recreated per
     * response.
     */
    private LineDataSet dataset = new LineDataSet(entries, "");
    private ArrayList<String> labels = new ArrayList<String>();
    private String currency_sign;
    private Typeface fontIS;
    private ImageView banner;
    private TextView no_data;
    /**
     * One pair of press animations is shared by both buttons; each click retargets them to the
     * button that was tapped.
     */
    private AnimatorSet reduce_size, regain_size;
    private RelativeLayout rl_fullscreen, rl_share;
    private static final String TAG = "MyTag";
    private String country = "";
    private String home_banner_txt = "", home_banner_url = "",home_banner_url_txt = "";
    private LineChart lineChart;
    private View view;
    /**
     * Request code for a two-permission request handled in onRequestPermissionsResult; the share
     * flow itself uses WriteExternalRequestCode.
     */
    private static final int RequestPermissionCode = 1;
    /**
     * The write code routes a granted storage permission back into shareScreen from
     * onRequestPermissionsResult.
     */
    private final int ReadExternalRequestCode = 210, WriteExternalRequestCode = 220;

    /**
     * The four argument keys set here are the ones onCreateView reads back; curr_value must be a
     * parseable float string or view creation fails.
     */
    static public ChartDigi newInstance(String currency_name, String currency_sign,String flag,String curr_value) {
        ChartDigi fragment = new ChartDigi();
        // Pass the currency details as arguments.
        Bundle args = new Bundle();
        args.putString("currency_name", currency_name);
        args.putString("currency_sign", currency_sign);
        args.putString("flag", flag);
        args.putString("curr_value", curr_value);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered before the null-dialog check so events are received even when the fragment is
        // shown without a dialog window.
        EventBus.getDefault().register(this);
        if (getDialog() == null) {
            return;
        }
        // Stretches the dialog window to fill the screen in both directions.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Applies the full-screen theme before the dialog is created, since the style must be set
        // in onCreate.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FullscreenTheme_b);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_chart_digi, container, false);
        no_data = view.findViewById(R.id.no_data);
        TextView now = view.findViewById(R.id.now);
        rl_fullscreen = view.findViewById(R.id.rl_fullscreen);
        rl_share = view.findViewById(R.id.rl_share);
        lineChart = view.findViewById(R.id.linechart);
        TextView curr_name = view.findViewById(R.id.curr_name);
        TextView sign = view.findViewById(R.id.sign);
        banner = view.findViewById(R.id.adView);
        RoundedImageView flag = view.findViewById(R.id.flag_sign);

        reduce_size = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.reduce_size);
        regain_size = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.regain_size);

        // Reads back the values stored by newInstance; flag and currency_name may be null and are
        // handled below.
        String currency_name = getArguments().getString("currency_name");
        currency_sign = getArguments().getString("currency_sign");
        country = getArguments().getString("country");
        final String flag_url = getArguments().getString("flag");
        String curr_value = getArguments().getString("curr_value");
        // Fails fast with a NullPointerException if no current value was passed, before parseFloat
        // would be reached.
        Objects.requireNonNull(curr_value);
        // Formats the current price for the header using the shared marker formatter with 4 as its
        // precision argument.
        String formatted = UtilsMarker.formatNumberDigi(Float.parseFloat(curr_value),4,true);
        now.setText(formatted);

        Volley.newRequestQueue(getContext());
        // The font is loaded before chart_data runs, because the response callback applies it to
        // both axes. The first fetch then uses id 6, the widest range of 1825 days.
        fontIS = Typeface.createFromAsset(getActivity().getAssets(), "fonts/IRANSans(FaNum).ttf");

        //setChartData
        chart_data(6);

        if (currency_name != null) {
            curr_name.setText(currency_name + " (" + currency_sign + ")");
        } else {
            curr_name.setText("اطلاعات در دسترس نیست!");
        }
        if (flag_url != null) {
            // SVG flags go through the helper fetcher; other image formats load with Glide, scaled
            // to fit a 200 by 200 box.
            if (flag_url.endsWith(".svg")) {
                Utils.fetchSvg(getContext(), flag_url, flag);
            } else {
                Glide.with(getContext()).load(flag_url).override(200, 200).fitCenter().into(flag);
            }
        }

        sign.setText(currency_sign);

        RelativeLayout btn_back = view.findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        //set time range items
        RecyclerView rv_time_range = view.findViewById(R.id.rv_time_range);
        rv_time_range.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        // The adapter receives the labelled range list whose ids match the cases in chart_data.
        time_range_adapter timeRangeAdapter = new time_range_adapter(getTimes());
        rv_time_range.setAdapter(timeRangeAdapter);

        //set onclickListeners
        rl_fullscreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes sign, name and flag URL to the full-screen chart activity; the current
                // value is not forwarded.
                Intent intent = new Intent(getContext(), ChartFullScreen.class);
                intent.putExtra("currency_sign", currency_sign);
                intent.putExtra("currency_name", currency_name);
                intent.putExtra("flag", flag_url);
                startActivity(intent);

                // Shrinks the button, then restores it 200 ms later on the main thread, giving a
                // short press effect after the activity launch.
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
            public void onClick(View v) {

                // If permission is still missing, checkPermission starts the request and returns
                // false, and sharing resumes from onRequestPermissionsResult once the user grants
                // it.
                if (checkPermission(getContext())) {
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

        return view;
    }

    private void shareScreen() {
        // Takes the root of the whole window rather than just the chart container, so the capture
        // includes everything on screen.
        View view_screen = view.findViewById(R.id.chart_root_digi);
        view_screen = view_screen.getRootView();
        view_screen.setDrawingCacheEnabled(true);

        // The current time in milliseconds makes each screenshot file name distinct.
        File file = new File(Environment.getExternalStorageDirectory() + "/scrnshot" + (new Date().getTime()) + ".JPEG");
        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(file);
            view_screen.getDrawingCache().compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            fOut.flush();
            // Flushes and syncs to disk before closing so the file is complete before another app
            // reads it through the share intent.
            fOut.getFD().sync();
            fOut.close();
        } catch (IOException e) {
            // A write failure is only logged; the share intent is still built and started
            // afterwards.
            Log.e("GREC", e.getMessage(), e);
        }
        String text = "برای اینکه از قیمت لحظه ای ارزهای حواله با خبر بشی، اپلیکیشن آبی ارز رو تو دو تا نسخه anroid و iOS از لینک های زیر دانلود کن:\n\nandroid:\nhttps://download.example/android\n\niOS:\nhttps://download.example/ios";

        database_remote remote = new database_remote(getContext());
        // When the remote posts table exists, its "share_all_curr_price" entry replaces the
        // built-in share text.
        if (remote.exists_post_tbl()) {
            text = remote.listposts_single("share_all_curr_price").getValue();
        }

        // The authority string must match a FileProvider declared with that authority, or
        // getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(getContext(), "com.MiroVan.xe_app.provider", file);
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/*");
        share.putExtra(Intent.EXTRA_SUBJECT, "آبی ارز");
        share.putExtra(Intent.EXTRA_TEXT, text);
        share.putExtra(Intent.EXTRA_STREAM, uri);
        startActivity(Intent.createChooser(share, "اشتراک گذاری توسط"));
        // Releases the cached bitmap once the chooser has been started.
        view_screen.destroyDrawingCache();

    }

    /**
     * Returns true when writing to external storage is already allowed, meaning always below API
     * 23, where permissions are granted at install. Otherwise it starts a request and returns
     * false.
     */
    private boolean checkPermission(Context context) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // When the system says an explanation is due, a dialog is shown first and the
                // request is only made if the user taps yes.
                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
                    alertBuilder.setCancelable(true);
                    alertBuilder.setTitle("مجوز اشتراک گذاری");
                    alertBuilder.setMessage("برای اشتراک گذاری تصویر قیمت ارزها نیاز به مجوز حافظه است.");
                    alertBuilder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WriteExternalRequestCode);
                        }
                    });
                    AlertDialog alert = alertBuilder.create();
                    alert.show();
                } else {
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WriteExternalRequestCode);
                }
                // Either way the caller must not share now; the result arrives later in
                // onRequestPermissionsResult.
                return false;
            } else
                return true;

        } else {
            return true;
        }
    }

    /**
     * Builds the range buttons in display order, with "all" first carrying id "6". The remaining
     * ids "1" to "5" run from one day up to one year, matching the ids in chart_data.
     */
    private List<datamodel_time_range> getTimes() {
        List<datamodel_time_range> time_ranges = new ArrayList<>();
        String all = "همه";
        String one_day = "یک روز";
        String one_week = "یک هفته";
        String one_month = "یک ماه";
        String three_months = "سه ماه";
        String one_year = "یک سال";
        time_ranges.add(new datamodel_time_range(all, "6"));
        time_ranges.add(new datamodel_time_range(one_day, "1"));
        time_ranges.add(new datamodel_time_range(one_week, "2"));
        time_ranges.add(new datamodel_time_range(one_month, "3"));
        time_ranges.add(new datamodel_time_range(three_months, "4"));
        time_ranges.add(new datamodel_time_range(one_year, "5"));

        return time_ranges;
    }

    /**
     * Computes a start and end date from the range id, requests the price series, and renders it
     * into lineChart. Failures show a toast chosen by connectivity.
     */
    private void chart_data(int id) {
        String end_date = setTimeStamp(0);
        String start_date = "";

        // Maps range ids to days back: 1 → 1, 2 → 7, 3 → 30, 4 → 90, 5 → 365, 6 → 1825.
        if (id == 1)
            start_date = setTimeStamp(1);
        else if (id == 2)
            start_date = setTimeStamp(7);
        else if (id == 3)
            start_date = setTimeStamp(30);
        else if (id == 4)
            start_date = setTimeStamp(90);
        else if (id == 5)
            start_date = setTimeStamp(365);
        else if (id == 6)
            start_date = setTimeStamp(1825);

        // Both dates are yyyy-MM-dd strings with an encoded T00:00:00Z appended (%3A is a colon),
        // so the range runs from midnight UTC to midnight UTC. The currency sign is used as the
        // ids parameter.
        String url = "https://api.nomics.com/v1/currencies/sparkline?key=YOUR_NOMICS_API_KEY&ids=" + currency_sign + "&start=" + start_date + "T00%3A00%3A00Z&end=" + end_date + "T00%3A00%3A00Z";
        Log.e("chartdigiurl",url);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The response can arrive after the fragment has been detached, when
                        // getContext would return null, so rendering is skipped.
                        if (!isAdded()) return;

                        Log.e("cgartdigiresponse",response);
                        try {
                            // Clears the previous range's points so a reload replaces the data
                            // rather than appending to it.
                            entries.clear();
                            labels.clear();
                            lineChart.setVisibility(View.VISIBLE);
                            no_data.setVisibility(View.INVISIBLE);
                            // Expects a JSON array whose first object holds equal-position
                            // "timestamps" and "prices" arrays. An empty array throws here and
                            // ends in the outer catch.
                            JSONArray array = new JSONArray(response);
                            JSONObject obj = array.getJSONObject(0);

                            JSONArray timestamps = obj.getJSONArray("timestamps");
                            JSONArray prices = obj.getJSONArray("prices");
                            for (int j = 0; j < timestamps.length(); j++) {
                                // A point whose timestamp or price cannot be read as JSON is
                                // skipped, including when prices is shorter than timestamps, while
                                // the other points are still plotted.
                                try {
                                    String timestamp = timestamps.getString(j);
                                    String price = prices.getString(j);
                                    float price_f = Float.parseFloat(price);
                                    String label = getTimeStampString(timestamp);
                                    // Entry takes the price as the value and j as the x index,
                                    // which lines each point up with labels.get(j).
                                    entries.add(new Entry(price_f, j));
                                    labels.add(label);
                                } catch (JSONException e) {
                                }
                            }

                            // Leaves 100 px on the left for y-axis labels and 80 px at the bottom
                            // for the rotated date labels.
                            lineChart.setViewPortOffsets(100.0f,0.0f,15.0f,80.0f);
                            List dataSets = new ArrayList<>();
                            dataSets.add(dataset);
                            dataset.setColor(Color.parseColor("#66b3ff")); //line color
                            dataset.setCircleColor(Color.parseColor("#ffac64")); //point color
                            dataset.setLineWidth(2.0f);
                            dataset.setCircleRadius(4.0f);
                            dataset.setDrawCircleHole(false);
                            dataset.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
                            dataset.setCubicIntensity(0.2f);
                            dataset.setHighlightEnabled(true);
                            dataset.setFillAlpha(100); //color opacity
                            dataset.setDrawHorizontalHighlightIndicator(false);

                            // These settings come after the earlier ones, so the later color,
                            // linear mode, line width and circle values are the ones in effect.
                            dataset.setColor(getContext().getResources().getColor(R.color.blue_chart));
                            dataset.setFillDrawable(getContext().getResources().getDrawable(R.drawable.chart_gradient_blue));
                            dataset.setMode(LineDataSet.Mode.LINEAR);
                            dataset.setCubicIntensity(0.2f);
                            dataset.setDrawFilled(true);
                            dataset.setDrawCircles(false);
                            dataset.setLineWidth(1.8f);
                            dataset.setCircleRadius(1.801f);
                            dataset.setCircleColor(getContext().getResources().getColor(R.color.blue_chart));
                            dataset.setHighLightColor(Color.rgb(244, 117, 117));
                            dataset.setHighlightLineWidth(1f);

                            // The labels list supplies the x-axis text for each x index used by
                            // the entries.
                            LineData data = new LineData(labels, dataSets);
                            data.setValueTextColor(0xFFFFFF);
                            lineChart.setNoDataText("اطلاعات جدول در دسترس نیست. اتصال خود به اینترنت را بررسی کنید.");
                            // The data is set before invalidating and animating, so the 500 ms
                            // y-animation plays over the new series.
                            lineChart.setData(data);
                            lineChart.invalidate();
                            lineChart.animateY(500);
                            lineChart.setDescription("");
                            XAxis xAxis = lineChart.getXAxis();
                            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM_INSIDE);
                            xAxis.setTextSize(12);
                            xAxis.setEnabled(true);
                            xAxis.setTextColor(Color.BLACK);
                            xAxis.setDrawAxisLine(true);
                            xAxis.setDrawGridLines(false);
                            xAxis.setLabelRotationAngle(-25f);
                            xAxis.setTypeface(fontIS);
                            xAxis.setAvoidFirstLastClipping(true);
                            xAxis.setAxisLineColor(Color.WHITE);
                            lineChart.getLegend().setEnabled(false);
                            YAxis yAxis = lineChart.getAxisLeft();
                            yAxis.setTextSize(12);
                            yAxis.setTypeface(fontIS);
                            yAxis.setDrawGridLines(true);
                            yAxis.setGridColor(getContext().getResources().getColor(R.color.blue_chart));

                            // The marker view shows point details when a value is highlighted by
                            // touch.
                            MyMarkerViewDigi mv = new MyMarkerViewDigi(getContext(), R.layout.custom_marker_view_digi);
                            lineChart.setMarkerView(mv);

                        } catch (JSONException e) {
                            Log.e("chartdigierror",e.toString());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A toast can only be shown while the fragment is attached. A generic server-error
                // message is shown when a network is up, and a check-your-connection message
                // otherwise.
                if (!isAdded()) return;
                if (isConnected())
                    Toast.makeText(getContext(), "در دریافت اطلاعات از سرور خطایی رخ داده است.", Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(getContext(), "اتصال خود به اینترنت را بررسی کنید.", Toast.LENGTH_SHORT).show();

            }
        });
        // Volley starts with an 18 s timeout and allows 2 retries with backoff 2.0, so the timeout
        // grows 18 s → 54 s → 162 s.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(18000, 2, 2.0f));
        stringRequest.setTag(TAG);
        // A new request queue is created for each call and the request is added to it.
        RequestQueue queue = Volley.newRequestQueue(getContext());
        queue.add(stringRequest);

    }

    /**
     * Delivered on the main thread, so chart_data and its UI work run there. The event's time_id
     * uses the same ids as getTimes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ChartTimeRange event) {
        chart_data(event.time_id);
    }

    @Override
    public void onStop() {
        // Unregistered before super.onStop to pair with the registration in onStart.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * True only when an active network exists and reports itself both available and connected. Any
     * exception, such as a missing context or service, yields false.
     */
    private boolean isConnected() {

        try {
            ConnectivityManager cm;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                cm = (ConnectivityManager) Objects.requireNonNull(getContext()).getSystemService(Context.CONNECTIVITY_SERVICE);
            } else {
                cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            }
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            return activeNetwork != null && activeNetwork.isAvailable() && activeNetwork.isConnected();
        } catch (Exception e) {
            Log.e("Connectivity Exception", e.getMessage());
        }
        return false;
    }

    private static String getTimeStamp(Long l) {
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        calendar.setTimeInMillis(l * 1000);

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        PersianCalendar persianCalendar = new PersianCalendar(year, month, day);
        String full_date = persianCalendar.getIranianYear() + "/" + persianCalendar.getIranianMonth() + "/" + persianCalendar.getIranianDay();
        String time = DateFormat.format("HH:mm", calendar).toString();

        return full_date + " " + time;
    }

    /**
     * Reads year, month and day from fixed positions 0–3, 5–6 and 8–9 of a year-month-day string.
     * For example, month "03" becomes 2 before the date is handed to PersianCalendar. The time
     * part is ignored and " 00:00" is always appended.
     */
    private static String getTimeStampString(String s) {
        int year = Integer.parseInt(s.substring(0, 4));
        int month = Integer.parseInt(s.substring(5, 7)) - 1;
        int day = Integer.parseInt(s.substring(8, 10));
        PersianCalendar persianCalendar = new PersianCalendar(year, month, day);
        String full_date = persianCalendar.getIranianYear() + "/" + persianCalendar.getIranianMonth() + "/" + persianCalendar.getIranianDay();

        return full_date + " 00:00";
    }

    private void openWebPage(String url) {
        Uri webpage = Uri.parse(url);

        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            webpage = Uri.parse("http://" + url);
        }

        Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    /**
     * Returns the date a given number of days before now as yyyy-MM-dd. The US-locale formatter
     * with pattern "00" keeps digits ASCII and two wide.
     */
    private static String setTimeStamp(int min) {
        Calendar c = Calendar.getInstance(Locale.ENGLISH);
        DecimalFormat mFormat = (DecimalFormat) NumberFormat.getNumberInstance(new Locale("en", "US"));
        mFormat.applyPattern("00");

        long now = c.getTimeInMillis();
        // The long literal keeps the product from overflowing int: 1825 days × 86400000 ms =
        // 157,680,000,000, far above 2,147,483,647.
        long min_to_millis = min * 86400000L;

        Log.e("start_timestamp", min + ":" + min_to_millis);
        long start = now - min_to_millis;
        c.setTimeInMillis(start);
        Log.e("nowtimestamp", now + ":" + min_to_millis + ":" + start + ":" + c.get(Calendar.YEAR) + "-" + mFormat.format(c.get(Calendar.MONTH)) + "-" + mFormat.format(c.get(Calendar.DAY_OF_MONTH)));
        // Calendar.MONTH is zero-based, so 1 is added. For example, month index 2 is printed as
        // "03".
        return (c.get(Calendar.YEAR) + "-" + mFormat.format(c.get(Calendar.MONTH) + 1) + "-" + mFormat.format(c.get(Calendar.DAY_OF_MONTH)));
    }

    //used to get request permission result
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case RequestPermissionCode:
                if (grantResults.length > 0) {
                    boolean first_granted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean second_granted = grantResults[1] == PackageManager.PERMISSION_GRANTED;

                    if (first_granted && second_granted) {

                        Toast.makeText(getContext(), "مجوز داده شد.", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getContext(), "مجوز داده نشد، دوباره تلاش کنید!", Toast.LENGTH_LONG).show();

                    }
                }
                break;
            // Reached after the storage request made by checkPermission; a grant continues the
            // share that was waiting, while a denial only shows a toast.
            case WriteExternalRequestCode:

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    shareScreen();


                } else {
                    Toast.makeText(getContext(), "دسترسی داده نشد!", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }
}
