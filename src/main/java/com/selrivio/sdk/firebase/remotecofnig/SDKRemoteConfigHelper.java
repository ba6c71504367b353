package com.selrivio.sdk.firebase.remotecofnig;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

/**
 * The SDK's remote config values; a value that is not set remotely takes the SDK's default.
 */
public class SDKRemoteConfigHelper {
    private static final long SECOND = 1000L;
    private static final long DAY = 24 * 60 * 60 * SECOND;

    private static long getLong(String key, long defaultValue) {
        long value = FirebaseRemoteConfig.getInstance().getValue(key).asLong();
        return value > 0 ? value : defaultValue;
    }

    private static boolean getBoolean(String key, boolean defaultValue) {
        String value = FirebaseRemoteConfig.getInstance().getValue(key).asString();
        return value == null || value.isEmpty() ? defaultValue : Boolean.parseBoolean(value);
    }

    public static boolean guestLoginEnabled() {
        return getBoolean("sdk_guest_login_enabled", true);
    }

    public static int leaderboardPageSize() {
        return (int) getLong("sdk_leaderboard_page_size", 20);
    }

    public static int leaderboardMaxPages() {
        return (int) getLong("sdk_leaderboard_max_pages", 5);
    }

    public static int playerNameMaxLength() {
        return (int) getLong("sdk_player_name_max_length", 15);
    }

    public static int playerNameMinLength() {
        return (int) getLong("sdk_player_name_min_length", 4);
    }

    public static int playerNameGenerateMaxAttempts() {
        return (int) getLong("sdk_player_name_generate_max_attempts", 5);
    }

    public static long recentPlayersExpiryTime() {
        return getLong("sdk_recent_players_expiry_time", 30 * DAY);
    }

    public static int recentPlayersMaxLimit() {
        return (int) getLong("sdk_recent_players_max_limit", 20);
    }

    public static int searchPageSize() {
        return (int) getLong("sdk_search_page_size", 20);
    }

    public static long gameFriendsCacheExpiryTime() {
        return getLong("sdk_game_friends_cache_expiry_time", DAY);
    }

    public static long expiryTime() {
        return getLong("sdk_room_expiry_time", 60 * SECOND);
    }

    public static long sharedRoomExpiryTime() {
        return getLong("sdk_shared_room_expiry_time", 10 * 60 * SECOND);
    }

    public static long waitingTime() {
        return getLong("sdk_waiting_time", 30 * SECOND);
    }

    public static boolean canRescanForRooms() {
        return getBoolean("sdk_can_rescan_for_rooms", true);
    }

    public static long rescanTime() {
        return getLong("sdk_rescan_time", 10 * SECOND);
    }

    public static long ownMoveAckWaitingTime() {
        return getLong("sdk_own_move_ack_waiting_time", 10 * SECOND);
    }

    public static long ownMoveWaitingTime() {
        return getLong("sdk_own_move_waiting_time", 30 * SECOND);
    }

    public static long opponentMoveWaitingTime() {
        return getLong("sdk_opponent_move_waiting_time", 40 * SECOND);
    }
}
