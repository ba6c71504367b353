/*
 * Loads the monthly leaderboard in pages keyed by integer page number, starting at 1, and only
 * moves forward. A page is served from LeadersCache when it is there. Otherwise it is fetched by a
 * remote call whose JSON payload is a Gson-serialized LeadersRequest; the result is parsed with
 * Gson and saved to the cache. Every load posts LOADING before it starts and LOADED once it
 * finishes, whatever the outcome, to the shared state LiveData the adapter observes. On the first
 * page, the user's own row and the leading top-ranked rows are moved into the top-leaders
 * LiveData. Every failure path logs the error, sends an analytics event and delivers an empty page
 * with null keys, which ends paging.
 */
package com.selrivio.sdk.client.leaderboard.monthly;

import android.content.Context;

import androidx.annotation.NonNull;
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
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class MonthlyLeaderBoardDataSource
        extends PageKeyedDataSource<Integer, LeaderBoardRow> {

    private final String leaderboardId;
    private final Context context;
    /**
     * Receives the List of LeaderBoardRow split off by postData; the adapter forwards it to its
     * callback.
     */
    private final MutableLiveData topLeaders;
    /**
     * Read once per data source instance, when it is constructed.
     */
    private final String ownUid = SelriVioSDK.getInstance().getUser().getUid();
    private final MutableLiveData mLoadingState;
    private final LeadersCache cache;

    public MonthlyLeaderBoardDataSource(String leaderboardId,
                                        Context context,
                                        MutableLiveData topLeaders,
                                        MutableLiveData loadingState,
                                        LeadersCache cache) {
        this.leaderboardId = leaderboardId;
        this.context = context;
        this.topLeaders = topLeaders;
        this.mLoadingState = loadingState;
        this.cache = cache;
    }

    /**
     * Moves at most four rows off the front of the first page: the user's own row if it comes
     * first, then up to three rows ranked 3 or better. For example, [own rank 57, rank 1, rank 2,
     * rank 3, rank 4] sends [own, 1, 2, 3] to topLeaders and [4] to the list. For [rank 1, rank
     * 5], only rank 1 moves. The own row is detected only at index 0.
     */
    private void postData(@NonNull LoadInitialCallback<Integer, LeaderBoardRow> callback,
                          List<LeaderBoardRow> leaderBoardRowList,
                          int previousPageKey,
                          int nextPageKey) {
        if( !leaderBoardRowList.isEmpty() ) {
            List<LeaderBoardRow> topRows = new ArrayList<>();
            if( leaderBoardRowList.get(0).getuId().equals(ownUid) ) {
                topRows.add(leaderBoardRowList.get(0));
                // subList returns a view, so only the local reference changes. The caller's list,
                // which is later saved to the cache, keeps every row.
                leaderBoardRowList = leaderBoardRowList.subList(1, leaderBoardRowList.size());
            }
            if( !leaderBoardRowList.isEmpty() && leaderBoardRowList.get(0).getRank() <= 3 ) {
                topRows.add(leaderBoardRowList.get(0));
                leaderBoardRowList = leaderBoardRowList.subList(1, leaderBoardRowList.size());
                if( !leaderBoardRowList.isEmpty() && leaderBoardRowList.get(0).getRank() <= 3 ) {
                    topRows.add(leaderBoardRowList.get(0));
                    leaderBoardRowList = leaderBoardRowList.subList(1, leaderBoardRowList.size());
                    if( !leaderBoardRowList.isEmpty() && leaderBoardRowList.get(0).getRank() <= 3 ) {
                        topRows.add(leaderBoardRowList.get(0));
                        leaderBoardRowList = leaderBoardRowList.subList(1, leaderBoardRowList.size());
                    }
                }
            }
            // Nothing is posted when no row qualifies, so observers keep any earlier value.
            if( !topRows.isEmpty() ) {
                topLeaders.postValue(topRows);
            }
        }
        // Passes page 1 as the previous key and page 2 as the next key. loadBefore ignores the
        // previous key.
        callback.onResult(leaderBoardRowList, previousPageKey, nextPageKey);
    }

    @Override
    public void loadInitial(@NonNull LoadInitialParams<Integer> params,
                            @NonNull final LoadInitialCallback<Integer, LeaderBoardRow> callback) {
        mLoadingState.postValue(MonthlyLeaderBoardAdapter.LoadingState.LOADING);
        // A cache hit is delivered at once, with no network call and no analytics event. postData
        // splits the cached full page again, just as it did for the fresh one.
        if( cache.containsMonthlyPage(1) ) {
            postData(callback, cache.getMonthlyPage(1), 1, 2);
            mLoadingState.postValue(MonthlyLeaderBoardAdapter.LoadingState.LOADED);
            return;
        }
        // Runs asynchronously; the callback and the state are settled inside the completion
        // listener.
        SDKRemoteDatabaseHelper.monthlyLeadersRecord()
                .call((new Gson()).toJson(new LeadersRequest(leaderboardId, 1)))
                .addOnCompleteListener(task -> {
                    // Three failure branches handle a failed task, null data, and an unparseable
                    // or unsuccessful response. They differ only in the logged message and the
                    // analytics suffix.
                    if (task.isSuccessful() && task.getResult()!=null) {
                        if( task.getResult().getData() != null ) {
                            // The result data is turned back into a string with toString and
                            // parsed as a LeadersResponse.
                            LeadersResponse leadersResponse = (new Gson())
                                    .fromJson(task.getResult().getData().toString(), LeadersResponse.class);
                            if( leadersResponse!=null && leadersResponse.isSuccess() ) {
                                postData(callback, leadersResponse.getPlayers(), 1, 2);
                                // Stores the complete player list, top rows included, under page
                                // 1.
                                cache.saveMonthlyPage(1, leadersResponse.getPlayers());
                                mLoadingState.postValue(MonthlyLeaderBoardAdapter.LoadingState.LOADED);
                                SDKAnalyticsCommon.sendCustomEvent(context,
                                        "LeaderboardFirstPageLoaded",
                                        "LeaderboardFirstPageLoaded",
                                        "LeaderboardFirstPageLoaded",
                                        "LeaderboardFirstPageLoaded");
                            } else {
                                // Logs the server's message if the response parsed; otherwise it
                                // logs the raw data string.
                                SDKLoggingHelper.logException(MonthlyLeaderBoardDataSource.class.getSimpleName(),
                                        new Exception( leadersResponse!=null?
                                                leadersResponse.getMessage()
                                                : task.getResult().getData().toString()
                                        )
                                );
                                SDKAnalyticsCommon.sendCustomEvent(context,
                                        "LeaderboardFirstPageFailed",
                                        "LeaderboardFirstPageFailed",
                                        "LeaderboardFirstPageFailed",
                                        "LeaderboardFirstPageFailed_1");
                                // An empty list with null keys tells the paging library there are
                                // no pages before or after, so loadAfter is never called.
                                callback.onResult(new ArrayList<>(), null, null);
                                mLoadingState.postValue(MonthlyLeaderBoardAdapter.LoadingState.LOADED);
                            }
                        } else {
                            SDKLoggingHelper.logException(MonthlyLeaderBoardDataSource.class.getSimpleName(),
                                    new Exception("leadersRecord response is null")
                            );
                            SDKAnalyticsCommon.sendCustomEvent(context,
                                    "LeaderboardFirstPageFailed",
                                    "LeaderboardFirstPageFailed",
                                    "LeaderboardFirstPageFailed",
                                    "LeaderboardFirstPageFailed_2");
                            callback.onResult(new ArrayList<>(), null, null);
                            mLoadingState.postValue(MonthlyLeaderBoardAdapter.LoadingState.LOADED);
                        }
                    } else {
                        SDKLoggingHelper.logException(MonthlyLeaderBoardDataSource.class.getSimpleName(),
                                task.getException());
                        SDKAnalyticsCommon.sendCustomEvent(context,
                                "LeaderboardFirstPageFailed",
                                "LeaderboardFirstPageFailed",
                                "LeaderboardFirstPageFailed",
                                "LeaderboardFirstPageFailed_3");
                        callback.onResult(new ArrayList<>(), null, null);
                        mLoadingState.postValue(MonthlyLeaderBoardAdapter.LoadingState.LOADED);
                    }
                });
    }

    @Override
    public void loadBefore(@NonNull LoadParams<Integer> params,
                           @NonNull LoadCallback<Integer, LeaderBoardRow> callback) {
        // ignored, since we only ever append to our initial load
    }

    @Override
    public void loadAfter(@NonNull LoadParams<Integer> params,
                          @NonNull final LoadCallback<Integer, LeaderBoardRow> callback) {
        mLoadingState.postValue(MonthlyLeaderBoardAdapter.LoadingState.LOADING);
        // Past the page limit from remote config, an empty page is returned without any request.
        // For example, with a limit of 10, key 11 yields no rows.
        if( params.key > SDKRemoteConfigHelper.leaderboardMaxPages() ) {
            callback.onResult(new ArrayList<>(), params.key + 1);
            mLoadingState.postValue(MonthlyLeaderBoardAdapter.LoadingState.LOADED);
            return;
        }
        // Cached later pages are delivered whole; only page 1 has rows split off.
        if( cache.containsMonthlyPage(params.key) ) {
            callback.onResult(cache.getMonthlyPage(params.key), params.key+1);
            mLoadingState.postValue(MonthlyLeaderBoardAdapter.LoadingState.LOADED);
            return;
        }
        SDKRemoteDatabaseHelper.monthlyLeadersRecord()
                .call((new Gson()).toJson(new LeadersRequest(leaderboardId, params.key)))
                .addOnCompleteListener(task -> {
                    if (task.isSuccessful() && task.getResult()!=null) {
                        if( task.getResult().getData() != null ) {
                            LeadersResponse leadersResponse = (new Gson())
                                    .fromJson(task.getResult().getData().toString(), LeadersResponse.class);
                            if( leadersResponse!=null && leadersResponse.isSuccess() ) {
                                // The next key is always the current key plus one, e.g. page 3
                                // leads to page 4.
                                callback.onResult(leadersResponse.getPlayers(), params.key + 1);
                                cache.saveMonthlyPage(params.key, leadersResponse.getPlayers());
                                mLoadingState.postValue(MonthlyLeaderBoardAdapter.LoadingState.LOADED);
                                SDKAnalyticsCommon.sendCustomEvent(context,
                                        "LeaderboardPageLoaded",
                                        "LeaderboardPageLoaded",
                                        "LeaderboardPageLoaded",
                                        "LeaderboardPageLoaded");
                            } else {
                                SDKLoggingHelper.logException(MonthlyLeaderBoardDataSource.class.getSimpleName(),
                                        new Exception( leadersResponse!=null?
                                                leadersResponse.getMessage()
                                                : task.getResult().getData().toString()
                                        )
                                );
                                SDKAnalyticsCommon.sendCustomEvent(context,
                                        "LeaderboardPageFailed",
                                        "LeaderboardPageFailed",
                                        "LeaderboardPageFailed",
                                        "LeaderboardPageFailed_1");
                                // A null next key stops further appends after a failed page.
                                callback.onResult(new ArrayList<>(), null);
                                mLoadingState.postValue(MonthlyLeaderBoardAdapter.LoadingState.LOADED);
                            }
                        } else {
                            SDKLoggingHelper.logException(MonthlyLeaderBoardDataSource.class.getSimpleName(),
                                    new Exception("leadersRecord response is null")
                            );
                            SDKAnalyticsCommon.sendCustomEvent(context,
                                    "LeaderboardPageFailed",
                                    "LeaderboardPageFailed",
                                    "LeaderboardPageFailed",
                                    "LeaderboardPageFailed_2");
                            callback.onResult(new ArrayList<>(), null);
                            mLoadingState.postValue(MonthlyLeaderBoardAdapter.LoadingState.LOADED);
                        }
                    } else {
                        SDKLoggingHelper.logException(MonthlyLeaderBoardDataSource.class.getSimpleName(),
                                task.getException());
                        SDKAnalyticsCommon.sendCustomEvent(context,
                                "LeaderboardPageFailed",
                                "LeaderboardPageFailed",
                                "LeaderboardPageFailed",
                                "LeaderboardPageFailed_3");
                        callback.onResult(new ArrayList<>(), null);
                        mLoadingState.postValue(MonthlyLeaderBoardAdapter.LoadingState.LOADED);
                    }
                });
    }

    /**
     * Holds the constructor arguments so the paging library can create fresh data sources. Every
     * instance shares the same LiveData objects and cache, so cached pages outlive any single data
     * source.
     */
    public static class Factory extends DataSource.Factory {

        private final String leaderboardId;
        private final Context context;
        private final MutableLiveData topLeaders;
        private final MutableLiveData mLoadingState;
        private final LeadersCache cache;

        public Factory(String leaderboardId,
                       Context context,
                       MutableLiveData topLeaders,
                       MutableLiveData loadingState,
                       LeadersCache cache) {
            this.leaderboardId = leaderboardId;
            this.context = context;
            this.topLeaders = topLeaders;
            this.mLoadingState = loadingState;
            this.cache = cache;
        }

        @NonNull
        @Override
        public MonthlyLeaderBoardDataSource create() {
            return new MonthlyLeaderBoardDataSource(leaderboardId,
                    context,
                    topLeaders,
                    mLoadingState,
                    cache);
        }
    }
}
