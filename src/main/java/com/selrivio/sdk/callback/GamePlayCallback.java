package com.selrivio.sdk.callback;

import com.selrivio.sdk.entity.EmojiChat;
import com.selrivio.sdk.entity.SDKGameResultMethod;

public interface GamePlayCallback {
    void onTick(long millisUntilFinished);

    void onMoveReceived(String move);

    void onMoveSent();

    void opponentLeft();

    void opponentReady();

    void onChatMessageReceived(String message);

    void onDrawRequestDeclined();

    void onDrawRequestReceived(SDKGameResultMethod method);

    void onEmojiSent(EmojiChat emojiChat);

    void onEmojiReceived(EmojiChat emojiChat);

    void onNetworkLost();

    void onError();

    void quitGame();
}
