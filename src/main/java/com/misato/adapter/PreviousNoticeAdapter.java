/*
 * Binds NoticeItem rows showing title, a reformatted date and the description, and reports a row
 * tap with the item and its adapter position. The list belongs to the adapter: clearItems empties
 * it before a new load. refresh rebinds the rows for items that were changed in place. DateUtils
 * reformats the date on every bind, turning a month/day/year string into one with an abbreviated
 * month name.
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
import com.misato.model.NoticeItem;
import com.misato.utils.DateUtils;

import java.util.ArrayList;

/**
 * Notices with title, date and the start of the description. addItems appends a page.
 */
public class PreviousNoticeAdapter extends RecyclerView.Adapter<PreviousNoticeAdapter.ViewHolder> {

    public interface ItemClickListener {
        void onItemClick(View view, NoticeItem noticeItem, int position);
    }

    /**
     * Adds nothing to ItemClickListener, so the constructor accepts either kind of listener.
     */
    public interface OnItemClickListener extends ItemClickListener {
    }

    /**
     * Used to inflate rows instead of the parent's context.
     */
    private final Context context;
    private final ItemClickListener listener;
    private final ArrayList<NoticeItem> items = new ArrayList<>();

    public PreviousNoticeAdapter(Context context, ItemClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void addItems(ArrayList<NoticeItem> list) {
        items.addAll(list);
        notifyDataSetChanged();
    }

    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * Rebinds every row without changing the list, for NoticeItem objects edited in place.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_notice, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        NoticeItem item = items.get(position);
        holder.txtTitle.setText(item.getTitle());
        // item.getDate() must match MM/dd/yyyy for the conversion; what is shown for a string that
        // does not match is decided inside DateUtils.
        holder.txtDate.setText(DateUtils.convertDate("MM/dd/yyyy", item.getDate(), "MMM dd, yyyy"));
        holder.txtDescription.setText(item.getDescription());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView txtTitle;
        final TextView txtDate;
        final TextView txtDescription;

        ViewHolder(View itemView) {
            super(itemView);
            txtTitle = itemView.findViewById(R.id.txtTitle);
            txtDate = itemView.findViewById(R.id.txtDate);
            txtDescription = itemView.findViewById(R.id.txtDescription);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Guards against NO_POSITION during removal or before layout, so items.get never gets
            // an invalid index.
            int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                listener.onItemClick(view, items.get(position), position);
            }
        }
    }
}
