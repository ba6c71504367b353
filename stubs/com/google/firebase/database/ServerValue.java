// Stand-in for com.google.firebase.database.ServerValue (Firebase Realtime Database, not served):
// TIMESTAMP is replaced by this process's clock when the in-memory database stores it.
package com.google.firebase.database;

import java.util.Collections;
import java.util.Map;

public class ServerValue {
    public static final Map<String, String> TIMESTAMP = Collections.singletonMap(".sv", "timestamp");
}
