package com.dalnovia.selrivio.view.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalnovia.selrivio.R;
import com.dalnovia.selrivio.dto.UserLevelScore;
import com.dalnovia.selrivio.view.activities.LevelSelectionActivity;

import java.util.List;

/** The level grid: each cell shows the level number, its stars, or a lock; an open level starts on tap. */
public class LevelAdapter extends RecyclerView.Adapter<LevelAdapter.Holder> {
    private final LevelSelectionActivity activity;
    private List<UserLevelScore> items;
    private int difficulty;

    public LevelAdapter(LevelSelectionActivity activity, List<UserLevelScore> items, int difficulty) {
        this.activity = activity;
        this.items = items;
        this.difficulty = difficulty;
    }

    public void updateItems(List<UserLevelScore> items, int difficulty) {
        this.items = items;
        this.difficulty = difficulty;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_level, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        UserLevelScore score = items.get(position);
        boolean unlocked = score.isUnlocked(difficulty);
        int rating = score.getRating(difficulty);
        holder.number.setText(String.valueOf(score.getLevelId() + 1));
        holder.lock.setVisibility(unlocked ? View.GONE : View.VISIBLE);
        holder.stars.setVisibility(unlocked ? View.VISIBLE : View.INVISIBLE);
        ImageView[] stars = {holder.starOne, holder.starTwo, holder.starThree};
        for (int i = 0; i < stars.length; i++) {
            stars[i].setImageResource(i < rating ? R.drawable.star_filled : R.drawable.star_empty);
        }
        holder.itemView.setOnClickListener(unlocked ? v -> activity.onLevelClick(difficulty, score) : null);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView number;
        final ImageView lock;
        final View stars;
        final ImageView starOne;
        final ImageView starTwo;
        final ImageView starThree;

        Holder(View view) {
            super(view);
            number = view.findViewById(R.id.level_number);
            lock = view.findViewById(R.id.level_lock);
            stars = view.findViewById(R.id.level_stars);
            starOne = view.findViewById(R.id.level_star_one);
            starTwo = view.findViewById(R.id.level_star_two);
            starThree = view.findViewById(R.id.level_star_three);
        }
    }
}
