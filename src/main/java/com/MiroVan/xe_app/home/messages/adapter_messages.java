/*
 * Binds a list of message records to RecyclerView rows, showing title, text and a formatted time,
 * and styles type 0 rows as unread (blue icon, "new" badge) and type 1 rows as read (gray).
 * Tapping a row posts a ShowDetailMessageBus event; for an unread row it also restyles the row,
 * marks the record read and reports seen_messages to the server. Tapping delete sends
 * remove_messages and drops the row only when the server reports success, posting
 * NoMessageToShowBus once the list is empty. The list is held by reference and returned by
 * getData, so type changes and removals made here are visible to whoever passed it in.
 */
package com.MiroVan.xe_app.home.messages;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.MiroVan.xe_app.ApiAccess;
import com.MiroVan.xe_app.R;
import com.MiroVan.xe_app.eventbus.NoMessageToShowBus;
import com.MiroVan.xe_app.eventbus.ShowDetailMessageBus;
import com.MiroVan.xe_app.home.utilities.PersianCalendar;
import com.bumptech.glide.Glide;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class adapter_messages extends RecyclerView.Adapter<adapter_messages.viewholder> {

    /**
     * The caller's list itself, not a copy; removals and type changes made here change it for the
     * caller too.
     */
    private List<datamodel_messages> datamodels;
    private Context context;
    /**
     * Sent as user_id in both server requests; stays "-1" when no user_id is stored in
     * preferences.
     */
    private String user_id = "-1";

    public adapter_messages(Context context_ , List<datamodel_messages> datamodels_) {
        context = context_;
        datamodels = datamodels_;
        SharedPreferences sharedPref_register = PreferenceManager.getDefaultSharedPreferences(context);
        // Read once, so a user_id saved after construction is not picked up by this adapter.
        user_id = sharedPref_register.getString("user_id", "-1");
    }

    /**
     * Holds the row's views, looked up once when the row is created, so binding can set them
     * directly.
     */
    public static class viewholder extends RecyclerView.ViewHolder {
        TextView title;
        TextView description;
        TextView time_stamp;
        RelativeLayout rl_delete;
        RelativeLayout rl;
        ImageView message_state;
        TextView new_box;


        viewholder(View v) {
            super(v);
            title = v.findViewById(R.id.title);
            description = v.findViewById(R.id.description);
            time_stamp = v.findViewById(R.id.time_stamp);
            rl_delete = v.findViewById(R.id.rl_delete);
            rl = v.findViewById(R.id.rl);
            message_state = v.findViewById(R.id.message_state);
            new_box = v.findViewById(R.id.new_box);
        }
    }

    @Override
    public viewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view to the parent itself.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_trans_msg, parent, false);

        return new viewholder(v);
    }

    @Override
    public void onBindViewHolder(final viewholder holder, final int position) {
        holder.title.setText(datamodels.get(position).getMessages_title());
        holder.description.setText(datamodels.get(position).getMessages_text());
        // time_stmp is in seconds and getTimeStamp takes milliseconds, e.g. 1700000000 becomes
        // 1700000000000.
        holder.time_stamp.setText(getTimeStamp(datamodels.get(position).getTime_stmp()* 1000L));



        holder.rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only type "0" rows trigger set_seen, which marks the list entry read as well.
                if(datamodels.get(position).getMessages_type().equals("0")){
                    set_seen(holder,position);
                }
                // The detail event carries the same formatted time text the row shows.
                EventBus.getDefault().post(new ShowDetailMessageBus(datamodels.get(position).getMessages_title(),datamodels.get(position).getMessages_text(),getTimeStamp(datamodels.get(position).getTime_stmp()* 1000L)));

            }
        });

        holder.rl_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion goes through removeAt, which drops the row locally once the server has
                // removed the message.
                removeAt(position);
            }
        });

        // The type must parse as an integer, or NumberFormatException is thrown here; numbers
        // other than 0 and 1 change no styling.
        if(Integer.parseInt(datamodels.get(position).getMessages_type()) == 0) {
            holder.message_state.setBackground(context.getResources().getDrawable(R.drawable.box_solid_blue_a_r10));
            Glide.with(context).load(R.drawable.msg_ic_blue).fitCenter().into(holder.message_state);
            holder.new_box.setVisibility(View.VISIBLE);
        }else if(Integer.parseInt(datamodels.get(position).getMessages_type()) == 1){
            holder.message_state.setBackground(context.getResources().getDrawable(R.drawable.box_solid_gray_a4_r10));
            Glide.with(context).load(R.drawable.msg_ic_gray_a4).fitCenter().into(holder.message_state);
            holder.title.setTextColor(context.getResources().getColor(R.color.gray_b_prime));
            holder.description.setTextColor(context.getResources().getColor(R.color.gray_b));
            holder.new_box.setVisibility(View.GONE);
        }
    }

    /**
     * Applies the same gray styling as the type 1 branch of onBindViewHolder straight to the
     * holder, so the row changes at once without a rebind.
     */
    private void set_seen(final viewholder holder, final int pos){
        holder.message_state.setBackground(context.getResources().getDrawable(R.drawable.box_solid_gray_a4_r10));
        Glide.with(context).load(R.drawable.msg_ic_gray_a4).fitCenter().into(holder.message_state);
        holder.title.setTextColor(context.getResources().getColor(R.color.gray_b_prime));
        holder.description.setTextColor(context.getResources().getColor(R.color.gray_b));
        holder.new_box.setVisibility(View.GONE);
        // Setting type "1" makes later binds of this row take the read branch.
        datamodels.get(pos).setMessages_type("1");

        // The request body names the command, the message and the user.
        ApiAccess api_access = new ApiAccess(context);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("command", "seen_messages");
        params.put("message_id", datamodels.get(pos).getMessages_id());
        params.put("user_id", user_id);

        // The request runs in the background; the row already looks seen whatever its outcome.
        api_access.makeHttpRequest("https://messages.example/api/v3/api.php", "POST", params, json -> {
            try {
                // The response is only logged; nothing else reads it.
                Log.e("seen_messages", String.valueOf(json));
            }catch (Exception e){

            }
        });
    }

    @Override
    public int getItemCount() {
        // Counts the shared list, so it reflects removals made by removeAt.
        return datamodels.size();
    }

    /**
     * Sends remove_messages, and removes the row once the server reports it removed; otherwise the
     * row stays and an error is shown.
     */
    public void removeAt(int position) {
        ApiAccess api_access = new ApiAccess(context);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("command", "remove_messages");
        params.put("message_id", datamodels.get(position).getMessages_id());
        params.put("user_id", user_id);

        // The record is kept so the row can be found again by identity when the response arrives.
        final datamodel_messages message = datamodels.get(position);
        api_access.makeHttpRequest("https://messages.example/api/v3/api.php", "POST", params, json -> {
            try {
                Log.e("remove_messages", String.valueOf(json));
            }catch (Exception e){

            }
            // optInt yields 0 when "success" is missing or not a number, so that case is handled
            // as a failure as well.
            if (json.optInt("success") != 1) {
                Toast.makeText(context, "در دریافت اطلاعات از سرور خطایی رخ داده است.", Toast.LENGTH_SHORT).show();
                return;
            }
            // Rows may have moved while the request ran, so the row is found again.
            int at = datamodels.indexOf(message);

            // Removes from the shared list first, so the notifications below describe the list's
            // new state.
            datamodels.remove(at);
            notifyItemRemoved(at);
            // Rebinds every row from the removed position to the end, because the click listeners
            // hold the position they were bound with; e.g. removing index 1 of 5 rebinds the 4
            // rows from index 1.
            notifyItemRangeChanged(at, datamodels.size());

            // Lets a listener on the event bus show an empty state once the last message is gone.
            if(datamodels.size() == 0){
                EventBus.getDefault().post(new NoMessageToShowBus());
            }
        });
    }

    /**
     * Returns the live list, so callers see and can change the adapter's data.
     */
    public List<datamodel_messages> getData(){
        return datamodels;
    }

    /**
     * Takes milliseconds; yields "HH:mm" plus the Iranian date, e.g.
     * "14:05   " followed by the date text.
     */
    private static String getTimeStamp(long millis){
        // Uses the device's default time zone, so the hour and date depend on where the phone is
        // set.
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        calendar.setTimeInMillis(millis);
        // Passes the Gregorian year, month and day, with the month zero-based as Calendar returns
        // it.
        PersianCalendar persianCalendar = new PersianCalendar(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH));
        // "HH:mm" is a 24-hour clock, so 2:05 pm shows as 14:05, joined to the date by three
        // spaces.
        return DateFormat.format("HH:mm", calendar).toString()+ "   " + persianCalendar.getIranianDate();
    }


}
