package com.selrivio.sdk.client;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selrivio.sdk.R;
import com.selrivio.sdk.SdkTestSupport;
import com.selrivio.sdk.SelriVioSDK;
import com.selrivio.sdk.client.matchresult.OnlineMatchResultActivity;
import com.selrivio.sdk.dao.PlayerDao;
import com.selrivio.sdk.entity.OnlineMatchResult;
import com.selrivio.sdk.entity.SDKGameResult;
import com.selrivio.sdk.entity.SDKGameResultMethod;
import com.selrivio.sdk.entity.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MatchResultsTest {

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.initSdk();
        SdkTestSupport.signedIn(User.GOOGLE_PLAYER, "Player" + System.nanoTime() % 100000);
    }

    private static void played(String opponent, SDKGameResult result, int points, int gameVariant, long time) {
        PlayerDao.insertOnlineMatchResult(null, new OnlineMatchResult.Builder()
                .opponentPlayerId(opponent).opponentImg("player_icons/icon2.png")
                .playerScore(9).opponentScore(3).opponentTotalScore(120)
                .gameResult(result).gameResultMethod(SDKGameResultMethod.NORMAL)
                .pointsWon(points).gameVariant(gameVariant).matchTime(time).build());
    }

    @Test
    public void resultsOfTheVariantAreListedNewestFirst() {
        played("alice", SDKGameResult.WIN, 30, 2, 1000L);
        played("bob", SDKGameResult.LOSE, 0, 2, 2000L);
        played("carol", SDKGameResult.WIN, 50, 1, 3000L);

        OnlineMatchResultActivity activity = Robolectric.buildActivity(OnlineMatchResultActivity.class,
                SelriVioSDK.getInstance().onlineMatchResultClient(SdkTestSupport.context()).getMatchResultsIntent(2))
                .setup().get();
        RecyclerView matches = activity.findViewById(R.id.rv_matches);
        matches.measure(0, 0);
        matches.layout(0, 0, 1000, 2000);

        assertEquals(2, matches.getAdapter().getItemCount());
        assertEquals(View.GONE, activity.findViewById(R.id.tvNoSavedGames).getVisibility());
        View newest = matches.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("bob", ((TextView) newest.findViewById(R.id.tv_player)).getText().toString());
        assertEquals(activity.getString(R.string.sdk_you_lost), ((TextView) newest.findViewById(R.id.tv_result_desc)).getText().toString());
        View older = matches.findViewHolderForAdapterPosition(1).itemView;
        assertEquals(activity.getString(R.string.sdk_match_hostory_won) + 30 + activity.getString(R.string.sdk_match_history_points),
                ((TextView) older.findViewById(R.id.tv_result_desc)).getText().toString());
    }
}
