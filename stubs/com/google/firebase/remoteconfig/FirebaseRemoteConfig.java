// Stand-in for com.google.firebase.remoteconfig.FirebaseRemoteConfig (Remote Config, not served): no values
// come from a server, so each key gives the default the code set, or its type's default.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();
    private final Map<String, String> defaults = new HashMap<>();

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    public Task<Void> setDefaultsAsync(Map<String, Object> defaultsMap) {
        synchronized (defaults) {
            defaults.clear();
            for (Map.Entry<String, Object> e : defaultsMap.entrySet()) defaults.put(e.getKey(), String.valueOf(e.getValue()));
        }
        return Tasks.forResult(null);
    }

    /** Completes without activating anything new: there is no server to fetch from. */
    public Task<Boolean> fetchAndActivate() {
        return Tasks.forResult(false);
    }

    public FirebaseRemoteConfigValue getValue(String key) {
        String value;
        synchronized (defaults) {
            value = defaults.get(key);
        }
        return new FirebaseRemoteConfigValue() {
            @Override
            public boolean asBoolean() {
                if (value == null) return false;
                String v = value.toLowerCase(Locale.US);
                if (v.matches("1|true|t|yes|y|on")) return true;
                if (v.matches("0|false|f|no|n|off|")) return false;
                throw new IllegalArgumentException("[Value: " + value + "] cannot be converted to a boolean.");
            }

            @Override
            public String asString() {
                return value == null ? "" : value;
            }

            @Override
            public long asLong() {
                if (value == null) return 0L;
                try {
                    return Long.parseLong(value.trim());
                } catch (NumberFormatException e) {
                    throw new IllegalArgumentException("[Value: " + value + "] cannot be converted to a long.", e);
                }
            }
        };
    }
}
