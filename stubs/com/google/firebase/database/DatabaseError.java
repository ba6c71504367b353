// Stand-in for com.google.firebase.database.DatabaseError (Firebase Realtime Database, not served).
// The in-memory database never fails, so nothing here creates one; listeners receive it in onCancelled.
package com.google.firebase.database;

public class DatabaseError {
    private final int code;
    private final String message;

    private DatabaseError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
