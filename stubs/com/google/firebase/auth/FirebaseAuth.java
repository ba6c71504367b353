// Stand-in for com.google.firebase.auth.FirebaseAuth (Firebase Auth, not served; sign-in services are not
// rebuilt). Anonymous sign-in makes a guest user with a new uid, kept for this process. A Google credential
// (the Google Sign-In stand-in's ID token) signs in the user keyed by that account: the same uid every time,
// display name and email from the account; a guest linked with it becomes that user, unless another user
// holds the account already. Facebook credentials fail as when the service can't be reached.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseNetworkException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private static final String UID_CHARS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
    private static final SecureRandom RANDOM = new SecureRandom();
    private final Map<String, FirebaseUser> googleUsers = new HashMap<>();
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    static <T> Task<T> unreachable() {
        return Tasks.forException(new FirebaseNetworkException("The sign-in service can't be reached"));
    }

    private static String uid(Random random) {
        StringBuilder uid = new StringBuilder();
        for (int i = 0; i < 28; i++) uid.append(UID_CHARS.charAt(random.nextInt(UID_CHARS.length())));
        return uid.toString();
    }

    /** The Google account (sub, email, name) a credential holds; null for any other credential. */
    private static JSONObject googleAccount(AuthCredential credential) {
        if (!"google.com".equals(credential.provider) || credential.idToken == null) return null;
        try {
            return new JSONObject(credential.idToken);
        } catch (JSONException e) {
            return null;
        }
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public synchronized Task<AuthResult> signInAnonymously() {
        if (currentUser == null) {
            currentUser = new FirebaseUser(uid(RANDOM));
        }
        return Tasks.forResult(new AuthResult() {
        });
    }

    public synchronized Task<AuthResult> signInWithCredential(AuthCredential credential) {
        JSONObject account = googleAccount(credential);
        if (account == null) return unreachable();
        String id = account.optString("sub");
        FirebaseUser user = googleUsers.get(id);
        if (user == null) {
            user = new FirebaseUser(uid(new Random(id.hashCode())));
            user.becomeGoogleUser(account);
            googleUsers.put(id, user);
        }
        currentUser = user;
        return Tasks.forResult(new AuthResult() {
        });
    }

    synchronized Task<AuthResult> link(FirebaseUser guest, AuthCredential credential) {
        JSONObject account = googleAccount(credential);
        if (account == null) return unreachable();
        if (googleUsers.containsKey(account.optString("sub"))) {
            return Tasks.forException(new FirebaseAuthUserCollisionException("The account is already held by another user"));
        }
        guest.becomeGoogleUser(account);
        googleUsers.put(account.optString("sub"), guest);
        return Tasks.forResult(new AuthResult() {
        });
    }

    public synchronized void signOut() {
        currentUser = null;
    }
}
