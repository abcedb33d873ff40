/*
 * Writes a list of contacts into the local "contacts" table on a background thread, keyed by
 * id_post. For each contact it stores name, picture and IBAN, and it updates the row when that id
 * already exists and inserts a new one otherwise.
 */
package com.MiroVan.xe_app.buy_havale.contacts;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import java.util.List;

public class asynctask_contacts extends AsyncTask<Void, Void, Void> {
    private Context context;
    private List<datamodelContacts> data;
    private database_contacts db_contacts;
    public asynctask_contacts(Context context, List<datamodelContacts> data_contacts, database_contacts db_contacts) {
        this.context=context;
        this.data=data_contacts;
        this.db_contacts=db_contacts;
    }
    @Override
    protected Void doInBackground(Void... params) {
        // With a null context nothing is written.
        if (context!=null) {
            SQLiteDatabase db = db_contacts.getWritableDatabase();
            if (data.size()>0){
                for (int i=0;i<data.size();i++){
                    datamodelContacts posts=data.get(i);
                    ContentValues values = new ContentValues();
                    values.put("id_post", posts.getId());
                    values.put("contact_name", posts.getUser_name());
                    values.put("contact_pic", posts.getPic());
                    values.put("iban", posts.getIban());
                    // A separate existence query per contact chooses between insert and update, so
                    // repeating the same list updates rows instead of duplicating them.
                    if(!db_contacts.existspostid(posts.getId())) {
                        db.insert("contacts", null, values);
                    }else {
                        db.update("contacts", values,"id_post=" + posts.getId(), null);
                    }
                }
            }
        }
        return null;
    }
}
