/*
 * Supplies Elo leaderboard pages, keyed by page number from 1, to the paging library. A page is
 * served from LeadersCache when present; otherwise a Firebase callable function is called and its
 * answer is cached. Each load posts LOADING and then LOADED to the LiveData shared with the
 * adapter, which shows or hides its progress row. For the first page, postData moves the user's
 * own row and the top-ranked rows into topLeaders, so the list receives only the rest. Failed
 * loads are logged, reported as analytics events and end paging by giving no next key.
 */
package com.selrivio.sdk.client.leaderboard.elo;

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
import com.google.firebase.functions.HttpsCallableReference;
import com.google.firebase.functions.HttpsCallableResult;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class EloLeaderBoardDataSource extends PageKeyedDataSource<Integer, LeaderBoardRow> {
    private final String leaderboardId;
    private final Context context;
    /**
     * Default function; the constructor swaps in the global one when the client asks for global
     * Elo, so every page of one source uses the same function.
     */
    private HttpsCallableReference leadersRecord = SDKRemoteDatabaseHelper.eloLeadersRecord();
    /**
     * Captured once per source and compared with row uIds in postData.
     */
    private final String ownUid = SelriVioSDK.getInstance().getUser().getUid();
    /**
     * Shared with the adapter, which forwards values to the loading callback; posted only from
     * postData.
     */
    private final MutableLiveData<List<LeaderBoardRow>> topLeaders;
    private final MutableLiveData<EloLeaderBoardAdapter.LoadingState> mLoadingState;
    private final LeadersCache cache;

    /**
     * Keeps the constructor arguments, so every source it creates shares the same LiveData, cache
     * and leaderboard id.
     */
    public static class Factory extends DataSource.Factory<Integer, LeaderBoardRow> {
        private final String leaderboardId;
        private final Context context;
        private final MutableLiveData<List<LeaderBoardRow>> topLeaders;
        private final MutableLiveData<EloLeaderBoardAdapter.LoadingState> mLoadingState;
        private final LeadersCache cache;

        public Factory(final String leaderboardId, final Context context, final MutableLiveData<List<LeaderBoardRow>> topLeaders, final MutableLiveData<EloLeaderBoardAdapter.LoadingState> mLoadingState, LeadersCache cache) {
            this.leaderboardId = leaderboardId;
            this.context = context;
            this.topLeaders = topLeaders;
            this.mLoadingState = mLoadingState;
            this.cache = cache;
        }

        /**
         * Called by the paging library for the first source and again for each replacement; all of
         * them reuse the same cache.
         */
        @Override
        public DataSource create() {
            return new EloLeaderBoardDataSource(leaderboardId, context, topLeaders, mLoadingState, cache);
        }
    }

    public EloLeaderBoardDataSource(String leaderboardId, Context context, MutableLiveData<List<LeaderBoardRow>> topLeaders, MutableLiveData<EloLeaderBoardAdapter.LoadingState> mLoadingState, LeadersCache cache) {
        this.leaderboardId = leaderboardId;
        this.context = context;
        this.topLeaders = topLeaders;
        this.mLoadingState = mLoadingState;
        this.cache = cache;
        if (SelriVioSDK.getInstance().getClient().showGlobalElo()) {
            leadersRecord = SDKRemoteDatabaseHelper.globalEloLeadersRecord();
        }
    }

    /**
     * Splits the first page: a leading own row, then up to three consecutive rows ranked 3 or
     * better, go to topLeaders, and the remaining rows go to the list. Example: [own rank 57, A
     * rank 1, B rank 2, C rank 3, D rank 4] posts [own, A, B, C] and passes [D]. Only the local
     * reference moves through subList, so the caller's list keeps every row.
     */
    private void postData(final LoadInitialCallback<Integer, LeaderBoardRow> callback, List<LeaderBoardRow> players, int previousPage, int nextPage) {
        if(!players.isEmpty()) {
            final List<LeaderBoardRow> tops = new ArrayList<>();
            // The own row is only looked for at index 0, so a first page that places it elsewhere
            // leaves it in the list.
            if (players.get(0).getuId().equals(ownUid)) {
                tops.add(players.get(0));
                players = players.subList(1, players.size());
            }
            // The nesting caps the pulled rows at three and stops at the first row whose rank is
            // above 3.
            if (!players.isEmpty() && players.get(0).getRank() <= 3) {
                tops.add(players.get(0));
                players = players.subList(1, players.size());
                if (!players.isEmpty() && players.get(0).getRank() <= 3) {
                    tops.add(players.get(0));
                    players = players.subList(1, players.size());
                    if (!players.isEmpty() && players.get(0).getRank() <= 3) {
                        tops.add(players.get(0));
                        players = players.subList(1, players.size());
                    }
                }
            }
            // An empty page, or one with no matching rows, leaves topLeaders unchanged.
            if(!tops.isEmpty()) {
                topLeaders.postValue(tops);
            }
        }

        // An empty page still completes the load, with previous key 1 and next key 2.
        callback.onResult(players, previousPage, nextPage);
    }

    @Override
    public void loadInitial(@NonNull final LoadInitialParams<Integer> params, @NonNull final LoadInitialCallback<Integer, LeaderBoardRow> callback) {
        // Makes the adapter show its progress row; every branch below later posts LOADED.
        mLoadingState.postValue(EloLeaderBoardAdapter.LoadingState.LOADING);
        // A cached first page holds the full list as the server returned it, so postData splits it
        // again here.
        if (cache.containsEloPage(1)) {
            postData(callback, cache.getEloPage(1), 1, 2);
            mLoadingState.postValue(EloLeaderBoardAdapter.LoadingState.LOADED);
        } else {
            // The request is the LeadersRequest for page 1, serialized to JSON by Gson; the
            // listener runs when the call completes.
            leadersRecord.call(new Gson().toJson(new LeadersRequest(leaderboardId, 1))).addOnCompleteListener(new OnCompleteListener<HttpsCallableResult>() {
                @Override
                public void onComplete(@NonNull Task<HttpsCallableResult> task) {
                    if (task.isSuccessful() && task.getResult() != null) {
                        if (task.getResult().getData() != null) {
                            // The returned data is turned into a string and parsed by Gson, so it
                            // must be the JSON text of a LeadersResponse.
                            LeadersResponse response = new Gson().fromJson(task.getResult().getData().toString(), LeadersResponse.class);
                            if (response != null && response.isSuccess()) {
                                postData(callback, response.getPlayers(), 1, 2);
                                // postData runs before the save, but since it never changes the
                                // list, page 1 is cached with all its rows.
                                cache.saveEloPage(1, response.getPlayers());
                                mLoadingState.postValue(EloLeaderBoardAdapter.LoadingState.LOADED);
                                SDKAnalyticsCommon.sendCustomEvent(context, "LeaderboardFirstPageLoaded", "LeaderboardFirstPageLoaded", "LeaderboardFirstPageLoaded", "LeaderboardFirstPageLoaded");
                            } else {
                                // Logs the server message, or the raw data when Gson returned
                                // null.
                                SDKLoggingHelper.logException(EloLeaderBoardDataSource.class.getSimpleName(), new Exception(response != null ? response.getMessage() : task.getResult().getData().toString()));
                                // The _1, _2 and _3 suffixes tell apart a failed response, null
                                // data and a failed task.
                                SDKAnalyticsCommon.sendCustomEvent(context, "LeaderboardFirstPageFailed", "LeaderboardFirstPageFailed", "LeaderboardFirstPageFailed", "LeaderboardFirstPageFailed_1");
                                // Null keys give the list no neighbors, so no later page is
                                // requested after a failed first load.
                                callback.onResult(new ArrayList<>(), null, null);
                                mLoadingState.postValue(EloLeaderBoardAdapter.LoadingState.LOADED);
                            }
                        } else {
                            SDKLoggingHelper.logException(EloLeaderBoardDataSource.class.getSimpleName(), new Exception("leadersRecord response is null"));
                            SDKAnalyticsCommon.sendCustomEvent(context, "LeaderboardFirstPageFailed", "LeaderboardFirstPageFailed", "LeaderboardFirstPageFailed", "LeaderboardFirstPageFailed_2");
                            callback.onResult(new ArrayList<>(), null, null);
                            mLoadingState.postValue(EloLeaderBoardAdapter.LoadingState.LOADED);
                        }
                    } else {
                        SDKLoggingHelper.logException(EloLeaderBoardDataSource.class.getSimpleName(), task.getException());
                        SDKAnalyticsCommon.sendCustomEvent(context, "LeaderboardFirstPageFailed", "LeaderboardFirstPageFailed", "LeaderboardFirstPageFailed", "LeaderboardFirstPageFailed_3");
                        callback.onResult(new ArrayList<>(), null, null);
                        mLoadingState.postValue(EloLeaderBoardAdapter.LoadingState.LOADED);
                    }
                }
            });
        }
    }

    @Override
    public void loadBefore(@NonNull LoadParams<Integer> params, @NonNull LoadCallback<Integer, LeaderBoardRow> callback) {

    }

    @Override
    public void loadAfter(@NonNull LoadParams<Integer> params, @NonNull LoadCallback<Integer, LeaderBoardRow> callback) {
        mLoadingState.postValue(EloLeaderBoardAdapter.LoadingState.LOADING);
        // Pages past the remote-config maximum are answered with an empty list and never
        // requested; example: with a maximum of 10, key 11 returns nothing and hands on key 12.
        if (params.key > SDKRemoteConfigHelper.leaderboardMaxPages()) {
            callback.onResult(new ArrayList<>(), params.key + 1);
            mLoadingState.postValue(EloLeaderBoardAdapter.LoadingState.LOADED);
        } else if(cache.containsEloPage(params.key)) {
            // Cached pages after the first are delivered as stored, without a split.
            callback.onResult(cache.getEloPage(params.key), params.key + 1);
            mLoadingState.postValue(EloLeaderBoardAdapter.LoadingState.LOADED);
        } else {
            // The same request as for the first page, but for params.key, completed
            // asynchronously.
            leadersRecord.call(new Gson().toJson(new LeadersRequest(leaderboardId, params.key))).addOnCompleteListener(new OnCompleteListener<HttpsCallableResult>() {
                @Override
                public void onComplete(@NonNull Task<HttpsCallableResult> task) {
                    if (task.isSuccessful() && task.getResult() != null) {
                        if (task.getResult().getData() != null) {
                            LeadersResponse response = new Gson().fromJson(task.getResult().getData().toString(), LeadersResponse.class);
                            if (response != null && response.isSuccess()) {
                                // The next key is one more than the current page, so pages are
                                // fetched in the order 2, 3, 4 and so on.
                                callback.onResult(response.getPlayers(), params.key + 1);
                                cache.saveEloPage(params.key, response.getPlayers());
                                mLoadingState.postValue(EloLeaderBoardAdapter.LoadingState.LOADED);
                                SDKAnalyticsCommon.sendCustomEvent(context, "LeaderboardPageLoaded", "LeaderboardPageLoaded", "LeaderboardPageLoaded", "LeaderboardPageLoaded");
                            } else {
                                SDKLoggingHelper.logException(EloLeaderBoardDataSource.class.getSimpleName(), new Exception(response != null ? response.getMessage() : task.getResult().getData().toString()));
                                SDKAnalyticsCommon.sendCustomEvent(context, "LeaderboardPageFailed", "LeaderboardPageFailed", "LeaderboardPageFailed", "LeaderboardPageFailed_1");
                                // A null next key stops appending, so one failed page ends the
                                // list until a new source is created.
                                callback.onResult(new ArrayList<>(), null);
                                mLoadingState.postValue(EloLeaderBoardAdapter.LoadingState.LOADED);
                            }
                        } else {
                            SDKLoggingHelper.logException(EloLeaderBoardDataSource.class.getSimpleName(), new Exception("leadersRecord response is null"));
                            SDKAnalyticsCommon.sendCustomEvent(context, "LeaderboardPageFailed", "LeaderboardPageFailed", "LeaderboardPageFailed", "LeaderboardPageFailed_2");
                            callback.onResult(new ArrayList<>(), null);
                            mLoadingState.postValue(EloLeaderBoardAdapter.LoadingState.LOADED);
                        }
                    } else {
                        SDKLoggingHelper.logException(EloLeaderBoardDataSource.class.getSimpleName(), task.getException());
                        SDKAnalyticsCommon.sendCustomEvent(context, "LeaderboardPageFailed", "LeaderboardPageFailed", "LeaderboardPageFailed", "LeaderboardPageFailed_3");
                        callback.onResult(new ArrayList<>(), null);
                        mLoadingState.postValue(EloLeaderBoardAdapter.LoadingState.LOADED);
                    }
                }
            });
        }
    }
}
