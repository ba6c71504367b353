/*
 * The player's game settings, sound and flying, each ON or OFF, kept in UserDataPrefs; both are
 * ON until the player turns them off.
 */
package app.model;

import android.content.Context;

import app.storage.UserDataPrefs;

public abstract class GameConfig {

    public enum GameType {
        SOUND,
        FLYING
    }

    public enum Toggle {
        ON,
        OFF
    }

    /** One stored setting, as a game reads it when it starts. */
    public static class Setting {
        private final Toggle state;

        Setting(Toggle state) {
            this.state = state;
        }

        public boolean isFlyingAllowed() {
            return state == Toggle.ON;
        }
    }

    public abstract static class GameFactory {

        private static String key(GameType type) {
            return "pref_setting_" + type.name().toLowerCase();
        }

        public static Toggle load(Context context, GameType type) {
            return UserDataPrefs.getBoolean2(context, key(type) + "_off") ? Toggle.OFF : Toggle.ON;
        }

        public static void save(Context context, GameType type, Toggle state) {
            UserDataPrefs.putBoolean(context, key(type) + "_off", state == Toggle.OFF);
        }

        public static Setting create(Context context, GameType type) {
            return new Setting(load(context, type));
        }
    }
}
