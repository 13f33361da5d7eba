package com.misato.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.misato.R;
import com.misato.model.DayItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Horizontal strip of week days. The day whose date equals its selected date is highlighted.
 */
public class AdapterHorizontalList extends RecyclerView.Adapter<AdapterHorizontalList.ViewHolder> {

    public interface DayClickListener {
        void onDayClick(View view, DayItem item, int position);
    }

    private final Context context;
    private final RecyclerView recyclerView;
    private final DayClickListener listener;
    private final ArrayList<DayItem> items = new ArrayList<>();

    public AdapterHorizontalList(Context context, RecyclerView recyclerView, DayClickListener listener) {
        this.context = context;
        this.recyclerView = recyclerView;
        this.listener = listener;
    }

    /**
     * Replaces the days and scrolls the strip to the selected one.
     */
    public void setItems(List<DayItem> days) {
        items.clear();
        items.addAll(days);
        notifyDataSetChanged();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).date.equals(items.get(i).selectedDate)) {
                recyclerView.scrollToPosition(i);
            }
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_day, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        DayItem item = items.get(position);
        holder.txtDay.setText(item.dayName);
        holder.txtDate.setText(item.date);
        if (item.date.equals(item.selectedDate)) {
            holder.txtDate.setTextColor(ContextCompat.getColor(context, android.R.color.white));
            holder.txtDate.setBackgroundColor(ContextCompat.getColor(context, R.color.theme_primary));
        } else {
            holder.txtDate.setTextColor(ContextCompat.getColor(context, R.color.theme_primary));
            holder.txtDate.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent));
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView txtDay;
        final TextView txtDate;

        ViewHolder(View itemView) {
            super(itemView);
            txtDay = itemView.findViewById(R.id.txtDay);
            txtDate = itemView.findViewById(R.id.txtDate);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                listener.onDayClick(view, items.get(position), position);
            }
        }
    }
}
