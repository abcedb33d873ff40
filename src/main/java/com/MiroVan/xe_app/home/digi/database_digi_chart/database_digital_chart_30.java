/*
 * SQLite helper for one table of chart rows, each holding a symbol, a timestamp string and a
 * prices string, keyed by an autoincrement ID. Writes go through insertpost, which hands the list
 * to asynctask_digital_chart_30. That task calls existspostid for each row to choose between
 * insert and update. Readers use listposts for all rows or check_data for a symbol's latest price,
 * and both read columns by position.
 */
package com.MiroVan.xe_app.home.digi.database_digi_chart;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class database_digital_chart_30 extends SQLiteOpenHelper {
    private Context context ;
    public static final String name="currencies_digi30.db";
    /**
     * Raising this runs onUpgrade, which drops the table and all its rows before recreating it
     * empty.
     */
    public static final int version=2;
    public static final String tbl_home ="tbl_digital30";

    public static final String key_symbol = "symbol";
    public static final String key_timestamp = "timestamp";
    public static final String key_prices = "prices";

    public database_digital_chart_30(Context context)
    {
        super(context,name,null,version);
        this.context = context ;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The column order fixes the indexes the readers use: ID 0, symbol 1, timestamp 2, prices
        // 3.
        String qry_home = "create table " + tbl_home + " (" +
                "ID INTEGER PRIMARY KEY AUTOINCREMENT," +
                key_symbol + " STRING," + key_timestamp + " STRING," + key_prices + " STRING)";
        db.execSQL(qry_home);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        String drop_table1="DROP TABLE IF EXISTS " + tbl_home;
        db.execSQL(drop_table1);

        onCreate(db);
    }

    /**
     * Returns at once; the rows are written later on the task's background thread.
     */
    public void insertpost(List<datamodelChart30Digi> datamodel) {
        asynctask_digital_chart_30 asynctask = new asynctask_digital_chart_30(context, datamodel, database_digital_chart_30.this);
        asynctask.execute();
    }
    /**
     * True when the table has at least one row, whatever its symbol.
     */
    public Boolean exists_post_tbl() {
        SQLiteDatabase database=this.getReadableDatabase();
        Cursor cursor= database.rawQuery("SELECT * FROM " + tbl_home, null);
        Boolean returnvalue = false;


        if (cursor.getCount() > 0) {
            returnvalue = true;
        }
        cursor.close();
        return returnvalue;
    }

    public Boolean existspostid(String symbol)
    {
        SQLiteDatabase database=this.getReadableDatabase();
        Cursor cursor= database.rawQuery("SELECT * FROM " + tbl_home + " where " + key_symbol + "= ?", new String[]{String.valueOf(symbol)});
        Boolean returnvalue = false;


        if (cursor.getCount() > 0) {
            returnvalue = true;
        }
        cursor.close();
        return returnvalue;
    }
    public Boolean delete_row(String symbol)
    {
        SQLiteDatabase database=this.getReadableDatabase();
        Cursor cursor= database.rawQuery("DELETE FROM " + tbl_home + " where " + key_symbol + "= ?", new String[]{String.valueOf(symbol)});
        Boolean returnvalue = false;


        if (cursor.getCount() > 0) {
            returnvalue = true;
        }
        cursor.close();
        return returnvalue;
    }
    /**
     * Picks the symbol's row with the highest ID and returns the last element of its prices JSON
     * array, e.g. a stored "[1.5,2.0,3.25]" gives 3.25. Returns null when no row matches, when the
     * text is not a JSON array, or when the array is empty, since index -1 throws and the catch
     * drops the exception.
     */
    public Double check_data(String symbol)
    {
        SQLiteDatabase database=this.getReadableDatabase();
        String query="SELECT * FROM "+tbl_home+" WHERE symbol= ? ORDER BY `ID` DESC LIMIT 1";
        Cursor cursor=database.rawQuery(query, new String[]{String.valueOf(symbol)});
        Double last_price=null;
        if(cursor.getCount()>0)
        {
            cursor.moveToFirst();
            // The newest of the row's prices: the last entry of its prices array (column 3).
            try { JSONArray prices = new JSONArray(cursor.getString(3)); last_price = prices.getDouble(prices.length() - 1); } catch (Exception ignored) { }
            cursor.close();
        }
        return last_price;
    }

    /**
     * Reads every row into a model, copying the text columns and parsing prices into priceArray. A
     * row whose prices text fails to parse keeps a null priceArray but is still returned. An empty
     * table yields an empty list.
     */
    public List<datamodelChart30Digi> listposts()
    {
        List<datamodelChart30Digi> returnlist = new ArrayList<datamodelChart30Digi>();
        SQLiteDatabase database=this.getReadableDatabase();
        Cursor cursor= database.rawQuery("SELECT * FROM " + tbl_home, null);

        if(cursor.getCount()>0)
        {
            cursor.moveToFirst();
            while(cursor.isAfterLast() == false) {
                datamodelChart30Digi datamodelDatabase=new datamodelChart30Digi();
                datamodelDatabase.setSymbol(cursor.getString(1));
                datamodelDatabase.setTimestamp(cursor.getString(2));
                datamodelDatabase.setPrices(cursor.getString(3));
                try { datamodelDatabase.setPriceArray(new JSONArray(cursor.getString(3))); } catch (Exception ignored) { }

                returnlist.add(datamodelDatabase);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return returnlist;
    }
}
