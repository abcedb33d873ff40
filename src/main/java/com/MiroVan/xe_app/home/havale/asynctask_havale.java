/*
 * Writes a list of currency models into the tbl_home table of database_havale on a background
 * thread. Rows whose id is new are inserted, and rows whose id already exists are updated.
 * database_havale.insertpost creates and runs this task, passing itself as the helper, so the
 * column names here are that class's constants and the row layout must match its onCreate.
 */
package com.MiroVan.xe_app.home.havale;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import java.util.List;

public class asynctask_havale  extends AsyncTask<Void, Void, Void> {



    /**
     * Helper that supplies both the writable database and the per-row existence check.
     */
    private database_havale my_database_project;
    private Context context;
    private List<datamodelHavale> data;

    public asynctask_havale(Context context, List<datamodelHavale> data,database_havale my_database_project) {
        this.context=context;
        this.data=data;
        this.my_database_project = my_database_project;
    }

    @Override
    protected Void doInBackground(Void... voids) {

        // Opened in doInBackground so the disk work stays off the calling thread; each row is
        // written on its own, with no enclosing transaction.
        SQLiteDatabase db =  my_database_project.getWritableDatabase();

        if (data.size()>0) {
            for (int i = 0; i < data.size(); i++) {

                final datamodelHavale datasingle = data.get(i);

                // Every column except the autoincrement ID is filled, so an update overwrites all
                // stored fields of the matched row.
                ContentValues values = new ContentValues();
                values.put(my_database_project.key_id, datasingle.getId());
                values.put(my_database_project.key_sign, datasingle.getSign());

                values.put(my_database_project.key_country, datasingle.getCountry());
                values.put(my_database_project.key_currencyName, datasingle.getCurrencyName());

                values.put(my_database_project.key_flag, datasingle.getFlag());

                values.put(my_database_project.key_value, datasingle.getValue());
                values.put(my_database_project.key_change_percent, datasingle.getChange_percent());

                values.put(my_database_project.key_change_value, datasingle.getChange_value());
                values.put(my_database_project.key_direction,datasingle.getDirection());

                values.put(my_database_project.key_time_stmp,datasingle.getTime_stmp());
                values.put(my_database_project.key_havale_act,datasingle.getHavale_act());
                values.put(my_database_project.key_last_month,datasingle.getLast_month());
                values.put(my_database_project.key_wage_value,datasingle.getWage_value());

                values.put(my_database_project.key_max_havale_value,datasingle.getMax_havale_value());


                // insert new rows, update rows whose id_post already exists
                if (!my_database_project.existspostid(datasingle.getId())) {

                    db.insert(my_database_project.tbl_home, null, values);

                } else {

                    // Matches on id_post, not the ID primary key; e.g. a model with id 7 rewrites
                    // every row where id_post=7.
                    db.update(my_database_project.tbl_home, values, my_database_project.key_id + "=" + datasingle.getId(), null);

                }

            }
        }
        return null;
    }
}
