// Stand-in for the Facebook SDK's LoginResult (com.facebook.android:facebook-login): the stand-in's logins never
// succeed, so none is made.
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {
    private final AccessToken accessToken;

    private LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
