package com.misato.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.misato.R;
import com.misato.model.WarningCard;

import java.util.ArrayList;

/**
 * A student's warning ("W") and appreciation ("A") cards.
 */
public class PreviousWarningCardStudentAdapter extends RecyclerView.Adapter<PreviousWarningCardStudentAdapter.ViewHolder> {

    public interface ItemClickListener {
        void onItemClick(View view, WarningCard item);
    }

    private final ItemClickListener listener;
    private final ArrayList<WarningCard> items = new ArrayList<>();

    public PreviousWarningCardStudentAdapter(ItemClickListener listener) {
        this.listener = listener;
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    public void addAll(ArrayList<WarningCard> cards) {
        items.addAll(cards);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_warning_card_student, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        WarningCard card = items.get(position);
        holder.txtType.setText("A".equalsIgnoreCase(card.getCardType()) ? R.string.menu_appreciation_card : R.string.menu_warning_card);
        holder.txtReason.setText(card.getReason());
        holder.txtTeacher.setText(card.getTeacherName());
        holder.txtDate.setText(card.getIssuedDate());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView txtType;
        final TextView txtReason;
        final TextView txtTeacher;
        final TextView txtDate;

        ViewHolder(View itemView) {
            super(itemView);
            txtType = itemView.findViewById(R.id.txtType);
            txtReason = itemView.findViewById(R.id.txtReason);
            txtTeacher = itemView.findViewById(R.id.txtTeacher);
            txtDate = itemView.findViewById(R.id.txtDate);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                listener.onItemClick(view, items.get(position));
            }
        }
    }
}
