/*
 * Shows the files of a submitted work as a grid of thumbnails and hands each tap back to the
 * screen that owns the grid. Callers replace the list with clear() followed by addAll().
 * onBindViewHolder picks a tile for each item by its file type: a fixed icon for pdf or m4a files,
 * and for any other type an image loaded with Glide from the server. Each ViewHolder passes its
 * item and current position to the OnItemClickListener given to the constructor.
 */
package com.misato.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.misato.R;
import com.misato.model.WorkSubmitImage;
import com.misato.utils.PrefUtils;

import java.util.ArrayList;

/**
 * Tiles of a submitted work: a pdf or audio icon, or the image itself from
 * WorkSubmitImages/SchoolCode/.
 */
public class WorkImagesAdapter extends RecyclerView.Adapter<WorkImagesAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(View view, WorkSubmitImage item, int position);
    }

    private final Context context;
    private final OnItemClickListener listener;
    /**
     * The adapter owns this list. Both clear() and addAll() redraw the whole grid with
     * notifyDataSetChanged().
     */
    private final ArrayList<WorkSubmitImage> items = new ArrayList<>();

    public WorkImagesAdapter(Context context, OnItemClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * New items are appended to the end, so callers who want to replace the list call clear()
     * first.
     */
    public void addAll(ArrayList<WorkSubmitImage> list) {
        items.addAll(list);
        notifyDataSetChanged();
    }

    public WorkSubmitImage getItem(int position) {
        return items.get(position);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_work_image, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        WorkSubmitImage item = items.get(position);
        // The match is a case-sensitive substring test, and pdf is tested first. A type that
        // contains both "pdf" and "m4a" therefore gets the pdf icon.
        if (item.getFileType().contains("pdf")) {
            // Clearing first cancels any Glide load still pending for a recycled holder, so that
            // load can't later replace the icon.
            Glide.with(context).clear(holder.imgThumb);
            holder.imgThumb.setImageResource(R.drawable.ic_pdf);
        } else if (item.getFileType().contains("m4a")) {
            Glide.with(context).clear(holder.imgThumb);
            holder.imgThumb.setImageResource(R.drawable.ic_speaker);
        } else {
            // The URL is built by plain string joins, so the base URL must end in "/". For
            // example, school code S1 and file a.jpg give base + "WorkSubmitImages/S1/a.jpg".
            Glide.with(context).load(PrefUtils.getBaseUrl(context) + "WorkSubmitImages/"
                    + PrefUtils.getSchoolCode(context) + "/" + item.getFileName()).into(holder.imgThumb);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageView imgThumb;

        ViewHolder(View itemView) {
            super(itemView);
            imgThumb = itemView.findViewById(R.id.imgThumb);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The position is read at tap time because rows may have moved since binding.
            // NO_POSITION is returned while a row is being removed, so such taps are ignored.
            int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                listener.onItemClick(view, items.get(position), position);
            }
        }
    }
}
