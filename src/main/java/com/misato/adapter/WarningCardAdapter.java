/*
 * Base adapter for card lists. It owns the WarningCard list, inflates the row layout its subclass
 * names, sets the card type and issued date, then calls bind for the remaining texts. Subclasses
 * supply only a layout id and a bind method, and their layouts need txtType and txtDate besides
 * their own views. A row tap reports the card to ItemClickListener without a position. clear and
 * addAll manage the list, each rebinding every row.
 */
package com.misato.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.misato.R;
import com.misato.model.WarningCard;

import java.util.ArrayList;

/**
 * Warning ("W") and appreciation ("A") cards, each row with its card type and date. The student
 * and teacher lists differ only in their row layout and the other texts it shows.
 */
public abstract class WarningCardAdapter extends RecyclerView.Adapter<WarningCardAdapter.ViewHolder> {

    public interface ItemClickListener {
        void onItemClick(View view, WarningCard item);
    }

    private final int layoutId;
    private final ItemClickListener listener;
    private final ArrayList<WarningCard> items = new ArrayList<>();

    /**
     * Package-private, so only classes in this package construct it; layoutId is inflated for
     * every row.
     */
    WarningCardAdapter(int layoutId, ItemClickListener listener) {
        this.layoutId = layoutId;
        this.listener = listener;
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    public void addAll(ArrayList<WarningCard> cards) {
        items.addAll(cards);
        notifyDataSetChanged();
    }

    /**
     * Sets the row's texts other than the card type and date.
     */
    abstract void bind(View row, WarningCard card);

    /**
     * Looks the view up on every call instead of caching it in the holder; a missing id or a view
     * that is not a TextView throws here.
     */
    static void setText(View row, int id, String text) {
        ((TextView) row.findViewById(id)).setText(text);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Only "A", in any case, picks the appreciation label; "W", null or any other value shows
        // the warning label, and setText with an int treats it as a string resource id.
        WarningCard card = items.get(position);
        ((TextView) holder.itemView.findViewById(R.id.txtType)).setText(
                "A".equalsIgnoreCase(card.getCardType()) ? R.string.menu_appreciation_card : R.string.menu_warning_card);
        setText(holder.itemView, R.id.txtDate, card.getIssuedDate());
        // Runs after the shared type and date are set, on the same row view.
        bind(holder.itemView, card);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Skips NO_POSITION, which occurs while a row is being removed or a data change awaits
            // layout.
            int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                listener.onItemClick(view, items.get(position));
            }
        }
    }
}
