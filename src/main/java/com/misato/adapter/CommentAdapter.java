package com.misato.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.misato.R;
import com.misato.model.Comment;
import com.misato.utils.AppUtils;

import java.util.ArrayList;

/**
 * Comments with their replies. The replies come from each comment's raw "Reply" JSON array and are
 * shown as rows of item_comment_reply inside the comment.
 */
public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.ViewHolder> {

    public interface CommentActionListener {
        void onDeleteComment(View view, Comment comment, int position);

        void onSubCommentAction(View view, Comment comment, int position, View view1, String photoPath, String name, JsonObject subObj);
    }

    private final Context context;
    private final CommentActionListener listener;
    private final ArrayList<Comment> items = new ArrayList<>();

    public CommentAdapter(Context context, CommentActionListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    public void setComments(ArrayList<Comment> comments) {
        items.clear();
        items.addAll(comments);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_comment, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        final Comment comment = items.get(position);
        holder.txtName.setText(comment.getUser().getName());
        holder.txtComment.setText(comment.getText());
        holder.txtDate.setText(comment.getDate());
        Glide.with(context).load(comment.getUser().getPhotoPath(context)).placeholder(R.drawable.person_image_empty).into(holder.imgUser);

        holder.layoutReplies.removeAllViews();
        if (TextUtils.isEmpty(comment.getReply())) {
            return;
        }
        JsonArray replies = JsonParser.parseString(comment.getReply()).getAsJsonArray();
        for (int i = 0; i < replies.size(); i++) {
            final JsonObject subObj = replies.get(i).getAsJsonObject();
            final View row = LayoutInflater.from(context).inflate(R.layout.item_comment_reply, holder.layoutReplies, false);
            String name = "";
            String photo = "";
            if (!subObj.get("SubUserDetails").isJsonNull()) {
                JsonObject user = subObj.get("SubUserDetails").getAsJsonObject();
                name = !user.get("Name").isJsonNull() ? user.get("Name").getAsString() : "";
                photo = !user.get("PhotoPath").isJsonNull() ? user.get("PhotoPath").getAsString() : "";
            }
            final String replyName = name;
            final String replyPhoto = AppUtils.getPhotoUrl(context, photo);
            ((TextView) row.findViewById(R.id.txtName)).setText(replyName);
            ((TextView) row.findViewById(R.id.txtComment)).setText(subObj.get("SubCommentText").getAsString());
            Glide.with(context).load(replyPhoto).placeholder(R.drawable.person_image_empty).into((ImageView) row.findViewById(R.id.imgUser));
            View.OnClickListener replyClick = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onSubCommentAction(view, comment, position, row, replyPhoto, replyName, subObj);
                }
            };
            row.findViewById(R.id.textEditCommentRep).setOnClickListener(replyClick);
            row.findViewById(R.id.textDeleteCommentRep).setOnClickListener(replyClick);
            holder.layoutReplies.addView(row);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageView imgUser;
        final TextView txtName;
        final TextView txtComment;
        final TextView txtDate;
        final LinearLayout layoutReplies;

        ViewHolder(View itemView) {
            super(itemView);
            imgUser = itemView.findViewById(R.id.imgUser);
            txtName = itemView.findViewById(R.id.txtName);
            txtComment = itemView.findViewById(R.id.txtComment);
            txtDate = itemView.findViewById(R.id.txtDate);
            layoutReplies = itemView.findViewById(R.id.layoutReplies);
            itemView.findViewById(R.id.textDeleteComment).setOnClickListener(this);
            itemView.findViewById(R.id.textUpdateComment).setOnClickListener(this);
            itemView.findViewById(R.id.textReplyComment).setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            Comment comment = items.get(position);
            if (view.getId() == R.id.textDeleteComment) {
                listener.onDeleteComment(view, comment, position);
            } else {
                listener.onSubCommentAction(view, comment, position, itemView,
                        comment.getUser().getPhotoPath(context), comment.getUser().getName(), null);
            }
        }
    }
}
