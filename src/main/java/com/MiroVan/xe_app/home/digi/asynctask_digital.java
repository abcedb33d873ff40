/*
 * Writes a list of price rows into the digital price table on a background thread, then sets the
 * "database_create" preference to 1. Each row is upserted by symbol, so the table keeps one row
 * per symbol holding its latest values, which check_data later reads as the previous price.
 */
package com.MiroVan.xe_app.home.digi;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import java.util.List;

public class asynctask_digital extends AsyncTask<Void, Void, Void> {
    @SuppressLint("StaticFieldLeak")
    private Context context;
    private List<datamodelPricesDigi> data;
    private database_digital my_database_project;

    public asynctask_digital(Context context, List<datamodelPricesDigi> data, database_digital my_database_project) {
        this.context = context;
        this.data = data;
        this.my_database_project = my_database_project;
    }

    @Override
    protected Void doInBackground(Void... params) {

        // With a null context nothing is written and the flag stays unset.
        if (context != null) {

            SQLiteDatabase database = my_database_project.getWritableDatabase();

            for (int i = 0; i < data.size(); i++){

                datamodelPricesDigi post_=data.get(i);

                ContentValues values = new ContentValues();
                values.put(database_digital.key_id, post_.getId());
                values.put(database_digital.key_symbol, post_.getSymbol());
                values.put(database_digital.key_name, post_.getName());
                values.put(database_digital.key_logo_url, post_.getLogo_url());
                values.put(database_digital.key_price, post_.getPrice());
                values.put(database_digital.key_price_change, post_.getPrice_change());
                values.put(database_digital.key_price_change_pct, post_.getPrice_change_pct());

                // A symbol already present is updated in place; a symbol repeated within one list
                // inserts once and then overwrites that row.
                if(!my_database_project.existspostid(post_.getSymbol())){ database.insert(database_digital.tbl_home, null, values); }
                else{database.update(database_digital.tbl_home, values, "symbol=?", new String[]{String.valueOf(post_.getSymbol())}); }
            }

            SharedPreferences last_update_time_pref2 = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = last_update_time_pref2.edit();
            // The flag is set only after the loop, so readers see it once every row has been
            // written.
            editor.putInt("database_create",1);
            editor.apply();
        }
    return null;
    }
}
