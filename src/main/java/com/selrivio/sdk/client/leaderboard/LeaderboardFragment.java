package com.selrivio.sdk.client.leaderboard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selrivio.sdk.R;
import com.selrivio.sdk.SelriVioSDK;
import com.selrivio.sdk.client.leaderboard.elo.EloLeaderBoardAdapter;
import com.selrivio.sdk.client.leaderboard.lifetime.LifeTimeLeaderBoardAdapter;
import com.selrivio.sdk.client.leaderboard.monthly.MonthlyLeaderBoardAdapter;
import com.selrivio.sdk.client.leaderboard.weekly.WeeklyLeaderBoardAdapter;
import com.selrivio.sdk.entity.Client;
import com.selrivio.sdk.entity.LeaderBoardRow;
import com.selrivio.sdk.entity.LeaderboardType;
import com.selrivio.sdk.entity.SDKTheme;

import java.util.List;

/**
 * One tab of the leaderboard screen: the pages of one board, loaded as the list scrolls.
 */
public class LeaderboardFragment extends Fragment {

    public interface LoadingCallback {
        void onLoad();

        void topLeadersData(List<LeaderBoardRow> list);
    }

    public static LeaderboardFragment newInstance() {
        return new LeaderboardFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.leader_board_fragment_view, container, false);
        final LeaderboardActivity activity = (LeaderboardActivity) requireActivity();
        Client client = SelriVioSDK.getInstance().getClient();
        SDKTheme theme = SelriVioSDK.getInstance().getClientCallback().sdkTheme();
        int gameVariant = requireArguments().getInt(LeaderboardActivity.EXTRA_GAME_VARIANT, client.defaultGameVariant());
        LeaderboardType type = LeaderboardType.valueOf(requireArguments().getInt(LeaderboardActivity.EXTRA_LEADERBOARD_TYPE));

        LoadingCallback callback = new LoadingCallback() {
            @Override
            public void onLoad() {
                view.findViewById(R.id.pb_loading).setVisibility(View.GONE);
            }

            @Override
            public void topLeadersData(List<LeaderBoardRow> list) {
                activity.topLeadersData(list);
            }
        };
        RecyclerView.Adapter<?> adapter;
        if (type == LeaderboardType.ELO_LEADERBOARD) {
            String id = client.showGlobalElo() ? client.globalEloLeaderboardId(gameVariant) : client.eloLeaderboardId(gameVariant);
            adapter = new EloLeaderBoardAdapter(activity, callback, id, theme, activity.getCache());
        } else if (type == LeaderboardType.WEEKLY_LEADERBOARD) {
            adapter = new WeeklyLeaderBoardAdapter(activity, callback, client.weeklyLeaderboardId(gameVariant), theme, activity.getCache());
        } else if (type == LeaderboardType.LIFETIME_LEADERBOARD) {
            adapter = new LifeTimeLeaderBoardAdapter(activity, callback, client.leaderboardId(gameVariant), theme, activity.getCache());
        } else {
            adapter = new MonthlyLeaderBoardAdapter(activity, callback, client.monthlyLeaderboardId(gameVariant), theme, activity.getCache());
        }
        RecyclerView rvLeaders = view.findViewById(R.id.rv_leaders);
        rvLeaders.setLayoutManager(new LinearLayoutManager(activity));
        rvLeaders.setAdapter(adapter);
        return view;
    }
}
