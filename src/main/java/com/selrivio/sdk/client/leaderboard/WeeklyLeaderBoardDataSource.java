/*
 * Fetches pages of the weekly leaderboard from a remote function and publishes a LoadingState that
 * the adapter watches. loadInitial asks for page 1 and loadAfter for later pages, each returning a
 * cached page when one exists and otherwise sending a LeadersRequest with leaderboardId and the
 * page number. Each path sets LOADING first and LOADED when it ends, whether it succeeded, failed
 * or hit the page cap, and failures are logged and counted in analytics. Factory makes a new
 * source, with an empty cache, for each create call.
 */
package com.selrivio.sdk.client.leaderboard;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.n;

import b.q.f_2;

import com.selrivio.sdk.entity.LeaderBoardRow;
import com.selrivio.sdk.entity.LeadersRequest;
import com.selrivio.sdk.entity.LeadersResponse;
import com.selrivio.sdk.firebase.SDKAnalyticsCommon;
import com.selrivio.sdk.firebase.SDKRemoteDatabaseHelper;
import com.selrivio.sdk.firebase.remotecofnig.SDKRemoteConfigHelper;
import com.selrivio.sdk.utils.SDKLoggingHelper;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WeeklyLeaderBoardDataSource extends f_2<Integer, LeaderBoardRow> {
    Context context;
    /**
     * Set to LOADING at the start of every load and to LOADED on every exit path, so a watcher
     * never stays stuck on LOADING after a reply.
     */
    private final n<WeeklyLeaderBoardAdapter.LoadingState> mLoadingState = new n<>();
    private String leaderboardId;
    /**
     * Page number to rows; only successful replies are stored, so failed pages are asked for again
     * on the next load.
     */
    private Map<Integer, List<LeaderBoardRow>> cachedData = new HashMap<Integer, List<LeaderBoardRow>>();

    public WeeklyLeaderBoardDataSource(String leaderboardId, Context context) {
        super();
        this.leaderboardId = leaderboardId;
        this.context = context;
    }

    /**
     * Package-private; the adapter reads it through the data source mapped from each list.
     */
    LiveData<WeeklyLeaderBoardAdapter.LoadingState> getLoadingState() {
        return mLoadingState;
    }

    /**
     * Page 1 is passed on with the integers 1 and 2, the same one-more stepping that loadAfter
     * applies to params.a.
     */
    @Override
    public void loadInitial(f_2.e_2<Integer> params,
                            f_2.c_2<Integer, LeaderBoardRow> callback) {
        mLoadingState.l(WeeklyLeaderBoardAdapter.LoadingState.LOADING);

        // A stored null is treated as a miss, so the request is sent again.
        if (cachedData.containsKey(1) && cachedData.get(1) != null) {
            callback.a(cachedData.get(1), 1,2);
            mLoadingState.l(WeeklyLeaderBoardAdapter.LoadingState.LOADED);
        } else {
            // The request is turned into a string before the call, and the reply's a() value is
            // turned back into a LeadersResponse from its toString form.
            SDKRemoteDatabaseHelper.weeklyLeadersRecord()
                    .a(new com.google.gson.e_2().r(new LeadersRequest(leaderboardId, 1)))
                    .c(new OnCompleteListener<com.google.firebase.functions.n>() {
                        @Override
                        public void onComplete(Task<com.google.firebase.functions.n> task) {
                            if(task.r() && task.n() != null) {
                                if(task.n().a() != null) {
                                    LeadersResponse response = new com.google.gson.e_2().i(
                                            task.n().a().toString(), LeadersResponse.class);
                                    // A reply that parses but is not isSuccess is handled like a
                                    // failure, and its message is logged.
                                    if(response != null && response.isSuccess()) {
                                        callback.a(response.getPlayers(), 1, 2);
                                        // Rows are cached only after they are handed on, and only
                                        // for this source instance.
                                        cachedData.put(1, response.getPlayers());
                                        mLoadingState.l(WeeklyLeaderBoardAdapter.LoadingState.LOADED);
                                        SDKAnalyticsCommon.sendCustomEvent(context,
                                                "LeaderboardFirstPageLoaded", "LeaderboardFirstPageLoaded",
                                                "LeaderboardFirstPageLoaded", "LeaderboardFirstPageLoaded");
                                    } else {
                                        // When parsing gave null there is no message to log, so
                                        // the raw reply text is logged instead.
                                        SDKLoggingHelper.logException(WeeklyLeaderBoardDataSource.class.getSimpleName(),
                                                new Exception(response != null? response.getMessage() : task.n().a().toString()));
                                        SDKAnalyticsCommon.sendCustomEvent(context,
                                                "LeaderboardFirstPageFailed", "LeaderboardFirstPageFailed",
                                                "LeaderboardFirstPageFailed", "LeaderboardFirstPageFailed_1");
                                        // Failures pass an empty list with null for both integers
                                        // instead of throwing; the analytics suffixes _1, _2 and
                                        // _3 tell the failure branches apart.
                                        callback.a(new ArrayList<LeaderBoardRow>(), null, null);
                                        mLoadingState.l(WeeklyLeaderBoardAdapter.LoadingState.LOADED);
                                    }
                                } else {
                                    SDKLoggingHelper.logException(WeeklyLeaderBoardDataSource.class.getSimpleName(),
                                            new Exception("leadersRecord response is null"));
                                    SDKAnalyticsCommon.sendCustomEvent(context,
                                            "LeaderboardFirstPageFailed", "LeaderboardFirstPageFailed",
                                            "LeaderboardFirstPageFailed", "LeaderboardFirstPageFailed_2");
                                    callback.a(new ArrayList<LeaderBoardRow>(), null, null);
                                    mLoadingState.l(WeeklyLeaderBoardAdapter.LoadingState.LOADED);
                                }
                            } else {
                                SDKLoggingHelper.logException(WeeklyLeaderBoardDataSource.class.getSimpleName(),
                                        task.m());
                                SDKAnalyticsCommon.sendCustomEvent(context,
                                        "LeaderboardFirstPageFailed", "LeaderboardFirstPageFailed",
                                        "LeaderboardFirstPageFailed", "LeaderboardFirstPageFailed_3");
                                callback.a(new ArrayList<LeaderBoardRow>(), null, null);
                                mLoadingState.l(WeeklyLeaderBoardAdapter.LoadingState.LOADED);
                            }
                        }
                    });
        }
    }

    @Override
    public void loadBefore(f_2.f_3<Integer> params,
                           f_2.a_2<Integer, LeaderBoardRow> callback) {
        // ignored, since we only ever append to our initial load
    }

    /**
     * params.a is the page number sent in LeadersRequest; each outcome passes on params.a + 1 with
     * the rows, except failures, which pass null.
     */
    @Override
    public void loadAfter(f_2.f_3<Integer> params,
                          f_2.a_2<Integer, LeaderBoardRow> callback) {
        mLoadingState.l(WeeklyLeaderBoardAdapter.LoadingState.LOADING);

        // Past the configured maximum, no request is made. Example: with a maximum of 10 and
        // params.a of 11, an empty list is returned with 12.
        if(params.a > SDKRemoteConfigHelper.leaderboardMaxPages()) {
            callback.a(new ArrayList<LeaderBoardRow>(), params.a + 1);
            mLoadingState.l(WeeklyLeaderBoardAdapter.LoadingState.LOADED);
        } else {
            // Same cache rule as page 1: the key must be present and its list non-null.
            if(cachedData.containsKey(params.a) && cachedData.get(params.a) != null) {
                callback.a(cachedData.get(params.a), params.a + 1);
                mLoadingState.l(WeeklyLeaderBoardAdapter.LoadingState.LOADED);
            } else {
                SDKRemoteDatabaseHelper.weeklyLeadersRecord()
                        .a(new com.google.gson.e_2().r(new LeadersRequest(leaderboardId, params.a)))
                        .c(new OnCompleteListener<com.google.firebase.functions.n>() {
                            @Override
                            public void onComplete(Task<com.google.firebase.functions.n> task) {
                                if(task.r() && task.n() != null) {
                                    if(task.n().a() != null) {
                                        LeadersResponse response = new com.google.gson.e_2().i(
                                                task.n().a().toString(), LeadersResponse.class);
                                        if(response != null && response.isSuccess()) {
                                            callback.a(response.getPlayers(), params.a + 1);
                                            // Rows are stored under the page number that was asked
                                            // for, so the same page loaded again is served from
                                            // memory.
                                            cachedData.put(params.a, response.getPlayers());
                                            mLoadingState.l(WeeklyLeaderBoardAdapter.LoadingState.LOADED);
                                            SDKAnalyticsCommon.sendCustomEvent(context,
                                                    "LeaderboardPageLoaded", "LeaderboardPageLoaded",
                                                    "LeaderboardPageLoaded", "LeaderboardPageLoaded");
                                        } else {
                                            SDKLoggingHelper.logException(WeeklyLeaderBoardDataSource.class.getSimpleName(),
                                                    new Exception(response != null? response.getMessage() : task.n().a().toString()));
                                            SDKAnalyticsCommon.sendCustomEvent(context,
                                                    "LeaderboardPageFailed", "LeaderboardPageFailed",
                                                    "LeaderboardPageFailed", "LeaderboardPageFailed_3");
                                            // Passing null instead of a next page number is what
                                            // separates a failed page from the cap case above,
                                            // which still passes params.a + 1.
                                            callback.a(new ArrayList<LeaderBoardRow>(), null);
                                            mLoadingState.l(WeeklyLeaderBoardAdapter.LoadingState.LOADED);
                                        }
                                    } else {
                                        SDKLoggingHelper.logException(WeeklyLeaderBoardDataSource.class.getSimpleName(),
                                                new Exception("leadersRecord response is null"));
                                        SDKAnalyticsCommon.sendCustomEvent(context,
                                                "LeaderboardPageFailed", "LeaderboardPageFailed",
                                                "LeaderboardPageFailed", "LeaderboardPageFailed_2");
                                        callback.a(new ArrayList<LeaderBoardRow>(), null);
                                        mLoadingState.l(WeeklyLeaderBoardAdapter.LoadingState.LOADED);
                                    }
                                } else {
                                    SDKLoggingHelper.logException(WeeklyLeaderBoardDataSource.class.getSimpleName(),
                                            task.m());
                                    SDKAnalyticsCommon.sendCustomEvent(context,
                                            "LeaderboardPageFailed", "LeaderboardPageFailed",
                                            "LeaderboardPageFailed", "LeaderboardPageFailed_3");
                                    callback.a(new ArrayList<LeaderBoardRow>(), null);
                                    mLoadingState.l(WeeklyLeaderBoardAdapter.LoadingState.LOADED);
                                }
                            }
                        });
            }
        }
    }

    /**
     * Each create call builds a new source with the same leaderboardId and context, so cachedData
     * and the loading state are not carried over from earlier instances.
     */
    public static class Factory extends b.q.d_2.b_2<Integer, LeaderBoardRow> {
        private final String leaderboardId;
        Context context;

        public Factory(String leaderboardId, Context context) {
            super();
            this.leaderboardId = leaderboardId;
            this.context = context;
        }

        @Override
        public b.q.d_2<Integer, LeaderBoardRow> create() {
            return new WeeklyLeaderBoardDataSource(leaderboardId, context);
        }
    }
}
