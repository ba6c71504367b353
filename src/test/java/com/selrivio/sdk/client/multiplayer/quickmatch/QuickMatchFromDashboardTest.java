package com.selrivio.sdk.client.multiplayer.quickmatch;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dalnovia.selrivio.R;
import com.dalnovia.selrivio.view.activities.OnlineDashboardActivity;
import com.selrivio.inappmarket.IAMTestSupport;
import com.selrivio.sdk.SelriVioSDK;
import com.selrivio.sdk.firebase.SDKRemoteDatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** In the game's own application (its ClientCallback and theme): quick match after a guest sign-in shows the waiting room. */
@RunWith(RobolectricTestRunner.class)
public class QuickMatchFromDashboardTest {

    @Test
    public void aGuestGetsTheWaitingRoom() throws Exception {
        // an IAM test earlier in this JVM may have left its own market SDK (with test products) in place
        IAMTestSupport.resetSdk();
        RuntimeEnvironment.getApplication().onCreate();
        // the server's quick match counters, which the server side seeds
        SDKRemoteDatabaseHelper.lastQuickMatchRoomTable(1).setValue(100L);
        SDKRemoteDatabaseHelper.lastQuickMatchRoomTable(2).setValue(100L);
        OnlineDashboardActivity dashboard = Robolectric.buildActivity(OnlineDashboardActivity.class).setup().get();
        dashboard.findViewById(R.id.button_quick_match_online).performClick();
        QuickMatchActivity quickMatch = Robolectric.buildActivity(QuickMatchActivity.class,
                shadowOf(dashboard).getNextStartedActivityForResult().intent).setup().get();
        quickMatch.findViewById(R.id.btnGuestLogin).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextView player = quickMatch.findViewById(R.id.tv_player);
        assertEquals(SelriVioSDK.getInstance().getUser().getPlayerName(), player.getText().toString());
        assertEquals(View.GONE, quickMatch.findViewById(R.id.iv_game_variant).getVisibility());
    }
}
