/*
 * Supplies lifetime leaderboard pages to the Paging library, keyed by page number starting at 1.
 * Each load first posts LOADING to the shared loading-state LiveData. It then serves the page from
 * the shared LeadersCache or calls the leadersRecord callable with a JSON LeadersRequest, and
 * every success or failure ends by posting LOADED. The first page goes through postData, which
 * moves the current user's row and the top ranks into the topLeaders LiveData, while later pages
 * are appended whole. Factory passes the same LiveData and cache to every source it creates, so a
 * recreated source reuses pages already fetched.
 */
package com.selrivio.sdk.client.leaderboard.lifetime;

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
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.functions.HttpsCallableResult;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class LifeTimeLeaderBoardDataSource extends PageKeyedDataSource<Integer, LeaderBoardRow> {

    private final String leaderboardId;
    private final Context context;
    /**
     * Read once when the source is constructed, and compared only against the first row of page 1
     * in postData.
     */
    private final String ownUid = SelriVioSDK.getInstance().getUser().getUid();
    private final MutableLiveData topLeaders;
    private final MutableLiveData mLoadingState;
    private final LeadersCache cache;

    public LifeTimeLeaderBoardDataSource(String leaderboardId, Context context, MutableLiveData topLeaders, MutableLiveData mLoadingState, LeadersCache cache) {
        this.leaderboardId = leaderboardId;
        this.context = context;
        this.topLeaders = topLeaders;
        this.mLoadingState = mLoadingState;
        this.cache = cache;
    }

    @Override
    public void loadBefore(@NonNull LoadParams<Integer> params, @NonNull LoadCallback<Integer, LeaderBoardRow> callback) {
        // ignored, since we only ever append to our initial load
    }

    @Override
    public void loadAfter(@NonNull LoadParams<Integer> params, @NonNull LoadCallback<Integer, LeaderBoardRow> callback) {
        // postValue delivers only the latest value if LOADED is also posted before the main thread
        // handles this one, so a cache hit may never show the progress row.
        mLoadingState.postValue(LifeTimeLeaderBoardAdapter.LoadingState.LOADING);
        // Pages past the remote-config limit get an empty result without any request: with a limit
        // of 10, keys 1 to 10 load normally, and key 11 returns no rows while still handing on key
        // 12.
        if(params.key > SDKRemoteConfigHelper.leaderboardMaxPages()){
            callback.onResult(new ArrayList<>(), params.key + 1);
            mLoadingState.postValue(LifeTimeLeaderBoardAdapter.LoadingState.LOADED);
        }else if(cache.containsLifetimePage(params.key)) {
            callback.onResult(cache.getLifetimePage(params.key), params.key + 1);
            mLoadingState.postValue(LifeTimeLeaderBoardAdapter.LoadingState.LOADED);
        }else {
            // The request object is serialised to a JSON string and sent as the callable's data;
            // the reply's data is turned back into text and parsed as a LeadersResponse.
            SDKRemoteDatabaseHelper.leadersRecord().call(new Gson().toJson(new LeadersRequest(leaderboardId, params.key)))
                    .addOnCompleteListener(new OnCompleteListener<HttpsCallableResult>() {
                        @Override
                        public void onComplete(@NonNull Task<HttpsCallableResult> task) {
                            if (task.isSuccessful() && task.getResult() != null) {
                                if (task.getResult().getData() != null) {
                                    LeadersResponse response = new Gson().fromJson(task.getResult().getData().toString(), LeadersResponse.class);
                                    if (response != null && response.isSuccess()) {
                                        // The next key is simply this key plus one, whatever
                                        // number of rows came back.
                                        callback.onResult(response.getPlayers(), params.key + 1);
                                        cache.saveLifetimePage(params.key , response.getPlayers());
                                        mLoadingState.postValue(LifeTimeLeaderBoardAdapter.LoadingState.LOADED);
                                        SDKAnalyticsCommon.sendCustomEvent(context, "LeaderboardPageLoaded", "LeaderboardPageLoaded", "LeaderboardPageLoaded", "LeaderboardPageLoaded");
                                    } else {
                                        // The failure branches differ only in what is logged and
                                        // in the last analytics argument, which tells apart an
                                        // unsuccessful or unparsed response, empty data and a
                                        // failed task.
                                        SDKLoggingHelper.logException(LifeTimeLeaderBoardDataSource.class.getSimpleName(),
                                                new Exception(response != null ? response.getMessage() : task.getResult().getData().toString()));
                                        SDKAnalyticsCommon.sendCustomEvent(context, "LeaderboardPageFailed", "LeaderboardPageFailed", "LeaderboardPageFailed", "LeaderboardPageFailed_1");
                                        // A null next key tells the paging library there are no
                                        // more pages, so a failed page stops appending; LOADED
                                        // still follows so the progress row is removed.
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
                                SDKLoggingHelper.logException(LifeTimeLeaderBoardDataSource.class.getSimpleName(),
                                        task.getException());
                                SDKAnalyticsCommon.sendCustomEvent(context, "LeaderboardPageFailed", "LeaderboardPageFailed", "LeaderboardPageFailed", "LeaderboardPageFailed_3");
                                callback.onResult(new ArrayList<>(), null);
                                mLoadingState.postValue(LifeTimeLeaderBoardAdapter.LoadingState.LOADED);
                            }
                        }
                    });
        }
    }

    @Override
    public void loadInitial(@NonNull LoadInitialParams<Integer> params, @NonNull LoadInitialCallback<Integer, LeaderBoardRow> callback) {
        // The initial load always asks for page 1, whatever sizes the params carry.
        mLoadingState.postValue(LifeTimeLeaderBoardAdapter.LoadingState.LOADING);
        if(cache.containsLifetimePage(1)) {
            // A cached first page also goes through postData, because the cache keeps the full
            // page and the top players have to be split off again each time.
            postData(callback, cache.getLifetimePage(1), 1, 2);
            mLoadingState.postValue(LifeTimeLeaderBoardAdapter.LoadingState.LOADED);
        }else {
            SDKRemoteDatabaseHelper.leadersRecord().call(new Gson().toJson(new LeadersRequest(leaderboardId, 1)))
                    .addOnCompleteListener(new OnCompleteListener<HttpsCallableResult>() {
                        @Override
                        public void onComplete(@NonNull Task<HttpsCallableResult> task) {
                            if (task.isSuccessful() && task.getResult() != null) {
                                if (task.getResult().getData() != null) {
                                    LeadersResponse response = new Gson().fromJson(task.getResult().getData().toString(), LeadersResponse.class);
                                    if (response != null && response.isSuccess()) {
                                        // postData works on sublist views and leaves
                                        // response.getPlayers() unchanged, so the line below
                                        // caches the full page, top players included.
                                        postData(callback, response.getPlayers(), 1, 2);
                                        cache.saveLifetimePage(1 , response.getPlayers());
                                        mLoadingState.postValue(LifeTimeLeaderBoardAdapter.LoadingState.LOADED);
                                        SDKAnalyticsCommon.sendCustomEvent(context, "LeaderboardFirstPageLoaded", "LeaderboardFirstPageLoaded", "LeaderboardFirstPageLoaded", "LeaderboardFirstPageLoaded");
                                    } else {
                                        SDKLoggingHelper.logException(LifeTimeLeaderBoardDataSource.class.getSimpleName(),
                                                new Exception(response != null ? response.getMessage() : task.getResult().getData().toString()));
                                        SDKAnalyticsCommon.sendCustomEvent(context, "LeaderboardFirstPageFailed", "LeaderboardFirstPageFailed", "LeaderboardFirstPageFailed", "LeaderboardFirstPageFailed_1");
                                        // Both keys are null, so nothing loads before or after and
                                        // the list stays empty.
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
                                SDKLoggingHelper.logException(LifeTimeLeaderBoardDataSource.class.getSimpleName(),
                                        task.getException());
                                SDKAnalyticsCommon.sendCustomEvent(context, "LeaderboardFirstPageFailed", "LeaderboardFirstPageFailed", "LeaderboardFirstPageFailed", "LeaderboardFirstPageFailed_3");
                                callback.onResult(new ArrayList<>(), null, null);
                                mLoadingState.postValue(LifeTimeLeaderBoardAdapter.LoadingState.LOADED);
                            }
                        }
                    });
        }
    }

    /**
     * Example: page 1 rows [own uid at rank 57, rank 1, rank 2, rank 3, rank 4] give topLeaders
     * [own, 1, 2, 3] and a list starting at rank 4, while [1, 2, 3, 4] give [1, 2, 3] and [4].
     * Only the first row is checked for the own uid. After it, up to three rows with rank 3 or
     * better are taken, each one only if the row before it was taken.
     */
    private void postData(@NonNull LoadInitialCallback<Integer, LeaderBoardRow> callback, List<LeaderBoardRow> playerRows, int prevPage, int nextPage){
        List<LeaderBoardRow> players = playerRows;
        if(!players.isEmpty()) {
            List<LeaderBoardRow> topPlayers = new ArrayList<>();
            if (players.get(0).getuId().equals(ownUid)) {
                topPlayers.add(players.get(0));
                players = players.subList(1, players.size());
            }
            if (!players.isEmpty() && players.get(0).getRank() <= 3) {
                topPlayers.add(players.get(0));
                players = players.subList(1, players.size());
                if (!players.isEmpty() && players.get(0).getRank() <= 3) {
                    topPlayers.add(players.get(0));
                    players = players.subList(1, players.size());
                    if (!players.isEmpty() && players.get(0).getRank() <= 3) {
                        topPlayers.add(players.get(0));
                        players = players.subList(1, players.size());
                    }
                }
            }
            // When no row is moved, nothing is posted and topLeaders keeps whatever value it held
            // before.
            if (!topPlayers.isEmpty()) {
                topLeaders.postValue(topPlayers);
            }
        }
        // The rows handed on are what remains after the split, so a page made only of top players
        // gives an empty list with keys 1 and 2.
        callback.onResult(players, prevPage, nextPage);
    }

    /**
     * create() builds a fresh source from the same arguments each time the paging library needs
     * one, for example after the current source is invalidated.
     */
    public  static class Factory extends DataSource.Factory {

        private final String leaderboardId;
        private final Context context;
        private final MutableLiveData topLeaders;
        private final MutableLiveData mLoadingState;
        private final LeadersCache cache;

        public Factory(String leaderboardId, Context context, MutableLiveData topLeaders, MutableLiveData mLoadingState, LeadersCache cache) {
            this.leaderboardId = leaderboardId;
            this.context = context;
            this.topLeaders = topLeaders;
            this.mLoadingState = mLoadingState;
            this.cache = cache;
        }

        @NonNull
        @Override
        public DataSource create() {
            return new LifeTimeLeaderBoardDataSource(leaderboardId, context, topLeaders, mLoadingState, cache);
        }
    }

}
