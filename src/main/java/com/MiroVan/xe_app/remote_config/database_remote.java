/*
 * SQLite helper for a single table of name/value text pairs with unique names. insertpost replaces
 * the whole table in one transaction, exists_post_tbl reports whether any row is present, and
 * listposts_single and listposts read one value or all pairs back as datamodelRemote objects.
 * onUpgrade drops and recreates the table, which discards every stored value.
 */
package com.MiroVan.xe_app.remote_config;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Remote-config values (name, value) fetched from the backend at start.
 */
public class database_remote extends SQLiteOpenHelper {

    public static final String name = "remote_config.db";
    /**
     * Raising this number makes onUpgrade run on existing installs, and that drops all stored
     * pairs.
     */
    public static final int version = 1;

    public static final String tbl_home = "remote_config";

    public static final String key_name = "name";
    public static final String key_value = "value";

    public database_remote(Context context) {
        super(context, name, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The UNIQUE constraint on name is what lets CONFLICT_REPLACE in insertpost replace an
        // earlier row that has the same name.
        db.execSQL("create table " + tbl_home + " (ID INTEGER PRIMARY KEY AUTOINCREMENT," + key_name + " TEXT UNIQUE," + key_value + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + tbl_home);
        onCreate(db);
    }

    public void insertpost(List<datamodelRemote> data) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            // Deleting first, inside the transaction, leaves the table holding exactly the new
            // list. If anything throws before setTransactionSuccessful, endTransaction rolls back
            // the delete as well and the old rows stay.
            db.delete(tbl_home, null, null);
            for (datamodelRemote item : data) {
                ContentValues values = new ContentValues();
                values.put(key_name, item.getName());
                values.put(key_value, item.getValue());
                // If the list repeats a name, the later item replaces the earlier row, so the last
                // value wins.
                db.insertWithOnConflict(tbl_home, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public Boolean exists_post_tbl() {
        Cursor res = this.getReadableDatabase().rawQuery("SELECT * FROM " + tbl_home, null);
        // Every row is fetched only to count them; the result is true when at least one row
        // exists.
        boolean exists = (res.getCount() > 0);
        res.close();
        return exists;
    }

    /** The row of that name; a row with an empty value when there is none. */
    public datamodelRemote listposts_single(String key) {
        datamodelRemote result = new datamodelRemote();
        result.setName(key);
        result.setValue("");
        Cursor cursor = this.getReadableDatabase().rawQuery("SELECT " + key_value + " FROM " + tbl_home + " WHERE " + key_name + " = ?", new String[]{key});
        // Only the first row is read, and because names are unique at most one row can match; a
        // missing name keeps the empty value set above.
        if (cursor.moveToFirst()) {
            result.setValue(cursor.getString(0));
        }
        cursor.close();
        return result;
    }

    public List<datamodelRemote> listposts() {
        List<datamodelRemote> listData = new ArrayList<>();
        Cursor cursor = this.getReadableDatabase().rawQuery("SELECT " + key_name + ", " + key_value + " FROM " + tbl_home, null);
        // There is no ORDER BY, so row order is whatever SQLite returns. An empty table gives an
        // empty list, not null.
        while (cursor.moveToNext()) {
            datamodelRemote results = new datamodelRemote();
            results.setName(cursor.getString(0));
            results.setValue(cursor.getString(1));
            listData.add(results);
        }
        cursor.close();
        return listData;
    }
}
