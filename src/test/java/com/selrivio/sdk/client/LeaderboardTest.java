package com.selrivio.sdk.client;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.functions.FirebaseFunctions;
import com.selrivio.sdk.R;
import com.selrivio.sdk.SdkTestSupport;
import com.selrivio.sdk.SelriVioSDK;
import com.selrivio.sdk.client.leaderboard.LeaderboardActivity;
import com.selrivio.sdk.client.leaderboard.lifetime.LifeTimeLeaderBoardAdapter;
import com.selrivio.sdk.dao.ScoreManagerDao;
import com.selrivio.sdk.entity.Client;
import com.selrivio.sdk.entity.LeaderBoardData;
import com.selrivio.sdk.entity.LeaderBoardRow;
import com.selrivio.sdk.entity.LeaderboardType;
import com.selrivio.sdk.entity.MonthlyLeaderBoard;
import com.selrivio.sdk.entity.OnlinePendingScore;
import com.selrivio.sdk.entity.SDKGameResult;
import com.selrivio.sdk.entity.User;
import com.selrivio.sdk.entity.WeeklyLeaderBoard;
import com.selrivio.sdk.firebase.SDKRemoteDatabaseHelper;
import com.selrivio.sdk.utils.PrefDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.LongStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LeaderboardTest {
    private static final int VARIANT = 2;
    private User user;
    private Client client;

    @Before
    public void setUp() throws Exception {
        // activities get display contexts, as on a device: the leaderboard measures its display
        System.setProperty("robolectric.createActivityContexts", "true");
        SdkTestSupport.initSdk();
        user = SdkTestSupport.signedIn(User.GUEST_PLAYER, "guest" + System.nanoTime() % 100000);
        client = SelriVioSDK.getInstance().getClient();
    }

    @After
    public void tearDown() {
        FirebaseFunctions.failCalls = false;
        PrefDao.saveLongVal(SdkTestSupport.context(), "pref_server_time_offset", 0);
        System.clearProperty("robolectric.createActivityContexts");
    }

    private LeaderboardClient leaderboards() {
        return SelriVioSDK.getInstance().leaderboardClient(SdkTestSupport.context());
    }

    @Test
    public void pagesThatCannotLoadLeaveAnEmptyListWithoutSpinner() {
        FirebaseFunctions.failCalls = true;
        LeaderboardActivity activity = Robolectric.buildActivity(LeaderboardActivity.class,
                leaderboards().getLeaderBoardIntent(VARIANT)).setup().get();
        SdkTestSupport.idle();

        assertEquals(user.getPlayerName(), ((TextView) activity.findViewById(R.id.tvPlayerName)).getText().toString());
        assertEquals(activity.getString(R.string.leaderboard_monthly), ((TextView) activity.findViewById(R.id.tvTab2)).getText().toString());
        View fragmentView = activity.findViewById(R.id.fl_leaders_container);
        assertEquals(View.GONE, fragmentView.findViewById(R.id.pb_loading).getVisibility());
        assertEquals(0, ((RecyclerView) fragmentView.findViewById(R.id.rv_leaders)).getAdapter().getItemCount());
        assertEquals("", ((TextView) activity.findViewById(R.id.tvRank)).getText().toString());
    }

    @Test
    public void boardPagesListThePlayersByScoreWithRanksAndTheUsersOwnRow() {
        // 22 players on the lifetime board, p1 to p22 with 10 to 220 points; the user's game goes up with 55
        String board = client.leaderboardId(VARIANT);
        // (other tests of this process played on this board)
        for (DocumentSnapshot played : SDKRemoteDatabaseHelper.firestoreDbInstance().collection("leaderboards")
                .document(board).collection("players").get().getResult().getDocuments()) {
            SDKRemoteDatabaseHelper.leaderBoardRecord(board, played.toObject(LeaderBoardData.class).getuId()).delete();
        }
        for (int i = 1; i <= 22; i++) {
            Map<String, Object> player = new HashMap<>();
            player.put("uId", "p" + i);
            player.put("pName", "p" + i);
            player.put("img", "player_icons/icon1.png");
            player.put("avatarId", "");
            player.put("score", 10L * i);
            SDKRemoteDatabaseHelper.leaderBoardRecord(board, "p" + i).set(player);
        }
        leaderboards().submitScore(VARIANT, 55, SDKGameResult.WIN);
        SdkTestSupport.idle();

        LeaderboardActivity activity = Robolectric.buildActivity(LeaderboardActivity.class,
                leaderboards().getLeaderBoardIntent(VARIANT, LeaderboardType.LIFETIME_LEADERBOARD)).setup().get();
        RecyclerView list = activity.findViewById(R.id.fl_leaders_container).findViewById(R.id.rv_leaders);
        // scrolled to its end, the list asks for the next page until a page comes back empty
        List<Long> ranks = new ArrayList<>();
        List<Long> scores = new ArrayList<>();
        for (int i = 0; i < 100 && ranks.size() < 20; i++) {
            SdkTestSupport.idle();
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            ranks.clear();
            scores.clear();
            for (LeaderBoardRow row : ((LifeTimeLeaderBoardAdapter) list.getAdapter()).getCurrentList()) {
                ranks.add(row.getRank());
                scores.add(row.getScore());
            }
        }
        // the podium holds ranks 1 to 3; the list goes on from 4 over both pages, and the third page is empty
        assertEquals(LongStream.rangeClosed(4, 23).boxed().collect(Collectors.toList()), ranks);
        assertEquals(Arrays.asList(190L, 180L, 55L, 50L, 10L), Arrays.asList(scores.get(0), scores.get(1),
                scores.get(14), scores.get(15), scores.get(19)));
        assertEquals("p22", ((TextView) activity.findViewById(R.id.tvPlayerOne)).getText().toString());
        assertEquals("p20", ((TextView) activity.findViewById(R.id.tvPlayerThree)).getText().toString());
        assertEquals("18", ((TextView) activity.findViewById(R.id.tvRank)).getText().toString());
        assertEquals("55", ((TextView) activity.findViewById(R.id.tvScore)).getText().toString());
    }

    @Test
    public void submittedScoreIsWrittenToTheLifetimeWeeklyAndMonthlyBoards() {
        leaderboards().submitScore(VARIANT, 40, SDKGameResult.WIN);
        SdkTestSupport.idle();

        Calendar now = Calendar.getInstance();
        DocumentSnapshot lifetime = SdkTestSupport.document(SDKRemoteDatabaseHelper.leaderBoardRecord(
                client.leaderboardId(VARIANT), user.getUid()));
        WeeklyLeaderBoard weekly = SdkTestSupport.document(SDKRemoteDatabaseHelper.weeklyLeaderBoardRecord(
                client.weeklyLeaderboardId(VARIANT), user.getUid(), now.get(Calendar.WEEK_OF_YEAR), now.getWeekYear()))
                .toObject(WeeklyLeaderBoard.class);
        MonthlyLeaderBoard monthly = SdkTestSupport.document(SDKRemoteDatabaseHelper.monthlyLeaderBoardRecord(
                client.monthlyLeaderboardId(VARIANT), user.getUid(), now.get(Calendar.MONTH), now.get(Calendar.YEAR)))
                .toObject(MonthlyLeaderBoard.class);
        assertEquals(40L, (long) lifetime.getLong("score"));
        assertEquals(1L, (long) lifetime.getLong("wCnt"));
        assertEquals(40, weekly.getScore());
        assertEquals(40, monthly.getScore());
        assertFalse(ScoreManagerDao.isUserOnlineScoreUpSyncPending(client.leaderboardId(VARIANT)));
        assertEquals(40, leaderboards().leaderBoardData(false, VARIANT).getScore());
    }

    @Test
    public void queuedScoresCountLocallyUntilTheSyncMovesThemToTheirMonthsBoard() {
        String lifetimeId = client.leaderboardId(VARIANT);
        String monthlyId = client.monthlyLeaderboardId(VARIANT);
        Calendar now = Calendar.getInstance();
        Calendar lastMonth = Calendar.getInstance();
        lastMonth.add(Calendar.MONTH, -1);
        queue(lifetimeId, 30, SDKGameResult.WIN, now);
        queue(lifetimeId, 0, SDKGameResult.LOSE, now);
        queue(lifetimeId, 10, SDKGameResult.DRAW, now);
        queue(monthlyId, 30, SDKGameResult.WIN, lastMonth);
        queue(monthlyId, 10, SDKGameResult.DRAW, now);

        LeaderBoardData withQueue = leaderboards().leaderBoardData(true, VARIANT);
        assertEquals(40, withQueue.getScore());
        assertEquals(1, withQueue.getwCnt());
        assertEquals(1, withQueue.getlCnt());
        assertEquals(1, withQueue.getdCnt());
        assertEquals(0, leaderboards().leaderBoardData(false, VARIANT).getScore());

        leaderboards().checkForLeaderboardUpSyncDownSync();
        SdkTestSupport.idle();

        assertTrue(ScoreManagerDao.getUserOnlineScoreUpSync(lifetimeId).isEmpty());
        assertEquals(40, SdkTestSupport.document(SDKRemoteDatabaseHelper.leaderBoardRecord(lifetimeId, user.getUid()))
                .toObject(LeaderBoardData.class).getScore());
        assertEquals(30, monthlyScore(monthlyId, lastMonth));
        assertEquals(10, monthlyScore(monthlyId, now));
    }

    @Test
    public void aScoreInTheLastDaysOfDecemberGoesToWeekOneOfTheNextYear() {
        // 30 December 2025 lies in the week that holds 1 January 2026
        Calendar lastDays = Calendar.getInstance();
        lastDays.set(2025, Calendar.DECEMBER, 30, 12, 0);
        PrefDao.saveLongVal(SdkTestSupport.context(), "pref_server_time_offset",
                lastDays.getTimeInMillis() - System.currentTimeMillis());
        leaderboards().submitScore(VARIANT, 25, SDKGameResult.WIN);
        SdkTestSupport.idle();

        assertEquals(25, SdkTestSupport.document(SDKRemoteDatabaseHelper.weeklyLeaderBoardRecord(
                client.weeklyLeaderboardId(VARIANT), user.getUid(), 1, 2026)).toObject(WeeklyLeaderBoard.class).getScore());
    }

    private long monthlyScore(String monthlyId, Calendar month) {
        return SdkTestSupport.document(SDKRemoteDatabaseHelper.monthlyLeaderBoardRecord(monthlyId, user.getUid(),
                month.get(Calendar.MONTH), month.get(Calendar.YEAR))).toObject(MonthlyLeaderBoard.class).getScore();
    }

    private static void queue(String boardId, long score, SDKGameResult result, Calendar at) {
        ScoreManagerDao.insertScoreUpsync(null, new OnlinePendingScore(boardId, score, result,
                at.get(Calendar.WEEK_OF_YEAR), at.get(Calendar.MONTH), at.get(Calendar.YEAR), at.getTimeInMillis()));
    }
}
