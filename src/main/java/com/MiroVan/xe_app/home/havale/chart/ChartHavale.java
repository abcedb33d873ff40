/*
 * Shows a full-screen dialog with a price history line chart for one currency, fetched from a
 * remote API and redrawn for whichever time range is picked. newInstance packs the currency name,
 * sign, country, flag file name and current value into arguments. onCreateView reads them into
 * fields, wires the buttons and the time-range list, and starts the first load through chart_data.
 * Each load posts the sign, country and range id, and the response callback refills the shared
 * entries and labels lists, styles the chart and shows the banner and the highest and lowest
 * values. Range changes arrive as EventBus events between onStart and onStop. The share button
 * saves a screenshot and opens a share chooser, asking for storage permission first when needed.
 */
package com.MiroVan.xe_app.home.havale.chart;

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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.MiroVan.xe_app.R;
import com.MiroVan.xe_app.eventbus.ChartTimeRange;
import com.MiroVan.xe_app.home.havale.MyMarkerView;
import com.MiroVan.xe_app.home.havale.chart.fullscreen.ChartFullScreen;
import com.MiroVan.xe_app.home.havale.chart.time_range.datamodel_time_range;
import com.MiroVan.xe_app.home.havale.chart.time_range.time_range_adapter;
import com.MiroVan.xe_app.home.utilities.PersianCalendar;
import com.MiroVan.xe_app.remote_config.database_remote;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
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
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.siyamed.shapeimageview.RoundedImageView;

import java.io.File;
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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dialog fragment that owns the chart view and its mutable chart state. Volley responses,
 * ThreadMode.MAIN events, handler posts and click listeners all run on the main thread and work on
 * the same fields.
 */
public class ChartHavale extends DialogFragment {
    private static final String TAG = "MyTag";

    private LineChart lineChart;
    /**
     * Chart points and their x-axis label texts, kept at matching positions. Both lists are
     * cleared and refilled on every successful load rather than replaced.
     */
    private ArrayList<Entry> entries = new ArrayList<>();
    /**
     * A single dataset, built from entries when the fragment is created and restyled on every
     * load.
     */
    private LineDataSet dataset = new LineDataSet(entries, "");
    private ArrayList<String> labels = new ArrayList<>();
    /**
     * country and currency_sign are filled from the arguments in onCreateView and read again by
     * getParams each time a request is built, so they must be set before the first chart_data
     * call.
     */
    private String country = "";
    private Typeface fontIS;
    private TextView no_data, highest, lowest;
    private String currency_sign;
    private RelativeLayout rl_fullscreen;
    /**
     * Press animations shared by the full-screen and share buttons; each click retargets them to
     * the tapped button before starting them.
     */
    private AnimatorSet reduce_size, regain_size;
    private ImageView banner;
    /**
     * Banner image file name and click-through address from the latest response; home_banner_url
     * is the full image address built from the file name.
     */
    private String home_banner_txt = "", home_banner_url = "", home_banner_url_txt = "";
    private View view;
    private RelativeLayout rl_share;


    /**
     * Builds the dialog with its inputs as argument strings that onCreateView reads back under the
     * same keys. curr_value must hold number text, because it is parsed as a float there.
     */
    public static ChartHavale newInstance(String currencyName, String currencySign, String country ,String flagName ,String currValue) {
        ChartHavale fragment = new ChartHavale();
        Bundle args = new Bundle();
        args.putString("currency_name", currencyName);
        args.putString("currency_sign", currencySign);
        args.putString("country", country);
        args.putString("flag", flagName);
        args.putString("curr_value", currValue);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration comes before the dialog check, so the unregister in onStop always has a
        // matching register even when there is no dialog.
        EventBus.getDefault().register(this);
        if (getDialog() == null)
            return;

        int dialogWidth = ViewGroup.LayoutParams.MATCH_PARENT;
        int dialogHeight = ViewGroup.LayoutParams.MATCH_PARENT;

        // Both dimensions are MATCH_PARENT, so the dialog window covers the whole screen.
        getDialog().getWindow().setLayout(dialogWidth, dialogHeight);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style passed to setStyle only takes effect when set before the dialog is created,
        // which is why it is applied in onCreate.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FullscreenTheme_b);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates the layout and looks up the views. no_data, highest, lowest, lineChart and
        // banner are kept in fields because the request callback changes them after this method
        // returns.
        view = inflater.inflate(R.layout.fragment_chart, container, false);
        no_data = view.findViewById(R.id.no_data);
        TextView current_status = view.findViewById(R.id.now);
        rl_fullscreen = view.findViewById(R.id.rl_fullscreen);
        rl_share = view.findViewById(R.id.rl_share);

        lineChart = view.findViewById(R.id.linechart);
        highest = view.findViewById(R.id.highest);
        lowest = view.findViewById(R.id.lowest);
        TextView currency_name = view.findViewById(R.id.curr_name);
        TextView sign = view.findViewById(R.id.sign);
        banner = view.findViewById(R.id.adView);
        RoundedImageView flag_sign = view.findViewById(R.id.flag_sign);


        // Both animators are loaded once here and reused on every button press.
        reduce_size = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.reduce_size);
        regain_size = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.regain_size);

        // Reads the arguments set by newInstance. currency_sign and country go into fields because
        // getParams and the full-screen intent need them later.
        String curr_name = getArguments().getString("currency_name");
        currency_sign = getArguments().getString("currency_sign");
        country = getArguments().getString("country");
        String flag_name = getArguments().getString("flag");
        String st_curr_status = getArguments().getString("curr_value");

        //set text for views
        current_status.setText(UtilsMarker.formatNumber(Float.parseFloat(Objects.requireNonNull(st_curr_status)), 0, true));

        Volley.newRequestQueue(Objects.requireNonNull(getContext()));
        // Font loaded from the app assets and applied to both chart axes when data arrives.
        fontIS = Typeface.createFromAsset(Objects.requireNonNull(getActivity()).getAssets(), "fonts/IRANSans(FaNum).ttf");

        // First load uses range id 6, the same id given to the first entry of the time-range list,
        // so the chart opens on that choice. It runs after currency_sign and country are set
        // because the request reads them.
        chart_data(6);

        // When the name argument is missing, the header shows a fixed message instead of the name
        // and country.
        if (curr_name != null)
            currency_name.setText(curr_name + " " + country);
        else {
            currency_name.setText("اطلاعات در درسترس نیست!");
        }

        // The flag address is the uploads folder plus the flag file name from the arguments,
        // loaded into the rounded image with Glide.
        String url_flag_name = "http://rates-server.example/api/v1/uploads/" + flag_name;
        Glide.with(getContext()).load(url_flag_name).fitCenter().into(flag_sign);
        sign.setText(currency_sign);

        //back button closes the dialog
        RelativeLayout btn_back = view.findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        //******************* time range list *******************//
        RecyclerView rv_time_range = view.findViewById(R.id.rv_time_range);
        // Horizontal list of the choices from getTimes, handed to the adapter in that order.
        rv_time_range.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        time_range_adapter adapter = new time_range_adapter(getTimes());
        rv_time_range.setAdapter(adapter);
        //******************* end time range list *******************//

        //**************** running full screen button **********************//
        rl_fullscreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens the full-screen chart activity with the same sign, country, name and flag,
                // but without the current value.
                Intent i = new Intent(getContext(), ChartFullScreen.class);
                i.putExtra("currency_sign", currency_sign);
                i.putExtra("country", country);
                i.putExtra("currency_name", curr_name);
                i.putExtra("flag", flag_name);
                startActivity(i);

                // Shrinks the button, then restores it 200 ms later through a Handler post as
                // press feedback; the activity has already been started, so the animation runs
                // alongside it.
                reduce_size.setTarget(rl_fullscreen);
                reduce_size.start();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        regain_size.setTarget(rl_fullscreen);
                        regain_size.start();
                    }
                }, 200);


            }
        });
        //**************** end running full screen button **********************//

        //**************** running share button **********************//
        rl_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // When storage permission is already held, the screenshot is shared at once.
                // Otherwise checkPermission asks for it, and the share is done later from
                // onRequestPermissionsResult.
                if (checkPermission(getContext()))
                    shareScreen();

                reduce_size.setTarget(rl_share);
                reduce_size.start();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        regain_size.setTarget(rl_share);
                        regain_size.start();
                    }
                }, 200);


            }
        });
        //**************** end running share button **********************//


        return view;
    }

    /**
     * Saves a picture of the whole window as a JPEG and sends it, together with a text, through
     * the system share chooser.
     */
    private void shareScreen() {
        View chart_root = view.findViewById(R.id.chart_root);
        // getRootView returns the top view of the window that holds chart_root, so the capture
        // covers everything shown in this dialog, not just the chart.
        View screen = chart_root.getRootView();


        // The drawing cache is enabled so that getDrawingCache below returns a bitmap of the view.
        // It is destroyed at the end, after the file is written and the chooser started.
        screen.setDrawingCacheEnabled(true);
        // The file goes in the external storage root, named scrnshot followed by the current
        // millisecond clock, so each share writes a new file.
        File file = new File(Environment.getExternalStorageDirectory() + "/scrnshot" + (new Date().getTime()) + ".JPEG");


        try {
            // Compresses at full quality, then flushes and syncs the file descriptor so the bytes
            // are on disk before another app reads the file through the share URI. An IOException
            // is only logged.
            FileOutputStream outputStream = new FileOutputStream(file);
            int quality = 100;

            screen.getDrawingCache().compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
            outputStream.flush();
            outputStream.getFD().sync();
            outputStream.close();
        } catch (IOException e) {
            Log.e("GREC", e.getMessage(), e);
        }

        // Default share text, replaced by the value stored under share_all_curr_price when the
        // local posts table exists.
        String article_text = "برای اینکه از قیمت لحظه ای ارزهای حواله با خبر بشی، اپلیکیشن آبی ارز رو تو دو تا نسخه anroid و iOS از لینک های زیر دانلود کن:\n\nandroid:\nhttps://links.example/android\n\niOS:\nhttps://links.example/ios";

        database_remote db = new database_remote(getContext());
        if (db.exists_post_tbl()) {
            article_text = db.listposts_single("share_all_curr_price").getValue();
        }

        //sharing implementation
        Uri uri = FileProvider.getUriForFile(
                Objects.requireNonNull(getContext()),
                "com.MiroVan.xe_app.provider", file);


        // The intent carries an image type, a subject, the text and the FileProvider content URI
        // of the saved file as its stream.
        Intent shareIntent = new Intent(Intent.ACTION_SEND);

        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "آبی ارز");
        shareIntent.putExtra(Intent.EXTRA_TEXT, article_text);
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        startActivity(Intent.createChooser(shareIntent, "اشتراک گذاری توسط"));

        screen.destroyDrawingCache();

    }


    /**
     * Permission request codes. WriteExternalRequestCode is the one passed by checkPermission and
     * handled in onRequestPermissionsResult.
     */
    private static final int RequestPermissionCode = 1;
    private final int ReadExternalRequestCode = 210;
    private final int WriteExternalRequestCode = 220;

    /**
     * Returns true only when writing to external storage is allowed right now. Below Android M
     * that is always the case, since permissions are granted at install time; on M and later it
     * requires an existing grant. Otherwise it starts a request, first showing an explaining
     * dialog when the system says a rationale is due, and returns false. The outcome arrives in
     * onRequestPermissionsResult under WriteExternalRequestCode.
     */
    private boolean checkPermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(
                        Objects.requireNonNull(getActivity()),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setCancelable(true);
                    builder.setTitle("مجوز اشتراک گذاری");
                    builder.setMessage("برای اشتراک گذاری تصویر قیمت ارزها نیاز به مجوز حافظه است.");
                    // Only the positive button asks for the permission; cancelling the dialog
                    // leaves it unrequested, and nothing is shared.
                    builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // This is the fragment's own requestPermissions, so the reply is
                            // delivered to this fragment's onRequestPermissionsResult.
                            requestPermissions(
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WriteExternalRequestCode);
                        }
                    });

                    AlertDialog dialog = builder.create();
                    dialog.show();
                } else {
                    // Directly request for required permissions, without explanation
                    requestPermissions(
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            WriteExternalRequestCode);
                }
                return false;
            }
        }
        return true;
    }

    /**
     * Time-range choices shown in the list, each with a label and the id sent as time_range. The
     * first uses id 6, matching the initial chart_data call, and the rest use ids 1 to 5.
     */
    private List<datamodel_time_range> getTimes() {
        List<datamodel_time_range> times = new ArrayList<>();
        times.add(new datamodel_time_range("همه", "6"));
        times.add(new datamodel_time_range("یک روز", "1"));
        times.add(new datamodel_time_range("یک هفته", "2"));
        times.add(new datamodel_time_range("یک ماه", "3"));
        times.add(new datamodel_time_range("سه ماه", "4"));
        times.add(new datamodel_time_range("یک سال", "5"));
        return times;
    }

    /**
     * Sends one POST asking for chart data for the current sign and country over the given range
     * id. From the reply it updates the banner, the highest and lowest texts and the chart.
     * time_range is captured by the anonymous request and read in getParams when Volley builds the
     * body.
     */
    private void chart_data(final int time_range) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "http://rates-server.example/api/v1/api.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The dialog may have been closed while the request ran.
                        if (!isAdded()) return;

                        try {
                            JSONObject jsonObject = new JSONObject(response);

                            // Only a success value of 1 changes the screen; any other value leaves
                            // it as it was. A missing key or an unparsable body ends in the outer
                            // catch with a toast.
                            int success = jsonObject.getInt("success");
                            if (success == 1) {

                                home_banner_txt = jsonObject.getString("home_banner");
                                home_banner_url_txt = jsonObject.getString("baner_url");

                                // An empty banner name hides the banner. Otherwise the image is
                                // loaded, and taps open the baner_url address through openWebPage.
                                if (home_banner_txt.length() > 0) {
                                    home_banner_url = "http://rates-server.example/api/v1/home_banner/" + home_banner_txt;
                                    if (getContext() != null)
                                        Glide.with(getContext()).load(home_banner_url).fitCenter().into(banner);
                                    banner.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            openWebPage(home_banner_url_txt);
                                        }
                                    });
                                } else {
                                    banner.setVisibility(View.GONE);
                                }

                                //checking if there is posts or not
                                int num_posts = jsonObject.getInt("num_posts");

                                // A positive post count shows the chart and the extreme values and
                                // hides the no-data text; zero or less does the opposite.
                                if (num_posts > 0) {
                                    lineChart.setVisibility(View.VISIBLE);
                                    no_data.setVisibility(View.INVISIBLE);
                                    highest.setVisibility(View.VISIBLE);
                                    lowest.setVisibility(View.VISIBLE);

                                    //set highest and lowest value
                                    String max = jsonObject.getString("max");
                                    String min = jsonObject.getString("min");
                                    // max and min arrive as strings and are parsed to floats, then
                                    // formatted with the same UtilsMarker call used for the
                                    // current value.
                                    highest.setText(UtilsMarker.formatNumber(Float.parseFloat(max), 0, true));
                                    lowest.setText(UtilsMarker.formatNumber(Float.parseFloat(min), 0, true));

                                    //catching json array
                                    entries.clear();
                                    labels.clear();
                                    JSONArray jsonarray = jsonObject.getJSONArray("posts");

                                    //catching json object
                                    for (int i = 0; i < jsonarray.length(); i++) {
                                        try {

                                            JSONObject jo = jsonarray.getJSONObject(i);
                                            //getting price value
                                            float value = Float.parseFloat(jo.getString("value"));
                                            //getting time_stamp as label
                                            long time_stmp = jo.getLong("time_stmp");
                                            String label = getTimeStamp(time_stmp);

                                            entries.add(new Entry(value, i));
                                            labels.add(label);
                                        } catch (JSONException e) {
                                            Toast.makeText(getContext(), "خطا در دریافت اطلاعات از سرور! دوباره تلاش کنید.", Toast.LENGTH_SHORT).show();
                                        }
                                    }

                                    // Fixed pixel offsets around the drawing area, in the order
                                    // left, top, right, bottom.
                                    lineChart.setViewPortOffsets(100f, 0, 15, 80);

                                    List<ILineDataSet> dataSets = new ArrayList<>();
                                    dataSets.add(dataset);

                                    // Later calls in this block replace earlier ones. The final
                                    // style is colour blue_chart, LINEAR mode, width 1.8, no
                                    // circles and a gradient fill, with a highlight line of width
                                    // 1 and no horizontal indicator.
                                    dataset.setColor(Color.parseColor("#66b3ff"));
                                    dataset.setCircleColor(Color.parseColor("#ffac64"));
                                    dataset.setLineWidth(2f);
                                    dataset.setCircleRadius(4f);
                                    dataset.setDrawCircleHole(false);
                                    dataset.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
                                    dataset.setCubicIntensity(0.2f);
                                    dataset.setHighlightEnabled(true);
                                    dataset.setFillAlpha(100);
                                    dataset.setDrawHorizontalHighlightIndicator(false);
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

                                    // Labels supply the x-axis text for each index, so this relies
                                    // on labels and entries having been filled in the same order.
                                    LineData data = new LineData(labels, dataSets);
                                    // fully transparent white
                                    data.setValueTextColor(0x00FFFFFF);

                                    lineChart.setNoDataText("اطلاعات جدول در دسترس نیست. اتصال خود به اینترنت را بررسی کنید.");
                                    // setData followed by invalidate redraws the chart with the
                                    // new points, and animateY plays a 500 ms vertical reveal.
                                    lineChart.setData(data);
                                    lineChart.invalidate();
                                    lineChart.animateY(500);

                                    lineChart.setDescription("");

                                    // X labels are drawn inside the chart along the bottom, tilted
                                    // by -25 degrees in the app font, with the first and last
                                    // labels kept from clipping at the edges.
                                    XAxis xAxis = lineChart.getXAxis();
                                    xAxis.setPosition(XAxis.XAxisPosition.BOTTOM_INSIDE);
                                    xAxis.setTextSize(12f);
                                    xAxis.setEnabled(true);
                                    xAxis.setTextColor(Color.BLACK);
                                    xAxis.setDrawAxisLine(true);
                                    xAxis.setDrawGridLines(false);
                                    xAxis.setLabelRotationAngle(-25);
                                    xAxis.setTypeface(fontIS);
                                    xAxis.setAvoidFirstLastClipping(true);
                                    xAxis.setAxisLineColor(Color.WHITE);

                                    lineChart.getLegend().setEnabled(false);

                                    // The left axis uses the same font and size as the x axis and
                                    // draws grid lines in blue_chart.
                                    YAxis leftAxis = lineChart.getAxisLeft();
                                    leftAxis.setTextSize(12f);
                                    leftAxis.setTypeface(fontIS);
                                    leftAxis.setDrawGridLines(true);
                                    leftAxis.setGridColor(getContext().getResources().getColor(R.color.blue_chart));


                                    // Marker popup shown for highlighted points, built from the
                                    // custom_marker_view layout.
                                    MyMarkerView mv = new MyMarkerView(getContext(), R.layout.custom_marker_view);
                                    lineChart.setMarkerView(mv);


                                } else {
                                    // With no posts, only the no-data text stays visible.
                                    no_data.setVisibility(View.VISIBLE);
                                    highest.setVisibility(View.INVISIBLE);
                                    lowest.setVisibility(View.INVISIBLE);
                                    lineChart.setVisibility(View.INVISIBLE);
                                }
                            }
                        } catch (JSONException e) {
                            // Errors in the top-level fields end here, and the toast appends the
                            // exception text to the message.
                            Toast.makeText(getContext(), "خطا در دریافت اطلاعات از سرور! دوباره تلاش کنید." + e, Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Ignored once the fragment has left its activity, as in the success path, since
                // the toast needs a context.
                if (!isAdded()) return;

                // The toast tells the two cases apart: a server error while online, or a hint to
                // check the connection when isConnected reports no network.
                if (isConnected())
                    Toast.makeText(getContext(), "در دریافت اطلاعات از سرور خطایی رخ داده است.", Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(getContext(), "اتصال خود به اینترنت را بررسی کنید.", Toast.LENGTH_SHORT).show();

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("command", "request_chart");
                params.put("sign", currency_sign);
                params.put("country", country);
                params.put("time_range", String.valueOf(time_range));
                return params;
            }
        };


        // First timeout is 18000 ms with up to 2 retries and a multiplier of 2. Volley adds
        // timeout times multiplier on each retry, so the attempts wait 18000, 54000 and then
        // 162000 ms.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                18000,
                2,
                2f));

        stringRequest.setTag(TAG);
        // Each call creates a new Volley queue and adds the request to it. requireNonNull throws
        // if the fragment has no context at that moment.
        Volley.newRequestQueue(Objects.requireNonNull(getContext())).add(stringRequest);
    }


    /**
     * Delivered on the main thread, and only while registered between onStart and onStop. Each
     * event reloads the chart with its time_id.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ChartTimeRange event) {
        chart_data(event.time_id);
    }


    @Override
    public void onStop() {
        // Unregisters before super.onStop, so no event reaches the fragment after it stops.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Returns true only when there is an active network that is both available and connected. A
     * missing service or any exception leaves the result false, and the exception is logged.
     */
    private boolean isConnected() {
        boolean connected = false;
        try {
            ConnectivityManager cm;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                cm = (ConnectivityManager) Objects.requireNonNull(getContext()).getSystemService(Context.CONNECTIVITY_SERVICE);
            else
                cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo nInfo = Objects.requireNonNull(cm).getActiveNetworkInfo();
            connected = nInfo != null && nInfo.isAvailable() && nInfo.isConnected();
            return connected;
        } catch (Exception e) {
            Log.e("Connectivity Exception", e.getMessage());
        }
        return connected;
    }


    /**
     * Takes a Unix time in seconds and builds a year/month/day date through PersianCalendar, plus
     * a 24-hour HH:mm time in the device's default time zone. Calendar.MONTH is zero-based and is
     * passed to PersianCalendar unchanged.
     */
    private static String getTimeStamp(Long time_stmp) {

        //converting timestamp to date
        Calendar cal = Calendar.getInstance(Locale.getDefault());
        // Seconds become milliseconds for Calendar, so 1500 becomes 1500000.
        cal.setTimeInMillis(time_stmp * 1000L);

        //changing gregorian calendar to persian
        PersianCalendar pc = new PersianCalendar(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
        String date = pc.getIranianYear() + "/" + pc.getIranianMonth() + "/" + pc.getIranianDay();
        String time = DateFormat.format("HH:mm", cal).toString();

        return date + " " + time;
    }

    private void openWebPage(String url) {
        Uri webpage = Uri.parse(url);

        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            webpage = Uri.parse("http://" + url);
        }

        Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
        // resolveActivity returns null when no app can view the address; in that case nothing is
        // started and the tap does nothing.
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivity(intent);
        }
    }


    /**
     * Handles permission replies for this fragment. For WriteExternalRequestCode, a grant runs
     * shareScreen, finishing the share that checkPermission deferred; a denial or an empty result,
     * as when the request is interrupted, shows a toast. For RequestPermissionCode, a toast
     * reports whether the first two results were both granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {

            case RequestPermissionCode:

                if (grantResults.length > 0) {

                    boolean StoragePermission = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean RecordingPermission = grantResults[1] == PackageManager.PERMISSION_GRANTED;

                    if (StoragePermission && RecordingPermission) {

                        Toast.makeText(getContext(), "مجوز داده شد.", Toast.LENGTH_LONG).show();

                    } else {
                        Toast.makeText(getContext(), "مجوز داده نشد، دوباره تلاش کنید!", Toast.LENGTH_LONG).show();

                    }
                }

                break;

            case WriteExternalRequestCode:

                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    shareScreen();

                } else {
                    Toast.makeText(getContext(), "دسترسی داده نشد!", Toast.LENGTH_LONG).show();

                }

                break;

        }
    }

}
