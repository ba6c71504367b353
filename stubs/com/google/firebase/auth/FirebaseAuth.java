// Stand-in for com.google.firebase.auth.FirebaseAuth (Firebase Auth, not served; sign-in services are not
// rebuilt). Anonymous sign-in works and makes a guest user with a new uid, kept for this process;
// Google/Facebook credential sign-in fails as when the service can't be reached.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseNetworkException;
import java.security.SecureRandom;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private static final String UID_CHARS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
    private static final SecureRandom RANDOM = new SecureRandom();
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    static <T> Task<T> unreachable() {
        return Tasks.forException(new FirebaseNetworkException("The sign-in service can't be reached"));
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public synchronized Task<AuthResult> signInAnonymously() {
        if (currentUser == null) {
            StringBuilder uid = new StringBuilder();
            for (int i = 0; i < 28; i++) uid.append(UID_CHARS.charAt(RANDOM.nextInt(UID_CHARS.length())));
            currentUser = new FirebaseUser(uid.toString());
        }
        return Tasks.forResult(new AuthResult() {
        });
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        return unreachable();
    }

    public synchronized void signOut() {
        currentUser = null;
    }
}
