/*
 * RecyclerView adapter that shows each contact's name and picture. The picture is loaded with
 * Glide from a server path built from the pic field, or from a local placeholder when that field
 * is the text "null". Tapping a row posts a ContactDetailBus carrying the contact's name, pic and
 * contact id.
 */
package com.MiroVan.xe_app.buy_havale.contacts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.MiroVan.xe_app.R;
import com.MiroVan.xe_app.eventbus.ContactDetailBus;
import com.bumptech.glide.Glide;
import com.github.siyamed.shapeimageview.RoundedImageView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class adapterContacts extends RecyclerView.Adapter<adapterContacts.viewholder> {
    private List<datamodelContacts> datamodels=null;
    private Context context;
    public adapterContacts(Context context,List<datamodelContacts> datamodels) {
        this.context=context;
        this.datamodels = datamodels;
    }

    @Override
    public viewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_buy_havale_contacts, parent, false);
        return new viewholder(itemView);
    }

    @Override
    public void onBindViewHolder(viewholder holder, int position) {
        holder.contact_name.setText(datamodels.get(position).getUser_name());
        // The string "null" marks a contact without a picture, so it is compared as text and not
        // against a null reference.
        if (!datamodels.get(position).getPic().equals("null")) {
            String imagename="http://app-server.example/api/v3/assets/havale_contacts/"+datamodels.get(position).getPic();
            Glide.with(context)
                    .load(imagename)
                    .into(holder.profile_img);
        } else {
            Glide.with(context)
                    .load(R.drawable.profile_placeholder_img)
                    .into(holder.profile_img);
        }
        holder.rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the row's data at the position captured when it was bound, and sends only
                // name, pic and id.
                EventBus.getDefault().post(new ContactDetailBus(datamodels.get(position).getUser_name(),datamodels.get(position).getPic(),datamodels.get(position).getContact_id()));

            }
        });
    }

    @Override
    public int getItemCount() {
        return datamodels.size();
    }

    /**
     * Holds the name label, the clickable row layout and the rounded profile image for one item.
     */
    static class viewholder extends RecyclerView.ViewHolder {
        TextView contact_name;
        RelativeLayout rl;
        RoundedImageView profile_img;
        viewholder(View itemView) {
            super(itemView);
            contact_name=itemView.findViewById(R.id.contact_name);
            rl=itemView.findViewById(R.id.rl);
            profile_img=itemView.findViewById(R.id.profile_img);
        }
    }

}
