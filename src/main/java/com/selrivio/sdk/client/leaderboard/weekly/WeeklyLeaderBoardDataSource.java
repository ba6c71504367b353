/*
 * Supplies pages of weekly leaderboard rows to the Paging library, fetching each page by number
 * from a remote callable function unless a shared cache already holds it. loadInitial handles page
 * 1 and passes it through postData, which moves the player's own row and the top-ranked rows into
 * a separate LiveData before the rest reach the list; loadAfter handles page 2 onward without that
 * split. Each load posts LOADING first and LOADED on each success and failure branch, which drives
 * the adapter's progress row. The nested Factory builds a new source on each create that shares
 * the same LiveData objects and cache, so a recreated source reuses pages that were already
 * fetched.
 */
package com.selrivio.sdk.client.leaderboard.weekly;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.paging.DataSource;
import androidx.paging.PageKeyedDataSource;

import com.selrivio.sdk.SelriVioSDK;
import com.selrivio.sdk.client.leaderboard.LeadersCache;
import com.selrivio.sdk.entity.LeaderBoardRow;
import com.selrivio.sdk.entity.LeadersRequest;
import com.selrivio.sdk.entity.LeadersResponse;
import com.selrivio.sdk.firebase.SDKAnalyticsCommon;
import com.selrivio.sdk.firebase.SDKRemoteDatabaseHelper;
import com.selrivio.sdk.firebase.remotecofnig.SDKRemoteConfigHelper;
import com.selrivio.sdk.utils.SDKLoggingHelper;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.functions.HttpsCallableResult;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.Gson;

public class WeeklyLeaderBoardDataSource extends PageKeyedDataSource<Integer, LeaderBoardRow> {

    private final LeadersCache cache;
    private final String leaderboardId;
    private final Context context;
    /**
     * Read once when the source is built and used only to spot the player's own row at the head of
     * page 1.
     */
    private final String ownUid = SelriVioSDK.getInstance().getUser().getUid();

    /**
     * Raw-typed: topLeaders receives List<LeaderBoardRow> and mLoadingState receives LoadingState
     * values, both observed by the adapter.
     */
    private final MutableLiveData topLeaders;
    private final MutableLiveData mLoadingState;

    public WeeklyLeaderBoardDataSource(String leaderboardId, Context context,
                                       MutableLiveData topLeaders,
                                       MutableLiveData mLoadingState, LeadersCache cache) {
        this.leaderboardId = leaderboardId;
        this.context = context;
        this.topLeaders = topLeaders;
        this.mLoadingState = mLoadingState;
        this.cache = cache;
    }

    /**
     * Removes at most four rows: the first row if it belongs to the current player, then up to
     * three consecutive leading rows ranked 3 or better. Example: [own rank 40, rank 1, rank 2,
     * rank 3, rank 4] posts [own, 1, 2, 3] and gives [rank 4] to the list; [rank 1, rank 5] posts
     * [rank 1] and leaves [rank 5]. The own row is detected only at index 0.
     */
    private void postData(@NonNull LoadInitialCallback<Integer, LeaderBoardRow> callback,
                          @NonNull List<LeaderBoardRow> data, int position, int totalCount) {
        if (!data.isEmpty()) {
            // The player's own row and up to three top-ranked rows are published separately
            List<LeaderBoardRow> topLeaders = new ArrayList<>();
            if (data.get(0).getuId().equals(ownUid)) {
                topLeaders.add(data.get(0));
                // Only the local reference moves to a subList view; the caller's list is
                // unchanged, so caching it afterwards stores every row.
                data = data.subList(1, data.size());
            }
            if (!data.isEmpty() && data.get(0).getRank() <= 3) {
                topLeaders.add(data.get(0));
                data = data.subList(1, data.size());
                if (!data.isEmpty() && data.get(0).getRank() <= 3) {
                    topLeaders.add(data.get(0));
                    data = data.subList(1, data.size());
                    if (!data.isEmpty() && data.get(0).getRank() <= 3) {
                        topLeaders.add(data.get(0));
                        data = data.subList(1, data.size());
                    }
                }
            }
            // When no rows were split off, nothing is posted and observers keep the previous top
            // rows.
            if (!topLeaders.isEmpty()) {
                this.topLeaders.postValue(topLeaders);
            }
        }
        // With Integer keys, the two ints go to the (data, previousPageKey, nextPageKey) overload,
        // so 1 and 2 become page keys and loadAfter is next asked for key 2.
        callback.onResult(data, position, totalCount);
    }

    LiveData<WeeklyLeaderBoardAdapter.LoadingState> getLoadingState() {
        return mLoadingState;
    }

    @Override
    public void loadInitial(@NonNull LoadInitialParams<Integer> params,
                            @NonNull LoadInitialCallback<Integer, LeaderBoardRow> callback) {
        // On a cache hit, LOADED is posted right after this; postValue delivers only the latest
        // pending value, so observers may see only LOADED.
        mLoadingState.postValue(WeeklyLeaderBoardAdapter.LoadingState.LOADING);
        // A cached page 1 still goes through postData, so the top rows are published again.
        if (cache.containsWeeklyPage(1)) {
            postData(callback,
                    cache.getWeeklyPage(1),
                    1,2);
            mLoadingState.postValue(WeeklyLeaderBoardAdapter.LoadingState.LOADED);
        } else {
            // Sends page number 1 as a JSON LeadersRequest to the callable; the result arrives
            // later on the listener.
            SDKRemoteDatabaseHelper.weeklyLeadersRecord()
                    .call(new Gson().toJson(
                            new LeadersRequest(leaderboardId, 1)))
                    .addOnCompleteListener(new OnCompleteListener<HttpsCallableResult>() {
                        @Override
                        public void onComplete(@NonNull final Task<HttpsCallableResult> task) {
                            if (task.isSuccessful() && task.getResult() != null) {
                                if (task.getResult().getData() != null) {
                                    LeadersResponse leadersResponse = new Gson()
                                            .fromJson(task.getResult().getData().toString(), LeadersResponse.class);
                                    // Success needs both a parsed response and its own success
                                    // flag.
                                    if (leadersResponse != null && leadersResponse.isSuccess()) {
                                        postData(callback,
                                                leadersResponse.getPlayers(), 1,2);
                                        // The full player list is cached, so a later cache hit
                                        // splits the top rows again.
                                        cache.saveWeeklyPage(1, leadersResponse.getPlayers());
                                        mLoadingState.postValue(WeeklyLeaderBoardAdapter.LoadingState.LOADED);
                                        SDKAnalyticsCommon.sendCustomEvent(context,
                                                "LeaderboardFirstPageLoaded",
                                                "LeaderboardFirstPageLoaded",
                                                "LeaderboardFirstPageLoaded",
                                                "LeaderboardFirstPageLoaded"
                                        );
                                    } else {
                                        // Logs the server's message when the response parsed,
                                        // otherwise the raw returned data.
                                        SDKLoggingHelper.logException(WeeklyLeaderBoardDataSource.class.getSimpleName(),
                                                new Exception((leadersResponse != null) ?
                                                        leadersResponse.getMessage() :
                                                        task.getResult().getData().toString()));
                                        // The last argument's suffix tells the three failure
                                        // branches apart: _1 for an unsuccessful or unparsed
                                        // response, _2 for null data and _3 for a failed task.
                                        SDKAnalyticsCommon.sendCustomEvent(context,
                                                "LeaderboardFirstPageFailed",
                                                "LeaderboardFirstPageFailed",
                                                "LeaderboardFirstPageFailed",
                                                "LeaderboardFirstPageFailed_1"
                                        );
                                        // An empty page with null keys tells the paging library
                                        // there is nothing before or after, so no loadAfter
                                        // follows.
                                        callback.onResult(new ArrayList<>(), null, null);
                                        mLoadingState.postValue(WeeklyLeaderBoardAdapter.LoadingState.LOADED);
                                    }
                                } else {
                                    SDKLoggingHelper.logException(WeeklyLeaderBoardDataSource.class.getSimpleName(),
                                            new Exception("leadersRecord response is null"));
                                    SDKAnalyticsCommon.sendCustomEvent(context,
                                            "LeaderboardFirstPageFailed",
                                            "LeaderboardFirstPageFailed",
                                            "LeaderboardFirstPageFailed",
                                            "LeaderboardFirstPageFailed_2"
                                    );
                                    callback.onResult(new ArrayList<>(), null, null);
                                    mLoadingState.postValue(WeeklyLeaderBoardAdapter.LoadingState.LOADED);
                                }
                            } else {
                                // task.getException carries the cause of the failed call.
                                SDKLoggingHelper.logException(WeeklyLeaderBoardDataSource.class.getSimpleName(), task.getException());
                                SDKAnalyticsCommon.sendCustomEvent(context,
                                        "LeaderboardFirstPageFailed",
                                        "LeaderboardFirstPageFailed",
                                        "LeaderboardFirstPageFailed",
                                        "LeaderboardFirstPageFailed_3"
                                );
                                callback.onResult(new ArrayList<>(), null, null);
                                mLoadingState.postValue(WeeklyLeaderBoardAdapter.LoadingState.LOADED);
                            }
                        }
                    });
        }
    }

    @Override
    public void loadBefore(@NonNull LoadParams<Integer> params, @NonNull LoadCallback<Integer, LeaderBoardRow> callback) {

    }

    @Override
    public void loadAfter(@NonNull LoadParams<Integer> params,
                          @NonNull LoadCallback<Integer, LeaderBoardRow> callback) {
        mLoadingState.postValue(WeeklyLeaderBoardAdapter.LoadingState.LOADING);
        // Keys above the remote-config page cap get an empty page without a server call. Example:
        // with a cap of 10, key 10 still loads and key 11 returns empty.
        if (params.key > SDKRemoteConfigHelper.leaderboardMaxPages()) {
            callback.onResult(new ArrayList<>(), params.key + 1);
            mLoadingState.postValue(WeeklyLeaderBoardAdapter.LoadingState.LOADED);
        } else if (cache.containsWeeklyPage(params.key)) {
            callback.onResult(cache.getWeeklyPage(params.key), params.key + 1);
            mLoadingState.postValue(WeeklyLeaderBoardAdapter.LoadingState.LOADED);
        } else {
            SDKRemoteDatabaseHelper.weeklyLeadersRecord()
                    .call(new Gson().toJson(
                            new LeadersRequest(leaderboardId, params.key)))
                    .addOnCompleteListener(new OnCompleteListener<HttpsCallableResult>() {
                        @Override
                        public void onComplete(@NonNull final Task<HttpsCallableResult> task) {
                            if (task.isSuccessful() && task.getResult() != null) {
                                if (task.getResult().getData() != null) {
                                    LeadersResponse leadersResponse = new Gson()
                                            .fromJson(task.getResult().getData().toString(), LeadersResponse.class);
                                    if (leadersResponse != null && leadersResponse.isSuccess()) {
                                        // The next key is key + 1, so pages are requested in order
                                        // 2, 3, 4 and so on.
                                        callback.onResult(leadersResponse.getPlayers(), params.key + 1);
                                        cache.saveWeeklyPage(params.key, leadersResponse.getPlayers());
                                        mLoadingState.postValue(WeeklyLeaderBoardAdapter.LoadingState.LOADED);
                                        SDKAnalyticsCommon.sendCustomEvent(context,
                                                "LeaderboardPageLoaded",
                                                "LeaderboardPageLoaded",
                                                "LeaderboardPageLoaded",
                                                "LeaderboardPageLoaded"
                                        );
                                    } else {
                                        SDKLoggingHelper.logException(WeeklyLeaderBoardDataSource.class.getSimpleName(),
                                                new Exception((leadersResponse != null) ?
                                                        leadersResponse.getMessage() :
                                                        task.getResult().getData().toString()));
                                        SDKAnalyticsCommon.sendCustomEvent(context,
                                                "LeaderboardPageFailed",
                                                "LeaderboardPageFailed",
                                                "LeaderboardPageFailed",
                                                "LeaderboardPageFailed_1"
                                        );
                                        // A null next key stops further loadAfter calls after a
                                        // failed page; rows already loaded stay in the list.
                                        callback.onResult(new ArrayList<>(), null);
                                        mLoadingState.postValue(WeeklyLeaderBoardAdapter.LoadingState.LOADED);
                                    }
                                } else {
                                    SDKLoggingHelper.logException(WeeklyLeaderBoardDataSource.class.getSimpleName(),
                                            new Exception("leadersRecord response is null"));
                                    SDKAnalyticsCommon.sendCustomEvent(context,
                                            "LeaderboardPageFailed",
                                            "LeaderboardPageFailed",
                                            "LeaderboardPageFailed",
                                            "LeaderboardPageFailed_2"
                                    );
                                    callback.onResult(new ArrayList<>(), null);
                                    mLoadingState.postValue(WeeklyLeaderBoardAdapter.LoadingState.LOADED);
                                }
                            } else {
                                SDKLoggingHelper.logException(WeeklyLeaderBoardDataSource.class.getSimpleName(), task.getException());
                                SDKAnalyticsCommon.sendCustomEvent(context,
                                        "LeaderboardPageFailed",
                                        "LeaderboardPageFailed",
                                        "LeaderboardPageFailed",
                                        "LeaderboardPageFailed_3"
                                );
                                callback.onResult(new ArrayList<>(), null);
                                mLoadingState.postValue(WeeklyLeaderBoardAdapter.LoadingState.LOADED);
                            }
                        }
                    });
        }
    }

    /**
     * Keeps the constructor arguments so that each create builds a fresh source sharing the same
     * LiveData objects and cache; the Paging library calls create again after a source is
     * invalidated.
     */
    public static class Factory extends DataSource.Factory<Integer, LeaderBoardRow> {

        private final LeadersCache cache;
        private final String leaderboardId;
        private final Context context;
        private final MutableLiveData topLeaders;
        private final MutableLiveData mLoadingState;

        public Factory(String leaderboardId, Context context,
                       MutableLiveData topLeaders,
                       MutableLiveData mLoadingState, LeadersCache cache) {
            this.leaderboardId = leaderboardId;
            this.context = context;
            this.topLeaders = topLeaders;
            this.mLoadingState = mLoadingState;
            this.cache = cache;
        }

        @NonNull
        @Override
        public DataSource<Integer, LeaderBoardRow> create() {
            return new WeeklyLeaderBoardDataSource(leaderboardId, context, topLeaders, mLoadingState, cache);
        }
    }
}
