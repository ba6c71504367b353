package com.dalnovia.selrivio.model;

/** The game's sounds; AppUtils.playSound maps each to its file under assets/sounds. */
public enum SoundType {
    BUTTON_CLICK,
    CHAT,
    EAT_CANDY,
    LOOSE_GAME,
    MILL_FORMED,
    PUT_CANDY,
    SCROLL_CANDY,
    WIN_GAME
}
