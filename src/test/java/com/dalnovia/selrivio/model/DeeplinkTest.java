package com.dalnovia.selrivio.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.core.app.TaskStackBuilder;

import com.dalnovia.selrivio.view.activities.DashboardActivity;
import com.dalnovia.selrivio.view.activities.OnlineDashboardActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeeplinkTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void aJoinLinkOpensTheOnlineScreenAboveTheHomeScreenWithItsRoom() {
        Uri link = Uri.parse("https://selrivio.example/join?rid=40213377");
        TaskStackBuilder stack = Deeplink.parseDeeplink(context, link.getPathSegments().get(0),
                Deeplink.parseOptions(link), 7);
        Intent[] intents = stack.getIntents();
        assertEquals(2, intents.length);
        assertEquals(DashboardActivity.class.getName(), intents[0].getComponent().getClassName());
        assertEquals(OnlineDashboardActivity.class.getName(), intents[1].getComponent().getClassName());
        assertEquals("40213377", intents[1].getStringExtra("rid"));
        assertEquals(2, intents[1].getIntExtra("deeplink_game_mode", 0));
        assertEquals(2, intents[1].getIntExtra("deeplink", 0));
        assertEquals(7, intents[1].getIntExtra("notification_id", 0));
    }

    @Test
    public void eachDescriptionGivesItsGameModeAndAnUnknownOneNothing() {
        assertEquals(1, Deeplink.defaultGameMode("ninemenjoin"));
        assertEquals(2, Deeplink.defaultGameMode("join"));
        assertEquals(1, Deeplink.parseDeeplink(context, "ninemenonlineinvite").getIntExtra("deeplink_game_mode", 0));
        assertNull(Deeplink.parseDeeplink(context, "unknown", new Bundle(), 0));
        assertNull(Deeplink.parseDeeplink(context, "unknown"));
    }

    @Test
    public void queryOptionsBecomeStringExtrasKeepingTheFirstOfARepeatedKey() {
        Bundle options = Deeplink.parseOptions(Uri.parse("https://selrivio.example/join?rid=1%202&rid=9&flag"));
        assertEquals("1 2", options.getString("rid"));
        assertTrue(options.containsKey("flag"));
        assertNull(options.getString("flag"));
        assertTrue(Deeplink.parseOptions(null).isEmpty());
    }
}
