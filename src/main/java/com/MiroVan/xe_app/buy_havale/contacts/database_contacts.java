/*
 * Keeps a local SQLite table of contacts, one row per stored contact with its id, name, picture
 * reference and IBAN, and reads it back as lists of datamodelContacts. Writes go through
 * insertpost, which hands the list, the context and this helper to asynctask_contacts. The three
 * readers open the readable database, walk a cursor and close it. Raising the schema version makes
 * onUpgrade drop the table, so every stored row is lost.
 */
package com.MiroVan.xe_app.buy_havale.contacts;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class database_contacts extends SQLiteOpenHelper {

    public static final String name = "buy_havale_contacts.db";
    /**
     * Changing this number makes the framework call onUpgrade on existing installs, which discards
     * the table's rows.
     */
    public static final int version=2;
    public static final String tbl_home="contacts";
    /**
     * Holds the contact's own id, which is separate from the autoincrement ID column at index 0.
     */
    public static final String key_id="id_post";
    public static final String key_contact_name="contact_name";
    public static final String key_contact_pic="contact_pic";
    public static final String key_iban="iban";

    /**
     * Kept only so insertpost can pass it to the insert task.
     */
    private Context context;

    public database_contacts(@Nullable Context context) {
        super(context, name, null, version);
        this.context=context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The column order fixes the cursor indexes the list methods read: 0 ID, 1 id_post, 2
        // contact_name, 3 contact_pic, 4 iban.
        String create_table_posts="create table "+tbl_home+" (ID INTEGER PRIMARY KEY AUTOINCREMENT"
                +","+key_id+" INTEGER"+","+key_contact_name+" STRING"+","+key_contact_pic+" STRING"+","+key_iban+" STRING)";
        db.execSQL(create_table_posts);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // There is no migration step: the old table and its rows are dropped before onCreate
        // builds an empty one.
        String drop_table="DROP TABLE IF EXISTS "+tbl_home;
        db.execSQL(drop_table);

        onCreate(db);
    }

    public void insertpost(List<datamodelContacts>datamodels){
        // The rows are written by asynctask_contacts, which gets this helper so it can reach the
        // database.
        asynctask_contacts async_post=new asynctask_contacts(context,datamodels,this);
        async_post.execute();
    }

    /**
     * Returns true as soon as the table holds at least one row, found by counting the rows of a
     * full select.
     */
    public Boolean exists_post_tbl(){

        SQLiteDatabase db=this.getReadableDatabase();
        String select_contacts="SELECT * FROM "+tbl_home;
        Cursor cursor=db.rawQuery(select_contacts,null);
        Boolean result=false;
        if(cursor.getCount()>0){
            result=true;
        }

        cursor.close();
        return result;
    }

    public Boolean existspostid(Long id){
        SQLiteDatabase db=this.getReadableDatabase();

        // The id is compared as quoted text; the column's INTEGER affinity turns '5' back into 5,
        // so it still matches.
        String exists_post="SELECT * FROM "+tbl_home+ " WHERE "+key_id+"= '"+id+"'";

        Cursor cursor=db.rawQuery(exists_post,null);

        Boolean result=false;
        if(cursor.getCount()>0){
            result=true;
        }

        cursor.close();
        return result;
    }

    public List<datamodelContacts> listposts(){

        List<datamodelContacts> datamodels=new ArrayList<>();

        SQLiteDatabase db=this.getReadableDatabase();
        String select_contacts="SELECT * FROM "+tbl_home;
        Cursor cursor=db.rawQuery(select_contacts,null);

        // An empty table skips the loop and returns an empty list, never null.
        if(cursor.getCount()>0){
            cursor.moveToFirst();

            while (!cursor.isAfterLast()){
                datamodelContacts contact=new datamodelContacts();
                // The autoincrement ID at index 0 is skipped; indexes 1 to 4 follow the onCreate
                // column order.
                contact.setId(cursor.getLong(1));
                contact.setUser_name(cursor.getString(2));
                contact.setPic(cursor.getString(3));
                contact.setIban(cursor.getString(4));
                datamodels.add(contact);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return datamodels;
    }

    public List<datamodelContacts> listposts_dist(){

        List<datamodelContacts> datamodels=new ArrayList<>();

        SQLiteDatabase db=this.getReadableDatabase();
        // Grouping by contact_name yields one row per name; SQLite, not this code, picks which row
        // of a group supplies the id, picture and IBAN.
        String select_contacts="SELECT * FROM "+tbl_home+" GROUP BY `contact_name`";
        Cursor cursor=db.rawQuery(select_contacts,null);

        if(cursor.getCount()>0){
            cursor.moveToFirst();

            while (!cursor.isAfterLast()){
                datamodelContacts contact=new datamodelContacts();
                contact.setId(cursor.getLong(1));
                contact.setUser_name(cursor.getString(2));
                contact.setPic(cursor.getString(3));
                contact.setIban(cursor.getString(4));
                datamodels.add(contact);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return datamodels;
    }

}
