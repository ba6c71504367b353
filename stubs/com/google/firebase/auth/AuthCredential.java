// Stand-in for com.google.firebase.auth.AuthCredential (Firebase Auth, not served): a Google or Facebook
// token to sign in or link with; the stand-in service can't be reached, so none is ever checked.
package com.google.firebase.auth;

public class AuthCredential {
    final String provider;

    AuthCredential(String provider) {
        this.provider = provider;
    }
}
