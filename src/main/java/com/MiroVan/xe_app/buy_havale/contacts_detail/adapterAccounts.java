/*
 * Feeds a RecyclerView one row per account from the list it is given, each row inflated from
 * item_bot_sht_cont_detail. Only the IBAN text is bound; the account id and state are not shown.
 */
package com.MiroVan.xe_app.buy_havale.contacts_detail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.MiroVan.xe_app.R;

import java.util.List;

public class adapterAccounts extends RecyclerView.Adapter<adapterAccounts.viewholder> {

    private Context context=null;
    /**
     * The list is kept as it is passed in, and its size is the item count.
     */
    private List<datamodelAccounts> datamodels=null;


    public adapterAccounts(Context context,List<datamodelAccounts> datamodels){
        this.context=context;
        this.datamodels=datamodels;
    }


    @NonNull
    @Override
    public viewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bot_sht_cont_detail,parent,false);
        return new viewholder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull viewholder holder, int position) {

        // Only the IBAN is shown; id and state are carried but not displayed by this row.
        holder.iban_value.setText(datamodels.get(position).getIban());
    }

    @Override
    public int getItemCount() {
        return datamodels.size();
    }

    /**
     * Looks up the IBAN TextView once per inflated row, so binding a recycled row needs no new
     * findViewById.
     */
    static class viewholder extends RecyclerView.ViewHolder {

        TextView iban_value;

        viewholder(@NonNull View itemView) {
            super(itemView);

            iban_value=itemView.findViewById(R.id.iban_value);
        }
    }
}
