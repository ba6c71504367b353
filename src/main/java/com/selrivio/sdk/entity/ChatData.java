package com.selrivio.sdk.entity;

/**
 * One chat message (text, emoji or draw offer) on the game channel.
 */
public class ChatData {
    private String chatMessage;
    private String chatSenderId;

    public ChatData() {
    }

    public ChatData(String chatMessage, String chatSenderId) {
        this.chatMessage = chatMessage;
        this.chatSenderId = chatSenderId;
    }

    public String getChatMessage() {
        return chatMessage;
    }

    public void setChatMessage(String chatMessage) {
        this.chatMessage = chatMessage;
    }

    public String getChatSenderId() {
        return chatSenderId;
    }

    public void setChatSenderId(String chatSenderId) {
        this.chatSenderId = chatSenderId;
    }
}
