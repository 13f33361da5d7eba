/*
 * Shows a day's TimetableEntry2 rows with start time, class and subject, and sends clicks from the
 * row's buttons to one EntryClickListener. The attendance, homework, notice, syllabus and menu
 * buttons report the clicked view and the adapter position. The dot icon opens popup_timetable
 * through RowMenu and reports the chosen item's order in place of the position. The row view
 * itself gets no click listener, so taps outside the buttons do nothing. clearItems, addItems and
 * refresh manage the list, and each rebinds every row.
 */
package com.misato.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.misato.R;
import com.misato.model.TimetableEntry2;

import java.util.ArrayList;

/**
 * A teacher's periods of one day. The dot button's popup reports the chosen entry's number
 * (1 Syllabus, 2 Notice, 3 Diary, 5 Warning card, 6 Performance, 7 Appreciation card) as the position.
 */
public class TimetableAdapter extends RecyclerView.Adapter<TimetableAdapter.ViewHolder> {

    public interface EntryClickListener {
        /**
         * position is an adapter index for the buttons but a menu order for img_dot, so listeners
         * should check view.getId() before indexing with it.
         */
        void onItemClick(View view, TimetableEntry2 entry, int position);
    }

    private final EntryClickListener listener;
    private final ArrayList<TimetableEntry2> items = new ArrayList<>();

    public TimetableAdapter(EntryClickListener listener) {
        this.listener = listener;
    }

    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    public void addItems(ArrayList<TimetableEntry2> entries) {
        items.addAll(entries);
        notifyDataSetChanged();
    }

    /**
     * Rebinds all rows without changing the list, for entries edited in place.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_timetable, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        TimetableEntry2 entry = items.get(position);
        holder.txtTime.setText(entry.getStartTime());
        holder.txtClass.setText(entry.getClassName());
        holder.txtSubject.setText(entry.getSubjectName());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView txtTime;
        final TextView txtClass;
        final TextView txtSubject;

        ViewHolder(View itemView) {
            super(itemView);
            txtTime = itemView.findViewById(R.id.txtTime);
            txtClass = itemView.findViewById(R.id.txtClass);
            txtSubject = itemView.findViewById(R.id.txtSubject);
            itemView.findViewById(R.id.btn_attendance).setOnClickListener(this);
            itemView.findViewById(R.id.btn_homework).setOnClickListener(this);
            itemView.findViewById(R.id.btn_notice).setOnClickListener(this);
            itemView.findViewById(R.id.btn_syllabus).setOnClickListener(this);
            // All six ids must exist in item_timetable; a null from findViewById would make
            // setOnClickListener throw while the holder is built.
            itemView.findViewById(R.id.img_dot).setOnClickListener(this);
            itemView.findViewById(R.id.img_menu).setOnClickListener(this);
        }

        @Override
        public void onClick(final View view) {
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            // The entry is captured before the popup opens, so the menu choice applies to this
            // entry even if the list changes meanwhile.
            final TimetableEntry2 entry = items.get(position);
            if (view.getId() == R.id.img_dot) {
                // Example: picking the entry with orderInCategory 5 calls onItemClick(dot view,
                // entry, 5), not the row's index.
                RowMenu.show(view, R.menu.popup_timetable, order -> listener.onItemClick(view, entry, order));
            } else {
                listener.onItemClick(view, entry, position);
            }
        }
    }
}
