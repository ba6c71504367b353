/*
 * Keeps one match room in memory and mirrors it as JSON in preferences under "pref_room_cache", so
 * a lookup by room id can fall back to the saved copy when the in-memory room is missing or
 * belongs to another room. setCurrentMatchRoom writes both copies; getCurrentMatchRoom checks
 * memory, then preferences, and reports each miss through the client callback's logException.
 */
package com.selrivio.sdk.client.multiplayer;

import com.google.gson.Gson;

import android.content.Context;

import com.selrivio.sdk.SelriVioSDK;
import com.selrivio.sdk.entity.MatchRoom;
import com.selrivio.sdk.utils.PrefDao;
import com.selrivio.sdk.utils.SDKUiUtils;

public class MultiPlayerDataCache {

    private static MultiPlayerDataCache mInstance;
    private MatchRoom currentMatchRoom;

    /**
     * Creates the single instance lazily on the first call; later calls return the same object.
     */
    public static MultiPlayerDataCache getInstance() {
        if (mInstance == null) {
            mInstance = new MultiPlayerDataCache();
        }
        return mInstance;
    }

    /**
     * Returns a room only when its id equals roomId, otherwise null; a room found in preferences
     * is returned but not put back into memory.
     */
    public MatchRoom getCurrentMatchRoom(Context context, String roomId) {
        if (currentMatchRoom != null && currentMatchRoom.getRoomId().equals(roomId)) {
            return currentMatchRoom;
        }

        String currentMatchRoomStr = PrefDao.getStringVal(context, "pref_room_cache");
        // Logged on every in-memory miss, before preferences are checked, so it appears even when
        // the saved copy then matches.
        SelriVioSDK.getInstance().getClientCallback().logException(MultiPlayerDataCache.class.getSimpleName(),
                new Exception("InMemory MatchRoom NULL for roomId:" + roomId
                        + ", inMemory:" + (currentMatchRoom != null ? new Gson().toJson(currentMatchRoom) : "NULL")
                        + ", inPref:" + currentMatchRoomStr));

        if (SDKUiUtils.isNotEmpty(currentMatchRoomStr)) {
            MatchRoom matchRoom = new Gson().fromJson(currentMatchRoomStr, MatchRoom.class);
            if (matchRoom != null && matchRoom.getRoomId().equals(roomId)) {
                return matchRoom;
            }
        }

        // Reached when neither copy matches, so the log carries both the in-memory JSON and the
        // stored string for comparison.
        SelriVioSDK.getInstance().getClientCallback().logException(MultiPlayerDataCache.class.getSimpleName(),
                new Exception("MatchRoom NULL for roomId:" + roomId
                        + ", inMemory:" + (currentMatchRoom != null ? new Gson().toJson(currentMatchRoom) : "NULL")
                        + ", inPref:" + PrefDao.getStringVal(context, "pref_room_cache")));

        return null;
    }

    public void setCurrentMatchRoom(Context context, MatchRoom currentMatchRoom) {
        // The preference copy is written first, so it survives process restarts that clear the
        // in-memory field.
        PrefDao.saveStringVal(context, "pref_room_cache", new Gson().toJson(currentMatchRoom));
        this.currentMatchRoom = currentMatchRoom;
    }
}
