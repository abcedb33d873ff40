/*
 * Manages one SQLite table that caches the last fetched price rows for offline display and for
 * computing price changes. Writes go through insertpost, which hands the list to asynctask_digital
 * on a background thread. Reads run on the calling thread. listposts reads columns by index in the
 * order onCreate defines them: the autoincrement ID at 0, then id_post, symbol, name, logo_url,
 * price, change and percent at 1 to 7.
 */
package com.MiroVan.xe_app.home.digi;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class database_digital extends SQLiteOpenHelper {
    public static final int version = 1;
    public static final String name = "currencies_digi.db";

    public static final String tbl_home = "tbl_digital";
    public static final String key_id = "id_post";
    public static final String key_symbol = "symbol";
    public static final String key_name = "name";
    public static final String key_logo_url = "logo_url";
    public static final String key_price = "price";
    public static final String key_price_change = "price_change";
    public static final String key_price_change_pct = "price_change_pct";

    private Context context;

    public database_digital(Context context) {super(context, name, null, version); this.context = context;}

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every value column is declared STRING, so prices are kept as the formatted text the
        // caller supplies.
        String create_tbl_home= "create table "+ tbl_home + " (ID INTEGER PRIMARY KEY AUTOINCREMENT,"+
                key_id + " STRING,"+ key_symbol + " STRING,"+ key_name + " STRING," + key_logo_url + " STRING," +
                key_price + " STRING," + key_price_change + " STRING," + key_price_change_pct + " STRING)";
        db.execSQL(create_tbl_home);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
        // A version change drops the cached rows rather than migrating them.
        db.execSQL("DROP TABLE IF EXISTS " + tbl_home);
        onCreate(db);
    }

    public void insertpost(List<datamodelPricesDigi> data){
        // Returns before the rows are written, so an immediate read may still see the old data.
        asynctask_digital add_last_Asyncttask = new asynctask_digital(context,data, this);
        add_last_Asyncttask.execute();
    }

    public Boolean exists_post_tbl(){
        SQLiteDatabase database = getReadableDatabase();
        Cursor cursor = database.rawQuery("SELECT * FROM " + tbl_home, null);
        // True when the table has at least one row; callers use this to decide whether a cache
        // exists.
        Boolean result = cursor.getCount()>0;
        cursor.close();
        return result;
    }

    public Boolean existspostid(String symbol){
        SQLiteDatabase database = getReadableDatabase();
        // Used by the upsert to choose between insert and update for the symbol.
        Cursor cursor = database.rawQuery("SELECT * FROM " + tbl_home + " where symbol= ?", new String[]{String.valueOf(symbol)});
        Boolean result = cursor.getCount()>0;
        cursor.close();
        return result;
    }

    public Boolean delete_row(String id_post){
        SQLiteDatabase database = getReadableDatabase();
        Cursor cursor = database.rawQuery("DELETE FROM " + tbl_home + " where id_post= ?", new String[]{String.valueOf(id_post)});
        Boolean result = cursor.getCount()>0;
        cursor.close();
        return result;
    }

    // last stored price (column 5) for the symbol, or null if none
    public Double check_data(String symbol){
        SQLiteDatabase database = getReadableDatabase();
        // If several rows share a symbol, the highest ID, the newest insert, wins.
        String query = "SELECT * FROM " + tbl_home + " WHERE symbol= ? ORDER BY `ID` DESC LIMIT 1";
        Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(symbol)});

        Double price_bef = null;
        if(cursor.getCount()>0) {
            cursor.moveToFirst();
            // The price text, such as "105.0000", is read back as a double.
            price_bef = cursor.getDouble(5);
        }
        cursor.close();
        return price_bef;
    }

    public List<datamodelPricesDigi> listposts(){
        List<datamodelPricesDigi> data = new ArrayList<>();
        SQLiteDatabase database = getReadableDatabase();
        Cursor cursor = database.rawQuery("SELECT * FROM " + tbl_home, null);

        // An empty table gives an empty list, not null.
        if(cursor.getCount()>0) {
            cursor.moveToFirst();
            while (cursor.isAfterLast() == false) {
                datamodelPricesDigi datamodel = new datamodelPricesDigi();
                datamodel.setId(cursor.getString(1));
                datamodel.setSymbol(cursor.getString(2));
                datamodel.setName(cursor.getString(3));
                datamodel.setLogo_url(cursor.getString(4));
                datamodel.setPrice(cursor.getString(5));
                datamodel.setPrice_change(cursor.getString(6));
                datamodel.setPrice_change_pct(cursor.getString(7));
                data.add(datamodel);

                cursor.moveToNext();
            }
        }
        cursor.close();
        return data;
    }
}
