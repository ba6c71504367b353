/*
 * A saved game with its settings, GameData and save time; playerTwoName is mutable.
 */
package com.dalnovia.selrivio.model

class SavedGame(
    val gameId: Int,
    val gameTitle: String,
    val gameVariant: Int,
    val isFlayingAllowed: Boolean,
    val gameMode: Int,
    val gameData: GameData,
    val savedTime: Long,
    var playerTwoName: String
)
