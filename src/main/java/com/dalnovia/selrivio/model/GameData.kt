/*
 * Pairs a game's move history with its result.
 */
package com.dalnovia.selrivio.model

import java.util.ArrayList

class GameData(val moveHistory: ArrayList<MoveData>, val gameResult: GameResult)
