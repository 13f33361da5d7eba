package com.misato.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.misato.R;
import com.misato.model.TimeTableEntry;

import java.util.ArrayList;

/**
 * Classes of one day for the admin timetable. The dot button's popup reports the chosen entry's
 * number (1 Notice ... 8 Appreciation card) as the position.
 */
public class AdminTecherTimeTableAdapter extends RecyclerView.Adapter<AdminTecherTimeTableAdapter.ViewHolder> {

    public interface ItemClickListener {
        void onItemClick(View view, TimeTableEntry entry, int position);
    }

    private final ItemClickListener listener;
    private final ArrayList<TimeTableEntry> items = new ArrayList<>();

    public AdminTecherTimeTableAdapter(ItemClickListener listener) {
        this.listener = listener;
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    public void setItems(ArrayList<TimeTableEntry> entries) {
        items.clear();
        items.addAll(entries);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_admin_timetable, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        TimeTableEntry entry = items.get(position);
        holder.txtTime.setText(entry.getTimeRange());
        holder.txtSubject.setText(entry.getClassName() + " - " + entry.getSubjectName());
        holder.txtTeacher.setText(entry.getTeacherName());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView txtTime;
        final TextView txtSubject;
        final TextView txtTeacher;

        ViewHolder(View itemView) {
            super(itemView);
            txtTime = itemView.findViewById(R.id.txtTime);
            txtSubject = itemView.findViewById(R.id.txtSubject);
            txtTeacher = itemView.findViewById(R.id.txtTeacher);
            itemView.setOnClickListener(this);
            itemView.findViewById(R.id.img_category).setOnClickListener(this);
            itemView.findViewById(R.id.btn_homework).setOnClickListener(this);
            itemView.findViewById(R.id.btn_syllabus).setOnClickListener(this);
            itemView.findViewById(R.id.btn_dot).setOnClickListener(this);
        }

        @Override
        public void onClick(final View view) {
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            final TimeTableEntry entry = items.get(position);
            if (view.getId() == R.id.btn_dot) {
                RowMenu.show(view, R.menu.popup_admin_timetable, order -> listener.onItemClick(view, entry, order));
            } else {
                listener.onItemClick(view, entry, position);
            }
        }
    }
}
