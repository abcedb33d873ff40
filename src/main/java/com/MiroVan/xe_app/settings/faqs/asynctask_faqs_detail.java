/*
 * Writes a batch of FAQ detail records into the database_faqs_detail table on a background thread.
 * Each record whose id is not yet stored under id_post is inserted, and otherwise the stored row
 * is overwritten. The database_faqs_detail helper supplies both the writable connection and the
 * per-record existence check, so this task and the helper work on the same database file.
 */
package com.MiroVan.xe_app.settings.faqs;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import java.util.List;

public class asynctask_faqs_detail extends AsyncTask<Void, Void, Void> {
    private Context context;
    private List<datamodelFaqsDetail> data;
    private database_faqs_detail my_database_project;

    public asynctask_faqs_detail(Context context, List<datamodelFaqsDetail> data, database_faqs_detail my_database_project) {
        this.context = context;
        this.data = data;
        this.my_database_project = my_database_project;
    }


    @Override
    protected Void doInBackground(Void... voids) {
        // Opening the writable connection here, off the main thread, may run onCreate and build
        // the table on first use.
        SQLiteDatabase database = my_database_project.getWritableDatabase();

        // An empty list skips the loop, so nothing is written and nothing fails.
        if (data.size() > 0) {
            for (int i = 0; i < data.size(); i++) {

                datamodelFaqsDetail results = data.get(i);

                ContentValues values_db = new ContentValues();

                // These four keys match the columns built in database_faqs_detail.onCreate; the
                // autoincrement ID column is left for SQLite to fill.
                values_db.put(database_faqs_detail.key_id, results.getId());
                values_db.put(database_faqs_detail.key_topic, results.getTopic_name());
                values_db.put(database_faqs_detail.key_title, results.getTitle());
                values_db.put(database_faqs_detail.key_description, results.getDescription());

                // Insert new posts, update the ones already stored
                if (!my_database_project.existspostid(results.getId())) {
                    database.insert(database_faqs_detail.tbl_home, null, values_db);
                } else {
                    // The update matches on id_post rather than on the ID primary key, so a record
                    // with id 7 rewrites every row where id_post=7.
                    database.update(database_faqs_detail.tbl_home, values_db, database_faqs_detail.key_id + "=" + results.getId(), null);
                }
            }
        }

        return null;
    }
}
