/*
 * Shows FreeTeacher rows, each with the teacher's name and subject, in a RecyclerView and passes a
 * tapped row's item to an OnTeacherClickListener. The adapter owns its own ArrayList. setTeachers
 * replaces its contents, clear empties it, and refresh only redraws, for callers that changed the
 * held FreeTeacher objects in place. Every change ends in notifyDataSetChanged, so all visible
 * rows are rebound rather than animated one by one.
 */
package com.misato.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.misato.R;
import com.misato.model.FreeTeacher;

import java.util.ArrayList;

/**
 * Teachers free on the chosen day, with their subject.
 */
public class FreeTeacherAdapter extends RecyclerView.Adapter<FreeTeacherAdapter.ViewHolder> {

    /**
     * Receives the tapped row view and the FreeTeacher bound to it; no position is passed, so the
     * caller works from the item alone.
     */
    public interface OnTeacherClickListener {
        void onItemClick(View view, FreeTeacher item);
    }

    private final OnTeacherClickListener listener;
    /**
     * The adapter's own list: setTeachers copies the caller's elements into it, so later adds or
     * removes on the caller's list do not show until another call.
     */
    private final ArrayList<FreeTeacher> items = new ArrayList<>();

    public FreeTeacherAdapter(OnTeacherClickListener listener) {
        this.listener = listener;
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    /**
     * Clearing first makes repeated calls replace rather than append; teachers must not be null,
     * since ArrayList.addAll throws on a null collection.
     */
    public void setTeachers(ArrayList<FreeTeacher> teachers) {
        items.clear();
        items.addAll(teachers);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_free_teacher, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        FreeTeacher teacher = items.get(position);
        holder.txtName.setText(teacher.getTeacherName());
        holder.txtSubject.setText(teacher.getSubjectName());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView txtName;
        final TextView txtSubject;

        ViewHolder(View itemView) {
            super(itemView);
            txtName = itemView.findViewById(R.id.txtName);
            txtSubject = itemView.findViewById(R.id.txtSubject);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition is NO_POSITION while the row is being removed or a data change
            // awaits layout; the check keeps items.get from reading a stale or out-of-range index.
            int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                listener.onItemClick(view, items.get(position));
            }
        }
    }
}
