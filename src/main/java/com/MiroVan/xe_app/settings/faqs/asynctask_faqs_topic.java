/*
 * Writes a batch of FAQ topic records into the database_faqs_topic table on a background thread.
 * Each record whose id is not yet stored under id_post is inserted, and otherwise the stored row
 * is overwritten. The database_faqs_topic helper supplies both the writable connection and the
 * per-record existence check, so this task and the helper work on the same database file.
 */
package com.MiroVan.xe_app.settings.faqs;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import java.util.List;

public class asynctask_faqs_topic extends AsyncTask<Void, Void, Void> {
    private Context context;
    private List<datamodelFaqsTopic> data;
    private database_faqs_topic my_database_project;

    public asynctask_faqs_topic(Context context, List<datamodelFaqsTopic> data, database_faqs_topic my_database_project) {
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

                datamodelFaqsTopic results = data.get(i);

                ContentValues values_db = new ContentValues();

                // These four keys match the columns built in database_faqs_topic.onCreate;
                // quiz_num and main_section are put as ints.
                values_db.put(database_faqs_topic.key_id, results.getId());
                values_db.put(database_faqs_topic.key_topic_name, results.getTopic());
                values_db.put(database_faqs_topic.key_quiz_num, results.getQuiz_num());
                values_db.put(database_faqs_topic.key_main_section, results.getMain_section());

                // Insert new topics, update the ones already stored
                if (!my_database_project.existspostid(results.getId())) {
                    database.insert(database_faqs_topic.tbl_home, null, values_db);
                } else {
                    // The update matches on id_post rather than on the ID primary key, so a topic
                    // with id 3 rewrites every row where id_post=3.
                    database.update(database_faqs_topic.tbl_home, values_db, database_faqs_topic.key_id + "=" + results.getId(), null);
                }
            }
        }

        return null;
    }
}
