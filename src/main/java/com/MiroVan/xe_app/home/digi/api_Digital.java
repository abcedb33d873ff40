/*
 * Fetches cryptocurrency tickers and 30-day sparkline data over HTTP for the ids stored in the
 * "add_curr_list" preference, and parses both into row lists for a caller callback. The
 * constructor chains two Volley requests. The chart request's success or failure queues the price
 * request, and only the price request calls back, so the caller gets both lists in one call. Each
 * parsed response is cached through the two database helpers, and each network failure falls back
 * to those caches. Price changes are computed against the price cached by an earlier run, once
 * that cache has been written at least once.
 */
package com.MiroVan.xe_app.home.digi;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.MiroVan.xe_app.home.digi.database_digi_chart.database_digital_chart_30;
import com.MiroVan.xe_app.home.digi.database_digi_chart.datamodelChart30Digi;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves the single fetch its constructor starts; the listeners fill the two list
 * fields.
 */
public class api_Digital {

    private static final String TAG = "MyTag_a";
    /**
     * Price rows in display order; index 0 is the "adview" placeholder whenever the response held
     * any entries.
     */
    private List<datamodelPricesDigi> datamodels = new ArrayList<>();
    private List<datamodelChart30Digi> datamodels_chart = new ArrayList<>();
    /**
     * Assigned only after the chart request is queued; both chart listeners read it when they
     * fire, to queue it.
     */
    private StringRequest stringRequest_digi;
    private database_digital my_database_project;
    private database_digital_chart_30 my_database_project_chart_30;
    private SharedPreferences last_update_time_pref;

    /**
     * Gets "ok" after a price response is handled, even if its parsing failed, and "err" after a
     * network failure; exactly one of the price listeners makes the call.
     */
    public interface get_digi_prices {
        void digi_prices(List<datamodelPricesDigi> mCryptoList, List<datamodelChart30Digi> mCryptoList_chart, String error);
    }

    /**
     * The chart request is queued at construction time and the price request once it has answered,
     * so the callback, which fires only from the price request, passes the chart list (or its cache).
     */
    public api_Digital(final get_digi_prices callback, final Context context, RequestQueue requestQueue) {
        last_update_time_pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences last_digi_time_pref = PreferenceManager.getDefaultSharedPreferences(context);
        my_database_project = new database_digital(context);
        my_database_project_chart_30 = new database_digital_chart_30(context);

        String add_curr_list = (last_digi_time_pref.getString("add_curr_list",""));
        add_curr_list = add_curr_list.trim();
        // Counts non-comma characters, so "BTC,ETH" gives 6 while "," or blanks give 0.
        int quantity = add_curr_list.replaceAll(",","").trim().length();
        Log.e("add_curr_list_api_digi",add_curr_list+":"+quantity);
        // An empty or comma-only list would leave the ids parameter blank, so "a" is sent in its
        // place.
        if (quantity==0){add_curr_list="a";}

        String mURL = "https://api.nomics.com/v1/currencies/ticker?key=YOUR_NOMICS_API_KEY&interval=1h&ids="+add_curr_list;
        // The window runs from midnight UTC 30 days back to midnight UTC today, with dates from
        // setTimeStamp in the device time zone; %3A is the percent-encoded ":".
        String mURL_chart = "https://api.nomics.com/v1/currencies/sparkline?key=YOUR_NOMICS_API_KEY&ids="+add_curr_list+"&start="+setTimeStamp(30)+"T00%3A00%3A00Z&end="+setTimeStamp(0)+"T00%3A00%3A00Z";

        StringRequest stringRequest_Chart_30_digi = new StringRequest(Request.Method.GET, mURL_chart, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {

                try {
                    datamodels_chart.clear();
                    JSONArray data_root_chart_30 = new JSONArray(s);

                    // placeholder row for the ad slot
                    if(data_root_chart_30.length()>0) {
                        // The placeholder has null arrays and empty strings and is added only when
                        // the response array is non-empty.
                        datamodelChart30Digi digi2 = new datamodelChart30Digi();
                        digi2.setSymbol("adview");
                        digi2.setPriceArray(null);
                        digi2.setTimestampArray(null);
                        digi2.setTimestamp("");
                        digi2.setPrices("");
                        datamodels_chart.add(digi2);
                    }

                    for (int position = 0; position < data_root_chart_30.length(); position++) {
                        datamodelChart30Digi digi2 = new datamodelChart30Digi();
                        // A malformed entry shows a toast carrying the exception text and is
                        // skipped; later entries are still parsed.
                        try {
                            JSONObject value = data_root_chart_30.getJSONObject(position);
                            Log.e("jsonobject_chart_dm", String.valueOf(value));
                            digi2.setSymbol(value.getString("currency"));
                            // Each series is kept both as a JSONArray and as its JSON string form.
                            digi2.setPriceArray(value.getJSONArray("prices"));
                            digi2.setTimestampArray(value.getJSONArray("timestamps"));
                            digi2.setTimestamp(value.getString("timestamps"));
                            digi2.setPrices(value.getString("prices"));
                            datamodels_chart.add(digi2); }
                        catch (final JSONException e) {
                            Toast.makeText(context, "خطا در دریافت اطلاعات از سرور! دوباره تلاش کنید."+ e, Toast.LENGTH_SHORT).show(); }
                    }
                } catch (final JSONException e) {
                }

                // Runs even when the body was not a JSON array, so an empty list can be stored;
                // the placeholder row is stored too, and the write gets its own copy.
                my_database_project_chart_30.insertpost(new ArrayList<>(datamodels_chart));
                // Queuing the price request only here makes sure datamodels_chart is final before
                // the callback reads it.
                requestQueue.add(stringRequest_digi);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Without a cached table the chart list stays empty.
                if (my_database_project_chart_30.exists_post_tbl()) {
                    datamodels_chart = my_database_project_chart_30.listposts();
                }
                requestQueue.add(stringRequest_digi);
            }

        });

        // 20 s timeout and no retries.
        stringRequest_Chart_30_digi.setRetryPolicy(new DefaultRetryPolicy(20000,0,0f));
        stringRequest_Chart_30_digi.setTag(TAG);
        requestQueue.add(stringRequest_Chart_30_digi);


        stringRequest_digi = new StringRequest(Request.Method.GET, mURL, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    datamodels.clear();
                    JSONArray data_root = new JSONArray(s);

                    // placeholder row for the ad slot
                    if(data_root.length()>0) {
                        datamodelPricesDigi digi2 = new datamodelPricesDigi();
                        // Placeholder id "1000"; this row is also written to the price cache.
                        digi2.setId(String.valueOf(1000));
                        digi2.setLogo_url("");
                        digi2.setPrice("");
                        digi2.setSymbol("adview");
                        digi2.setName("");
                        datamodels.add(digi2); }

                    for (int position = 0; position < data_root.length(); position++) {
                        datamodelPricesDigi digi2 = new datamodelPricesDigi();
                        try {
                            JSONObject jsonObject = data_root.getJSONObject(position);
                            digi2.setId(jsonObject.getString("id"));
                            String q_logo_url = jsonObject.getString("logo_url");
                            // SVG logos are replaced by a PNG URL built from the lowercased
                            // symbol.
                            if (!q_logo_url.endsWith(".svg")) {
                                digi2.setLogo_url(jsonObject.getString("logo_url"));
                            } else {digi2.setLogo_url("https://assets.example/api/v2/cryptlogo/"+jsonObject.getString("symbol").toLowerCase()+".png");}

                            // Locale.US keeps "." as the decimal mark on any device; 1234.56789
                            // becomes "1234.5679".
                            digi2.setPrice(String.format(Locale.US, "%.4f", jsonObject.getDouble("price")));
                            digi2.setSymbol(jsonObject.getString("symbol"));
                            digi2.setName(jsonObject.getString("name"));

                            // The "database_create" flag is set to 1 by asynctask_digital after
                            // its first write, so a first run shows no change values.
                            if (last_update_time_pref.getInt("database_create", 0) == 1) {
                                // Latest cached price for the symbol, or null if it was never
                                // stored.
                                Double before_price = my_database_project.check_data(jsonObject.getString("symbol"));
                                if (before_price != null) {

                                    Double today_price = jsonObject.getDouble("price");
                                    Double price_change = today_price - before_price;
                                    digi2.setPrice_change(String.format(Locale.US, "%.4f", price_change));
                                    // With 100 cached and 105 now, both change and percent are
                                    // "5.0000"; a cached 0 yields "Infinity", or "NaN" when both
                                    // are 0.
                                    Double price_change_pct = (today_price-before_price)/before_price*100d;
                                    digi2.setPrice_change_pct(String.format(Locale.US, "%.4f", price_change_pct));
                                }else {
                                    Log.e("digicurrisnot:",jsonObject.getString("symbol"));
                                }
                            }
                            datamodels.add(digi2);
                        }
                        catch (final JSONException e) {
                              Toast.makeText(context, "خطا در دریافت اطلاعات از سرور! دوباره تلاش کنید."+ e, Toast.LENGTH_SHORT).show(); }
                    }
                }
                catch (final JSONException e) {
                    // After a non-array body the list stays empty, is still cached, and is passed
                    // with "ok".
                    Toast.makeText(context, "خطا در دریافت اطلاعات از سرور! دوباره تلاش کنید."+ e, Toast.LENGTH_SHORT).show(); }

                // The background write is started here, so the comparisons above read the prices
                // from the previous run.
                my_database_project.insertpost(new ArrayList<>(datamodels));
                callback.digi_prices(datamodels,datamodels_chart,"ok");
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // If there is no cache, the caller gets the empty list and the error is shown.
                if (my_database_project.exists_post_tbl()) {
                    List <datamodelPricesDigi> mCryptoList = my_database_project.listposts();
                    // Cached rows include the stored "adview" placeholder.
                    callback.digi_prices(mCryptoList,datamodels_chart,"err");
                } else {
                    Toast.makeText(context, "خطا در دریافت اطلاعات از سرور! دوباره تلاش کنید.", Toast.LENGTH_SHORT).show();
                    callback.digi_prices(datamodels,datamodels_chart,"err");
                }
            }
        });

        // 20 s timeout and no retries; this request is added to the queue only from the chart
        // listeners.
        stringRequest_digi.setRetryPolicy(new DefaultRetryPolicy(20000,0,2f));
        stringRequest_digi.setTag(TAG);
    }

    /**
     * Returns the date `days` days before now as yyyy-MM-dd in the device time zone. Calendar
     * months are 0-based, hence the +1, and "00" pads single digits, so 30 days before 2024-03-05
     * gives "2024-02-04".
     */
    private static String setTimeStamp(int days) {

        Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
        DecimalFormat d = (DecimalFormat) NumberFormat.getNumberInstance(new Locale("en", "US"));
        d.applyPattern("00");

        long now = calendar.getTimeInMillis();
        // The long cast comes first because 30 days is 2,592,000,000 ms, which is past the int
        // maximum of 2,147,483,647.
        long days_millis = (long) days * 24 * 60 * 60 * 1000;
        Log.e("start_timestamp", days+":"+days_millis);
        long start = now - days_millis;
        calendar.setTimeInMillis(start);

        Log.e("nowtimestamp",now+":"+days_millis+":"+start+":"+calendar.get(Calendar.YEAR)+"-"+d.format(calendar.get(Calendar.MONTH))+"-"+d.format(calendar.get(Calendar.DAY_OF_MONTH)));

        return calendar.get(Calendar.YEAR)+"-"+d.format(calendar.get(Calendar.MONTH) + 1)+"-"+d.format(calendar.get(Calendar.DAY_OF_MONTH));
    }

}
