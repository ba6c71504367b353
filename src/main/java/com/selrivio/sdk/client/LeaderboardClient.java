/*
 * Keeps one player's lifetime, monthly, weekly, Elo and global Elo leaderboard records in a local
 * store and mirrors each one to its own Firestore document. The submit methods do not write remote
 * data themselves: submitElo, submitGlobalElo and submitScore queue an OnlinePendingScore through
 * ScoreManagerDao and then start the matching sync method. Each sync reads the server document and
 * chooses between it and the local row. It folds in queued scores and any guest record, refreshes
 * the player's name, image and avatar, and writes the result back when its up-sync flag is set.
 * The preference flag "pref_force_sync_leaderboard_" plus the board id and
 * checkForLeaderboardUpSyncDownSync let a later call pick up work that is still marked, and an
 * optional LeaderboardCallback hears each outcome.
 */
package com.selrivio.sdk.client;

import android.content.Context;
import android.content.Intent;
import android.util.Pair;

import com.selrivio.sdk.SelriVioSDK;
import com.selrivio.sdk.callback.LeaderboardCallback;
import com.selrivio.sdk.client.leaderboard.LeaderboardActivity;
import com.selrivio.sdk.client.matchresult.OnlineMatchResultActivity;
import com.selrivio.sdk.dao.ScoreManagerDao;
import com.selrivio.sdk.entity.EloLeaderBoard;
import com.selrivio.sdk.entity.GlobalEloLeaderBoard;
import com.selrivio.sdk.entity.LeaderBoardData;
import com.selrivio.sdk.entity.LeaderboardType;
import com.selrivio.sdk.entity.MonthlyLeaderBoard;
import com.selrivio.sdk.entity.OnlinePendingScore;
import com.selrivio.sdk.entity.SDKGameResult;
import com.selrivio.sdk.entity.User;
import com.selrivio.sdk.entity.WeeklyLeaderBoard;
import com.selrivio.sdk.firebase.SDKRemoteDatabaseHelper;
import com.selrivio.sdk.utils.DateUtils;
import com.selrivio.sdk.utils.ELOUtils;
import com.selrivio.sdk.utils.GameServiceUtils;
import com.selrivio.sdk.utils.PrefDao;
import com.selrivio.sdk.utils.SDKLoggingHelper;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.Source;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.gson.Gson;

import java.util.Calendar;
import java.util.List;
import java.util.Set;

/**
 * Every read and sync works on the user currently held by SelriVioSDK and on the board ids its
 * client hands out for a game variant, so one instance can serve all variants. Reads are
 * synchronous against the local store. Syncs are asynchronous and report only through the
 * callback.
 */
public class LeaderboardClient implements Client {
    /**
     * Used to build intents and for the login check and force-flag reads. Preference writes inside
     * the sync callbacks use the SDK's app context instead.
     */
    private final Context context;
    /**
     * Stays null unless the two-argument constructor is used. Every use is null-checked, so
     * without it sync results are only logged. In some branches the force flag is then also left
     * set.
     */
    private LeaderboardCallback callback;

    /**
     * With no callback, sync outcomes are visible only through the local store and the log.
     */
    public LeaderboardClient(Context context) {
        this.context = context;
    }

    /**
     * The callback is called from the Firestore task listeners, once for each document a sync
     * handles. One submitScore can therefore bring several onComplete or onFailure calls.
     */
    public LeaderboardClient(Context context, LeaderboardCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * Function to get {@link Intent} for {@link LeaderboardActivity}
     */
    public Intent getLeaderBoardIntent() {
        // Uses the client's default game variant and adds no leaderboard type extra.
        return getLeaderBoardIntent(SelriVioSDK.getInstance().getClient().defaultGameVariant());
    }

    /**
     * The variant is passed in the "game_variant" extra. No "leaderboard_type" extra is added
     * here.
     */
    public Intent getLeaderBoardIntent(int gameVariant) {
        Intent intent = new Intent(context, LeaderboardActivity.class);
        intent.putExtra("game_variant", gameVariant);
        return intent;
    }

    /**
     * Same as the typed overload below, with the client's default game variant.
     */
    public Intent getLeaderBoardIntent(LeaderboardType leaderboardType) {
        return getLeaderBoardIntent(SelriVioSDK.getInstance().getClient().defaultGameVariant(), leaderboardType);
    }

    /**
     * Stores leaderboardType.id() under "leaderboard_type", so a null leaderboardType throws a
     * NullPointerException here before any intent is returned.
     */
    public Intent getLeaderBoardIntent(int gameVariant, LeaderboardType leaderboardType) {
        Intent intent = new Intent(context, LeaderboardActivity.class);
        intent.putExtra("game_variant", gameVariant);
        intent.putExtra("leaderboard_type", leaderboardType.id());
        return intent;
    }

    /**
     * Builds the match results intent for the default game variant.
     */
    public Intent getMatchResultsIntent() {
        return getMatchResultsIntent(SelriVioSDK.getInstance().getClient().defaultGameVariant());
    }

    /**
     * Only the "game_variant" extra is set for OnlineMatchResultActivity.
     */
    public Intent getMatchResultsIntent(int gameVariant) {
        Intent intent = new Intent(context, OnlineMatchResultActivity.class);
        intent.putExtra("game_variant", gameVariant);
        return intent;
    }

    /**
     * Starting record for a lifetime board: score and win, loss and draw counts all zero, with the
     * user's uid, name and image. Reads use it when no row is stored, and sync uses it when
     * neither the server nor the store has a record but queued scores or a guest record must be
     * folded in.
     */
    private LeaderBoardData buildEmptyLieTimeLeaderboard(String id, User user) {
        return new LeaderBoardData.Builder()
                .id(id).uId(user.getUid()).pName(user.getPlayerName())
                .img(user.getPlayerImg()).score(0L)
                .wCnt(0).lCnt(0).dCnt(0).build();
    }

    /**
     * Same zeroed record for one monthly page. In the sync loop, month and year come from the pair
     * being synced. For the current pair that pair is built from Calendar.MONTH, which counts from
     * zero, so March is passed as 2.
     */
    private MonthlyLeaderBoard buildEmptyMonthlyLeaderBoard(String id, User user, int calendarMonth, int year) {
        return new MonthlyLeaderBoard.Builder().id(id).uId(user.getUid()).pName(user.getPlayerName())
                .img(user.getPlayerImg()).score(0L)
                .wCnt(0).lCnt(0).dCnt(0)
                .month(calendarMonth).year(year).build();
    }

    /**
     * Zeroed record for one weekly page. weekNum is a WEEK_OF_YEAR value and year is the
     * week-based year used by submitScore and syncWeeklyLeaderboard.
     */
    private WeeklyLeaderBoard buildEmptyWeeklyLeaderBoard(String id, User user, int weekNum, int year) {
        return new WeeklyLeaderBoard.Builder().id(id).uId(user.getUid()).pName(user.getPlayerName())
                .img(user.getPlayerImg()).score(0L)
                .wCnt(0).lCnt(0).dCnt(0)
                .weekNum(weekNum).year(year).build();
    }

    /**
     * An Elo record starts at the client's initialElo for both score and hScore, with mCount 0. If
     * initialElo were 1200, a new player would show 1200 as both current and high score.
     */
    private EloLeaderBoard buildEmptyEloLeaderboard(String id, User user) {
        return new EloLeaderBoard.Builder()
                .id(id).uId(user.getUid()).pName(user.getPlayerName())
                .img(user.getPlayerImg()).score(SelriVioSDK.getInstance().getClient().initialElo())
                .hScore(SelriVioSDK.getInstance().getClient().initialElo())
                .mCount(0).build();
    }

    /**
     * Same starting values as the per-variant Elo record, typed for the global Elo board.
     */
    private GlobalEloLeaderBoard buildEmptyGlobalEloLeaderboard(String id, User user) {
        return new GlobalEloLeaderBoard.Builder()
                .id(id).uId(user.getUid()).pName(user.getPlayerName())
                .img(user.getPlayerImg()).score(SelriVioSDK.getInstance().getClient().initialElo())
                .hScore(SelriVioSDK.getInstance().getClient().initialElo())
                .mCount(0).build();
    }

    /**
     * Unlike eloLeaderBoardLocal, a missing user does not give null here. It gives the signed-out
     * record kept in preferences, or a fresh one at initialElo. With includePending, queued
     * entries are applied to the returned object only; nothing here writes it back to the store.
     */
    private GlobalEloLeaderBoard globalEloLeaderBoardLocal(boolean includePending, int gameVariant) {
        User user = SelriVioSDK.getInstance().getUser();
        if (user == null) {
            return globalEloLeaderBoardWithoutSignIn(gameVariant);
        }
        String leaderBoardId = SelriVioSDK.getInstance().getClient().globalEloLeaderboardId(gameVariant);
        // Reads the stored row for this uid and board id. A null result falls through to a zeroed
        // record, so a signed-in caller always gets an object.
        GlobalEloLeaderBoard leaderBoardData = ScoreManagerDao.getGlobalEloLeaderBoard(user.getUid(), leaderBoardId);
        if (leaderBoardData == null) {
            leaderBoardData = buildEmptyGlobalEloLeaderboard(leaderBoardId, user);
        }
        // includePending gives a view that already counts entries queued by submitGlobalElo but
        // not yet folded in by syncGlobalEloLeaderboard. submitGlobalElo relies on this so that
        // several results in a row chain from the latest value.
        if (includePending) {
            List<OnlinePendingScore> list = ScoreManagerDao.getUserOnlineScoreUpSync(leaderBoardId);
            if (list.size() > 0) {
                for (OnlinePendingScore score : list) {
                    leaderBoardData.consume(score);
                }
            }
        }
        return leaderBoardData;
    }

    /**
     * Delegates with the client's default game variant.
     */
    public GlobalEloLeaderBoard globalEloLeaderBoard(boolean includePending) {
        return globalEloLeaderBoard(includePending, SelriVioSDK.getInstance().getClient().defaultGameVariant());
    }

    /**
     * Returns null whenever the client has Elo disabled, so callers must check for null before
     * reading the score.
     */
    public GlobalEloLeaderBoard globalEloLeaderBoard(boolean includePending, int gameVariant) {
        if (SelriVioSDK.getInstance().getClient().isEloEnabled()) {
            return globalEloLeaderBoardLocal(includePending, gameVariant);
        }
        return null;
    }

    /**
     * Returns null when there is no current user, even with Elo enabled.
     */
    private EloLeaderBoard eloLeaderBoardLocal(boolean includePending, int gameVariant) {
        User user = SelriVioSDK.getInstance().getUser();
        if (user == null) {
            return null;
        }
        String leaderBoardId = SelriVioSDK.getInstance().getClient().eloLeaderboardId(gameVariant);
        // The stored row for this uid and board, or a zeroed record at initialElo when none exists
        // yet.
        EloLeaderBoard leaderBoardData = ScoreManagerDao.getEloLeaderBoard(user.getUid(), leaderBoardId);
        if (leaderBoardData == null) {
            leaderBoardData = buildEmptyEloLeaderboard(leaderBoardId, user);
        }
        // Queued deltas are applied one by one through consume, in the order the DAO returns them,
        // onto this in-memory object only.
        if (includePending) {
            List<OnlinePendingScore> list = ScoreManagerDao.getUserOnlineScoreUpSync(leaderBoardId);
            if (list.size() > 0) {
                for (OnlinePendingScore score : list) {
                    leaderBoardData.consume(score);
                }
            }
        }
        return leaderBoardData;
    }

    /**
     * Default-variant form. Null when Elo is disabled or no user is set.
     */
    public EloLeaderBoard eloLeaderBoard(boolean includePending) {
        return eloLeaderBoard(includePending, SelriVioSDK.getInstance().getClient().defaultGameVariant());
    }

    /**
     * Elo-enabled gate in front of eloLeaderBoardLocal.
     */
    public EloLeaderBoard eloLeaderBoard(boolean includePending, int gameVariant) {
        if (SelriVioSDK.getInstance().getClient().isEloEnabled()) {
            return eloLeaderBoardLocal(includePending, gameVariant);
        }
        return null;
    }

    /**
     * Default-variant form of the lifetime record read.
     */
    public LeaderBoardData leaderBoardData(boolean includePending) {
        return leaderBoardData(includePending, SelriVioSDK.getInstance().getClient().defaultGameVariant());
    }

    /**
     * Gives null without a current user. Otherwise gives the stored lifetime record or a zeroed
     * one, optionally with queued scores applied in memory.
     */
    public LeaderBoardData leaderBoardData(boolean includePending, int gameVariant) {
        User user = SelriVioSDK.getInstance().getUser();
        if (user == null) {
            return null;
        }
        String leaderBoardId = SelriVioSDK.getInstance().getClient().leaderboardId(gameVariant);
        LeaderBoardData leaderBoardData = ScoreManagerDao.getLeaderBoardData(user.getUid(), leaderBoardId);
        if (leaderBoardData == null) {
            leaderBoardData = buildEmptyLieTimeLeaderboard(leaderBoardId, user);
        }
        // Lifetime queued entries are read by board id alone, so every queued entry for this id is
        // counted, whatever its week or month fields hold.
        if (includePending) {
            List<OnlinePendingScore> list = ScoreManagerDao.getUserOnlineScoreUpSync(leaderBoardId);
            if (list.size() > 0) {
                for (OnlinePendingScore score : list) {
                    leaderBoardData.consume(score);
                }
            }
        }
        return leaderBoardData;
    }

    /**
     * Default-variant form of the monthly read.
     */
    public MonthlyLeaderBoard monthlyLeaderBoard(int calendarMonth, int year) {
        return monthlyLeaderBoard(calendarMonth, year, SelriVioSDK.getInstance().getClient().defaultGameVariant());
    }

    /**
     * No includePending option here. The result is the stored page for this month and year, or a
     * zeroed one, so scores still in the queue are not reflected. calendarMonth must use the same
     * numbering the page was stored with, which for pages written by submitScore is
     * Calendar.MONTH.
     */
    public MonthlyLeaderBoard monthlyLeaderBoard(int calendarMonth, int year, int gameVariant) {
        User user = SelriVioSDK.getInstance().getUser();
        if (user == null) {
            return null;
        }
        String leaderBoardId = SelriVioSDK.getInstance().getClient().monthlyLeaderboardId(gameVariant);
        MonthlyLeaderBoard leaderBoardData = ScoreManagerDao.getMonthlyLeaderBoard(user.getUid(), leaderBoardId, calendarMonth, year);
        if (leaderBoardData == null) {
            leaderBoardData = buildEmptyMonthlyLeaderBoard(leaderBoardId, user, calendarMonth, year);
        }
        return leaderBoardData;
    }

    /**
     * Default-variant form of the weekly read.
     */
    public WeeklyLeaderBoard weeklyLeaderBoard(int weekNum, int year) {
        return weeklyLeaderBoard(weekNum, year, SelriVioSDK.getInstance().getClient().defaultGameVariant());
    }

    /**
     * Like the monthly read: stored page or zeroed page for this week and year, without queued
     * scores.
     */
    public WeeklyLeaderBoard weeklyLeaderBoard(int weekNum, int year, int gameVariant) {
        User user = SelriVioSDK.getInstance().getUser();
        if (user == null) {
            return null;
        }
        String leaderBoardId = SelriVioSDK.getInstance().getClient().weeklyLeaderboardId(gameVariant);
        WeeklyLeaderBoard leaderBoardData = ScoreManagerDao.getWeeklyLeaderBoard(user.getUid(), leaderBoardId, weekNum, year);
        if (leaderBoardData == null) {
            leaderBoardData = buildEmptyWeeklyLeaderBoard(leaderBoardId, user, weekNum, year);
        }
        return leaderBoardData;
    }

    /**
     * Default-variant form. Returns the Elo change, or 0 when nothing is recorded.
     */
    public long submitElo(SDKGameResult sdkGameResult, long matchScore) {
        return submitElo(SelriVioSDK.getInstance().getClient().defaultGameVariant(), sdkGameResult, matchScore);
    }

    /**
     * Returns 0 and queues nothing unless the player is logged in and Elo is enabled. Otherwise
     * the new rating is worked out from the view that includes queued deltas, only the difference
     * is queued, and a sync of this board is started. The delta is returned at once, before the
     * remote write finishes or fails.
     */
    public long submitElo(int gameVariant, SDKGameResult sdkGameResult, long matchScore) {
        if (!GameServiceUtils.isLoggedIn(context) || !SelriVioSDK.getInstance().getClient().isEloEnabled()) {
            return 0;
        }
        final String leaderBoardId = SelriVioSDK.getInstance().getClient().eloLeaderboardId(gameVariant);
        // Including pending entries makes back-to-back results build on each other. If the stored
        // score is 1200 and a +16 is still queued, the next result is rated from 1216.
        EloLeaderBoard leaderBoardUI = eloLeaderBoard(true, gameVariant);

        // The update is worked out from the current score, the high score, the match count, the
        // game result and the match score.
        long newELO = ELOUtils.calculateUpdatedELO(leaderBoardUI.getScore(),
                leaderBoardUI.gethScore(),
                leaderBoardUI.getmCount(),
                sdkGameResult,
                matchScore);

        // If the view shows 1216 and calculateUpdatedELO returns 1230, the delta is 14. That 14 is
        // both what is queued and what the caller gets back.
        long delta = newELO - leaderBoardUI.getScore();
        // Week, month and year on the queued entry follow the SDK's server time, not the device
        // clock.
        Calendar calendar = DateUtils.timeFromMillis(SelriVioSDK.getInstance().serverTime());
        ScoreManagerDao.insertScoreUpsync(null, new OnlinePendingScore(leaderBoardId,
                delta,
                sdkGameResult,
                calendar.get(Calendar.WEEK_OF_YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.YEAR),
                calendar.getTimeInMillis()));
        // Starts the asynchronous read-merge-write of this Elo board. Its result reaches only the
        // callback.
        syncEloLeaderboard(leaderBoardId);
        return delta;
    }

    /**
     * Default-variant form of submitGlobalElo.
     */
    public long submitGlobalElo(SDKGameResult sdkGameResult, long matchScore) {
        return submitGlobalElo(SelriVioSDK.getInstance().getClient().defaultGameVariant(), sdkGameResult, matchScore);
    }

    /**
     * Only the Elo-enabled gate applies up front. Login state later decides whether the delta goes
     * to the preference-backed signed-out record or to the queue.
     */
    public long submitGlobalElo(int gameVariant, SDKGameResult sdkGameResult, long matchScore) {
        if (!SelriVioSDK.getInstance().getClient().isEloEnabled()) {
            return 0;
        }

        final String leaderBoardId = SelriVioSDK.getInstance().getClient().globalEloLeaderboardId(gameVariant);
        // For a caller with no current user this is the preference-backed record, so signed-out
        // play also builds on its own last value.
        GlobalEloLeaderBoard leaderBoardUI = globalEloLeaderBoard(true, gameVariant);

        long newELO = ELOUtils.calculateUpdatedELO(leaderBoardUI.getScore(),
                leaderBoardUI.gethScore(),
                leaderBoardUI.getmCount(),
                sdkGameResult,
                matchScore);

        // The same delta is used on both paths below.
        long delta = newELO - leaderBoardUI.getScore();
        // Signed-out path: the delta is applied straight to the record, which is then saved as
        // JSON under "p_gelo_without_signin_" plus its id. Nothing is queued and no sync runs.
        // syncGlobalEloLeaderboard later takes this JSON over when the signed-in user has no
        // global record yet.
        if (!GameServiceUtils.isLoggedIn(context)) {
            leaderBoardUI.consume(delta);
            // The key uses the record's own id. For a record from
            // globalEloLeaderBoardWithoutSignIn that id is the board id, so the key matches the
            // one the read and the sync use.
            PrefDao.saveStringVal(SelriVioSDK.getInstance().getAppContext(), "p_gelo_without_signin_" + leaderBoardUI.getId(),
                    new Gson().toJson(leaderBoardUI));
            return delta;
        }
        // Signed-in path, same as submitElo: server-time calendar, queued delta, then an
        // asynchronous sync.
        Calendar calendar = DateUtils.timeFromMillis(SelriVioSDK.getInstance().serverTime());
        ScoreManagerDao.insertScoreUpsync(null, new OnlinePendingScore(leaderBoardId,
                delta,
                sdkGameResult,
                calendar.get(Calendar.WEEK_OF_YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.YEAR),
                calendar.getTimeInMillis()));
        // The returned delta does not wait on this sync.
        syncGlobalEloLeaderboard(leaderBoardId);
        return delta;
    }

    /**
     * Default-variant form of submitScore.
     */
    public void submitScore(int score, SDKGameResult sdkGameResult) {
        submitScore(SelriVioSDK.getInstance().getClient().defaultGameVariant(), score, sdkGameResult);
    }

    /**
     * Records one game result on three boards of the variant: lifetime, weekly and monthly. Each
     * gets a queued entry carrying the same score and timestamp, and each is then synced. When the
     * player is not logged in, the result is dropped without any notice.
     */
    public void submitScore(int gameVariant, int score, SDKGameResult sdkGameResult) {

        if (!GameServiceUtils.isLoggedIn(context)) {
            return;
        }

        final String leaderBoardId = SelriVioSDK.getInstance().getClient().leaderboardId(gameVariant);
        final String weeklyLeaderboardId = SelriVioSDK.getInstance().getClient().weeklyLeaderboardId(gameVariant);
        final String monthlyLeaderboardId = SelriVioSDK.getInstance().getClient().monthlyLeaderboardId(gameVariant);
        // Any exception while queuing or starting a sync is only logged. Entries queued before the
        // failure stay queued and can be sent by a later checkForLeaderboardUpSyncDownSync.
        try {
            // One calendar instance feeds all three entries, so they agree on week, month and
            // time.
            Calendar calendar = DateUtils.timeFromMillis(SelriVioSDK.getInstance().serverTime());
            // The lifetime entry carries week, month and calendar year, though the lifetime sync
            // reads its queue by board id only.
            ScoreManagerDao.insertScoreUpsync(null, new OnlinePendingScore(leaderBoardId,
                    score,
                    sdkGameResult,
                    calendar.get(Calendar.WEEK_OF_YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.YEAR),
                    calendar.getTimeInMillis()));

            // a week's page is named by the year that the week belongs to, which in the last days
            // of December can be the next one
            ScoreManagerDao.insertScoreUpsync(null, new OnlinePendingScore(weeklyLeaderboardId,
                    score,
                    sdkGameResult,
                    calendar.get(Calendar.WEEK_OF_YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.getWeekYear(),
                    calendar.getTimeInMillis()));
            // The monthly page is keyed by Calendar.MONTH and Calendar.YEAR. A score on 15 March
            // is queued with month 2 and that year, the pair syncMonthlyLeaderboard rebuilds for
            // the current month.
            ScoreManagerDao.insertScoreUpsync(null, new OnlinePendingScore(monthlyLeaderboardId,
                    score,
                    sdkGameResult,
                    calendar.get(Calendar.WEEK_OF_YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.YEAR),
                    calendar.getTimeInMillis()));

            // The three syncs start one after another without waiting on each other. Their
            // Firestore reads run in parallel, so callback calls can arrive in any order.
            syncLifeTimeLeaderboard(leaderBoardId);
            syncMonthlyLeaderboard(monthlyLeaderboardId);
            syncWeeklyLeaderboard(weeklyLeaderboardId);
        } catch (Exception e) {
            SDKLoggingHelper.logException(LeaderboardClient.class.getSimpleName(), e);
        }
    }

    /**
     * Lifetime board sync. It reads the server copy and picks it or the local row. It folds in
     * every queued entry for the id and any guest record, updates the profile fields, pushes when
     * the up-sync flag is set, and otherwise stores the server copy locally. Without a current
     * user it returns with no callback.
     */
    private void syncLifeTimeLeaderboard(final String leaderBoardId) {
        final User user = SelriVioSDK.getInstance().getUser();
        if (user == null) {
            return;
        }

        try {


            // One document for each board id and uid, as located by SDKRemoteDatabaseHelper.
            final DocumentReference dbRef = SDKRemoteDatabaseHelper.leaderBoardRecord(leaderBoardId, user.getUid());
            // Source.SERVER makes Firestore answer from the backend only, so offline the task
            // fails instead of returning a cached copy. The queue and local rows then stay as they
            // are for a later run.
            dbRef.get(Source.SERVER)
                    .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                        @Override
                        public void onComplete(Task<DocumentSnapshot> task) {
                            try {
                                if (task.isSuccessful()) {
                                    DocumentSnapshot document = task.getResult();
                                    LeaderBoardData leaderBoardDataRemote = null;
                                    // The queue is read here, before the record is chosen, and is
                                    // deleted later only after its entries have been applied.
                                    List<OnlinePendingScore> list = ScoreManagerDao.getUserOnlineScoreUpSync(leaderBoardId);
                                    if (document != null && document.exists()) {
                                        leaderBoardDataRemote = document.toObject(LeaderBoardData.class);
                                    }
                                    // The local row replaces the server copy when it has an unsent
                                    // change or the server has none. For example, local pending
                                    // with a server copy present keeps the local one, so a newer
                                    // local total is not lost. Local not pending with a server
                                    // copy present keeps the server one, which becomes the new
                                    // local row further down.
                                    LeaderBoardData finalLeaderboardData = ScoreManagerDao.getLeaderBoardData(user.getUid(), leaderBoardId);
                                    if (finalLeaderboardData != null && (finalLeaderboardData.upSyncPending() || leaderBoardDataRemote == null)) {
                                        leaderBoardDataRemote = finalLeaderboardData;
                                    }
                                    // Queued scores are applied to the chosen record, or to a
                                    // zeroed one if there is none. The queue for this id is then
                                    // deleted and the record is saved with its up-sync flag set.
                                    // From here on the scores live in that flagged row rather than
                                    // in the queue.
                                    if (list.size() > 0) {
                                        if (leaderBoardDataRemote == null) {
                                            //create new entity
                                            leaderBoardDataRemote = buildEmptyLieTimeLeaderboard(leaderBoardId, user);
                                        }
                                        //update with pending score and de register pending scores once updated
                                        for (OnlinePendingScore score : list) {
                                            // Each entry is applied once, in the DAO's order.
                                            // Deleting the queue right after keeps a later run
                                            // from applying the same entries again.
                                            leaderBoardDataRemote.consume(score);
                                        }
                                        //delete pending scores from local db
                                        ScoreManagerDao.deleteUpSyncData(null, leaderBoardId);

                                        //set sync pending to say the data upload to remote not done yet.
                                        leaderBoardDataRemote.setUpSyncPending(true);
                                        //insert back leaderBoardData, which is either updated or completely new
                                        ScoreManagerDao.insertLeaderBoardData(null, leaderBoardDataRemote);

                                    }
                                    // A record stored under another uid for this board is combined
                                    // into the user's record through merge. That guest row is then
                                    // deleted by its own uid, and the result is flagged and saved.
                                    LeaderBoardData guestLeaderBoardDataToMigrate = ScoreManagerDao.getGuestLeaderBoardDataToMigrate(user.getUid(), leaderBoardId);
                                    if (guestLeaderBoardDataToMigrate != null) {
                                        if (leaderBoardDataRemote == null) {
                                            //create new entity
                                            leaderBoardDataRemote = buildEmptyLieTimeLeaderboard(leaderBoardId, user);
                                        }
                                        leaderBoardDataRemote.merge(guestLeaderBoardDataToMigrate);
                                        ScoreManagerDao.deleteLeaderBoardData(null, guestLeaderBoardDataToMigrate.getuId(), leaderBoardId);
                                        //set sync pending to say the data upload to remote not done yet.
                                        leaderBoardDataRemote.setUpSyncPending(true);
                                        ScoreManagerDao.insertLeaderBoardData(null, leaderBoardDataRemote);
                                    }
                                    // If any of name, image or avatar id differs from the user's
                                    // current profile, all three are copied over and the record is
                                    // flagged, so a profile change alone is enough to cause a
                                    // push.
                                    if (leaderBoardDataRemote != null
                                            && (!user.getPlayerName().equals(leaderBoardDataRemote.getpName()) ||
                                            !user.getPlayerImg().equals(leaderBoardDataRemote.getImg()) ||
                                            !user.getAvatarId().equals(leaderBoardDataRemote.getAvatarId()))) {
                                        leaderBoardDataRemote.setpName(user.getPlayerName());
                                        leaderBoardDataRemote.setImg(user.getPlayerImg());
                                        leaderBoardDataRemote.setAvatarId(user.getAvatarId());

                                        leaderBoardDataRemote.setUpSyncPending(true);
                                        ScoreManagerDao.insertLeaderBoardData(null, leaderBoardDataRemote);
                                    }

                                    // The record now holds an up-sync flag that was set here or
                                    // carried over from the local row.
                                    if (leaderBoardDataRemote != null) {
                                        if (leaderBoardDataRemote.upSyncPending()) {
                                            // The flag is cleared before set, so the document
                                            // written to Firestore holds false. The local row is
                                            // rewritten with the cleared flag only once the write
                                            // succeeds.
                                            leaderBoardDataRemote.setUpSyncPending(false);
                                            final LeaderBoardData leaderBoardDataToPush = leaderBoardDataRemote;
                                            // A plain set replaces the whole server document with
                                            // this record's fields.
                                            dbRef.set(leaderBoardDataRemote)
                                                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                                                        @Override
                                                        public void onSuccess(Void unused) {
                                                            // After a confirmed write, the local row is saved
                                                            // unflagged and the force flag for this board is
                                                            // cleared. The callback then gets the record that
                                                            // was pushed.
                                                            ScoreManagerDao.insertLeaderBoardData(null,
                                                                    leaderBoardDataToPush);
                                                            PrefDao.saveBooleanValue(SelriVioSDK.getInstance().getAppContext(),
                                                                    "pref_force_sync_leaderboard_" + leaderBoardId, false);
                                                            if (callback != null) {
                                                                callback.onComplete(leaderBoardDataToPush);
                                                            }
                                                        }
                                                    })
                                                    .addOnFailureListener(new OnFailureListener() {
                                                        @Override
                                                        public void onFailure(Exception e) {
                                                            SDKLoggingHelper.logException(LeaderboardClient.class.getSimpleName(), e);
                                                            if (callback != null) {
                                                                callback.onFailure();
                                                            }
                                                        }
                                                    });

                                        } else {
                                            // Nothing to send: the chosen record, often the server
                                            // copy, is saved locally as the down-sync step, the
                                            // force flag is cleared, and the callback gets that
                                            // record.
                                            ScoreManagerDao.insertLeaderBoardData(null, leaderBoardDataRemote);
                                            PrefDao.saveBooleanValue(SelriVioSDK.getInstance().getAppContext(),
                                                    "pref_force_sync_leaderboard_" + leaderBoardId, false);
                                            if (callback != null) {
                                                callback.onComplete(leaderBoardDataRemote);
                                            }
                                        }
                                    } else {
                                        // No server document, no local row, no queue and no guest
                                        // record. Here the force flag is cleared only when a
                                        // callback is set, and the callback then gets null.
                                        if (callback != null) {
                                            //remove pending update flag
                                            PrefDao.saveBooleanValue(SelriVioSDK.getInstance().getAppContext(),
                                                    "pref_force_sync_leaderboard_" + leaderBoardId, false);
                                            callback.onComplete(null);
                                        }
                                    }
                                } else {
                                    // The server read failed. The failure is logged and reported,
                                    // and all local data is left untouched.
                                    SDKLoggingHelper.logException(LeaderboardClient.class.getSimpleName(), task.getException());
                                    if (callback != null) {
                                        callback.onFailure();
                                    }
                                }
                            } catch (Exception e) {
                                // Catches exceptions thrown while merging or saving inside the
                                // listener, which would otherwise be lost on the task's callback
                                // thread.
                                SDKLoggingHelper.logException(LeaderboardClient.class.getSimpleName(), e);
                                if (callback != null) {
                                    callback.onFailure();
                                }
                            }

                        }
                    });

        } catch (Exception e) {
            // Catches exceptions thrown while building the reference or starting the read, before
            // any listener runs.
            SDKLoggingHelper.logException(LeaderboardClient.class.getSimpleName(), e);
            if (callback != null) {
                callback.onFailure();
            }
        }
    }

    /**
     * Per-variant Elo board sync. It follows the lifetime flow with two differences: guest data is
     * handled differently, and the callback's onComplete always gets null rather than the record.
     */
    private void syncEloLeaderboard(final String leaderBoardId) {
        final User user = SelriVioSDK.getInstance().getUser();
        if (user == null) {
            return;
        }

        try {

            // The Elo document path comes from eloLeaderBoardRecord, separate from the lifetime
            // one.
            final DocumentReference dbRef = SDKRemoteDatabaseHelper.eloLeaderBoardRecord(leaderBoardId, user.getUid());

            // Server-only read. Offline it fails and leaves the queued deltas in place.
            dbRef.get(Source.SERVER).addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                @Override
                public void onComplete(Task<DocumentSnapshot> task) {
                    try {
                        if (task.isSuccessful()) {
                            DocumentSnapshot document = task.getResult();
                            EloLeaderBoard eloLeaderBoardDataRemote = null;
                            // Queued Elo deltas for this board id are read before the record is
                            // chosen.
                            List<OnlinePendingScore> list = ScoreManagerDao.getUserOnlineScoreUpSync(leaderBoardId);
                            if (document != null && document.exists()) {
                                eloLeaderBoardDataRemote = document.toObject(EloLeaderBoard.class);
                            }
                            // Same rule as the lifetime sync: the local row wins when it has an
                            // unsent change or the server has no document.
                            EloLeaderBoard finalEloLeaderBoard = ScoreManagerDao.getEloLeaderBoard(user.getUid(), leaderBoardId);
                            if (finalEloLeaderBoard != null && (finalEloLeaderBoard.upSyncPending() || eloLeaderBoardDataRemote == null)) {
                                eloLeaderBoardDataRemote = finalEloLeaderBoard;
                            }
                            // Queued deltas are applied and the queue for this id is deleted, then
                            // the record is flagged and saved so the deltas are not lost if the
                            // push below fails.
                            if (list.size() > 0) {
                                if (eloLeaderBoardDataRemote == null) {
                                    //create new entity
                                    eloLeaderBoardDataRemote = buildEmptyEloLeaderboard(leaderBoardId, user);
                                }
                                //update with pending score and de register pending scores once updated
                                for (OnlinePendingScore score : list) {
                                    eloLeaderBoardDataRemote.consume(score);
                                }
                                //delete pending scores from local db
                                ScoreManagerDao.deleteUpSyncData(null, leaderBoardId);

                                //set sync pending to say the data upload to remote not done yet.
                                eloLeaderBoardDataRemote.setUpSyncPending(true);
                                //insert back eloLeaderBoardData, which is either updated or completely new
                                ScoreManagerDao.insertEloLeaderBoard(null, eloLeaderBoardDataRemote);

                            }
                            // A guest Elo record is merged only into a freshly built record, when
                            // neither side had one. When a record already exists, it is kept as it
                            // is. In both cases the guest row is deleted.
                            EloLeaderBoard guestEloLeaderBoardDataToMigrate = ScoreManagerDao.getGuestEloLeaderBoardToMigrate(user.getUid(), leaderBoardId);
                            if (guestEloLeaderBoardDataToMigrate != null) {
                                if (eloLeaderBoardDataRemote == null) {
                                    //create new entity
                                    eloLeaderBoardDataRemote = buildEmptyEloLeaderboard(leaderBoardId, user);
                                    eloLeaderBoardDataRemote.merge(guestEloLeaderBoardDataToMigrate);
                                    //set sync pending to say the data upload to remote not done yet.
                                    eloLeaderBoardDataRemote.setUpSyncPending(true);
                                    ScoreManagerDao.insertEloLeaderBoard(null, eloLeaderBoardDataRemote);
                                }
                                ScoreManagerDao.deleteEloLeaderBoard(null, guestEloLeaderBoardDataToMigrate.getuId(), leaderBoardId);
                            }
                            // Any difference in name, image or avatar id refreshes all three
                            // fields and flags the record for upload.
                            if (eloLeaderBoardDataRemote != null && (!user.getPlayerName().equals(eloLeaderBoardDataRemote.getpName())
                                    || !user.getPlayerImg().equals(eloLeaderBoardDataRemote.getImg())
                                    || !user.getAvatarId().equals(eloLeaderBoardDataRemote.getAvatarId()))) {
                                eloLeaderBoardDataRemote.setpName(user.getPlayerName());
                                eloLeaderBoardDataRemote.setImg(user.getPlayerImg());
                                eloLeaderBoardDataRemote.setAvatarId(user.getAvatarId());

                                eloLeaderBoardDataRemote.setUpSyncPending(true);
                                ScoreManagerDao.insertEloLeaderBoard(null, eloLeaderBoardDataRemote);
                            }
                            if (eloLeaderBoardDataRemote != null) {
                                if (eloLeaderBoardDataRemote.upSyncPending()) {
                                    // Cleared before the write so the server copy is stored
                                    // unflagged.
                                    eloLeaderBoardDataRemote.setUpSyncPending(false);
                                    final EloLeaderBoard leaderBoardDataToPush = eloLeaderBoardDataRemote;
                                    dbRef.set(eloLeaderBoardDataRemote)
                                            .addOnSuccessListener(new OnSuccessListener<Void>() {
                                                @Override
                                                public void onSuccess(Void unused) {
                                                    // On a confirmed write the unflagged record is saved
                                                    // locally and the force flag for this id is cleared.
                                                    // The callback gets null, not the record.
                                                    ScoreManagerDao.insertEloLeaderBoard(null,
                                                            leaderBoardDataToPush);
                                                    PrefDao.saveBooleanValue(SelriVioSDK.getInstance().getAppContext(),
                                                            "pref_force_sync_leaderboard_" + leaderBoardId, false);
                                                    if (callback != null) {
                                                        callback.onComplete(null);
                                                    }
                                                }
                                            })
                                            .addOnFailureListener(new OnFailureListener() {
                                                @Override
                                                public void onFailure(Exception e) {
                                                    // Logged and reported. The force flag stays as it
                                                    // was.
                                                    SDKLoggingHelper.logException(LeaderboardClient.class.getSimpleName(), e);
                                                    if (callback != null) {
                                                        callback.onFailure();
                                                    }
                                                }
                                            });

                                } else {
                                    // Nothing to upload: the chosen record is stored locally and
                                    // the force flag is cleared.
                                    ScoreManagerDao.insertEloLeaderBoard(null, eloLeaderBoardDataRemote);
                                    PrefDao.saveBooleanValue(SelriVioSDK.getInstance().getAppContext(),
                                            "pref_force_sync_leaderboard_" + leaderBoardId, false);
                                    if (callback != null) {
                                        callback.onComplete(null);
                                    }
                                }
                            } else {
                                // No record on either side. The flag is cleared only when a
                                // callback exists, mirroring the lifetime sync.
                                if (callback != null) {
                                    //remove pending update flag
                                    PrefDao.saveBooleanValue(SelriVioSDK.getInstance().getAppContext(),
                                            "pref_force_sync_leaderboard_" + leaderBoardId, false);
                                    callback.onComplete(null);
                                }
                            }
                        } else {
                            // Failed server read. Logged, reported, and nothing changed locally.
                            SDKLoggingHelper.logException(LeaderboardClient.class.getSimpleName(), task.getException());
                            if (callback != null) {
                                callback.onFailure();
                            }
                        }
                    } catch (Exception e) {
                        SDKLoggingHelper.logException(LeaderboardClient.class.getSimpleName(), e);
                        if (callback != null) {
                            callback.onFailure();
                        }
                    }

                }
            });

        } catch (Exception e) {
            // Failure before the read was started. Logged and reported.
            SDKLoggingHelper.logException(LeaderboardClient.class.getSimpleName(), e);
            if (callback != null) {
                callback.onFailure();
            }
        }

    }

    /**
     * Global Elo sync. It follows the per-variant Elo flow and adds one step: a signed-in user
     * with no global record takes over the record kept in preferences from signed-out play.
     */
    private void syncGlobalEloLeaderboard(final String leaderBoardId) {
        final User user = SelriVioSDK.getInstance().getUser();
        if (user == null) {
            return;
        }

        try {

            // The document path comes from globalEloLeaderBoardRecord for this id and uid.
            final DocumentReference dbRef = SDKRemoteDatabaseHelper.globalEloLeaderBoardRecord(leaderBoardId, user.getUid());

            // Server-only read, so offline runs end in onFailure and keep the queue.
            dbRef.get(Source.SERVER).addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                @Override
                public void onComplete(Task<DocumentSnapshot> task) {
                    try {
                        if (task.isSuccessful()) {
                            DocumentSnapshot document = task.getResult();
                            GlobalEloLeaderBoard eloLeaderBoardDataRemote = null;
                            List<OnlinePendingScore> list = ScoreManagerDao.getUserOnlineScoreUpSync(leaderBoardId);
                            if (document != null && document.exists()) {
                                eloLeaderBoardDataRemote = document.toObject(GlobalEloLeaderBoard.class);
                            }
                            // The local row wins when it has an unsent change or the server has
                            // none.
                            GlobalEloLeaderBoard finalEloLeaderBoard = ScoreManagerDao.getGlobalEloLeaderBoard(user.getUid(), leaderBoardId);
                            if (finalEloLeaderBoard != null && (finalEloLeaderBoard.upSyncPending() || eloLeaderBoardDataRemote == null)) {
                                eloLeaderBoardDataRemote = finalEloLeaderBoard;
                            }
                            // Queued deltas are applied, the queue for this id is cleared, and the
                            // record is flagged and saved before any push.
                            if (list.size() > 0) {
                                if (eloLeaderBoardDataRemote == null) {
                                    //create new entity
                                    eloLeaderBoardDataRemote = buildEmptyGlobalEloLeaderboard(leaderBoardId, user);
                                }
                                //update with pending score and de register pending scores once updated
                                for (OnlinePendingScore score : list) {
                                    eloLeaderBoardDataRemote.consume(score);
                                }
                                //delete pending scores from local db
                                ScoreManagerDao.deleteUpSyncData(null, leaderBoardId);

                                //set sync pending to say the data upload to remote not done yet.
                                eloLeaderBoardDataRemote.setUpSyncPending(true);
                                //insert back eloLeaderBoardData, which is either updated or completely new
                                ScoreManagerDao.insertGlobalEloLeaderBoard(null, eloLeaderBoardDataRemote);

                            }
                            // As in the per-variant Elo sync, a guest record is merged only into a
                            // freshly built record when neither side has one, and the guest row is
                            // deleted in all cases.
                            GlobalEloLeaderBoard guestEloLeaderBoardDataToMigrate = ScoreManagerDao.getGuestGlobalEloLeaderBoardToMigrate(user.getUid(), leaderBoardId);
                            if (guestEloLeaderBoardDataToMigrate != null) {
                                if (eloLeaderBoardDataRemote == null) {
                                    //create new entity
                                    eloLeaderBoardDataRemote = buildEmptyGlobalEloLeaderboard(leaderBoardId, user);
                                    eloLeaderBoardDataRemote.merge(guestEloLeaderBoardDataToMigrate);
                                    //set sync pending to say the data upload to remote not done yet.
                                    eloLeaderBoardDataRemote.setUpSyncPending(true);
                                    ScoreManagerDao.insertGlobalEloLeaderBoard(null, eloLeaderBoardDataRemote);
                                }
                                ScoreManagerDao.deleteGlobalEloLeaderBoard(null, guestEloLeaderBoardDataToMigrate.getuId(), leaderBoardId);
                            }
                            // Still no record: the preference-backed signed-out record is read.
                            // When no JSON is stored, that helper builds a fresh one at
                            // initialElo, so this branch also creates a first global record at the
                            // initial rating for a user who never played signed out.
                            if (eloLeaderBoardDataRemote == null) {
                                eloLeaderBoardDataRemote = globalEloLeaderBoardWithoutSignIn(leaderBoardId);
                                if (eloLeaderBoardDataRemote != null) {
                                    // A new record carrying the user's uid, name and image is
                                    // built first. The signed-out one has only an id and scores,
                                    // so it is merged into the new record rather than used as it
                                    // is.
                                    GlobalEloLeaderBoard leaderBoardWithouSignIn = buildEmptyGlobalEloLeaderboard(leaderBoardId, user);
                                    leaderBoardWithouSignIn.merge(eloLeaderBoardDataRemote);
                                    eloLeaderBoardDataRemote = leaderBoardWithouSignIn;
                                    eloLeaderBoardDataRemote.setUpSyncPending(true);
                                    ScoreManagerDao.insertGlobalEloLeaderBoard(null, eloLeaderBoardDataRemote);
                                    // Saving null under the signed-out key clears the stored JSON,
                                    // so the same signed-out progress is taken over once rather
                                    // than merged on every sync.
                                    PrefDao.saveStringVal(SelriVioSDK.getInstance().getAppContext(),
                                            "p_gelo_without_signin_" + leaderBoardId, null);
                                }
                            }
                            // Profile fields are refreshed, and the record flagged, whenever any
                            // one of them differs from the current user.
                            if (eloLeaderBoardDataRemote != null && (!user.getPlayerName().equals(eloLeaderBoardDataRemote.getpName())
                                    || !user.getPlayerImg().equals(eloLeaderBoardDataRemote.getImg())
                                    || !user.getAvatarId().equals(eloLeaderBoardDataRemote.getAvatarId()))) {
                                eloLeaderBoardDataRemote.setpName(user.getPlayerName());
                                eloLeaderBoardDataRemote.setImg(user.getPlayerImg());
                                eloLeaderBoardDataRemote.setAvatarId(user.getAvatarId());

                                eloLeaderBoardDataRemote.setUpSyncPending(true);
                                ScoreManagerDao.insertGlobalEloLeaderBoard(null, eloLeaderBoardDataRemote);
                            }
                            if (eloLeaderBoardDataRemote != null) {
                                if (eloLeaderBoardDataRemote.upSyncPending()) {
                                    // The flag is cleared before the write, so the server copy
                                    // holds false. The local row gets the cleared flag only in
                                    // onSuccess.
                                    eloLeaderBoardDataRemote.setUpSyncPending(false);
                                    final GlobalEloLeaderBoard leaderBoardDataToPush = eloLeaderBoardDataRemote;
                                    dbRef.set(eloLeaderBoardDataRemote)
                                            .addOnSuccessListener(new OnSuccessListener<Void>() {
                                                @Override
                                                public void onSuccess(Void unused) {
                                                    // Confirmed write: the unflagged record is saved and
                                                    // the force flag is cleared. The callback gets null.
                                                    ScoreManagerDao.insertGlobalEloLeaderBoard(null,
                                                            leaderBoardDataToPush);
                                                    PrefDao.saveBooleanValue(SelriVioSDK.getInstance().getAppContext(),
                                                            "pref_force_sync_leaderboard_" + leaderBoardId, false);
                                                    if (callback != null) {
                                                        callback.onComplete(null);
                                                    }
                                                }
                                            })
                                            .addOnFailureListener(new OnFailureListener() {
                                                @Override
                                                public void onFailure(Exception e) {
                                                    // Logged and reported. The force flag is left set if
                                                    // it was set.
                                                    SDKLoggingHelper.logException(LeaderboardClient.class.getSimpleName(), e);
                                                    if (callback != null) {
                                                        callback.onFailure();
                                                    }
                                                }
                                            });

                                } else {
                                    // Nothing to upload: the chosen record is stored locally as
                                    // the down-sync result and the force flag is cleared.
                                    ScoreManagerDao.insertGlobalEloLeaderBoard(null, eloLeaderBoardDataRemote);
                                    PrefDao.saveBooleanValue(SelriVioSDK.getInstance().getAppContext(),
                                            "pref_force_sync_leaderboard_" + leaderBoardId, false);
                                    if (callback != null) {
                                        callback.onComplete(null);
                                    }
                                }
                            } else {
                                // This branch is reached only when even the signed-out helper gave
                                // no record.
                                if (callback != null) {
                                    //remove pending update flag
                                    PrefDao.saveBooleanValue(SelriVioSDK.getInstance().getAppContext(),
                                            "pref_force_sync_leaderboard_" + leaderBoardId, false);
                                    callback.onComplete(null);
                                }
                            }
                        } else {
                            // Server read failed. Logged, reported, and nothing is changed
                            // locally.
                            SDKLoggingHelper.logException(LeaderboardClient.class.getSimpleName(), task.getException());
                            if (callback != null) {
                                callback.onFailure();
                            }
                        }
                    } catch (Exception e) {
                        SDKLoggingHelper.logException(LeaderboardClient.class.getSimpleName(), e);
                        if (callback != null) {
                            callback.onFailure();
                        }
                    }

                }
            });

        } catch (Exception e) {
            // Failure before the read started. Logged and reported.
            SDKLoggingHelper.logException(LeaderboardClient.class.getSimpleName(), e);
            if (callback != null) {
                callback.onFailure();
            }
        }

    }

    /**
     * Turns the variant into its global Elo board id and reads the signed-out record for that id.
     */
    private GlobalEloLeaderBoard globalEloLeaderBoardWithoutSignIn(int gameVariant) {
        return globalEloLeaderBoardWithoutSignIn(SelriVioSDK.getInstance().getClient().globalEloLeaderboardId(gameVariant));
    }

    /**
     * Gives the JSON-decoded record saved by submitGlobalElo, or, when nothing is stored, a new
     * record with only the board id, initialElo as score and high score, and zero matches. The
     * result is a fresh object each time, so changes to it last only if they are saved under the
     * same key again.
     */
    private GlobalEloLeaderBoard globalEloLeaderBoardWithoutSignIn(String leaderboardId) {
        String json = PrefDao.getStringVal(SelriVioSDK.getInstance().getAppContext(), "p_gelo_without_signin_" + leaderboardId);
        if (json != null && !json.isEmpty()) {
            return new Gson().fromJson(json, GlobalEloLeaderBoard.class);
        }

        return new GlobalEloLeaderBoard.Builder().id(leaderboardId)
                .score(SelriVioSDK.getInstance().getClient().initialElo())
                .hScore(SelriVioSDK.getInstance().getClient().initialElo())
                .mCount(0)
                .build();
    }

    /**
     * Monthly board sync. Each (month, year) page that still has work is fetched, merged and
     * pushed on its own, so one call can start several Firestore reads and bring one callback call
     * per page.
     */
    private void syncMonthlyLeaderboard(final String leaderBoardId) {
        final User user = SelriVioSDK.getInstance().getUser();
        if (user == null) {
            return;
        }

        // Current month and year come from server time. MONTH counts from zero, so the current
        // page for March is (2, year), matching what submitScore queues.
        Calendar calendar = DateUtils.timeFromMillis(SelriVioSDK.getInstance().serverTime());
        final int currentYear = calendar.get(Calendar.YEAR);
        final int currentMonth = calendar.get(Calendar.MONTH);

        // Every (month, year) page with pending up sync is synced separately
        Set<Pair<Integer, Integer>> monthYearSet = ScoreManagerDao.getUpSyncPendingMonthSet(user.getUid(), leaderBoardId);
        //check if SYNC pending flag is enabled via SYNC method for current month
        if (PrefDao.getBooleanValue(context, "pref_force_sync_leaderboard_" + leaderBoardId)) {
            monthYearSet.add(new Pair<>(currentMonth, currentYear));
        }

        // Each page has its own try block, so an exception on one page is reported and the loop
        // goes on with the rest.
        for (Pair<Integer, Integer> monthYearPair : monthYearSet) {
            try {
                // The document path includes month and year, so each page has its own document.
                final DocumentReference dbRef = SDKRemoteDatabaseHelper.monthlyLeaderBoardRecord(leaderBoardId, user.getUid(), monthYearPair.first, monthYearPair.second);

                dbRef.get(Source.SERVER).addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(Task<DocumentSnapshot> task) {
                        try {
                            if (task.isSuccessful()) {
                                DocumentSnapshot document = task.getResult();
                                MonthlyLeaderBoard monthlyLeaderBoardDataRemote = null;
                                if (document != null && document.exists()) {
                                    monthlyLeaderBoardDataRemote = document.toObject(MonthlyLeaderBoard.class);
                                }
                                // Both the stored page and the queue are read for this month and
                                // year only, so entries for other pages stay queued.
                                MonthlyLeaderBoard finalMonthlyMonthlyLeaderBoard = ScoreManagerDao.getMonthlyLeaderBoard(user.getUid(), leaderBoardId, monthYearPair.first, monthYearPair.second);
                                List<OnlinePendingScore> list = ScoreManagerDao.getUserOnlineScoreUpSyncForMonth(leaderBoardId, monthYearPair.first, monthYearPair.second);
                                // Same selection rule as the other syncs: the local page wins when
                                // flagged or when the server has no document for it.
                                if (finalMonthlyMonthlyLeaderBoard != null && (finalMonthlyMonthlyLeaderBoard.upSyncPending() || monthlyLeaderBoardDataRemote == null)) {
                                    //either merge with remote if exists or use it
                                    monthlyLeaderBoardDataRemote = finalMonthlyMonthlyLeaderBoard;
                                }
                                // Queued entries for this page are applied, only this page's queue
                                // is deleted, and the page is flagged and saved before any push.
                                if (list.size() > 0) {
                                    if (monthlyLeaderBoardDataRemote == null) {
                                        //create new entity
                                        monthlyLeaderBoardDataRemote = buildEmptyMonthlyLeaderBoard(leaderBoardId, user, monthYearPair.first, monthYearPair.second);
                                    }
                                    //update with pending score and de register pending scores once updated
                                    for (OnlinePendingScore score : list) {
                                        monthlyLeaderBoardDataRemote.consume(score);
                                    }
                                    ScoreManagerDao.deleteUpSyncDataForMonth(null, leaderBoardId, monthYearPair.first, monthYearPair.second);
                                    //set sync pending to say the data upload to remote not done yet.
                                    monthlyLeaderBoardDataRemote.setUpSyncPending(true);
                                    //insert back monthlyLeaderBoardData, which is either updated or completely new
                                    ScoreManagerDao.insertMonthlyLeaderBoard(null, monthlyLeaderBoardDataRemote);
                                }
                                // A guest page for the same month and year is merged, the guest
                                // row is deleted by its uid, and the result is flagged and saved.
                                MonthlyLeaderBoard guestMonthlyLeaderBoardDataToMigrate = ScoreManagerDao.getGuestMonthlyLeaderBoardToMigrate(user.getUid(), leaderBoardId, monthYearPair.first, monthYearPair.second);
                                if (guestMonthlyLeaderBoardDataToMigrate != null) {
                                    //either merge with remote if exists or use it
                                    if (monthlyLeaderBoardDataRemote == null) {
                                        //create new entity
                                        monthlyLeaderBoardDataRemote = buildEmptyMonthlyLeaderBoard(leaderBoardId, user, monthYearPair.first, monthYearPair.second);
                                    }
                                    monthlyLeaderBoardDataRemote.merge(guestMonthlyLeaderBoardDataToMigrate);
                                    ScoreManagerDao.deleteMonthlyLeaderBoard(null, guestMonthlyLeaderBoardDataToMigrate.getuId(), leaderBoardId);
                                    //set sync pending to say the data upload to remote not done yet.
                                    monthlyLeaderBoardDataRemote.setUpSyncPending(true);
                                    ScoreManagerDao.insertMonthlyLeaderBoard(null, monthlyLeaderBoardDataRemote);
                                }
                                // Profile fields are refreshed only on the current month's page.
                                // Older pages keep the name, image and avatar they were stored
                                // with.
                                if (monthlyLeaderBoardDataRemote != null && monthYearPair.first == currentMonth && monthYearPair.second == currentYear
                                        && (!user.getPlayerName().equals(monthlyLeaderBoardDataRemote.getpName())
                                        || !user.getPlayerImg().equals(monthlyLeaderBoardDataRemote.getImg())
                                        || !user.getAvatarId().equals(monthlyLeaderBoardDataRemote.getAvatarId()))) {
                                    monthlyLeaderBoardDataRemote.setpName(user.getPlayerName());
                                    monthlyLeaderBoardDataRemote.setImg(user.getPlayerImg());
                                    monthlyLeaderBoardDataRemote.setAvatarId(user.getAvatarId());

                                    monthlyLeaderBoardDataRemote.setUpSyncPending(true);
                                    ScoreManagerDao.insertMonthlyLeaderBoard(null, monthlyLeaderBoardDataRemote);
                                }
                                if (monthlyLeaderBoardDataRemote != null) {
                                    if (monthlyLeaderBoardDataRemote.upSyncPending()) {
                                        // The flag is cleared before the write, so the server page
                                        // is stored unflagged.
                                        monthlyLeaderBoardDataRemote.setUpSyncPending(false);
                                        final MonthlyLeaderBoard leaderBoardDataToPush = monthlyLeaderBoardDataRemote;
                                        dbRef.set(monthlyLeaderBoardDataRemote)
                                                .addOnSuccessListener(new OnSuccessListener<Void>() {
                                                    @Override
                                                    public void onSuccess(Void unused) {
                                                        // On success the unflagged page is saved. The force
                                                        // flag is cleared only when this is the current
                                                        // page, since that flag only ever added the current
                                                        // page to the set.
                                                        ScoreManagerDao.insertMonthlyLeaderBoard(null,
                                                                leaderBoardDataToPush);
                                                        if (monthYearPair.first == currentMonth && monthYearPair.second == currentYear) {
                                                            PrefDao.saveBooleanValue(SelriVioSDK.getInstance().getAppContext(),
                                                                    "pref_force_sync_leaderboard_" + leaderBoardId, false);
                                                        }
                                                        if (callback != null) {
                                                            callback.onComplete(null);
                                                        }
                                                    }
                                                })
                                                .addOnFailureListener(new OnFailureListener() {
                                                    @Override
                                                    public void onFailure(Exception e) {
                                                        // Failure for this page is logged and reported.
                                                        // Other pages in the loop are not affected.
                                                        SDKLoggingHelper.logException(LeaderboardClient.class.getSimpleName(), e);
                                                        if (callback != null) {
                                                            callback.onFailure();
                                                        }
                                                    }
                                                });

                                    } else {
                                        // Nothing to upload for this page: the chosen copy is
                                        // stored locally, and the force flag is cleared only when
                                        // this is the current page.
                                        ScoreManagerDao.insertMonthlyLeaderBoard(null, monthlyLeaderBoardDataRemote);
                                        if (monthYearPair.first == currentMonth && monthYearPair.second == currentYear) {
                                            PrefDao.saveBooleanValue(SelriVioSDK.getInstance().getAppContext(),
                                                    "pref_force_sync_leaderboard_" + leaderBoardId, false);
                                        }
                                        if (callback != null) {
                                            callback.onComplete(null);
                                        }
                                    }
                                } else {
                                    // No data for this page on either side. Only with a callback
                                    // set is the force flag cleared for the current page, and the
                                    // callback then gets null.
                                    if (callback != null) {
                                        if (monthYearPair.first == currentMonth && monthYearPair.second == currentYear) {
                                            //remove pending update flag
                                            PrefDao.saveBooleanValue(SelriVioSDK.getInstance().getAppContext(),
                                                    "pref_force_sync_leaderboard_" + leaderBoardId, false);
                                        }
                                        callback.onComplete(null);
                                    }
                                }
                            } else {
                                // This page's read failed. It is logged and reported, and its
                                // queue is left for a later run.
                                SDKLoggingHelper.logException(LeaderboardClient.class.getSimpleName(), task.getException());
                                if (callback != null) {
                                    callback.onFailure();
                                }
                            }
                        } catch (Exception e) {
                            SDKLoggingHelper.logException(LeaderboardClient.class.getSimpleName(), e);
                            if (callback != null) {
                                callback.onFailure();
                            }
                        }

                    }
                });

            } catch (Exception e) {
                // Exception while building or starting this page's read. It is logged and
                // reported, and the loop continues.
                SDKLoggingHelper.logException(LeaderboardClient.class.getSimpleName(), e);
                if (callback != null) {
                    callback.onFailure();
                }
            }
        }
    }

    /**
     * Weekly board sync. It is structured like the monthly one, with pages keyed by week number
     * and week-based year.
     */
    private void syncWeeklyLeaderboard(final String leaderBoardId) {
        final User user = SelriVioSDK.getInstance().getUser();
        if (user == null) {
            return;
        }

        Calendar calendar = DateUtils.timeFromMillis(SelriVioSDK.getInstance().serverTime());
        // getWeekYear is used, as in submitScore's weekly entry. On a late-December day that
        // WEEK_OF_YEAR puts in week 1, the current pair is (1, next year) and points at the same
        // page the score was queued for.
        final int currentYear = calendar.getWeekYear();
        final int currentWeek = calendar.get(Calendar.WEEK_OF_YEAR);

        // Every (week, year) page with pending up sync is synced separately
        Set<Pair<Integer, Integer>> weekYearSet = ScoreManagerDao.getUpSyncPendingWeekSet(user.getUid(), leaderBoardId);
        //check if SYNC pending flag is enabled via SYNC method for current week
        if (PrefDao.getBooleanValue(context, "pref_force_sync_leaderboard_" + leaderBoardId)) {
            weekYearSet.add(new Pair<>(currentWeek, currentYear));
        }
        // Every page is read and written on its own, and each page brings its own callback call.
        for (Pair<Integer, Integer> weekYearPair : weekYearSet) {
            try {
                // One document per board, uid, week number and week-based year.
                final DocumentReference dbRef = SDKRemoteDatabaseHelper.weeklyLeaderBoardRecord(leaderBoardId, user.getUid(), weekYearPair.first, weekYearPair.second);

                dbRef.get(Source.SERVER).addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(Task<DocumentSnapshot> task) {
                        try {
                            if (task.isSuccessful()) {
                                DocumentSnapshot document = task.getResult();
                                WeeklyLeaderBoard weeklyLeaderBoardDataRemote = null;
                                if (document != null && document.exists()) {
                                    weeklyLeaderBoardDataRemote = document.toObject(WeeklyLeaderBoard.class);
                                }
                                // The stored page and the queue are both limited to this week and
                                // year.
                                WeeklyLeaderBoard finalWeeklyLeaderBoard = ScoreManagerDao.getWeeklyLeaderBoard(user.getUid(), leaderBoardId, weekYearPair.first, weekYearPair.second);
                                List<OnlinePendingScore> list = ScoreManagerDao.getUserOnlineScoreUpSyncForWeek(leaderBoardId, weekYearPair.first, weekYearPair.second);
                                // The local page wins when flagged or when the server has nothing
                                // for this week.
                                if (finalWeeklyLeaderBoard != null && (finalWeeklyLeaderBoard.upSyncPending() || weeklyLeaderBoardDataRemote == null)) {
                                    //either merge with remote if exists or use it
                                    weeklyLeaderBoardDataRemote = finalWeeklyLeaderBoard;
                                }
                                // This week's queued entries are applied, this week's queue is
                                // deleted, and the page is flagged and saved before any push.
                                if (list.size() > 0) {
                                    if (weeklyLeaderBoardDataRemote == null) {
                                        //create new entity
                                        weeklyLeaderBoardDataRemote = buildEmptyWeeklyLeaderBoard(leaderBoardId, user, weekYearPair.first, weekYearPair.second);
                                    }
                                    //update with pending score and de register pending scores once updated
                                    for (OnlinePendingScore score : list) {
                                        weeklyLeaderBoardDataRemote.consume(score);
                                    }
                                    ScoreManagerDao.deleteUpSyncDataForWeek(null, leaderBoardId, weekYearPair.first, weekYearPair.second);
                                    //set sync pending to say the data upload to remote not done yet.
                                    weeklyLeaderBoardDataRemote.setUpSyncPending(true);
                                    //insert back weeklyLeaderBoardData, which is either updated or completely new
                                    ScoreManagerDao.insertWeeklyLeaderBoard(null, weeklyLeaderBoardDataRemote);
                                }
                                // A guest page for the same week is merged, the guest row is
                                // deleted, and the result is flagged and saved.
                                WeeklyLeaderBoard guestWeeklyLeaderBoardDataToMigrate = ScoreManagerDao.getGuestWeeklyLeaderBoardToMigrate(user.getUid(), leaderBoardId, weekYearPair.first, weekYearPair.second);
                                if (guestWeeklyLeaderBoardDataToMigrate != null) {
                                    //either merge with remote if exists or use it
                                    if (weeklyLeaderBoardDataRemote == null) {
                                        //create new entity
                                        weeklyLeaderBoardDataRemote = buildEmptyWeeklyLeaderBoard(leaderBoardId, user, weekYearPair.first, weekYearPair.second);
                                    }
                                    weeklyLeaderBoardDataRemote.merge(guestWeeklyLeaderBoardDataToMigrate);
                                    ScoreManagerDao.deleteWeeklyLeaderBoard(null, guestWeeklyLeaderBoardDataToMigrate.getuId(), leaderBoardId);
                                    //set sync pending to say the data upload to remote not done yet.
                                    weeklyLeaderBoardDataRemote.setUpSyncPending(true);
                                    ScoreManagerDao.insertWeeklyLeaderBoard(null, weeklyLeaderBoardDataRemote);
                                }
                                // Only the current week's page gets the user's present name, image
                                // and avatar. Past weeks are left as stored.
                                if (weeklyLeaderBoardDataRemote != null && weekYearPair.first == currentWeek && weekYearPair.second == currentYear
                                        && (!user.getPlayerName().equals(weeklyLeaderBoardDataRemote.getpName())
                                        || !user.getPlayerImg().equals(weeklyLeaderBoardDataRemote.getImg())
                                        || !user.getAvatarId().equals(weeklyLeaderBoardDataRemote.getAvatarId()))) {
                                    weeklyLeaderBoardDataRemote.setpName(user.getPlayerName());
                                    weeklyLeaderBoardDataRemote.setImg(user.getPlayerImg());
                                    weeklyLeaderBoardDataRemote.setAvatarId(user.getAvatarId());

                                    weeklyLeaderBoardDataRemote.setUpSyncPending(true);
                                    ScoreManagerDao.insertWeeklyLeaderBoard(null, weeklyLeaderBoardDataRemote);
                                }
                                if (weeklyLeaderBoardDataRemote != null) {
                                    if (weeklyLeaderBoardDataRemote.upSyncPending()) {
                                        // The flag is cleared before the write, so the server copy
                                        // holds false.
                                        weeklyLeaderBoardDataRemote.setUpSyncPending(false);
                                        final WeeklyLeaderBoard leaderBoardDataToPush = weeklyLeaderBoardDataRemote;
                                        dbRef.set(weeklyLeaderBoardDataRemote)
                                                .addOnSuccessListener(new OnSuccessListener<Void>() {
                                                    @Override
                                                    public void onSuccess(Void unused) {
                                                        // On success the page is saved unflagged. The force
                                                        // flag is cleared only for the current week's page.
                                                        ScoreManagerDao.insertWeeklyLeaderBoard(null,
                                                                leaderBoardDataToPush);
                                                        if (weekYearPair.first == currentWeek && weekYearPair.second == currentYear) {
                                                            PrefDao.saveBooleanValue(SelriVioSDK.getInstance().getAppContext(),
                                                                    "pref_force_sync_leaderboard_" + leaderBoardId, false);
                                                        }
                                                        if (callback != null) {
                                                            callback.onComplete(null);
                                                        }
                                                    }
                                                })
                                                .addOnFailureListener(new OnFailureListener() {
                                                    @Override
                                                    public void onFailure(Exception e) {
                                                        // Logged and reported for this page only.
                                                        SDKLoggingHelper.logException(LeaderboardClient.class.getSimpleName(), e);
                                                        if (callback != null) {
                                                            callback.onFailure();
                                                        }
                                                    }
                                                });

                                    } else {
                                        // No upload needed: the page is stored locally, and the
                                        // force flag is cleared when it is the current week.
                                        ScoreManagerDao.insertWeeklyLeaderBoard(null, weeklyLeaderBoardDataRemote);
                                        if (weekYearPair.first == currentWeek && weekYearPair.second == currentYear) {
                                            PrefDao.saveBooleanValue(SelriVioSDK.getInstance().getAppContext(),
                                                    "pref_force_sync_leaderboard_" + leaderBoardId, false);
                                        }
                                        if (callback != null) {
                                            callback.onComplete(null);
                                        }
                                    }
                                } else {
                                    // No data on either side for this page. With a callback set,
                                    // the current week's force flag is cleared and the callback
                                    // gets null.
                                    if (callback != null) {
                                        if (weekYearPair.first == currentWeek && weekYearPair.second == currentYear) {
                                            //remove pending update flag
                                            PrefDao.saveBooleanValue(SelriVioSDK.getInstance().getAppContext(),
                                                    "pref_force_sync_leaderboard_" + leaderBoardId, false);
                                        }
                                        callback.onComplete(null);
                                    }
                                }
                            } else {
                                // Read failure for this page. It is logged and reported, and the
                                // queue is kept.
                                SDKLoggingHelper.logException(LeaderboardClient.class.getSimpleName(), task.getException());
                                if (callback != null) {
                                    callback.onFailure();
                                }
                            }
                        } catch (Exception e) {
                            SDKLoggingHelper.logException(LeaderboardClient.class.getSimpleName(), e);
                            if (callback != null) {
                                callback.onFailure();
                            }
                        }

                    }
                });

            } catch (Exception e) {
                // Setup failure for this page. It is logged and reported, and the loop moves to
                // the next pair.
                SDKLoggingHelper.logException(LeaderboardClient.class.getSimpleName(), e);
                if (callback != null) {
                    callback.onFailure();
                }
            }
        }
    }

    /**
     * Walks every board id the client lists for each of the five board types. A sync starts for
     * any board whose force flag is set, whose stored record still has unsent changes, or whose
     * queue is not empty. Nothing happens unless the player is logged in and a user is set. All
     * syncs are started without waiting, so results arrive later through the callback.
     */
    public void checkForLeaderboardUpSyncDownSync() {
        if (!GameServiceUtils.isLoggedIn(context)) {
            return;
        }
        User user = SelriVioSDK.getInstance().getUser();
        if (user == null) {
            return;
        }
        // Lifetime boards: the stored row's own up-sync flag counts as pending work alongside the
        // queue and the force flag.
        for (String lifetimeLeaderboardId : SelriVioSDK.getInstance().getClient().lifeTimeLeaderboardIds()) {
            final LeaderBoardData lifetimeLeaderboardData = ScoreManagerDao.getLeaderBoardData(user.getUid(), lifetimeLeaderboardId);
            boolean onlineScoreUpSyncPending = ScoreManagerDao.isUserOnlineScoreUpSyncPending(lifetimeLeaderboardId);
            if (PrefDao.getBooleanValue(context, "pref_force_sync_leaderboard_" + lifetimeLeaderboardId)
                    || (lifetimeLeaderboardData != null && lifetimeLeaderboardData.upSyncPending())
                    || onlineScoreUpSyncPending) {
                syncLifeTimeLeaderboard(lifetimeLeaderboardId);
            }
        }
        // Monthly boards: the DAO is asked whether any stored page is flagged, since pending state
        // is held for each month rather than in one row.
        for (String monthlyLeaderBoardId : SelriVioSDK.getInstance().getClient().monthlyLeaderboardIds()) {
            if (PrefDao.getBooleanValue(context, "pref_force_sync_leaderboard_" + monthlyLeaderBoardId)
                    || ScoreManagerDao.isMonthlyLeaderBoardUpSyncPending(user.getUid(), monthlyLeaderBoardId)
                    || ScoreManagerDao.isUserOnlineScoreUpSyncPending(monthlyLeaderBoardId)) {
                syncMonthlyLeaderboard(monthlyLeaderBoardId);
            }
        }

        // Weekly boards: same three checks as monthly, with the week-keyed pending lookup.
        for (String weeklyLeaderBoardId : SelriVioSDK.getInstance().getClient().weeklyLeaderboardIds()) {
            if (PrefDao.getBooleanValue(context, "pref_force_sync_leaderboard_" + weeklyLeaderBoardId)
                    || ScoreManagerDao.isWeeklyLeaderBoardUpSyncPending(user.getUid(), weeklyLeaderBoardId)
                    || ScoreManagerDao.isUserOnlineScoreUpSyncPending(weeklyLeaderBoardId)) {
                syncWeeklyLeaderboard(weeklyLeaderBoardId);
            }
        }

        // Per-variant Elo boards: the stored record's flag, the queue of deltas and the force flag
        // each trigger a sync.
        for (String eloBoardId : SelriVioSDK.getInstance().getClient().eloLeaderboardIds()) {
            final EloLeaderBoard leaderBoardData = ScoreManagerDao.getEloLeaderBoard(user.getUid(), eloBoardId);
            boolean onlineScoreUpSyncPending = ScoreManagerDao.isUserOnlineScoreUpSyncPending(eloBoardId);
            if (PrefDao.getBooleanValue(context, "pref_force_sync_leaderboard_" + eloBoardId)
                    || (leaderBoardData != null && leaderBoardData.upSyncPending())
                    || onlineScoreUpSyncPending) {
                syncEloLeaderboard(eloBoardId);
            }
        }
        // Global Elo boards use the same checks. The signed-out preference record is not one of
        // them, so it is taken over only when a sync of this board runs for another reason.
        for (String gEloBoardId : SelriVioSDK.getInstance().getClient().globalEloLeaderboardIds()) {
            final GlobalEloLeaderBoard leaderBoardData = ScoreManagerDao.getGlobalEloLeaderBoard(user.getUid(), gEloBoardId);
            boolean onlineScoreUpSyncPending = ScoreManagerDao.isUserOnlineScoreUpSyncPending(gEloBoardId);
            if (PrefDao.getBooleanValue(context, "pref_force_sync_leaderboard_" + gEloBoardId)
                    || (leaderBoardData != null && leaderBoardData.upSyncPending())
                    || onlineScoreUpSyncPending) {
                syncGlobalEloLeaderboard(gEloBoardId);
            }
        }

    }


}
