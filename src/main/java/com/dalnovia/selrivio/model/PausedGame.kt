/*
 * A paused game with its settings and saved GameData.
 */
package com.dalnovia.selrivio.model

class PausedGame(
    val gameId: String,
    val gameVariant: Int,
    val isFlayingAllowed: Boolean,
    val gameMode: Int,
    val difficultyLevel: Int,
    val levelId: Int,
    val gameData: GameData
) {
    companion object {
        /**
         * Mode 0 gives single_player, 2 gives multi_player, and any other mode an empty string.
         */
        fun gameId(gameMode: Int): String {
            return when(gameMode) {
                0 -> "single_player"
                2 -> "multi_player"
                else -> ""
            }
        }
    }
}
