package com.selrivio.sdk.client;

import com.selrivio.sdk.SdkTestSupport;
import com.selrivio.sdk.SelriVioSDK;
import com.selrivio.sdk.entity.User;
import com.selrivio.sdk.firebase.SDKRemoteDatabaseHelper;
import com.selrivio.sdk.utils.PrefDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AchievementsTest {

    @Test
    public void unlocksAndStepsAreRecordedForThePlayerAndTheVersionOnThePlayer() throws Exception {
        SdkTestSupport.initSdk();
        User user = SdkTestSupport.signedIn(User.GOOGLE_PLAYER, "Player" + System.nanoTime() % 100000);
        AchievementsClient achievements = SelriVioSDK.getInstance().achievementsClient(SdkTestSupport.context());

        achievements.unlockAchievement("CgkInu3k4OwLEAIQAg");
        achievements.increaseAchievement("CgkInu3k4OwLEAIQAw", 2);
        achievements.increaseAchievement("CgkInu3k4OwLEAIQAw", 3);
        achievements.updateAchievementVersion(1);

        String prefix = user.getUid() + "_";
        assertTrue(PrefDao.getBooleanValue(SdkTestSupport.context(), "pref_achievement_unlocked_" + prefix + "CgkInu3k4OwLEAIQAg"));
        assertFalse(PrefDao.getBooleanValue(SdkTestSupport.context(), "pref_achievement_unlocked_" + prefix + "CgkInu3k4OwLEAIQAw"));
        assertEquals(5, PrefDao.getIntValue(SdkTestSupport.context(), "pref_achievement_steps_" + prefix + "CgkInu3k4OwLEAIQAw"));
        assertEquals(1, SelriVioSDK.getInstance().getUser().getAchVersion());
        assertEquals(1, SdkTestSupport.document(SDKRemoteDatabaseHelper.playerRecord(user.getUid()))
                .toObject(User.class).getAchVersion());
    }
}
