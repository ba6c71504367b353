package com.selrivio.sdk.client;

import android.content.Context;

import com.selrivio.sdk.SelriVioSDK;
import com.selrivio.sdk.client.signin.SignInHelper;
import com.selrivio.sdk.entity.User;
import com.selrivio.sdk.firebase.SDKRemoteDatabaseHelper;
import com.selrivio.sdk.utils.PrefDao;

/**
 * Records the signed-in player's achievement progress and unlocks on this device.
 */
public class AchievementsClient {
    private final Context context;

    public AchievementsClient(Context context) {
        this.context = context;
    }

    private static String key(String prefix, String achievementId) {
        User user = SelriVioSDK.getInstance().getUser();
        return prefix + (user != null ? user.getUid() : "") + "_" + achievementId;
    }

    /**
     * Adds steps to an incremental achievement.
     */
    public void increaseAchievement(String achievementId, int steps) {
        String key = key("pref_achievement_steps_", achievementId);
        PrefDao.saveIntVal(context, key, PrefDao.getIntValue(context, key) + steps);
    }

    public void unlockAchievement(String achievementId) {
        PrefDao.saveBooleanValue(context, key("pref_achievement_unlocked_", achievementId), true);
    }

    /**
     * Stores the version of the player's achievements on the player.
     */
    public void updateAchievementVersion(int version) {
        User user = SelriVioSDK.getInstance().getUser();
        if (user == null) {
            return;
        }
        user.setAchVersion(version);
        SignInHelper.saveUser(context, user);
        SDKRemoteDatabaseHelper.playerRecord(user.getUid()).set(user);
    }
}
