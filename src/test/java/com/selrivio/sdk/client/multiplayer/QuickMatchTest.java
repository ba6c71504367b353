package com.selrivio.sdk.client.multiplayer;

import android.app.Activity;
import android.content.Intent;

import com.selrivio.sdk.client.multiplayer.quickmatch.QuickMatchActivity;
import com.selrivio.sdk.entity.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class QuickMatchTest {

    @Before
    public void setUp() throws Exception {
        MpTestSupport.reset();
    }

    @After
    public void tearDown() {
        MpTestSupport.closeAll();
    }

    @Test
    public void twoPlayersMeetInOneRoom() {
        User alice = MpTestSupport.signIn("Alice");
        QuickMatchActivity first = MpTestSupport.open(QuickMatchActivity.class,
                MpTestSupport.client().getQuickMatchRoomIntent(MpTestSupport.VARIANT)).get();
        User bob = MpTestSupport.signIn("Bob");
        QuickMatchActivity second = MpTestSupport.open(QuickMatchActivity.class,
                MpTestSupport.client().getQuickMatchRoomIntent(MpTestSupport.VARIANT)).get();
        MpTestSupport.idleFor(2000);

        assertTrue(first.isFinishing());
        assertTrue(second.isFinishing());
        Intent owner = shadowOf(first).getResultIntent();
        Intent joiner = shadowOf(second).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(first).getResultCode());
        assertEquals(Activity.RESULT_OK, shadowOf(second).getResultCode());
        assertEquals(1, owner.getIntExtra("match_type", 0));
        assertEquals("101", owner.getStringExtra("match_room_id"));
        assertEquals("101", joiner.getStringExtra("match_room_id"));
        assertEquals(bob.getUid(), owner.getStringExtra("opponent_uid"));
        assertEquals(alice.getUid(), joiner.getStringExtra("opponent_uid"));
        assertTrue(owner.getBooleanExtra("room_owner", false));
        assertFalse(joiner.getBooleanExtra("room_owner", true));
    }
}
