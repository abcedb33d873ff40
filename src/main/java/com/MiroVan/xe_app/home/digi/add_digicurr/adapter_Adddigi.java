/*
 * Binds the currency rows of the add-currency screen and toggles a currency in or out of the
 * user's selection on each tap. The selection lives in curr_id_list, which the constructor loads
 * from the add_curr_list preference and each tap writes back comma-joined. A tap also moves the
 * row and reports the new order through ReorderDigiCurrList. On untick it deletes the local
 * database row, and either way it posts an AddDigiCurrBus event. When the stored user_id is not
 * -1, it also syncs the list through UpdateCurrListOrderDigi.
 */
package com.MiroVan.xe_app.home.digi.add_digicurr;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.MiroVan.xe_app.R;
import com.MiroVan.xe_app.eventbus.AddDigiCurrBus;
import com.MiroVan.xe_app.home.digi.UpdateCurrListOrderDigi;
import com.MiroVan.xe_app.home.digi.add_digicurr.listeners.ReorderDigiCurrList;
import com.MiroVan.xe_app.home.digi.database_digital;
import com.MiroVan.xe_app.home.digi.utils.Utils;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class adapter_Adddigi extends RecyclerView.Adapter<adapter_Adddigi.viewholder> {
    private Context context;
    /**
     * This is the caller's own list and is reordered in place, so the caller's reference sees the
     * same moves.
     */
    private List<datamodelAddCurr> datamodels;
    private SharedPreferences setting;
    private String email_st;
    private database_digital my_database_project;
    /**
     * Ids currently ticked: it starts as the split add_curr_list preference and gains or loses one
     * id per tap.
     */
    private ArrayList<String> curr_id_list;
    /**
     * Remains -1 when the preference is missing, and -1 skips the server sync after a tap.
     */
    private String user_id = "-1";
    private static final String TAG = "MyTag";
    private RequestQueue requestQueue;

    private ReorderDigiCurrList mListChangedListener;

    public adapter_Adddigi(Context context, List<datamodelAddCurr> datamodels, ReorderDigiCurrList listener) {
        this.context = context;
        this.datamodels = datamodels;
        mListChangedListener = listener;
        // With a null context the constructor returns before the preferences, database, id list
        // and request queue are created.
        if (context == null)
            return;
        setting = PreferenceManager.getDefaultSharedPreferences(context);
        email_st = setting.getString("email", "");
        my_database_project = new database_digital(context);
        curr_id_list = new ArrayList<>();

        String add_curr_list = setting.getString("add_curr_list", "");
        // Splitting an empty preference gives [""], so the list is never empty, and the size
        // check in the click listener always passes.
        curr_id_list = new ArrayList<String>(Arrays.asList(add_curr_list.split(",")));
        user_id = setting.getString("user_id", "-1");

        Log.e("adapter_add_curr_digi", curr_id_list.toString());
        requestQueue = Volley.newRequestQueue(context);

    }

    @NonNull
    @Override
    public viewholder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate((R.layout.item_adddigi), parent, false);
        return new viewholder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final viewholder holder, final int position) {
        holder.curr_id.setText(String.valueOf(this.datamodels.get(position).getId()));
        holder.pic_id.setText(String.valueOf(this.datamodels.get(position).getLogo_url()));
        holder.currencySign.setText(this.datamodels.get(position).getId());
        holder.currencyName.setText(this.datamodels.get(position).getName());
        // Each row is first reset to INVISIBLE and only shown again on a match. A recycled view
        // therefore never keeps a stale tick, as long as curr_id_list is non-empty.
        for (int i = 0; i < curr_id_list.size(); i++) {
            if (curr_id_list.get(i).equals(this.datamodels.get(position).getId())) {
                holder.selected.setVisibility(View.VISIBLE);
                break;
            } else {
                holder.selected.setVisibility(View.INVISIBLE);
            }
        }

        holder.rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tick's current visibility decides the direction, with INVISIBLE meaning the
                // tap selects. Every move ends in notifyDataSetChanged, which rebinds each row
                // with its new position.
                boolean tempCheck = checkCheckBox_temp(position, datamodels.get(position).getId(), holder.selected.getVisibility());
                if (tempCheck == false) {
                    // The sign text holds the model id, so the local database row is deleted by
                    // id.
                    my_database_project.delete_row(String.valueOf(holder.currencySign.getText()));
                    EventBus.getDefault().post(new AddDigiCurrBus(String.valueOf(holder.currencySign.getText()), String.valueOf(holder.currencyName.getText()), -1));

                } else {
                    EventBus.getDefault().post(new AddDigiCurrBus(String.valueOf(holder.currencySign.getText()), String.valueOf(holder.currencyName.getText()), 1));
                }


                // Joins curr_id_list with commas. An entry equal to "null" is written as empty but
                // keeps its comma, so ["null","BTC"] becomes ",BTC"; a list split from an empty
                // preference, [""], with BTC added also gives ",BTC".
                if (curr_id_list.size() > 0) {
                    StringBuilder builder = new StringBuilder();

                    for (int i = 0; i < curr_id_list.size(); i++) {
                        String str = curr_id_list.get(i);
                        if (!str.equals("null"))
                            builder.append(str);
                        if (i < (curr_id_list.size() - 1)) {
                            builder.append(",");
                        }
                    }

                    SharedPreferences.Editor editor = setting.edit();
                    editor.putString("add_curr_list", String.valueOf(builder));
                    // apply updates the in-memory preferences at once and writes to disk in the
                    // background.
                    editor.apply();

                    if (!user_id.equals("-1"))
                        new UpdateCurrListOrderDigi(context, user_id, String.valueOf(builder)).execute();
                }

            }
        });


        // SVG logos go through Utils.fetchSvg, and any other URL goes through Glide scaled to 200
        // by 200; a null URL loads nothing into the logo view.
        String url = datamodels.get(position).getLogo_url();
        if (url != null) {
            if (url.endsWith(".svg")) {
                Utils.fetchSvg(context, url, holder.curr_logo); // fetch SVG image
            } else {
                Glide.with(context).load(url).override(200, 200).fitCenter().into(holder.curr_logo); // care about size - overflow
            }
        }


    }

    /**
     * A select_box of View.INVISIBLE means not selected. Selecting moves the row to the
     * top, and deselecting moves it to index 20, or to the end in a shorter list. Returns true
     * when the row became selected.
     */
    private boolean checkCheckBox_temp(int position, String curr_id, int select_box) {
        boolean tempCheck = false;
        if (select_box == View.INVISIBLE) {
            curr_id_list.add(curr_id);
            tempCheck = true;


            datamodelAddCurr temp_item = datamodels.get(position);
            datamodels.remove(position);
            datamodels.add(0, temp_item);

            // The listener receives the reordered list before notifyDataSetChanged, so the saved
            // order matches what is then displayed.
            mListChangedListener.onNoteListChanged(datamodels);
            notifyDataSetChanged();
        } else {
            datamodelAddCurr temp_item2 = datamodels.get(position);
            datamodels.remove(position);
            // The index is taken after the removal. With 30 rows, 29 remain and the row lands at
            // index 20; with 10 rows, 9 remain and it goes to index 9, the end.
            datamodels.add(Math.min(20, datamodels.size()), temp_item2);

            mListChangedListener.onNoteListChanged(datamodels);
            // remove(Object) drops only the first matching id.
            curr_id_list.remove(curr_id);
            tempCheck = false;
            notifyDataSetChanged();
        }

        return tempCheck;
    }


    @Override
    public int getItemCount() {
        return this.datamodels.size();
    }

    class viewholder extends RecyclerView.ViewHolder {
        RelativeLayout rl;
        CircleImageView curr_logo;
        TextView currencySign;
        TextView currencyName;
        ImageView selected;
        TextView curr_id, pic_id;

        viewholder(View itemView) {
            super(itemView);
            rl = itemView.findViewById(R.id.rl);
            curr_logo = itemView.findViewById(R.id.curr_logo);
            currencySign = itemView.findViewById(R.id.currencySign);
            currencyName = itemView.findViewById(R.id.currencyName);
            selected = itemView.findViewById(R.id.selected);
            curr_id = itemView.findViewById(R.id.curr_id);
            pic_id = itemView.findViewById(R.id.pic_id);

        }
    }


    private void digi_list(final String string_form) {
        StringRequest jsonArrReq;
        jsonArrReq = new StringRequest(Request.Method.POST,
                "https://currency-app.example/api/v2/api.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {

            /** Passing the POST parameters */
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("command", "digi_list");
                params.put("email", email_st);
                params.put("string_form", string_form);

                return params;
            }
        };

        jsonArrReq.setRetryPolicy(new DefaultRetryPolicy(18000,
                2, 2.0F));

        jsonArrReq.setTag(TAG);

        requestQueue.add(jsonArrReq);

    }

}
