/*
 * Writes a list of chart rows into the 30-series table off the main thread, then sets a preference
 * flag. Rows whose symbol is new are inserted and rows already stored are overwritten.
 * database_digital_chart_30.insertpost builds and runs this task. The flag is written only after
 * the loop ends.
 */
package com.MiroVan.xe_app.home.digi.database_digi_chart;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import java.util.List;

public class asynctask_digital_chart_30 extends AsyncTask<Void, Void, Void> {
    private Context context ;
    private List<datamodelChart30Digi> data ;
    private database_digital_chart_30 my_database_project ;

    public asynctask_digital_chart_30(Context context , List<datamodelChart30Digi> data , database_digital_chart_30 database ){
        this.context = context ;
        this.data = data ;
        this.my_database_project = database ;
    }

    @Override
    protected Void doInBackground(Void ... voids) {
        SQLiteDatabase db=my_database_project.getWritableDatabase();

        for(int i = 0 ; i < data.size() ; i++){
            datamodelChart30Digi token_data = data.get(i);
            ContentValues contentValues=new ContentValues();
            contentValues.put(database_digital_chart_30.key_symbol,token_data.getSymbol());
            contentValues.put(database_digital_chart_30.key_timestamp, token_data.getTimestamp());
            contentValues.put(database_digital_chart_30.key_prices, token_data.getPrices());


            // Rows are keyed by symbol: if the list holds one symbol twice, the first pass inserts
            // it and the second updates that same row.
            if(!my_database_project.existspostid(token_data.getSymbol())) {
                db.insert(database_digital_chart_30.tbl_home, null, contentValues);
            } else {
                //update
                String where = "symbol=?";
                db.update(database_digital_chart_30.tbl_home,contentValues,where,new String[]{String.valueOf(token_data.getSymbol())});
            }
        }
        // This runs even for an empty list, so the flag reaches 1 without any row written.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt("database_create_chart_30",1);
        editor.apply();
        return null;
    }

}
