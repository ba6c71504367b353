package com.selrivio.sdk.entity;

import android.content.Context;
import android.content.pm.ActivityInfo;

import com.selrivio.sdk.R;
import com.selrivio.sdk.SelriVioSDK;
import com.selrivio.sdk.notification.SDKNotificationChannel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The games the SDK serves, with what each one sets: its game variants, leaderboards and texts.
 */
public enum Client {
    ALIGN_IT_2("alignit2", new int[]{1, 2}, 2, true, R.string.selrivio_online_text),
    DOMINOES("dominoes", new int[]{1}, 1, false, R.string.dominoes_online_text),
    CHECKERS("checkers", new int[]{1}, 1, false, R.string.checkers_online_text);

    private static final long INITIAL_ELO = 1200;
    private static final int MIN_SUPPORTED_SDK_VERSION = 72;

    private final String key;
    private final int[] gameVariants;
    private final int defaultGameVariant;
    private final boolean eloEnabled;
    private final int onlineTextRes;

    Client(String key, int[] gameVariants, int defaultGameVariant, boolean eloEnabled, int onlineTextRes) {
        this.key = key;
        this.gameVariants = gameVariants;
        this.defaultGameVariant = defaultGameVariant;
        this.eloEnabled = eloEnabled;
        this.onlineTextRes = onlineTextRes;
    }

    private static Context context() {
        return SelriVioSDK.getInstance().getAppContext();
    }

    public int defaultGameVariant() {
        return defaultGameVariant;
    }

    public long initialElo() {
        return INITIAL_ELO;
    }

    public boolean isEloEnabled() {
        return eloEnabled;
    }

    public boolean showGlobalElo() {
        return false;
    }

    public String leaderboardId(int gameVariant) {
        return key + "_lifetime_" + gameVariant;
    }

    public String weeklyLeaderboardId(int gameVariant) {
        return key + "_weekly_" + gameVariant;
    }

    public String monthlyLeaderboardId(int gameVariant) {
        return key + "_monthly_" + gameVariant;
    }

    public String eloLeaderboardId(int gameVariant) {
        return key + "_elo_" + gameVariant;
    }

    public String globalEloLeaderboardId(int gameVariant) {
        return key + "_global_elo";
    }

    public List<String> lifeTimeLeaderboardIds() {
        List<String> ids = new ArrayList<>();
        for (int gameVariant : gameVariants) {
            ids.add(leaderboardId(gameVariant));
        }
        return ids;
    }

    public List<String> weeklyLeaderboardIds() {
        List<String> ids = new ArrayList<>();
        for (int gameVariant : gameVariants) {
            ids.add(weeklyLeaderboardId(gameVariant));
        }
        return ids;
    }

    public List<String> monthlyLeaderboardIds() {
        List<String> ids = new ArrayList<>();
        for (int gameVariant : gameVariants) {
            ids.add(monthlyLeaderboardId(gameVariant));
        }
        return ids;
    }

    public List<String> eloLeaderboardIds() {
        List<String> ids = new ArrayList<>();
        if (eloEnabled) {
            for (int gameVariant : gameVariants) {
                ids.add(eloLeaderboardId(gameVariant));
            }
        }
        return ids;
    }

    public List<String> globalEloLeaderboardIds() {
        List<String> ids = new ArrayList<>();
        if (eloEnabled && showGlobalElo()) {
            ids.add(globalEloLeaderboardId(defaultGameVariant));
        }
        return ids;
    }

    public List<LeaderboardType> leaderboardTabs() {
        if (eloEnabled) {
            return Arrays.asList(LeaderboardType.WEEKLY_LEADERBOARD, LeaderboardType.MONTHLY_LEADERBOARD,
                    LeaderboardType.LIFETIME_LEADERBOARD, LeaderboardType.ELO_LEADERBOARD);
        }
        return Arrays.asList(LeaderboardType.WEEKLY_LEADERBOARD, LeaderboardType.MONTHLY_LEADERBOARD,
                LeaderboardType.LIFETIME_LEADERBOARD);
    }

    public int screenOrientation() {
        return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    public boolean isFBLoginEnabled() {
        return true;
    }

    public boolean isAvatarSupported() {
        return this == ALIGN_IT_2;
    }

    public boolean showDrawStats() {
        return true;
    }

    public String drawText(SDKGameResultMethod method) {
        return method.description();
    }

    public boolean showGameVariant() {
        return this == CHECKERS;
    }

    public String roomShareText(int gameVariant) {
        return context().getString(onlineTextRes);
    }

    public String roomShareUrl(int gameVariant) {
        return "https://play.google.com/store/apps/details?id=" + context().getPackageName();
    }

    public String sharableRoomUrl(int gameVariant, String roomId) {
        return roomShareUrl(gameVariant) + "&room=" + roomId;
    }

    public String sharableRoomNoteText(int gameVariant) {
        return context().getString(R.string.sdk_join_invite_code);
    }

    public String createRoomNoteText(int gameVariant) {
        return context().getString(R.string.sdk_join_room_code);
    }

    public int minSupportedAppVersion(int gameVariant) {
        return MIN_SUPPORTED_SDK_VERSION;
    }

    public int minSupportedSDKVersionRematch() {
        return MIN_SUPPORTED_SDK_VERSION;
    }

    public boolean canShowFirstTurnPopup() {
        return true;
    }

    public boolean canShowFBFriends() {
        return true;
    }

    public String notificationChannelId(SDKNotificationChannel channel) {
        return key + "_" + channel.id();
    }

    public String notificationChannelName(SDKNotificationChannel channel) {
        return context().getString(R.string.default_notification_channel_name);
    }

    public String notificationChannelDescription(SDKNotificationChannel channel) {
        return context().getString(R.string.default_notification_channel_name);
    }

    public String notificationGroupId(String group) {
        return key + "_" + group;
    }

    public String notificationGroupName(String group) {
        return group;
    }
}
