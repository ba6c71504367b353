/*
 * Lists the possible outcomes of a game and how each is reported. The methods at the bottom supply
 * defaults (finished and started true, draw and player-one-won false), and each constant overrides
 * only where it differs. resultText returns a localized message and uses gameMode 2 to pick
 * alternate strings for wins and blocks.
 */
package com.dalnovia.selrivio.model;

import android.content.Context;

import com.selrivio.sdk.SDKResources;

import app.res.StringIds;

public enum GameResult {

    /**
     * The only constant that counts as not started. NONE and IN_PROCESS are the only unfinished
     * results, and both return null text, so callers must handle null.
     */
    NONE {
        @Override
        public boolean isGameFinished() {
            return false;
        }

        @Override
        public boolean isGameStarted() {
            return false;
        }

        @Override
        public String resultText(Context context, int gameMode) {
            return null;
        }
    },
    IN_PROCESS {
        @Override
        public boolean isGameFinished() {
            return false;
        }

        @Override
        public String resultText(Context context, int gameMode) {
            return null;
        }
    },
    /**
     * In gameMode 2 this uses the mode-two string; any other mode uses the default win string.
     */
    PLAYER_ONE_WIN {
        @Override
        public String resultText(Context context, int gameMode) {
            if (gameMode == 2) {
                return context.getResources().getString(StringIds.player_one_win_mode_two);
            } else {
                return context.getResources().getString(StringIds.player_one_win);
            }
        }

        @Override
        public boolean playerOneWon() {
            return true;
        }
    },
    PLAYER_TWO_WIN {
        @Override
        public String resultText(Context context, int gameMode) {
            if (gameMode == 2) {
                return context.getResources().getString(StringIds.player_two_win_mode_two);
            } else {
                return context.getResources().getString(StringIds.player_two_win);
            }
        }
    },
    CONNECTION_LOST {
        @Override
        public String resultText(Context context, int gameMode) {
            return context.getResources().getString(SDKResources.string.sdk_connection_lost);
        }
    },
    /**
     * Does not override playerOneWon, so it reports false. Modes other than 2 use the shared SDK
     * "blocked" string.
     */
    PLAYER_ONE_BLOCKED {
        @Override
        public String resultText(Context context, int gameMode) {
            if (gameMode == 2) {
                return context.getResources().getString(StringIds.player_one_blocked_mode_two);
            }
            return context.getResources().getString(SDKResources.string.sdk_you_blocked);
        }
    },
    /**
     * Counts as a player-one win, like PLAYER_ONE_WIN and PLAYER_TWO_LEFT.
     */
    PLAYER_TWO_BLOCKED {
        @Override
        public String resultText(Context context, int gameMode) {
            if (gameMode == 2) {
                return context.getResources().getString(StringIds.player_two_blocked_mode_two);
            } else {
                return context.getResources().getString(SDKResources.string.sdk_oppnent_blocked);
            }
        }

        @Override
        public boolean playerOneWon() {
            return true;
        }
    },
    PLAYER_ONE_LEFT {
        @Override
        public String resultText(Context context, int gameMode) {
            return context.getResources().getString(SDKResources.string.sdk_you_left);
        }
    },
    PLAYER_TWO_LEFT {
        @Override
        public String resultText(Context context, int gameMode) {
            return context.getResources().getString(SDKResources.string.sdk_opponent_left);
        }

        @Override
        public boolean playerOneWon() {
            return true;
        }
    },
    /**
     * The only constant whose isDraw is true.
     */
    DRAW {
        @Override
        public String resultText(Context context, int gameMode) {
            return context.getResources().getString(SDKResources.string.sdk_game_draw);
        }

        @Override
        public boolean isDraw() {
            return true;
        }
    },
    /**
     * Both limit results share one text and count as finished, with neither a draw nor a
     * player-one win.
     */
    MAX_MOVES_CROSSED {
        @Override
        public String resultText(Context context, int gameMode) {
            return context.getResources().getString(StringIds.limit_crossed);
        }
    },
    MAX_POINTS_CROSSED {
        @Override
        public String resultText(Context context, int gameMode) {
            return context.getResources().getString(StringIds.limit_crossed);
        }
    };

    public boolean isDraw() {
        return false;
    }

    /**
     * Returns true for every constant except NONE and IN_PROCESS, which override it.
     */
    public boolean isGameFinished() {
        return true;
    }

    /**
     * Only NONE overrides this, so IN_PROCESS counts as started.
     */
    public boolean isGameStarted() {
        return true;
    }

    /**
     * True only for PLAYER_ONE_WIN, PLAYER_TWO_BLOCKED and PLAYER_TWO_LEFT.
     */
    public boolean playerOneWon() {
        return false;
    }

    /**
     * Each constant must supply its own text; Context is needed only to reach the string
     * resources.
     */
    public abstract String resultText(Context context, int gameMode);

}
