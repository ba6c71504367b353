package com.selrivio.sdk.callback;

import com.selrivio.sdk.entity.LeaderBoardData;

public interface LeaderboardCallback {
    void onComplete(LeaderBoardData leaderBoardData);

    void onFailure();
}
