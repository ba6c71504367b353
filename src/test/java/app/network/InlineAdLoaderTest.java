package app.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import app.res.DrawableIds;

@RunWith(RobolectricTestRunner.class)
public class InlineAdLoaderTest {

    private Activity activity;
    private FrameLayout root;
    private final int[] dismissed = {0};
    private final InlineAdListener listener = () -> dismissed[0]++;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        root = new FrameLayout(activity);
        activity.setContentView(root);
        setOnline(false);
    }

    private void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    @Test
    public void offlineThePromptComesEveryFewGamesAndAConnectionDismissesItOnce() {
        InlineAdLoader loader = new InlineAdLoader();
        // the default monetization score (50) takes the mid tier: three games pass without a prompt
        for (int game = 1; game <= 3; game++) {
            loader.checkAndShowPopup(activity, root, listener, "Test");
            assertEquals(game, dismissed[0]);
            assertNull(root.findViewById(DrawableIds.networkPopupView));
        }
        loader.checkAndShowPopup(activity, root, listener, "Test");
        assertEquals(3, dismissed[0]);
        assertNotNull(root.findViewById(DrawableIds.networkPopupView));

        root.findViewById(DrawableIds.enableNetworkButton).performClick();
        setOnline(true);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, dismissed[0]);
    }

    @Test
    public void onlineNoPromptAndTheListenerHearsOnce() {
        setOnline(true);
        InlineAdLoader loader = new InlineAdLoader();
        for (int game = 1; game <= 4; game++) {
            loader.checkAndShowPopup(activity, root, listener, "Test");
        }
        assertEquals(4, dismissed[0]);
        assertEquals(0, root.getChildCount());
    }
}
