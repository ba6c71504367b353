package com.selrivio.sdk.utils;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selrivio.sdk.R;
import com.selrivio.sdk.entity.EmojiChat;

import java.util.List;

/**
 * The grid of emojis in the chat popup.
 */
public class EmojiChatsAdapter extends RecyclerView.Adapter<EmojiChatsAdapter.ViewHolder> {

    public interface RecyclerViewClickListener {
        void onItemClick(EmojiChat emoji);
    }

    private final Activity activity;
    private final List<EmojiChat> emojis;
    private RecyclerViewClickListener listener;

    public EmojiChatsAdapter(Activity activity, List<EmojiChat> emojis) {
        this.activity = activity;
        this.emojis = emojis;
    }

    public void setOnRecyclerViewItemClickListener(RecyclerViewClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.chat_emoji_row, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final EmojiChat emoji = emojis.get(position);
        holder.ivEmoji.setImageResource(emoji.drawable());
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemClick(emoji);
            }
        });
    }

    @Override
    public int getItemCount() {
        return emojis.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView ivEmoji;

        ViewHolder(View view) {
            super(view);
            ivEmoji = view.findViewById(R.id.emoji_image);
        }
    }
}
