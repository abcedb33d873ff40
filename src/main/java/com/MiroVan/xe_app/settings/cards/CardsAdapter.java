package com.MiroVan.xe_app.settings.cards;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.MiroVan.xe_app.R;
import com.MiroVan.xe_app.eventbus.CardsAdapterDeleteCard;
import com.MiroVan.xe_app.eventbus.CardsAdapterEditCard;
import com.MiroVan.xe_app.settings.stock_invoke.CardsAdapterInvoke;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * The carousel of the user's cards in CardsFrag. A card is drawn and tapped as in the withdraw
 * picker (CardsAdapterInvoke: the bank's colours and logo, number, name and shaba; a tap posts
 * CardsFragBus); here it also shows its review state and its edit and delete buttons. Delete takes
 * the card out of the list at once and posts CardsAdapterDeleteCard.
 */
public class CardsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<datamodelCards> data;
    /**
     * CardsAdapterInvoke creates and draws the rows over the same list, so positions and removals
     * agree between the two adapters.
     */
    private final RecyclerView.Adapter<RecyclerView.ViewHolder> card;

    @SuppressWarnings("unchecked")
    public CardsAdapter(List<datamodelCards> data, Context context) {
        this.data = data;
        this.card = (RecyclerView.Adapter) new CardsAdapterInvoke(data, context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return card.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The card's own binding runs first, and the extras below are laid over it on every bind.
        card.onBindViewHolder(holder, position);
        final datamodelCards item = data.get(position);
        TextView state = holder.itemView.findViewById(R.id.card_state);
        state.setVisibility(View.VISIBLE);
        // Status 1 shows "approved", 0 shows "awaiting approval", and any other value shows
        // "rejected".
        state.setText(item.getStatus() == 1 ? "تأیید شده" : item.getStatus() == 0 ? "در انتظار تأیید" : "رد شده");

        View edit = holder.itemView.findViewById(R.id.btn_edit);
        edit.setVisibility(View.VISIBLE);
        // The listener captures item at bind time and sends that card's fields.
        edit.setOnClickListener(v -> EventBus.getDefault().post(new CardsAdapterEditCard(item.getCard_id(),
                item.getCard_number(), item.getCard_name(), item.getShaba_code(), item.getCard_bank())));

        View delete = holder.itemView.findViewById(R.id.btn_delete);
        delete.setVisibility(View.VISIBLE);
        delete.setOnClickListener(v -> {
            // The card is removed by identity, not by position. A second tap on a view that is
            // still bound to a removed card finds nothing and posts nothing.
            if (!data.remove(item)) return;
            // Every row again: the drawn rows keep the position they were bound at.
            notifyDataSetChanged();
            // The event is posted after the card has left the list, so subscribers already see the
            // list without it.
            EventBus.getDefault().post(new CardsAdapterDeleteCard(item.getCard_id(), item.getCard_number(),
                    item.getCard_name(), item.getShaba_code(), item.getCard_bank()));
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
