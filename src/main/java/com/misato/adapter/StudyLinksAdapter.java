/*
 * Lists StudyLink rows with title and URL. Every click passes the clicked view, the link and its
 * adapter position to one listener, which tells the row, menu icon and copy icon apart by view id.
 * The list changes through clearItems, addItems (which appends) and removeItem, each followed by a
 * full rebind. Rows are inflated with the context given to the constructor.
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
import com.misato.model.StudyLink;

import java.util.ArrayList;

/**
 * Study links with title and URL; the menu and copy buttons and the row reach the listener.
 */
public class StudyLinksAdapter extends RecyclerView.Adapter<StudyLinksAdapter.ViewHolder> {

    public interface OnItemActionListener {
        void onItemClick(View view, StudyLink link, int position);
    }

    /**
     * Inflates rows in place of the parent's context.
     */
    private final Context context;
    private final OnItemActionListener listener;
    private final ArrayList<StudyLink> items = new ArrayList<>();

    public StudyLinksAdapter(Context context, OnItemActionListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    public void addItems(ArrayList<StudyLink> links) {
        items.addAll(links);
        notifyDataSetChanged();
    }

    /**
     * Removes the first link equal by StudyLink.equals; a link not in the list leaves it
     * unchanged, though every row is still rebound.
     */
    public void removeItem(StudyLink link) {
        items.remove(link);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_study_link, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        StudyLink link = items.get(position);
        holder.txtTitle.setText(link.getTitle());
        holder.txtUrl.setText(link.getUrl());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView txtTitle;
        final TextView txtUrl;

        ViewHolder(View itemView) {
            super(itemView);
            txtTitle = itemView.findViewById(R.id.txtTitle);
            txtUrl = itemView.findViewById(R.id.txtUrl);
            itemView.setOnClickListener(this);
            // imgMenu and imgCopy must exist in item_study_link, or findViewById returns null and
            // this call throws when the holder is created.
            itemView.findViewById(R.id.imgMenu).setOnClickListener(this);
            itemView.findViewById(R.id.imgCopy).setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // NO_POSITION appears while a row is leaving, for example right after removeItem;
            // skipping it keeps items.get in range.
            int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                listener.onItemClick(view, items.get(position), position);
            }
        }
    }
}
