/*
 * Sends one GET request for ticker data on a fixed list of currency ids when the object is
 * constructed. It turns the returned JSON array into datamodelAddCurr items and hands the list to
 * the callback from Volley's success listener with status "ok". Each item gets an id, a name and a
 * logo URL built from the item's symbol. The request is tagged so the shared RequestQueue can
 * cancel it by tag.
 */
package com.MiroVan.xe_app.home.digi.add_digicurr;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class api_AddDigital {
    private static final String TAG = "MyTag_a";
    /**
     * Filled only inside onResponse and passed to the callback by reference, so the callback
     * receives this same list object.
     */
    private List<datamodelAddCurr> datamodels = new ArrayList<>();
    public api_AddDigital(final get_digi_prices_add callback, Context context, RequestQueue requestQueue) {
        String url_ticker = "https://api.nomics.com/v1/currencies/ticker?key=YOUR_API_KEY&interval=1h&ids=BTC,ETH,XRP,BCH,BSV,USDT,LTC,EOS,BNB,XTZ,OKB,ADA,LINK,XMR,XLM,TRX,HT,LEOTOKEN,ETX,DASH,NEO,CRO,ATOM,IOT,MKR,ZEC,XEM,ONT,USDC,VET,BAT,DOGE,ALGO,QTUM,DCR,PAX,BTG,LSK,ICX,ZRX,RVN,TUSD,OMG,REP,THETA,BTM,HBAR,MONA,DAI,WAVES,BCD,HOT,GT,NANO,SC,KCS,ENJ,KNC,DX,ZEN,NEXO,DGD,YSYS,DGB,BCN,MCO,BITTORRENT,SNX,GRPH,BLOCKSTACK,KMD,HC,FTXTOKEN,BTS,SXP,AION,IOST,ZIL,XVG,AE,STEEM,CEL,MANA,SEELE,GNT,INNBC,SNT,CHZ,XZC,ARDR,REN,MATIC,BTMX,RIF,BOX,LRC,NPXS,ELF,PTT";

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url_ticker,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Empties the list so it holds only the items parsed from this
                            // response.
                            datamodels.clear();
                            JSONArray jsonArray = new JSONArray(response);
                            // Always tries 100 indices; if the array is shorter, say 80 items,
                            // getJSONObject throws for indices 80 to 99 and the inner catch skips
                            // each of them.
                            for (int i = 0; i < 100; i++) {
                                datamodelAddCurr datamodel = new datamodelAddCurr();
                                // A missing "id", "symbol", "name" or "logo_url" key throws here,
                                // so only that entry is dropped and the loop goes on.
                                try {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    datamodel.setId(jsonObject.getString("id"));
                                    String base = "https://app-host.example/app/api/v2/cryptlogo/";
                                    // The logo comes from the app's own host, keyed by the
                                    // lowercased symbol: "BTC" gives base + "btc.png".
                                    String url_logo = base + jsonObject.getString("symbol").toLowerCase() + ".png";
                                    datamodel.setLogo_url(url_logo);
                                    datamodel.setName(jsonObject.getString("name"));
                                    // The response's own logo_url is used only as a filter: an
                                    // entry is kept when that string is longer than five
                                    // characters.
                                    if (jsonObject.getString("logo_url").length() > 5) {
                                        datamodels.add(datamodel);
                                    }
                                } catch (JSONException e) {

                                }
                            }
                        } catch (JSONException e) {
                        }
                        // Runs even when the outer parse fails, in which case the callback gets an
                        // empty list, still with "ok".
                        callback.digi_prices_add(datamodels, "ok");
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                    }
                });

        // 20000 ms timeout with zero retries, so the 2.0 backoff multiplier never comes into play.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                2.0F));
        // The tag lets callers cancel this request with requestQueue.cancelAll(TAG).
        stringRequest.setTag(TAG);
        requestQueue.add(stringRequest);
    }

    public interface get_digi_prices_add {
        void digi_prices_add(List<datamodelAddCurr> datamodels, String status);
    }
}
