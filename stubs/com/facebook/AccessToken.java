// Stand-in for the Facebook SDK's AccessToken (com.facebook.android:facebook-core): Facebook can't be reached
// from here, so no one is logged in and there is no current token.
package com.facebook;

public final class AccessToken {
    private final String token;

    private AccessToken(String token) {
        this.token = token;
    }

    public static AccessToken getCurrentAccessToken() {
        return null;
    }

    public String getToken() {
        return token;
    }
}
