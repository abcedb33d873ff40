/*
 * Binds a list of saved bank cards to RecyclerView rows. Each row shows the bank logo fetched by
 * bank key, the card number grouped in fours, the holder name and the Shaba code. The bank key
 * also picks a background and text colour from a fixed table, and any unknown key gets the blue
 * default. Tapping a row posts a CardsFragBus event on the default EventBus with the card fields
 * and the chosen colours, so the receiver can redraw the card without another lookup. The list
 * passed in is held by reference and read on every bind and click.
 */
package com.MiroVan.xe_app.settings.stock_invoke;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.MiroVan.xe_app.R;
import com.MiroVan.xe_app.eventbus.CardsFragBus;
import com.MiroVan.xe_app.settings.cards.datamodelCards;
import com.bumptech.glide.Glide;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class CardsAdapterInvoke extends RecyclerView.Adapter<CardsAdapterInvoke.ViewHolder> {
    private Context context;
    /**
     * Backing list: its size is the row count, and each row reads from it by adapter position.
     */
    private List<datamodelCards> data;

    public CardsAdapterInvoke(List<datamodelCards> data, Context context) {
        this.data = data;
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with attachToRoot false because RecyclerView attaches the row itself, while
        // passing parent still lets the XML layout params apply.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mycards_invoke, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        String bg_color;
        String txt_color;

        // The logo is fetched by the raw bank key with .png appended, the same key the colour
        // switch below uses.
        Glide.with(holder.itemView.getContext())
                .load("https://service.example/app/api/v3/assets/carts/" + data.get(position).getCard_bank() + ".png")
                .into(holder.logo_img);
        // The card number is cut down to its first 16 digits, dropping spaces or dashes, and then
        // regrouped, so "6037-9912-3456-7890" becomes "6037 9912 3456 7890".
        holder.card_num.setText(buildCorrectString(getDigitArray(data.get(position).getCard_number(), 16), DIVIDER_POSITION, DIVIDER));
        holder.user_name.setText(data.get(position).getCard_name());
        holder.shaba_num.setText(data.get(position).getShaba_code());

        // A switch on a String calls equals on the bank key, so a null key throws
        // NullPointerException here, while an unknown key falls through to the default colours.
        switch (data.get(position).getCard_bank()) {
            case "refah":
                bg_color = "#004773";
                txt_color = "#ffffff";
                break;
            case "tejarat":
                bg_color = "#4DB1AE";
                txt_color = "#ffffff";
                break;
            case "keshavarzi":
                bg_color = "#d2ca7c";
                txt_color = "#ffffff";
                break;
            case "shahr":
                bg_color = "#B22E30";
                txt_color = "#ffffff";
                break;
            case "dey":
                bg_color = "#008890";
                txt_color = "#ffffff";
                break;
            case "maskan":
                bg_color = "#BE863D";
                txt_color = "#ffffff";
                break;
            case "karafarin":
                bg_color = "#F8F8F8";
                txt_color = "#ffffff";
                break;
            case "sepah":
                bg_color = "#e9a230";
                txt_color = "#ffffff";
                break;
            case "mellat":
                bg_color = "#E7B5B5";
                txt_color = "#000000";
                break;
            case "parsian":
                bg_color = "#6D0002";
                txt_color = "#ffffff";
                break;
            case "ansar":
                bg_color = "#AFADAE";
                txt_color = "#ffffff";
                break;
            case "post":
                bg_color = "#00843E";
                txt_color = "#ffffff";
                break;
            case "saman":
                bg_color = "#3ebde4";
                txt_color = "#ffffff";
                break;
            case "eghtesad":
                bg_color = "#C466A7";
                txt_color = "#ffffff";
                break;
            case "melli":
                bg_color = "#0071bd";
                txt_color = "#ffffff";
                break;
            case "sanat_madan":
                bg_color = "#A98B55";
                txt_color = "#ffffff";
                break;
            case "tat":
                bg_color = "#7B8AB6";
                txt_color = "#ffffff";
                break;
            case "sina":
                bg_color = "#C89609";
                txt_color = "#ffffff";
                break;
            case "pasargad":
                bg_color = "#000605";
                txt_color = "#ffffff";
                break;
            case "saderat":
                bg_color = "#025c9a";
                txt_color = "#ffffff";
                break;
            case "mehreghtesad":
                bg_color = "#F8F8F8";
                txt_color = "#ffffff";
                break;
            case "toseeh":
                bg_color = "#2DDADC";
                txt_color = "#ffffff";
                break;
            case "sarmayeh":
                bg_color = "#4B3384";
                txt_color = "#ffffff";
                break;
            default:
                bg_color = "#0071bd";
                txt_color = "#ffffff";
                break;
        }

        // Only the top strip, the name and the number are recoloured; the Shaba text keeps its
        // layout colour.
        holder.rl_top.setBackgroundColor(Color.parseColor(bg_color));
        holder.user_name.setTextColor(Color.parseColor(txt_color));
        holder.card_num.setTextColor(Color.parseColor(txt_color));

        // The listener captures the position given at bind time. The colour locals are assigned
        // once on every path, which makes them effectively final, so the anonymous class can read
        // them.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new CardsFragBus(data.get(position).getCard_number(), data.get(position).getCard_name(), data.get(position).getCard_family(), data.get(position).getCard_bank(), data.get(position).getShaba_code(), bg_color, txt_color));
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Looks up the row's child views once per inflated row, so binding does not repeat
     * findViewById.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        CardView card_view;
        ImageView logo_img;
        RelativeLayout rl_top;
        TextView card_num, user_name, shaba_num;

        ViewHolder(View itemView) {
            super(itemView);

            rl_top = itemView.findViewById(R.id.rl_top);
            logo_img = itemView.findViewById(R.id.logo_img);
            user_name = itemView.findViewById(R.id.user_name);
            card_num = itemView.findViewById(R.id.card_num);
            card_view = itemView.findViewById(R.id.card_view);
            shaba_num = itemView.findViewById(R.id.shaba_num);
        }
    }

    /**
     * DIVIDER and DIVIDER_POSITION are the separator and group size that onBindViewHolder passes
     * into buildCorrectString.
     */
    private static final char DIVIDER = ' ';
    private static final int DIVIDER_POSITION = 4;
    private static final int DIVIDER_MODULO = DIVIDER_POSITION + 1;

    /**
     * Copies the digits of s in order into a fixed array of the given size, skipping other
     * characters and stopping once it is full. Unused slots stay at char value 0, which
     * buildCorrectString treats as empty; for example "12-34" with size 16 fills slots 0 to 3 and
     * leaves 4 to 15 at zero.
     */
    private char[] getDigitArray(final String s, final int size) {
        final char[] res = new char[size];
        for (int i = 0, j = 0, len = s.length(); i < len && j < size; i++) {
            final char c = s.charAt(i);
            if (Character.isDigit(c)) {
                res[j++] = c;
            }
        }
        return res;
    }

    /**
     * Appends each non-zero slot, then a divider after any index whose 1-based position is a
     * multiple of dividerPosition, but never after the last slot. With 16 slots and 4, spaces
     * follow indexes 3, 7 and 11. The i > 0 check blocks a divider after the first slot when
     * dividerPosition is 1.
     */
    private String buildCorrectString(char[] digits, int dividerPosition, char divider) {
        final StringBuilder formatted = new StringBuilder();

        for (int i = 0; i < digits.length; i++) {
            if (digits[i] != 0) {
                formatted.append(digits[i]);
                if ((i > 0) && (i < (digits.length - 1)) && (((i + 1) % dividerPosition) == 0)) {
                    formatted.append(divider);
                }
            }
        }

        return formatted.toString();
    }
}
