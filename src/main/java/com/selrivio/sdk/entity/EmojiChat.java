package com.selrivio.sdk.entity;

import com.selrivio.sdk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The quick chats of an online game: type 1 is an emoji image, type 2 a text. The description is
 * what goes over the game channel.
 */
public enum EmojiChat {
    TEXT_HELLO(1, 2, 0, R.string.chat_hello, "Hello!"),
    TEXT_BYE(2, 2, 0, R.string.chat_bye, "Bye!"),
    TEXT_GOOD_LUCK(3, 2, 0, R.string.chat_good_luck, "Good luck!"),
    TEXT_CONGRATS(4, 2, 0, R.string.chat_congrats, "Congrats!"),
    TEXT_OOPS(5, 2, 0, R.string.chat_oops, "Oops!"),
    TEXT_REMATCH(6, 2, 0, R.string.chat_rematch, "Rematch?"),
    TEXT_YOU_WON(7, 2, 0, R.string.chat_you_won, "You won!"),
    TEXT_THANK_YOU(8, 2, 0, R.string.chat_thank_you, "Thank you!"),
    TEXT_FASTER_PLEASE(9, 2, 0, R.string.chat_faster_please, "Faster please!"),
    TEXT_SO_CLOSE(10, 2, 0, R.string.chat_so_close, "So close!"),
    TEXT_NICE_MOVE(11, 2, 0, R.string.chat_nice_move, "Nice move!"),
    TEXT_WELL_PLAYED(12, 2, 0, R.string.chat_well_played, "Well played!"),
    EMOJI_THUMB(13, 1, R.drawable.ic_emoji_thumb, 0, "emoji_thumb"),
    EMOJI_ANGRY(14, 1, R.drawable.ic_emoji_angry, 0, "emoji_angry"),
    EMOJI_COOL(15, 1, R.drawable.ic_emoji_cool, 0, "emoji_cool"),
    EMOJI_CRYING(16, 1, R.drawable.ic_emoji_crying, 0, "emoji_crying"),
    EMOJI_FACEPALM(17, 1, R.drawable.ic_emoji_facepalm, 0, "emoji_facepalm"),
    EMOJI_INJURY(18, 1, R.drawable.ic_emoji_injury, 0, "emoji_injury"),
    EMOJI_KISS(19, 1, R.drawable.ic_emoji_kiss, 0, "emoji_kiss"),
    EMOJI_LAUGHING(20, 1, R.drawable.ic_emoji_laughing, 0, "emoji_laughing"),
    EMOJI_MASK(21, 1, R.drawable.ic_emoji_mask, 0, "emoji_mask"),
    EMOJI_SAD(22, 1, R.drawable.ic_emoji_sad, 0, "emoji_sad"),
    EMOJI_SILENT(23, 1, R.drawable.ic_emoji_silent, 0, "emoji_silent"),
    EMOJI_SWEAT(24, 1, R.drawable.ic_emoji_sweat, 0, "emoji_sweat"),
    EMOJI_YAWNING(25, 1, R.drawable.ic_emoji_yawning, 0, "emoji_yawning"),
    EMOJI_ZIPPER(26, 1, R.drawable.ic_emoji_zipper, 0, "emoji_zipper"),
    EMOJI_TONGUE(27, 1, R.drawable.ic_emoji_tongue, 0, "emoji_tongue"),
    EMOJI_LATE(28, 1, R.drawable.ic_emoji_late, 0, "emoji_late"),
    EMOJI_THINKING(29, 1, R.drawable.ic_emoji_thinking, 0, "emoji_thinking"),
    EMOJI_PARTY(30, 1, R.drawable.ic_emoji_party, 0, "emoji_party");

    private final int id;
    private final int type;
    private final int drawable;
    private final int chat;
    private final String description;

    EmojiChat(int id, int type, int drawable, int chat, String description) {
        this.id = id;
        this.type = type;
        this.drawable = drawable;
        this.chat = chat;
        this.description = description;
    }

    public int id() {
        return id;
    }

    public int type() {
        return type;
    }

    public int drawable() {
        return drawable;
    }

    public int chat() {
        return chat;
    }

    public String description() {
        return description;
    }

    public static List<EmojiChat> textChats() {
        return ofType(2);
    }

    public static List<EmojiChat> emojiChats() {
        return ofType(1);
    }

    private static List<EmojiChat> ofType(int type) {
        List<EmojiChat> list = new ArrayList<>();
        for (EmojiChat chat : values()) {
            if (chat.type == type) {
                list.add(chat);
            }
        }
        return list;
    }
}
