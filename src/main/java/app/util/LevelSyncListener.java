/*
 * Finishes a level-score sync for one user by merging the stored per-user node into local scores
 * and then overwriting that node with the local unlocked levels. onDataChange reads the node's
 * value as a JSON string and turns it into UserLevelData. It combines each listed score with the
 * local score for the same mode and level, then saves the merged list. It then writes the new
 * upload back to the same reference; once the write succeeds, it records the sync flag and time and
 * starts the achievement sync. onCancelled only reports the error.
 */
package app.util;

import android.content.Context;

import app.storage.LevelScoreDao;
import app.storage.UserDataPrefs;

import com.selrivio.sdk.entity.User;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.dalnovia.selrivio.dto.UserLevelData;
import com.dalnovia.selrivio.dto.UserLevelScore;

import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

class LevelSyncListener implements ValueEventListener {
    final User user;
    final DatabaseReference dbRef;
    final Context context;

    LevelSyncListener(User user, DatabaseReference dbRef, Context context) {
        this.user = user;
        this.dbRef = dbRef;
        this.context = context;
    }

    @Override
    public void onCancelled(DatabaseError error) {
        // Reports the failure without touching the stored sync time, so the next syncLevelsIfDue
        // check will try again.
        CrashReporter.recordException(GameModePrefs.class.getSimpleName(), new Exception(error.getMessage()));
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        UserLevelData existingData = null;
        try {
            // With no value in the node, existingData stays null, the merge is skipped, and only
            // the upload runs.
            if (null != dataSnapshot.getValue()) {
                String levelDataJson = dataSnapshot.getValue(String.class);
                existingData = new Gson().fromJson(levelDataJson, UserLevelData.class);
            }
            if (existingData != null && existingData.getLevelScoreList() != null && existingData.getLevelScoreList().size() > 0) {
                Map<Integer, UserLevelScore> easyLevelList = LevelScoreDao.getLevelsByMode(1);
                Map<Integer, UserLevelScore> hardLevelList = LevelScoreDao.getLevelsByMode(2);
                List<UserLevelScore> mergedList = new ArrayList<>();
                for (UserLevelScore localScore : existingData.getLevelScoreList()) {
                    UserLevelScore score;
                    // Mode 1 is looked up in the mode-1 map; every other mode goes to the mode-2
                    // map.
                    if (localScore.getGameMode() == 1) {
                        score = easyLevelList.get(localScore.getLevelId());
                    } else {
                        score = hardLevelList.get(localScore.getLevelId());
                    }
                    // score is null when the device has no entry for that mode and level; the
                    // remote entry is then taken as it is.
                    UserLevelScore updatedScore = new UserLevelScore(localScore, score);
                    mergedList.add(updatedScore);
                }
                LevelScoreDao.saveLevelScores(null, mergedList);
            }
            UserLevelData firebaseLevelData = new UserLevelData(user.getEmailId(), LevelScoreDao.getUnlockedLevels());
            String jsonData = new Gson().toJson(firebaseLevelData);
            // The upload is built from getUnlockedLevels after the merge has been saved, so it
            // already includes the remote entries.
            dbRef.setValue(jsonData).addOnCompleteListener(task -> {
                if (!task.isSuccessful()) {
                    CrashReporter.recordException(GameModePrefs.class.getSimpleName(), task.getException());
                    return;
                }
                UserDataPrefs.putBoolean(context, "PREF_LEVEL_DOWN_SYNC_DONE", true);
                // Recording the time only here means that any failed step leaves the sync due on the
                // next check.
                UserDataPrefs.putLong(context, "PREF_LAST_LEVEL_UP_SYNC_TIME_V2", Calendar.getInstance().getTimeInMillis());
                AppMigration.syncAchievements(context, user);
            });
        } catch (Exception e) {
            CrashReporter.recordException(GameModePrefs.class.getSimpleName(), e);
        }
    }
}
