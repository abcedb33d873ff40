/*
 * Shows user search results in a RecyclerView, one row per datamodel_search_friend with name,
 * score and a circular profile image loaded by Glide. Each row's click reports that user's id,
 * name and picture name to the hosting context. The context given to the constructor must
 * implement position_friend_list, because the click handler casts it to that interface.
 */
package com.MiroVan.xe_app.home.digi.add_digicurr.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.MiroVan.xe_app.R;
import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Collections;
import java.util.List;

public class AdapterSearchFriend extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    List<datamodel_search_friend> data = Collections.emptyList();
    private LayoutInflater inflater;
    private Context context;
    datamodel_search_friend current;
    String URI_img_base = "https://profiles-host.example/student_app/v1/signup/user_profile_img/";

    public AdapterSearchFriend(Context context, List<datamodel_search_friend> data) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.data = data;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View v = inflater.inflate(R.layout.search_friend_item, viewGroup, false);
        return new MyHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder viewholder, final int position) {
        final MyHolder myHolder = (MyHolder) viewholder;
        // This local value is the one captured by the click listener below, so each row reports
        // its own user.
        datamodel_search_friend current = data.get(position);
        myHolder.friends_name.setText(current.user_name);
        // The Integer is turned into text first; passing an int to setText would be read as a
        // string resource id.
        myHolder.friends_score.setText("" + current.user_score);
        String profile_pic = current.profile_pic;
        // The literal string "null" marks a user with no picture; profile_pic must not be a real
        // null, or equals throws.
        if (!profile_pic.equals("null")) {
            // Picture names are relative and are appended to the fixed image base URL.
            String url = URI_img_base + profile_pic;
            Glide.with(context).load(url).fitCenter().into(myHolder.friends_profile_img);
        } else {
            Glide.with(context).load(R.drawable.profile_placeholder_img).fitCenter().
                    into(myHolder.friends_profile_img);
        }
        myHolder.friend_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Throws ClassCastException on click if the adapter's context does not implement
                // position_friend_list.
                position_friend_list position_friend_list = (position_friend_list)context;
                // user_id is unboxed to int here, so it must not be null.
                position_friend_list.position_friend_define(current.user_id,current.user_name,current.profile_pic);
            }
        });


    }

    @Override
    public int getItemCount() {
        return data.size();
    }


    /**
     * Looks up the row's views once per holder so binding does not repeat findViewById.
     */
    class MyHolder extends RecyclerView.ViewHolder {

        CircleImageView friends_profile_img;
        TextView friends_name;
        TextView friends_score;
        RelativeLayout friend_rl;

        public MyHolder(@NonNull View itemView) {
            super(itemView);
            friends_profile_img = itemView.findViewById(R.id.friends_profile_img);
            friends_name = itemView.findViewById(R.id.friends_name);
            friends_score = itemView.findViewById(R.id.friends_score);
            friend_rl = itemView.findViewById(R.id.friend_rl);
        }
    }

    public interface position_friend_list {
        void position_friend_define(int friend_id, String user_name, String profile_pic);
    }

}
