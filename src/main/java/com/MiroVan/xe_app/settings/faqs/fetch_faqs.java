/*
 * Downloads the FAQ list and stores it locally. doInBackground posts command faqs_list off the UI
 * thread. onPostExecute, back on the UI thread, turns the reply's topics and faqs arrays into
 * topic and detail models and passes each list to its own database's insertpost. Both lists are
 * fully built before either write, so a missing key or a mistyped value in either array ends the
 * pass with nothing stored.
 */
package com.MiroVan.xe_app.settings.faqs;

import android.content.Context;
import android.os.AsyncTask;

import com.MiroVan.xe_app.ApiAccess;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Fetches the FAQ topics and answers from the backend and stores them through the FAQ databases'
 * insertpost (asynctask_faqs_topic / asynctask_faqs_detail). Started at app start:
 * new fetch_faqs(getApplicationContext()).execute();
 */
public class fetch_faqs extends AsyncTask<Void, Void, JSONObject> {

    private final Context context;

    public fetch_faqs(Context context) {
        this.context = context;
    }

    @Override
    protected JSONObject doInBackground(Void... voids) {
        HashMap<String, String> params = new HashMap<>();
        params.put("command", "faqs_list");
        return new ApiAccess(context).makeHttpRequest("https://backend.example/service/api/v3/api.php", "POST", params);
    }

    @Override
    protected void onPostExecute(JSONObject json) {
        try {
            // A request that fails yields an empty object (CommonTest checks this), which has no
            // success key, so getInt throws and the catch below ends the pass without writing
            // anything.
            if (json.getInt("success") != 1) return;
            JSONArray topics = json.getJSONArray("topics");
            List<datamodelFaqsTopic> topic_list = new ArrayList<>();
            for (int i = 0; i < topics.length(); i++) {
                JSONObject t = topics.getJSONObject(i);
                datamodelFaqsTopic item = new datamodelFaqsTopic();
                item.setId(t.getLong("id"));
                item.setTopic(t.getString("topic_name"));
                item.setQuiz_num(t.getInt("quiz_num"));
                item.setMain_section(t.getInt("main_section"));
                topic_list.add(item);
            }
            JSONArray faqs = json.getJSONArray("faqs");
            List<datamodelFaqsDetail> detail_list = new ArrayList<>();
            for (int i = 0; i < faqs.length(); i++) {
                JSONObject f = faqs.getJSONObject(i);
                datamodelFaqsDetail item = new datamodelFaqsDetail();
                item.setId(f.getLong("id"));
                // A detail names its topic by text, from the reply's topic field, not by the
                // topic's numeric id.
                item.setTopic_name(f.getString("topic"));
                item.setTitle(f.getString("title"));
                item.setDescription(f.getString("description"));
                detail_list.add(item);
            }
            // Both writes happen only after both arrays parsed, so the topic and detail tables are
            // written together or not at all.
            new database_faqs_topic(context).insertpost(topic_list);
            new database_faqs_detail(context).insertpost(detail_list);
        } catch (Exception ignored) {
        }
    }
}
