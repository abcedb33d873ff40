/*
 * Bottom sheet that lists the signed-in user's transactions, fetched from a backend. onCreateView
 * inflates the layout and calls init, which reads the stored user_id. It then starts an AsyncTask
 * that POSTs the transactions_list command with that id. On the main thread, the reply is parsed
 * into datamodelTransactions items, pending items get a state based on their age against the
 * server's time, and the list is bound to a RecyclerView. While the fragment is started, it
 * listens on EventBus and dismisses itself when a BotShtAttachTransactions event arrives.
 */
package com.MiroVan.xe_app.settings.support.transactions;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.MiroVan.xe_app.ApiAccess;
import com.MiroVan.xe_app.R;
import com.MiroVan.xe_app.eventbus.BotShtAttachTransactions;
import com.MiroVan.xe_app.settings.transactions.datamodelTransactions;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BotShtTrans extends BottomSheetDialogFragment {

    private View view;

    private SharedPreferences setting;
    List<datamodelTransactions> datamodels_orders;
    private RecyclerView rv_trans_list;
    private List<datamodelTransactions> datamodels_trans = new ArrayList<>();
    private String user_id="-1";

    private RequestQueue requestQueue;

    public static BotShtTrans newInstance() {
        return new BotShtTrans();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        // Once shown, the standard design_bottom_sheet frame is forced to fully expanded, so the
        // list does not open at the collapsed peek height.
        dialog.setOnShowListener(dialog1 -> {
            FrameLayout sheet = ((BottomSheetDialog) dialog1).findViewById(R.id.design_bottom_sheet);
            BottomSheetBehavior.from(sheet).setState(BottomSheetBehavior.STATE_EXPANDED);
        });
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.bot_sht_attach_trans, container, false);

        init();//وهله سازی و مقدار دهی اولیه متغیرها

        // init has to run first so that user_id holds the stored value instead of the field's
        // initial "-1".
        new setupData().execute(user_id);
        return view;
    }

    private void init() {

        rv_trans_list=view.findViewById(R.id.rv_trans_list);
        if(getContext()!=null) {
           requestQueue= Volley.newRequestQueue(getContext());
        }
        //خواندن از حافظه
        setting = PreferenceManager.getDefaultSharedPreferences(getContext());

        // "-1" is used when no user id has been saved, and that value is still sent in the
        // request.
        user_id=setting.getString("user_id","-1");

    }

    /**
     * Delivered on the main thread. dismissAllowingStateLoss avoids the exception a plain dismiss
     * throws after the fragment's state has been saved.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BotShtAttachTransactions event) {
        dismissAllowingStateLoss();
    }


    /**
     * doInBackground runs on a worker thread and onPostExecute on the main thread, so only
     * onPostExecute touches views.
     */
    private final class setupData extends AsyncTask<String, Void, JSONObject> {

        protected JSONObject doInBackground(String... req) {

            // Returns null when the fragment has no context. Otherwise it returns the reply, or an
            // empty JSONObject if the request threw.
            if(getContext()!=null) {
                ApiAccess jParser = new ApiAccess(getContext());
                JSONObject res_json= new JSONObject();
                String url = "https://app-backend.example/api/v3/api.php";
                HashMap<String, String> params = new HashMap<>();
                params.put("command", "transactions_list");
                params.put("user_id", req[0]);
                try {
                    res_json = jParser.makeHttpRequest(url, "POST", params);
                    Log.e("transactions_list", String.valueOf(res_json));
                } catch (Exception ignored) {

                }
                return res_json;

            }
            return null;
        }

        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            if(getContext()!=null) {
                datamodels_orders = new ArrayList<>();

                try {

                    // An empty reply has no "success" key, so getInt throws here; the outer catch
                    // swallows it and no list is shown.
                    int success = result.getInt("success");
                    if (success == 1) {
                        int status = result.getInt("status");

                        // Status 0 builds no adapter, so the RecyclerView stays empty.
                        if (status != 0) {

                            //لود کردن اطلاعات
                            JSONArray result_req = result.getJSONArray("orders");
                            // Server-side current time. Item ages are the difference from this
                            // value, in the same unit as each item's time_stmp.
                            long mainDate = result.getLong("now_time");
                            for (int i = 0; i < result_req.length(); i++) {

                                // Each item has its own try, so one malformed entry shows a toast
                                // and is skipped while the rest are still added.
                                try {
                                    datamodelTransactions datamodel = new datamodelTransactions();
                                    JSONObject transaction = result_req.getJSONObject(i);

                                    datamodel.setId(transaction.getLong("id"));

                                    datamodel.setPrice(transaction.getString("buy_curr_amount"));
                                    String state = transaction.getString("havale_state");
                                    // Only state "0" is recomputed. With now_time 10000, an item
                                    // stamped 6000 is 4000 old, which is over 3600, so it becomes
                                    // "-2". One stamped 8000 is 2000 old and stays "0", as does
                                    // anything newer; every other state is copied unchanged.
                                    if (state.equals("0")) {
                                        long date = transaction.getLong("time_stmp");
                                        if ((mainDate - date) > 3600) {
                                            //سفارش منقضی شده
                                            datamodel.setState("-2");

                                        } else if ((mainDate - date) > 1800) {
                                            //سفارش 30 تا 60 دقیقه ای
                                            datamodel.setState("0");

                                        } else {
                                            //سفارش کمتر از 30 دقیقه
                                            datamodel.setState("0");
                                        }

                                    } else {
                                        datamodel.setState(state);
                                    }

                                    //date
                                    datamodel.setDate(transaction.getString("time_stmp"));
                                    // The display number is "#" + user_id + time_stmp with its
                                    // first five characters dropped; user 12 with time_stmp
                                    // "1234567890" gives "#1267890".
                                    datamodel.setNumber("#" + transaction.getString("user_id") + transaction.getString("time_stmp").substring(5));
                                    datamodel.setName_family(transaction.getString("name_family"));
                                    datamodel.setBuy_curr_name(transaction.getString("buy_curr_name"));
                                    datamodel.setBuy_curr_country(transaction.getString("buy_curr_country"));
                                    datamodel.setBuy_curr_sign(transaction.getString("buy_curr_sign"));
                                    datamodel.setBuy_curr_value(transaction.getString("buy_curr_value"));
                                    datamodel.setBuy_curr_wage(transaction.getString("buy_curr_wage"));
                                    datamodel.setIban(transaction.getString("iban"));
                                    datamodel.setBank(transaction.getString("bank"));
                                    datamodel.setBank_address(transaction.getString("bank_address"));
                                    datamodel.setBic(transaction.getString("bic"));
                                    datamodel.setPerson_company(transaction.getString("person_company"));
                                    datamodel.setReference(transaction.getString("reference"));
                                    datamodel.setGift_value(transaction.getString("gift_value"));
                                    datamodel.setPayed_value(transaction.getString("payed_value"));

                                    // Reached only when every field above parsed, so partial items
                                    // are never added.
                                    datamodels_orders.add(datamodel);

                                } catch (JSONException e) {
                                    Toast.makeText(getContext(), "خطا در دریافت اطلاعات از سرور! دوباره تلاش کنید." + e, Toast.LENGTH_SHORT).show();
                                }
                            }

                            //-فعال کردن لیست ----------------------------------------------------------------------------------
                            LinearLayoutManager llm = new LinearLayoutManager(getContext());
                            // A new layout manager and adapter are set on every completed load,
                            // replacing any earlier ones.
                            rv_trans_list.setLayoutManager(llm);

                            adapter_attach_transactions adapter = new adapter_attach_transactions(getContext(), datamodels_orders);
                            rv_trans_list.setAdapter(adapter);
                        }
                    }
                } catch (JSONException e) {

                }
            }
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so each start registers the fragment once and
        // events are handled only between onStart and onStop.
        EventBus.getDefault().register(this);

    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

}
