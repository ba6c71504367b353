package com.dalnovia.selrivio.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.dalnovia.selrivio.view.activities.DashboardActivity;
import com.dalnovia.selrivio.view.activities.OnlineDashboardActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeeplinkTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void aJoinLinkOpensTheOnlineScreenAboveTheHomeScreenWithItsRoom() {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://selrivio.example/join?rid=40213377"));
        DashboardActivity home = Robolectric.buildActivity(DashboardActivity.class, view).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // the link's back stack: the online screen with the home screen under it (the first launch
        // also opens the tutorial)
        List<String> started = new ArrayList<>();
        Intent online = null;
        for (Intent next = shadowOf(home).getNextStartedActivity(); next != null; next = shadowOf(home).getNextStartedActivity()) {
            if (next.getComponent() != null) {
                started.add(next.getComponent().getClassName());
                if (next.getComponent().getClassName().equals(OnlineDashboardActivity.class.getName())) {
                    online = next;
                }
            }
        }
        assertTrue(started.contains(DashboardActivity.class.getName()));
        assertEquals("40213377", online.getStringExtra("rid"));
        assertEquals(2, online.getIntExtra("deeplink_game_mode", 0));
        assertEquals(2, online.getIntExtra("deeplink", 0));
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
