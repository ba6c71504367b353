/*
 * Loads monthly leaderboard pages, keyed by integer page number from 1, through the remote
 * monthlyLeadersRecord call and passes the rows to the paging callbacks. loadInitial handles page
 * 1 and loadAfter handles the requested later page. Both check cachedData, a per-instance map from
 * page number to rows that fills after each successful fetch. Both set LOADING at the start and
 * LOADED when a page is delivered, and MonthlyLeaderBoardAdapter reads these states through
 * getLoadingState to show or hide its progress row. Failures are logged and reported as analytics
 * events. Factory makes a fresh source with an empty cache, bound to one leaderboard id and
 * context.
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
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keys are Integer page numbers: loadInitial passes 2 as the key after page 1, and loadAfter
 * passes params.a + 1.
 */
public class MonthlyLeaderBoardDataSource extends f_2<Integer,
        LeaderBoardRow> {

    /**
     * Set to LOADING at the start of each load and to LOADED when a page is delivered; the adapter
     * reaches it through getLoadingState.
     */
    private final n<MonthlyLeaderBoardAdapter.LoadingState> mLoadingState =
            new n<>();
    /**
     * Maps page number to its rows. It is written from completion listeners and read in the load
     * methods, hence the synchronized wrapper. The cache lives in one instance only.
     */
    private Map<Integer, List<LeaderBoardRow>> cachedData = Collections.synchronizedMap(new HashMap<>());
    private String leaderboardId;
    /**
     * Used only to send analytics events.
     */
    Context context;

    public MonthlyLeaderBoardDataSource(String leaderboardId, Context context) {
        this.leaderboardId = leaderboardId;
        this.context = context;
    }

    /**
     * Package-private; the adapter gets it by casting the list's source to this class.
     */
    LiveData<MonthlyLeaderBoardAdapter.LoadingState> getLoadingState() {
        return mLoadingState;
    }

    /**
     * Every path, whether from cache, a successful fetch or a failure, ends by setting LOADED.
     * Each failure delivers an empty list with null in both key slots in place of 1 and 2.
     */
    @Override
    public void loadInitial(f_2.e_2<Integer> params,
                            f_2.c_2<Integer, LeaderBoardRow> callback) {
        mLoadingState.l(MonthlyLeaderBoardAdapter.LoadingState.LOADING);
        // Both checks are needed because a null player list can be stored for page 1; such an
        // entry is fetched again rather than delivered.
        if (cachedData.containsKey(1) && cachedData.get(1) != null) {
            callback.a(cachedData.get(1), 1,
                    2);
            mLoadingState.l(MonthlyLeaderBoardAdapter.LoadingState.LOADED);
        } else {
            com.google.gson.e_2 gson = new com.google.gson.e_2();
            // Page 1 is requested explicitly; the request is encoded with gson and sent through
            // monthlyLeadersRecord().
            LeadersRequest leadersRequest = new LeadersRequest(leaderboardId,
                    1);
            SDKRemoteDatabaseHelper.monthlyLeadersRecord()
                    .a(gson.r(leadersRequest))
                    .c(new OnCompleteListener<com.google.firebase.functions.n>() {
                        @Override
                        public void onComplete(Task<com.google.firebase.functions.n> task) {
                            // Three failures are told apart by their analytics label suffix: _3
                            // when this task check fails, _2 when the result's a() is null, and _1
                            // when the parsed response is null or not successful.
                            if (task.r() && task.n() != null) {
                                if (task.n().a() != null) {
                                    com.google.gson.e_2 gsonNew = new com.google.gson.e_2();
                                    LeadersResponse leadersResponse =
                                            gsonNew.i(task.n().a().toString(),
                                                    LeadersResponse.class);
                                    // The rows are delivered first and then cached, so the cache
                                    // holds only pages that were already handed out.
                                    if (leadersResponse != null && leadersResponse.isSuccess()) {
                                        callback.a(leadersResponse.getPlayers(),
                                                1, 2);
                                        cachedData.put(1,
                                                leadersResponse.getPlayers());
                                        mLoadingState.l(MonthlyLeaderBoardAdapter.LoadingState.LOADED);
                                        SDKAnalyticsCommon.sendCustomEvent(context,
                                                "LeaderboardFirstPageLoaded", "LeaderboardFirstPageLoaded", "LeaderboardFirstPageLoaded", "LeaderboardFirstPageLoaded");
                                    } else {
                                        // The logged message is the server's message when a
                                        // response was parsed, or else the raw result text.
                                        SDKLoggingHelper.logException(MonthlyLeaderBoardDataSource.class.getSimpleName(),
                                                new Exception(leadersResponse != null ? leadersResponse.getMessage() : task.n().a().toString()));
                                        SDKAnalyticsCommon.sendCustomEvent(context,
                                                "LeaderboardFirstPageFailed", "LeaderboardFirstPageFailed", "LeaderboardFirstPageFailed", "LeaderboardFirstPageFailed_1");
                                        // An empty list ends the initial load with no rows to
                                        // show.
                                        callback.a(new ArrayList<>(), null, null);
                                        mLoadingState.l(MonthlyLeaderBoardAdapter.LoadingState.LOADED);
                                    }
                                } else {
                                    SDKLoggingHelper.logException(MonthlyLeaderBoardDataSource.class.getSimpleName(),
                                            new Exception("leadersRecord response is null"));
                                    SDKAnalyticsCommon.sendCustomEvent(context,
                                            "LeaderboardFirstPageFailed", "LeaderboardFirstPageFailed", "LeaderboardFirstPageFailed", "LeaderboardFirstPageFailed_2");
                                    callback.a(new ArrayList<>(), null, null);
                                    mLoadingState.l(MonthlyLeaderBoardAdapter.LoadingState.LOADED);
                                }
                            } else {
                                SDKLoggingHelper.logException(MonthlyLeaderBoardDataSource.class.getSimpleName(),
                                        task.m());
                                SDKAnalyticsCommon.sendCustomEvent(context,
                                        "LeaderboardFirstPageFailed", "LeaderboardFirstPageFailed", "LeaderboardFirstPageFailed", "LeaderboardFirstPageFailed_3");
                                callback.a(new ArrayList<>(), null, null);
                                mLoadingState.l(MonthlyLeaderBoardAdapter.LoadingState.LOADED);
                            }
                        }
                    });
        }
    }

    /**
     * Left empty, so nothing loads ahead of a page and the list only grows toward higher page
     * numbers.
     */
    @Override
    public void loadBefore(f_2.f_3<Integer> params,
                           f_2.a_2<Integer, LeaderBoardRow> callback) {
    }

    /**
     * params.a is the page to load. It serves as both the request page and the cache key, and
     * params.a + 1 is passed on as the next key.
     */
    @Override
    public void loadAfter(f_2.f_3<Integer> params,
                          f_2.a_2<Integer, LeaderBoardRow> callback) {
        mLoadingState.l(MonthlyLeaderBoardAdapter.LoadingState.LOADING);
        // Past the remote-config page limit, an empty page is delivered at once with no request.
        // For example, with a limit of 5, key 6 gives an empty list and next key 7.
        if (params.a > SDKRemoteConfigHelper.leaderboardMaxPages()) {
            callback.a(new ArrayList<>(), params.a + 1);
            mLoadingState.l(MonthlyLeaderBoardAdapter.LoadingState.LOADED);
        } else if (cachedData.containsKey(params.a) && cachedData.get(params.a) != null) {
            callback.a(cachedData.get(params.a),
                    params.a + 1);
            mLoadingState.l(MonthlyLeaderBoardAdapter.LoadingState.LOADED);
        } else {
            com.google.gson.e_2 gson = new com.google.gson.e_2();
            LeadersRequest leadersRequest = new LeadersRequest(leaderboardId,
                    params.a);
            SDKRemoteDatabaseHelper.monthlyLeadersRecord()
                    .a(gson.r(leadersRequest))
                    .c(new OnCompleteListener<com.google.firebase.functions.n>() {
                        @Override
                        public void onComplete(Task<com.google.firebase.functions.n> task) {
                            // These failure paths log and send analytics only: _3 when the task
                            // check fails or the response is not successful, and _2 when the
                            // result's a() is null.
                            if (task.r() && task.n() != null) {
                                if (task.n().a() != null) {
                                    com.google.gson.e_2 gsonNew = new com.google.gson.e_2();
                                    LeadersResponse leadersResponse =
                                            gsonNew.i(task.n().a().toString(),
                                                    LeadersResponse.class);
                                    if (leadersResponse != null && leadersResponse.isSuccess()) {
                                        // For example, page 3 is delivered with next key 4 and
                                        // then cached under 3.
                                        callback.a(leadersResponse.getPlayers(),
                                                params.a + 1);
                                        cachedData.put(params.a, leadersResponse.getPlayers());
                                        mLoadingState.l(MonthlyLeaderBoardAdapter.LoadingState.LOADED);
                                        SDKAnalyticsCommon.sendCustomEvent(context,
                                                "LeaderboardPageLoaded", "LeaderboardPageLoaded", "LeaderboardPageLoaded", "LeaderboardPageLoaded");
                                    } else {
                                        SDKLoggingHelper.logException(MonthlyLeaderBoardDataSource.class.getSimpleName(),
                                                new Exception(leadersResponse != null ? leadersResponse.getMessage() : task.n().a().toString()));
                                        SDKAnalyticsCommon.sendCustomEvent(context,
                                                "LeaderboardPageFailed", "LeaderboardPageFailed", "LeaderboardPageFailed", "LeaderboardPageFailed_3");
                                    }
                                } else {
                                    SDKLoggingHelper.logException(MonthlyLeaderBoardDataSource.class.getSimpleName(),
                                            new Exception("leadersRecord response is null"));
                                    SDKAnalyticsCommon.sendCustomEvent(context,
                                            "LeaderboardPageFailed", "LeaderboardPageFailed", "LeaderboardPageFailed", "LeaderboardPageFailed_2");
                                }
                            } else {
                                SDKLoggingHelper.logException(MonthlyLeaderBoardDataSource.class.getSimpleName(),
                                        task.m());
                                SDKAnalyticsCommon.sendCustomEvent(context,
                                        "LeaderboardPageFailed", "LeaderboardPageFailed", "LeaderboardPageFailed", "LeaderboardPageFailed_3");
                            }
                        }
                    });
        }
    }

    /**
     * Data source factory
     */
    public static class Factory extends b.q.d_2.b_2<Integer, LeaderBoardRow> {

        /**
         * Every source made by create() shares this id and context.
         */
        private final String leaderboardId;
        Context context;

        public Factory(String id, Context context) {
            leaderboardId = id;
            this.context = context;
        }

        /**
         * Returns a new instance on each call, so cachedData does not carry over to the new
         * source.
         */
        @Override
        public b.q.d_2<Integer, LeaderBoardRow>
        create() {
            return new MonthlyLeaderBoardDataSource(leaderboardId, context);
        }
    }
}
