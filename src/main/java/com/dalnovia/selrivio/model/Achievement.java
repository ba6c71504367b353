/*
 * Defines a fixed catalogue of game achievements, each carrying a numeric id, an opaque key
 * string, a category, a win-count threshold and, for level-based entries, a difficulty level and a
 * game mode. Each constant is an enum body that overrides the per-achievement methods, while the
 * enum itself supplies defaults and the constructor that stores id and key. After every constant
 * is built, a static initializer indexes them by id in a map so callers can turn a stored integer
 * back into a constant with valueOf(int). Thresholds for the "complete" and three-star entries are
 * read from the level arrays in GameRules each time they are requested, not fixed numbers.
 */
package com.dalnovia.selrivio.model;

import java.util.HashMap;
import java.util.Map;
import rules.GameRules;

/**
 * Every constant below declares a class body, so each one is an anonymous subclass of Achievement;
 * getClass() on a constant is therefore not Achievement.class, and code that needs the enum type
 * should use getDeclaringClass(). Ids run from 1 to 53 in declaration order, so for the constants
 * shown id equals ordinal plus one, but lookup by id always goes through the map rather than the
 * ordinal.
 */
public enum Achievement {

    /**
     * First of eight online cumulative-win achievements (ids 1 to 8) whose thresholds climb 5, 10,
     * 50, 100, 500, 1000, 5000, 10000; none of them overrides difficultyLevel or gameMode, so both
     * report the default value 1.
     */
    WIN_5_ONLINE_GAMES(1, "CgkInu3k4OwLEAIQAg") {
        @Override
        public int requiredWinCount() {
            return 5;
        }

        @Override
        public AchievementType achievementType() {
            return AchievementType.ONLINE_GAME_INCREMENTAL_WIN;
        }
    },

    WIN_10_ONLINE_GAMES(2, "CgkInu3k4OwLEAIQAw") {
        @Override
        public int requiredWinCount() {
            return 10;
        }

        @Override
        public AchievementType achievementType() {
            return AchievementType.ONLINE_GAME_INCREMENTAL_WIN;
        }
    },

    WIN_50_ONLINE_GAMES(3, "CgkInu3k4OwLEAIQBQ") {
        @Override
        public int requiredWinCount() {
            return 50;
        }

        @Override
        public AchievementType achievementType() {
            return AchievementType.ONLINE_GAME_INCREMENTAL_WIN;
        }
    },

    WIN_100_ONLINE_GAMES(4, "CgkInu3k4OwLEAIQBg") {
        @Override
        public int requiredWinCount() {
            return 100;
        }

        @Override
        public AchievementType achievementType() {
            return AchievementType.ONLINE_GAME_INCREMENTAL_WIN;
        }
    },

    WIN_500_ONLINE_GAMES(5, "CgkInu3k4OwLEAIQCA") {
        @Override
        public int requiredWinCount() {
            return 500;
        }

        @Override
        public AchievementType achievementType() {
            return AchievementType.ONLINE_GAME_INCREMENTAL_WIN;
        }
    },

    WIN_1000_ONLINE_GAMES(6, "CgkInu3k4OwLEAIQCQ") {
        @Override
        public int requiredWinCount() {
            return 1000;
        }

        @Override
        public AchievementType achievementType() {
            return AchievementType.ONLINE_GAME_INCREMENTAL_WIN;
        }
    },

    WIN_5000_ONLINE_GAMES(7, "CgkInu3k4OwLEAIQCw") {
        @Override
        public int requiredWinCount() {
            return 5000;
        }

        @Override
        public AchievementType achievementType() {
            return AchievementType.ONLINE_GAME_INCREMENTAL_WIN;
        }
    },

    WIN_10000_ONLINE_GAMES(8, "CgkInu3k4OwLEAIQDA") {
        @Override
        public int requiredWinCount() {
            return 10000;
        }

        @Override
        public AchievementType achievementType() {
            return AchievementType.ONLINE_GAME_INCREMENTAL_WIN;
        }
    },

    /**
     * Online streak achievements (ids 9 to 11) share the type ONLINE_GAME_SEQUENCE_WIN and differ
     * only in the count of consecutive wins, 3, 5 or 10; the streak itself is tracked outside this
     * enum.
     */
    WIN_3_ONLINE_GAMES_IN_A_ROW(9, "CgkInu3k4OwLEAIQDQ") {
        @Override
        public int requiredWinCount() {
            return 3;
        }

        @Override
        public AchievementType achievementType() {
            return AchievementType.ONLINE_GAME_SEQUENCE_WIN;
        }
    },

    WIN_5_ONLINE_GAMES_IN_A_ROW(10, "CgkInu3k4OwLEAIQDg") {
        @Override
        public int requiredWinCount() {
            return 5;
        }

        @Override
        public AchievementType achievementType() {
            return AchievementType.ONLINE_GAME_SEQUENCE_WIN;
        }
    },

    WIN_10_ONLINE_GAMES_IN_A_ROW(11, "CgkInu3k4OwLEAIQDw") {
        @Override
        public int requiredWinCount() {
            return 10;
        }

        @Override
        public AchievementType achievementType() {
            return AchievementType.ONLINE_GAME_SEQUENCE_WIN;
        }
    },

    /**
     * The single blocking achievements use a threshold of 1, so one qualifying event meets the
     * count; the online and single-player variants are told apart only by their AchievementType.
     */
    BLOCK_OPPONENT_IN_ONLINE_GAME(12, "CgkInu3k4OwLEAIQEA") {
        @Override
        public int requiredWinCount() {
            return 1;
        }

        @Override
        public AchievementType achievementType() {
            return AchievementType.ONLINE_GAME_BLOCK_OPPONENT;
        }
    },

    /**
     * Single-player cumulative-win achievements (ids 13 to 19) mirror the online ladder but stop
     * at 5000, giving seven steps: 5, 10, 50, 100, 500, 1000, 5000.
     */
    WIN_5_SINGLE_PLAYER_GAMES(13, "CgkInu3k4OwLEAIQEQ") {
        @Override
        public int requiredWinCount() {
            return 5;
        }

        @Override
        public AchievementType achievementType() {
            return AchievementType.SINGLE_PLAYER_INCREMENTAL_WIN;
        }
    },

    WIN_10_SINGLE_PLAYER_GAMES(14, "CgkInu3k4OwLEAIQEg") {
        @Override
        public int requiredWinCount() {
            return 10;
        }

        @Override
        public AchievementType achievementType() {
            return AchievementType.SINGLE_PLAYER_INCREMENTAL_WIN;
        }
    },

    WIN_50_SINGLE_PLAYER_GAMES(15, "CgkInu3k4OwLEAIQFA") {
        @Override
        public int requiredWinCount() {
            return 50;
        }

        @Override
        public AchievementType achievementType() {
            return AchievementType.SINGLE_PLAYER_INCREMENTAL_WIN;
        }
    },

    WIN_100_SINGLE_PLAYER_GAMES(16, "CgkInu3k4OwLEAIQFQ") {
        @Override
        public int requiredWinCount() {
            return 100;
        }

        @Override
        public AchievementType achievementType() {
            return AchievementType.SINGLE_PLAYER_INCREMENTAL_WIN;
        }
    },

    WIN_500_SINGLE_PLAYER_GAMES(17, "CgkInu3k4OwLEAIQFw") {
        @Override
        public int requiredWinCount() {
            return 500;
        }

        @Override
        public AchievementType achievementType() {
            return AchievementType.SINGLE_PLAYER_INCREMENTAL_WIN;
        }
    },

    WIN_1000_SINGLE_PLAYER_GAMES(18, "CgkInu3k4OwLEAIQGA") {
        @Override
        public int requiredWinCount() {
            return 1000;
        }

        @Override
        public AchievementType achievementType() {
            return AchievementType.SINGLE_PLAYER_INCREMENTAL_WIN;
        }
    },

    WIN_5000_SINGLE_PLAYER_GAMES(19, "CgkInu3k4OwLEAIQGg") {
        @Override
        public int requiredWinCount() {
            return 5000;
        }

        @Override
        public AchievementType achievementType() {
            return AchievementType.SINGLE_PLAYER_INCREMENTAL_WIN;
        }
    },

    /**
     * Counterpart to BLOCK_OPPONENT_IN_ONLINE_GAME for the single-player mode, again needing just
     * one qualifying event.
     */
    BLOCK_COMPUTER_IN_SINGLE_PLAYER(20, "CgkInu3k4OwLEAIQHA") {
        @Override
        public int requiredWinCount() {
            return 1;
        }

        @Override
        public AchievementType achievementType() {
            return AchievementType.SINGLE_PLAYER_BLOCK_COMPUTER;
        }
    },

    /**
     * Ids 21 to 44 form a grid of level-win achievements: for each difficulty 1, 2 and 3, and for
     * each game mode 1 and 2, there are thresholds 3, 5, 10 and one equal to the full level count;
     * so this entry pairs difficulty 1 with mode 1 and a count of 3.
     */
    WIN_3_LEVEL_EASY_NINE_MEN(21, "CgkInu3k4OwLEAIQHQ") {
        @Override
        public int requiredWinCount() {
            return 3;
        }

        @Override
        public AchievementType achievementType() {
            return AchievementType.SINGLE_PLAYER_LEVEL_INCREMENTAL_WIN;
        }

        // Level-based achievements override difficultyLevel; the value here, 1, matches the
        // inherited default, but it is stated explicitly so every member of the grid names its own
        // difficulty.
        @Override
        public int difficultyLevel() {
            return 1;
        }

        // Mode 1 is the nine-men variant per the note on gameMode below; the twelve-men twin of
        // each entry returns 2 instead.
        @Override
        public int gameMode() {
            return 1;
        }
    },

    WIN_3_LEVEL_EASY_TWELVE_MEN(22, "CgkInu3k4OwLEAIQHg") {
        @Override
        public int requiredWinCount() {
            return 3;
        }

        @Override
        public AchievementType achievementType() {
            return AchievementType.SINGLE_PLAYER_LEVEL_INCREMENTAL_WIN;
        }

        @Override
        public int difficultyLevel() {
            return 1;
        }

        @Override
        public int gameMode() {
            // This is the first entry with mode 2, so it is the twelve-men partner of
            // WIN_3_LEVEL_EASY_NINE_MEN with the same threshold and difficulty.
            return 2;
        }
    },

    WIN_5_LEVEL_EASY_NINE_MEN(23, "CgkInu3k4OwLEAIQHw") {
        @Override
        public int requiredWinCount() {
            return 5;
        }

        @Override
        public AchievementType achievementType() {
            return AchievementType.SINGLE_PLAYER_LEVEL_INCREMENTAL_WIN;
        }

        @Override
        public int difficultyLevel() {
            return 1;
        }

        @Override
        public int gameMode() {
            return 1;
        }
    },

    WIN_5_LEVEL_EASY_TWELVE_MEN(24, "CgkInu3k4OwLEAIQIA") {
        @Override
        public int requiredWinCount() {
            return 5;
        }

        @Override
        public AchievementType achievementType() {
            return AchievementType.SINGLE_PLAYER_LEVEL_INCREMENTAL_WIN;
        }

        @Override
        public int difficultyLevel() {
            return 1;
        }

        @Override
        public int gameMode() {
            return 2;
        }
    },

    WIN_10_LEVEL_EASY_NINE_MEN(25, "CgkInu3k4OwLEAIQIQ") {
        @Override
        public int requiredWinCount() {
            return 10;
        }

        @Override
        public AchievementType achievementType() {
            return AchievementType.SINGLE_PLAYER_LEVEL_INCREMENTAL_WIN;
        }

        @Override
        public int difficultyLevel() {
            return 1;
        }

        @Override
        public int gameMode() {
            return 1;
        }
    },

    WIN_10_LEVEL_EASY_TWELVE_MEN(26, "CgkInu3k4OwLEAIQIg") {
        @Override
        public int requiredWinCount() {
            return 10;
        }

        @Override
        public AchievementType achievementType() {
            return AchievementType.SINGLE_PLAYER_LEVEL_INCREMENTAL_WIN;
        }

        @Override
        public int difficultyLevel() {
            return 1;
        }

        @Override
        public int gameMode() {
            return 2;
        }
    },

    WIN_COMPLETE_LEVEL_EASY_NINE_MEN(27, "CgkInu3k4OwLEAIQIw") {
        @Override
        public int requiredWinCount() {
            // The threshold is the length of the nine-men level array, evaluated on every call
            // rather than at enum creation, so adding or removing levels in GameRules changes how
            // many wins this achievement needs without touching this file; if that array had 7
            // entries the method would return 7.
            return GameRules.nineMenLevels.length;
        }

        @Override
        public AchievementType achievementType() {
            return AchievementType.SINGLE_PLAYER_LEVEL_INCREMENTAL_WIN;
        }

        @Override
        public int difficultyLevel() {
            return 1;
        }

        @Override
        public int gameMode() {
            return 1;
        }
    },

    WIN_COMPLETE_LEVEL_EASY_TWELVE_MEN(28, "CgkInu3k4OwLEAIQJA") {
        @Override
        public int requiredWinCount() {
            // Same idea as the nine-men entry, but the count comes from the twelve-men level
            // array, so the two modes can have different totals.
            return GameRules.twelveMenLevels.length;
        }

        @Override
        public AchievementType achievementType() {
            return AchievementType.SINGLE_PLAYER_LEVEL_INCREMENTAL_WIN;
        }

        @Override
        public int difficultyLevel() {
            return 1;
        }

        @Override
        public int gameMode() {
            return 2;
        }
    },

    /**
     * Start of the medium block, ids 29 to 36, identical in shape to the easy block except that
     * difficultyLevel returns 2.
     */
    WIN_3_LEVEL_MEDIUM_NINE_MEN(29, "CgkInu3k4OwLEAIQJQ") {
        @Override
        public int requiredWinCount() {
            return 3;
        }

        @Override
        public AchievementType achievementType() {
            return AchievementType.SINGLE_PLAYER_LEVEL_INCREMENTAL_WIN;
        }

        @Override
        public int difficultyLevel() {
            return 2;
        }

        @Override
        public int gameMode() {
            return 1;
        }
    },

    WIN_3_LEVEL_MEDIUM_TWELVE_MEN(30, "CgkInu3k4OwLEAIQJg") {
        @Override
        public int requiredWinCount() {
            return 3;
        }

        @Override
        public AchievementType achievementType() {
            return AchievementType.SINGLE_PLAYER_LEVEL_INCREMENTAL_WIN;
        }

        @Override
        public int difficultyLevel() {
            return 2;
        }

        @Override
        public int gameMode() {
            return 2;
        }
    },

    WIN_5_LEVEL_MEDIUM_NINE_MEN(31, "CgkInu3k4OwLEAIQJw") {
        @Override
        public int requiredWinCount() {
            return 5;
        }

        @Override
        public AchievementType achievementType() {
            return AchievementType.SINGLE_PLAYER_LEVEL_INCREMENTAL_WIN;
        }

        @Override
        public int difficultyLevel() {
            return 2;
        }

        @Override
        public int gameMode() {
            return 1;
        }
    },

    WIN_5_LEVEL_MEDIUM_TWELVE_MEN(32, "CgkInu3k4OwLEAIQKA") {
        @Override
        public int requiredWinCount() {
            return 5;
        }

        @Override
        public AchievementType achievementType() {
            return AchievementType.SINGLE_PLAYER_LEVEL_INCREMENTAL_WIN;
        }

        @Override
        public int difficultyLevel() {
            return 2;
        }

        @Override
        public int gameMode() {
            return 2;
        }
    },

    WIN_10_LEVEL_MEDIUM_NINE_MEN(33, "CgkInu3k4OwLEAIQKQ") {
        @Override
        public int requiredWinCount() {
            return 10;
        }

        @Override
        public AchievementType achievementType() {
            return AchievementType.SINGLE_PLAYER_LEVEL_INCREMENTAL_WIN;
        }

        @Override
        public int difficultyLevel() {
            return 2;
        }

        @Override
        public int gameMode() {
            return 1;
        }
    },

    WIN_10_LEVEL_MEDIUM_TWELVE_MEN(34, "CgkInu3k4OwLEAIQKg") {
        @Override
        public int requiredWinCount() {
            return 10;
        }

        @Override
        public AchievementType achievementType() {
            return AchievementType.SINGLE_PLAYER_LEVEL_INCREMENTAL_WIN;
        }

        @Override
        public int difficultyLevel() {
            return 2;
        }

        @Override
        public int gameMode() {
            return 2;
        }
    },

    WIN_COMPLETE_LEVEL_MEDIUM_NINE_MEN(35, "CgkInu3k4OwLEAIQKw") {
        @Override
        public int requiredWinCount() {
            return GameRules.nineMenLevels.length;
        }

        @Override
        public AchievementType achievementType() {
            return AchievementType.SINGLE_PLAYER_LEVEL_INCREMENTAL_WIN;
        }

        @Override
        public int difficultyLevel() {
            return 2;
        }

        @Override
        public int gameMode() {
            return 1;
        }
    },

    WIN_COMPLETE_LEVEL_MEDIUM_TWELVE_MEN(36, "CgkInu3k4OwLEAIQLA") {
        @Override
        public int requiredWinCount() {
            return GameRules.twelveMenLevels.length;
        }

        @Override
        public AchievementType achievementType() {
            return AchievementType.SINGLE_PLAYER_LEVEL_INCREMENTAL_WIN;
        }

        @Override
        public int difficultyLevel() {
            return 2;
        }

        @Override
        public int gameMode() {
            return 2;
        }
    },

    /**
     * Start of the hard block, ids 37 to 44, again the same pattern with difficultyLevel returning
     * 3.
     */
    WIN_3_LEVEL_HARD_NINE_MEN(37, "CgkInu3k4OwLEAIQLQ") {
        @Override
        public int requiredWinCount() {
            return 3;
        }

        @Override
        public AchievementType achievementType() {
            return AchievementType.SINGLE_PLAYER_LEVEL_INCREMENTAL_WIN;
        }

        @Override
        public int difficultyLevel() {
            return 3;
        }

        @Override
        public int gameMode() {
            return 1;
        }
    },

    WIN_3_LEVEL_HARD_TWELVE_MEN(38, "CgkInu3k4OwLEAIQLg") {
        @Override
        public int requiredWinCount() {
            return 3;
        }

        @Override
        public AchievementType achievementType() {
            return AchievementType.SINGLE_PLAYER_LEVEL_INCREMENTAL_WIN;
        }

        @Override
        public int difficultyLevel() {
            return 3;
        }

        @Override
        public int gameMode() {
            return 2;
        }
    },

    WIN_5_LEVEL_HARD_NINE_MEN(39, "CgkInu3k4OwLEAIQLw") {
        @Override
        public int requiredWinCount() {
            return 5;
        }

        @Override
        public AchievementType achievementType() {
            return AchievementType.SINGLE_PLAYER_LEVEL_INCREMENTAL_WIN;
        }

        @Override
        public int difficultyLevel() {
            return 3;
        }

        @Override
        public int gameMode() {
            return 1;
        }
    },

    WIN_5_LEVEL_HARD_TWELVE_MEN(40, "CgkInu3k4OwLEAIQMA") {
        @Override
        public int requiredWinCount() {
            return 5;
        }

        @Override
        public AchievementType achievementType() {
            return AchievementType.SINGLE_PLAYER_LEVEL_INCREMENTAL_WIN;
        }

        @Override
        public int difficultyLevel() {
            return 3;
        }

        @Override
        public int gameMode() {
            return 2;
        }
    },

    WIN_10_LEVEL_HARD_NINE_MEN(41, "CgkInu3k4OwLEAIQMQ") {
        @Override
        public int requiredWinCount() {
            return 10;
        }

        @Override
        public AchievementType achievementType() {
            return AchievementType.SINGLE_PLAYER_LEVEL_INCREMENTAL_WIN;
        }

        @Override
        public int difficultyLevel() {
            return 3;
        }

        @Override
        public int gameMode() {
            return 1;
        }
    },

    WIN_10_LEVEL_HARD_TWELVE_MEN(42, "CgkInu3k4OwLEAIQMg") {
        @Override
        public int requiredWinCount() {
            return 10;
        }

        @Override
        public AchievementType achievementType() {
            return AchievementType.SINGLE_PLAYER_LEVEL_INCREMENTAL_WIN;
        }

        @Override
        public int difficultyLevel() {
            return 3;
        }

        @Override
        public int gameMode() {
            return 2;
        }
    },

    WIN_COMPLETE_LEVEL_HARD_NINE_MEN(43, "CgkInu3k4OwLEAIQMw") {
        @Override
        public int requiredWinCount() {
            // As with the easy and medium complete entries, the required count tracks the current
            // size of the nine-men level array.
            return GameRules.nineMenLevels.length;
        }

        @Override
        public AchievementType achievementType() {
            return AchievementType.SINGLE_PLAYER_LEVEL_INCREMENTAL_WIN;
        }

        @Override
        public int difficultyLevel() {
            return 3;
        }

        @Override
        public int gameMode() {
            return 1;
        }
    },

    WIN_COMPLETE_LEVEL_HARD_TWELVE_MEN(44, "CgkInu3k4OwLEAIQNA") {
        @Override
        public int requiredWinCount() {
            return GameRules.twelveMenLevels.length;
        }

        @Override
        public AchievementType achievementType() {
            return AchievementType.SINGLE_PLAYER_LEVEL_INCREMENTAL_WIN;
        }

        @Override
        public int difficultyLevel() {
            return 3;
        }

        @Override
        public int gameMode() {
            return 2;
        }
    },

    /**
     * Three-star achievements (ids 45 to 50) use the type SINGLE_PLAYER_LEVEL_3_STAR with a
     * threshold equal to the number of levels in the chosen mode, one entry per difficulty and
     * mode pair; the count is read from GameRules on each call just like the complete-level
     * entries.
     */
    WIN_ALL_3_STAR_LEVEL_EASY_NINE_MEN(45, "CgkInu3k4OwLEAIQNQ") {
        @Override
        public int requiredWinCount() {
            return GameRules.nineMenLevels.length;
        }

        @Override
        public AchievementType achievementType() {
            return AchievementType.SINGLE_PLAYER_LEVEL_3_STAR;
        }

        @Override
        public int difficultyLevel() {
            return 1;
        }

        @Override
        public int gameMode() {
            return 1;
        }
    },

    WIN_ALL_3_STAR_LEVEL_EASY_TWELVE_MEN(46, "CgkInu3k4OwLEAIQNg") {
        @Override
        public int requiredWinCount() {
            return GameRules.twelveMenLevels.length;
        }

        @Override
        public AchievementType achievementType() {
            return AchievementType.SINGLE_PLAYER_LEVEL_3_STAR;
        }

        @Override
        public int difficultyLevel() {
            return 1;
        }

        @Override
        public int gameMode() {
            return 2;
        }
    },

    WIN_ALL_3_STAR_LEVEL_MEDIUM_NINE_MEN(47, "CgkInu3k4OwLEAIQNw") {
        @Override
        public int requiredWinCount() {
            return GameRules.nineMenLevels.length;
        }

        @Override
        public AchievementType achievementType() {
            return AchievementType.SINGLE_PLAYER_LEVEL_3_STAR;
        }

        @Override
        public int difficultyLevel() {
            return 2;
        }

        @Override
        public int gameMode() {
            return 1;
        }
    },

    WIN_ALL_3_STAR_LEVEL_MEDIUM_TWELVE_MEN(48, "CgkInu3k4OwLEAIQOA") {
        @Override
        public int requiredWinCount() {
            return GameRules.twelveMenLevels.length;
        }

        @Override
        public AchievementType achievementType() {
            return AchievementType.SINGLE_PLAYER_LEVEL_3_STAR;
        }

        @Override
        public int difficultyLevel() {
            return 2;
        }

        @Override
        public int gameMode() {
            return 2;
        }
    },

    /**
     * Hard three-star for nine men: difficulty 3, mode 1, threshold from nineMenLevels.
     */
    WIN_ALL_3_STAR_LEVEL_HARD_NINE_MEN(49, "CgkInu3k4OwLEAIQOQ") {
        @Override
        public int requiredWinCount() {
            return GameRules.nineMenLevels.length;
        }

        @Override
        public AchievementType achievementType() {
            return AchievementType.SINGLE_PLAYER_LEVEL_3_STAR;
        }

        @Override
        public int difficultyLevel() {
            return 3;
        }

        @Override
        public int gameMode() {
            return 1;
        }
    },

    WIN_ALL_3_STAR_LEVEL_HARD_TWELVE_MEN(50, "CgkInu3k4OwLEAIQOg") {
        @Override
        public int requiredWinCount() {
            return GameRules.twelveMenLevels.length;
        }

        @Override
        public AchievementType achievementType() {
            return AchievementType.SINGLE_PLAYER_LEVEL_3_STAR;
        }

        @Override
        public int difficultyLevel() {
            return 3;
        }

        @Override
        public int gameMode() {
            return 2;
        }
    },

    /**
     * Single-player streak achievements (ids 51 to 53) come after the level entries in both
     * declaration and id order, with streak lengths 3, 5 and 10 like the online streaks.
     */
    WIN_3_SINGLE_PLAYER_IN_A_ROW(51, "CgkInu3k4OwLEAIQOw") {
        @Override
        public int requiredWinCount() {
            return 3;
        }

        @Override
        public AchievementType achievementType() {
            return AchievementType.SINGLE_PLAYER_SEQUENCE_WIN;
        }
    },

    WIN_5_SINGLE_PLAYER_IN_A_ROW(52, "CgkInu3k4OwLEAIQPA") {
        @Override
        public int requiredWinCount() {
            return 5;
        }

        @Override
        public AchievementType achievementType() {
            return AchievementType.SINGLE_PLAYER_SEQUENCE_WIN;
        }
    },

    WIN_10_SINGLE_PLAYER_IN_A_ROW(53, "CgkInu3k4OwLEAIQPQ") {
        @Override
        public int requiredWinCount() {
            return 10;
        }

        @Override
        public AchievementType achievementType() {
            return AchievementType.SINGLE_PLAYER_SEQUENCE_WIN;
        }
    };

    /**
     * Index from id to constant used by valueOf(int); it is filled once in the static block and
     * only read afterwards, so its contents are fixed after class initialization.
     */
    private static final Map<Integer, Achievement> achievements = new HashMap<>();

    static {
        // The map is filled here rather than in the constructor because Java forbids an enum
        // constructor from reading a non-constant static field, and this block runs only after
        // every constant has been created, so values() already holds all 53 entries.
        for (final Achievement achievement : Achievement.values()) {
            // The int id is autoboxed as the key; a repeated id would silently replace the earlier
            // constant, which does not happen with the ids above since each of 1 to 53 appears
            // once.
            achievements.put(achievement.id, achievement);
        }
    }

    /**
     * Numeric identity used for lookup through valueOf(int); unlike ordinal, it stays stable only
     * as long as the literal in each constant is left unchanged.
     */
    private final int id;
    /**
     * Opaque key string supplied per constant; this enum only stores and returns it and never
     * interprets its content.
     */
    private final String key;

    public int id() {
        return id;
    }

    public String key() {
        return key;
    }

    /**
     * Called once per constant with the two literals in its declaration; the threshold, type,
     * difficulty and mode are not stored here but supplied by the overridden methods in each body.
     */
    Achievement(final int id, final String key) {
        this.id = id;
        this.key = key;
    }

    /**
     * Abstract, so every constant is forced to declare its category; a new constant without this
     * override will not compile.
     */
    public abstract AchievementType achievementType();

    /**
     * Default difficulty for constants that do not override it, which covers the online, block,
     * cumulative and streak achievements; they therefore all report 1 even though difficulty has
     * no role in their category.
     */
    public int difficultyLevel() {
        return 1;
    }

    // 1 = nine men, 2 = twelve men
    public int gameMode() {
        // Default mode 1 is returned by every achievement that does not override it, so only level
        // and three-star entries can report 2.
        return 1;
    }

    /**
     * The -1 return marks an unset threshold; every constant shown overrides this method, so none
     * of them returns -1, but a new constant that omits the override would, and a comparison such
     * as wins >= requiredWinCount() would then hold for any non-negative win count.
     */
    public int requiredWinCount() {
        return -1;
    }

    /**
     * Overloads the compiler-generated valueOf(String) with an id lookup; the id is autoboxed for
     * HashMap.get, which returns null for an id outside 1 to 53, so callers must handle a null
     * result instead of expecting an exception.
     */
    public static Achievement valueOf(final int id) {
        return achievements.get(id);
    }
}
