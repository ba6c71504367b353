package com.selrivio.sdk.client;

import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selrivio.sdk.R;
import com.selrivio.sdk.SdkTestSupport;
import com.selrivio.sdk.SelriVioSDK;
import com.selrivio.sdk.client.profile.ProfileActivity;
import com.selrivio.sdk.entity.AvatarData;
import com.selrivio.sdk.entity.User;
import com.selrivio.sdk.firebase.SDKRemoteDatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ProfileTest {
    private SdkTestSupport.GameCallback game;
    private User user;

    @Before
    public void setUp() throws Exception {
        game = SdkTestSupport.initSdk();
        game.avatars.add(new AvatarData("avatar_fox", "", "Fox", android.R.drawable.star_on, "", true));
        user = SdkTestSupport.signedIn(User.GOOGLE_PLAYER, "Player" + System.nanoTime() % 100000);
    }

    private ProfileActivity open() {
        ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class,
                SelriVioSDK.getInstance().userClient(SdkTestSupport.context()).getProfileEditIntent()).setup().get();
        SdkTestSupport.idle();
        return activity;
    }

    private User stored() {
        return SdkTestSupport.document(SDKRemoteDatabaseHelper.playerRecord(user.getUid())).toObject(User.class);
    }

    @Test
    public void newNameIsSavedToThePlayersDocument() {
        ProfileActivity activity = open();
        String name = "Renamed" + System.nanoTime() % 100000;
        ((EditText) activity.findViewById(R.id.et_name)).setText(name);
        activity.findViewById(R.id.tv_submit).performClick();
        SdkTestSupport.idle();

        assertEquals(name, stored().getPlayerName());
        assertEquals(name.toLowerCase(), stored().getSearchKey());
        assertEquals(name, SelriVioSDK.getInstance().getUser().getPlayerName());
        assertEquals(105, shadowOf(activity).getResultCode());
    }

    @Test
    public void takenOrEmptyNameIsRefused() {
        User other = SdkTestSupport.player(User.FACEBOOK_PLAYER, "Taken" + System.nanoTime() % 100000);
        ProfileActivity activity = open();
        EditText etName = activity.findViewById(R.id.et_name);

        etName.setText(other.getPlayerName().toUpperCase());
        activity.findViewById(R.id.tv_submit).performClick();
        SdkTestSupport.idle();
        assertEquals(activity.getString(R.string.player_already_exist),
                ((TextView) activity.findViewById(R.id.tv_error)).getText().toString());

        etName.setText("");
        activity.findViewById(R.id.tv_submit).performClick();
        SdkTestSupport.idle();

        assertEquals(user.getPlayerName(), stored().getPlayerName());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void chosenAvatarIsSaved() {
        ProfileActivity activity = open();
        activity.findViewById(R.id.iv_user).performClick();
        RecyclerView avatars = activity.findViewById(R.id.rv_image);
        avatars.measure(0, 0);
        avatars.layout(0, 0, 1000, 1000);
        avatars.findViewHolderForAdapterPosition(0).itemView.performClick();
        activity.findViewById(R.id.tv_img_submit).performClick();
        activity.findViewById(R.id.tv_submit).performClick();
        SdkTestSupport.idle();

        assertEquals("avatar_fox", stored().getAvatarId());
        assertTrue(activity.isFinishing());
    }
}
