/*
 * Loads leaderboard pages for the paging library, starting at page 1, by calling the leadersRecord
 * callable with a JSON request holding the leaderboard id and page number. Each result is handed
 * to the paging callback with the next page number as its key and cached by page number in this
 * instance. Every load posts LOADING and then LOADED on mLoadingState, which the adapter observes
 * to show its progress row. Every failure is logged, reported as an analytics event and answered
 * with an empty page and a null key, which stops further paging. Factory builds a new instance,
 * with an empty cache, each time the paging library needs a source.
 */
package com.selrivio.sdk.client.leaderboard;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.paging.DataSource;
import androidx.paging.PageKeyedDataSource;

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
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LifeTimeLeaderBoardDataSource extends PageKeyedDataSource<Integer, LeaderBoardRow> {

    /**
     * Set with postValue from paging threads and task callbacks, so observers receive it on the
     * main thread. A LOADING followed at once by LOADED, as on a cache hit, may reach them only as
     * LOADED.
     */
    private final MutableLiveData<LifeTimeLeaderBoardAdapter.LoadingState> mLoadingState = new MutableLiveData<>();
    private String leaderboardId;
    /**
     * Pages already fetched, keyed by page number; this cache lasts only as long as this source
     * instance.
     */
    private Map<Integer, List<LeaderBoardRow>> cachedData = new HashMap<>();
    Context context;

    public LifeTimeLeaderBoardDataSource(String leaderboardId, Context context) {
        this.leaderboardId = leaderboardId;
        this.context = context;
    }

    LiveData<LifeTimeLeaderBoardAdapter.LoadingState> getLoadingState() {
        return mLoadingState;
    }


    @Override
    public void loadInitial(@NonNull LoadInitialParams<Integer> params, @NonNull LoadInitialCallback<Integer, LeaderBoardRow> callback) {
        mLoadingState.postValue(LifeTimeLeaderBoardAdapter.LoadingState.LOADING);

        // A cached first page is returned at once with previous key 1 and next key 2, skipping the
        // network.
        if (cachedData.containsKey(1) && null != cachedData.get(1)) {
            callback.onResult(cachedData.get(1), 1, 2);
            mLoadingState.postValue(LifeTimeLeaderBoardAdapter.LoadingState.LOADED);
            return;
        }

        // The request is the LeadersRequest for page 1 converted to JSON. The callable's result
        // data is turned back into a string and parsed as a LeadersResponse.
        SDKRemoteDatabaseHelper
                .leadersRecord()
                .call(new Gson().toJson(new LeadersRequest(leaderboardId, 1))).addOnCompleteListener(
                new OnCompleteListener<HttpsCallableResult>() {
                    @Override
                    public void onComplete(@NonNull Task<HttpsCallableResult> task) {
                        if (task.isSuccessful() && null != task.getResult()) {

                            if (null != task.getResult().getData()) {
                                LeadersResponse leadersResponse
                                        = new Gson().fromJson(task.getResult().getData().toString(), LeadersResponse.class);

                                // Only a parsed response flagged as successful counts. Its players
                                // become page 1 with keys 1 and 2 and are cached for a later
                                // loadInitial on this same source.
                                if (leadersResponse != null && leadersResponse.isSuccess()) {
                                    callback.onResult(leadersResponse.getPlayers(), 1, 2);
                                    cachedData.put(1, leadersResponse.getPlayers());
                                    mLoadingState.postValue(LifeTimeLeaderBoardAdapter.LoadingState.LOADED);
                                    SDKAnalyticsCommon.sendCustomEvent(context, "LeaderboardFirstPageLoaded", "LeaderboardFirstPageLoaded", "LeaderboardFirstPageLoaded", "LeaderboardFirstPageLoaded");
                                } else {
                                    // The logged message is the server's message when a response
                                    // was parsed, and the raw result data otherwise.
                                    SDKLoggingHelper.logException(LifeTimeLeaderBoardDataSource.class.getSimpleName(),
                                            new Exception(leadersResponse != null ? leadersResponse.getMessage() : task.getResult().getData().toString()));
                                    // The analytics label suffix shows which path ran: _1 for an
                                    // unsuccessful response, _2 for missing data, _3 for a failed
                                    // task.
                                    SDKAnalyticsCommon.sendCustomEvent(context, "LeaderboardFirstPageFailed", "LeaderboardFirstPageFailed", "LeaderboardFirstPageFailed", "LeaderboardFirstPageFailed_1");
                                    // Null keys on the empty initial page mean the paging library
                                    // requests no further pages from this source.
                                    callback.onResult(new ArrayList<>(), null, null);
                                    mLoadingState.postValue(LifeTimeLeaderBoardAdapter.LoadingState.LOADED);
                                }
                            } else {
                                SDKLoggingHelper.logException(LifeTimeLeaderBoardDataSource.class.getSimpleName(),
                                        new Exception("leadersRecord response is null"));
                                SDKAnalyticsCommon.sendCustomEvent(context, "LeaderboardFirstPageFailed", "LeaderboardFirstPageFailed", "LeaderboardFirstPageFailed", "LeaderboardFirstPageFailed_2");
                                callback.onResult(new ArrayList<>(), null, null);
                                mLoadingState.postValue(LifeTimeLeaderBoardAdapter.LoadingState.LOADED);
                            }
                        } else {
                            SDKLoggingHelper.logException(LifeTimeLeaderBoardDataSource.class.getSimpleName(), task.getException());
                            SDKAnalyticsCommon.sendCustomEvent(context, "LeaderboardFirstPageFailed", "LeaderboardFirstPageFailed", "LeaderboardFirstPageFailed", "LeaderboardFirstPageFailed_3");
                            callback.onResult(new ArrayList<>(), null, null);
                            mLoadingState.postValue(LifeTimeLeaderBoardAdapter.LoadingState.LOADED);
                        }
                    }
                }
        );
    }

    /**
     * Pages are only appended after page 1; this method passes nothing to its callback.
     */
    @Override
    public void loadBefore(@NonNull LoadParams<Integer> params, @NonNull LoadCallback<Integer, LeaderBoardRow> callback) {
    }

    @Override
    public void loadAfter(@NonNull LoadParams<Integer> params, @NonNull LoadCallback<Integer, LeaderBoardRow> callback) {
        mLoadingState.postValue(LifeTimeLeaderBoardAdapter.LoadingState.LOADING);

        // Past the remote-config page limit, an empty page is returned without a network call. For
        // example, with a limit of 10, key 11 returns no rows and next key 12.
        if (params.key > SDKRemoteConfigHelper.leaderboardMaxPages()) {
            callback.onResult(new ArrayList<>(), params.key + 1);
            mLoadingState.postValue(LifeTimeLeaderBoardAdapter.LoadingState.LOADED);
        } else if (cachedData.containsKey(params.key) && null != cachedData.get(params.key)) {
            callback.onResult(cachedData.get(params.key), params.key + 1);
            mLoadingState.postValue(LifeTimeLeaderBoardAdapter.LoadingState.LOADED);
        } else {
            SDKRemoteDatabaseHelper
                    .leadersRecord()
                    .call(new Gson().toJson(new LeadersRequest(leaderboardId, params.key))).addOnCompleteListener(
                    new OnCompleteListener<HttpsCallableResult>() {
                        @Override
                        public void onComplete(@NonNull Task<HttpsCallableResult> task) {
                            if (task.isSuccessful() && null != task.getResult()) {

                                if (null != task.getResult().getData()) {
                                    LeadersResponse leadersResponse
                                            = new Gson().fromJson(task.getResult().getData().toString(), LeadersResponse.class);

                                    if (leadersResponse != null && leadersResponse.isSuccess()) {
                                        // The next key is the current key plus one, so a
                                        // successful page 2 leads to a request for page 3.
                                        callback.onResult(leadersResponse.getPlayers(), params.key + 1);
                                        cachedData.put(params.key, leadersResponse.getPlayers());
                                        mLoadingState.postValue(LifeTimeLeaderBoardAdapter.LoadingState.LOADED);
                                        SDKAnalyticsCommon.sendCustomEvent(context, "LeaderboardPageLoaded", "LeaderboardPageLoaded", "LeaderboardPageLoaded", "LeaderboardPageLoaded");
                                    } else {
                                        SDKLoggingHelper.logException(LifeTimeLeaderBoardDataSource.class.getSimpleName(),
                                                new Exception(leadersResponse != null ? leadersResponse.getMessage() : task.getResult().getData().toString()));
                                        SDKAnalyticsCommon.sendCustomEvent(context, "LeaderboardPageFailed", "LeaderboardPageFailed", "LeaderboardPageFailed", "LeaderboardPageFailed_3");
                                        // After any failure, a null next key ends forward paging
                                        // for this source.
                                        callback.onResult(new ArrayList<>(), null);
                                        mLoadingState.postValue(LifeTimeLeaderBoardAdapter.LoadingState.LOADED);
                                    }
                                } else {
                                    SDKLoggingHelper.logException(LifeTimeLeaderBoardDataSource.class.getSimpleName(),
                                            new Exception("leadersRecord response is null"));
                                    SDKAnalyticsCommon.sendCustomEvent(context, "LeaderboardPageFailed", "LeaderboardPageFailed", "LeaderboardPageFailed", "LeaderboardPageFailed_2");
                                    callback.onResult(new ArrayList<>(), null);
                                    mLoadingState.postValue(LifeTimeLeaderBoardAdapter.LoadingState.LOADED);
                                }
                            } else {
                                SDKLoggingHelper.logException(LifeTimeLeaderBoardDataSource.class.getSimpleName(), task.getException());
                                SDKAnalyticsCommon.sendCustomEvent(context, "LeaderboardPageFailed", "LeaderboardPageFailed", "LeaderboardPageFailed", "LeaderboardPageFailed_3");
                                callback.onResult(new ArrayList<>(), null);
                                mLoadingState.postValue(LifeTimeLeaderBoardAdapter.LoadingState.LOADED);
                            }
                        }
                    }
            );
        }
    }


    /**
     * Called by LivePagedListBuilder for the first list and again after each invalidation. Every
     * source it creates shares the same leaderboard id and context but starts with an empty page
     * cache.
     */
    public static class Factory extends DataSource.Factory<Integer, LeaderBoardRow> {
        private final String leaderboardId;
        Context context;

        public Factory(String leaderboardId, Context context) {
            this.leaderboardId = leaderboardId;
            this.context = context;
        }

        @NonNull
        @Override
        public DataSource<Integer, LeaderBoardRow> create() {
            return new LifeTimeLeaderBoardDataSource(leaderboardId, context);
        }
    }

}
