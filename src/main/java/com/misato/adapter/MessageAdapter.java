/*
 * Lists note comments as chat rows and picks one of two row layouts per item from the comment's
 * own view type. getItemViewType returns NoteComment.getViewType(). onCreateViewHolder maps 1 to
 * the own-message layout and any other value to the other-message layout, so 0 or 3 also render as
 * someone else's. The ViewHolder looks up an optional name text and an optional delete button.
 * Only rows whose layout contains the delete button report clicks to the listener, with the
 * comment and its adapter position.
 */
package com.misato.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.misato.R;
import com.misato.model.NoteComment;

import java.util.ArrayList;

/**
 * Note comments as chat rows: view type 1 (own, with a delete button) or 2 (someone else's).
 */
public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.ViewHolder> {

    public interface OnItemActionListener {
        /**
         * position is the adapter position at the moment of the click, so it indexes this list
         * only until the list next changes.
         */
        void onItemAction(View v, NoteComment noteComment, int position);
    }

    /**
     * Used to inflate every row instead of the parent's context.
     */
    private final Context context;
    private final OnItemActionListener listener;
    private final ArrayList<NoteComment> items = new ArrayList<>();

    public MessageAdapter(Context context, OnItemActionListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    public void addItems(ArrayList<NoteComment> comments) {
        items.addAll(comments);
        notifyDataSetChanged();
    }

    /**
     * Removes the first element equal to comment by NoteComment.equals; with no match the list
     * stays the same but all rows are still rebound.
     */
    public void removeItem(NoteComment comment) {
        items.remove(comment);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getViewType();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // A comment with view type 2 gets item_message_other. RecyclerView reuses holders only
        // within one view type, so a holder never switches between the two layouts.
        int layout = viewType == 1 ? R.layout.item_message_own : R.layout.item_message_other;
        return new ViewHolder(LayoutInflater.from(context).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        NoteComment comment = items.get(position);
        holder.txtComment.setText(comment.getComment());
        holder.txtDate.setText(comment.getCreatedDate());
        // txtName is null when the inflated layout has no txtName view, so the name is set only on
        // layouts that have one.
        if (holder.txtName != null) {
            holder.txtName.setText(comment.getCreatedByName());
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView txtName;
        final TextView txtComment;
        final TextView txtDate;

        ViewHolder(View itemView) {
            super(itemView);
            txtName = itemView.findViewById(R.id.txtName);
            txtComment = itemView.findViewById(R.id.txtComment);
            txtDate = itemView.findViewById(R.id.txtDate);
            // Layouts without a delete view get no click handler at all, so taps on those rows
            // never reach the listener.
            View delete = itemView.findViewById(R.id.delete);
            if (delete != null) {
                delete.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                listener.onItemAction(view, items.get(position), position);
            }
        }
    }
}
