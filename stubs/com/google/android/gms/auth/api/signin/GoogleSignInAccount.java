// Stand-in for Google Sign-In's GoogleSignInAccount (com.google.android.gms:play-services-auth): Google sign-in
// can't be reached from here, so the stand-in never signs an account in and makes none.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String id;
    private final String email;
    private final String idToken;

    private GoogleSignInAccount(String id, String email, String idToken) {
        this.id = id;
        this.email = email;
        this.idToken = idToken;
    }

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getIdToken() {
        return idToken;
    }
}
