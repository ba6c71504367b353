package ads.appopen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppOpenAdManagerTest {

    @Test
    public void theAppOpenAdLoadsShowsAndIsReplacedWhenDismissed() {
        List<String> events = new ArrayList<>();
        AppOpenAdManager manager = new AppOpenAdManager(new AppOpenAdListener() {
            public void onAdLoaded() { events.add("loaded"); }
            public void onAdShowed() { events.add("showed"); }
            public void onAdDismissed() { events.add("dismissed"); }
        });
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        manager.loadAd(activity);
        shadowOf(Looper.getMainLooper()).idle();
        manager.showAd(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("loaded", "showed", "dismissed", "loaded"), events);
    }
}
