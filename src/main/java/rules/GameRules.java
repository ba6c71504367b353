package rules;

/**
 * Per-level and per-difficulty tables of the game against the computer, as plain data.
 * Variant (morris mode) 1 is nine men, any other is twelve men. Difficulty is 1 easy, 2 medium,
 * 3 hard. Levels unlock in table order: winning level i unlocks level i + 1.
 */
public final class GameRules {

    private static final int MORRIS = 1;

    /** One row per level: {maximum own moves (after placing), maximum own pieces lost}. */
    public static final int[][] nineMenLevels = {
            {60, 6}, {55, 6}, {50, 5}, {45, 5}, {40, 5}, {40, 4}, {35, 4}, {35, 4}, {30, 3},
            {30, 3}, {28, 3}, {26, 3}, {25, 2}, {24, 2}, {22, 2}, {20, 2}, {20, 1}, {18, 1},
    };

    public static final int[][] twelveMenLevels = {
            {70, 9}, {65, 8}, {60, 8}, {55, 7}, {50, 7}, {50, 6}, {45, 6}, {45, 5}, {40, 5},
            {40, 4}, {36, 4}, {34, 4}, {32, 3}, {30, 3}, {28, 3}, {26, 2}, {25, 2}, {24, 1},
    };

    /** Search depth in plies by difficulty (index 0 unused), for nine and twelve men. */
    private static final int[] NINE_MEN_DEPTH = {0, 2, 4, 6};
    private static final int[] TWELVE_MEN_DEPTH = {0, 2, 4, 5};

    /** Search time limit in milliseconds by difficulty (index 0 unused). */
    private static final int[] NINE_MEN_TIME = {0, 500, 1500, 3000};
    private static final int[] TWELVE_MEN_TIME = {0, 500, 1500, 3500};

    private GameRules() {
    }

    private static int[][] getLevels(int variant) {
        return variant == MORRIS ? nineMenLevels : twelveMenLevels;
    }

    /** Id of the last level of a variant: the level grid shows ids 0 to this one. */
    public static int getLevelCount(int variant) {
        return getLevels(variant).length - 1;
    }

    public static int getLastLevel(int variant) {
        return getLevels(variant).length - 1;
    }

    public static int getSearchDepth(int variant, int difficulty) {
        return (variant == MORRIS ? NINE_MEN_DEPTH : TWELVE_MEN_DEPTH)[clamp(difficulty)];
    }

    public static int getSearchLimit(int variant, int difficulty) {
        return (variant == MORRIS ? NINE_MEN_TIME : TWELVE_MEN_TIME)[clamp(difficulty)];
    }

    /** The online bot plays at medium depth. */
    public static int getSearchDepth(int variant) {
        return getSearchDepth(variant, 2);
    }

    /** Search time limit (ms) of the online bot at the given difficulty. */
    public static int getDifficulty(int variant, int difficulty) {
        return getSearchLimit(variant, difficulty);
    }

    /** Length of the timer bar of the computer's turn: its search time, at least the 1.5 s it waits. */
    public static long getAnimationDuration(int variant, int difficulty) {
        return Math.max(1500, getSearchLimit(variant, difficulty));
    }

    private static int clamp(int difficulty) {
        return Math.max(1, Math.min(3, difficulty));
    }
}
