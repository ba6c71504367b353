package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.dalnovia.selrivio.dto.UserLevelData;
import com.dalnovia.selrivio.dto.UserLevelScore;
import com.dalnovia.selrivio.model.Achievement;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;
import com.selrivio.sdk.SelriVioSDK;
import com.selrivio.sdk.client.signin.SignInHelper;
import com.selrivio.sdk.entity.LeaderBoardData;
import com.selrivio.sdk.entity.User;
import com.selrivio.sdk.firebase.SDKRemoteDatabaseHelper;
import com.selrivio.sdk.utils.PrefDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Map;

import app.storage.LevelScoreDao;
import app.storage.UserDataPrefs;

@RunWith(RobolectricTestRunner.class)
public class GameModePrefsTest {

    private static final String SYNC_TIME = "PREF_LAST_LEVEL_UP_SYNC_TIME_V2";
    private static final long DAY = 24 * 60 * 60 * 1000L;

    private Context context;
    private DatabaseReference node;

    private static UserLevelScore score(int levelId, int easyWins) {
        UserLevelScore score = new UserLevelScore();
        score.setLevelId(levelId);
        score.setGameMode(1);
        score.setUnlocked(1, true);
        score.setWinCount(1, easyWins);
        return score;
    }

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        SignInHelper.saveUser(context, new User.Builder().uid("u1").gid("g1").emailId("p@example.org")
                .playerName("Player1").playerImg("player_icons/icon1.png").avatarId("")
                .playerType(User.GOOGLE_PLAYER).build());
        node = FirebaseDatabase.getInstance().getReference("level_score_data").child("g1");
        // the server knows level 1 with 4 easy wins and level 7, which this device never played
        node.setValue(new Gson().toJson(new UserLevelData("p@example.org", Arrays.asList(score(1, 4), score(7, 2)))));
        LevelScoreDao.saveLevelScore(null, score(1, 6));
    }

    /** Runs the sync the home screen starts and waits until its listener has finished. */
    private void syncAndWait(long before) throws InterruptedException {
        GameModePrefs.syncLevelsIfDue();
        for (int i = 0; i < 100 && UserDataPrefs.getLong2(context, SYNC_TIME) == before; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void aDueSyncMergesTheServersLevelsAndUploadsTheResult() throws InterruptedException {
        syncAndWait(0);
        assertTrue(UserDataPrefs.getLong2(context, SYNC_TIME) > 0);
        Map<Integer, UserLevelScore> levels = LevelScoreDao.getLevelsByMode(1);
        assertEquals(6, levels.get(1).getWinCount(1));
        assertEquals(2, levels.get(7).getWinCount(1));
        UserLevelData uploaded = new Gson().fromJson(
                (String) readNode(), UserLevelData.class);
        // the unlocked levels go up: both merged ones, beside the first ones a new install opens
        assertEquals(2, uploaded.getLevelScoreList().stream()
                .filter(s -> s.getGameMode() == 1 && (s.getLevelId() == 1 || s.getLevelId() == 7)).count());
    }

    @Test
    public void noSyncBeforeTheIntervalHasPassed() throws InterruptedException {
        long recent = System.currentTimeMillis() - DAY / 2;
        UserDataPrefs.putLong(context, SYNC_TIME, recent);
        syncAndWait(recent);
        assertEquals(recent, UserDataPrefs.getLong2(context, SYNC_TIME));

        long old = System.currentTimeMillis() - 2 * DAY;
        UserDataPrefs.putLong(context, SYNC_TIME, old);
        syncAndWait(old);
        assertFalse(UserDataPrefs.getLong2(context, SYNC_TIME) == old);
        assertEquals(2, ((UserLevelScore) LevelScoreDao.getLevelsByMode(1).get(7)).getWinCount(1));
    }

    @Test
    public void achievementsAreRecordedOnceTheLeaderboardHasBeenFetchedAfterSignIn() throws InterruptedException {
        // the server holds the player's lifetime record with 3 online wins
        String board = SelriVioSDK.getInstance().getClient().leaderboardId(GameModePrefs.getMorrisMode(context));
        SDKRemoteDatabaseHelper.leaderBoardRecord(board, "u1").set(new LeaderBoardData.Builder().id(board).uId("u1")
                .pName("Player1").img("player_icons/icon1.png").avatarId("").score(30).wCnt(3).build());
        // the SDK ends a sign-in by flagging the boards for a sync and calling the game back
        PrefDao.saveBooleanValue(context, "pref_force_sync_leaderboard_" + board, true);
        SelriVioSDK.getInstance().getClientCallback().onSignInSuccess(false, 84);
        shadowOf(Looper.getMainLooper()).idle();

        syncAndWait(0);
        assertEquals(1, SelriVioSDK.getInstance().getUser().getAchVersion());
        assertEquals(3, PrefDao.getIntValue(context, "pref_achievement_steps_u1_" + Achievement.WIN_5_ONLINE_GAMES.key()));
    }

    private Object readNode() {
        Object[] value = {null};
        node.addListenerForSingleValueEvent(new com.google.firebase.database.ValueEventListener() {
            public void onDataChange(com.google.firebase.database.DataSnapshot snapshot) { value[0] = snapshot.getValue(); }
            public void onCancelled(com.google.firebase.database.DatabaseError error) { }
        });
        shadowOf(Looper.getMainLooper()).idle();
        return value[0];
    }
}
