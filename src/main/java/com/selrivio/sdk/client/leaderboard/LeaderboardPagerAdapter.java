/*
 * Supplies a ViewPager2 with one leaderboard fragment per entry in the tab list. Each fragment
 * gets its game variant, its tab's type id and whether it is the first tab through its arguments.
 * Each created fragment is remembered by position so getFragment can hand it back later. The
 * activity is asked to lazy-load leaders for each fragment as it is created.
 */
package com.selrivio.sdk.client.leaderboard;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.selrivio.sdk.entity.LeaderboardType;

import java.util.List;
import java.util.WeakHashMap;

public class LeaderboardPagerAdapter extends FragmentStateAdapter {

    public static final String EXTRA_LEADERBOARD_TYPE = "leaderboard_type";
    public static final String EXTRA_GAME_VARIANT = "game_variant";
    public static final String EXTRA_IS_DEFAULT_LEADERBOARD = "is_default_leaderboard";
    private LeaderboardActivity activity;
    private int gameVariant;
    private List<LeaderboardType> leaderboardTabs;
    /**
     * Keys are held weakly, so getFragment returns null for a position whose fragment was never
     * created or whose entry has been dropped.
     */
    private WeakHashMap<Integer, LeaderboardFragment> fragmentMap = new WeakHashMap<>();

    public LeaderboardPagerAdapter(LeaderboardActivity activity, int gameVariant, List<LeaderboardType> leaderboardTabs) {
        super(activity);
        this.gameVariant = gameVariant;
        this.activity = activity;
        this.leaderboardTabs = leaderboardTabs;
    }

    @Override
    public int getItemCount() {
        return leaderboardTabs.size();
    }

    @Override
    public Fragment createFragment(int position) {
        LeaderboardFragment fragment = LeaderboardFragment.newInstance();
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_GAME_VARIANT, gameVariant);
        bundle.putInt(EXTRA_LEADERBOARD_TYPE, leaderboardTabs.get(position).id());
        // Only the tab at position 0 is flagged as the default leaderboard.
        bundle.putBoolean(EXTRA_IS_DEFAULT_LEADERBOARD, position == 0);
        fragment.setArguments(bundle);
        // Recorded before lazyLoadLeaders runs, so getFragment can already return this fragment
        // while the activity loads its data.
        fragmentMap.put(position, fragment);

        if (activity != null) {
            activity.lazyLoadLeaders(fragment, position);
        }
        return fragment;
    }

    public LeaderboardFragment getFragment(int position) {
        return fragmentMap.get(position);
    }
}
