package com.selrivio.sdk.client.multiplayer.game;

import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.selrivio.sdk.entity.PlayerInfo;

/**
 * The game channel of an online game, as the game screen uses it.
 */
public interface GamePlayManager {
    void closeChat(ViewGroup viewGroup, boolean isAnimated);

    void closeOpponentInfo(ViewGroup viewGroup, boolean isAnimated);

    boolean isOwner();

    boolean isTossWon();

    void leaveGame();

    long matchStartTime();

    PlayerInfo myInfo();

    void onDestroy();

    void onStart();

    void onStop();

    View openChat(ViewGroup viewGroup);

    PopupWindow openLandscapeChat(PopupWindow window, View parent);

    PlayerInfo opponentInfo();

    long opponentMoveWaitingTime();

    long ownMoveWaitingTime();

    void sendChatMessage(String chatMsg);

    void sendMove(String move);

    void setGameFinished(boolean isGameFinished);

    void startGame();
}
