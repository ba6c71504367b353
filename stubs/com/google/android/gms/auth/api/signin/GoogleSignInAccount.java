// Stand-in for Google Sign-In's GoogleSignInAccount (com.google.android.gms:play-services-auth): a Google account
// of the device, made from its name (the email). Its id is a number fixed by the name; its ID token is the
// stand-in's own plain JSON (sub, email, name) that the Firebase Auth stand-in reads, not a signed token.
package com.google.android.gms.auth.api.signin;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleSignInAccount {
    private final String id;
    private final String email;
    private final String idToken;

    GoogleSignInAccount(String email) {
        this.id = Long.toUnsignedString(UUID.nameUUIDFromBytes(email.getBytes(StandardCharsets.UTF_8)).getMostSignificantBits());
        this.email = email;
        try {
            // the display name is the part before the @, as an account holds no other name
            this.idToken = new JSONObject().put("sub", id).put("email", email)
                    .put("name", email.split("@")[0]).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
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
