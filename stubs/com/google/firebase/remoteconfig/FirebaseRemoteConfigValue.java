// Stand-in for com.google.firebase.remoteconfig.FirebaseRemoteConfigValue (Remote Config, not served).
package com.google.firebase.remoteconfig;

public interface FirebaseRemoteConfigValue {
    boolean asBoolean();

    String asString();

    long asLong();
}
