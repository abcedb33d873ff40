/*
 * Keeps a local SQLite cache of currency rows in the single table tbl_home and offers reads over
 * it. Writes go through insertpost, which hands the list to asynctask_havale for a background
 * insert-or-update keyed on id_post. The existence checks, curr_flag and listposts read
 * synchronously on the caller's thread. Rows are read back by column position, so the column order
 * in onCreate is a contract shared with listposts and curr_flag.
 */
package com.MiroVan.xe_app.home.havale;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class database_havale extends SQLiteOpenHelper {

    public static final String name = "currencies.db";
    /**
     * Raising this value makes onUpgrade drop and rebuild the table.
     */
    public static final int version = 4;
    private Context context;

    public static final String tbl_home = "tbl_home";

    /**
     * Identifier from the source data, distinct from the autoincrement ID primary key; inserts and
     * updates match on this column.
     */
    public static final String key_id = "id_post";
    public static final String key_sign = "sign";

    public static final String key_country = "country";
    public static final String key_currencyName = "currencyName";

    public static final String key_flag = "flag";

    public static final String key_value = "value";
    public static final String key_change_percent = "change_percent";
    public static final String key_change_value = "change_value";

    public static final String key_direction = "direction";
    public static final String key_time_stmp = "time_stmp";
    public static final String key_havale_act = "havale_act";
    public static final String key_last_month = "last_month";
    public static final String key_wage_value = "wage_value";
    public static final String key_max_havale_value = "max_havale_value";



    public database_havale(Context context){

        super(context, name, null, version);
        this.context=context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // Column order fixes the positional indexes: ID is 0, id_post 1, sign 2, and so on up to
        // max_havale_value at 14.
        db.execSQL("create table "+tbl_home+" (ID INTEGER PRIMARY KEY AUTOINCREMENT,"
                +key_id+ " INTEGER," +key_sign+ " STRING," +key_country+ " STRING,"
                +key_currencyName+ " STRING," +key_flag+ " STRING,"
                +key_value+ " STRING," +key_change_percent+ " STRING," +key_change_value+ " STRING," +key_direction+ " INTEGER,"
                       +key_time_stmp+ " STRING," + key_havale_act+ " STRING,"
                +key_last_month+ " STRING," +key_wage_value+ " STRING," +key_max_havale_value+" STRING)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // No data migration: every cached row is lost on a version change and must be written
        // again.
        db.execSQL("DROP TABLE IF EXISTS " +tbl_home); // drop table if it exists
        onCreate(db); // re-create
    }

    public void insertpost(List<datamodelHavale> data){

        // Returns before the rows are written, so a read right after this call may not see them
        // yet.
        new asynctask_havale(context, data, this).execute();
    }

    public Boolean exists_post_tbl() {

        boolean hasobject = false;
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery("SELECT * FROM "+ tbl_home, null);

        if (cursor.getCount() > 0)
            hasobject = true;

        cursor.close();
        return hasobject;
    }


    public Boolean existspostid(Long id) {

        boolean hasobject = false;
        SQLiteDatabase db = this.getReadableDatabase();

        // Counts rows whose id_post equals id; asynctask_havale uses the result to choose insert
        // or update.
        Cursor cursor = db.rawQuery("SELECT * FROM "+tbl_home+" WHERE "+ key_id+ "= '" + id + "'", null);

        if (cursor.getCount() > 0)
            hasobject = true;

        cursor.close();
        return hasobject;
    }

    /**
     * Returns the flag of the first row whose id_post equals id, or img unchanged when context is
     * null or no row matches.
     */
    public String curr_flag(int id) {
        String img="";
        if (context!=null) {
            SQLiteDatabase db = this.getReadableDatabase();

            Cursor cursor = db.rawQuery("SELECT * FROM " + tbl_home + " WHERE " + key_id + "= '" + id + "'", null);

            if (cursor.getCount() > 0) {

                cursor.moveToFirst();
                // Index 5 is the flag column in onCreate's order.
                img = cursor.getString(5);

            }

            cursor.close();


        }

        return img;
    }

    public List<datamodelHavale> listposts(){

        List<datamodelHavale> datamodels=new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM "+tbl_home, null);

        if (cursor.getCount() > 0) {

            cursor.moveToFirst();

            // Each pass copies one row into a new model by the positional indexes of onCreate; an
            // empty table gives an empty list.
            while (!cursor.isAfterLast()) {

                datamodelHavale datamodel = new datamodelHavale();

                datamodel.setId(cursor.getLong(1));
                datamodel.setSign(cursor.getString(2));

                datamodel.setCountry(cursor.getString(3));
                datamodel.setCurrencyName(cursor.getString(4));

                datamodel.setFlag(cursor.getString(5));
                datamodel.setValue(cursor.getDouble(6));

                datamodel.setChange_percent(cursor.getString(7));
                datamodel.setChange_value(cursor.getString(8));

                datamodel.setDirection(cursor.getInt(9));
                datamodel.setTime_stmp(cursor.getString(10));

                datamodel.setHavale_act(cursor.getInt(11));
                datamodel.setLast_month(cursor.getString(12));

                datamodel.setWage_value(cursor.getString(13));

                datamodel.setMax_havale_value(cursor.getString(14));


                datamodels.add(datamodel);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return datamodels;
    }
}
