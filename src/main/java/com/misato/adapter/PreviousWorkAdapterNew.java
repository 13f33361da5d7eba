/*
 * Shows PreviousWork entries, each with an icon for its work type, an icon for its approval
 * status, the title, the subject and a due date reformatted by DateUtils. Every branch of the bind
 * sets both icons, so a recycled row never keeps the icons of the item it showed before.
 * clearItems and addItems are the only mutators. Because addItems appends, a reload has to clear
 * first. A row tap passes the item and its adapter position to ItemClickListener.
 */
package com.misato.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.misato.R;
import com.misato.model.PreviousWork;
import com.misato.utils.DateUtils;

import java.util.ArrayList;

/**
 * Homework, tests and assignments with their type icon, approval icon and due date.
 */
public class PreviousWorkAdapterNew extends RecyclerView.Adapter<PreviousWorkAdapterNew.ViewHolder> {

    public interface ItemClickListener {
        void onItemClick(View view, PreviousWork pw, int position);
    }

    private final ItemClickListener listener;
    private final ArrayList<PreviousWork> items = new ArrayList<>();

    public PreviousWorkAdapterNew(ItemClickListener listener) {
        this.listener = listener;
    }

    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    public void addItems(ArrayList<PreviousWork> works) {
        items.addAll(works);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_previous_work, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        PreviousWork work = items.get(position);
        // The literal comes first, so a null work type falls through to the homework icon instead
        // of throwing. Example: "TEST" gives ic_test, while "Homework", "" and null all give
        // ic_homework.
        if ("Test".equalsIgnoreCase(work.getWorkType())) {
            holder.imgType.setImageResource(R.drawable.ic_test);
        } else if ("Assignment".equalsIgnoreCase(work.getWorkType())) {
            holder.imgType.setImageResource(R.drawable.ic_assignment);
        } else {
            holder.imgType.setImageResource(R.drawable.ic_homework);
        }
        // Status 1 maps to ic_approved and 2 to ic_not_approved; every other value, including 0 or
        // a negative number, shows ic_waiting.
        if (work.getApprovalStatus() == 1) {
            holder.imgStatus.setImageResource(R.drawable.ic_approved);
        } else if (work.getApprovalStatus() == 2) {
            holder.imgStatus.setImageResource(R.drawable.ic_not_approved);
        } else {
            holder.imgStatus.setImageResource(R.drawable.ic_waiting);
        }
        holder.txtTitle.setText(work.getTitle());
        holder.txtSubject.setText(work.getSubject());
        // The input pattern includes a time of day, unlike the notice list's date-only pattern;
        // the output keeps only the date part.
        holder.txtDate.setText(DateUtils.convertDate("MM/dd/yyyy HH:mm:ss", work.getDueDate(), "MMM dd, yyyy"));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageView imgType;
        final ImageView imgStatus;
        final TextView txtTitle;
        final TextView txtSubject;
        final TextView txtDate;

        ViewHolder(View itemView) {
            super(itemView);
            imgType = itemView.findViewById(R.id.imgType);
            imgStatus = itemView.findViewById(R.id.imgStatus);
            txtTitle = itemView.findViewById(R.id.txtTitle);
            txtSubject = itemView.findViewById(R.id.txtSubject);
            txtDate = itemView.findViewById(R.id.txtDate);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Skips NO_POSITION, which occurs while the row is being removed or a change awaits
            // layout.
            int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                listener.onItemClick(view, items.get(position), position);
            }
        }
    }
}
