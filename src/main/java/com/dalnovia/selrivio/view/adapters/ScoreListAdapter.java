package com.dalnovia.selrivio.view.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalnovia.selrivio.R;
import com.dalnovia.selrivio.dto.BluetoothGameScore;

import java.util.List;

/** The Bluetooth career list: row 0 is the column header, then one row per game (opponent, result). */
public class ScoreListAdapter extends BaseAdapter {
    private final Context context;
    private final List<BluetoothGameScore> scores;
    private final int columnWidth;

    public ScoreListAdapter(Context context, List<BluetoothGameScore> scores, int screenWidth) {
        this.context = context;
        this.scores = scores;
        this.columnWidth = screenWidth / 2;
    }

    @Override
    public int getCount() {
        return scores.size();
    }

    @Override
    public Object getItem(int position) {
        return scores.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_score, parent, false);
        TextView opponent = row.findViewById(R.id.score_opponent);
        TextView result = row.findViewById(R.id.score_result);
        opponent.setWidth(columnWidth);
        result.setWidth(columnWidth);
        if (position == 0) {
            opponent.setText(R.string.career_opponent);
            result.setText(R.string.career_result);
        } else {
            BluetoothGameScore score = scores.get(position);
            opponent.setText(score.getOpponentName());
            result.setText(score.getResultString());
        }
        return row;
    }
}
