package com.selrivio.sdk.utils;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selrivio.sdk.R;
import com.selrivio.sdk.entity.EmojiChat;
import com.selrivio.sdk.entity.SDKTheme;

import java.util.List;

/**
 * The grid of quick text chats in the chat popup.
 */
public class TextChatsAdapter extends RecyclerView.Adapter<TextChatsAdapter.ViewHolder> {

    public interface OnRecyclerViewItemClickListener {
        void onItemClicked(EmojiChat emoji);
    }

    private final Activity activity;
    private final List<EmojiChat> chats;
    private final SDKTheme theme;
    private OnRecyclerViewItemClickListener listener;

    public TextChatsAdapter(Activity activity, List<EmojiChat> chats, SDKTheme theme) {
        this.activity = activity;
        this.chats = chats;
        this.theme = theme;
    }

    public void setOnRecyclerViewItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.chat_text_row, parent, false);
        ViewHolder holder = new ViewHolder(view);
        holder.tvChat.setTypeface(theme.getFontTypeface());
        holder.tvChat.setTextColor(activity.getResources().getColor(theme.getPopupPrimaryTextColor()));
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final EmojiChat chat = chats.get(position);
        holder.tvChat.setText(chat.chat());
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemClicked(chat);
            }
        });
    }

    @Override
    public int getItemCount() {
        return chats.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tvChat;

        ViewHolder(View view) {
            super(view);
            tvChat = view.findViewById(R.id.emoji_text);
        }
    }
}
