/*
 * Lists NotificationItem rows with title, message and date, drawing title and message in bold
 * while the item is unread. clear empties the list before a fresh load. updateItem swaps in a
 * changed item so that a change in its read state is redrawn. No long-click listener is registered
 * here, so this adapter itself never passes true for isLongPressed. Every change rebinds the whole
 * list through notifyDataSetChanged.
 */
package com.misato.adapter;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.misato.R;
import com.misato.model.NotificationItem;

import java.util.ArrayList;

/**
 * Notifications, unread ones in bold. setItems appends a page; a tap reaches the listener with
 * isLongPressed false.
 */
public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(View view, NotificationItem item, int position, boolean isLongPressed);
    }

    private final OnItemClickListener listener;
    private final ArrayList<NotificationItem> items = new ArrayList<>();

    public NotificationAdapter(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * Existing rows stay, so calling clear first is what turns this into a replacement; list must
     * not be null, or addAll throws.
     */
    public void setItems(ArrayList<NotificationItem> list) {
        items.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Replaces the row with the same id.
     */
    public void updateItem(NotificationItem item) {
        // The loop keeps scanning after a hit, so every element with a matching id is replaced.
        // Example: ids 4, 7 and 9 and an update with id 7 replace only index 1. With no match
        // nothing changes, but all rows still rebind.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getId() == item.getId()) {
                items.set(i, item);
            }
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_notification, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        NotificationItem item = items.get(position);
        holder.txtTitle.setText(item.getTitle());
        holder.txtMessage.setText(item.getMessage());
        holder.txtDate.setText(item.getCreatedDate());
        // Both texts get a typeface on every bind because recycled holders keep the last style; a
        // null family with a style gives the default typeface in that weight.
        holder.txtTitle.setTypeface(null, item.isRead() ? Typeface.NORMAL : Typeface.BOLD);
        holder.txtMessage.setTypeface(null, item.isRead() ? Typeface.NORMAL : Typeface.BOLD);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView txtTitle;
        final TextView txtMessage;
        final TextView txtDate;

        ViewHolder(View itemView) {
            super(itemView);
            txtTitle = itemView.findViewById(R.id.txtTitle);
            txtMessage = itemView.findViewById(R.id.txtMessage);
            txtDate = itemView.findViewById(R.id.txtDate);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // NO_POSITION shows up while a row is leaving or the data awaits layout; skipping it
            // keeps items.get from using an invalid index.
            int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                listener.onItemClick(view, items.get(position), position, false);
            }
        }
    }
}
