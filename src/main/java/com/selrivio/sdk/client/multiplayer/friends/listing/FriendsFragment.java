package com.selrivio.sdk.client.multiplayer.friends.listing;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.facebook.CallbackManager;
import com.selrivio.sdk.entity.FBFriend;
import com.selrivio.sdk.entity.PlayerInfo;

/**
 * A tab of FriendsActivity; the activity it is attached to handles its actions.
 */
public abstract class FriendsFragment extends Fragment {
    protected CallbackHandler callbackHandler;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        callbackHandler = (CallbackHandler) context;
    }

    public abstract void loadData();

    public interface CallbackHandler {
        void onPlayerSelected(PlayerInfo playerInfo, Boolean isNormalInvitation);

        int gameVariant();

        void onSignInSuccess();

        void onSignItClick();

        void onFBSignInSuccess();

        void onSearchClick();

        void onFbFriendSelect(FBFriend fbFriend);

        CallbackManager mFBCallbackManager();

        void initFBCallbackHandler();

        void addToFriends(PlayerInfo playerInfo);

        void leaveRoom(boolean shouldCloseActivity);

        void shareRoomOnOtherChannels(String text);
    }
}
