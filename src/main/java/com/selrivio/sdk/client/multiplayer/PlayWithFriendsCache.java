/*
 * Caches friend data in memory and in preferences: game friends as an ordered uid list plus a
 * uid-to-PlayerInfo map, Facebook friends as a map keyed by Facebook id, and a Facebook friend id
 * list read from "pref_fb_friends". getInstance loads the saved game and Facebook lists once,
 * clearing any whose saved timestamp is older than the remote-config expiry. Mutators change
 * memory and then rewrite the JSON list in preferences; the game list is rewritten only when every
 * id has a PlayerInfo. recentPlayerList filters the DAO's recent players against both friend
 * sources and deletes the rows it drops.
 */
package com.selrivio.sdk.client.multiplayer;

import com.google.gson.Gson;

import com.selrivio.sdk.SelriVioSDK;
import com.selrivio.sdk.client.signin.FBSignInHelper;
import com.selrivio.sdk.dao.PlayerDao;
import com.selrivio.sdk.entity.PlayerInfo;
import com.selrivio.sdk.entity.RecentPlayerInfo;
import com.selrivio.sdk.firebase.remotecofnig.SDKRemoteConfigHelper;
import com.selrivio.sdk.utils.PrefDao;
import com.selrivio.sdk.utils.SDKUiUtils;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class PlayWithFriendsCache {

    private static PlayWithFriendsCache mInstance;

    /**
     * Keyed by getFbId(), not by uid.
     */
    private Map<String, PlayerInfo> fbPlayerInfoMap;
    /**
     * Null means not yet loaded; isFBFriend fills it on demand through refreshFBFriends.
     */
    private List<String> fbFriendIds;
    //Ordered friends list, most recent first
    private LinkedList<String> gameFriendIds;
    /**
     * Keyed by uid; may hold players whose uid is not in gameFriendIds, since
     * addGameFriendsFetched adds info without ids.
     */
    private Map<String, PlayerInfo> playerInfoMap;

    public static PlayWithFriendsCache getInstance() {
        if (mInstance == null) {
            mInstance = new PlayWithFriendsCache();
            // initCache runs only once, right after the single instance is built.
            mInstance.initCache();
        }
        return mInstance;
    }

    private void initCache() {
        long gameFriendsListCacheTime = PrefDao.getLongValue(SelriVioSDK.getInstance().getAppContext(),
                "pref_game_friends_list_cache_time");
        // A saved time older than now minus the expiry counts as stale; a cleared time of 0 is
        // always stale for a positive expiry, so a cleared cache is never reloaded.
        long cacheExpiryTime = Calendar.getInstance().getTimeInMillis() - SDKRemoteConfigHelper.gameFriendsCacheExpiryTime();
        if (gameFriendsListCacheTime < cacheExpiryTime) {
            PrefDao.saveStringVal(SelriVioSDK.getInstance().getAppContext(), "pref_game_friends_list", "");
            PrefDao.saveLongVal(SelriVioSDK.getInstance().getAppContext(), "pref_game_friends_list_cache_time", 0L);
        } else {
            String friendsListStr = PrefDao.getStringVal(SelriVioSDK.getInstance().getAppContext(), "pref_game_friends_list");
            if (SDKUiUtils.isNotEmpty(friendsListStr)) {
                try {
                    List<PlayerInfo> friendsList = new Gson().fromJson(friendsListStr,
                            new TypeToken<List<PlayerInfo>>(){}.getType());
                    // An empty saved list leaves the fields null, so gameFriendIdsFetched stays
                    // false; a parse failure goes to the catch and also leaves them as they were.
                    if (friendsList.size() > 0) {
                        gameFriendIds = new LinkedList<>();
                        playerInfoMap = new HashMap<>();
                        for (PlayerInfo playerInfo : friendsList) {
                            // The saved list order becomes the recency order, most recent first.
                            gameFriendIds.add(playerInfo.getUid());
                            playerInfoMap.put(playerInfo.getUid(), playerInfo);
                        }
                    }
                } catch (Exception e) {
                    SelriVioSDK.getInstance().getClientCallback().logException(PlayWithFriendsCache.class.getSimpleName(), e);
                }
            }
        }
        long fbFriendsListCacheTime = PrefDao.getLongValue(SelriVioSDK.getInstance().getAppContext(),
                "pref_fb_friends_list_cache_time");
        // Facebook friend data uses the same expiry setting as the game list.
        if (fbFriendsListCacheTime < Calendar.getInstance().getTimeInMillis() - SDKRemoteConfigHelper.gameFriendsCacheExpiryTime()) {
            PrefDao.saveStringVal(SelriVioSDK.getInstance().getAppContext(), "pref_fb_friends_list", "");
            PrefDao.saveLongVal(SelriVioSDK.getInstance().getAppContext(), "pref_fb_friends_list_cache_time", 0L);
        } else {
            String friendsListStr = PrefDao.getStringVal(SelriVioSDK.getInstance().getAppContext(), "pref_fb_friends_list");
            if (SDKUiUtils.isNotEmpty(friendsListStr)) {
                try {
                    List<PlayerInfo> friendsList = new Gson().fromJson(friendsListStr,
                            new TypeToken<List<PlayerInfo>>(){}.getType());
                    if (friendsList.size() > 0) {
                        fbPlayerInfoMap = new HashMap<>();
                        for (PlayerInfo playerInfo : friendsList) {
                            fbPlayerInfoMap.put(playerInfo.getFbId(), playerInfo);
                        }
                    }
                } catch (Exception e) {
                    SelriVioSDK.getInstance().getClientCallback().logException(PlayWithFriendsCache.class.getSimpleName(), e);
                }
            }
        }
    }

    public void addFBPlayerInfo(PlayerInfo playerInfo) {
        if (fbPlayerInfoMap == null) {
            fbPlayerInfoMap = new HashMap<>();
        }
        fbPlayerInfoMap.put(playerInfo.getFbId(), playerInfo);
        updateFBFriendsCache();
    }

    /**
     * Moves the uid to the front without duplicating it: [a, b, c] with b added gives [b, a, c].
     */
    public void addGameFriend(PlayerInfo playerInfo) {
        if (gameFriendIds == null) {
            gameFriendIds = new LinkedList<>();
        }
        gameFriendIds.remove(playerInfo.getUid());
        gameFriendIds.addFirst(playerInfo.getUid());
        addPlayerInfo(playerInfo);
        // false keeps the saved timestamp, so adding a friend does not extend the cache's life.
        updateGameFriendsCache(false);
    }

    /**
     * Only stores player info; the id list is unchanged, and true restarts the expiry clock if the
     * save happens.
     */
    public void addGameFriendsFetched(List<PlayerInfo> playerInfoList) {
        for (PlayerInfo playerInfo : playerInfoList) {
            addPlayerInfo(playerInfo);
        }
        updateGameFriendsCache(true);
    }

    public void addPlayerInfo(PlayerInfo playerInfo) {
        if (playerInfoMap == null) {
            playerInfoMap = new HashMap<>();
        }
        playerInfoMap.put(playerInfo.getUid(), playerInfo);
    }

    /**
     * Clears only game friend data; the Facebook maps, ids and their preferences stay.
     */
    public void clearCache() {
        PrefDao.saveStringVal(SelriVioSDK.getInstance().getAppContext(), "pref_game_friends_list", "");
        PrefDao.saveLongVal(SelriVioSDK.getInstance().getAppContext(), "pref_game_friends_list_cache_time", 0L);
        gameFriendIds = null;
        playerInfoMap = null;
    }

    public boolean gameFriendIdsFetched() {
        // True even when the loaded list is empty; gameFriendsExists also needs at least one id.
        return (gameFriendIds != null);
    }

    /**
     * Keeps gameFriendIds order and skips ids with no cached PlayerInfo.
     */
    public List<PlayerInfo> gameFriendList() {
        List<PlayerInfo> gameFriendList = new ArrayList<>();
        if (gameFriendIds != null) {
            for (String uid : gameFriendIds) {
                PlayerInfo playerInfo = getPlayerInfo(uid);
                if (playerInfo != null) {
                    gameFriendList.add(playerInfo);
                }
            }
        }
        return gameFriendList;
    }

    public boolean gameFriendsExists() {
        return (gameFriendIds != null && gameFriendIds.size() > 0);
    }

    /**
     * Walks ids in recency order and collects those without info, stopping once size are
     * collected: for [a, b, c, d] with info only for b and size 2, the result is [a, c].
     */
    public List<String> gameFriendsToFetch(int size) {
        List<String> friendsToFetch = new ArrayList<>();
        if (gameFriendIds != null && gameFriendIds.size() > 0) {
            for (String uid : gameFriendIds) {
                if (getPlayerInfo(uid) == null) {
                    friendsToFetch.add(uid);
                }
                if (friendsToFetch.size() >= size) {
                    break;
                }
            }
        }
        return friendsToFetch;
    }

    /**
     * Looks up by Facebook id, whatever the parameter name suggests.
     */
    public PlayerInfo getFBPlayerInfo(String uid) {
        return (fbPlayerInfoMap != null) ? fbPlayerInfoMap.get(uid) : null;
    }

    public PlayerInfo getPlayerInfo(String uid) {
        return (playerInfoMap != null) ? playerInfoMap.get(uid) : null;
    }

    public boolean isAlreadyFriend(String uid) {
        return (isFBFriend(uid) || (gameFriendIds != null && gameFriendIds.contains(uid)));
    }

    private boolean isFBFriend(String uid) {
        if (fbFriendIds == null) {
            refreshFBFriends();
        }
        return (fbFriendIds != null && fbFriendIds.contains(uid));
    }

    /**
     * Removes expired rows first, then keeps up to maxLimit non-friends in DAO order: with
     * maxLimit 2 and [f, x, y, z] where f is a friend, it returns [x, y] and deletes f and z.
     */
    public List<RecentPlayerInfo> recentPlayerList() {
        PlayerDao.deleteExpiredPlayers();
        List<RecentPlayerInfo> recentPlayerInfoList = PlayerDao.recentPlayerInfoList();
        List<RecentPlayerInfo> filteredPlayerList = new ArrayList<>();
        if (recentPlayerInfoList.size() > 0) {
            int count = 0;
            int maxLimit = SDKRemoteConfigHelper.recentPlayersMaxLimit();
            for (RecentPlayerInfo playerInfo : recentPlayerInfoList) {
                // Friend and over-limit rows are deleted from the DAO, not just left out of the
                // result.
                if (isAlreadyFriend(playerInfo.getUid()) || count >= maxLimit) {
                    PlayerDao.deleteRecentPlayer(playerInfo.getUid());
                } else {
                    count++;
                    filteredPlayerList.add(playerInfo);
                }
            }
        }
        return filteredPlayerList;
    }

    public void refreshFBFriends() {
        if (FBSignInHelper.isFBLoggedIn()) {
            String friendsListStr = PrefDao.getStringVal(SelriVioSDK.getInstance().getAppContext(), "pref_fb_friends");
            // For an empty stored string Gson yields null, so isFBFriend returns false and reloads
            // on its next call.
            fbFriendIds = new Gson().fromJson(friendsListStr, new TypeToken<List<String>>(){}.getType());
        } else {
            // An empty list rather than null stops isFBFriend from reloading on every call while
            // logged out.
            fbFriendIds = new ArrayList<>();
        }
    }

    /**
     * Does nothing when the id list was never loaded, so nothing is written to preferences then.
     */
    public void removeGameFriend(String uid) {
        if (gameFriendIds != null) {
            gameFriendIds.remove(uid);
            removePlayerInfo(uid);
            updateGameFriendsCache(false);
        }
    }

    private void removePlayerInfo(String uid) {
        if (playerInfoMap != null) {
            playerInfoMap.remove(uid);
        }
    }

    /**
     * Replaces the list reference without touching playerInfoMap or preferences.
     */
    public void setGameFriendsIds(LinkedList<String> gameFriendIds) {
        this.gameFriendIds = gameFriendIds;
    }

    /**
     * Moves the uid to the front; a uid not already present is added there.
     */
    public void updateGameFriend(String uid) {
        if (gameFriendIds != null) {
            gameFriendIds.remove(uid);
            gameFriendIds.addFirst(uid);
            updateGameFriendsCache(false);
        }
    }

    private void updateFBFriendsCache() {
        List<PlayerInfo> updatePlayerList = new ArrayList<>(fbPlayerInfoMap.values());
        PrefDao.saveStringVal(SelriVioSDK.getInstance().getAppContext(), "pref_fb_friends_list",
                new Gson().toJson(updatePlayerList));
        // The timestamp is set only when it is 0, so expiry counts from the first write after a
        // clear, not from the latest write.
        if (PrefDao.getLongValue(SelriVioSDK.getInstance().getAppContext(), "pref_fb_friends_list_cache_time") == 0) {
            PrefDao.saveLongVal(SelriVioSDK.getInstance().getAppContext(), "pref_fb_friends_list_cache_time",
                    Calendar.getInstance().getTimeInMillis());
        }
    }

    private void updateGameFriendsCache(boolean refreshTime) {
        //Cache will store only required playerInfo
        List<PlayerInfo> updatePlayerList = new ArrayList<>();
        // Returns without saving as soon as one id lacks info, leaving the previously saved list
        // in place.
        for (String uid : gameFriendIds) {
            if (playerInfoMap != null && playerInfoMap.containsKey(uid)) {
                updatePlayerList.add(playerInfoMap.get(uid));
            } else {
                return;
            }
        }
        PrefDao.saveStringVal(SelriVioSDK.getInstance().getAppContext(), "pref_game_friends_list",
                new Gson().toJson(updatePlayerList));
        if (refreshTime) {
            PrefDao.saveLongVal(SelriVioSDK.getInstance().getAppContext(), "pref_game_friends_list_cache_time",
                    Calendar.getInstance().getTimeInMillis());
        }
    }
}
