/*
 * Binds each supporter to a grid cell and opens ChatAct for the tapped one. The list and on_off
 * are fixed at construction. Each bind reads only the supporter at its position and shows the full
 * name, role, the picture through Glide, the online state and the unread badge. A tap passes that
 * supporter's fields to the chat as extras.
 */
package com.MiroVan.xe_app.settings.support.SupportersUtils;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.MiroVan.xe_app.R;
import com.MiroVan.xe_app.settings.support.ChatAct;
import com.bumptech.glide.Glide;

import java.util.List;

/**
 * The supporters grid: picture, name, role, online state and the count of unread messages.
 * A tap opens the chat with that supporter. on_off "-1" (remote supporters_on_off) hides the
 * online states.
 */
public class adapter_supporters extends RecyclerView.Adapter<adapter_supporters.viewholder> {

    private Context context;
    private List<datamodel_supporters> datamodels;
    /**
     * Compared with "-1" on every bind, so it must be non-null; any other value shows the state
     * labels.
     */
    private String on_off;

    public adapter_supporters(Context context, List<datamodel_supporters> items, String on_off) {
        this.context = context;
        this.datamodels = items;
        this.on_off = on_off;
    }

    @Override
    public viewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_supporters, parent, false);
        return new viewholder(view);
    }

    @Override
    public void onBindViewHolder(viewholder holder, int position) {
        final datamodel_supporters supporter = datamodels.get(position);
        holder.name.setText(supporter.getName() + " " + supporter.getFamily());
        holder.role.setText(supporter.getRole());
        Glide.with(context).load(supporter.getPic()).fitCenter().into(holder.profile_img);

        // Visibility depends on the adapter-wide flag, but the label's text and colour are still
        // set, so a hidden label stays current.
        holder.state.setVisibility(on_off.equals("-1") ? View.GONE : View.VISIBLE);
        // Only state "1" counts as online, and any other value, empty included, shows offline in
        // both text and colour; the state must be non-null.
        holder.state.setText(supporter.getState().equals("1") ? "آنلاین" : "آفلاین");
        holder.state.setTextColor(context.getResources().getColor(supporter.getState().equals("1") ? R.color.support_online : R.color.support_offline));

        // A count of 0 or less hides the badge, and its text is set regardless; e.g. 0 writes "0"
        // into a hidden view.
        holder.unread.setVisibility(supporter.getUnread_msg() > 0 ? View.VISIBLE : View.GONE);
        holder.unread.setText(String.valueOf(supporter.getUnread_msg()));

        // The listener captures this bind's supporter and is replaced on each rebind, so a
        // recycled cell opens the supporter it now shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The extras are name, pic, role, role_id and state; the supporter's id and unread
                // count are not passed.
                Intent intent = new Intent(context, ChatAct.class);
                intent.putExtra("name", supporter.getName() + " " + supporter.getFamily());
                intent.putExtra("pic", supporter.getPic());
                intent.putExtra("role", supporter.getRole());
                intent.putExtra("role_id", supporter.getRole_id());
                intent.putExtra("state", supporter.getState());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return datamodels.size();
    }

    static class viewholder extends RecyclerView.ViewHolder {
        TextView name, role, state, unread;
        ImageView profile_img;

        viewholder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            role = itemView.findViewById(R.id.role);
            state = itemView.findViewById(R.id.state);
            unread = itemView.findViewById(R.id.unread);
            profile_img = itemView.findViewById(R.id.profile_img);
        }
    }
}
