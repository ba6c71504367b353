// Stand-in for com.google.firebase.auth.AuthCredential (Firebase Auth, not served): a Google or Facebook
// token to sign in or link with. Only a Google ID token of the Google Sign-In stand-in is ever read.
package com.google.firebase.auth;

public class AuthCredential {
    final String provider;
    final String idToken;

    AuthCredential(String provider, String idToken) {
        this.provider = provider;
        this.idToken = idToken;
    }
}
