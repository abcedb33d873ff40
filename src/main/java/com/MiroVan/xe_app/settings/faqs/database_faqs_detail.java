/*
 * SQLite helper for a local table of FAQ detail rows, kept in its own database file. insertpost
 * hands a list to asynctask_faqs_detail, which calls back into existspostid for each record to
 * choose between insert and update. listposts reads every row back into datamodelFaqsDetail
 * objects, and exists_post_tbl reports whether any row is stored. Because insertpost returns
 * before the writes happen, a listposts call made right after it may not yet see the new rows.
 */
package com.MiroVan.xe_app.settings.faqs;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class database_faqs_detail extends SQLiteOpenHelper {

    public static final String name = "settings_fd.db";
    /**
     * Raising this value makes onUpgrade drop and rebuild the table, which discards every stored
     * row.
     */
    public static final int version = 1;
    private Context context;

    public static final String tbl_home = "faqs_detail";

    public static final String key_id = "id_post";
    public static final String key_topic = "topic";
    public static final String key_title = "title";
    public static final String key_description = "description";

    public database_faqs_detail(Context context) {
        super(context, name, null, version);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // ID is an internal autoincrement key, and id_post holds the record's own id that
        // existspostid and the update match on. This column order fixes the cursor indexes used in
        // listposts: 0 is ID and 1 to 4 are the data columns.
        db.execSQL("create table " + tbl_home + " (ID INTEGER PRIMARY KEY AUTOINCREMENT," + key_id + " INTEGER," + key_topic + " STRING," + key_title + " STRING," + key_description + " STRING)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The table is dropped rather than migrated, so an upgrade leaves it empty until
        // insertpost writes again.
        db.execSQL("DROP TABLE IF EXISTS " + tbl_home);
        onCreate(db);
    }

    public void insertpost(List<datamodelFaqsDetail> data) {
        // The call returns at once; the rows are written later on a background thread.
        new asynctask_faqs_detail(context, data, this).execute();
    }

    public Boolean exists_post_tbl() {
        String query = "SELECT * FROM " + tbl_home;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery(query, null);
        // Any row at all makes this true; an empty table gives false.
        boolean exists = (res.getCount() > 0);
        res.close();
        return exists;
    }

    public Boolean existspostid(Long id) {
        // The id is placed in quotes, and SQLite converts the text to a number when it compares it
        // with the INTEGER column, so id 7 becomes id_post= '7' and still matches.
        String query = "SELECT * FROM " + tbl_home + " WHERE " + key_id + "= '" + id + "'";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(query, null);

        boolean exists = (cursor.getCount() > 0);

        cursor.close();
        return exists;
    }

    public List<datamodelFaqsDetail> listposts() {
        List<datamodelFaqsDetail> listData = new ArrayList<>();

        String query = "SELECT * FROM " + tbl_home;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(query, null);

        // With an empty table the loop is skipped and an empty list is returned, never null.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                datamodelFaqsDetail results = new datamodelFaqsDetail();

                // Index 0, the autoincrement ID, is skipped, and the remaining indexes follow the
                // column order from onCreate.
                results.setId(cursor.getLong(1));
                results.setTopic_name(cursor.getString(2));
                results.setTitle(cursor.getString(3));
                results.setDescription(cursor.getString(4));

                listData.add(results);

                cursor.moveToNext();
            }
        }

        cursor.close();

        return listData;
    }
}
