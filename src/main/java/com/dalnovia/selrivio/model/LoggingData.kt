/*
 * Carries a game's mode, variant, flying flag and move history, plus optional review state.
 */
package com.dalnovia.selrivio.model

import java.util.ArrayList

class LoggingData(
    val gameMode: Int,
    val gameVariant: Int,
    val isFlayingAllowed: Boolean,
    val moveHistory: ArrayList<MoveData>,
    var reviewMode: Boolean = false,
    var stones: ArrayList<Boolean>? = null,
    var currentReviewMoveNum: Int = -1,
    var move: Move? = null, var moveData: MoveData? = null
) {
    /**
     * Fills the review state with defaults: reviewMode false, no stones, move number -1 and no
     * move.
     */
    constructor(
        gameMode: Int,
        gameVariant: Int,
        isFlayingAllowed: Boolean,
        moveHistory: ArrayList<MoveData>
    ) : this(gameMode, gameVariant, isFlayingAllowed, moveHistory, false, null, -1, null, null)
}
