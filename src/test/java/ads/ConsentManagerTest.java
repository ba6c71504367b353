package ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ConsentManagerTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<Boolean> results = new ArrayList<>();

    @Test
    public void withConsentNotRequiredTheRequestCompletesAndAdsMayLoad() {
        ConsentManager consent = ConsentManager.Companion.getInstance(activity);
        assertFalse(consent.isConsentRequired());
        consent.requestConsent(activity, new FrameLayout(activity), results::add);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(true), results);
        assertEquals(true, consent.canRequestAds());
    }

    @Test
    public void thePrivacyRevisitCompletesWithoutAFormWhenNoneIsRequired() {
        ConsentManager.Companion.getInstance(activity).requestPrivacyRevisit(activity, "SettingsCTA", results::add);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(true), results);
    }

    @Test
    public void withGatheringSwitchedOffRemotelyBothFlowsCompleteAtOnce() {
        Map<String, Object> config = new HashMap<>();
        config.put("is_admob_consent_gathering_enabled", false);
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(config);
        ConsentManager consent = ConsentManager.Companion.getInstance(activity);
        consent.requestConsent(activity, new FrameLayout(activity), results::add);
        consent.requestPrivacyRevisit(activity, "SettingsCTA", results::add);
        assertEquals(List.of(true, true), results);
        assertFalse(consent.isConsentRequired());
    }
}
