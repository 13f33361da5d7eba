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
 * Students of a class. The dot button's popup reports the chosen entry's number (1 Performance ...
 * 7 Outpass) as the position.
 */
public class AllStudentAdapterNew extends RecyclerView.Adapter<AllStudentAdapterNew.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(View view, Student student, int pos);
    }

    private final OnItemClickListener listener;
    private final ArrayList<Student> items = new ArrayList<>();

    public AllStudentAdapterNew(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    public void addItems(ArrayList<Student> students) {
        items.addAll(students);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_student, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Student student = items.get(position);
        Context context = holder.itemView.getContext();
        holder.txtName.setText(student.getName());
        holder.txtRollNo.setText(context.getString(R.string.adapter_roll_no, student.getRollNo()));
        Glide.with(context).load(AppUtils.getPhotoUrl(context, student.getPhotoPath())).placeholder(R.drawable.person_image_empty).into(holder.imgStudent);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageView imgStudent;
        final TextView txtName;
        final TextView txtRollNo;

        ViewHolder(View itemView) {
            super(itemView);
            imgStudent = itemView.findViewById(R.id.imgStudent);
            txtName = itemView.findViewById(R.id.txtName);
            txtRollNo = itemView.findViewById(R.id.txtRollNo);
            itemView.setOnClickListener(this);
            itemView.findViewById(R.id.btn_homework).setOnClickListener(this);
            itemView.findViewById(R.id.btn_attandance).setOnClickListener(this);
            itemView.findViewById(R.id.btn_notice).setOnClickListener(this);
            itemView.findViewById(R.id.btn_dot).setOnClickListener(this);
            itemView.findViewById(R.id.imgPhone).setOnClickListener(this);
        }

        @Override
        public void onClick(final View view) {
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            final Student student = items.get(position);
            if (view.getId() == R.id.btn_dot) {
                RowMenu.show(view, R.menu.popup_student, order -> listener.onItemClick(view, student, order));
            } else {
                listener.onItemClick(view, student, position);
            }
        }
    }
}
