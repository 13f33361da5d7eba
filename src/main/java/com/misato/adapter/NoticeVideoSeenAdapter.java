/*
 * Shows SeenItem rows with photo, name, class and a seen date. addItems is the only way to change
 * the list; it appends and rebinds every row, and no click handling is set up. Each bind loads the
 * photo through Glide from the URL AppUtils.getPhotoUrl builds, with a placeholder drawable shown
 * while the image loads.
 */
package com.misato.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.misato.R;
import com.misato.model.SeenItem;
import com.misato.utils.AppUtils;

import java.util.ArrayList;

/**
 * Who saw a notice or video, or attended a schedule. Attendee rows show no seen date.
 */
public class NoticeVideoSeenAdapter extends RecyclerView.Adapter<NoticeVideoSeenAdapter.ViewHolder> {

    /**
     * Nothing here removes entries, so calling addItems twice with the same data lists every
     * person twice.
     */
    private final ArrayList<SeenItem> items = new ArrayList<>();

    public void addItems(ArrayList<SeenItem> list) {
        items.addAll(list);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_seen, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        SeenItem item = items.get(position);
        Context context = holder.itemView.getContext();
        holder.txtName.setText(item.getName());
        holder.txtClass.setText(item.getClassName());
        holder.txtDate.setText(item.getSeenDate());
        // Visibility is set in both directions because holders are recycled; setting only GONE
        // would leave a reused row hiding the date of a non-attendee.
        holder.txtDate.setVisibility(item.isAttendee() ? View.GONE : View.VISIBLE);
        // Glide's into() on a recycled ImageView cancels that view's earlier request, so fast
        // scrolling does not leave another row's photo in place.
        Glide.with(context).load(AppUtils.getPhotoUrl(context, item.getPhotoPath())).placeholder(R.drawable.person_image_empty).into(holder.imgUser);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView imgUser;
        final TextView txtName;
        final TextView txtClass;
        final TextView txtDate;

        ViewHolder(View itemView) {
            super(itemView);
            imgUser = itemView.findViewById(R.id.imgUser);
            txtName = itemView.findViewById(R.id.txtName);
            txtClass = itemView.findViewById(R.id.txtClass);
            txtDate = itemView.findViewById(R.id.txtDate);
        }
    }
}
