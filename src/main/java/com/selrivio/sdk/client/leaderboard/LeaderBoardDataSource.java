/*
 * Loads leaderboard pages by integer page number for the paging adapter. loadInitial fetches page
 * 1 and passes 2 along with it, and loadAfter fetches the requested page and passes page + 1. Each
 * fetch sends a LeadersRequest, converted with the Gson library, through
 * SDKRemoteDatabaseHelper.leadersRecord(). The result is parsed into a LeadersResponse, whose
 * players are delivered and cached by page number. Every path gives LOADING to mLoadingState first
 * and LOADED at the end, which the adapter uses for its loader row. A failure logs the exception,
 * sends an analytics event and delivers an empty list.
 */
package com.selrivio.sdk.client.leaderboard;

import a.p.f_2;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.o;

import com.selrivio.sdk.entity.LeaderBoardRow;
import com.selrivio.sdk.entity.LeadersRequest;
import com.selrivio.sdk.entity.LeadersResponse;
import com.selrivio.sdk.firebase.SDKAnalyticsCommon;
import com.selrivio.sdk.firebase.SDKRemoteDatabaseHelper;
import com.selrivio.sdk.firebase.remotecofnig.SDKRemoteConfigHelper;
import com.selrivio.sdk.utils.SDKLoggingHelper;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.functions.n;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LeaderBoardDataSource extends f_2<Integer, LeaderBoardRow> {
    /**
     * The adapter reads this through getLoadingState(). Each source has its own instance, so a new
     * source starts a new state stream.
     */
    private final o<LeaderBoardAdapter.LoadingState> mLoadingState = new o<>();
    /**
     * Pages this source has already fetched, keyed by page number. Only successful responses are
     * stored, so a failed page is requested again on the next load.
     */
    private Map<Integer, List<LeaderBoardRow>> cachedData = new HashMap<>();
    private String leaderboardId;
    /**
     * Used only for the analytics calls.
     */
    Context context;

    public LeaderBoardDataSource(String leaderboardId, Context context) {
        this.leaderboardId = leaderboardId;
        this.context = context;
    }

    LiveData<LeaderBoardAdapter.LoadingState> getLoadingState() {
        return mLoadingState;
    }

    @Override
    public void loadAfter(f_2.f_3<Integer> params, f_2.a_2<Integer, LeaderBoardRow> callback) {
        mLoadingState.a(LeaderBoardAdapter.LoadingState.LOADING);
        // Past the configured page limit, deliver an empty page
        if (params.a > SDKRemoteConfigHelper.leaderboardMaxPages()) {
            // Past the configured maximum no request is sent. For example, with a maximum of 10,
            // page 11 gets an empty list and the next key 12.
            callback.a(new ArrayList<>(), params.a + 1);
            mLoadingState.a(LeaderBoardAdapter.LoadingState.LOADED);
            return;
        }
        // The null check matters because a successful response can store null players. With
        // containsKey alone, that null would be served as a page.
        if (cachedData.containsKey(params.a) && cachedData.get(params.a) != null) {
            callback.a(cachedData.get(params.a), params.a + 1);
            mLoadingState.a(LeaderBoardAdapter.LoadingState.LOADED);
            return;
        }
        // The request carries the leaderboard id and the requested page number.
        SDKRemoteDatabaseHelper.leadersRecord().a(new com.google.gson.e_2()
                .a(new LeadersRequest(leaderboardId, params.a)))
                .a(new OnCompleteListener<n>() {
                    @Override
                    public void onComplete(Task<n> task) {
                        if (task.e() && task.b() != null) {
                            if (task.b().a() != null) {
                                LeadersResponse response = new com.google.gson.e_2()
                                        .a(task.b().a().toString(), LeadersResponse.class);
                                if (response != null && response.isSuccess()) {
                                    // The page is delivered before it is cached; page 3, for
                                    // example, names 4 as the next key.
                                    callback.a(response.getPlayers(), params.a + 1);
                                    cachedData.put(params.a, response.getPlayers());
                                    mLoadingState.a(LeaderBoardAdapter.LoadingState.LOADED);
                                    SDKAnalyticsCommon.sendCustomEvent(context, "LeaderboardPageLoaded",
                                            "LeaderboardPageLoaded", "LeaderboardPageLoaded", "LeaderboardPageLoaded");
                                } else {
                                    // When parsing gives no response, the raw payload text is
                                    // logged as the exception message.
                                    SDKLoggingHelper.logException(LeaderBoardDataSource.class.getSimpleName(),
                                            new Exception(response != null ? response.getMessage() : task.b().a().toString()));
                                    // The _1, _2 and _3 suffixes tell the three failure branches
                                    // apart in analytics.
                                    SDKAnalyticsCommon.sendCustomEvent(context, "LeaderboardPageFailed",
                                            "LeaderboardPageFailed", "LeaderboardPageFailed", "LeaderboardPageFailed_1");
                                    // Names no next key, along with an empty list.
                                    callback.a(new ArrayList<>(), null);
                                    mLoadingState.a(LeaderBoardAdapter.LoadingState.LOADED);
                                }
                            } else {
                                SDKLoggingHelper.logException(LeaderBoardDataSource.class.getSimpleName(),
                                        new Exception("leadersRecord response is null"));
                                SDKAnalyticsCommon.sendCustomEvent(context, "LeaderboardPageFailed",
                                        "LeaderboardPageFailed", "LeaderboardPageFailed", "LeaderboardPageFailed_2");
                                callback.a(new ArrayList<>(), null);
                                mLoadingState.a(LeaderBoardAdapter.LoadingState.LOADED);
                            }
                        } else {
                            SDKLoggingHelper.logException(LeaderBoardDataSource.class.getSimpleName(),
                                    task.a());
                            SDKAnalyticsCommon.sendCustomEvent(context, "LeaderboardPageFailed",
                                    "LeaderboardPageFailed", "LeaderboardPageFailed", "LeaderboardPageFailed_3");
                            callback.a(new ArrayList<>(), null);
                            mLoadingState.a(LeaderBoardAdapter.LoadingState.LOADED);
                        }
                    }
                });
    }

    /**
     * Does nothing and never calls back, so no rows are prepended from here.
     */
    @Override
    public void loadBefore(f_2.f_3<Integer> params, f_2.a_2<Integer, LeaderBoardRow> callback) {

    }

    @Override
    public void loadInitial(f_2.e_2<Integer> params, f_2.c_2<Integer, LeaderBoardRow> callback) {

        // LOADING is set even on a cache hit, so the adapter always sees a LOADING then LOADED
        // pair.
        mLoadingState.a(LeaderBoardAdapter.LoadingState.LOADING);

        // Page 1 is served from cache only if this same source instance fetched it before.
        if (cachedData.containsKey(1) && cachedData.get(1) != null) {
            // The 2 here matches loadAfter's page + 1 rule, so the next load asks for page 2.
            callback.a(cachedData.get(1), 1, 2);
            mLoadingState.a(LeaderBoardAdapter.LoadingState.LOADED);
            return;
        }

        SDKRemoteDatabaseHelper.leadersRecord().a(new com.google.gson.e_2()
                .a(new LeadersRequest(leaderboardId, 1)))
                .a(new OnCompleteListener<n>() {
                    @Override
                    public void onComplete(Task<n> task) {
                        if (task.e() && task.b() != null) {
                            if (task.b().a() != null) {
                                LeadersResponse responseResults = (new com.google.gson.e_2())
                                        .a(task.b().a().toString(), LeadersResponse.class);
                                if (responseResults != null && responseResults.isSuccess()) {
                                    // The same keys as on a cache hit, so both paths continue at
                                    // page 2.
                                    callback.a(responseResults.getPlayers(), 1, 2);
                                    cachedData.put(1, responseResults.getPlayers());
                                    mLoadingState.a(LeaderBoardAdapter.LoadingState.LOADED);
                                    SDKAnalyticsCommon.sendCustomEvent(context, "LeaderboardFirstPageLoaded",
                                            "LeaderboardFirstPageLoaded", "LeaderboardFirstPageLoaded", "LeaderboardFirstPageLoaded");
                                } else {
                                    SDKLoggingHelper.logException(LeaderBoardDataSource.class.getSimpleName(),
                                            new Exception(responseResults != null ? responseResults.getMessage() : task.b().a().toString()));
                                    SDKAnalyticsCommon.sendCustomEvent(context, "LeaderboardFirstPageFailed",
                                            "LeaderboardFirstPageFailed", "LeaderboardFirstPageFailed", "LeaderboardFirstPageFailed_1");
                                    // An empty list with both keys null, and LOADED still follows
                                    // so the loader row goes away.
                                    callback.a(new ArrayList<>(), null, null);
                                    mLoadingState.a(LeaderBoardAdapter.LoadingState.LOADED);
                                }
                            } else {
                                SDKLoggingHelper.logException(LeaderBoardDataSource.class.getSimpleName(),
                                        new Exception("leadersRecord response is null"));
                                SDKAnalyticsCommon.sendCustomEvent(context, "LeaderboardFirstPageFailed",
                                        "LeaderboardFirstPageFailed", "LeaderboardFirstPageFailed", "LeaderboardFirstPageFailed_2");
                                callback.a(new ArrayList<>(), null, null);
                                mLoadingState.a(LeaderBoardAdapter.LoadingState.LOADED);
                            }
                        } else {
                            SDKLoggingHelper.logException(LeaderBoardDataSource.class.getSimpleName(),
                                    task.a());
                            SDKAnalyticsCommon.sendCustomEvent(context, "LeaderboardFirstPageFailed",
                                    "LeaderboardFirstPageFailed", "LeaderboardFirstPageFailed", "LeaderboardFirstPageFailed_3");
                            callback.a(new ArrayList<>(), null, null);
                            mLoadingState.a(LeaderBoardAdapter.LoadingState.LOADED);
                        }
                    }
                });
    }

    /**
     * Each create() call returns a new source with an empty cache and a new state LiveData, so
     * cached pages don't carry over to the next source.
     */
    public static class Factory extends a.p.d_2.b_2<Integer, LeaderBoardRow> {
        private final String leaderboardId;
        Context context;

        public Factory(String leaderboardId, Context context) {
            this.leaderboardId = leaderboardId;
            this.context = context;
        }

        @Override
        public a.p.d_2<Integer, LeaderBoardRow> create() {
            return new LeaderBoardDataSource(leaderboardId, context);
        }
    }
}
