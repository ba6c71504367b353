package com.selrivio.sdk.utils;

import com.selrivio.sdk.SdkTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PlayerNameTest {

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.initSdk();
    }

    @Test
    public void nameComesFromTheMailNameWithDigitsOnceTakenOrTooShort() {
        assertEquals("johnsmith", GameServiceUtils.generatePlayerName("john.smith@example.com", new ArrayList<>()));
        assertEquals("averyveryverylo", GameServiceUtils.generatePlayerName("a.very.very.very.long.name@example.com", new ArrayList<>()));

        List<String> tried = Arrays.asList("johnsmith");
        String again = GameServiceUtils.generatePlayerName("john.smith@example.com", tried);
        assertTrue(again.matches("johnsmith\\d{4}"));
        assertTrue(GameServiceUtils.generatePlayerName("jo@example.com", new ArrayList<>()).matches("jo\\d{4}"));
        assertTrue(GameServiceUtils.generatePlayerName(null, new ArrayList<>()).startsWith("player"));
        assertFalse(tried.contains(again));
    }
}
