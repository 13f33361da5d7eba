/*
 * Displays search results as Student rows with photo, name, a roll number line and contact number,
 * and routes several per-row views to one OnItemActionListener. The row itself, the homework,
 * attendance and notice buttons and the contact number each report the clicked view and the
 * adapter position, and the listener tells them apart by view id. The dot button opens
 * popup_search_student through RowMenu instead. clear and addAll manage the list, with addAll
 * appending, and each rebinds every row.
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
import com.misato.model.Student;
import com.misato.utils.AppUtils;

import java.util.ArrayList;

/**
 * Students found by a search. The dot button's popup reports the chosen entry's number
 * (1 Performance ... 6 Call) as the position.
 */
public class SearchStudentAdapter extends RecyclerView.Adapter<SearchStudentAdapter.ViewHolder> {

    public interface OnItemActionListener {
        /**
         * position is the adapter position for most views but the menu item's order for the dot
         * button, so the listener has to check view.getId() before using it as an index.
         */
        void onItemAction(View view, Student student, int position);
    }

    private final OnItemActionListener listener;
    private final ArrayList<Student> items = new ArrayList<>();

    public SearchStudentAdapter(OnItemActionListener listener) {
        this.listener = listener;
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    public void addAll(ArrayList<Student> students) {
        items.addAll(students);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_student, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Student student = items.get(position);
        Context context = holder.itemView.getContext();
        holder.txtName.setText(student.getName());
        // The roll number fills the adapter_roll_no format string; that resource decides how the
        // line reads.
        holder.txtClass.setText(context.getString(R.string.adapter_roll_no, student.getRollNo()));
        holder.txtContactNumber.setText(student.getContactNumber());
        // Glide cancels any earlier request on a recycled ImageView, and the placeholder shows
        // while the photo from AppUtils.getPhotoUrl loads.
        Glide.with(context).load(AppUtils.getPhotoUrl(context, student.getPhotoPath())).placeholder(R.drawable.person_image_empty).into(holder.imgStudent);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageView imgStudent;
        final TextView txtName;
        final TextView txtClass;
        final TextView txtContactNumber;

        ViewHolder(View itemView) {
            super(itemView);
            imgStudent = itemView.findViewById(R.id.imgStudent);
            txtName = itemView.findViewById(R.id.txtName);
            txtClass = itemView.findViewById(R.id.txtClass);
            // Every id here must exist in item_search_student; a missing button makes findViewById
            // return null, and its setOnClickListener call then throws while the holder is built.
            txtContactNumber = itemView.findViewById(R.id.txt_contactNumber);
            itemView.setOnClickListener(this);
            itemView.findViewById(R.id.btn_homework).setOnClickListener(this);
            itemView.findViewById(R.id.btn_attandance).setOnClickListener(this);
            itemView.findViewById(R.id.btn_notice).setOnClickListener(this);
            itemView.findViewById(R.id.btn_dot).setOnClickListener(this);
            txtContactNumber.setOnClickListener(this);
        }

        @Override
        public void onClick(final View view) {
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            // The student is captured before the popup opens, so the later menu choice acts on
            // this student even if the list changes while the menu is showing.
            final Student student = items.get(position);
            if (view.getId() == R.id.btn_dot) {
                // RowMenu passes item.getOrder(). Example: choosing the entry with orderInCategory
                // 3 calls onItemAction(dot view, student, 3), whatever row the student is in.
                RowMenu.show(view, R.menu.popup_search_student, order -> listener.onItemAction(view, student, order));
            } else {
                listener.onItemAction(view, student, position);
            }
        }
    }
}
