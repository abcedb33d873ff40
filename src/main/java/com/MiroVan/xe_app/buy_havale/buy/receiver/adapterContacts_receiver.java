/*
 * Binds a list of saved contacts to rows that show a name, an IBAN and a profile picture, and
 * turns a tap on a row into an event. The "from" string given to the constructor picks the event
 * type: "personal" posts one kind and "company" another, both carrying the row's IBAN and name.
 * With any other value, taps do nothing. The list is kept as the reference passed in.
 */
package com.MiroVan.xe_app.buy_havale.buy.receiver;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.MiroVan.xe_app.R;
import com.MiroVan.xe_app.buy_havale.contacts.datamodelContacts;
import com.MiroVan.xe_app.eventbus.BuyHBotShtCompanyBus;
import com.MiroVan.xe_app.eventbus.BuyHBotShtContactsBus;
import com.bumptech.glide.Glide;
import com.github.siyamed.shapeimageview.RoundedImageView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class adapterContacts_receiver extends RecyclerView.Adapter<adapterContacts_receiver.viewholder> {
    private Context context;
    private List<datamodelContacts> datamodels=null;
    private String from;
    public adapterContacts_receiver(Context context, List<datamodelContacts> datamodels, String from) {
        this.context = context;
        this.datamodels = datamodels;
        this.from = from;
    }
    @Override
    public viewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_buy_havale_contacts2,parent,false);
        return new viewholder(view);
    }
    @Override
    public void onBindViewHolder(@NonNull final viewholder holder, @SuppressLint("RecyclerView") int position) {
        //M: Show User Data
        holder.contact_name.setText(datamodels.get(position).getUser_name());
        holder.iban_value.setText(datamodels.get(position).getIban());
        //M: set Pic
        if (!datamodels.get(position).getPic().equals("null")){
        // The stored value is a file name, appended to the contacts asset path.
        String pic_url = "http://currency-host.example/service/api/v3/assets/havale_contacts/"+datamodels.get(position).getPic();
            Glide.with(context).load(pic_url).into(holder.profile_img);
        }
        else {
            // The placeholder also goes through Glide so that a recycled row's earlier request is
            // replaced and cannot later load the previous contact's picture into this row.
            Glide.with(context)
                    .load(R.drawable.profile_placeholder_img)
                    .into(holder.profile_img);
        }
        // The listener is set again on every bind, so a recycled row always posts the contact it
        // currently shows.
        holder.rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //M: Contact selected
                if (from.equals("personal")){
                    EventBus.getDefault().post(new BuyHBotShtContactsBus(datamodels.get(position).getIban(), datamodels.get(position).getUser_name()));
                }
                else if (from.equals("company")){
                    EventBus.getDefault().post(new BuyHBotShtCompanyBus(datamodels.get(position).getIban(), datamodels.get(position).getUser_name()));
                }
            }
        });
    }
    @Override
    public int getItemCount() {
        // datamodels must not be null, since the constructor stores it exactly as given.
        return datamodels.size();
    }
    /**
     * Finds the row's child views once per inflated row, so binding does not repeat findViewById.
     */
    static class viewholder extends RecyclerView.ViewHolder{
        TextView contact_name, iban_value;
        RelativeLayout rl;
        RoundedImageView profile_img;
        viewholder(View itemView) {
            super (itemView);
            contact_name = itemView.findViewById (R.id.contact_name);
            iban_value = itemView.findViewById(R.id.iban_value);
            rl = itemView.findViewById(R.id.rl);
            profile_img = itemView.findViewById(R.id.profile_img);
        }
    }
}
